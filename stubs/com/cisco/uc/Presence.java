/* Stand-in for the presence and conversations SDK (outside library that cannot be had): a user's presence. */
package com.cisco.uc;

/**
 * The presence of one user: who and what status (e.g. "available", "busy").
 */
public class Presence {

    private final String userId;
    private final String status;

    public Presence(String userId, String status) {
        this.userId = userId;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }
}
