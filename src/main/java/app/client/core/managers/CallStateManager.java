/*
 * Holds one process-wide list of screens that want call state changes, reached through a lazily
 * created singleton.
 */
package app.client.core.managers;

import java.util.ArrayList;
import java.util.List;

import client.core.services.listeners.ActivityCallbacks;

/**
 * Keeps the screens that want to hear about call state changes.
 */
public class CallStateManager {

    private static CallStateManager instance;

    private final List<ActivityCallbacks> listeners = new ArrayList<>();

    public static synchronized CallStateManager getInstance() {
        if (instance == null) {
            instance = new CallStateManager();
        }
        return instance;
    }

    /**
     * Null and already registered listeners are skipped; contains compares with equals, so each
     * listener is kept once, in registration order.
     */
    public synchronized void register(ActivityCallbacks listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
