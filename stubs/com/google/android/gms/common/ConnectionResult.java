/* Stand-in for Play services (not available under Robolectric): the result of a failed client connection. */
package com.google.android.gms.common;

/**
 * Why a client connection failed.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
