package iris.core.service.managers;

import client.core.services.managers.AppStartup;

/**
 * Refreshes the stored session when the home screen returns from the background.
 */
public class SessionStore {

    private static SessionStore instance;

    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    public void refresh() {
        AppStartup.getInstance().refreshSession();
    }
}
