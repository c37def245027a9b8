/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging. The data map of each
 * incoming message goes to a NotificationHelper, which wraps the NotificationPlugin instance
 * returned at construction. On a new token, the service collects the device's ANDROID_ID and the
 * app's package name. It posts them with the token as a JSON body to the backend path
 * PushNotification/updatepushid, resolved against RxJobsApplication.apiBaseUrl. The post runs on
 * its own background thread, and the status is only logged.
 */
package com.obnerel.jobs.firebase;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obnerel.jobs.RxJobsApplication;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import notification.NotificationPlugin;

import app.notify.NotificationHelper;

public class RxFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Built in the constructor, so it wraps whatever NotificationPlugin.getInstance() returns when
     * the service object is created.
     */
    public NotificationHelper pushHandler;
    public RxFirebaseMessagingService() {
        super();

        this.pushHandler = new NotificationHelper(NotificationPlugin.getInstance());
    }

    /**
     * Android forbids network calls on the main thread, so the request runs on a new thread. The
     * caller returns at once and gets no result. Any exception is only printed.
     */
    public final void updatePushId(final String brand, final String deviceId, final String pushId) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The path is appended with no separator, so apiBaseUrl must end in "/", as
                    // the default does.
                    String endpointUrl = RxJobsApplication.apiBaseUrl + "PushNotification/updatepushid";
                    URL url = new URL(endpointUrl);
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setRequestProperty("Accept","application/json");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);


                    // Only UDID, PushID and Make carry device data. Every other field is sent as 0
                    // or as an empty string.
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("ID", 0);
                    jsonParam.put("UserID", 0);
                    jsonParam.put("UDID", deviceId);
                    jsonParam.put("OSVersion", "");
                    jsonParam.put("Platform", 0);
                    jsonParam.put("PushID", pushId);
                    jsonParam.put("PushStatusID", 0);
                    jsonParam.put("Make", brand);
                    jsonParam.put("Model", "");
                    jsonParam.put("ApplicationVersion", "");
                    jsonParam.put("BuildVersion", 0);
                    jsonParam.put("DeviceError", "");
                    jsonParam.put("AppID", 0);

                    Log.i("JSON", jsonParam.toString());
                    // Opening the output stream and writing the body sends the request.
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    os.writeBytes(jsonParam.toString());

                    os.flush();
                    os.close();

                    // getResponseCode waits for the server's reply and returns its HTTP status.
                    Log.i("STATUS", String.valueOf(connection.getResponseCode()));
                    Log.i("MSG" , connection.getResponseMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // connection stays null when building the URL or opening the connection
                    // failed, which is why it is checked here.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("RxFirebaseMsgService", "onMessageReceived");
        Map<String, String> data = remoteMessage.getData();
        // The data payload is handled with the service's base context.
        pushHandler.onMessageReceived(getBaseContext(), data);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("RxFirebaseMsgService", "Refreshed token: " + token);
        // ANDROID_ID is sent as the UDID field.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("RxFirebaseMsgService", "Device Id to update: " + deviceId);

        PackageManager manager = this.getPackageManager();
        // Stays empty if looking up the app's own package fails. The package name is then sent in
        // the Make field.
        String appName = "";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.updatePushId(appName, deviceId, token);
    }
}
