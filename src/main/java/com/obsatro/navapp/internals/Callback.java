package com.obsatro.navapp.internals;

/**
 * Marks the API's listeners, which ClientCallbackRegistry keeps under a request id.
 */
public interface Callback {
}
