/*
 * Keeps the recent-calls switch in shared preferences under "recentCallsEnabled", so each read
 * sees the last write.
 */
package client.core.service.helpers;

import org.belrito.iris.util.SharedPrefs;

/**
 * Whether the recent-calls list is updated ("recentCallsEnabled").
 */
public class RecentCallsManager {

    private static RecentCallsManager instance;

    public static synchronized RecentCallsManager getInstance() {
        if (instance == null) {
            instance = new RecentCallsManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        SharedPrefs.putBoolean("recentCallsEnabled", enabled);
    }

    public boolean isEnabled() {
        // Defaults to true, so the list is updated until something turns it off.
        return SharedPrefs.getBoolean("recentCallsEnabled", true);
    }
}
