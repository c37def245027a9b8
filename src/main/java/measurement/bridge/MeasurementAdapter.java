package measurement.bridge;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.kd;

import java.util.List;
import java.util.Map;

import analytics.MeasurementDelegate;

/** Adapts the internal measurement delegate to the MeasurementDelegate interface. */
public final class MeasurementAdapter implements MeasurementDelegate {
    /**
     * Every method forwards its arguments and result unchanged, with no null checks or conversion.
     */
    public final kd delegate;

    public MeasurementAdapter(kd delegate) {
        this.delegate = delegate;
    }

    /** Retrieves the app instance id. */
    @Override
    public final String getAppInstanceId() {
        return delegate.K();
    }

    @Override
    public final String getCurrentScreenName() {
        return delegate.N();
    }

    @Override
    public final String getCurrentScreenClass() {
        return delegate.B();
    }

    @Override
    public final String getGmpAppId() {
        return delegate.H();
    }

    @Override
    public final long getSessionTimeoutMs() {
        // Returned exactly as the delegate reports it, with no unit or range change.
        return delegate.J();
    }

    @Override
    public final List<Bundle> getConditionalUserProperties(String origin, String namePrefix) {
        return delegate.v(origin, namePrefix);
    }

    @Override
    public final void clearConditionalUserProperty(String name) {
        delegate.w(name);
    }

    @Override
    public final int getMaxUserProperties(String packageName) {
        return delegate.G(packageName);
    }

    @Override
    public final void endSession(String session) {
        delegate.D(session);
    }

    @Override
    public final Map<String, Object> getUserProperties(
            String origin, String namePrefix, boolean includeInternalProperties) {
        // The map is passed through as the delegate built it; this adapter neither copies nor
        // filters it.
        return delegate.f(origin, namePrefix, includeInternalProperties);
    }

    @Override
    public final void logEvent(String origin, String name, Bundle params) {
        delegate.x(origin, name, params);
    }

    @Override
    public final void setConditionalUserProperty(String origin, String name, Bundle condition) {
        delegate.n(origin, name, condition);
    }

    /** Sets a user property defined by a key value pair and origin. */
    @Override
    public final void setUserProperty(String origin, String name, Object value) {
        delegate.p(origin, name, value);
    }

    /** Sets parameters that will be sent by default. */
    @Override
    public final void setDefaultEventParameters(Bundle params) {
        delegate.i(params);
    }

    /** Sets whether data collection is enabled. */
    @Override
    public final void setDataCollectionEnabled(boolean enabled) {
        delegate.y(enabled);
    }
}
