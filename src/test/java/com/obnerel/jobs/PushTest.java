/*
 * Robolectric tests follow a push message from its arrival to its effects: a delivered report to a
 * local Backend, a call to Dart, a notification on a chosen channel, an activity launch or a
 * device wake-up. Messages come in through RxFirebaseMessagingService or a broadcast, the app's
 * static flags are reset for each test, and the heartbeat test checks what HeartbeatService posts.
 * backend.next waits up to a timeout for the next request and gives null when none came.
 */
package com.obnerel.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import app.notify.NotificationHelper;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;
import com.obnerel.jobs.firebase.RxFirebaseMessagingService;
import com.obnerel.jobs.heartbeat.HeartbeatService;

import io.flutter.plugin.common.MethodCall;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new Backend(0);
        // The API base URL points at whatever port the backend reports, so every client request
        // lands there.
        RxJobsApplication.apiBaseUrl = "http://localhost:" + backend.getPort() + "/api/";
        // The flags are static and outlive a test, so each test starts with no live main activity
        // and nothing resumed.
        RxJobsApplication.setMainActivityAlive(false);
        RxJobsApplication.setAppResumed(false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The id also serves as the notification id that posted looks up, and the type picks the
     * route.
     */
    private static Map<String, String> message(String id, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("type", type);
        data.put("title", "Title " + id);
        data.put("body", "Body " + id);
        data.put("sound", "default");
        return data;
    }

    private void receiveFcm(Map<String, String> data) {
        RxFirebaseMessagingService service = Robolectric.setupService(RxFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
    }

    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the tag Jobs and the message id.
        return shadowOf(manager).getNotification("Jobs", id);
    }

    private static MethodCall lastSent(MainActivity activity) {
        List<MethodCall> sent = TestHost.messenger(activity).sentTo("plugin:oryx:notification");
        return sent.get(sent.size() - 1);
    }

    @Test
    public void fcmMessageIsReportedThenGoesInAppWhenResumed() throws Exception {
        // setup runs the activity through resume, so the message goes in-app.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        receiveFcm(message("42", "2"));

        Backend.Request report = backend.next(5000);
        assertEquals("GET", report.method);
        // The id and four flags follow delivered/. Here the first two flags are true, against
        // false in the next test, where no activity exists.
        assertEquals("/api/PushNotification/delivered/42/true/true/false/false", report.path);
        assertEquals("onMessage", lastSent(activity).method);
        // Dart gets the whole data map unchanged, and no notification is posted.
        assertEquals(message("42", "2"), lastSent(activity).arguments);
        assertNull(posted(42));
    }

    @Test
    public void fcmMessageIsNotifiedOnItsChannelWhenNotResumed() throws Exception {
        receiveFcm(message("43", "2"));

        Notification notification = posted(43);
        // Type 2 maps to the new-appointment channel.
        assertEquals(NotificationHelper.CHANNEL_NEW_APPOINTMENT, notification.getChannelId());
        assertEquals("Title 43", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body 43", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping opens MainActivity with the data under NOTIFICATION; dismissing sends an intent
        // marked DISMISSED instead.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("43", open.getBundleExtra("NOTIFICATION").getString("id"));
        assertFalse(open.hasExtra("DISMISSED"));
        assertTrue(shadowOf(notification.deleteIntent).getSavedIntent().getBooleanExtra("DISMISSED", false));
        assertEquals("/api/PushNotification/delivered/43/false/false/false/false", backend.next(5000).path);
    }

    @Test
    public void despatchIsDroppedLaunchedOrNotified() throws Exception {
        receiveFcm(message("101", "101"));
        // With no activity, type 101 is reported but neither posted nor launched.
        assertNotNull(backend.next(5000));
        assertNull(posted(101));
        assertNull(shadowOf(app).getNextStartedActivity());

        Robolectric.buildActivity(MainActivity.class).create();
        shadowOf(app).clearNextStartedActivities();
        // Once MainActivity exists, type 101 instead launches it with wakeup set and the data
        // bundle.
        receiveFcm(message("102", "101"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertTrue(launch.getBooleanExtra("wakeup", false));
        assertEquals("102", launch.getBundleExtra("NOTIFICATION").getString("id"));
        assertNotNull(backend.next(5000));

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceLocked(true);
        // On a locked device, type 102 goes to the discreet channel and the last flag of the
        // report turns true.
        receiveFcm(message("103", "102"));
        assertEquals(NotificationHelper.CHANNEL_DISCREET, posted(103).getChannelId());
        assertEquals("/api/PushNotification/delivered/103/true/false/false/true", backend.next(5000).path);
    }

    @Test
    public void wakeUpIntentWakesTheDeviceAndHandsOverTheBundle() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Bundle bundle = new Bundle();
        bundle.putString("id", "9");
        // A wakeup intent that arrives while the keyguard is locked takes a wake lock, sets the
        // window to turn the screen on and dismiss the keyguard, and hands the bundle to Dart.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("NOTIFICATION", bundle).putExtra("wakeup", true));

        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        int flags = controller.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        assertTrue(shadowOf(controller.get()).getTurnScreenOn());
        assertEquals("onNotification", lastSent(controller.get()).method);
        assertEquals("9", ((Map<?, ?>) lastSent(controller.get()).arguments).get("id"));
    }

    @Test
    public void newTokenIsPosted() throws Exception {
        // The ANDROID_ID set here is what the token post sends as UDID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupService(RxFirebaseMessagingService.class).onNewToken("token-1");

        Backend.Request request = backend.next(5000);
        assertEquals("POST", request.method);
        assertEquals("/api/PushNotification/updatepushid", request.path);
        JSONObject body = new JSONObject(request.body);
        assertEquals("device-1", body.getString("UDID"));
        assertEquals("token-1", body.getString("PushID"));
        // Make carries the app's package name.
        assertEquals("com.obnerel.jobs", body.getString("Make"));
    }

    @Test
    public void pushyBroadcastTakesTheSamePath() throws Exception {
        // The same data sent as broadcast extras follows the FCM path, and type 3 gets the
        // appointment-changed channel.
        Intent intent = new Intent("pushy.me");
        for (Map.Entry<String, String> entry : message("44", "3").entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        app.sendBroadcast(intent);
        TestHost.idle();

        assertEquals("/api/PushNotification/delivered/44/false/false/false/false", backend.next(5000).path);
        assertEquals(NotificationHelper.CHANNEL_APPOINTMENT_CHANGED, posted(44).getChannelId());
    }

    @Test
    public void heartbeatCarriesLocationChargingAndConnection() throws Exception {
        // Grants location, reports wifi, and sets a battery capacity of 80 and a charging status,
        // so each heartbeat field has a known value.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // Creating MainActivity starts HeartbeatService; the test takes its start intent from the
        // started services and runs it through create and startCommand.
        Robolectric.buildActivity(MainActivity.class).create();
        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Sending heartbeats", foreground.extras.getString(Notification.EXTRA_TEXT));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.41);
        // A simulated fix gives the heartbeat its latitude and longitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        TestHost.idle();

        Backend.Request heartbeat = backend.next(5000);
        assertEquals("/api/heartbeat/generic/log", heartbeat.path);
        JSONObject body = new JSONObject(heartbeat.body);
        assertEquals(52.52, body.getDouble("Latitude"), 0);
        assertEquals(13.41, body.getDouble("Longitude"), 0);
        assertTrue(body.getBoolean("IsCharging"));
        assertEquals("wifi", body.getString("ConnectionType"));
        assertEquals(80, body.getInt("BatteryLevel"));
        // EventTime has no zone and is parsed in the default zone, so it must be within a minute
        // of now in local time.
        Date eventTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(body.getString("EventTime"));
        assertTrue(Math.abs(System.currentTimeMillis() - eventTime.getTime()) < 60000);
        service.destroy();
        // Destroying the service must clear the heartbeat timer.
        assertNull(service.get().heartbeat.timer);
    }

    @Test
    public void routingRules() throws Exception {
        Map<String, String> data = message("45", "x");
        try {
            // A non-numeric type throws NumberFormatException out of onMessageReceived, and no
            // report arrives within the short wait.
            receiveFcm(data);
            fail("a non-numeric type is refused");
        } catch (NumberFormatException expected) {
            assertNull(backend.next(300));
        }

        data = message("46", "7");
        data.put("sound", "none");
        // Type 7 falls to the ALL_MESSAGES channel, and the sound none leaves that channel without
        // a sound.
        receiveFcm(data);
        assertEquals("ALL_MESSAGES", posted(46).getChannelId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(manager.getNotificationChannel("ALL_MESSAGES").getSound());

        NotificationHelper helper = new NotificationHelper(null);
        // none gives no sound, while a file name maps to a raw resource of the package without its
        // extension.
        assertNull(helper.getSoundUri(app, "none"));
        assertEquals("android.resource://com.obnerel.jobs/raw/bell", helper.getSoundUri(app, "bell.mp3").toString());
        // Even with the app resumed, dispatching type 1 posts on the AlarmTestSignal channel.
        RxJobsApplication.setAppResumed(true);
        helper.dispatch(app, "47", 1, message("47", "1"));
        assertEquals("AlarmTestSignal", posted(47).getChannelId());
    }
}
