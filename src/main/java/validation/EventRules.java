package validation;

import android.os.Bundle;

/**
 * The checks an event or user property passes before it reaches AppMeasurement.
 */
public final class EventRules {
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    private EventRules() {
    }

    public static boolean isOriginAllowed(String origin) {
        return "app".equals(origin) || "fcm".equals(origin);
    }

    /**
     * The name and every parameter key: 1 to 40 letters, digits or underscores, starting with a
     * letter and with no reserved prefix.
     */
    public static boolean isEventAllowed(String name, Bundle params) {
        if (!isNameAllowed(name, 40)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isNameAllowed(key, 40)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Push messages may log only notification events.
     */
    public static boolean isEventAllowedForOrigin(String origin, String name, Bundle params) {
        return !"fcm".equals(origin) || name.startsWith("notification_");
    }

    public static boolean isUserPropertyAllowed(String origin, String name) {
        return isNameAllowed(name, 24) && !"fcm".equals(origin);
    }

    private static boolean isNameAllowed(String name, int maxLength) {
        if (name == null || name.length() > maxLength || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
