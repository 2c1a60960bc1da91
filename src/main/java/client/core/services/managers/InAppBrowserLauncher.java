/*
 * Turns a URL into a view intent and starts whatever activity handles it, from the given activity.
 * openRoom converts the room's contact address into a contact link and passes it to openUrl, which
 * does the checks and the launch.
 */
package client.core.services.managers;

import org.belrito.iris.util.AppHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import common.android.app.logging.Logger;
import common.core.base.model.chat.ChatRoom;
import iris.core.services.managers.ConversationManager;

/**
 * Opens links (a URL, or a chat room's contact link) in a browser activity.
 */
public class InAppBrowserLauncher {

    private static InAppBrowserLauncher instance;

    public static synchronized InAppBrowserLauncher getInstance() {
        if (instance == null) {
            instance = new InAppBrowserLauncher();
        }
        return instance;
    }

    public void openUrl(Activity activity, String url, int mode) {
        // A null activity or an empty URL returns quietly without launching anything.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("InAppBrowserLauncher", "No activity for " + url, e);
        }
    }

    public void openRoom(Activity activity, ChatRoom room, int mode) {
        if (room == null) {
            return;
        }
        openUrl(activity, AppHelper.toContactLink(ConversationManager.getInstance().getContactAddress(room)), mode);
    }
}
