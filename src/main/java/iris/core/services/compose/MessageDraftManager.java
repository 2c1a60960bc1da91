/*
 * Keeps the one draft being composed in a lazily created instance; setDraft replaces it under the
 * instance lock, and null clears it.
 */
package iris.core.services.compose;

/**
 * Holds the message draft being composed (null = none).
 */
public class MessageDraftManager {

    private static MessageDraftManager instance;

    private Object draft;

    public static synchronized MessageDraftManager getInstance() {
        if (instance == null) {
            instance = new MessageDraftManager();
        }
        return instance;
    }

    public synchronized void setDraft(Object newDraft) {
        draft = newDraft;
    }

}
