package sdk.iris.core.sync;

import client.core.services.messaging.UserSession;

/**
 * Resumes the message synchronisation (after the network came back).
 */
public final class SyncScheduler {

    private SyncScheduler() {
    }

    public static void resumeSync() {
        UserSession.getInstance().refreshMessages();
    }
}
