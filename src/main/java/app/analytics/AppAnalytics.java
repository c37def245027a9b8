/*
 * Builds one process-wide analytics object around an AppMeasurement and filters what reaches it.
 * getInstance creates the instance lazily under double-checked locking. For the default app, it
 * also subscribes to data-collection changes before creating the instance, so later toggles reach
 * the measurement. logEvent and setUserProperty check the origin first, then the event or
 * property, and drop anything that fails without reporting it.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import common.Checks;

import core.CoreApp;
import core.DataCollectionChange;

import events.EventSubscriber;

import validation.EventRules;

public class AppAnalytics implements Analytics
{
    public final AppMeasurement measurement;
    public final Map<String, Object> properties;
    /**
     * The field is volatile so the unlocked null check in getInstance sees a fully built object
     * once another thread has assigned it.
     */
    public static volatile Analytics instance;

    public AppAnalytics(AppMeasurement measurement)
    {
        Checks.notNull(measurement);
        this.measurement = measurement;
        this.properties = new ConcurrentHashMap<>();
    }

    /**
     * Later calls skip the lock and return the stored instance, even if they pass a different app
     * or context; only the first creation uses the arguments.
     */
    public static Analytics getInstance(CoreApp app, Context context, EventSubscriber subscriber)
    {
        Checks.notNull(app);
        Checks.notNull(context);
        Checks.notNull(subscriber);
        Checks.notNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AppAnalytics.class)
            {
                if (instance == null)
                {
                    Bundle bundle = new Bundle(1);
                    // Only the default app gets the subscription and the default-enabled flag; any
                    // other app creates its measurement from an empty bundle.
                    if (app.isDefaultInstance())
                    {
                        // Runnable::run runs the handler on the thread that publishes the change,
                        // and it takes the class lock, so a toggle never overlaps instance
                        // creation.
                        subscriber.subscribe(DataCollectionChange.class, Runnable::run, event -> {
                            boolean enabled = ((DataCollectionChange) event.getPayload()).enabled;
                            synchronized (AppAnalytics.class)
                            {
                                ((AppAnalytics)instance).measurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    // The bundle is filled before the call, so the default-enabled flag is in
                    // place when the measurement is created.
                    instance = new AppAnalytics(AppMeasurement.b(context, bundle));
                }
            }
        }
        return instance;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params)
    {
        // A null bundle becomes an empty one, so the rule checks and the measurement call never
        // get null parameters.
        if (params == null) {
            params = new Bundle();
        }
        if (!EventRules.isOriginAllowed(origin)) {
            return;
        }
        // The checks run in order: origin, then event, then event for that origin. The first
        // failure returns without logging.
        if (!EventRules.isEventAllowed(name, params)) {
            return;
        }
        if (!EventRules.isEventAllowedForOrigin(origin, name, params)) {
            return;
        }
        this.measurement.logEventInternal(origin, name, params);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value)
    {
        if (!EventRules.isOriginAllowed(origin)) {
            return;
        }
        if (!EventRules.isUserPropertyAllowed(origin, name)) {
            return;
        }
        // The property reaches measurement.a only after both the origin and the property name pass
        // EventRules.
        this.measurement.a(origin, name, value);
    }
}
