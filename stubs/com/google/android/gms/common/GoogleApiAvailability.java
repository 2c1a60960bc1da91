/* Stand-in for Play services (not available under Robolectric): reports connection errors to the user. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the dialog that tells the user about a connection error.
 */
public class GoogleApiAvailability {

    private static GoogleApiAvailability instance;

    public static synchronized GoogleApiAvailability getInstance() {
        if (instance == null) {
            instance = new GoogleApiAvailability();
        }
        return instance;
    }

    /** A dialog naming the error code, or null for SUCCESS (nothing to report). */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Connection error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
