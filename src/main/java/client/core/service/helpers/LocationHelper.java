/*
 * Gates a task on the location permission. The task runs at once when fine or coarse location is
 * granted. Otherwise the helper logs and asks for fine location, and the answer reaches the
 * activity's permission callback under REQUEST_LOCATION_PERMISSION. The task is not kept, so the
 * caller must run it again after a grant.
 */
package client.core.service.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import common.android.app.logging.Logger;

/**
 * Runs location work only with the location permission; asks for it otherwise.
 */
public final class LocationHelper {

    /** Request code of the location permission request. */
    public static final int REQUEST_LOCATION_PERMISSION = 10011;

    private LocationHelper() {
    }

    public static void runWithPermission(Activity activity, Runnable task) {
        // Either permission is enough, so a user who granted only coarse location still gets the
        // task run.
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            task.run();
        } else {
            Logger.debug("LocationHelper", "Location permission missing, requesting it");
            ActivityCompat.requestPermissions(activity,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }
}
