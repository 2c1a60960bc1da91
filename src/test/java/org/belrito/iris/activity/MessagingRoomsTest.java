/*
 * Drives HomeScreenActivity through its messaging entry points and checks which fragments,
 * arguments and back-stack entries they leave behind. setUp stores a signed-in account, the user
 * ids and landing page 0 in SharedPrefs before launch, so every test starts from the same home
 * screen. The helpers build MessageBean fixtures, look up the content frame after idling, and
 * count back-stack entries by name. Several tests first seed MessageStore or the TestSupport
 * server, because the activity reads rooms, messages and config from those shared singletons and
 * not from the test itself.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.client.core.managers.ServiceManager;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.SipStack;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.ucaas.connect.R;

import core.app.base.manager.MessageStore;
import client.core.services.messaging.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.belrito.iris.TestSupport;
import org.belrito.iris.datamodel.db.GroupData;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.*;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shared.android.base.model.conference.Participant;

/** Conversations, the message list, rooms and the content openers of HomeScreenActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessagingRoomsTest {
    /**
     * The launched activity and its support FragmentManager, which the helpers below share; setUp
     * replaces both for each test.
     */
    HomeScreenActivity activity;
    FragmentManager fm;

    @Before
    public void setUp() {
        SignInService.getInstance().setAccountStored(true);
        SharedPrefs.putString("userId", "me@corp.test");
        SharedPrefs.putString("userJid", "me@corp.test");
        SharedPrefs.putInt("landing_page", 0);
        activity = TestSupport.launch(null).get();
        fm = activity.getSupportFragmentManager();
    }

    /**
     * Builds a fixture sent from ann to the signed-in user. The window is the conversation or room
     * id the activity keys on, and the type is "chat" for one-to-one messages or "groupchat" for
     * room messages in these tests.
     */
    static MessageBean message(String id, String window, String type, String body) {
        MessageBean m = new MessageBean();
        m.setMsgId(id);
        m.setWindowId(window);
        m.setFrom("ann@corp.test");
        m.setTo("me@corp.test");
        m.setType(type);
        m.setBody(body);
        return m;
    }

    /**
     * Fragment transactions commit asynchronously, so the helper idles first to let
     * findFragmentById see the latest replace; it returns null when the content frame is empty.
     */
    Fragment content() {
        TestSupport.idle();
        return fm.findFragmentById(R.id.content_frame);
    }

    /**
     * Counts back-stack entries whose name equals tag, which proves that a repeated open adds no
     * second entry; tag must be non-null because equals is called on it.
     */
    int entries(String tag) {
        int n = 0;
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) if (tag.equals(fm.getBackStackEntryAt(i).getName())) n++;
        return n;
    }

    @Test
    public void openMessageShowsOneConversationScreen() {
        MessageBean m = message("m1", "ann@corp.test", "chat", "hi");
        // The same message is opened twice, the second time with launch mode 3. One
        // MessageFragment must remain, carrying the second call's launch mode and no action
        // string.
        activity.openMessage(m);
        TestSupport.idle();
        activity.openMessage(m, 3);
        Fragment f = content();
        assertTrue(f instanceof MessageFragment);
        assertEquals(MessageFragment.TAG, f.getTag());
        assertEquals(m.getMsgId(), ((MessageBean) f.getArguments().getSerializable("message")).getMsgId());
        assertEquals(3, f.getArguments().getInt("launch_mode"));
        assertNull(f.getArguments().getString("actionString"));
        // Exactly one entry named MessageFragment.TAG shows that the second open replaced the
        // first one instead of stacking on top of it.
        assertEquals(1, entries(MessageFragment.TAG));
    }

    @Test
    public void messageListShowsAndRefreshesFromTheServer() {
        // showMessages puts MainFragment in the menu frame, not in the content frame.
        activity.showMessages();
        TestSupport.idle();
        Fragment list = fm.findFragmentById(R.id.menu_frame);
        assertTrue(list instanceof MainFragment);
        MessageBean m = message("srv-1", "zed@corp.test", "chat", "fetched body");
        // The message exists only on the test server, so refreshMessages must fetch it; waitFor
        // polls until MessageStore holds it, because the fetch completes outside this call.
        TestSupport.server().addMessage("me@corp.test", m);
        UserSession.getInstance().refreshMessages();
        assertTrue(TestSupport.waitFor(() -> MessageStore.getInstance().getMessage("srv-1") != null));
        // The refresh flag makes the list re-read the store. The loop then scans the toString of
        // every adapter row for the fetched body, so the check does not depend on the row's
        // position.
        activity.setRefreshMessages(true);
        ListView rows = (ListView) list.getView();
        boolean shown = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) shown |= rows.getAdapter().getItem(i).toString().contains("fetched body");
        assertTrue(shown);
    }

    @Test
    public void joinRoomByNameOpensTheRoomToJoin() {
        // An empty room name with a null domain must open no conversation.
        activity.joinRoom("", null);
        assertFalse(content() instanceof MessageFragment);
        // Saving a groupchat message first gives the store a room with window "team-room" for
        // joinRoom to find.
        MessageStore.getInstance().saveMessage(message("r1", "team-room", "groupchat", "room talk"));
        activity.joinRoom("team-room", "corp.test");
        Fragment f = content();
        assertTrue(f instanceof MessageFragment);
        assertEquals("join", f.getArguments().getString("actionString"));
        // Joining the same room a second time must keep the identical fragment instance rather
        // than create a new one.
        activity.joinRoom("team-room", "corp.test");
        assertSame(f, content());
    }

    @Test
    public void callMyRoomFromTheDrawer() {
        // Earlier SIP requests are counted so that the assertions look only at the two requests
        // this test adds.
        int before = SipStack.getInstance().requests().size();
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.DrawerLayout)).openDrawer(android.view.Gravity.START, false);
        TestSupport.idle();
        // A click and a long click on the same drawer row each send one request for the user's own
        // room. The two requests differ only in their trailing number: 1 for the click and 4097
        // for the long click.
        activity.findViewById(R.id.callRoomId).performClick();
        activity.findViewById(R.id.callRoomId).performLongClick();
        List<String> r = SipStack.getInstance().requests();
        assertEquals(before + 2, r.size());
        assertEquals("room:room-me:1", r.get(before));
        assertEquals("room:room-me:4097", r.get(before + 1));
    }

    @Test
    public void joinAndLeaveMyRoomFromTheDrawer() {
        // The room must exist in the store before the join button can open it; while the room is
        // inactive, a click opens a MessageFragment with action "join".
        MessageStore.getInstance().saveMessage(message("r2", "room-me", "groupchat", "my room"));
        activity.findViewById(R.id.joinRoomId).performClick();
        Fragment f = content();
        assertTrue(f instanceof MessageFragment);
        assertEquals("join", f.getArguments().getString("actionString"));

        // Once the room is joined, the same button leaves it, so the store then reports the room
        // as inactive.
        MessageStore.getInstance().joinRoom("room-me");
        activity.findViewById(R.id.joinRoomId).performClick();
        assertFalse(MessageStore.getInstance().isRoomActive("room-me"));

        // A config with room type 2 is served and fetched, and waitFor polls until the refresh
        // writes roomType to SharedPrefs (the read defaults to 1). With that room type the button
        // shows only the room_info_not_available toast.
        ConfigDetailsBean config = new ConfigDetailsBean();
        config.setRoomType(2);
        TestSupport.server().putConfig(config);
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> SharedPrefs.getInt("roomType", 1) == 2));
        activity.findViewById(R.id.joinRoomId).performClick();
        assertEquals(activity.getString(R.string.room_info_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void participantsOfGroupAndConferenceCalls() {
        // showRoomParticipants finds the room through the call title. The title is built from the
        // others_room string with ann's address, which matches the sender of the saved groupchat
        // message, and the fragment receives that message's window id as roomId.
        MessageBean group = message("g1", "grp-window", "groupchat", "x");
        MessageStore.getInstance().saveMessage(group);
        Call call = new Call();
        String title = activity.getString(R.string.others_room, "ann@corp.test");
        call.setTitle(title);
        activity.showRoomParticipants(call);
        TestSupport.idle();
        Fragment p = fm.findFragmentByTag(ParticipantsFragment.TAG);
        assertNotNull(p);
        assertEquals(title, p.getArguments().getString("toolbartitle"));
        assertEquals("grp-window", p.getArguments().getString("roomId"));

        // Conference participants go to the content frame as a serializable list equal to the one
        // passed in.
        Vector<Participant> people = new Vector<>();
        people.add(new Participant("Ann", "100"));
        activity.showConferenceParticipants(people);
        Fragment c = content();
        assertTrue(c instanceof ConferenceParticipantsFragment);
        assertEquals(people, c.getArguments().getSerializable("participantlist"));
    }

    @Test
    public void contentOpenersShowTheirScreens() {
        // Each opener replaces the content frame, and the checks run in sequence, so each one
        // asserts the fragment of the latest call; showMainFragment(null) ends on
        // DirectoryFragment.
        activity.showGroupMember(null, new GroupData("g", "Group"));
        assertTrue(content() instanceof GroupMemberFragment);
        activity.launchHubScreen(null);
        assertEquals(HubFragment.TAG, content().getTag());
        activity.launchMeetingScreen(null);
        assertEquals(MeetingFragment.TAG, content().getTag());
        activity.showMainFragment(null);
        assertEquals(DirectoryFragment.TAG, content().getTag());
        // Dialog fragments sit in no frame, so these checks look them up by tag instead.
        activity.showOptionsDialog();
        TestSupport.idle();
        assertNotNull(fm.findFragmentByTag(OptionsDialogFragment.TAG));
        Bundle b = new Bundle();
        b.putString("contactId", "bob@corp.test");
        activity.showContactProfile(b);
        TestSupport.idle();
        assertNotNull(fm.findFragmentByTag("ContactDetailDialogFragment"));

        // With sort settings on and first-name-first off, loadContactSortSettings copies the pref
        // into the static AppHelper.displayFirstNameFirst.
        SharedPrefs.putBoolean("contactDisplaySortSettings", true);
        SharedPrefs.putBoolean("displayFirstNameFirst", false);
        activity.loadContactSortSettings();
        assertFalse(AppHelper.displayFirstNameFirst);
    }
}
