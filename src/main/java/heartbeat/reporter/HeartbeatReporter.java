package heartbeat.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.obnerel.jobs.RxJobsApplication;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Posts a JSON heartbeat on a timer. Location and charging state are cached in fields by listener
 * callbacks and read later from the network thread.
 */
public class HeartbeatReporter implements LocationListener {

    public int intervalSeconds;
    public int tenantId;
    public int moduleId;
    public int userNo;
    public int appDeviceId;
    public String status;
    public Timer timer;

    public Context context;
    public LocationManager locationManager;
    public BroadcastReceiver batteryReceiver;
    public ConnectivityManager connectivityManager;

    /**
     * Stays empty until the first battery broadcast arrives.
     */
    public String chargingState = "";
    /**
     * Latitude and longitude stay 0.0 until the first location update.
     */
    public double latitude;
    public double longitude;
    public int clientId;

    public HeartbeatReporter(Context context, int intervalSeconds, int tenantId, int moduleId, int userNo, int appDeviceId, String status , int clientId) {
        this.intervalSeconds = intervalSeconds;
        this.tenantId = tenantId;
        this.moduleId = moduleId;
        this.userNo = userNo;
        this.appDeviceId = appDeviceId;
        this.clientId = clientId;
        this.status = status;
        this.timer = new Timer();
        this.context = context;

        // Initialize LocationManager and ConnectivityManager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // Function to send a heartbeat with the actual values
    public final void sendHeartbeat() {
        // Each call starts a fresh thread, so the caller, including the timer thread, never waits
        // on the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL( RxJobsApplication.apiBaseUrl + "heartbeat/generic/log");
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    con.setRequestProperty("Accept", "application/json");
                    con.setDoOutput(true);
                    con.setDoInput(true);

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("TenantId", tenantId);
                    jsonParam.put("ModuleId", moduleId);
                    jsonParam.put("ConnectionType", getConnectionType());
                    jsonParam.put("Status", status);
                    jsonParam.put("EventTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
                    jsonParam.put("Latitude", latitude);
                    jsonParam.put("Longitude", longitude);
                    jsonParam.put("BatteryLevel", readBatteryLevel());
                    // Only the "charging" state counts; "full" sends false.
                    jsonParam.put("IsCharging", chargingState == "charging");
                    jsonParam.put("UserNo", userNo);
                    jsonParam.put("AppDeviceId", appDeviceId);
                    jsonParam.put("ExtraInfo", "");
                    jsonParam.put("ClientId", clientId);
                    Log.i("JSON", jsonParam.toString());

                    DataOutputStream os = new DataOutputStream(con.getOutputStream());
                    os.writeBytes(jsonParam.toString());
                    os.flush();
                    os.close();

                    // Asking for the response is what sends the request and waits for the server.
                    con.getResponseCode();
                    con.getResponseMessage();

                    Log.i("STATUS", String.valueOf(con.getResponseCode()));
                    Log.i("MSG", con.getResponseMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }

    // Function to read the battery level (as integer in %)
    public final int readBatteryLevel() {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Sent as returned, with no range check.
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public String getConnectionType() {
        String connectionType = "none";

        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

        // With no active network the capabilities come back null, reported as "none".
        if (capabilities == null) { // Sometimes it still returns a null value
            return "none";
        }

        // Ethernet is reported as "wifi", so only "wifi", "mobile" and "none" are sent.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            connectionType = "wifi"; // Also includes ethernet
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            connectionType = "mobile";
        } else {
            // Fall back to the network type of the active NetworkInfo
            connectionType = getLegacyConnectionType();
        }

        return connectionType;
    }
    public final String getLegacyConnectionType() {
        String type = "none";

        // Check if there is an active network connection
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            int typeId = info.getType();

            // Any other type id leaves "none".
            switch (typeId) {
                // Mobile networks
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    type = "mobile";
                    break;

                // Wi-Fi networks
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    type = "wifi";
                    break;
            }
        }

        return type;
    }

    public void start() {
        // Register the battery receiver
        batteryReceiver = createBatteryReceiver();
        // Battery-changed is sticky, so registering delivers the current status at once and
        // chargingState is set before the first heartbeat.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalSeconds * 1000L, 0, this);

        // Schedule the sendHeartbeat method to be called every intervalSeconds
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                HeartbeatReporter.this.sendHeartbeat();
            }
        }, 1000, intervalSeconds * 1000);
    }

    /**
     * Must follow start: unregistering a receiver that was never registered throws. The timer is
     * cancelled and dropped, so this instance is not started again.
     */
    public void stop() {
        locationManager.removeUpdates(this);
        context.unregisterReceiver(batteryReceiver);
        timer.cancel();
        timer = null;
    }

    public final BroadcastReceiver createBatteryReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives -1, and it falls to "UNAVAILABLE" along with any status
                // not listed.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        chargingState = "charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        chargingState = "discharging";
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        chargingState = "full";
                        break;
                    default:
                        chargingState = "UNAVAILABLE";
                        break;
                }
            }
        };
    }

    // LocationListener methods
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override public void onProviderEnabled(String provider) {}
    @Override public void onProviderDisabled(String provider) {}
}
