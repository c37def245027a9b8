/*
 * Checks two rule sets. ClientCallbackRegistry keeps a callback according to the ApiType
 * annotation on the API method it came through. Proxies from DataObjectInvocationHandler compare,
 * hash, parse, default and refuse setters in set ways. typeOf reads the annotation from real
 * interface methods, so these checks follow how TripManager's methods are annotated.
 */
package com.obsatro.navapp.internals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.Info;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.VehicleProfile;
import com.obsatro.navui.api.NavAppInternalException;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class NavAppRulesTest {

    /**
     * Gives an UNREGISTER-annotated method, from which the test reads that ApiType.
     */
    interface Unregistering {
        @ApiType(ApiType.Type.UNREGISTER)
        void unregister(Trip.ProgressListener listener);
    }

    /**
     * Adds long getters that no data backs, to check what a proxy returns when a value is absent.
     */
    interface Measured extends Info {
        long getDistance();

        long getAttributeCount(String key);
    }

    /**
     * getMethod throws NoSuchMethodException on a wrong name or parameter list; the result is null
     * if the method has no ApiType.
     */
    private static ApiType typeOf(Class<?> api, String method, Class<?>... params) throws Exception {
        return api.getMethod(method, params).getAnnotation(ApiType.class);
    }

    @Test
    public void callbackRegistryKeepsEachTypeByItsRule() throws Exception {
        ClientCallbackRegistry registry = new ClientCallbackRegistry();
        Trip.Listener oneshot = trip -> { };
        int oneshotId = registry.registerCallback(typeOf(TripManager.class, "getActiveTrip", Trip.Listener.class), oneshot);
        assertSame(oneshot, registry.getCallback(oneshotId));
        // A callback registered through getActiveTrip is handed out once; a second read finds it
        // gone.
        assertNull(registry.getCallback(oneshotId));

        ApiType register = typeOf(TripManager.class, "registerTripProgressListener", Trip.ProgressListener.class);
        Trip.ProgressListener listener = new Trip.ProgressListener() {
            @Override
            public void onTripProgress(Trip trip, long arrivalTime, int remainingDistance) {
            }

            @Override
            public void onTripArrival(Trip trip) {
            }
        };
        int pendingId = registry.registerCallback(typeOf(TripManager.class, "getActiveTrip", Trip.Listener.class), listener);
        int registerId = registry.registerCallback(register, listener);
        // The same listener under a one-shot type and under a register type gets two separate ids.
        assertNotEquals(pendingId, registerId);
        // Registering an already registered listener again returns its existing id instead of
        // adding an entry.
        assertEquals(registerId, registry.registerCallback(register, listener));
        assertSame(listener, registry.getCallback(pendingId));
        assertSame(listener, registry.getCallback(registerId));
        // Register-type callbacks survive any number of reads.
        assertSame(listener, registry.getCallback(registerId));

        ApiType unregister = typeOf(Unregistering.class, "unregister", Trip.ProgressListener.class);
        // Unregistering returns the id the listener had and removes that entry.
        assertEquals(registerId, registry.registerCallback(unregister, listener));
        assertNull(registry.getCallback(registerId));
        try {
            // After removal the listener is unknown, so a second unregister throws.
            registry.registerCallback(unregister, listener);
            fail("an unknown listener can't be unregistered");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void dataObjectsCompareByUidOrContentAndRefuseUnknownSetters() {
        assertEquals(NavAppClientUtils.makeRouteable(52.1, 5.1, Build.Version.API_LEVEL),
                NavAppClientUtils.makeRouteable(52.1, 5.1, Build.Version.API_LEVEL));
        assertNotEquals(NavAppClientUtils.makeRouteable(52.1, 5.1, Build.Version.API_LEVEL),
                NavAppClientUtils.makeRouteable(52.1, 5.2, Build.Version.API_LEVEL));
        // Proxies that are equal must also hash equally.
        assertEquals(NavAppClientUtils.makeRouteable(52.1, 5.1, Build.Version.API_LEVEL).hashCode(),
                NavAppClientUtils.makeRouteable(52.1, 5.1, Build.Version.API_LEVEL).hashCode());
        // Comparing with a non-proxy object gives false rather than throwing.
        assertNotEquals(NavAppClientUtils.makeRouteable(52.1, 5.1, Build.Version.API_LEVEL), "52.1");
        // Attribute values of different JSON kinds, an object and a string, are not equal.
        assertNotEquals(new DataObjectInvocationHandler(Info.class, "{\"getAttribute\":{\"k\":{\"a\":1}}}").createProxyInstance(),
                new DataObjectInvocationHandler(Info.class, "{\"getAttribute\":{\"k\":\"x\"}}").createProxyInstance());

        VehicleProfile profile = NavAppClientUtils.makeVehicleProfile();
        DataObjectInvocationHandler copy = new DataObjectInvocationHandler(VehicleProfile.class,
                ((DataObjectInvocationHandler) Proxy.getInvocationHandler(profile)).getData().toString());
        assertEquals(profile, copy.createProxyInstance());
        // Two fresh profiles are unequal, while a copy rebuilt from the data string is equal; so
        // the data itself tells profiles apart.
        assertNotEquals(profile, NavAppClientUtils.makeVehicleProfile());

        Routeable whole = NavAppClientUtils.makeRouteable(52.0, 5.0, Build.Version.API_LEVEL);
        // toString yields text that the constructor parses back into the same values.
        Routeable parsed = (Routeable) new DataObjectInvocationHandler(Routeable.class, whole.toString()).createProxyInstance();
        assertEquals(52.0, parsed.getLatitude(), 0);
        // With no data behind them, long getters return 0, including a getter that takes an
        // argument.
        Measured measured = (Measured) new DataObjectInvocationHandler(Measured.class, Build.Version.API_LEVEL).createProxyInstance();
        assertEquals(0L, measured.getDistance());
        assertEquals(0L, measured.getAttributeCount("absent"));

        DataObjectInvocationHandler routeable = new DataObjectInvocationHandler(Routeable.class, Build.Version.API_LEVEL);
        try {
            // The test expects NavAppInternalException, not a silent store, for a name that
            // Routeable's setter does not accept.
            routeable.setter("getAltitude", 3.0);
            fail("a setter for an unknown name is refused");
        } catch (NavAppInternalException expected) {
        }
    }
}
