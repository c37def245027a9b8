/*
 * Connects the Flutter channel "plugin:oryx:nav:tomtom" to an external navigation app through
 * NavAppClient. Dart calls enter onMethodCall and are dispatched to initialize, trip start, trip
 * cancel, ETA lookup or dispose. Replies go back through MethodChannel.Result with error codes
 * "001" when navigation is unavailable, "002" when trip planning fails and "003" for trip or ETA
 * errors. Failure, arrival and progress events are pushed to Dart with invokeMethod. "initialize"
 * must run first, because the other trip calls check _navigationAvailable. The channel, context
 * and activity are static and set in registerWith.
 */
package com.obnerel.jobs.nav.tomtom;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.TripManager;

import io.flutter.embedding.engine.FlutterEngine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationPlugin implements MethodChannel.MethodCallHandler, Trip.ProgressListener {
    private static final String TAG = "NAV:TOMTOM";
    /**
     * Static, so every instance and callback uses the channel from the most recent registerWith.
     */
    private static MethodChannel _channel;
    private static Context _context;
    private static Activity _activity;
    private NavAppClient _navAppClient;
    /**
     * Becomes true only after client creation succeeds. The error callback and dispose reset it.
     */
    private boolean _navigationAvailable;
    /**
     * Sent as the error message whenever _navigationAvailable is false. Before any initialize it
     * is null.
     */
    private String _navAppError;
    Routeable _currentDestination;
    Trip _currentTrip;
    /**
     * Prevents registering this object as a progress listener twice on the same client. It is
     * reset whenever the client is dropped, so the next client gets registered too.
     */
    boolean _isProgressListenerRegistered = false;
    public static NavigationPlugin instance = null;

    public NavigationPlugin() {
       super();
       // Points to the most recently constructed plugin, which is the one registerWith creates.
       instance = this;
    }

    /**
     * Answers asynchronously: it fetches the active trip, then the ETA to that trip's destination.
     * Each path ends in one call on result, either an error or onEtaSuccess.
     */
    private void getEta(final MethodChannel.Result result) {
        if (!_navigationAvailable) {
            result.error("001", _navAppError, "");
            return;
        }
        final TripManager tripManager = _navAppClient.getTripManager();
        tripManager.getActiveTrip(new Trip.Listener() {
            @Override
            public void onTripActive(Trip trip) {
                if (trip == null) {
                    result.error(
                            "003",
                            "There is no active trip",
                            ""
                    );
                } else {
                    tripManager.getWaypointEta(
                            trip,
                            trip.getDestination(),
                            new Trip.EtaListener() {
                                @Override
                                public void onError(Trip.RequestError requestError) {
                                    onEtaError(requestError, result);
                                }

                                @Override
                                public void onEta(Trip trip, Routeable routeable, JSONObject jsonObject) {
                                    onEtaSuccess(trip, routeable, jsonObject, result);
                                }
                            }
                    );
                }
            }
        });


    }

    private void initialize() {
        PackageManager pm = _context.getApplicationContext().getPackageManager();
        try {
            // Only checks that the navigation app package is installed. If it is missing, the
            // method returns without creating a client, and Dart hears about it through
            // "onFailure" rather than a Result reply.
            pm.getPackageInfo("com.obsatro.navpad.navapp", 0);
        } catch (PackageManager.NameNotFoundException e) {
            _navAppError = "Failed to find nav app package: " + e.getMessage();
            _channel.invokeMethod("onFailure", "TomTom Navigation is not installed");
            return;
        }

        if (_navAppClient == null) {
            try {
                _navAppClient =
                        NavAppClient.Factory.make(
                                _activity.getApplicationContext(),
                                new ErrorCallback() {
                                    @Override
                                    public void onError(NavAppError error) {
                                        // Marks navigation unavailable and drops the client. The
                                        // next "initialize" then builds a new client, and the
                                        // progress listener is registered again.
                                        _navigationAvailable = false;
                                        _navAppClient = null;
                                        _isProgressListenerRegistered = false;
                                        _navAppError = error.getErrorMessage();
                                        _channel.invokeMethod("onFailure", error.getErrorMessage());
                                    }
                                });
                // Set as soon as make returns. A later connection error sets it back to false
                // through the callback above.
                _navigationAvailable = true;
            } catch (Exception e) {
                Log.e("TOMTOMNAV", e.getMessage());
                _navAppError = e.getMessage();
                _navigationAvailable = false;
                _channel.invokeMethod("onFailure", e.getMessage());
            }
        } else {
            // A client already exists from an earlier call, so success is reported and no second
            // client is created.
            _channel.invokeMethod("onSuccess", true);
        }
    }

    private void onEtaError(Trip.RequestError requestError, MethodChannel.Result result) {
        // The message is the RequestError's string form.
        result.error("003", requestError.toString(), "");
    }

    private void onEtaSuccess(
            Trip trip,
            Routeable routeable,
            JSONObject jsonObject,
            MethodChannel.Result result) {

        try {
            // "eta" holds epoch seconds; multiplying by 1000 gives the milliseconds Date expects.
            // For an eta 600 s from now, differenceInSeconds is about 600. Integer division
            // truncates toward zero, and an eta in the past gives a negative value.
            long epoch = jsonObject.getLong("eta");
            Date eta = new Date(epoch * 1000);
            // Formats with the device's default locale and time zone, so the month name and clock
            // time follow the device settings.
            DateFormat simple = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            long differenceInSeconds = (eta.getTime() - new Date().getTime()) / 1000;
            String date = simple.format(eta);
            HashMap<String, Object> values = new HashMap<>();
            values.put("difference", differenceInSeconds);
            values.put("arrivalDate", date);
            result.success(values);
        } catch (JSONException e) {
            result.error(
                    "003",
                    "An error occurred trying to parse the eta result",
                    ""
            );
        }
    }

    public static void registerWith(
            FlutterEngine flutterEngine,Context context, Activity activity) {
        // The channel name must match the one the Dart side uses.
        _channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "plugin:oryx:nav:tomtom");
        _context = context;
        _activity = activity;
        // Creates a new plugin on each registration; its constructor also updates instance.
        _channel.setMethodCallHandler(new NavigationPlugin());
    }

    private void startNavigation(
            MethodCall call, final MethodChannel.Result result) {
        if (!_navigationAvailable) {
            result.error("001", _navAppError, "");
            return;
        }

        // call.argument returns a boxed value. A missing latitude or longitude fails the unboxing
        // to double with a NullPointerException.
        final double latitude = call.argument("latitude");
        final double longitude = call.argument("longitude");
        // Registered before the trip is planned, so progress for the new trip reaches Dart.
        this.registerProgressListener();
        // Any existing trip is cancelled first. Either outcome continues to startTrip, so the Dart
        // result is answered from the plan callback there.
        this.cancelActiveTrip(new CancelTripListener() {
            @Override
            public void onCancelledError(String code) {
                // Start the trip even if no active trip could be cancelled
                startTrip(latitude, longitude, result);
            }

            @Override
            public void onCancelledSuccess() {
                startTrip(latitude, longitude, result);
            }
        });
    }

    public void bringAppToForeground() {
        // Relaunches this app's launcher activity. REORDER_TO_FRONT and SINGLE_TOP bring the
        // existing task forward. NEW_TASK is needed because the start goes through the application
        // context.
        Intent intent = _context.getPackageManager().getLaunchIntentForPackage("com.obnerel.jobs");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        _context.getApplicationContext().startActivity(intent);
    }

    public void cancelActiveTrip(final CancelTripListener cancelTripListener) {
        // Needs a non-null _navAppClient. The outcomes are: no active trip gives "No trip found",
        // a PLAN_OK cancel reports success, and any other PlanResult reports its name as the code.
        final TripManager tripManager = _navAppClient.getTripManager();
        tripManager.getActiveTrip(new Trip.Listener() {
            @Override
            public void onTripActive(Trip trip) {
                if (trip == null) {
                    cancelTripListener.onCancelledError("No trip found");
                } else {
                    tripManager.cancelTrip(trip, new Trip.PlanListener() {
                        @Override
                        public void onTripPlanResult(Trip trip, Trip.PlanResult planResult) {
                            if (planResult == Trip.PlanResult.PLAN_OK) {
                                cancelTripListener.onCancelledSuccess();
                            } else {
                                cancelTripListener.onCancelledError(planResult.name());
                            }
                        }
                    });
                }
            }
        });
    }

    public void dispose() {
        // A repeated call finds the client already null and does nothing.
        if (_navAppClient != null) {
            _navAppClient.close();
            _navAppClient = null;
            _navigationAvailable = false;
            _isProgressListenerRegistered = false;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Dispatches on the method name, and unknown names get notImplemented. "initialize" and
        // "dispose" send no Result reply; initialize reports only through the onSuccess and
        // onFailure channel calls.
        if (call.method.equals("initialize")) {
            initialize();
        } else if (call.method.equals("startTrip")) {
            startNavigation(call, result);
        } else if (call.method.equals("cancelTrip")) {
            if (!_navigationAvailable) {
                result.error("001", _navAppError, "");
                return;
            }
            // The listener ignores the outcome. "Cancelled" is returned right after the cancel
            // request is issued, before the navigation app answers.
            cancelActiveTrip(new CancelTripListener() {
                @Override
                public void onCancelledError(String code) {

                }

                @Override
                public void onCancelledSuccess() {

                }
            });
            result.success("Cancelled");
        } else if (call.method.equals("getEta")) {
            getEta(result);
        } else if (call.method.equals("dispose")) {
            this.dispose();
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onTripArrival(Trip trip) { //handling event when vehicle arrives at destination
        // Brings this app to the front before the "onArrival" event reaches Dart.
        this.bringAppToForeground();
        _channel.invokeMethod("onArrival", "");
    }

    @Override
    public void onTripProgress(Trip trip, long arrivalTime, int remainingDistance) { //arrivalTime = utc timestamp in seconds, remainingDistance = in meters
        // Seconds become milliseconds, and the difference is truncated to whole minutes. An
        // arrival 150 s ahead gives 150 / 60 = 2 minutes. The distance is also truncated, so 2500
        // m is sent as 2 km.
        long eta = arrivalTime * 1000;
        long differenceInMinutes = ((eta - new Date().getTime()) / 1000) / 60;
        HashMap<String, Object> values = new HashMap<>();
        values.put("eta", differenceInMinutes);
        values.put("distance", remainingDistance / 1000);
        _channel.invokeMethod("onProgress", values);
    }

    public void registerProgressListener() {
        if (!_isProgressListenerRegistered) {
            // Registers this object, so the client delivers onTripProgress and onTripArrival here.
            TripManager tripManager = _navAppClient.getTripManager();
            tripManager.registerTripProgressListener(this);
            _isProgressListenerRegistered = true;
        }
    }

    public void startTrip(double latitude, double longitude, final MethodChannel.Result result) {
        final TripManager tripManager = _navAppClient.getTripManager();
        // The destination is kept in _currentDestination, and _currentTrip is set only when
        // planning succeeds.
        _currentDestination = _navAppClient.makeRouteable(latitude, longitude);
        tripManager.planTrip(_currentDestination, new Trip.PlanListener() {
            @Override
            public void onTripPlanResult(Trip trip, Trip.PlanResult planResult) {
                // On success, Dart gets its reply before the navigation app is brought forward.
                // Any other result answers with "002" and the PlanResult name.
                if (trip != null && planResult == Trip.PlanResult.PLAN_OK) {
                    _currentTrip = trip;
                    result.success("");
                    // Bring TomTom Nav App to foreground
                    Intent intent = new Intent("com.obsatro.navapp.ACTION_LAUNCH_NAVAPP");
                    // NEW_TASK is required because _context is the base context passed to
                    // registerWith, not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    _context.startActivity(intent);
                } else {
                    result.error("002", planResult.name(), "");
                }
            }
        });
    }
}
