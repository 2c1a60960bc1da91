/*
 * Robolectric tests that launch HomeScreenActivity and drive its call entry points: dial pad, new
 * call, transfer and conference, the call progress bar, call history, voicemail, pull call, the
 * call settings screens and the VoIP drawer row. Each test asserts the fragment in content_frame,
 * the name of the top back-stack entry, or the requests that the SipStack and XsiServer singletons
 * record. setUp clears the stored config before every launch. voip() pushes a config through the
 * test server and then polls until AppHelper reflects it, so tests that call it must finish before
 * they check anything that depends on VoIP.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.core.managers.ServiceManager;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.calls.SipStack;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.core.PullCallDetails;
import com.belrito.android.xsilibrary.core.VoicemailSettings;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;

import iris.core.services.calls.VoicemailManager;

import sdk.iris.core.voicemail.VoicemailFragment;

import org.belrito.iris.TestSupport;
import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.fragments.*;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Dial pad, calls, call progress, call history, voicemail, pull call, call settings, VoIP row. */
@RunWith(RobolectricTestRunner.class)
public class CallsVoicemailTest {

    /**
     * Kept so that tests can cycle the activity through pause and resume after they change
     * voicemail settings.
     */
    private ActivityController<HomeScreenActivity> c;
    private HomeScreenActivity a;

    @Before
    public void setUp() {
        // Clears the landing page and both config stores before launch; otherwise a config served
        // by an earlier test would carry over and change the initial menu.
        SharedPrefs.putInt("landing_page", 0);
        AppHelper.setConfigDetails(null);
        TestSupport.server().putConfig(null);
        c = TestSupport.launch(null);
        a = c.get();
    }

    private Fragment content() {
        // Runs the main looper first so that pending fragment transactions commit before the
        // lookup.
        TestSupport.idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String topEntry() {
        FragmentManager fm = a.getSupportFragmentManager();
        // Needs at least one back-stack entry, because index -1 is out of range on an empty stack.
        return fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
    }

    /**
     * Sets the VoIP flag on a fresh config, with the dial pad display enabled, and makes the app
     * refetch it from the test server.
     */
    private static void voip(boolean on) {
        ConfigDetailsBean config = new ConfigDetailsBean();
        config.setCallVoipEnabled(on);
        config.setDialpadDisplayEnabled(true);
        TestSupport.server().putConfig(config);
        ServiceManager.getInstance().refreshConfig();
        // The refresh result is polled for rather than read at once, and the assertion fails if
        // the flag never reaches the requested value.
        assertTrue(TestSupport.waitFor(() -> AppHelper.isVoipEnabled() == on));
    }

    private MenuAdapter menu() {
        return (MenuAdapter) ((RecyclerView) a.findViewById(R.id.RecyclerView)).getAdapter();
    }

    @Test
    public void dialPadOpeners() {
        a.showDialPad(null, null);
        Fragment f = content();
        assertTrue(f instanceof ContentFragment);
        assertEquals(ContentFragment.TAG, f.getTag());
        // The first argument lands in the "sip_type" argument and the second in "type", so here
        // sip_type is 2 and type is 5.
        a.showDialPadForType(2, 5, null);
        f = content();
        assertEquals(2, f.getArguments().getInt("sip_type"));
        assertEquals(5, f.getArguments().getInt("type"));
        // The dial pad tab is not placed in content_frame; it is looked up as a fragment under the
        // tag DialPadDialogFragment.
        a.showDialpadTab();
        TestSupport.idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("DialPadDialogFragment") instanceof DialPadFragment);
    }

    @Test
    public void newCallTransferAndConferenceOpenNewCallScreen() {
        // The array index plus one is the expected "type" argument: new call 1, transfer 2,
        // conference 3.
        Runnable[] requests = {a::requestNewSipCall, a::requestSipTransfer, a::requestSipConference};
        for (int type = 1; type <= 3; type++) {
            requests[type - 1].run();
            Fragment f = content();
            assertTrue(f instanceof NewCallFragment);
            assertEquals(NewCallFragment.TAG, f.getTag());
            assertEquals(type, f.getArguments().getInt("type"));
        }
    }

    @Test
    public void callProgressBarFollowsVoipAndOpensActiveCall() {
        View bar = a.findViewById(R.id.call_progress_bar);
        TextView text = bar.findViewById(R.id.callProgressText);
        voip(true);
        a.updateCallProgress();
        assertEquals(View.VISIBLE, bar.getVisibility());
        a.setCallProgressText("00:42");
        assertEquals("00:42", text.getText().toString());
        // With an active call, tapping the bar makes VoicemailManager report that it is showing.
        SipStack.getInstance().setActiveCall(true);
        bar.performClick();
        assertTrue(VoicemailManager.getInstance().isShowing());
        // SipStack is a shared singleton, so the active-call flag is reset for the checks below.
        SipStack.getInstance().setActiveCall(false);

        voip(false);
        a.updateCallProgress();
        assertEquals(View.GONE, bar.getVisibility());
        // Turning VoIP off hides the bar, clears its text and makes later progress updates leave
        // the text empty.
        assertEquals("", text.getText().toString());
        a.setCallProgressText("00:43");
        assertEquals("", text.getText().toString());
    }

    @Test
    public void callHistoryFromDrawerAndCallLog() {
        a.launchMenuOption(0, 1010, null, null);
        Fragment f = content();
        assertTrue(f instanceof RecentCallsFragment);
        assertEquals(RecentCallsFragment.TAG, f.getTag());
        assertEquals(RecentCallsFragment.TAG, topEntry());
        a.showCallLog(null, null);
        assertTrue(content() instanceof CallLogFragment);
        SharedPrefs.putBoolean("isCallLogEnabled", true);
        a.showCallLogTab();
        assertTrue(content() instanceof RecentCallsFragment);
    }

    @Test
    public void voicemailCallsTheNumberOrOpensTheScreen() {
        SignInService.getInstance().setAccountStored(true);
        // Only the second flag differs between the two halves: false here dials the number, and
        // true below opens VoicemailFragment instead.
        XsiServer.getInstance().setVoicemail(new VoicemailSettings(true, false, "8000", 0, 0));
        c.pause().resume();
        a.openVoiceMail();
        TestSupport.idle();
        // A dial is recorded as "dial:<number>:<n>", here number 8000 with 1.
        assertTrue(SipStack.getInstance().requests().contains("dial:8000:1"));
        assertFalse(content() instanceof VoicemailFragment);

        XsiServer.getInstance().setVoicemail(new VoicemailSettings(true, true, "8000", 0, 0));
        c.pause().resume();
        a.openVoiceMail();
        Fragment f = content();
        assertTrue(f instanceof VoicemailFragment);
        assertEquals(VoicemailFragment.TAG, f.getTag());
    }

    @Test
    public void pullCallDialsTheStrippedNumber() {
        SignInService.getInstance().setAccountStored(true);
        // The dashes are stripped from "555-0100", so both the pull request and the dial carry
        // 5550100.
        XsiServer.getInstance().setPullCall(new PullCallDetails("p1", "555-0100"));
        a.launchMenuOption(0, 1029, null, null);
        TestSupport.idle();
        assertTrue(SipStack.getInstance().requests().contains("pull:5550100"));
        assertTrue(SipStack.getInstance().requests().contains("dial:5550100:1"));
    }

    @Test
    public void pullCallWithNoCallToPullShowsError() {
        SignInService.getInstance().setAccountStored(true);
        // A null number gives the pull_call_error dialog, and "dial::1" is the request that an
        // empty number would record.
        XsiServer.getInstance().setPullCall(new PullCallDetails("p2", null));
        a.launchMenuOption(0, 1029, null, null);
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.pull_call_error), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        assertFalse(SipStack.getInstance().requests().contains("dial::1"));
    }

    @Test
    public void callSettingsOpenersSlideInTheirScreen() {
        a.openCallSettings(null);
        assertTrue(content() instanceof CallSettingsFragment);
        assertEquals(CallSettingsFragment.TAG, topEntry());
        a.openCallForwardSettings(7, null);
        // The id passed to openCallForwardSettings, 7, comes back as the "call_fwd_id" argument.
        assertEquals(7, content().getArguments().getInt("call_fwd_id"));
        assertEquals(CallForwardSettingsFragment.TAG, content().getTag());
        a.openCallForwardRing(8, null);
        assertTrue(content() instanceof CallForwardRingFragment);
        a.openCallFrom(null);
        assertEquals("CallFromFragment", content().getTag());
        a.openAnywhere(null);
        assertTrue(content() instanceof AnywhereFragment);
        a.openAnywhereSettings(null);
        assertTrue(content() instanceof AnywhereSettingsFragment);
        a.showDialingService(null);
        assertTrue(content() instanceof DialingServiceFragment);
        a.openAddLocation("5550111", null);
        assertEquals("5550111", content().getArguments().getString("telephonenumber"));
        a.openAppearance(null);
        TestSupport.idle();
        assertTrue(content() instanceof AppearanceFragment);
        a.launchMenuOption(0, 1013, null, null);
        // Opening call forwarding from menu id 1013 passes a fixed call_fwd_id of 201, not a
        // caller-given one.
        assertEquals(201, content().getArguments().getInt("call_fwd_id"));
        a.launchMenuOption(0, 1014, null, null);
        assertTrue(content() instanceof AssistantSettingsFragment);
    }

    @Test
    public void outgoingCallOptionChecksTheVoipRow() {
        voip(true);
        int voipId = a.getResources().getInteger(R.integer.menu_use_voip);
        // The VoIP row only appears once the refreshed config reaches the menu, so the test waits
        // for it.
        assertTrue(TestSupport.waitFor(() -> menu().findItem(voipId) != null));
        // Outgoing option 3 checks the VoIP row and option 2 unchecks it.
        CallSettings.getInstance().setOutgoingCallOption(3);
        a.updateOutgoingCallOption();
        assertTrue(menu().findItem(voipId).isChecked());
        CallSettings.getInstance().setOutgoingCallOption(2);
        a.updateOutgoingCallOption();
        assertFalse(menu().findItem(voipId).isChecked());

        voip(false);
        // With VoIP off the row is removed from the adapter, not just unchecked.
        assertTrue(TestSupport.waitFor(() -> menu().findItem(voipId) == null));

        int dialId = a.getResources().getInteger(R.integer.menu_dialpad_id);
        SignInService.getInstance().setAccountStored(true);
        // The dial pad row's enabled state follows the first voicemail flag, and the activity
        // picks it up after a pause and resume.
        for (boolean vm : new boolean[] {true, false}) {
            XsiServer.getInstance().setVoicemail(new VoicemailSettings(vm, false, null, 0, 0));
            c.pause().resume();
            TestSupport.idle();
            assertEquals(vm, menu().findItem(dialId).isEnabled());
        }
    }
}
