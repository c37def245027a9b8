package com.obsatro.navapp;

import android.content.Context;

import com.obsatro.navapp.internals.NavAppClientImpl;

/**
 * The client of the NavApp API.
 */
public interface NavAppClient {

    /**
     * Makes clients.
     */
    class Factory {
        /**
         * @param context - context of the client
         * @param errorCallback - told when the connection with NavApp fails or breaks down
         * @return a client that binds NavApp's API service
         */
        public static NavAppClient make(Context context, ErrorCallback errorCallback) {
            return new NavAppClientImpl(context, errorCallback);
        }
    }

    TripManager getTripManager();

    Utils getUtils();

    Routeable makeRouteable(double latitude, double longitude);

    /**
     * Unbinds from NavApp and drops every registered callback.
     */
    void close();
}
