package org.belrito.iris.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrito.android.common.login.SignInService;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.XsiServer;
import common.android.app.logging.Logger;
import io.reactivex.Observable;
import iris.core.services.managers.ContentNotifier;

import org.belrito.iris.app.IrisApp;

/**
 * The user's session: connection state, profile loading, call-option requests to the XSI server
 * and sign-out.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";

    /** Request type that sends the outgoing call option to the XSI server. */
    public static final int REQUEST_OUTGOING_CALL_OPTION = 207;

    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * A request to the XSI server: its type and the value it carries.
     */
    public static class Request {

        private final int type;
        private final int value;

        Request(int type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** How the server records it, e.g. "outgoingCallOption:3". */
        String describe() {
            return type == REQUEST_OUTGOING_CALL_OPTION ? "outgoingCallOption:" + value : "request:" + type;
        }
    }

    /**
     * Connected: signed in, with a UMS server in use and the network up.
     */
    public boolean isConnected() {
        return SignInService.getInstance().isAccountStored() && !AppHelper.isUmsDisabled()
                && AppHelper.isNetworkAvailable();
    }

    public boolean isContactListEnabled() {
        return SharedPrefs.getBoolean("isContactListEnabled", true);
    }

    /**
     * Emits the user's profile as the XSI server holds it (a UserProfileData); fails when the
     * server has none.
     */
    public Observable<Object> loadUserProfile() {
        return Observable.create(emitter -> {
            UserProfileData profile = XsiServer.getInstance().fetchProfile();
            if (profile == null) {
                emitter.onError(new IllegalStateException("No user profile on the XSI server"));
                return;
            }
            emitter.onNext(profile);
            emitter.onComplete();
        });
    }

    /** Why the next sign-out happens (1 signed out, 2 account disabled); pref "signOutReason". */
    public void setSignOutReason(int reason) {
        SharedPrefs.putInt("signOutReason", reason);
    }

    /**
     * Signs the user out. The home screen hears it as the "connect.app.SIGN_OUT" broadcast and
     * cleans up before the app logs out; when no screen takes it, the app logs out directly.
     */
    public void signOut(Activity activity) {
        Logger.i(TAG, "Signing out");
        Context context = activity != null ? activity : AppHelper.getAppContext();
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("connect.app.SIGN_OUT"));
        if (SignInService.getInstance().isAccountStored()) {
            // nobody handled the broadcast: the user is still signed in
            ((IrisApp) AppHelper.getAppContext()).logout(false, activity);
        }
    }

    /**
     * The contacts observer is kept by ContentNotifier: it is removed there.
     */
    public void unregisterObserver(ContentObserver observer) {
        ContentNotifier.getInstance().unregisterObserver(observer);
    }

    /** The call option used when none was chosen (pref "defaultCallOption", 1 if unset). */
    public int getDefaultCallOption() {
        return SharedPrefs.getInt("defaultCallOption", 1);
    }

    /**
     * Sets the session's call option (pref "callOption") and tells the XSI server
     * ("callOption:N").
     */
    public void updateCallOption(int option) {
        SharedPrefs.putInt("callOption", option);
        XsiServer.getInstance().record("callOption:" + option);
    }

    /**
     * Builds a request of the given type. Request 207 carries the saved outgoing call option.
     */
    public Request createRequest(int type) {
        int value = type == REQUEST_OUTGOING_CALL_OPTION
                ? SharedPrefs.getInt("outgoingCallOption", getDefaultCallOption())
                : 0;
        return new Request(type, value);
    }

    /** Sends the request to the XSI server, which records it. */
    public void sendRequest(Request request) {
        if (request != null) {
            XsiServer.getInstance().record(request.describe());
        }
    }
}
