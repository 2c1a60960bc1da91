package client.core.services.managers;

import java.util.ArrayList;
import java.util.List;

import com.belrito.ucaas.connect.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import client.core.services.listeners.ActivityCallbacks;
import common.android.app.logging.Logger;
import core.app.base.manager.MessageStore;

/**
 * Group-chat room invites: pending invites, accept/reject, and whether the user is in a room.
 */
public class ChatRoomManager {

    /** Intent extra carrying the room of a guest join invite. */
    public static final String EXTRA_JOIN = "mucgcjoin";
    /** Intent extras of an accepted / rejected invite; their value (else EXTRA_JOIN) is the room. */
    public static final String EXTRA_ACCEPT = "mucAcceptGcJoinInviteNotification";
    public static final String EXTRA_REJECT = "mucRejectGcJoinInviteNotification";

    private static final String TAG = "ChatRoomManager";

    private static ChatRoomManager instance;

    private final List<String> pendingInvites = new ArrayList<>();
    private ActivityCallbacks listener;

    public static synchronized ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    /** Accepts or rejects the invite the intent carries, or keeps a new invite as pending. */
    public void handleIntent(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_ACCEPT)) {
            String room = roomOf(intent, EXTRA_ACCEPT);
            removeInvite(room);
            join(room);
        } else if (intent.hasExtra(EXTRA_REJECT)) {
            String room = roomOf(intent, EXTRA_REJECT);
            removeInvite(room);
            Logger.debug(TAG, "Invite rejected for " + room);
        } else if (intent.hasExtra(EXTRA_JOIN)) {
            String room = intent.getStringExtra(EXTRA_JOIN);
            synchronized (this) {
                if (!TextUtils.isEmpty(room) && !pendingInvites.contains(room)) {
                    pendingInvites.add(room);
                }
            }
        }
    }

    public void handleInviteIntent(Activity activity, Intent intent) {
        handleIntent(activity, intent);
    }

    /** Asks the user about the oldest pending invite: OK joins the room, Cancel drops the invite. */
    public void showInviteDialog(Activity activity) {
        final String room;
        synchronized (this) {
            room = pendingInvites.isEmpty() ? null : pendingInvites.get(0);
        }
        if (room == null || activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.join_room)
                .setMessage(room)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    removeInvite(room);
                    join(room);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> removeInvite(room))
                .show();
    }

    /** The room owner let the user in: the room of data's "roomId" is joined. */
    public void handleJoinAccepted(Bundle data) {
        String room = data == null ? null : data.getString("roomId");
        removeInvite(room);
        join(room);
    }

    public void showJoinRejectedDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.join_room)
                .setMessage(R.string.unable_to_process)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Joins every pending invite's room. */
    public void processPendingInvites() {
        List<String> rooms;
        synchronized (this) {
            rooms = new ArrayList<>(pendingInvites);
            pendingInvites.clear();
        }
        for (String room : rooms) {
            join(room);
        }
    }

    public synchronized void setListener(ActivityCallbacks callbacks) {
        listener = callbacks;
    }

    public boolean isInRoom(String roomId) {
        return MessageStore.getInstance().isRoomActive(roomId);
    }

    /** The rooms the user was invited to and has not answered yet (a copy). */
    public synchronized List<String> getPendingInvites() {
        return new ArrayList<>(pendingInvites);
    }

    private void join(String room) {
        if (TextUtils.isEmpty(room)) {
            return;
        }
        MessageStore.getInstance().joinRoom(room);
        ActivityCallbacks callbacks;
        synchronized (this) {
            callbacks = listener;
        }
        if (callbacks != null) {
            callbacks.onEmptyEvent();
        }
    }

    private synchronized void removeInvite(String room) {
        pendingInvites.remove(room);
    }

    private static String roomOf(Intent intent, String extra) {
        String room = intent.getStringExtra(extra);
        return TextUtils.isEmpty(room) ? intent.getStringExtra(EXTRA_JOIN) : room;
    }
}
