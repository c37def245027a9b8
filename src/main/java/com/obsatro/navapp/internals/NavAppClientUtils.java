package com.obsatro.navapp.internals;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.NDSMapUpdateNetworkType;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Track;
import com.obsatro.navapp.VehicleProfile;

/**
 * This class contains util functions to create
 * NDSMapUpdateNetworkTypes, routeables and the like.
 *
 */
public class NavAppClientUtils {
    private static final int MICRO_DEGREES_PER_DEGREE = 1_000_000;

    /**
     * Helper method that converts from MicroDegrees to normal degrees.
     *
     * @param microdegree - the degree to convert to normal.
     * @return the value of the microdegrees given but in normal
     *         degrees.
     */
    public static double degreeFromMicroDegree(int microdegree) {
        // Division is done in double, e.g. 52370000 gives 52.37.
        return microdegree / 1E6;
    }

    /**
     * Helper method that creates a network type with
     * a new UID.
     *
     * @return the created NDSMapUpdateNetworkType.
     */
    public static NDSMapUpdateNetworkType makeNetworkType() {
        // Network types, tracks and vehicle profiles are built at this library's own API level and
        // each gets a fresh uid.
        DataObjectInvocationHandler invocationHandler = new DataObjectInvocationHandler(NDSMapUpdateNetworkType.class,Build.Version.API_LEVEL);
        ReflectionUtils.addNewUidToDataObject(invocationHandler);
        return (NDSMapUpdateNetworkType) invocationHandler.createProxyInstance();
    }

    /**
     * Helper method that creates a Routeable. Without
     * a UID.
     *
     * @param latitude - the latitude to give the Routeable to create.
     * @param longitude - the longitude to give the Routeable to create.
     * @param clientAPILevel - the level of the client API.
     * @return the created Routeable.
     */
    public static Routeable makeRouteable(double latitude, double longitude, int clientAPILevel) {
        // Routeables get no uid, so equals compares them by content.
        DataObjectInvocationHandler invocationHandler = new DataObjectInvocationHandler(Routeable.class, clientAPILevel);
        // Coordinates are stored in degrees, as doubles, under their getter names.
        invocationHandler.setter("getLatitude", latitude);
        invocationHandler.setter("getLongitude", longitude);
        return (Routeable) invocationHandler.createProxyInstance();
    }

    /**
     * Helper method that creates a Routeable like makeRouteable,
     * but from coordinates given in micro degrees.
     *
     * @param microLatitude - the latitude to give the Routeable to create.
     * @param microLongitude - the longitude to give the Routeable to create.
     * @param clientAPILevel - the level of the client API.
     * @return the created Routeable.
     */
    public static Routeable makeRouteableFromMicroDegrees(int microLatitude, int microLongitude, int clientAPILevel) {
        DataObjectInvocationHandler invocationHandler = new DataObjectInvocationHandler(Routeable.class, clientAPILevel);
        // Converted to degrees first, e.g. 4899000 becomes 4.899.
        invocationHandler.setter("getLatitude", degreeFromMicroDegree(microLatitude));
        invocationHandler.setter("getLongitude", degreeFromMicroDegree(microLongitude));
        return (Routeable) invocationHandler.createProxyInstance();
    }

    /**
     * Helper method that creates a track with
     * a new UID.
     *
     * @return the track.
     */
    public static Track makeTrack() {
        DataObjectInvocationHandler invocationHandler = new DataObjectInvocationHandler(Track.class,Build.Version.API_LEVEL);
        ReflectionUtils.addNewUidToDataObject(invocationHandler);
        return (Track) invocationHandler.createProxyInstance();
    }

    /**
     * Helper method that creates a vehicle profile with
     * a new UID.
     *
     * @return the vehicle profile.
     */
    public static VehicleProfile makeVehicleProfile() {
        DataObjectInvocationHandler invocationHandler = new DataObjectInvocationHandler(VehicleProfile.class,Build.Version.API_LEVEL);
        ReflectionUtils.addNewUidToDataObject(invocationHandler);
        return (VehicleProfile) invocationHandler.createProxyInstance();
    }

    /**
     * Helper method that converts from degrees to micro degrees.
     *
     * @param degree - the degree to convert to micro degree.
     * @return the value of the degrees given but in micro
     *         degrees.
     */
    public static int microDegreeFromDegree(double degree) {
        // The cast truncates toward zero, e.g. 1.0000009 gives 1000000 and -1.0000009 gives
        // -1000000. Beyond about ±2147 degrees the result clamps to the int range.
        return (int) (degree * MICRO_DEGREES_PER_DEGREE);
    }
}
