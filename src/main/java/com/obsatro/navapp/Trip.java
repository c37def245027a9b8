package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;
import com.obsatro.navapp.internals.Data;

import org.json.JSONObject;

/**
 * A trip planned in NavApp.
 */
public interface Trip extends Data {

    Routeable getDestination();

    enum PlanResult {
        PLAN_OK,
        PLAN_INVALID_DESTINATION,
        PLAN_TRIP_NOT_FOUND
    }

    enum RequestError {
        TRIP_NOT_ACTIVE
    }

    interface Listener extends Callback {
        /**
         * @param trip - the active trip, or null when there is none.
         */
        void onTripActive(Trip trip);
    }

    interface PlanListener extends Callback {
        void onTripPlanResult(Trip trip, PlanResult planResult);
    }

    interface EtaListener extends Callback {
        /**
         * @param jsonObject - holds "eta", the arrival time in epoch seconds.
         */
        void onEta(Trip trip, Routeable routeable, JSONObject jsonObject);

        void onError(RequestError requestError);
    }

    interface ProgressListener extends Callback {
        /**
         * @param arrivalTime - UTC timestamp in seconds.
         * @param remainingDistance - in meters.
         */
        void onTripProgress(Trip trip, long arrivalTime, int remainingDistance);

        void onTripArrival(Trip trip);
    }
}
