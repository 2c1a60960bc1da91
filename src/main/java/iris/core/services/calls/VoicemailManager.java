package iris.core.services.calls;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.SipStack;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.common.calls.controller.EndCallListener;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.core.VoicemailSettings;
import com.belrito.android.xsilibrary.core.XsiServer;

import android.app.Activity;
import android.text.TextUtils;
import client.core.services.listeners.ActivityCallbacks;
import common.android.app.logging.Logger;

/**
 * Calling and voicemail state: VoIP from the UMS config, calls from the SIP stack, voicemail from the
 * XSI server (kept in prefs).
 */
public class VoicemailManager {

    private static final String TAG = "VoicemailManager";

    private static VoicemailManager instance;

    private final List<EndCallListener> endCallListeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private ActivityCallbacks callListener;
    private boolean activeViewShown;
    private long pollInterval;
    private long refreshInterval;

    public static synchronized VoicemailManager getInstance() {
        if (instance == null) {
            instance = new VoicemailManager();
        }
        return instance;
    }

    public static synchronized boolean isCreated() {
        return instance != null;
    }

    /** Created, and an account is signed in. */
    public static boolean isInitialized() {
        return isCreated() && SignInService.getInstance().isAccountStored();
    }

    /** Voicemail is enabled and has a number to call. */
    public static boolean hasVoicemailAccess() {
        VoicemailManager manager = getInstance();
        return manager.isVoicemailEnabled() && !TextUtils.isEmpty(manager.getVoicemailNumber());
    }

    /** VoIP calling is enabled in the UMS config. */
    public static boolean isEnabled() {
        ConfigDetailsBean config = AppHelper.getConfigDetails();
        return config != null && config.isCallVoipEnabled();
    }

    public CallController getController(Activity host) {
        setActivity(host);
        return CallController.getInstance();
    }

    public CallController getCallController(Activity host) {
        return getController(host);
    }

    public CallController forListener(Activity host) {
        return getController(host);
    }

    /** A call is in progress. */
    public boolean isActive() {
        return SipStack.getInstance().hasActiveCall();
    }

    /** Brings the in-call view to the front (while a call is in progress). */
    public synchronized void showActiveView() {
        activeViewShown = isActive();
        Logger.debug(TAG, "Show active call view: " + activeViewShown);
    }

    public void refreshView() {
        Logger.debug(TAG, "Refresh call view");
    }

    /** Lets go of the screen; a release for the background keeps the in-call view state. */
    public synchronized void release(boolean background) {
        activity = new WeakReference<>(null);
        if (!background) {
            activeViewShown = false;
        }
    }

    /** Re-reads the call state: the in-call view closes once no call is in progress. */
    public synchronized void refresh() {
        if (!isActive()) {
            activeViewShown = false;
        }
        loadVoicemail();
    }

    /**
     * Keeps the voicemail the XSI server provisions (while signed in) in the voicemail prefs; the
     * home screen redraws its menu state on a change of service and its badge on a changed count.
     */
    private void loadVoicemail() {
        VoicemailSettings voicemail = SignInService.getInstance().isAccountStored() ? XsiServer.getInstance().fetchVoicemail() : null;
        if (voicemail == null) {
            return;
        }
        boolean enabledChanged = voicemail.isEnabled() != isVoicemailEnabled();
        boolean countChanged = voicemail.getCount() != getVoicemailCount() || voicemail.getUnreadCount() != getUnreadVoicemailCount();
        SharedPrefs.putBoolean("voicemailEnabled", voicemail.isEnabled());
        SharedPrefs.putBoolean("visualVoicemailEnabled", voicemail.isVisualEnabled());
        SharedPrefs.putString("voicemailNumber", voicemail.getNumber());
        SharedPrefs.putInt("voicemailCount", voicemail.getCount());
        SharedPrefs.putInt("voicemailUnreadCount", voicemail.getUnreadCount());
        Activity host = activity.get();
        if (enabledChanged && host instanceof HomeScreenActivity) {
            ((HomeScreenActivity) host).postMenuStateRefresh();
        }
        if (countChanged && host instanceof HomeScreenActivity) {
            host.runOnUiThread(((HomeScreenActivity) host)::onVoiceMailCountChanged);
        }
    }

    public void update() {
        refresh();
    }

    /** A call is still in progress. */
    public boolean hasPending() {
        return isActive();
    }

    public String getCallTitle(Call call) {
        return call == null ? null : call.getTitle();
    }

    public boolean isVoicemailFragmentEnabled() {
        return isVoicemailEnabled() && SharedPrefs.getBoolean("visualVoicemailEnabled", false);
    }

    public String getVoicemailNumber() {
        return SharedPrefs.getString("voicemailNumber", null);
    }

    public boolean isVoipAllowed() {
        return isEnabled();
    }

    public void refreshCallSettings() {
        Logger.debug(TAG, "Call settings refreshed");
    }

    public boolean isVoicemailDisabled() {
        return !isVoicemailEnabled();
    }

    public int getUnreadVoicemailCount() {
        return SharedPrefs.getInt("voicemailUnreadCount", 0);
    }

    public int getVoicemailCount() {
        return SharedPrefs.getInt("voicemailCount", 0);
    }

    public boolean isVoipCallingEnabled() {
        return isEnabled();
    }

    public boolean isInCall() {
        return isActive();
    }

    public void refreshCalls() {
        refresh();
    }

    public synchronized void setActivity(Activity host) {
        activity = new WeakReference<>(host);
    }

    public synchronized void setCallListener(ActivityCallbacks listener) {
        callListener = listener;
    }

    public boolean isVoicemailAvailable() {
        return isVoicemailFragmentEnabled() || hasVoicemailAccess();
    }

    /**
     * Voicemail is provisioned (pref "voicemailEnabled"; the other voicemail prefs read here are
     * "visualVoicemailEnabled", "voicemailNumber", "voicemailCount" and "voicemailUnreadCount",
     * all written by loadVoicemail).
     */
    public boolean isVoicemailEnabled() {
        return SharedPrefs.getBoolean("voicemailEnabled", false);
    }

    /** There are voicemail messages. */
    public boolean hasVoicemail() {
        return getVoicemailCount() > 0;
    }

    public void prepareNewCall() {
        Logger.debug(TAG, "Preparing a new call");
    }

    public synchronized void setPollInterval(long intervalMillis) {
        pollInterval = intervalMillis;
    }

    /** Sets how often the voicemail is read again (the app sets it at sign-in); it is read now. */
    public void setRefreshInterval(long intervalMillis) {
        synchronized (this) {
            refreshInterval = intervalMillis;
        }
        refresh();
    }

    /** The in-call view is shown. */
    public synchronized boolean isShowing() {
        return activeViewShown && isActive();
    }

    public synchronized void hide() {
        activeViewShown = false;
    }

    /** Shows the call that the XSI server reports (the in-call view, when a call is in progress). */
    public void showXsiCall() {
        showActiveView();
    }

    public void addEndCallListener(EndCallListener listener) {
        if (listener != null && !endCallListeners.contains(listener)) {
            endCallListeners.add(listener);
        }
    }

    public void removeEndCallListener(EndCallListener listener) {
        endCallListeners.remove(listener);
    }

    /** The call ended: the in-call view closes, and every end-call listener and the call listener are told. */
    public void notifyCallEnded() {
        ActivityCallbacks screen;
        synchronized (this) {
            activeViewShown = false;
            screen = callListener;
        }
        for (EndCallListener listener : endCallListeners) {
            listener.onCallEnded();
        }
        if (screen != null) {
            screen.onCallEnded();
        }
    }
}
