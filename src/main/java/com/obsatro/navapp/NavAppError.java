package com.obsatro.navapp;

/**
 * An error reported through the ErrorCallback.
 */
public class NavAppError {
    private final String mErrorMessage;

    public NavAppError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
