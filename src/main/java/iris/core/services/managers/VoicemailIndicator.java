/*
 * Answers whether unheard voicemail waits by reading the unread count that VoicemailManager keeps
 * in the preferences; nothing is fetched here.
 */
package iris.core.services.managers;

import android.content.Context;
import iris.core.services.calls.VoicemailManager;

/**
 * Tells whether unheard voicemail is waiting.
 */
public class VoicemailIndicator {

    private static VoicemailIndicator instance;

    public static synchronized VoicemailIndicator getInstance() {
        if (instance == null) {
            instance = new VoicemailIndicator();
        }
        return instance;
    }

    public boolean hasNewVoicemail(Context context) {
        // Any unread count above zero gives true; the stored default of 0 gives false.
        return VoicemailManager.getInstance().getUnreadVoicemailCount() > 0;
    }
}
