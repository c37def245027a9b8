/*
 * Vehicle profile as a Data object, plus the Callback listener that receives one.
 */
package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;
import com.obsatro.navapp.internals.Data;

/**
 * The vehicle NavApp plans for.
 */
public interface VehicleProfile extends Data {

    interface Listener extends Callback {
        void onVehicleProfile(VehicleProfile vehicleProfile);
    }
}
