/*
 * Robolectric tests drive AppAnalytics through its static getInstance. They check that one
 * instance is shared and follows data collection changes, that events and user properties failing
 * the EventRules checks never reach the AppMeasurement, and that MeasurementAdapter passes calls
 * to its delegate. The subscriber captures the handler that AppAnalytics registers, so a test can
 * fire a change itself.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.kd;
import com.google.android.gms.measurement.AppMeasurement;

import core.CoreApp;
import core.DataCollectionChange;

import events.EventHandler;
import events.EventSubscriber;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executor;

import measurement.bridge.MeasurementAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Set by the subscriber below when AppAnalytics subscribes; it is null until getInstance has
     * run.
     */
    private EventHandler<? super DataCollectionChange> handler;

    private final EventSubscriber subscriber = new EventSubscriber() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> subscribed) {
            // The unchecked cast holds because the tests fire only DataCollectionChange through
            // this handler.
            handler = (EventHandler<? super DataCollectionChange>) subscribed;
        }
    };

    private static CoreApp app(boolean defaultInstance, boolean dataCollectionDefaultEnabled) {
        return new CoreApp() {
            @Override
            public boolean isDefaultInstance() {
                return defaultInstance;
            }

            @Override
            public boolean isDataCollectionDefaultEnabled() {
                return dataCollectionDefaultEnabled;
            }
        };
    }

    private AppMeasurement measurement() {
        // Builds the instance with collection enabled by default and returns its measurement,
        // which the tests read after logging.
        return ((AppAnalytics) AppAnalytics.getInstance(app(true, true), RuntimeEnvironment.getApplication(), subscriber)).measurement;
    }

    @Before
    public void resetInstance() {
        // The instance is static, so clearing it keeps one test's flags and recorded calls out of
        // the next test.
        AppAnalytics.instance = null;
    }

    @Test
    public void oneInstanceFollowsDataCollectionChanges() {
        Analytics analytics = AppAnalytics.getInstance(app(true, false), RuntimeEnvironment.getApplication(), subscriber);
        // The second call, with collection on by default, gets the same object, so the disabled
        // default from the first call still holds.
        assertSame(analytics, AppAnalytics.getInstance(app(true, true), RuntimeEnvironment.getApplication(), subscriber));
        AppMeasurement measurement = ((AppAnalytics) analytics).measurement;
        assertFalse(measurement.dataCollectionEnabled);
        // Firing the change through the captured handler turns collection on.
        handler.handle(() -> new DataCollectionChange(true));
        assertTrue(measurement.dataCollectionEnabled);
    }

    @Test
    public void eventsPassTheRulesOrAreDropped() {
        AppMeasurement measurement = measurement();
        Bundle badKey = new Bundle();
        badKey.putString("1st", "x");
        AppAnalytics.instance.logEvent("app", "job_done", null);
        AppAnalytics.instance.logEvent("fcm", "notification_open", null);
        // Dropped from here on: the web origin, the reserved firebase_ prefix, the key 1st that
        // starts with a digit, a 41-character name over the limit of 40, and an fcm event that
        // does not start with notification_.
        AppAnalytics.instance.logEvent("web", "job_done", null);
        AppAnalytics.instance.logEvent("app", "firebase_job", null);
        AppAnalytics.instance.logEvent("app", "job_done", badKey);
        AppAnalytics.instance.logEvent("app", "a234567890123456789012345678901234567890x", null);
        AppAnalytics.instance.logEvent("fcm", "job_done", null);
        // Kept events are recorded as origin/name, in the order they were logged.
        assertEquals(Arrays.asList("app/job_done", "fcm/notification_open"), measurement.events);
    }

    @Test
    public void userPropertiesPassTheRulesOrAreRefused() {
        AppMeasurement measurement = measurement();
        AppAnalytics.instance.setUserProperty("app", "crew", "north");
        // Refused from here on: any fcm origin, a 25-character name over the limit of 24, and the
        // reserved ga_ prefix.
        AppAnalytics.instance.setUserProperty("fcm", "shift", "late");
        AppAnalytics.instance.setUserProperty("app", "a234567890123456789012345", 1);
        AppAnalytics.instance.setUserProperty("app", "ga_crew", 1);
        assertEquals(Collections.singletonMap("crew", "north"), measurement.userProperties);
    }

    @Test
    public void measurementAdapterForwardsToTheDelegate() {
        kd delegate = new kd("instance-1", "gmp-1", "Jobs", "MainActivity");
        MeasurementAdapter adapter = new MeasurementAdapter(delegate);
        assertEquals("instance-1", adapter.getAppInstanceId());
        assertEquals("gmp-1", adapter.getGmpAppId());

        adapter.setUserProperty("app", "crew", "north");
        adapter.setUserProperty("app", "shift", "late");
        // The cr filter keeps crew and leaves out shift.
        assertEquals(Collections.singletonMap("crew", "north"), adapter.getUserProperties("app", "cr", false));

        adapter.setConditionalUserProperty("app", "region", new Bundle());
        assertEquals(1, adapter.getConditionalUserProperties("app", "reg").size());
        // Clearing by name alone removes the property that was set under origin app.
        adapter.clearConditionalUserProperty("region");
        assertTrue(adapter.getConditionalUserProperties("app", "reg").isEmpty());

        adapter.logEvent("app", "job_done", new Bundle());
        assertEquals(Collections.singletonList("app/job_done"), delegate.events);
    }
}
