/* Stand-in for the maker's messaging client library (UMS, not available): the server's answer about a user's presence. */
package com.belrito.android.umslibrary.response;

/**
 * The presence status of a user, as returned by the UMS server (a plain Gson model).
 */
public class PresenceInfoResponse {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
