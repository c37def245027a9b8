/*
 * Boots the app under Robolectric with an in-process Backend listening on the port of
 * RxJobsApplication.apiBaseUrl, then reports what happens. The steps run in order: the backend
 * listens before the activity starts, so startup requests have somewhere to go. The nav app is
 * installed and location is granted before MainActivity is set up, so the activity finds both.
 * Services the app asked to start are then run one by one. Last, up to ten seconds pass waiting
 * for one request.
 */
package com.obnerel.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import backend.Backend;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the host. It starts the backend stand-in on the config's port, boots the app
 * and MainActivity, runs the services the app started and prints what the backend receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend backend = new Backend(URI.create(RxJobsApplication.apiBaseUrl).getPort());
        TestHost.installNavApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("app up: " + app.getClass().getName() + " with " + activity.getClass().getName()
                + " resumed, backend at " + RxJobsApplication.apiBaseUrl);
        System.out.println("channels: " + TestHost.messenger(activity).channels());
        Intent started;
        // Robolectric only records started services; each call pops one recorded intent, and null
        // ends the loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // The intent must name an explicit component, since getComponent() is null otherwise.
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(service, started).create().startCommand(0, 1);
            System.out.println("service running: " + service.getName());
        }
        // Only the first request is returned here; any later ones are still printed by the
        // backend's own handler.
        Backend.Request request = backend.next(10000);
        System.out.println(request == null ? "backend received nothing" : "backend received: " + request);
        backend.stop();
    }
}
