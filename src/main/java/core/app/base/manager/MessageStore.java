/*
 * Holds the chat messages in one list in arrival order, the set of joined rooms and the most
 * recently joined room. A save with a known id replaces the stored message in place, so position
 * reflects first arrival. Queries walk the list from the end to return newest first, matching a
 * room or thread id against window id, recipient and sender without regard to case. Every public
 * method locks on the shared instance, and list results are new lists.
 */
package core.app.base.manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.belrito.iris.datamodel.db.MessageBean;

import common.android.app.logging.Logger;

/**
 * In-memory store of the chat messages (in arrival order) and of the rooms the user is in.
 */
public class MessageStore {

    private static final String TAG = "MessageStore";

    private static MessageStore instance;

    private final List<MessageBean> messages = new ArrayList<>();
    /**
     * Room ids go through key(), so "Room1" and "room1" count as the same room.
     */
    private final Set<String> activeRooms = new HashSet<>();
    /**
     * Keeps the id's original case; set by joinRoom and setRecentRoomId, cleared by leaveRoom when
     * the left room matches ignoring case.
     */
    private String recentRoomId;

    public static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    /** All messages, oldest first (a copy). */
    public synchronized List<MessageBean> getMessages() {
        return new ArrayList<>(messages);
    }

    /** Messages received from others (not sent by this user). */
    public synchronized int getUnreadCount() {
        int count = 0;
        for (MessageBean message : messages) {
            // Counts every stored message whose isSender() is false, so the value only drops when
            // clear() empties the list or a save replaces such a message with a sent one.
            if (!message.isSender()) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isRoomActive(String roomId) {
        // A null id is never active.
        return roomId != null && activeRooms.contains(key(roomId));
    }

    /** Marks the user as present in the room. */
    public synchronized void joinRoom(String roomId) {
        if (roomId != null) {
            // A set is used, so joining the same room twice changes nothing but the recent room.
            activeRooms.add(key(roomId));
            recentRoomId = roomId;
            Logger.debug(TAG, "Joined room " + roomId);
        }
    }

    public synchronized void leaveRoom(String roomId, boolean notify) {
        if (roomId == null) {
            return;
        }
        activeRooms.remove(key(roomId));
        // The recent room is cleared only when it is the room being left; notify only changes the
        // log text.
        if (roomId.equalsIgnoreCase(recentRoomId)) {
            recentRoomId = null;
        }
        Logger.debug(TAG, "Left room " + roomId + (notify ? " (notified)" : ""));
    }

    public synchronized String getRecentRoomId() {
        return recentRoomId;
    }

    public synchronized void setRecentRoomId(String roomId) {
        recentRoomId = roomId;
    }

    /** Forgets every message (sign-out). */
    public synchronized void clear() {
        // Only messages are forgotten; joined rooms and the recent room are kept.
        messages.clear();
    }

    /** Adds a message; a message with the id of a stored one replaces it. */
    public synchronized void saveMessage(MessageBean message) {
        if (message == null) {
            return;
        }
        // Replacing at the found index keeps the message's place in arrival order; a message with
        // a null id never matches and is always appended, so such messages can repeat.
        int index = indexOf(message.getMsgId());
        if (index >= 0) {
            messages.set(index, message);
        } else {
            messages.add(message);
        }
    }

    /** Adds the messages that are not stored yet (by id). */
    public synchronized void saveMessages(List<MessageBean> received) {
        if (received == null) {
            return;
        }
        for (MessageBean message : received) {
            // Each message goes through saveMessage, so a stored id is replaced by the received
            // copy rather than skipped.
            saveMessage(message);
        }
    }

    /** Up to limit messages of the room (window id, or sender/recipient room[@domain]), newest first. */
    public synchronized ArrayList<MessageBean> findRoomMessages(String room, String domain, int limit) {
        ArrayList<MessageBean> result = new ArrayList<>();
        if (room == null) {
            return result;
        }
        // Walking back from the end stops once limit matches are found; a limit of zero or less
        // gives an empty list. For example with five messages of which three match and limit 2,
        // the two newest matches come back.
        for (int i = messages.size() - 1; i >= 0 && result.size() < limit; i--) {
            MessageBean message = messages.get(i);
            if (belongsTo(message, room, domain)) {
                result.add(message);
            }
        }
        return result;
    }

    public synchronized MessageBean getMessage(String id) {
        int index = indexOf(id);
        return index >= 0 ? messages.get(index) : null;
    }

    /** Up to limit messages of the thread id with the given type (any type when empty), newest first. */
    public synchronized ArrayList<MessageBean> getMessages(String id, int limit, String type) {
        ArrayList<MessageBean> result = new ArrayList<>();
        if (id == null) {
            return result;
        }
        for (int i = messages.size() - 1; i >= 0 && result.size() < limit; i--) {
            MessageBean message = messages.get(i);
            // A null or empty type matches every message; otherwise types compare ignoring case.
            // No domain is passed, so only the bare id and id@ forms match.
            boolean typeMatches = type == null || type.isEmpty() || type.equalsIgnoreCase(message.getType());
            if (typeMatches && belongsTo(message, id, null)) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Linear scan by id; a null id finds nothing and returns -1.
     */
    private int indexOf(String msgId) {
        if (msgId == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (msgId.equals(messages.get(i).getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean belongsTo(MessageBean message, String id, String domain) {
        String full = domain == null || domain.isEmpty() || id.contains("@") ? null : id + "@" + domain;
        return matches(message.getWindowId(), id, full)
                || matches(message.getTo(), id, full)
                || matches(message.getFrom(), id, full);
    }

    private static boolean matches(String value, String id, String full) {
        if (value == null) {
            return false;
        }
        return value.equalsIgnoreCase(id)
                || value.toLowerCase(Locale.ROOT).startsWith(key(id) + "@")
                || (full != null && value.equalsIgnoreCase(full));
    }

    private static String key(String roomId) {
        // Lower-casing with Locale.ROOT keeps keys the same whatever the device locale is.
        return roomId.toLowerCase(Locale.ROOT);
    }
}
