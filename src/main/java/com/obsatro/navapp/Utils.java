package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;

/**
 * This interface contains methods for map info, map update
 * network types and vehicle profiles.
 */
public interface Utils {

    /**
     * Retrieve info regarding map currently used by NavApp.
     *
     * @param callback - returns values.
     */
    @ApiType(ApiType.Type.ONESHOT)
    void getMapInfo( MapInfo.Listener callback );

    /**
     * Retrieve network types allowed by NavApp.
     *
     * @param callback - returns values.
     */
    @ApiType(ApiType.Type.ONESHOT)
    void getNDSMapUpdateNetworkTypes( NDSMapUpdateNetworkType.Listener callback );

    /**
     * Retrieve current vehicle profile information from NavApp.
     * @param callback - pointer for the callback to give the result.
     */
    @ApiType(ApiType.Type.ONESHOT)
    void getVehicleProfile( VehicleProfile.Listener callback );

    /**
     * Set allowed network types for map updates.
     * @param callback - returns values.
     *
     * @param allowedNetworks - networks to set.
     */
    @ApiType(ApiType.Type.ONESHOT)
    void setNDSMapUpdateNetworkTypes(NDSMapUpdateNetworkType allowedNetworks, NDSMapUpdateNetworkType.Listener callback );

    /**
     * Sets current vehicle profile information to NavApp.
     * @param vehicleProfile - description of the current vehicle profile.
     * @param callback - pointer for the callback to give the result.
     */
    @ApiType(ApiType.Type.ONESHOT)
    void setVehicleProfile( VehicleProfile vehicleProfile, VehicleProfile.Listener callback );
}
