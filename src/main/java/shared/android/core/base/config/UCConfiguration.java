/*
 * Reads two meeting settings from the preferences on each call; nothing is cached.
 */
package shared.android.core.base.config;

import org.belrito.iris.util.SharedPrefs;

/**
 * Meeting settings, read from the preferences ("meetingInviteEnabled", "guestJoinLink").
 */
public class UCConfiguration {

    /**
     * False, and for the link null, when the preference was never written.
     */
    public boolean isMeetingInviteEnabled() {
        return SharedPrefs.getBoolean("meetingInviteEnabled", false);
    }

    public String getGuestJoinLink() {
        return SharedPrefs.getString("guestJoinLink", null);
    }
}
