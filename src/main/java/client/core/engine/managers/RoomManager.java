/*
 * Derives the user's own room from the session whenever it is read. The user id comes from the
 * session, or else from the loaded profile. The room id comes from the window registry. The bridge
 * number comes from the own contact's type-3 room, or else from the stored "myRoomBridge" setting.
 * The result is cached in myRoom, but getMyRoom rebuilds it before returning it.
 */
package client.core.engine.managers;

import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactRoom;
import org.belrito.iris.util.SharedPrefs;

import com.belrito.android.xsilibrary.core.UserProfileData;

import android.text.TextUtils;
import app.client.core.managers.XsiManager;
import client.core.services.managers.AppStartup;
import client.core.services.messaging.UserSession;
import iris.core.services.managers.WindowRegistry;
import messaging.client.core.manager.ContactManager;
import shared.android.core.model.call.CallTarget;

/**
 * The user's own room ("my room"): its room id and dial-in bridge number.
 */
public class RoomManager {

    private static RoomManager instance;

    private CallTarget myRoom;

    public static synchronized RoomManager getInstance() {
        if (instance == null) {
            instance = new RoomManager();
        }
        return instance;
    }

    /** Builds the room again from the current session. */
    public synchronized void refreshRoom() {
        myRoom = buildRoom();
    }

    /** The own room as it is now; null when no user is signed in. */
    public synchronized CallTarget getMyRoom() {
        // Rebuilt under the same lock as refreshRoom, so each reader gets a room built from the
        // session as it stands at that call.
        refreshRoom();
        return myRoom;
    }

    public CallTarget getRoomProfile() {
        return getMyRoom();
    }

    private static CallTarget buildRoom() {
        String userId = UserSession.getInstance().getUserId();
        UserProfileData profile = AppStartup.getInstance().getUserProfile();
        // The profile's id is only a fallback for an empty session id; the profile is still used
        // for its IMP id below even when the session supplied the user id.
        if (TextUtils.isEmpty(userId) && profile != null) {
            userId = profile.getUserId();
        }
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // With no loaded profile, the registry is asked with a null IMP id.
        String roomId = WindowRegistry.getInstance().getRoomId(userId, profile != null ? profile.getImpId() : null);
        String bridge = null;
        Contact own = ContactManager.getInstance().findContact(userId);
        if (own != null && own.getRooms() != null) {
            for (ContactRoom room : own.getRooms()) {
                // The first type-3 room with a non-empty bridge number ends the search, even when
                // filtering leaves no dialable characters and bridge stays null.
                if (room.getType() != null && room.getType() == 3 && !TextUtils.isEmpty(room.getBridgeNumber())) {
                    bridge = XsiManager.toBridgeNumber(room.getBridgeNumber());
                    break;
                }
            }
        }
        // Also reached when the contact's bridge had no dialable characters. The stored setting
        // goes through the same filter, so "+1 555 0100" becomes "+15550100", and a missing
        // setting gives null.
        if (bridge == null) {
            bridge = XsiManager.toBridgeNumber(SharedPrefs.getString("myRoomBridge", null));
        }
        // The room id, the bridge number, or both may be null here.
        return new CallTarget(roomId, bridge);
    }
}
