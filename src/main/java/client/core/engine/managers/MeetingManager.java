/*
 * Builds the invitation text for the user's own room from two sources: the guest join link from
 * the call controller's UC configuration, and the bridge number of the room that RoomManager
 * rebuilds on each read. Incoming intents are only logged.
 */
package client.core.engine.managers;

import com.belrito.android.common.calls.controller.CallController;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import common.android.app.logging.Logger;
import shared.android.core.model.call.CallTarget;

/**
 * Meeting invitations for the user's own room: the guest join link and the invitation text.
 */
public class MeetingManager {

    private static MeetingManager instance;

    public static synchronized MeetingManager getInstance() {
        if (instance == null) {
            instance = new MeetingManager();
        }
        return instance;
    }

    /** The invitation text (guest link and dial-in number); empty when the room has neither. */
    public String getRoomInvitation() {
        // Each part is added only when it is non-empty, and the newline goes in only when both
        // parts are present, so a room with only a bridge gives "Dial in: 5550100" with no leading
        // break.
        StringBuilder text = new StringBuilder();
        String link = getGuestJoinLink();
        if (!TextUtils.isEmpty(link)) {
            text.append("Join my room: ").append(link);
        }
        // getMyRoom rebuilds the room from the current session each time, and returns null when no
        // user is signed in, so that case adds no dial-in line.
        CallTarget room = RoomManager.getInstance().getMyRoom();
        if (room != null && !TextUtils.isEmpty(room.getBridgeNumber())) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append("Dial in: ").append(room.getBridgeNumber());
        }
        return text.toString();
    }

    public String getGuestJoinLink() {
        return CallController.getInstance().getUCConfiguration().getGuestJoinLink();
    }

    public void handleIntent(Activity activity, Intent intent) {
        if (intent != null) {
            // A null intent is ignored; for any other intent only its action is logged.
            Logger.debug("MeetingManager", "Intent " + intent.getAction());
        }
    }
}
