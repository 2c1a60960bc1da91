/* Stand-in for Play services (not available under Robolectric): a result handed to a callback. */
package com.google.android.gms.common.api;

/**
 * A result that is handed to a callback once set.
 */
public abstract class PendingResult<R> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
