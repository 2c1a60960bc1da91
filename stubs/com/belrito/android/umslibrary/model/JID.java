/* Stand-in for the maker's messaging client library (UMS, not available): a messaging address. */
package com.belrito.android.umslibrary.model;

/**
 * A messaging address (user@domain) (a plain Gson model).
 */
public class JID {

    private String jid;

    public JID(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public String toString() {
        return jid;
    }
}
