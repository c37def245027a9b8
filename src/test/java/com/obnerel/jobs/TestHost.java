/*
 * Lets tests reach MainActivity's engine messenger and run the main looper's due tasks. It also
 * wires a NavAppStandIn into Robolectric, so binding the nav app's API service reaches that
 * object's binder. installNavApp must be called before anything binds the service.
 */
package com.obnerel.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import navapp.NavAppStandIn;

/**
 * The host's part in tests and the start: the Dart side's messenger, the navigation app installed
 * as its stand-in, and the main looper run.
 */
public final class TestHost {
    private TestHost() {
    }

    public static BinaryMessenger messenger(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    public static NavAppStandIn installNavApp(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = NavAppStandIn.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        NavAppStandIn navApp = new NavAppStandIn(52.37, 4.89);
        Intent intent = new Intent("com.obsatro.navui.api.START_API_SERVICE").setPackage(NavAppStandIn.PACKAGE);
        // The mapping applies only to a bind intent with this action and package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(NavAppStandIn.PACKAGE, "ApiService"), navApp.getBinder());
        return navApp;
    }

    public static void idle() {
        // Runs the tasks now due on the main looper, such as posted callbacks, so that checks see
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
