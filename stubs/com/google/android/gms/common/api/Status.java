/* Stand-in for Play services (not available under Robolectric): the status of a request, with the location-settings resolution. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

/**
 * Status code of a request. A status that needs a resolution (code 6, RESOLUTION_REQUIRED) opens
 * the system location settings.
 */
public class Status {

    private static final int RESOLUTION_REQUIRED = 6;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Opens the location settings for a result with {@code requestCode}; does nothing when the
     * status needs no resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (statusCode == RESOLUTION_REQUIRED) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        }
    }
}
