/*
 * Unchecked exception for NavApp client failures, taking a message, a cause, or both.
 */
package com.obsatro.navui.api;

public class NavAppInternalException extends RuntimeException {
    public NavAppInternalException(String message) {
        super(message);
    }

    public NavAppInternalException(String message, Throwable cause) {
        super(message, cause);
    }

    public NavAppInternalException(Throwable cause) {
        super(cause);
    }
}
