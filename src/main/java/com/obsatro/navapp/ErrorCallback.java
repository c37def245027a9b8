package com.obsatro.navapp;

/**
 * Tells the user of the client that the connection with NavApp failed or broke down.
 */
public interface ErrorCallback {
    void onError(NavAppError error);
}
