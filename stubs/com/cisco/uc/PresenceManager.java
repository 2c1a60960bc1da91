/* Stand-in for the presence and conversations SDK (outside library that cannot be had): keeps presences in memory and notifies listeners. */
package com.cisco.uc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the presence of each user and tells registered listeners when one changes.
 */
public class PresenceManager {

    private static PresenceManager instance;

    private final Map<String, Presence> presences = new HashMap<>();
    private final List<PresenceNotification> listeners = new CopyOnWriteArrayList<>();

    public static synchronized PresenceManager getInstance() {
        if (instance == null) {
            instance = new PresenceManager();
        }
        return instance;
    }

    public void addPresenceNotification(PresenceNotification listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePresenceNotification(PresenceNotification listener) {
        listeners.remove(listener);
    }

    /** Sets a user's presence and notifies the listeners on the calling thread. */
    public void setPresence(String userId, String status) {
        Presence presence = new Presence(userId, status);
        synchronized (this) {
            presences.put(userId, presence);
        }
        for (PresenceNotification listener : listeners) {
            listener.onPresence(presence);
        }
    }

    /** The user's last presence, or null when none is known. */
    public synchronized Presence getPresence(String userId) {
        return presences.get(userId);
    }

    /**
     * Told of each presence change.
     */
    public interface PresenceNotification {

        void onPresence(Presence presence);
    }
}
