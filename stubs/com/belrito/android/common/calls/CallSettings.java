/* Stand-in for the maker's common client library (not available): the user's call settings. */
package com.belrito.android.common.calls;

/**
 * The user's call settings: outgoing call option and own phone number.
 */
public class CallSettings {

    private static CallSettings instance;

    private int outgoingCallOption;
    private String ownPhoneNumber;

    public static synchronized CallSettings getInstance() {
        if (instance == null) {
            instance = new CallSettings();
        }
        return instance;
    }

    public synchronized int getOutgoingCallOption() {
        return outgoingCallOption;
    }

    public synchronized void setOutgoingCallOption(int option) {
        this.outgoingCallOption = option;
    }

    public synchronized String getOwnPhoneNumber() {
        return ownPhoneNumber;
    }

    public synchronized void setOwnPhoneNumber(String number) {
        this.ownPhoneNumber = number;
    }
}
