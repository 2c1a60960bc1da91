/* Stand-in for the maker's telephony (XSI) client library (not available): a call that can be pulled to this device. */
package com.belrito.android.xsilibrary.core;

/**
 * A call running on another device of the user, which can be pulled here: the XSI profile id it
 * was found under and the number to dial (a plain model).
 */
public class PullCallDetails {

    private String id;
    private String number;

    public PullCallDetails() {
    }

    public PullCallDetails(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

}
