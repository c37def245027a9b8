/*
 * Completion callback for cancelActiveTrip: one method reports success, the other a reason code.
 */
package com.obnerel.jobs.nav.tomtom;

interface CancelTripListener {

    void onCancelledError(String code);

    void onCancelledSuccess();
}
