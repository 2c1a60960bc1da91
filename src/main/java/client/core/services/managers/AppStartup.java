package client.core.services.managers;

import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;

import com.belrito.android.common.login.SignInService;
import com.belrito.android.xsilibrary.core.PullCallDetails;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.XsiServer;

import android.text.TextUtils;
import common.core.base.model.LoginCredentials;
import common.core.base.model.chat.ChatRoom;
import io.reactivex.Observable;
import iris.core.services.calls.VoicemailManager;
import messaging.client.core.manager.ContactManager;

/**
 * The started session: stage, login, XSI user profile (and pullable call), login token, contact store.
 */
public class AppStartup {

    private static AppStartup instance;

    private UserProfileData userProfile;
    private LoginCredentials loginRequest;
    private int stage;

    public static synchronized AppStartup getInstance() {
        if (instance == null) {
            instance = new AppStartup();
        }
        return instance;
    }

    /** The contact store that a contact sync reloads. */
    public Object getContacts() {
        return ContactManager.getInstance();
    }

    public Object getContactStore() {
        return getContacts();
    }

    public Object getSettings() {
        return getContacts();
    }

    public Object getContactFetchTask() {
        return getContacts();
    }

    /** The loaded user profile, or null before one was loaded. */
    public synchronized UserProfileData getUserProfile() {
        return userProfile;
    }

    public UserProfileData getUserProfileData() {
        return getUserProfile();
    }

    public UserProfileData getCurrentUser() {
        return getUserProfile();
    }

    public synchronized void setUserProfile(UserProfileData profile) {
        userProfile = profile;
    }

    /** The profile's user id, else the stored one. */
    public String getUserId() {
        UserProfileData profile = getUserProfile();
        if (profile != null && !TextUtils.isEmpty(profile.getUserId())) {
            return profile.getUserId();
        }
        return SharedPrefs.getUserId();
    }

    public synchronized void setStage(int newStage) {
        stage = newStage;
    }

    public synchronized int getStage() {
        return stage;
    }

    /** The known contact with this id as a chat partner, or null. */
    public ChatRoom findContact(String id) {
        Contact contact = ContactManager.getInstance().findContact(id);
        if (contact == null) {
            return null;
        }
        String jid = !TextUtils.isEmpty(contact.getJid()) ? contact.getJid() : id;
        return new ChatRoom(jid, !TextUtils.isEmpty(contact.getName()) ? contact.getName() : jid);
    }

    /** The XSI server while an account is signed in, else null. */
    public Object getXsiService() {
        return SignInService.getInstance().isAccountStored() ? XsiServer.getInstance() : null;
    }

    /** The voicemail service when voicemail is available, else null. */
    public Object getVoicemailConfig() {
        VoicemailManager voicemail = VoicemailManager.getInstance();
        return voicemail.isVoicemailAvailable() ? voicemail : null;
    }

    /**
     * The login of this session; before one was set, the stored account's (user id and "xspUrl")
     * while an account is stored, else null.
     */
    public synchronized LoginCredentials getLoginDetails() {
        if (loginRequest != null) {
            return loginRequest;
        }
        String userId = SharedPrefs.getUserId();
        if (SignInService.getInstance().isAccountStored() && !TextUtils.isEmpty(userId)) {
            return new LoginCredentials(userId, SharedPrefs.getString("xspUrl", null));
        }
        return null;
    }

    public synchronized void setLoginRequest(LoginCredentials request) {
        loginRequest = request;
    }

    /** True once the stored account is gone (signed out). */
    public boolean isLoggingOut() {
        return !SignInService.getInstance().isAccountStored();
    }

    /** Loads the profile again from the XSI server (kept when the server has none). */
    public void refreshSession() {
        UserProfileData fresh = XsiServer.getInstance().fetchProfile();
        if (fresh != null) {
            setUserProfile(fresh);
        }
    }

    /** The profile and the pullable call from the XSI server. */
    public Observable<AppHelper.Result> fetchUserProfile() {
        return fetchUserProfile(false);
    }

    /** The profile from the XSI server, with the pullable call unless profileOnly. */
    public Observable<AppHelper.Result> fetchUserProfile(boolean profileOnly) {
        return Observable.create(emitter -> {
            XsiServer xsi = XsiServer.getInstance();
            UserProfileData profile = xsi.fetchProfile();
            if (profile != null) {
                setUserProfile(profile);
            }
            PullCallDetails pullCall = profileOnly ? null : xsi.fetchPullCall();
            emitter.onNext(new AppHelper.Result(profile, pullCall));
            emitter.onComplete();
        });
    }

    /** The sign-in service's login token; an error when it has none. */
    public Observable<String> fetchLoginToken() {
        return Observable.create(emitter -> {
            String token = SignInService.getInstance().getLoginToken();
            if (TextUtils.isEmpty(token)) {
                emitter.onError(new IllegalStateException("No login token"));
            } else {
                emitter.onNext(token);
                emitter.onComplete();
            }
        });
    }
}
