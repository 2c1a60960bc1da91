package common.core.base.model.chat;

/**
 * A chat partner or room, addressed by its jid.
 */
public class ChatRoom {

    private final String jid;
    private final String name;

    public ChatRoom(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }
}
