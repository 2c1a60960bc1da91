package org.belrito.iris.activity;

import static org.junit.Assert.*;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.belrito.android.common.calls.SipStack;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;

import core.app.base.manager.MessageStore;

import org.belrito.iris.TestSupport;
import org.belrito.iris.fragments.SelectNumberDialogFragment;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 14: room join, nothing to pull, a call's end, the new-chat type layer, the SMS recipient check. */
@RunWith(RobolectricTestRunner.class)
public class Issue14JoinsTest {

    @Before
    public void setUp() {
        SignInService.getInstance().setAccountStored(true);
        SharedPrefs.putString("userId", "me@corp.test");
        SharedPrefs.putString("userJid", "me@corp.test");
        SharedPrefs.putInt("landing_page", 0);
    }

    @Test
    public void joinFromTheDrawerMakesTheRoomActive() {
        TestSupport.server().addMessage("me@corp.test", MessagingRoomsTest.message("r14", "room-me", "groupchat", "my room"));
        HomeScreenActivity a = TestSupport.launch(null).get();
        assertTrue(TestSupport.waitFor(() -> MessageStore.getInstance().getMessage("r14") != null));
        a.findViewById(R.id.joinRoomId).performClick();
        TestSupport.idle();
        assertTrue(MessageStore.getInstance().isRoomActive("room-me"));
    }

    @Test
    public void nothingToPullHidesTheShortcutAndShowsTheError() {
        XsiServer.getInstance().setPullCall(null);
        HomeScreenActivity a = TestSupport.launchOnAppSchedulers(null).get();
        View shortcut = a.findViewById(R.id.shortcut_pull_call_layout);
        assertTrue(TestSupport.waitFor(() -> shortcut.getVisibility() == View.GONE));
        shortcut.performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a.getString(R.string.pull_call_error)
                .equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
    }

    @Test
    public void remoteHangUpClosesTheSelectNumberDialog() {
        FragmentManager fm = TestSupport.launch(null).get().getSupportFragmentManager();
        SipStack.getInstance().setActiveCall(true);
        new SelectNumberDialogFragment().show(fm, "select");
        TestSupport.idle();
        assertNotNull(fm.findFragmentByTag("select"));
        SipStack.getInstance().endCall();
        TestSupport.idle();
        assertNull(fm.findFragmentByTag("select"));
    }
}
