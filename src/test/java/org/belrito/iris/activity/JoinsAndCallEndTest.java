package org.belrito.iris.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.core.managers.ServiceManager;

import com.belrito.android.common.calls.SipStack;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;

import core.app.base.manager.MessageStore;

import org.belrito.iris.TestSupport;
import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.NewChatDialogFragment;
import org.belrito.iris.fragments.SelectNumberDialogFragment;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shared.android.kit.model.contact.ContactModel;

/** Room join, nothing to pull, a call's end, the new-chat type layer, the SMS recipient check. */
@RunWith(RobolectricTestRunner.class)
public class JoinsAndCallEndTest {

    @Before
    public void setUp() {
        SignInService.getInstance().setAccountStored(true);
        // userId and userJid hold the same address, and landing_page 0 fixes the landing screen
        // for every test.
        SharedPrefs.putString("userId", "me@corp.test");
        SharedPrefs.putString("userJid", "me@corp.test");
        SharedPrefs.putInt("landing_page", 0);
    }

    @Test
    public void joinFromTheDrawerMakesTheRoomActive() {
        // The message, built by MessagingRoomsTest's helper, belongs to room-me, the room the join
        // view must then make active.
        TestSupport.server().addMessage("me@corp.test", MessagingRoomsTest.message("r14", "room-me", "groupchat", "my room"));
        HomeScreenActivity a = TestSupport.launch(null).get();
        // The join is clicked only once the message is in the store.
        assertTrue(TestSupport.waitFor(() -> MessageStore.getInstance().getMessage("r14") != null));
        a.findViewById(R.id.joinRoomId).performClick();
        TestSupport.idle();
        assertTrue(MessageStore.getInstance().isRoomActive("room-me"));
    }

    @Test
    public void nothingToPullHidesTheShortcutAndShowsTheError() {
        // With no call to pull, the shortcut must become GONE, and a click on it must still raise
        // the pull_call_error dialog.
        XsiServer.getInstance().setPullCall(null);
        HomeScreenActivity a = TestSupport.launchOnAppSchedulers(null).get();
        View shortcut = a.findViewById(R.id.shortcut_pull_call_layout);
        assertTrue(TestSupport.waitFor(() -> shortcut.getVisibility() == View.GONE));
        // performClick fires on a GONE view as well, so this reaches the click handler directly.
        shortcut.performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a.getString(R.string.pull_call_error)
                .equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        // The config's menu rebuild (VoIP row added) keeps the pull row out, as the shortcut is.
        ConfigDetailsBean config = new ConfigDetailsBean();
        config.setCallVoipEnabled(true);
        TestSupport.server().putConfig(config);
        // Makes the app fetch the new config and rebuild the drawer; waiting for row 1027 shows
        // the rebuild has happened before row 1029 is checked absent.
        ServiceManager.getInstance().refreshConfig();
        MenuAdapter menu = (MenuAdapter) ((RecyclerView) a.findViewById(R.id.RecyclerView)).getAdapter();
        assertTrue(TestSupport.waitFor(() -> menu.findItem(1027) != null));
        assertNull(menu.findItem(1029));
    }

    @Test
    public void remoteHangUpClosesTheSelectNumberDialog() {
        FragmentManager fm = TestSupport.launch(null).get().getSupportFragmentManager();
        // A call is marked active before the dialog shows, and endCall below must then remove the
        // dialog.
        SipStack.getInstance().setActiveCall(true);
        new SelectNumberDialogFragment().show(fm, "select");
        TestSupport.idle();
        assertNotNull(fm.findFragmentByTag("select"));
        SipStack.getInstance().endCall();
        TestSupport.idle();
        assertNull(fm.findFragmentByTag("select"));
    }

    /** Opens the new-chat dialog of the type as the app does, types the text and taps Send. */
    static View newChat(HomeScreenActivity a, int type, ContactModel member, int layerChoice, String text) {
        // A null member becomes a null list, not an empty one.
        a.launchNewChat(false, member == null ? null : java.util.Collections.singletonList(member), type, null);
        TestSupport.idle();
        View v = a.getSupportFragmentManager().findFragmentByTag(NewChatDialogFragment.TAG).getView();
        // A layerChoice of 0 keeps the given type; any other value is a view id, clicked after the
        // layer is opened from the toolbar title.
        if (layerChoice != 0) {
            v.findViewById(R.id.toolbar_title).performClick();
            v.findViewById(layerChoice).performClick();
        }
        ((TextView) v.findViewById(R.id.messageComposeEdtText)).setText(text);
        return v;
    }

    @Test
    public void newBroadcastFromTheLayerIsSentAsABroadcast() {
        HomeScreenActivity a = TestSupport.launch(null).get();
        ContactModel bob = new ContactModel();
        bob.setJid("bob@corp.test");
        // Counting sent messages first lets the test read the new one at index before, whatever
        // the server already holds.
        int before = TestSupport.server().sentMessages().size();
        newChat(a, 2, bob, R.id.new_broadcast, "to you all").findViewById(R.id.sendMessage).performClick();
        assertTrue(TestSupport.waitFor(() -> TestSupport.server().sentMessages().size() == before + 1));
        MessageBean m = TestSupport.server().sentMessages().get(before).getMessage();
        // Chosen from the layer, the chat goes out as "groupalert" with two members, although only
        // bob was passed in.
        assertEquals("groupalert", m.getType());
        assertEquals(2, m.getMembers().size());
    }

    @Test
    public void invalidSmsNumberIsRefused() {
        HomeScreenActivity a = TestSupport.launch(null).get();
        int before = TestSupport.server().sentMessages().size();
        // Type 16, with no member and no layer choice; the recipient field is then given a
        // two-digit number.
        View v = newChat(a, 16, null, 0, "sms text");
        ((TextView) v.findViewById(R.id.smsTo)).setText("12");
        v.findViewById(R.id.sendMessage).performClick();
        TestSupport.idle();
        // The refusal shows as a chat_error toast, and no message is added on the server.
        assertEquals(a.getString(R.string.chat_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestSupport.server().sentMessages().size());
    }
}
