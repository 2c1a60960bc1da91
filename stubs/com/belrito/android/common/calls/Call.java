/* Stand-in for the maker's common client library (not available): a call of the telephony stack. */
package com.belrito.android.common.calls;

import shared.android.base.model.conference.Participant;

import java.util.Vector;

/**
 * A call: its title and the remote parties taking part.
 */
public class Call {

    private String title;
    private final Vector<Participant> remoteContactInfos = new Vector<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The remote parties of the call (the live list; add to it to add a party). */
    public Vector<Participant> getRemoteContactInfosList() {
        return remoteContactInfos;
    }
}
