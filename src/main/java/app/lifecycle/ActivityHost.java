package app.lifecycle;

import plugin.ActivityResultListener;
import plugin.LifecycleListener;

import android.app.Activity;
import android.os.Bundle;

/** Service exposed by activities for plugin use. */
public interface ActivityHost {

    /**
     * Lets a host pass create and save-state bundles to a plugin.
     */
    interface ActivityStateCallbacks {
        void onCreate(Bundle bundle);

        void onSaveInstanceState(Bundle outState);
    }


    /**
     * Returns parent activity of plugin.
     *
     * @return parent activity of plugin
     */
    Activity getActivity();

    /**
     * Adds listener for activity lifecycle events.
     *
     * @param listener the listener to be added
     */
    void addListener(LifecycleListener listener);

    /**
     * Removes listener for activity lifecycle events.
     *
     * @param listener the listener to be removed
     */
    void removeListener(LifecycleListener listener);

    /**
     * Adds listener for activity result.
     *
     * @param listener the listener to be added
     */
    void addActivityResultListener(ActivityResultListener listener);

    /**
     * Removes listener for activity result.
     *
     * @param listener the listener to be removed
     */
    void removeActivityResultListener(ActivityResultListener listener);

    /** Returns the lifecycle of the host. */
    Object getLifecycle();
}
