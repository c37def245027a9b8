/*
 * Robolectric tests of start-up. They check the test application's API base URL, the channels
 * MainActivity registers, the notification bundle it forwards on a cold start, and the static
 * lifecycle flags that RxJobsApplication keeps as activities come and go.
 */
package com.obnerel.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void configEndpointBecomesApiBaseUrl() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RxJobsApplication);
        assertEquals("http://localhost:8080/api/", RxJobsApplication.apiBaseUrl);
    }

    @Test
    public void mainActivityRegistersNineChannelsAndHandsOverColdStartBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", "7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("NOTIFICATION", bundle);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().get();

        // Each of the nine names below is checked under the plugin:oryx: prefix, so a tenth or
        // renamed channel fails.
        assertEquals(9, TestHost.messenger(activity).channels().size());
        for (String name : new String[] {"bridge", "notification", "connector", "adapter", "link", "relay", "nav:tomtom", "hook", "binding"}) {
            assertTrue(name, TestHost.messenger(activity).channels().contains("plugin:oryx:" + name));
        }
        // The NOTIFICATION bundle from the launch intent must reach the notification channel once,
        // as onNotification with its keys in a map.
        List<MethodCall> sent = TestHost.messenger(activity).sentTo("plugin:oryx:notification");
        assertEquals(1, sent.size());
        assertEquals("onNotification", sent.get(0).method);
        assertEquals("7", ((Map<?, ?>) sent.get(0).arguments).get("id"));
    }

    @Test
    public void lifecycleFlagsFollowActivities() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(RxJobsApplication.isMainActivityAlive());
        // Any resumed activity sets the resumed flag, not only MainActivity, and pausing that
        // activity clears it.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(RxJobsApplication.isAppResumed());
        other.pause();
        assertFalse(RxJobsApplication.isAppResumed());
        // Destroying MainActivity clears the alive flag.
        main.destroy();
        assertFalse(RxJobsApplication.isMainActivityAlive());
    }
}
