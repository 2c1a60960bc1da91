/*
 * Wraps the conversation library's ConversationManager singleton. Reading a conversation turns it
 * into a MessageModel, and a MessageModel can be turned into an outgoing chat MessageBean stamped
 * with this user's jid. The create methods differ only in how they form the title and participant
 * list before delegating, and the outcome reaches the caller's callback. Adding participants logs
 * when the library reports no such conversation.
 */
package messaging.client.core.conversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.belrito.iris.datamodel.db.MessageBean;

import com.belrito.android.umslibrary.model.JID;
import com.cisco.uc.Conversation;
import com.cisco.uc.ConversationManager;

import client.core.services.messaging.UserSession;
import common.android.app.logging.Logger;
import common.android.base.model.messaging.MessageModel;

/**
 * Bridge to the conversation service: create conversations, add participants, convert to messages.
 */
public class ConversationService {

    private static ConversationService instance;

    public static synchronized ConversationService getInstance() {
        if (instance == null) {
            instance = new ConversationService();
        }
        return instance;
    }

    /** The conversation with that id, or null. */
    public MessageModel getConversation(String conversationId) {
        // A null id returns before the library is asked.
        Conversation conversation = conversationId == null ? null
                : ConversationManager.getInstance().getConversation(conversationId);
        if (conversation == null) {
            return null;
        }
        List<String> messages = conversation.getMessages();
        // Only the newest message goes into the model: the last list element, or null when the
        // conversation has no messages.
        String last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        return new MessageModel(conversation.getConversationId(), conversation.getTitle(),
                conversation.getParticipants(), last);
    }

    public MessageModel findMessage(String conversationId) {
        return getConversation(conversationId);
    }

    /** A chat message sent by this user into the conversation (window and recipient = its id). */
    public MessageBean toMessageBean(MessageModel model) {
        if (model == null) {
            return null;
        }
        MessageBean bean = new MessageBean();
        bean.setType("chat");
        // Each call makes a fresh random message id, so converting the same model twice yields two
        // distinct messages; the conversation id serves as both window id and recipient.
        bean.setMsgId(UUID.randomUUID().toString());
        bean.setWindowId(model.getConversationId());
        bean.setTo(model.getConversationId());
        bean.setFrom(UserSession.getInstance().getUserJid());
        bean.setBody(model.getBody());
        bean.setIsSender(true);
        bean.setCreatedTs(System.currentTimeMillis());
        ArrayList<JID> members = new ArrayList<>();
        // getMembers must not be null here; each member string is wrapped as a JID.
        for (String member : model.getMembers()) {
            members.add(new JID(member));
        }
        bean.setMembers(members);
        return bean;
    }

    public void createConversationWithPersonId(String personId, String message,
                                               ConversationManager.ConversationCreate callback) {
        // Passes no title and a one-element participant list; the email variant below differs only
        // in what that element holds.
        ConversationManager.getInstance().createConversation(null, Collections.singletonList(personId), message,
                callback);
    }

    public void createConversationWithEmail(String email, String message,
                                            ConversationManager.ConversationCreate callback) {
        ConversationManager.getInstance().createConversation(null, Collections.singletonList(email), message, callback);
    }

    public void createGroupConversation(String title, String[] members, String message,
                                        ConversationManager.ConversationCreate callback) {
        // A null member array becomes an empty participant list; Arrays.asList wraps the array
        // without copying it.
        List<String> participants = members == null ? Collections.emptyList() : Arrays.asList(members);
        ConversationManager.getInstance().createConversation(title, participants, message, callback);
    }

    public void addParticipants(String conversationId, ArrayList<String> participants) {
        // A false result is only logged; the caller is not told.
        if (!ConversationManager.getInstance().addParticipants(conversationId, participants)) {
            Logger.debug("ConversationService", "No conversation " + conversationId + " to add participants to");
        }
    }
}
