package client.app.services.data;

import org.belrito.iris.util.SharedPrefs;

import android.content.Context;
import iris.client.core.services.NotificationStore;

/**
 * Work done once the start-up of the home screen has finished.
 */
public final class StartupTasks {

    private StartupTasks() {
    }

    /** Notes the start time ("lastStartupTime") and synchronises the notifications. */
    public static void run(Context context) {
        SharedPrefs.putLong("lastStartupTime", System.currentTimeMillis());
        NotificationStore.getInstance().resync();
    }
}
