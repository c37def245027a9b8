/*
 * Copies each extra of an incoming broadcast into a string map, logging every key and value, and
 * passes the map with the context to a NotificationHelper made once per receiver instance.
 */
package com.obnerel.jobs.pushy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import java.util.HashMap;

import app.notify.NotificationHelper;

import core.AppProvider;

public class PushReceiver extends BroadcastReceiver {

    public NotificationHelper pushHandler = new NotificationHelper(AppProvider.get());

    @Override
    public void onReceive(Context context, Intent intent) {
        // Collect all intent extras as the push payload
        HashMap<String, String> pushPayload = new HashMap<>();
        BaseBundle bundle = intent.getExtras();
        if (bundle != null){
            for (String key : bundle.keySet()){
                // A null extra stays as the empty string; Bundle.getString yields null for a value
                // that is not a String, so such extras are stored as null.
                String value = "";
                if(bundle.get(key) != null){
                    value = bundle.getString(key);
                }
                pushPayload.put(key,value);
                Log.e("PUSHY",key+" : "+(bundle.get(key) != null ? bundle.get(key) : "NULL"));

            }
        }

        // Process push notification payload
        pushHandler.onMessageReceived(context,pushPayload);
    }

}
