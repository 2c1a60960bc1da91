/*
 * Holds a conversation's id, title, members and body, all set once in the constructor; null
 * members become an empty list.
 */
package common.android.base.model.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation of the conversation service: its id, title, members and first message.
 */
public class MessageModel {

    private final String conversationId;
    private final String title;
    private final List<String> members;
    private final String body;

    public MessageModel(String conversationId, String title, List<String> members, String body) {
        this.conversationId = conversationId;
        this.title = title;
        // Copying means later changes to the caller's list do not show here, and a null list
        // becomes empty so getMembers never returns null.
        this.members = members == null ? new ArrayList<>() : new ArrayList<>(members);
        this.body = body;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getMembers() {
        // Returns the stored list itself, so a caller's changes to it alter this model.
        return members;
    }

    public String getBody() {
        return body;
    }
}
