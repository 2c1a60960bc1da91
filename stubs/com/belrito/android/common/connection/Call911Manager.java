/* Stand-in for the maker's common client library (not available): the emergency-calling check. */
package com.belrito.android.common.connection;

import android.app.Activity;

/**
 * Emergency-calling (911) address check.
 */
public final class Call911Manager {

    private Call911Manager() {
    }

    /**
     * Asks the user for an emergency address when the deployment needs one. The stand-in has no
     * emergency-calling configuration, so there is nothing to ask.
     */
    public static void checkEmergencyCalling(Activity activity) {
    }
}
