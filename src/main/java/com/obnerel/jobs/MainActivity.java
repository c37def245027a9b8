/*
 * Hosts the Flutter UI, attaches the native plugins to its engine, starts the heartbeat foreground
 * service and forwards notification payloads to NotificationPlugin. A payload is a Bundle stored
 * under the "NOTIFICATION" extra. It arrives either in the launch intent, read in onCreate, or in
 * a later intent delivered to the running activity through onNewIntent. When that later intent
 * also has "wakeup" set to true, the screen is switched on and keyguard dismissal is requested
 * before the payload is handed on. onDestroy closes the navigation plugin's client.
 */
package com.obnerel.jobs;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.obnerel.jobs.heartbeat.HeartbeatService;
import com.obnerel.jobs.nav.tomtom.NavigationPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The superclass setup runs before any channel is attached. Each plugin gets the base
        // context, and the plugins that also need an Activity get this activity.
        super.configureFlutterEngine(flutterEngine);
        bridge.BridgePlugin.registerWith(flutterEngine, getBaseContext());
        notification.NotificationPlugin.registerWith(flutterEngine, getBaseContext(), this);
        connector.ConnectorPlugin.registerWith(flutterEngine, getBaseContext());
        adapter.AdapterPlugin.registerWith(flutterEngine, getBaseContext(), this);
        link.LinkPlugin.registerWith(flutterEngine, getBaseContext());
        relay.RelayPlugin.registerWith(flutterEngine, getBaseContext(), this);
        NavigationPlugin.registerWith(flutterEngine, getBaseContext(), this);
        hook.HookPlugin.registerWith(flutterEngine, getBaseContext(), this);
        binding.BindingPlugin.registerWith(flutterEngine, getBaseContext(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every activity creation sends another start command, so HeartbeatService.onStartCommand
        // runs again each time. The "inputExtra" text becomes the content text of the service's
        // notification.
        ContextCompat.startForegroundService(this, new Intent(this, HeartbeatService.class)
                .putExtra("inputExtra", "Sending heartbeats"));
        Intent intent = getIntent();
        if (intent != null) {
            // Covers an app launch from a notification. getIntent() returns the same intent that
            // was null-checked above.
            Bundle b = getIntent().getBundleExtra("NOTIFICATION");
            if (b != null) {
                notification.NotificationPlugin.handleNotification(b);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // instance is assigned when NavigationPlugin.registerWith constructs the plugin during
        // configureFlutterEngine. dispose closes its navigation client.
        NavigationPlugin.instance.dispose();
    }

    // Hervorbringen der App im Fall einer neuen Wake up Notification im Fall sie im Hintergrund ist
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without this bundle the intent is not treated as a notification, and nothing runs beyond
        // the superclass handling.
        final Bundle b = intent.getBundleExtra("NOTIFICATION");
        if (b != null) {
            // The default is false, so only intents that set "wakeup" explicitly turn the screen
            // on.
            if (intent.getBooleanExtra("wakeup", false)) {
                PowerManager pm = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP switches the screen on when the lock is acquired.
                // ON_AFTER_RELEASE keeps it lit for a short while after the release two lines
                // below. The 2000 ms argument is the timeout.
                PowerManager.WakeLock androidWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "jobsapp:wakelock2");
                androidWakeLock.acquire(2000);
                androidWakeLock.release();

                Window mWindow = this.getWindow();
                // These flags show the activity over the lock screen and keep the screen on while
                // it is in front. Nothing here clears them, so they stay on this window
                // afterwards.
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                        |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

                // setTurnScreenOn exists only from API 27 (O_MR1). Older versions depend on
                // FLAG_TURN_SCREEN_ON above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    this.setTurnScreenOn(true);
                }

                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // requestDismissKeyguard needs API 26. Passing a null callback means its outcome
                // is not observed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    myKM.requestDismissKeyguard(this, null);
                }
            }

            // Runs for every notification intent, whether or not the screen was woken.
            notification.NotificationPlugin.handleNotification(b);
        }
    }
}
