/*
 * Reads the system's restrict-background (data saver) status when called and stores it as an int
 * under "restrictBackgroundStatus", logging the value; the private constructor keeps the class
 * from being instantiated.
 */
package client.core.services.managers;

import org.belrito.iris.util.SharedPrefs;

import android.content.Context;
import android.net.ConnectivityManager;
import common.android.app.logging.Logger;

/**
 * Follows the data-saver setting: stores the restrict-background status ("restrictBackgroundStatus").
 */
public final class DataSaverMonitor {

    private DataSaverMonitor() {
    }

    public static void onRestrictBackgroundChanged(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service nothing is read, so the stored value stays as it was.
        if (manager == null) {
            return;
        }
        int status = manager.getRestrictBackgroundStatus();
        SharedPrefs.putInt("restrictBackgroundStatus", status);
        Logger.debug("DataSaverMonitor", "Restrict background status: " + status);
    }
}
