package com.obsatro.navui.api.util;

/**
 * Logging with a switch per level.
 */
public final class Log {
    public static final boolean V = false;
    public static final boolean D = false;
    public static final boolean I = true;
    public static final boolean E = true;

    private Log() {
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
