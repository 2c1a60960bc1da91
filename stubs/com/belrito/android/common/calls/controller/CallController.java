/* Stand-in for the maker's common client library (not available): the controller between the calling screens and the telephony stack. */
package com.belrito.android.common.calls.controller;

import android.content.Intent;

import shared.android.core.base.config.UCConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the calling screens: holds the unified-communications configuration and records
 * the lifecycle requests it gets.
 */
public class CallController {

    private static CallController instance;

    private final UCConfiguration ucConfiguration = new UCConfiguration();
    private final List<String> requests = new ArrayList<>();

    public static synchronized CallController getInstance() {
        if (instance == null) {
            instance = new CallController();
        }
        return instance;
    }

    public UCConfiguration getUCConfiguration() {
        return ucConfiguration;
    }

    public synchronized void attach() {
        requests.add("attach");
    }

    public synchronized void refresh() {
        requests.add("refresh");
    }

    public synchronized void handleIntent(Intent intent) {
        requests.add("intent:" + (intent == null ? null : intent.getAction()));
    }

    public synchronized void pause() {
        requests.add("pause");
    }

    public synchronized void connect() {
        requests.add("connect");
    }

    /** What the controller was asked so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }
}
