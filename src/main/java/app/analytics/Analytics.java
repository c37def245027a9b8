package app.analytics;

import android.os.Bundle;

/**
 * Logs events and sets user properties, each under the origin that sends it.
 */
public interface Analytics
{
    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);
}
