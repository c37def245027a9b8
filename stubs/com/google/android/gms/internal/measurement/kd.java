package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the internal measurement delegate of Google's measurement service, which can't be
 * had: an in-memory store that answers from what it was given.
 */
public class kd {
    private static final int MAX_USER_PROPERTIES = 25;

    private final String appInstanceId;
    private final String gmpAppId;
    private final String screenName;
    private final String screenClass;
    private final long sessionTimeoutMs = 30 * 60 * 1000;
    /** origin -> name -> value */
    private final Map<String, Map<String, Object>> userProperties = new HashMap<>();
    private final List<Bundle> conditionalUserProperties = new ArrayList<>();
    public Bundle defaultEventParameters = new Bundle();
    /** Each logged event as "origin/name". */
    public final List<String> events = new ArrayList<>();
    public final List<String> endedSessions = new ArrayList<>();
    public boolean dataCollectionEnabled = true;

    public kd(String appInstanceId, String gmpAppId, String screenName, String screenClass) {
        this.appInstanceId = appInstanceId;
        this.gmpAppId = gmpAppId;
        this.screenName = screenName;
        this.screenClass = screenClass;
    }

    public String K() {
        return appInstanceId;
    }

    public String N() {
        return screenName;
    }

    public String B() {
        return screenClass;
    }

    public String H() {
        return gmpAppId;
    }

    public long J() {
        return sessionTimeoutMs;
    }

    /** Conditional user properties of the origin whose name starts with the prefix. */
    public List<Bundle> v(String origin, String namePrefix) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle property : conditionalUserProperties) {
            if (origin.equals(property.getString("origin")) && property.getString("name").startsWith(namePrefix)) {
                found.add(property);
            }
        }
        return found;
    }

    /** Clears a conditional user property. */
    public void w(String name) {
        conditionalUserProperties.removeIf(property -> name.equals(property.getString("name")));
    }

    public int G(String packageName) {
        return MAX_USER_PROPERTIES;
    }

    public void D(String session) {
        endedSessions.add(session);
    }

    /** User properties of the origin whose name starts with the prefix. */
    public Map<String, Object> f(String origin, String namePrefix, boolean includeInternalProperties) {
        Map<String, Object> found = new HashMap<>();
        for (Map.Entry<String, Object> property : userProperties.getOrDefault(origin, new HashMap<>()).entrySet()) {
            if (property.getKey().startsWith(namePrefix)) {
                found.put(property.getKey(), property.getValue());
            }
        }
        return found;
    }

    /** Logs an event. */
    public void x(String origin, String name, Bundle params) {
        if (dataCollectionEnabled) {
            events.add(origin + "/" + name);
        }
    }

    /** Sets a conditional user property. */
    public void n(String origin, String name, Bundle condition) {
        Bundle property = new Bundle(condition);
        property.putString("origin", origin);
        property.putString("name", name);
        conditionalUserProperties.add(property);
    }

    /** Sets a user property. */
    public void p(String origin, String name, Object value) {
        userProperties.computeIfAbsent(origin, key -> new HashMap<>()).put(name, value);
    }

    /** Sets the default event parameters. */
    public void i(Bundle params) {
        defaultEventParameters = params;
    }

    /** Sets whether data collection is on. */
    public void y(boolean enabled) {
        dataCollectionEnabled = enabled;
    }
}
