package client.core.engine.managers;

import android.content.Context;
import client.core.services.managers.AppStartup;

/**
 * Whether the profile settings (availability) screen can be offered: a user profile is loaded.
 */
public class ProfileSettingsManager {

    private static ProfileSettingsManager instance;

    public static synchronized ProfileSettingsManager getInstance() {
        if (instance == null) {
            instance = new ProfileSettingsManager();
        }
        return instance;
    }

    public boolean isAvailable(Context context) {
        return AppStartup.getInstance().getUserProfile() != null;
    }
}
