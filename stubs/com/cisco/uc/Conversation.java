/* Stand-in for the presence and conversations SDK (outside library that cannot be had): a conversation kept in memory. */
package com.cisco.uc;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation: its id, title, participants and the messages posted to it.
 */
public class Conversation {

    private final String conversationId;
    private final String title;
    private final List<String> participants = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    Conversation(String conversationId, String title) {
        this.conversationId = conversationId;
        this.title = title;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getTitle() {
        return title;
    }

    public synchronized List<String> getParticipants() {
        return new ArrayList<>(participants);
    }

    public synchronized List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    synchronized void addParticipant(String participant) {
        if (!participants.contains(participant)) {
            participants.add(participant);
        }
    }

    synchronized void addMessage(String message) {
        messages.add(message);
    }
}
