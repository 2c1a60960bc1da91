/* Stand-in for the maker's common client library (not available): the callbacks the call stack makes on the home screen. */
package com.belrito.android.common.activity;

import com.belrito.android.common.calls.Call;

/**
 * Callbacks from the calling layer to the activity that hosts the calling screens.
 */
public interface ActivityListener {

    void onCallUpdated(Call call, boolean isIncoming);

    void showRoomParticipants(Call call);

    void showDialpadTab();

    void showCallLogTab();

    void showXsiCall();
}
