/*
 * Forwards push data and notification bundles to Dart over one MethodChannel. registerWith builds
 * the plugin and stores it in the static instance. onMessage uses the channel of the instance it
 * is called on, while the static handleNotification always uses the stored instance, so
 * registerWith must run before it.
 */
package notification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.notify.MessageListener;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands push data and notification bundles to the Dart side over "plugin:oryx:notification".
 */
public class NotificationPlugin implements MessageListener {
    private static NotificationPlugin instance;
    private final MethodChannel channel;

    private NotificationPlugin(MethodChannel channel) {
        this.channel = channel;
    }

    public static void registerWith(FlutterEngine flutterEngine, Context context, Activity activity) {
        // Each call replaces the previous instance, so only the latest engine's channel receives
        // later messages.
        instance = new NotificationPlugin(new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "plugin:oryx:notification"));
    }

    /**
     * The latest registered plugin, or null before MainActivity has registered one.
     */
    public static NotificationPlugin getInstance() {
        return instance;
    }

    @Override
    public void onMessage(Map<String, String> data) {
        channel.invokeMethod("onMessage", data);
    }

    public static void handleNotification(Bundle bundle) {
        Map<String, Object> values = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Copies every key with its value as stored, so the channel gets a plain Map.
            values.put(key, bundle.get(key));
        }
        // Reads the static instance directly, so a call before registerWith throws a
        // NullPointerException.
        instance.channel.invokeMethod("onNotification", values);
    }
}
