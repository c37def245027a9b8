package app.notify;

import java.util.Map;

/**
 * Receives push data while the app is in the foreground.
 */
public interface MessageListener {
    void onMessage(Map<String, String> data);
}
