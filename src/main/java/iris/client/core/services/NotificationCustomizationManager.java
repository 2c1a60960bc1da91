/*
 * Reports whether the notification look was customised by reading the "notificationCustomized"
 * flag from the shared preferences through one lazily created instance; the flag reads false until
 * true is stored.
 */
package iris.client.core.services;

import org.belrito.iris.util.SharedPrefs;

import android.content.Context;

/**
 * Whether the user customised the notification look ("notificationCustomized").
 */
public class NotificationCustomizationManager {

    private static NotificationCustomizationManager instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized NotificationCustomizationManager getInstance() {
        if (instance == null) {
            instance = new NotificationCustomizationManager();
        }
        return instance;
    }

    public boolean isCustomized(Context context) {
        return SharedPrefs.getBoolean("notificationCustomized", false);
    }
}
