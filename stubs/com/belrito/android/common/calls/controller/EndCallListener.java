/* Stand-in for the maker's common client library (not available): told when a call ends. */
package com.belrito.android.common.calls.controller;

/**
 * Listener told when a call has ended.
 */
public interface EndCallListener {

    void onCallEnded();
}
