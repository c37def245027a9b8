package app.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import component.ValueProvider;

/** Delegate used to receive events from activity lifecycle. */
public interface ActivityDelegate {
    /**
     * Register activity.
     *
     * @param activityImpl provider for activity to be registered
     * @param lifecycle lifecycle to bind for callbacks
     */
    void registerActivity(
            ValueProvider<Activity> activityImpl, Lifecycle lifecycle);

    /**
     * Notifies about activity result.
     *
     * @param requestCode the requestCode
     * @param resultCode the resultCode
     * @param intent the intent
     * @return true if activity result has been handled by delegate
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent intent);

    /**
     * Notifies about new intent.
     *
     * @param intent the new intent
     */
    void onNewIntent(Intent intent);

    /** Notifies about onCreate. */
    void onCreate(Bundle bundle);

    /**
     * Notifies about request permission results.
     *
     * @param requestCode the requestCode
     * @param permissions the permissions
     * @param grantResults the grantResults
     * @return true if request result is handled by delegate
     */
    boolean onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults);

    /** Notifies about onSaveInstanceState. */
    void onSaveInstanceState(Bundle outState);

    /** Notifies about onPause. */
    void onPause();

    /** Notifies about onResume. */
    void onResume();

    /** Notifies about onDestroy. */
    void onDestroy();
}
