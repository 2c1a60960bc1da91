/*
 * Checks how HomeScreenActivity starts, what Back does, and how intents and config affect the
 * landing page. setUp stores a signed-in account and clears both the server config and the cached
 * AppHelper config, so each test starts without a deployment model unless it serves one itself.
 * frame() and the intents come from StartupLifecycleTest's helpers. Tests that need a config serve
 * it, call refreshConfig and poll with waitFor before they launch.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.client.core.managers.ServiceManager;

import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.ucaas.connect.R;
import com.google.gson.Gson;

import core.app.base.manager.MessageStore;

import org.belrito.iris.TestSupport;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.AppearanceFragment;
import org.belrito.iris.fragments.CallForwardSettingsFragment;
import org.belrito.iris.fragments.MessageFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.util.AppHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Plain launches, the landing page, Back, recent calls, the toolbar action, de-register. */
@RunWith(RobolectricTestRunner.class)
public class NavigationBackTest {

    @Before
    public void setUp() {
        SignInService.getInstance().setAccountStored(true);
        // Both copies of the config are cleared, because a config left by an earlier test could
        // change which landing page appears.
        TestSupport.server().putConfig(null);
        AppHelper.setConfigDetails(null);
    }

    private static Fragment frame(HomeScreenActivity activity, int id) {
        return StartupLifecycleTest.frame(activity, id);
    }

    @Test
    public void plainLaunchOpensTheMessageOfItsIntent() {
        // The message must be in the store before launch, because the intent carries only its id.
        MessageBean message = new MessageBean();
        message.setMsgId("m-12");
        message.setWindowId("w-12");
        MessageStore.getInstance().saveMessage(message);
        // This launch runs on the app's own schedulers, so the message opens asynchronously and
        // the check polls with waitFor instead of relying on a single idle.
        HomeScreenActivity activity = TestSupport.launchOnAppSchedulers(
                StartupLifecycleTest.intent(null).putExtra("msgId", "m-12")).get();
        assertTrue(TestSupport.waitFor(() -> frame(activity, R.id.content_frame) instanceof MessageFragment));
    }

    @Test
    public void startShowsTheLandingPageOnce() {
        HomeScreenActivity activity = TestSupport.launch(null).get();
        // Exactly one back-stack entry after start means the landing page was added only once.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backLeavesAScreenOpenedAfterTheStart() {
        HomeScreenActivity activity = TestSupport.launch(null).get();
        // Back after a screen opened later must remove that screen and leave whatever was below
        // it.
        activity.openAppearance(null);
        TestSupport.idle();
        assertTrue(frame(activity, R.id.content_frame) instanceof AppearanceFragment);
        activity.onBackPressed();
        TestSupport.idle();
        assertFalse(frame(activity, R.id.content_frame) instanceof AppearanceFragment);
    }

    @Test
    public void recentCallsLandingSurvivesAConfigAnnouncement() {
        // A deployment model targeting RECENT_CALLS makes RecentCallsFragment the landing page in
        // the menu frame.
        TestSupport.server().putConfig(new Gson().fromJson(
                "{deploymentModel: {targetType: RECENT_CALLS}}", ConfigDetailsBean.class));
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails() != null));
        HomeScreenActivity activity = TestSupport.launch(null).get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment landing = fm.findFragmentById(R.id.menu_frame);
        assertSame(landing, fm.findFragmentByTag(RecentCallsFragment.TAG));
        // Keeping the old config object lets waitFor detect when a second refresh replaces it. The
        // sleep and idle then give any delayed reaction time to run, after which the menu frame
        // must still hold the same landing instance.
        Object config = AppHelper.getConfigDetails();
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails() != config));
        SystemClock.sleep(300);
        TestSupport.idle();
        assertSame(landing, fm.findFragmentById(R.id.menu_frame));
    }

    @Test
    public void tappingSaveDismissesTheSettingsScreen() {
        HomeScreenActivity activity = TestSupport.launch(null).get();
        // Menu option 1013 opens CallForwardSettingsFragment; tapping the toolbar_cancel view in
        // the content toolbar must then dismiss it.
        activity.launchMenuOption(0, 1013, null, null);
        TestSupport.idle();
        assertTrue(frame(activity, R.id.content_frame) instanceof CallForwardSettingsFragment);
        activity.findViewById(R.id.content_tool_bar).findViewById(R.id.toolbar_cancel).performClick();
        TestSupport.idle();
        assertFalse(frame(activity, R.id.content_frame) instanceof CallForwardSettingsFragment);
    }

    @Test
    public void deRegisterIntentKeepsTheScreenOpen() {
        ActivityController<HomeScreenActivity> controller = TestSupport.launch(null);
        // A de-register intent clears the stored account, yet the activity must not finish.
        controller.newIntent(StartupLifecycleTest.intent("action_de_register"));
        assertFalse(SignInService.getInstance().isAccountStored());
        assertFalse(controller.get().isFinishing());
    }
}
