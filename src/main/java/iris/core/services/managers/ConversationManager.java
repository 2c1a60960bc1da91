package iris.core.services.managers;

import org.belrito.iris.util.AppHelper;

import android.text.TextUtils;
import client.core.services.messaging.UserSession;
import common.core.base.model.chat.ChatRoom;
import messaging.client.core.manager.ContactManager;
import shared.android.kit.model.contact.ContactModel;

/**
 * Chat partners of the home screen: a partner's address and the current (own) chat contact.
 */
public class ConversationManager {

    private static ConversationManager instance;

    public static synchronized ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    /** The partner's jid; a bare name gets the app's domain appended. */
    public String getContactAddress(ChatRoom room) {
        if (room == null || TextUtils.isEmpty(room.getJid())) {
            return null;
        }
        String jid = room.getJid();
        String domain = AppHelper.getDomain();
        return jid.contains("@") || TextUtils.isEmpty(domain) ? jid : jid + "@" + domain;
    }

    /** The signed-in user's own chat contact, or null when signed out. */
    public ChatRoom getCurrentContact() {
        String jid = UserSession.getInstance().getUserJid();
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        ContactModel own = ContactManager.getInstance().getOwnContact();
        return new ChatRoom(jid, own != null ? own.getName() : jid);
    }
}
