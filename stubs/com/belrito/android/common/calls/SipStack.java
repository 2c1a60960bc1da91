/* Stand-in for the SIP / telephony stack (outside code that cannot be had): records the call requests it gets. */
package com.belrito.android.common.calls;

import iris.core.services.calls.VoicemailManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The telephony stack: records dial, room and pull requests; whether a call is active is state a
 * test may set, and a call the remote side ends is reported to the app's VoicemailManager.
 */
public class SipStack {

    private static SipStack instance;

    private final List<String> requests = new ArrayList<>();
    private boolean activeCall;

    public static synchronized SipStack getInstance() {
        if (instance == null) {
            instance = new SipStack();
        }
        return instance;
    }

    /** Records "dial:&lt;number&gt;:&lt;mode&gt;". */
    public synchronized void dial(String number, int mode) {
        requests.add("dial:" + number + ":" + mode);
    }

    /** Records "room:&lt;roomId&gt;:&lt;mode&gt;". */
    public synchronized void callRoom(String roomId, int mode) {
        requests.add("room:" + roomId + ":" + mode);
    }

    /** Records "pull:&lt;number&gt;". */
    public synchronized void pull(String number) {
        requests.add("pull:" + number);
    }

    public synchronized boolean hasActiveCall() {
        return activeCall;
    }

    public synchronized void setActiveCall(boolean active) {
        this.activeCall = active;
    }

    /** The remote side hangs up: no call is in progress, and the app's call manager is told. */
    public void endCall() {
        setActiveCall(false);
        VoicemailManager.getInstance().notifyCallEnded();
    }

    /** What the stack was asked so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }
}
