/* Stand-in for the maker's telephony (XSI) client library (not available): the user's voicemail as the XSI server provisions it. */
package com.belrito.android.xsilibrary.core;

/**
 * Voicemail service of the signed-in user: on or off, visual voicemail, the number to call and the
 * message counts (a plain model).
 */
public class VoicemailSettings {

    private final boolean enabled;
    private final boolean visualEnabled;
    private final String number;
    private final int count;
    private final int unreadCount;

    public VoicemailSettings(boolean enabled, boolean visualEnabled, String number, int count, int unreadCount) {
        this.enabled = enabled;
        this.visualEnabled = visualEnabled;
        this.number = number;
        this.count = count;
        this.unreadCount = unreadCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisualEnabled() {
        return visualEnabled;
    }

    public String getNumber() {
        return number;
    }

    public int getCount() {
        return count;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
