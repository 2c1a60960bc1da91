package client.core.engine.presence;

import com.cisco.uc.PresenceManager;

/**
 * Registers presence listeners with the presence SDK, which hands each presence update to them.
 */
public class PresenceController {

    private static PresenceController instance;

    public static synchronized PresenceController getInstance() {
        if (instance == null) {
            instance = new PresenceController();
        }
        return instance;
    }

    public void register(PresenceManager.PresenceNotification listener) {
        PresenceManager.getInstance().addPresenceNotification(listener);
    }

    public void removeListener(PresenceManager.PresenceNotification listener) {
        PresenceManager.getInstance().removePresenceNotification(listener);
    }
}
