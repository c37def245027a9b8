/*
 * Declares, without implementing them, the calls a measurement service answers: reading the app
 * instance id, current screen, app id and session timeout; reading, setting and clearing user and
 * conditional user properties; logging events under an origin; setting default event parameters;
 * ending a session; and switching data collection on or off.
 */
package analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/** The calls of the measurement service. */
public interface MeasurementDelegate {
    String getAppInstanceId();

    String getCurrentScreenName();

    String getCurrentScreenClass();

    String getGmpAppId();

    long getSessionTimeoutMs();

    List<Bundle> getConditionalUserProperties(String origin, String namePrefix);

    void clearConditionalUserProperty(String name);

    int getMaxUserProperties(String packageName);

    void endSession(String session);

    Map<String, Object> getUserProperties(String origin, String namePrefix, boolean includeInternalProperties);

    void logEvent(String origin, String name, Bundle params);

    void setConditionalUserProperty(String origin, String name, Bundle condition);

    void setUserProperty(String origin, String name, Object value);

    void setDefaultEventParameters(Bundle params);

    void setDataCollectionEnabled(boolean enabled);
}
