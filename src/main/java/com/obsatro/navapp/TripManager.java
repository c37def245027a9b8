/*
 * Declares the trip calls, each taking a listener. NavAppClientImpl serves them through a proxy,
 * and each method's ApiType tells the callback registry whether the listener is kept for a single
 * reply or stays registered.
 */
package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;

/**
 * This interface contains methods for planning and following trips.
 */
public interface TripManager {

    @ApiType(ApiType.Type.ONESHOT)
    void getActiveTrip(Trip.Listener listener);

    @ApiType(ApiType.Type.ONESHOT)
    void planTrip(Routeable destination, Trip.PlanListener listener);

    @ApiType(ApiType.Type.ONESHOT)
    void cancelTrip(Trip trip, Trip.PlanListener listener);

    @ApiType(ApiType.Type.ONESHOT)
    void getWaypointEta(Trip trip, Routeable waypoint, Trip.EtaListener listener);

    @ApiType(ApiType.Type.REGISTER)
    void registerTripProgressListener(Trip.ProgressListener listener);
}
