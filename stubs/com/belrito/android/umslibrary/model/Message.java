/* Stand-in for the maker's messaging client library (UMS, not available): a message shown in a conversation. */
package com.belrito.android.umslibrary.model;

/**
 * A message of a conversation window (a plain Gson model).
 */
public class Message {

    private String windowId;

    public String getWindowId() {
        return windowId;
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }
}
