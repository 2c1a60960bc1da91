package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.client.core.managers.ServiceManager;
import client.app.services.analytics.AnalyticsTracker;
import client.core.services.managers.AppStartup;
import client.core.services.managers.ChatRoomManager;

import com.belrito.android.common.calls.SipStack;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.VoicemailSettings;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;

import core.app.base.manager.MessageStore;

import messaging.client.core.manager.ContactManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.belrito.iris.TestSupport;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactRoom;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.AboutDialogFragment;
import org.belrito.iris.fragments.AnywhereFragment;
import org.belrito.iris.fragments.CallLogFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.DirectoryFragment;
import org.belrito.iris.fragments.FavoritesFragment;
import org.belrito.iris.fragments.GroupsFragment;
import org.belrito.iris.fragments.MessageFragment;
import org.belrito.iris.fragments.NewChatDialogFragment;
import org.belrito.iris.fragments.SettingsFragment;
import org.belrito.iris.fragments.UserProfileFragment;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.LoginFlags;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import iris.core.services.managers.ContentNotifier;

import sdk.iris.core.voicemail.VoicemailFragment;

/** Launch intents, parked intents and in-app deep links of HomeScreenActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchIntentTest {

    @Before
    public void setUp() {
        SignInService.getInstance().setAccountStored(true);
        // No config is cached or served at the start; tests that need immediate dialing put a
        // config first, while parkedIntentsAreReplayed relies on its absence.
        AppHelper.setConfigDetails(null);
        TestSupport.server().putConfig(null);
        SharedPrefs.putInt("landing_page", 0);
        // No call is active at the start of any test.
        SipStack.getInstance().setActiveCall(false);
    }

    private static Intent intent(String action) {
        return StartupLifecycleTest.intent(action);
    }

    private static Intent afterLogin() {
        // The launch_login extra separates these intents from a plain launch;
        // parkedIntentsAreReplayed removes it to check that a plain launch dials at once.
        return intent(null).putExtra("launch_login", true);
    }

    private static Fragment content(HomeScreenActivity activity) {
        return StartupLifecycleTest.frame(activity, R.id.content_frame);
    }

    private static Intent dial(String action, String type, String... recipients) {
        return afterLogin().putExtra("launch-action", action).putExtra("launch-type", type)
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList(recipients)));
    }

    private static int dials() {
        // Each request is recorded as a string such as "dial:5550100:1", so this is the number of
        // dials recorded so far.
        return SipStack.getInstance().requests().size();
    }

    @Test
    public void aMessageIdOpensThatMessage() {
        MessageBean message = new MessageBean();
        message.setMsgId("m-10");
        message.setWindowId("w-10");
        MessageStore.getInstance().saveMessage(message);
        // The message is saved before launch, and the msgId extra must open a MessageFragment
        // whose "message" argument equals it.
        HomeScreenActivity activity = TestSupport.launch(afterLogin().putExtra("msgId", "m-10")).get();
        assertTrue(TestSupport.waitFor(() -> content(activity) instanceof MessageFragment));
        Bundle args = content(activity).getArguments();
        assertEquals(message, args.getSerializable("message"));
        assertEquals(MessageFragment.TAG, content(activity).getTag());
    }

    @Test
    public void aThreadOpensItsNewestMessageOrAParticipantList() {
        MessageBean message = new MessageBean();
        message.setMsgId("m-11");
        message.setWindowId("thread-11");
        MessageStore.getInstance().saveMessage(message);
        // The threadId matches the window id of the saved message, so the newest message of that
        // thread is opened.
        HomeScreenActivity activity = TestSupport.launch(afterLogin()
                .putExtra("launch-action", "message").putExtra("threadId", "thread-11")).get();
        assertTrue(TestSupport.waitFor(() -> content(activity) instanceof MessageFragment));

        // No message in that thread, but recipients: a new chat with them is offered.
        HomeScreenActivity second = TestSupport.launch(afterLogin().putExtra("launch-action", "message")
                .putExtra("threadId", "none").putExtra("launch-type", "chat")
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList("ann@x")))).get();
        assertTrue(TestSupport.waitFor(() ->
                second.getSupportFragmentManager().findFragmentByTag(NewChatDialogFragment.TAG) != null));
        Bundle args = second.getSupportFragmentManager().findFragmentByTag(NewChatDialogFragment.TAG).getArguments();
        assertEquals(2, args.getInt("chat_type"));
    }

    @Test
    public void aCallIntentDialsOrPrefillsTheDialPad() {
        ConfigDetailsBean config = new ConfigDetailsBean();
        TestSupport.server().putConfig(config);
        int before = dials();
        // The recipient "555 0100" is dialed with the space stripped, as the recorded
        // "dial:5550100:1" shows.
        TestSupport.launch(dial("call", "number", "555 0100"));
        assertTrue(TestSupport.waitFor(() -> dials() > before));
        assertEquals("dial:5550100:1", SipStack.getInstance().requests().get(before));

        // An action the code does not support is logged and ignored.
        TestSupport.launch(dial("share", "number", "5550101"));
        // Checked right away without waiting, since nothing new may be recorded.
        assertEquals(before + 1, dials());

        // With dial-pad preview on, an empty action puts the number into ContentFragment's
        // arguments with AUTO_DIAL false instead of dialing. The default of true passed to
        // getBoolean makes a missing key fail the check.
        config.setPreviewUrlSchemeNumberToDialInDialPad(true);
        TestSupport.server().putConfig(config);
        // Makes the app fetch the changed config; the wait confirms the flag is in the cache
        // before the next launch.
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails().getPreviewUrlSchemeNumberToDialInDialPad()));
        HomeScreenActivity activity = TestSupport.launch(dial("", "number", "5550102")).get();
        assertEquals(before + 1, dials());
        Fragment pad = activity.getSupportFragmentManager().findFragmentByTag(ContentFragment.TAG);
        assertNotNull(pad);
        assertEquals("5550102", pad.getArguments().getString("NUMBER_TO_DIAL"));
        assertFalse(pad.getArguments().getBoolean("AUTO_DIAL", true));
    }

    @Test
    public void voicemailMissedCallsAndSettingsActions() {
        // Voicemail settings and a user profile are placed before launch, ahead of the
        // action_voicemail intent delivered below.
        XsiServer.getInstance().setVoicemail(new VoicemailSettings(true, true, null, 0, 0));
        AppStartup.getInstance().setUserProfile(new UserProfileData());
        ActivityController<HomeScreenActivity> controller = TestSupport.launch(null);
        HomeScreenActivity activity = controller.get();
        // newIntent delivers each action to the running activity instead of launching a new one.
        controller.newIntent(intent("action_voicemail"));
        TestSupport.idle();
        assertTrue(content(activity) instanceof VoicemailFragment);

        int asked = CallController.getInstance().requests().size();
        controller.newIntent(intent("action_missed_calls"));
        // Missed calls become a recorded CallController request rather than a fragment, and they
        // are checked without idling.
        assertEquals("intent:action_missed_calls", CallController.getInstance().requests().get(asked));

        controller.newIntent(intent("widget_settings"));
        TestSupport.idle();
        assertTrue(content(activity) instanceof SettingsFragment);
        // The widget entry is also logged as an analytics event with this exact text.
        assertTrue(AnalyticsTracker.getInstance().getEvents().contains(
                "event:Settings - Widget:call control settings - widget"));

        // The same action on the launch intent, at start-up.
        assertTrue(content(TestSupport.launch(intent("notification_settings")).get()) instanceof SettingsFragment);
    }

    private static void push(HomeScreenActivity activity, String type) {
        // Sends the push locally as the app's gcm broadcast, with a Bundle that carries only the
        // type, then idles so the receiver runs.
        Bundle message = new Bundle();
        message.putString("type", type);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(activity.getString(R.string.gcm_broadcast_event_name)).putExtra("message", message));
        TestSupport.idle();
    }

    @Test
    public void aGuestJoinIsActedOnWhenItsPushArrives() {
        // The mucgcjoin extra alone opens nothing at launch; the GcJoin push then opens
        // AnywhereFragment and makes room-14 active.
        HomeScreenActivity activity = TestSupport.launch(intent(null).putExtra("mucgcjoin", "room-14")).get();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AnywhereFragment.TAG));
        push(activity, "GcJoin");
        assertTrue(content(activity) instanceof AnywhereFragment);
        assertTrue(MessageStore.getInstance().isRoomActive("room-14"));

        // With the accept-invite extra as well, the MUC_JOIN_REQUEST push makes the room active
        // without AnywhereFragment and leaves no pending invite for it.
        HomeScreenActivity accepting = TestSupport.launch(intent(null).putExtra("mucgcjoin", "room-15")
                .putExtra("mucAcceptGcJoinInviteNotification", "room-15")).get();
        push(accepting, "MUC_JOIN_REQUEST");
        assertTrue(MessageStore.getInstance().isRoomActive("room-15"));
        assertNull(accepting.getSupportFragmentManager().findFragmentByTag(AnywhereFragment.TAG));
        assertFalse(ChatRoomManager.getInstance().getPendingInvites().contains("room-15"));
    }

    @Test
    public void inAppDeepLinksOpenTheirScreens() {
        XsiServer.getInstance().setVoicemail(new VoicemailSettings(true, true, null, 0, 0));
        AppStartup.getInstance().setUserProfile(new UserProfileData());
        HomeScreenActivity activity = TestSupport.launch(null).get();
        // Each row pairs a host with the tag expected afterwards; a null tag means only the true
        // return and the OK analytics event are checked. Here "settings" maps to CallLogFragment's
        // tag and "availability" to SettingsFragment's.
        String[][] table = {{"dialpad", ContentFragment.TAG}, {"directory", DirectoryFragment.TAG},
                {"favorites", FavoritesFragment.TAG}, {"groups", GroupsFragment.TAG},
                {"voicemail", VoicemailFragment.TAG}, {"settings", CallLogFragment.TAG},
                {"callsettings", CallSettingsFragment.TAG}, {"about", AboutDialogFragment.TAG},
                {"availability", SettingsFragment.TAG}, {"profile", UserProfileFragment.TAG},
                {"messages", null}, {"callroom", null}, {"callhistory", null}, {"location", null}};
        for (String[] row : table) {
            Uri uri = Uri.parse("iris://" + row[0]);
            // The host is the assertion message, so a failure names its row.
            assertTrue(row[0], activity.handleDeepLink(uri, null));
            TestSupport.idle();
            assertTrue(row[0], AnalyticsTracker.getInstance().getEvents().contains("deeplink:" + uri + ":OK"));
            if (row[1] != null) {
                assertNotNull(row[0], activity.getSupportFragmentManager().findFragmentByTag(row[1]));
            }
        }
        // "location" shares the logs.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // An unknown host returns false and opens nothing.
        int fragments = activity.getSupportFragmentManager().getFragments().size();
        assertFalse(activity.handleDeepLink(Uri.parse("iris://nowhere"), null));
        TestSupport.idle();
        assertEquals(fragments, activity.getSupportFragmentManager().getFragments().size());
        // getNextStartedActivity removes what it returns, so the chooser read above leaves nothing
        // unless the unknown link started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void parkedIntentsAreReplayed() {
        // No config yet: the call intent is parked, not dialed. This instance starts the fast login
        // and so observes the call-settings completion.
        LoginFlags.fastLoginStarted.set(false);
        // Counts are taken after the flag reset; the first launch has no config and so must not
        // dial.
        int before = dials();
        HomeScreenActivity activity = TestSupport.launch(dial("call", "number", "5550160")).get();
        assertEquals(before, dials());
        // Call settings completed: the parked intent runs.
        ContentNotifier.getInstance().notifyChange(Uri.parse("observer:callsettingsCompleted"));
        TestSupport.idle();
        assertEquals("dial:5550160:1", SipStack.getInstance().requests().get(before));

        // Parked again on another screen; the config arrives while it is paused: the intent is kept
        // and handled on the next resume.
        ActivityController<HomeScreenActivity> controller = TestSupport.launch(dial("call", "number", "5550161")).pause();
        assertEquals(before + 1, dials());
        TestSupport.server().putConfig(new ConfigDetailsBean());
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails() != null));
        // The sleep gives off-thread work time to run, so an unchanged count below shows the
        // paused instance kept its intent instead of dialing.
        SystemClock.sleep(300);
        TestSupport.idle();
        assertEquals(before + 1, dials());
        // Resuming is what replays the kept intent, giving the next dial at index before + 1.
        controller.resume().postResume();
        TestSupport.idle();
        assertEquals("dial:5550161:1", SipStack.getInstance().requests().get(before + 1));

        // A plain launch acts on its intent.
        Intent call = dial("call", "number", "5550162");
        // Without launch_login the launch dials at once, which is checked without any waiting.
        call.removeExtra("launch_login");
        TestSupport.launch(call);
        assertEquals("dial:5550162:1", SipStack.getInstance().requests().get(before + 2));
    }

    @Test
    public void aKnownContactIsCalledOnItsNumberOrItsRoomBridge() {
        // A config is present, so these calls are dialed rather than parked.
        TestSupport.server().putConfig(new ConfigDetailsBean());
        Contact ann = new Contact("ann@x", "Ann");
        ann.setPhoneNumber(Contact.PHONE_WORK, "555 0120");
        // Two rooms of types 1 and 3; only the type-3 room's bridge is expected, "555-0199"
        // normalized to 5550199.
        ann.setRooms(new ArrayList<>(Arrays.asList(new ContactRoom(1, "r1", "5550198"),
                new ContactRoom(3, "r3", "555-0199"))));
        ContactManager.getInstance().addContact(ann, "ann@x");
        int before = dials();
        // "contact": the contact's own number, rooms are not looked at.
        ActivityController<HomeScreenActivity> contact = TestSupport.launch(dial("call", "contact", "ann@x"));
        assertTrue(TestSupport.waitFor(() -> dials() > before));
        assertEquals("dial:5550120:1", SipStack.getInstance().requests().get(before));
        assertFalse(AnalyticsTracker.getInstance().getEvents().contains("deeplink-call"));
        // Any other type: the type-3 room's bridge, through the contact.
        ActivityController<HomeScreenActivity> room = TestSupport.launch(dial("", "room", "ann@x"));
        assertEquals("dial:5550199:1", SipStack.getInstance().requests().get(before + 1));
        assertTrue(AnalyticsTracker.getInstance().getEvents().contains("deeplink-call"));
        assertEquals(before + 2, dials());
        // Closed, so that no later call-settings completion replays these intents.
        contact.pause().stop().destroy();
        room.pause().stop().destroy();
    }
}
