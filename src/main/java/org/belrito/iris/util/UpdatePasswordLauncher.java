/*
 * Opens the login's XSP address in the app that handles it, so the user can change the password
 * there. A missing activity, credentials or address only logs a debug line and returns.
 */
package org.belrito.iris.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import client.core.services.managers.AppStartup;
import common.android.app.logging.Logger;
import common.core.base.model.LoginCredentials;

/**
 * Sends the user to the account portal (the XSP address of the login) to change the password.
 */
public final class UpdatePasswordLauncher {

    private static final String TAG = "UpdatePasswordLauncher";

    private UpdatePasswordLauncher() {
    }

    /**
     * Started from the given activity, so no new-task flag is needed; a device with no app for the
     * address only logs the error.
     */
    public static void launch(Activity activity) {
        LoginCredentials login = AppStartup.getInstance().getLoginDetails();
        String url = login != null ? login.getXspUrl() : null;
        if (activity == null || TextUtils.isEmpty(url)) {
            Logger.d(TAG, "No portal address to update the password");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No app to open " + url, e);
        }
    }
}
