package navapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.MapInfo;
import com.obsatro.navapp.NDSMapUpdateNetworkType;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.VehicleProfile;
import com.obsatro.navapp.internals.DataObjectInvocationHandler;
import com.obsatro.navapp.internals.NavAppClientImpl;
import com.obsatro.navapp.internals.ReflectionUtils;
import com.obsatro.navapp.internals.ServiceClient;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the navigation app (package com.obsatro.navpad.navapp), a host that can't be had:
 * the Messenger binder of its API service, answering the client's requests with the client's own
 * classes. It holds a position, from which ETAs are worked out at a set speed.
 */
public class NavAppStandIn {
    public static final String PACKAGE = "com.obsatro.navpad.navapp";
    /** Meters per second. */
    public static final double SPEED = 20;
    private static final double EARTH_RADIUS = 6371000;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handle));
    private final double latitude;
    private final double longitude;
    private Trip activeTrip;
    private Messenger progressReplyTo;
    private int progressRequestId;
    private VehicleProfile vehicleProfile;
    private NDSMapUpdateNetworkType networkTypes;

    public NavAppStandIn(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public IBinder getBinder() {
        return messenger.getBinder();
    }

    public Trip getActiveTrip() {
        return activeTrip;
    }

    /** The host's part: progress on the active trip, to the registered listener. */
    public void sendProgress(long arrivalTime, int remainingDistance) {
        reply(progressReplyTo, progressRequestId, Trip.ProgressListener.class, "onTripProgress", activeTrip, arrivalTime, remainingDistance);
    }

    /** The host's part: arrival at the active trip's destination. */
    public void sendArrival() {
        reply(progressReplyTo, progressRequestId, Trip.ProgressListener.class, "onTripArrival", activeTrip);
    }

    private boolean handle(Message message) {
        try {
            JSONObject request = new JSONObject(message.getData().getString(ServiceClient.KEY_JSON));
            Object[] args = NavAppClientImpl.toArguments(request.getJSONArray("params"));
            Messenger to = message.replyTo;
            int id = ReflectionUtils.getRequestId(request);
            switch (ReflectionUtils.getMethodName(request)) {
                case "getActiveTrip":
                    reply(to, id, Trip.Listener.class, "onTripActive", activeTrip);
                    break;
                case "planTrip":
                    plan(to, id, (Routeable) args[0]);
                    break;
                case "cancelTrip": {
                    boolean active = args[0].equals(activeTrip);
                    if (active) {
                        activeTrip = null;
                    }
                    reply(to, id, Trip.PlanListener.class, "onTripPlanResult", args[0],
                            active ? Trip.PlanResult.PLAN_OK : Trip.PlanResult.PLAN_TRIP_NOT_FOUND);
                    break;
                }
                case "getWaypointEta":
                    if (args[0].equals(activeTrip)) {
                        long eta = System.currentTimeMillis() / 1000 + Math.round(distanceTo((Routeable) args[1]) / SPEED);
                        reply(to, id, Trip.EtaListener.class, "onEta", args[0], args[1], new JSONObject().put("eta", eta));
                    } else {
                        reply(to, id, Trip.EtaListener.class, "onError", Trip.RequestError.TRIP_NOT_ACTIVE);
                    }
                    break;
                case "registerTripProgressListener":
                    progressReplyTo = to;
                    progressRequestId = id;
                    break;
                case "getMapInfo": {
                    DataObjectInvocationHandler mapInfo = new DataObjectInvocationHandler(MapInfo.class, Build.Version.API_LEVEL);
                    mapInfo.setter("getAttribute", "name", "Stand-in map");
                    reply(to, id, MapInfo.Listener.class, "onMapInfo", mapInfo.createProxyInstance());
                    break;
                }
                case "setNDSMapUpdateNetworkTypes":
                    networkTypes = (NDSMapUpdateNetworkType) args[0];
                    // fall through
                case "getNDSMapUpdateNetworkTypes":
                    reply(to, id, NDSMapUpdateNetworkType.Listener.class, "onNDSMapUpdateNetworkTypes", networkTypes);
                    break;
                case "setVehicleProfile":
                    vehicleProfile = (VehicleProfile) args[0];
                    // fall through
                case "getVehicleProfile":
                    reply(to, id, VehicleProfile.Listener.class, "onVehicleProfile", vehicleProfile);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private void plan(Messenger to, int id, Routeable destination) {
        if (Math.abs(destination.getLatitude()) > 90 || Math.abs(destination.getLongitude()) > 180) {
            reply(to, id, Trip.PlanListener.class, "onTripPlanResult", null, Trip.PlanResult.PLAN_INVALID_DESTINATION);
            return;
        }
        DataObjectInvocationHandler trip = new DataObjectInvocationHandler(Trip.class, Build.Version.API_LEVEL);
        ReflectionUtils.addNewUidToDataObject(trip);
        trip.setter("getDestination", destination);
        activeTrip = (Trip) trip.createProxyInstance();
        reply(to, id, Trip.PlanListener.class, "onTripPlanResult", activeTrip, Trip.PlanResult.PLAN_OK);
    }

    private double distanceTo(Routeable waypoint) {
        double dLat = Math.toRadians(waypoint.getLatitude() - latitude);
        double dLon = Math.toRadians(waypoint.getLongitude() - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(waypoint.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    private static void reply(Messenger to, int requestId, Class<?> listener, String method, Object... values) {
        try {
            Class<?>[] types = null;
            for (Method candidate : listener.getMethods()) {
                if (candidate.getName().equals(method)) {
                    types = candidate.getParameterTypes();
                }
            }
            JSONArray params = new JSONArray();
            for (int i = 0; i < types.length; i++) {
                params.put(NavAppClientImpl.toParam(types[i], values[i]));
            }
            JSONObject reply = new JSONObject().put("request-id", requestId)
                    .put("interface", listener.getName()).put("method", method).put("params", params);
            Bundle data = new Bundle();
            data.putString(ServiceClient.KEY_JSON, reply.toString());
            Message message = Message.obtain();
            message.setData(data);
            to.send(message);
        } catch (JSONException | RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
