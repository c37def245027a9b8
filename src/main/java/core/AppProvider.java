package core;

import app.notify.MessageListener;

import notification.NotificationPlugin;

/**
 * Gives the in-app message listener, the same one the FCM service uses.
 */
public final class AppProvider {
    private AppProvider() {
    }

    public static MessageListener get() {
        return NotificationPlugin.getInstance();
    }
}
