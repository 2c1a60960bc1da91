/*
 * Covers how HomeScreenActivity starts and lives: login launches with a BWKS step, a missing
 * account, a rooted device, logout and de-register intents, and receivers across the lifecycle. It
 * also covers a configuration change, the landing-page reset and the routing of activity results.
 * setUp resets the rooted flag, stores an account and clears the config and landing page before
 * each test. ShadowRootDetector answers the root check from the rooted field. hasReceiverFor scans
 * the application's receivers for ones the activity registered.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import org.robolectric.RuntimeEnvironment;

import app.client.core.managers.ServiceManager;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.belrito.iris.TestSupport;
import org.belrito.iris.fragments.AnywhereFragment;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.SettingsFragment;
import org.belrito.iris.push.IMHeadService;
import org.belrito.iris.util.AppHelper;
import com.belrito.android.common.calls.CallSettings;
import org.belrito.iris.util.RootDetector;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Start-up variants, the lifecycle and the landing-page reset of HomeScreenActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupLifecycleTest {

    /**
     * Read by ShadowRootDetector.isRooted. setUp sets it to false, and only aRootedDeviceIsRefused
     * sets it to true.
     */
    static boolean rooted;

    /** The su-binary probe answers what the test sets (the host's file system is not a phone's). */
    @Implements(RootDetector.class)
    public static class ShadowRootDetector {
        @Implementation
        public static boolean isRooted() {
            return rooted;
        }
    }

    @Before
    public void setUp() {
        rooted = false;
        SignInService.getInstance().setAccountStored(true);
        AppHelper.setConfigDetails(null);
        TestSupport.server().putConfig(null);
        SharedPrefs.putInt("landing_page", 0);
    }

    static Intent intent(String action) {
        // An explicit intent for HomeScreenActivity. A null action gives a plain launch intent.
        return new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class).setAction(action);
    }

    static Fragment frame(Activity activity, int id) {
        return ((HomeScreenActivity) activity).getSupportFragmentManager().findFragmentById(id);
    }

    @Test
    public void launchAfterLoginRunsTheBwksStepAndDropsTheExtra() {
        // Each pair holds a launch_bwks value and the tag of the fragment it must add.
        String[][] cases = {{"phone_number", "PhoneNumberFragment"},
                {"auto_config_bwks_number", "AutoConfigBwkSFragment"}};
        for (String[] c : cases) {
            HomeScreenActivity activity = TestSupport.launch(intent(null)
                    .putExtra("launch_login", true).putExtra("launch_bwks", c[0])).get();
            assertNotNull(c[1], activity.getSupportFragmentManager().findFragmentByTag(c[1]));
            // After use, the extra is removed from the activity's intent, and menu_frame still
            // holds MainFragment.
            assertFalse(activity.getIntent().hasExtra("launch_bwks"));
            assertTrue(frame(activity, R.id.menu_frame) instanceof MainFragment);
        }
        // Any other value: the number is already registered, the stored one is applied.
        SharedPrefs.putString("phoneNumber", "5550123");
        HomeScreenActivity activity = TestSupport.launch(intent(null)
                .putExtra("launch_login", true).putExtra("launch_bwks", "registered")).get();
        assertEquals("5550123", CallSettings.getInstance().getOwnPhoneNumber());
        // On this path lastUpdateCheck is also written with a positive time.
        assertTrue(SharedPrefs.getLong("lastUpdateCheck", 0L) > 0L);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PhoneNumberFragment"));
    }

    @Test
    public void withoutAStoredAccountNoScreenIsBuilt() {
        SignInService.getInstance().setAccountStored(false);
        HomeScreenActivity activity = TestSupport.launch(null).get();
        // Without an account, neither a landing fragment nor the RESTRICT_BACKGROUND_CHANGED
        // receiver is set up.
        assertNull(frame(activity, R.id.menu_frame));
        assertFalse(hasReceiverFor("android.net.conn.RESTRICT_BACKGROUND_CHANGED"));
    }

    @Test
    @Config(shadows = ShadowRootDetector.class, instrumentedPackages = "org.belrito.iris.util")
    public void aRootedDeviceIsRefused() {
        rooted = true;
        HomeScreenActivity activity = TestSupport.launch(null).get();
        // The refused activity finishes, shows the not-compatible toast and builds no landing
        // page.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.application_not_compatible_with_rooted_devices),
                ShadowToast.getTextOfLatestToast());
        assertNull(frame(activity, R.id.menu_frame));
    }

    @Test
    public void logoutIntentsSignOut() {
        // action_logout at launch finishes the activity and forgets the account.
        HomeScreenActivity activity = TestSupport.launch(intent("action_logout")).get();
        assertTrue(activity.isFinishing());
        assertFalse(SignInService.getInstance().isAccountStored());

        // The same actions on a new intent reach the running screen.
        SignInService.getInstance().setAccountStored(true);
        ActivityController<HomeScreenActivity> controller = TestSupport.launch(null);
        // action_de_register on a new intent forgets the account.
        controller.newIntent(intent("action_de_register"));
        assertFalse(SignInService.getInstance().isAccountStored());

        SignInService.getInstance().setAccountStored(true);
        controller = TestSupport.launch(null);
        controller.newIntent(intent("action_logout"));
        assertTrue(controller.get().isFinishing());
        assertFalse(SignInService.getInstance().isAccountStored());
    }

    private static boolean hasReceiverFor(String action) {
        // A receiver counts only when its filter has the action and its class name starts with
        // HomeScreenActivity's. This matches nested and anonymous classes such as
        // HomeScreenActivity$1 and leaves out receivers of other components.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action) && w.getBroadcastReceiver().getClass().getName()
                    .startsWith(HomeScreenActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void foregroundAndBackgroundKeepTheirMarks() {
        // These stale marks must be reset by the launch: BACKGROUND_START_TIME to 0 and FORCE_MH
        // to false. The launch must also stop IMHeadService and register both receivers.
        SharedPrefs.putLong("BACKGROUND_START_TIME", 42L);
        SharedPrefs.putBoolean("FORCE_MH", true);
        ActivityController<HomeScreenActivity> controller = TestSupport.launch(null);
        assertEquals(0L, SharedPrefs.getLong("BACKGROUND_START_TIME", -1L));
        assertFalse(SharedPrefs.getBoolean("FORCE_MH", true));
        Intent stopped = shadowOf(controller.get().getApplication()).getNextStoppedService();
        assertEquals(IMHeadService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(hasReceiverFor("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(hasReceiverFor("android.net.conn.RESTRICT_BACKGROUND_CHANGED"));

        // Stopping stamps the background start with the current time and unregisters the
        // connectivity receiver. The restrict-background receiver stays registered until destroy.
        long before = System.currentTimeMillis();
        controller.pause().stop();
        assertTrue(SharedPrefs.getLong("BACKGROUND_START_TIME", 0L) >= before);
        assertFalse(hasReceiverFor("android.net.conn.CONNECTIVITY_CHANGE"));
        controller.destroy();
        assertFalse(hasReceiverFor("android.net.conn.RESTRICT_BACKGROUND_CHANGED"));
    }

    @Test
    public void aConfigurationChangeKeepsTheLandingPage() {
        ActivityController<HomeScreenActivity> controller = TestSupport.launch(null);
        Configuration cfg = new Configuration(controller.get().getResources().getConfiguration());
        // Only the orientation changes, to landscape.
        cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
        HomeScreenActivity activity = controller.get();
        // The old frame view is kept to compare with the one present after the change.
        View oldFrame = activity.findViewById(R.id.menu_frame);
        controller.configurationChange(cfg);
        TestSupport.idle();
        // The same screen rebuilds its views and reattaches the landing fragment to the new frame.
        assertSame(activity, controller.get());
        View newFrame = activity.findViewById(R.id.menu_frame);
        assertNotSame(oldFrame, newFrame);
        Fragment landing = frame(activity, R.id.menu_frame);
        assertTrue(landing instanceof MainFragment);
        assertSame(newFrame, landing.getView().getParent());
    }

    @Test
    public void resetToLandingPageDropsWhatWasOpened() {
        ActivityController<HomeScreenActivity> controller = TestSupport.launch(null);
        HomeScreenActivity activity = controller.get();
        // The notification_settings intent opens SettingsFragment in content_frame.
        controller.newIntent(intent("notification_settings"));
        TestSupport.idle();
        assertTrue(frame(activity, R.id.content_frame) instanceof SettingsFragment);
        activity.resetToLandingPage();
        TestSupport.idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertNull(fm.findFragmentByTag(SettingsFragment.TAG));
        // After the reset, at most one back-stack entry remains.
        assertTrue(fm.getBackStackEntryCount() <= 1);
        assertTrue(frame(activity, R.id.menu_frame) instanceof MainFragment);

        // A config that changes the landing type while in the background resets on the next resume.
        controller.pause();
        // DIAL_PAD differs from the MainFragment landing page. While the activity is paused, the
        // download only marks a reset as pending. menu_frame keeps MainFragment until resume and
        // postResume swap in ContentFragment.
        TestSupport.server().putConfig(new Gson().fromJson("{deploymentModel:{targetType:DIAL_PAD}}", ConfigDetailsBean.class));
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> activity.getActivityState().isResetPending()));
        assertTrue(frame(activity, R.id.menu_frame) instanceof MainFragment);
        controller.resume().postResume();
        TestSupport.idle();
        assertTrue(frame(activity, R.id.menu_frame) instanceof ContentFragment);
    }

    @Test
    public void activityResultsAreRouted() {
        HomeScreenActivity activity = TestSupport.launch(null).get();
        Intent request = new Intent("test.REQUEST");
        activity.startActivityForResult(request, 10112);
        // The first getNextStartedActivity drops the request intent itself, so the next one is
        // what a RESULT_OK for code 10112 starts: the app's details settings.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        Intent other = new Intent("test.OTHER");
        activity.startActivityForResult(other, 10020);
        // Request code 10020 with extra id 1012 adds AnywhereFragment, which must be found by its
        // TAG and among the shown fragments.
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, new Intent().putExtra("id", 1012));
        TestSupport.idle();
        Fragment anywhere = activity.getSupportFragmentManager().findFragmentByTag(AnywhereFragment.TAG);
        assertNotNull(anywhere);
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        assertTrue(shown.contains(anywhere));
    }

    @Test
    public void aCallLogResultRefreshesTheCallLog() {
        XsiServer.getInstance().setCallHistory(Arrays.asList("ann"));
        HomeScreenActivity activity = TestSupport.launch(null).get();
        // showCallLog(null, null) puts a list with the one server entry, "ann", into
        // content_frame.
        activity.showCallLog(null, null);
        TestSupport.idle();
        ListView list = (ListView) frame(activity, R.id.content_frame).getView();
        assertEquals(1, list.getAdapter().getCount());
        // The server's call history gains an entry; the screen shows it once request 1020 returns.
        XsiServer.getInstance().setCallHistory(Arrays.asList("ann", "bob"));
        Intent request = new Intent("test.CALLS");
        activity.startActivityForResult(request, 1020);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // No idling is needed: the adapter already counts 2 when receiveResult returns.
        assertEquals(2, list.getAdapter().getCount());
    }
}
