/* Stand-in for the presence and conversations SDK (outside library that cannot be had): creates conversations in memory and calls back. */
package com.cisco.uc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates conversations, adds participants and keeps every conversation in memory.
 */
public class ConversationManager {

    /** Error code: a conversation needs at least one participant. */
    public static final int ERROR_NO_PARTICIPANTS = 1;
    /** Error code: no conversation has the given id. */
    public static final int ERROR_UNKNOWN_CONVERSATION = 2;

    private static ConversationManager instance;

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private int nextId = 1;

    public static synchronized ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    /**
     * Creates a conversation with the given participants (person ids or e-mail addresses) and an
     * optional first message, then calls {@code callback.onSuccess}; without participants it calls
     * {@code onError(ERROR_NO_PARTICIPANTS)}.
     */
    public void createConversation(String title, List<String> participants, String message,
                                   ConversationCreate callback) {
        Conversation conversation = null;
        synchronized (this) {
            if (participants != null && !participants.isEmpty()) {
                conversation = new Conversation("conversation-" + nextId++, title);
                for (String participant : participants) {
                    if (participant != null && !participant.isEmpty()) {
                        conversation.addParticipant(participant);
                    }
                }
                if (message != null && !message.isEmpty()) {
                    conversation.addMessage(message);
                }
                conversations.put(conversation.getConversationId(), conversation);
            }
        }
        if (callback != null) {
            if (conversation != null) {
                callback.onSuccess(conversation);
            } else {
                callback.onError(ERROR_NO_PARTICIPANTS);
            }
        }
    }

    /** Adds participants to a conversation; false when no conversation has that id. */
    public synchronized boolean addParticipants(String conversationId, List<String> participants) {
        Conversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            return false;
        }
        if (participants != null) {
            for (String participant : participants) {
                if (participant != null && !participant.isEmpty()) {
                    conversation.addParticipant(participant);
                }
            }
        }
        return true;
    }

    /** The conversation with that id, or null. */
    public synchronized Conversation getConversation(String conversationId) {
        return conversations.get(conversationId);
    }

    /** All conversations, oldest first. */
    public synchronized List<Conversation> getConversations() {
        return new ArrayList<>(conversations.values());
    }

    /**
     * Result of creating a conversation.
     */
    public interface ConversationCreate {

        void onSuccess(Conversation conversation);

        void onError(int errorCode);
    }
}
