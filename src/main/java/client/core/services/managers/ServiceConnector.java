package client.core.services.managers;

import client.core.services.messaging.UserSession;
import common.android.app.logging.Logger;

/**
 * Reconnects the app's services once the home screen is in the foreground again.
 */
public class ServiceConnector {

    private static ServiceConnector instance;

    public static synchronized ServiceConnector getInstance() {
        if (instance == null) {
            instance = new ServiceConnector();
        }
        return instance;
    }

    public void resume() {
        Logger.debug("ServiceConnector", "Resuming services");
        UserSession.getInstance().initialize(null);
    }
}
