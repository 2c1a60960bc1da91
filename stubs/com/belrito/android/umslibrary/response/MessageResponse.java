/* Stand-in for the maker's messaging client library (UMS, not available): the server's answer listing messages. */
package com.belrito.android.umslibrary.response;

import org.belrito.iris.datamodel.db.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages returned by the UMS server (a plain Gson model).
 */
public class MessageResponse {

    private List<MessageBean> messages = new ArrayList<>();

    public List<MessageBean> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageBean> messages) {
        this.messages = messages;
    }
}
