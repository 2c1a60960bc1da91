package iris.client.core.services;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.datamodel.NavigationItem;

import client.core.services.listeners.ActivityCallbacks;
import common.android.app.logging.Logger;

/**
 * The in-app notifications (oldest first) shown in the drawer header and the notification layer.
 */
public class NotificationStore {

    private static NotificationStore instance;

    private final List<NavigationItem> notifications = new ArrayList<>();
    private long lastSyncTime;
    private ActivityCallbacks listener;

    public static synchronized NotificationStore getInstance() {
        if (instance == null) {
            instance = new NotificationStore();
        }
        return instance;
    }

    public synchronized int getCount() {
        return notifications.size();
    }

    /** The notifications, oldest first (a copy). */
    public synchronized List<NavigationItem> getNotifications() {
        return new ArrayList<>(notifications);
    }

    /** The screen told of each added notification (onDataUpdate). */
    public synchronized void setListener(ActivityCallbacks callbacks) {
        listener = callbacks;
    }

    public void add(NavigationItem item) {
        ActivityCallbacks callbacks;
        synchronized (this) {
            if (item == null) {
                return;
            }
            notifications.add(item);
            callbacks = listener;
        }
        if (callbacks != null) {
            callbacks.onDataUpdate(item);
        }
    }

    /** Marks the store as synchronised again after a reconnect. */
    public synchronized void resync() {
        lastSyncTime = System.currentTimeMillis();
        Logger.debug("NotificationStore", "Resynced, " + notifications.size() + " notification(s)");
    }

}
