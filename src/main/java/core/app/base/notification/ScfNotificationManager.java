/*
 * Filters the notifications held in the NotificationStore by title and keeps the result as the
 * current shown list, which getShownNotifications returns as a copy. showNotifications rebuilds
 * that list from scratch on each call.
 */
package core.app.base.notification;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.datamodel.NavigationItem;

import androidx.fragment.app.FragmentManager;
import common.android.app.logging.Logger;
import iris.client.core.services.NotificationStore;

/**
 * Picks the stored notifications whose title contains a filter (empty = all) for display.
 */
public class ScfNotificationManager {

    private static ScfNotificationManager instance;

    private final List<NavigationItem> shown = new ArrayList<>();

    public static synchronized ScfNotificationManager getInstance() {
        if (instance == null) {
            instance = new ScfNotificationManager();
        }
        return instance;
    }

    public synchronized void showNotifications(String filter, FragmentManager fragmentManager) {
        // Clearing first makes each call reflect only the current filter; both methods lock on the
        // instance, so a reader never sees a half-built list.
        shown.clear();
        for (NavigationItem item : NotificationStore.getInstance().getNotifications()) {
            String title = item.getTitle();
            // A null or empty filter keeps every item; otherwise the match is a case-sensitive
            // substring test and items without a title are dropped. For example filter "Call"
            // keeps "Missed Call" but not "missed call".
            if (filter == null || filter.isEmpty() || (title != null && title.contains(filter))) {
                shown.add(item);
            }
        }
        Logger.debug("ScfNotificationManager", "Showing " + shown.size() + " notification(s)");
    }

    /** The notifications picked by the last showNotifications call (a copy). */
    public synchronized List<NavigationItem> getShownNotifications() {
        return new ArrayList<>(shown);
    }
}
