/* Stand-in for the XSI telephony server (outside service that cannot be had): holds the profile, pullable call, voicemail and call history a test may set and records what it is asked. */
package com.belrito.android.xsilibrary.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The XSI server: answers profile and call-pull requests from the state it holds and records
 * every request (e.g. "outgoingCallOption:2").
 */
public class XsiServer {

    private static XsiServer instance;

    private final List<String> requests = new ArrayList<>();
    private UserProfileData profile;
    private PullCallDetails pullCall;
    private VoicemailSettings voicemail;
    private List<String> callHistory;

    public static synchronized XsiServer getInstance() {
        if (instance == null) {
            instance = new XsiServer();
        }
        return instance;
    }

    public synchronized UserProfileData getProfile() {
        return profile;
    }

    public synchronized void setProfile(UserProfileData profile) {
        this.profile = profile;
    }

    public synchronized void setPullCall(PullCallDetails pullCall) {
        this.pullCall = pullCall;
    }

    /** Answers a profile request (recorded as "profile"). */
    public synchronized UserProfileData fetchProfile() {
        requests.add("profile");
        return profile;
    }

    public synchronized void setVoicemail(VoicemailSettings voicemail) {
        this.voicemail = voicemail;
    }

    /** Answers a voicemail request (recorded as "voicemail"); null when none is provisioned. */
    public synchronized VoicemailSettings fetchVoicemail() {
        requests.add("voicemail");
        return voicemail;
    }

    /** Answers a call-pull request (recorded as "pullCall"); null when nothing can be pulled. */
    public synchronized PullCallDetails fetchPullCall() {
        requests.add("pullCall");
        return pullCall;
    }

    public synchronized void setCallHistory(List<String> callHistory) {
        this.callHistory = callHistory;
    }

    /** Answers a call-history request (recorded as "callHistory"): the user's calls, one line each; null when none are held. */
    public synchronized List<String> fetchCallHistory() {
        requests.add("callHistory");
        return callHistory;
    }

    /** Records a request that changes server-side settings, e.g. "outgoingCallOption:2". */
    public synchronized void record(String request) {
        requests.add(request);
    }

    /** What the server was asked so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }
}
