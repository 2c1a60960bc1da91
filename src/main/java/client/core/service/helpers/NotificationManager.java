/*
 * Looks up the app's shown notifications through the platform notification service and wraps a
 * match in a small Notification value, which cancel later uses to remove it. The wrapper's tag
 * starts as the posted tag and can be changed to record who handles it, without changing which
 * notification is removed.
 */
package client.core.service.helpers;

import org.belrito.iris.util.AppHelper;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import common.android.app.logging.Logger;

/**
 * Finds and cancels the app's shown status-bar notifications by id.
 */
public class NotificationManager {

    private static NotificationManager instance;

    public static synchronized NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    /** The shown notification with this id, or null when none is shown. */
    public Notification getNotification(int id) {
        // Null when there is no app context, in which case the lookup returns null and cancel does
        // nothing.
        android.app.NotificationManager manager = systemManager();
        if (manager == null) {
            return null;
        }
        // The first shown notification with a matching id wins, even when several were posted with
        // that id under different tags.
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getId() == id) {
                return new Notification(id, shown.getTag());
            }
        }
        return null;
    }

    public void cancel(Notification notification) {
        android.app.NotificationManager manager = systemManager();
        if (manager == null || notification == null) {
            return;
        }
        // Cancels by postedTag, not tag, so setTag cannot redirect the cancel to another
        // notification; the changed tag only shows up in the log.
        manager.cancel(notification.postedTag, notification.id);
        Logger.debug("NotificationManager", "Notification " + notification.id + " cancelled by " + notification.tag);
    }

    private static android.app.NotificationManager systemManager() {
        Context context = AppHelper.getAppContext();
        return context == null ? null
                : (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A shown notification: its id, the tag it was posted with, and the tag of who handles it. */
    public static class Notification {

        private final int id;
        private final String postedTag;
        /**
         * Left mutable so a handler can stamp its own tag; initialised from postedTag.
         */
        private String tag;

        Notification(int id, String postedTag) {
            this.id = id;
            this.postedTag = postedTag;
            this.tag = postedTag;
        }

        public int getId() {
            return id;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
