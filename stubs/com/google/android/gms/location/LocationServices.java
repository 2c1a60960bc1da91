/* Stand-in for the Play services location API (not available under Robolectric): answers from Android's LocationManager. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Entry points of the location services. The settings check answers from the device's
 * LocationManager: SUCCESS when a location provider is enabled, RESOLUTION_REQUIRED when none is.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final SettingsApi SettingsApi = LocationServices::checkSettings;

    private LocationServices() {
    }

    private static PendingResult<LocationSettingsResult> checkSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        Context context = client == null ? null : client.getContext();
        int code;
        if (context == null) {
            // Without a client there is no device to ask.
            code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
        } else {
            code = anyProviderEnabled(context)
                    ? LocationSettingsStatusCodes.SUCCESS
                    : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        }
        final LocationSettingsResult result = new LocationSettingsResult(new Status(code));
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public void setResultCallback(ResultCallback<? super LocationSettingsResult> callback) {
                callback.onResult(result);
            }
        };
    }

    /** True when a real location source (not the passive relay) is enabled. */
    private static boolean anyProviderEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && manager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }
}
