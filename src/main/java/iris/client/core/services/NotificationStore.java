package iris.client.core.services;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.datamodel.NavigationItem;

import common.android.app.logging.Logger;

/**
 * The in-app notifications (oldest first) shown in the drawer header and the notification layer.
 */
public class NotificationStore {

    private static NotificationStore instance;

    private final List<NavigationItem> notifications = new ArrayList<>();
    private long lastSyncTime;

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

    public synchronized void add(NavigationItem item) {
        if (item != null) {
            notifications.add(item);
        }
    }

    /** Marks the store as synchronised again after a reconnect. */
    public synchronized void resync() {
        lastSyncTime = System.currentTimeMillis();
        Logger.debug("NotificationStore", "Resynced, " + notifications.size() + " notification(s)");
    }

    public synchronized long getLastSyncTime() {
        return lastSyncTime;
    }
}
