/* Stand-in for the Play services location API (not available under Robolectric): the answer of a location-settings check. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/**
 * The status a location-settings check ended with.
 */
public final class LocationSettingsResult {

    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
