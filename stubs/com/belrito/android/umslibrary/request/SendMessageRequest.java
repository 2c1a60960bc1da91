/* Stand-in for the maker's messaging client library (UMS, not available): the body of a send-message request. */
package com.belrito.android.umslibrary.request;

import org.belrito.iris.datamodel.db.MessageBean;

/**
 * A message to send through the UMS server (a plain Gson model).
 */
public class SendMessageRequest {

    private MessageBean message;

    public SendMessageRequest() {
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }
}
