/*
 * Serves the TripManager and Utils proxies as their single invocation handler. Each call becomes a
 * JSON request holding the interface, method, a request id and typed params; any listener argument
 * is stored in the registry under that id. ServiceClient sends the request. onReply maps the
 * reply's request id back to the stored listener, resolves the named method by reflection, and
 * rebuilds its arguments through toArguments, the reverse of toParam.
 */
package com.obsatro.navapp.internals;

import android.content.Context;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.Utils;
import com.obsatro.navui.api.NavAppInternalException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns calls on the API interfaces into JSON requests to NavApp, and replies into calls on the
 * registered callbacks.
 */
public class NavAppClientImpl implements NavAppClient, InvocationHandler {

    private final ServiceClient mServiceClient;
    private final ClientCallbackRegistry mRegistry = new ClientCallbackRegistry();
    private final TripManager mTripManager;
    private final Utils mUtils;

    public NavAppClientImpl(Context context, ErrorCallback errorCallback) {
        mServiceClient = new ApiServiceClient(context, errorCallback);
        // Sends every reply from the service into onReply.
        mServiceClient.setReplyListener(this::onReply);
        // Both proxies use this object as their handler, so every TripManager or Utils call
        // arrives in invoke.
        mTripManager = (TripManager) Proxy.newProxyInstance(TripManager.class.getClassLoader(), new Class<?>[] { TripManager.class }, this);
        mUtils = (Utils) Proxy.newProxyInstance(Utils.class.getClassLoader(), new Class<?>[] { Utils.class }, this);
    }

    @Override
    public TripManager getTripManager() {
        return mTripManager;
    }

    @Override
    public Utils getUtils() {
        return mUtils;
    }

    @Override
    public Routeable makeRouteable(double latitude, double longitude) {
        // Routeables are built for API level 3, from Build, which is the level at which nested
        // data objects come back as proxies.
        return NavAppClientUtils.makeRouteable(latitude, longitude, Build.Version.API_LEVEL);
    }

    @Override
    public void close() {
        mServiceClient.close();
        mRegistry.close();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            JSONObject request = new JSONObject();
            // For example, planTrip(dest, listener) gives params [{"com.obsatro.navapp.Routeable":
            // dest's JSON}, {"com.obsatro.navapp.Trip$PlanListener": id}], with the same id under
            // "request-id".
            request.put("interface", ReflectionUtils.extractInterfaceNameFromMethod(method));
            request.put("method", method.getName());
            JSONArray params = new JSONArray();
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                if (ReflectionUtils.isListenerClass(types[i])) {
                    // The listener itself never leaves the process: the registry keeps it under
                    // the ApiType of the method, and only its id is sent.
                    int requestId = mRegistry.registerCallback(method.getAnnotation(ApiType.class), args[i]);
                    request.put("request-id", requestId);
                    params.put(toParam(types[i], requestId));
                } else {
                    params.put(toParam(types[i], args[i]));
                }
            }
            request.put("params", params);
            mServiceClient.send(request);
        } catch (JSONException e) {
            throw new NavAppInternalException("Cannot build the request for [" + method.getName() + "]", e);
        }
        // Results come only through listeners, and TripManager's methods are all void, so the
        // proxy returns null.
        return null;
    }

    /**
     * Calls the method named in the reply on the callback registered under its request id.
     */
    public void onReply(JSONObject reply) {
        // A reply whose request id has no callback in the registry is dropped.
        Object callback = mRegistry.getCallback(ReflectionUtils.getRequestId(reply));
        if (callback == null) {
            return;
        }
        try {
            JSONArray params = reply.getJSONArray("params");
            Class<?> callbackClass = ReflectionUtils.getClassFromName(ReflectionUtils.getInterfaceName(reply));
            // The method is found by the reply's name and param types, for example
            // onTripPlanResult with (Trip, PlanResult).
            Method method = callbackClass.getMethod(ReflectionUtils.getMethodName(reply), ReflectionUtils.getMethodParamsTypes(params));
            ReflectionUtils.invokeMethod(method, callback, toArguments(params));
        } catch (JSONException | NoSuchMethodException e) {
            // This runs from ServiceClient's reply handler, so the exception is thrown on the main
            // looper.
            throw ReflectionUtils.createExceptionForInvokeError(e, reply);
        }
    }

    /**
     * One entry of a message's params: {"type name": value}, a Data object as its JSON and an enum
     * by its name.
     */
    public static JSONObject toParam(Class<?> type, Object value) throws JSONException {
        if (value != null && ReflectionUtils.isDataClass(type)) {
            // Data values must be proxies created by DataObjectInvocationHandler; their backing
            // JSON is sent instead of the proxy.
            value = ((DataObjectInvocationHandler) Proxy.getInvocationHandler(value)).getData();
        } else if (value != null && ReflectionUtils.isEnumClass(type)) {
            // Enums go as their name, for example PLAN_OK.
            value = ((Enum<?>) value).name();
        }
        // null is written as JSONObject.NULL because org.json's put with a null value removes the
        // key instead of storing it.
        return new JSONObject().put(type.getName(), value == null ? JSONObject.NULL : value);
    }

    /**
     * Rebuilds the values of a message's params, each as its parameter type.
     */
    public static Object[] toArguments(JSONArray params) throws JSONException {
        Class<?>[] types = ReflectionUtils.getMethodParamsTypes(params);
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Param i is a one-key object, and its value is read under the name of its type.
            args[i] = toArgument(types[i], params.getJSONObject(i).get(types[i].getName()));
        }
        return args;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object toArgument(Class<?> type, Object value) {
        // JSONObject.NULL comes back as null, as when onTripActive reports no active trip.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (ReflectionUtils.isDataClass(type)) {
            // A Data parameter gets a fresh proxy over the received JSON.
            return new DataObjectInvocationHandler(type, (JSONObject) value).createProxyInstance();
        }
        if (ReflectionUtils.isEnumClass(type)) {
            return Enum.valueOf((Class) type, (String) value);
        }
        // JSON numbers may come back as a different Number class. For example, an Integer 1500 for
        // a long arrivalTime becomes 1500L, so the value fits the primitive the parameter
        // declares.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Long.TYPE) {
                return number.longValue();
            } else if (type == Integer.TYPE) {
                return number.intValue();
            } else if (type == Double.TYPE) {
                return number.doubleValue();
            } else if (type == Float.TYPE) {
                return number.floatValue();
            }
        }
        // Strings, booleans, and numbers for non-primitive types pass through unchanged.
        return value;
    }
}
