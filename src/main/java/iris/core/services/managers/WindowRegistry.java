package iris.core.services.managers;

import java.util.List;
import java.util.Locale;

import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactRoom;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;

import android.text.TextUtils;
import client.core.engine.managers.RoomManager;
import common.core.base.model.chat.ChatRoom;
import core.app.base.manager.MessageStore;
import iris.core.services.calls.VoicemailManager;
import messaging.client.core.manager.ContactManager;
import shared.android.core.model.call.CallTarget;

/**
 * Chat windows and the own room: window ids, room id/type/state, and whether it can be joined or called.
 */
public class WindowRegistry {

    /** Room type of a room that lives on an external meeting site (opened by URL). */
    public static final int ROOM_TYPE_EXTERNAL = 2;

    private static WindowRegistry instance;

    public static synchronized WindowRegistry getInstance() {
        if (instance == null) {
            instance = new WindowRegistry();
        }
        return instance;
    }

    /** The window id of the newest message exchanged with userId, or null. */
    public String findWindowId(String domain, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        List<MessageBean> messages = MessageStore.getInstance().getMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            MessageBean message = messages.get(i);
            if (isUser(message.getFrom(), userId) || isUser(message.getTo(), userId)) {
                if (!TextUtils.isEmpty(message.getWindowId())) {
                    return message.getWindowId();
                }
            }
        }
        return null;
    }

    /** 0 = no room, 1 = own room (join/call), 2 = guest (join only). */
    public int getRoomState(ChatRoom room) {
        if (room == null) {
            return 0;
        }
        return AppHelper.isGuestMode() ? 2 : 1;
    }

    public boolean canJoinRoom() {
        CallTarget myRoom = RoomManager.getInstance().getMyRoom();
        return myRoom != null && !TextUtils.isEmpty(myRoom.getRoomId());
    }

    /** The room can be called through its bridge number or, with VoIP allowed, as a room call. */
    public boolean canCallRoom(ChatRoom room) {
        CallTarget myRoom = RoomManager.getInstance().getMyRoom();
        return room != null && myRoom != null
                && (!TextUtils.isEmpty(myRoom.getBridgeNumber()) || VoicemailManager.getInstance().isVoipAllowed());
    }

    public boolean isRoomCallAllowed(ChatRoom room) {
        return room != null && !TextUtils.isEmpty(room.getJid());
    }

    /**
     * The room id of the user (the first id, else the second): the contact's conference room if
     * known, otherwise "room-" plus the id's local part.
     */
    public String getRoomId(String userId, String alternateId) {
        String id = !TextUtils.isEmpty(userId) ? userId : alternateId;
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Contact contact = ContactManager.getInstance().findContact(id);
        if (contact != null && contact.getRooms() != null) {
            for (ContactRoom room : contact.getRooms()) {
                if (room.getType() != null && room.getType() == 3 && !TextUtils.isEmpty(room.getRoomId())) {
                    return room.getRoomId();
                }
            }
        }
        int at = id.indexOf('@');
        String local = at > 0 ? id.substring(0, at) : id;
        return "room-" + local.toLowerCase(Locale.ROOT);
    }

    /** The stored room type ("roomType", default 1; ROOM_TYPE_EXTERNAL opens a URL). */
    public int getRoomType(String userId) {
        return SharedPrefs.getInt("roomType", 1);
    }

    /** The external meeting URL of the room ("webexUrl"), or null. */
    public String getWebexUrl(String domain, String userId) {
        return SharedPrefs.getString("webexUrl", null);
    }

    private static boolean isUser(String address, String userId) {
        return address != null && (address.equalsIgnoreCase(userId)
                || address.toLowerCase(Locale.ROOT).startsWith(userId.toLowerCase(Locale.ROOT) + "@"));
    }
}
