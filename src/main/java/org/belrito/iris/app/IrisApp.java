package org.belrito.iris.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.belrito.android.common.login.SignInService;

import common.android.app.logging.Logger;

import core.app.base.manager.MessageStore;

import messaging.client.core.manager.ContactManager;

import org.belrito.iris.datamodel.db.ContactDatabase;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.LoginFlags;
import org.belrito.iris.util.SharedPrefs;

/**
 * The application: sets the app context, and holds the login navigator, the contact database and
 * the session state.
 */
public class IrisApp extends Application {

    private static final String TAG = "IrisApp";

    private static IrisApp instance;

    private AppNavigator navigator;
    private ContactDatabase contactDatabase;
    private volatile boolean sessionActive;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppHelper.setAppContext(this);
    }

    /**
     * The running application, or null before onCreate.
     */
    public static IrisApp getInstance() {
        return instance;
    }

    /**
     * How often the character occurs in the text (0 for null).
     */
    public static int countOccurrences(String text, char character) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == character) {
                count++;
            }
        }
        return count;
    }

    public synchronized AppNavigator getNavigator() {
        if (navigator == null) {
            navigator = new AppNavigator();
        }
        return navigator;
    }

    public synchronized ContactDatabase getContactDatabase() {
        if (contactDatabase == null) {
            contactDatabase = new ContactDatabase();
        }
        return contactDatabase;
    }

    /**
     * The contact store (the ContactManager singleton).
     */
    public ContactManager getContactStore() {
        return ContactManager.getInstance();
    }

    /**
     * The message store (the MessageStore singleton).
     */
    public MessageStore getMessageStore() {
        return MessageStore.getInstance();
    }

    /**
     * The message store, under the name the message lookups use.
     */
    public MessageStore getDbHelper() {
        return getMessageStore();
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Starts the app session after a launch that the navigator let through.
     */
    public void initSession() {
        Logger.debug(TAG, "Session initialised");
        setSessionActive(true);
    }

    public void setSessionActive(boolean active) {
        sessionActive = active;
    }

    /**
     * Signs out: ends the session, disposes the login work, drops the sign-in token and the stored
     * login status, and lets the next login fast-login again. A sign-out by the user (system false)
     * also forgets the stored account; a system sign-out keeps it. The given activity, if any, is
     * finished (there is no login screen to go to).
     */
    public void logout(boolean system, Activity activity) {
        Logger.info(TAG, "[logout] system: " + system);
        setSessionActive(false);
        getNavigator().clear();
        SignInService signIn = SignInService.getInstance();
        signIn.setLoginToken(null);
        if (!system) {
            signIn.setAccountStored(false);
        }
        SharedPrefs.putInt("LOGIN_STATUS", -1);
        LoginFlags.fastLoginStarted.set(false);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
