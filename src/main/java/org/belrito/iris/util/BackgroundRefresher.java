package org.belrito.iris.util;

import android.content.Context;

import app.client.core.managers.ServiceManager;
import client.core.services.messaging.UserSession;
import common.android.app.logging.Logger;

/**
 * Refreshes the server data on a worker thread when the app comes back to the foreground.
 */
public class BackgroundRefresher {

    private static final String TAG = "BackgroundRefresher";

    private final Context context;

    public BackgroundRefresher(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Online only: fetches the configuration if there is none yet, then the messages when UMS is
     * in use. The time of the refresh is kept in pref "lastBackgroundRefresh".
     */
    public void refresh() {
        if (!AppHelper.isNetworkAvailable(context)) {
            Logger.d(TAG, "Offline, background refresh skipped");
            return;
        }
        new Thread(() -> {
            try {
                if (AppHelper.getConfigDetails() == null) {
                    ServiceManager.getInstance().refreshConfig();
                }
                if (!AppHelper.isUmsDisabled()) {
                    UserSession.getInstance().refreshMessages();
                }
                SharedPrefs.putLong("lastBackgroundRefresh", System.currentTimeMillis());
            } catch (Exception e) {
                Logger.e(TAG, "Background refresh failed", e);
            }
        }, "background-refresh").start();
    }
}
