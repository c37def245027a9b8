/*
 * Robolectric tests drive the navigation channel of MainActivity with Flutter method calls and
 * watch both the direct replies and the calls sent back. A navigation app is installed per test
 * through TestHost, after which initialize binds to it. The tests cover a missing app, starting a
 * trip, the ETA, cancelling, progress and arrival events, unbinding on dispose and destroy, a lost
 * connection and the client's utils calls. Error code 001 comes before initialize, 002 comes with
 * a failed plan and 003 comes with no trip.
 */
package com.obnerel.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.VehicleProfile;
import com.obsatro.navapp.internals.NavAppClientUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import navapp.NavAppStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final String CHANNEL = "plugin:oryx:nav:tomtom";
    private Application app;
    private ActivityController<MainActivity> controller;
    private BinaryMessenger messenger;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).create();
        messenger = TestHost.messenger(controller.get());
    }

    private BinaryMessenger.Reply call(String method, Object arguments) {
        // idle lets queued work finish before the reply and the sent calls are read.
        BinaryMessenger.Reply reply = messenger.deliver(CHANNEL, new MethodCall(method, arguments));
        TestHost.idle();
        return reply;
    }

    private BinaryMessenger.Reply startTrip(double latitude, double longitude) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("latitude", latitude);
        arguments.put("longitude", longitude);
        return call("startTrip", arguments);
    }

    /**
     * Throws if nothing was sent on the channel.
     */
    private MethodCall lastSent() {
        List<MethodCall> sent = messenger.sentTo(CHANNEL);
        return sent.get(sent.size() - 1);
    }

    @Test
    public void initializeWithoutTheAppFails() {
        call("initialize", null);
        assertEquals("onFailure", lastSent().method);
        // Without the app installed, initialize reports failure as a sent onFailure, not as an
        // error reply.
        assertEquals("TomTom Navigation is not installed", lastSent().arguments);
    }

    @Test
    public void initializeMakesTheClientThenSucceeds() {
        TestHost.installNavApp(app);
        call("initialize", null);
        // The first initialize only binds and sends nothing; the second, with the client in place,
        // sends onSuccess.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(messenger.sentTo(CHANNEL).isEmpty());
        call("initialize", null);
        assertEquals("onSuccess", lastSent().method);
    }

    @Test
    public void startTripPlansAndLaunchesTheNavApp() {
        // Before initialize, startTrip answers 001.
        assertEquals("001", startTrip(52.1, 5.1).errorCode);
        NavAppStandIn navApp = TestHost.installNavApp(app);
        call("initialize", null);

        assertEquals("", startTrip(52.1, 5.1).result);
        // A planned trip answers with an empty result and launches the navigation app by action.
        assertEquals("com.obsatro.navapp.ACTION_LAUNCH_NAVAPP", shadowOf(app).getNextStartedActivity().getAction());
        Object first = navApp.getActiveTrip();
        assertEquals(52.1, navApp.getActiveTrip().getDestination().getLatitude(), 0);
        assertEquals("", startTrip(51.9, 4.5).result);
        // A second trip replaces the first.
        assertNotEquals(first, navApp.getActiveTrip());

        // Latitude 95.5 lies outside -90 to 90, so planning fails with 002 and the plan error's
        // name as the message.
        BinaryMessenger.Reply offGlobe = startTrip(95.5, 4.5);
        assertEquals("002", offGlobe.errorCode);
        assertEquals("PLAN_INVALID_DESTINATION", offGlobe.errorMessage);
    }

    @Test
    public void getEtaAnswersFromTheActiveTrip() {
        assertEquals("001", call("getEta", null).errorCode);
        TestHost.installNavApp(app);
        call("initialize", null);
        // Once initialized but with no trip, getEta answers 003.
        assertEquals("003", call("getEta", null).errorCode);

        startTrip(52.1, 5.1);
        Map<?, ?> eta = (Map<?, ?>) call("getEta", null).result;
        long difference = (Long) eta.get("difference");
        // The difference must lie strictly between 1500 and 1800 for the trip set above; the
        // assert message shows the actual value.
        assertTrue(String.valueOf(difference), difference > 1500 && difference < 1800);
        assertTrue(eta.get("arrivalDate") instanceof String);
    }

    @Test
    public void cancelTripLeavesNoActiveTrip() {
        assertEquals("001", call("cancelTrip", null).errorCode);
        NavAppStandIn navApp = TestHost.installNavApp(app);
        call("initialize", null);
        startTrip(52.1, 5.1);
        assertEquals("Cancelled", call("cancelTrip", null).result);
        assertNull(navApp.getActiveTrip());
    }

    @Test
    public void progressAndArrivalReachDart() {
        NavAppStandIn navApp = TestHost.installNavApp(app);
        call("initialize", null);
        startTrip(52.1, 5.1);
        shadowOf(app).clearNextStartedActivities();

        // Arrival is 659 seconds after now. Expecting eta 10, and distance 1 from 1999, means both
        // values are cut down, not rounded to the nearest.
        navApp.sendProgress(System.currentTimeMillis() / 1000 + 659, 1999);
        TestHost.idle();
        assertEquals("onProgress", lastSent().method);
        assertEquals(10L, ((Map<?, ?>) lastSent().arguments).get("eta"));
        assertEquals(1, ((Map<?, ?>) lastSent().arguments).get("distance"));

        navApp.sendArrival();
        TestHost.idle();
        assertEquals("onArrival", lastSent().method);
        // Arrival also starts MainActivity; the earlier launch intent was cleared, so this one
        // comes next.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void destroyUnbindsTheClient() {
        TestHost.installNavApp(app);
        call("initialize", null);
        call("dispose", null);
        // dispose unbinds one connection. initialize after it silently binds a fresh one, and
        // destroying the activity unbinds that one too, which makes two.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        call("initialize", null);
        assertTrue(messenger.sentTo(CHANNEL).isEmpty());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        controller.destroy();
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void lostConnectionFailsAndTheNextInitializeMakesANewClient() {
        TestHost.installNavApp(app);
        call("initialize", null);
        startTrip(52.1, 5.1);
        // Simulating a dropped service connection makes the plugin send onFailure.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(NavAppStandIn.PACKAGE, "ApiService"));
        assertEquals("onFailure", lastSent().method);
        assertEquals("Connection to NavApp lost", lastSent().arguments);

        NavAppStandIn restarted = TestHost.installNavApp(app);
        call("initialize", null);
        // The old connection is still counted, so two bound connections mean a new client was made
        // rather than reused.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        startTrip(52.1, 5.1);
        // Progress from the newly installed app reaches Dart, so the new client is listening.
        restarted.sendProgress(System.currentTimeMillis() / 1000 + 659, 1999);
        TestHost.idle();
        assertEquals("onProgress", lastSent().method);
    }

    @Test
    public void utilsCallsRoundTrip() {
        TestHost.installNavApp(app);
        // The client is made straight from its factory, without the channel, and its error
        // callback does nothing.
        NavAppClient client = NavAppClient.Factory.make(app, error -> { });
        VehicleProfile profile = NavAppClientUtils.makeVehicleProfile();
        List<VehicleProfile> answers = new ArrayList<>();
        client.getUtils().setVehicleProfile(profile, answers::add);
        client.getUtils().getVehicleProfile(answers::add);
        TestHost.idle();
        assertEquals(2, answers.size());
        // The profile read back equals the one that was set; the first answer belongs to the set
        // call.
        assertEquals(profile, answers.get(1));
    }
}
