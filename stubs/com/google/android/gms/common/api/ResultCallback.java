/* Stand-in for Play services (not available under Robolectric): receives a PendingResult's result. */
package com.google.android.gms.common.api;

/**
 * Receives a result.
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
