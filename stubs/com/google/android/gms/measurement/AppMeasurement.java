package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's measurement service, which can't be had: while data collection is on it
 * keeps the events and user properties it is given, for a test to read.
 */
public class AppMeasurement {
    public boolean dataCollectionEnabled;
    /** Each logged event as "origin/name". */
    public final List<String> events = new ArrayList<>();
    public final Map<String, Object> userProperties = new HashMap<>();

    private AppMeasurement(boolean dataCollectionEnabled) {
        this.dataCollectionEnabled = dataCollectionEnabled;
    }

    /** Collection starts from the bundle's "dataCollectionDefaultEnabled", on when absent. */
    public static AppMeasurement b(Context context, Bundle bundle) {
        return new AppMeasurement(bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }

    /** Switches data collection. */
    public void setMeasurementEnabled(boolean enabled) {
        dataCollectionEnabled = enabled;
    }

    public void logEventInternal(String origin, String name, Bundle params) {
        if (dataCollectionEnabled) {
            events.add(origin + "/" + name);
        }
    }

    /** Sets a user property. */
    public void a(String origin, String name, Object value) {
        if (dataCollectionEnabled) {
            userProperties.put(name, value);
        }
    }
}
