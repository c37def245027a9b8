package com.obsatro.navapp.internals;

import android.content.Context;
import android.content.Intent;

import com.obsatro.navapp.ErrorCallback;

/**
 * This is the main API service client.
 */
public class ApiServiceClient extends ServiceClient {

    /**
     * @param context  - context of the Api client
     * @param callback - The function used to tell the user of the Api
     *                 that the connection with NavApp broke down or if there was an unreachable state reached
     */
    public ApiServiceClient(Context context, ErrorCallback callback) {
        super(context, callback, "ApiServiceClient");
    }

    @Override
    public Intent getServiceIntent() {
        Intent intent = new Intent();
        intent.setAction("com.obsatro.navui.api.START_API_SERVICE");
        // Setting the package makes the intent explicit; Android refuses to bind a service from an
        // implicit intent, so the action alone is not enough.
        intent.setPackage("com.obsatro.navpad.navapp");
        return intent;
    }
}
