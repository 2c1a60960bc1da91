package iris.client.core.services;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.datamodel.NavigationItem;
import org.belrito.iris.util.SharedPrefs;

import com.belrito.android.umslibrary.UmsApi;

import android.text.TextUtils;
import client.core.services.listeners.ActivityCallbacks;
import client.core.services.messaging.UserSession;
import common.android.app.logging.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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

    /** Notes the time of the sync and adds the user's notifications on the UMS server that the store does not hold yet. */
    public synchronized void resync() {
        lastSyncTime = System.currentTimeMillis();
        String baseUrl = SharedPrefs.getString("uServerAdd", null);
        String userId = UserSession.getInstance().getUserId();
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(userId)) {
            return;
        }
        UmsApi.create(baseUrl).getNotifications(userId).enqueue(new Callback<List<NavigationItem>>() {
            @Override
            public void onResponse(Call<List<NavigationItem>> call, Response<List<NavigationItem>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    for (NavigationItem item : response.body()) {
                        if (!holds(item)) {
                            add(item);
                        }
                    }
                    Logger.debug("NotificationStore", "Resynced, " + getCount() + " notification(s)");
                }
            }

            @Override
            public void onFailure(Call<List<NavigationItem>> call, Throwable t) {
                Logger.error("NotificationStore", "Notifications resync failed", t);
            }
        });
    }

    /** True when the store holds a notification of the same title and type. */
    private synchronized boolean holds(NavigationItem item) {
        for (NavigationItem held : notifications) {
            if (held.getType() == item.getType() && TextUtils.equals(held.getTitle(), item.getTitle())) {
                return true;
            }
        }
        return false;
    }

}
