package app.client.core.data;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import android.text.TextUtils;
import app.client.core.managers.CallManager;
import client.core.services.messaging.UserSession;
import common.android.app.logging.Logger;
import iris.core.services.calls.VoicemailManager;

/**
 * Session-wide actions: launch actions without a type, and the periodic message sync.
 */
public class SessionController {

    private static final String TAG = "SessionController";

    private static SessionController instance;

    private long syncInterval = TimeUnit.HOURS.toMillis(1);
    private long lastSyncTime;

    public static synchronized SessionController getInstance() {
        if (instance == null) {
            instance = new SessionController();
        }
        return instance;
    }

    public boolean isVoicemailEnabled() {
        return VoicemailManager.getInstance().isVoicemailEnabled();
    }

    /** An empty or "call" action dials the first recipient; anything else is only logged. */
    public void handleLaunchAction(String action, ArrayList<String> recipients) {
        boolean callAction = TextUtils.isEmpty(action) || "call".equalsIgnoreCase(action);
        if (callAction && recipients != null && !recipients.isEmpty() && !TextUtils.isEmpty(recipients.get(0))) {
            CallManager.getInstance().dial(null, recipients.get(0), 1);
        } else {
            Logger.debug(TAG, "Launch action not handled: " + action);
        }
    }

    public synchronized void setSyncInterval(long intervalMillis) {
        syncInterval = intervalMillis;
    }

    /** Refreshes the messages when the last sync is at least one sync interval ago. */
    public void checkIdleState() {
        long now = System.currentTimeMillis();
        synchronized (this) {
            if (lastSyncTime != 0 && now - lastSyncTime < syncInterval) {
                return;
            }
            lastSyncTime = now;
        }
        UserSession.getInstance().refreshMessages();
    }
}
