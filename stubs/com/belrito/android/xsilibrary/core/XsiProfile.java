/* Stand-in for the maker's telephony (XSI) client library (not available): the XSI profile of the user. */
package com.belrito.android.xsilibrary.core;

/**
 * The user's XSI profile (a plain model).
 */
public class XsiProfile {

    private String id;

    public XsiProfile() {
    }

    public XsiProfile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
