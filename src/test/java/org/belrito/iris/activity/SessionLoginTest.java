/*
 * Exercises HomeScreenActivity's session handling: drawer sign-out, fast login and its failure
 * callback, the setup screens, password and token expiry, the login-token timer and the state
 * queries. signedIn stores "session-user" with a login request pointing at PORTAL, and noConfig
 * clears the config after each test. The helpers keep the launched controller and activity in
 * fields, read the latest alert's message, and skip started activities until one has ACTION_VIEW.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import androidx.fragment.app.Fragment;

import app.client.core.managers.ServiceManager;
import client.core.services.managers.AppStartup;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;

import common.core.base.model.LoginCredentials;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.belrito.iris.TestSupport;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.LoginFlags;
import org.belrito.iris.util.SharedPrefs;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-out, fast login, the setup screens, expiry checks, the token timer, state queries. */
@RunWith(RobolectricTestRunner.class)
public class SessionLoginTest {

    /**
     * The login request's portal address. The expiry test expects it as the data of the view
     * intent that opens the portal.
     */
    private static final String PORTAL = "https://portal.test/password";

    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity activity;

    @Before
    public void signedIn() {
        SignInService.getInstance().setAccountStored(true);
        // Reset so that each launch runs the fast login again. The token test clears it before its
        // second launch for the same reason.
        LoginFlags.fastLoginStarted.set(false);
        SharedPrefs.putInt("landing_page", 0);
        SharedPrefs.putString("userId", "session-user");
        AppStartup.getInstance().setLoginRequest(new LoginCredentials("session-user", PORTAL));
        // A null profile leaves no password-expiry data until a test sets a profile.
        XsiServer.getInstance().setProfile(null);
    }

    @After
    public void noConfig() {
        AppHelper.setConfigDetails(null);
        TestSupport.server().putConfig(null);
    }

    private HomeScreenActivity launch(Intent intent) {
        controller = TestSupport.launch(intent);
        activity = controller.get();
        return activity;
    }

    private String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown since the last ShadowAlertDialog.reset.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private Intent startedView() {
        // Drains started activities, dropping any whose action is not ACTION_VIEW, and returns
        // null once none are left. Each call consumes what it skipped.
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void signOutFromTheDrawerClearsTheSession() {
        launch(null);
        CookieManager.getInstance().setCookie("https://portal.test", "sid=1");
        assertFalse(activity.getUpgradeInProgress());
        // After option 1021, the drawer rows are empty, the portal cookie is gone,
        // upgradeInProgress is set, the activity is finishing, no account is stored and
        // LOGIN_STATUS is -1.
        activity.launchMenuOption(0, 1021, null, null);
        TestSupport.idle();
        ArrayList<?> rows = BroadcastsTest.field(activity, "menuItems");
        assertTrue(rows.isEmpty());
        assertNull(CookieManager.getInstance().getCookie("https://portal.test"));
        assertTrue(activity.getUpgradeInProgress());
        assertTrue(activity.isFinishing());
        assertFalse(SignInService.getInstance().isAccountStored());
        assertEquals(-1, SharedPrefs.getInt("LOGIN_STATUS", 0));
    }

    @Test
    public void fastLoginContinuationAndCallbacks() {
        launch(null);
        // the launch signed in through the fast login (one CAS flag) and stored the status
        assertTrue(LoginFlags.fastLoginStarted.get());
        assertEquals(101, SharedPrefs.getInt("LOGIN_STATUS", -1));

        AppStartup.getInstance().setStage(0);
        // From stage 0, continueFastLogin(true) must bring AppStartup to stage 5.
        activity.continueFastLogin(true);
        assertTrue(TestSupport.waitFor(() -> AppStartup.getInstance().getStage() == 5));

        // While LOGIN_STATUS is 101, a failure sends no new request. Once it is -1, a failure
        // sends "fastLogin" as the next request and stores 101 again.
        int asked = SignInService.getInstance().requests().size();
        activity.onFastLoginFailure();
        TestSupport.idle();
        assertEquals(asked, SignInService.getInstance().requests().size());
        SharedPrefs.putInt("LOGIN_STATUS", -1);
        activity.onFastLoginFailure();
        TestSupport.idle();
        assertEquals(101, SharedPrefs.getInt("LOGIN_STATUS", -1));
        assertEquals("fastLogin", SignInService.getInstance().requests().get(asked));

        SignInService.getInstance().setAccountStored(false);
        // With no stored account, continueFastLogin(false) finishes the activity.
        activity.continueFastLogin(false);
        assertTrue(TestSupport.waitFor(() -> activity.isFinishing()));
    }

    @Test
    public void loginLaunchShowsThePhoneNumberAndBwksScreens() {
        ConfigDetailsBean config = new ConfigDetailsBean();
        config.setPhoneNumberEnabled(true);
        TestSupport.server().putConfig(config);
        ServiceManager.getInstance().refreshConfig();
        // The phone-number-enabled config must be loaded before launch, so the test waits until
        // AppHelper holds it.
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails() != null));
        // An empty stored number brings up PhoneNumberFragment. After a number is stored, the last
        // launch below does not.
        SharedPrefs.putString("phoneNumber", "");
        launch(new Intent().putExtra("launch_login", true));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PhoneNumberFragment"));

        // launch_bwks "auto_config_bwks_number" adds the BWKS fragment with onLogin set in its
        // arguments.
        launch(new Intent().putExtra("launch_login", true).putExtra("launch_bwks", "auto_config_bwks_number"));
        Fragment bwks = activity.getSupportFragmentManager().findFragmentByTag("AutoConfigBwkSFragment");
        assertTrue(bwks.getArguments().getBoolean("onLogin"));

        SharedPrefs.putString("phoneNumber", "5550100");
        launch(new Intent().putExtra("launch_login", true));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PhoneNumberFragment"));
    }

    private void comeBackToForeground() {
        // Pause, stop and start model leaving the app and returning to the foreground, where the
        // expiry checks run.
        controller.pause().stop().start();
        TestSupport.idle();
    }

    @Test
    public void passwordExpiryWarnsOnceADayOrOpensThePortal() {
        launch(null);
        UserProfileData profile = new UserProfileData();
        profile.setPasswordExpiresDays("3");
        XsiServer.getInstance().setProfile(profile);
        // A dialog time of 0 puts the last warning long in the past, so the first return shows the
        // 3-day message. The second return, on the same day, shows nothing.
        SharedPrefs.getInstance().setPasswordExpiryDialogTime("session-user", 0L);
        comeBackToForeground();
        assertEquals(activity.getString(R.string.password_expiry_message, 3L), latestDialogMessage());
        // Reset so that latestDialogMessage sees only dialogs shown after this point.
        ShadowAlertDialog.reset();
        comeBackToForeground();
        assertNull(latestDialogMessage());

        // Ten days left brings neither a dialog nor the portal. Zero days opens PORTAL in a view
        // intent.
        profile.setPasswordExpiresDays("10");
        comeBackToForeground();
        assertNull(latestDialogMessage());
        assertNull(startedView());

        profile.setPasswordExpiresDays("0");
        comeBackToForeground();
        assertEquals(PORTAL, startedView().getDataString());

        // Drawer row 1017 opens the same portal.
        activity.launchMenuOption(0, 1017, null, null);
        assertEquals(PORTAL, startedView().getDataString());

        XsiServer.getInstance().setProfile(null);
        // With no profile and the sign-out flag set, returning clears the flag and finishes the
        // activity.
        SharedPrefs.putBoolean("connect.app.SIGN_OUT", true);
        comeBackToForeground();
        assertFalse(SharedPrefs.getBoolean("connect.app.SIGN_OUT", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tokenExpiryWarnsWithinTheWarningDays() {
        long now = System.currentTimeMillis();
        // The expiry is given in seconds, (now + 10 days) / 1000. Ten days out shows no dialog.
        // Fifty hours out shows the message with 2 days, since 50 h is 2 whole days plus 2 h.
        SignInService.getInstance().setTokenExpiry((now + TimeUnit.DAYS.toMillis(10)) / 1000);
        launch(null);
        controller.pause().resume().postResume();
        TestSupport.idle();
        assertNull(latestDialogMessage());
        SignInService.getInstance().setTokenExpiry((now + TimeUnit.HOURS.toMillis(50)) / 1000);
        LoginFlags.fastLoginStarted.set(false);
        launch(null);
        controller.pause().resume().postResume();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.token_expiry_message, 2L), latestDialogMessage());
        SignInService.getInstance().setTokenExpiry(-1L);
    }

    @Test
    public void loginTokenWaitTimerStartsAndCancels() {
        launch(null);
        // awaitLoginToken stores a timer in the field "timer" and cancelAwaitLoginToken clears it.
        // A second cancel with no timer still leaves it null.
        activity.awaitLoginToken();
        assertNotNull(BroadcastsTest.field(activity, "timer"));
        activity.cancelAwaitLoginToken();
        assertNull(BroadcastsTest.field(activity, "timer"));
        activity.cancelAwaitLoginToken();
        assertNull(BroadcastsTest.field(activity, "timer"));
    }

    @Test
    public void stateQueriesFollowTheLandingPageAndTheScreen() {
        launch(null);
        // With landing page 0, set in signedIn, there is no kept session, the ordinal is 0 and the
        // detail pane is showing.
        assertFalse(activity.shouldKeepSession());
        assertEquals(0, activity.getLandingPage().ordinal());
        assertTrue(activity.isDetailPaneShowing());
        // Any fragment added to content_frame makes it non-empty, and clearContentFrame empties it
        // once idle.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new Fragment()).commitNow();
        assertFalse(activity.isContentFrameEmpty());
        activity.clearContentFrame();
        TestSupport.idle();
        assertTrue(activity.isContentFrameEmpty());

        // Landing page 2 makes shouldKeepSession true and hides the detail pane.
        SharedPrefs.putInt("landing_page", 2);
        launch(null);
        assertTrue(activity.shouldKeepSession());
        assertFalse(activity.isDetailPaneShowing());

        // a granted permission applies the keep-session choice (the field, never set: false)
        SharedPrefs.putBoolean("keep_session", true);
        String[] location = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 1 with a denied result leaves the stored keep_session value as it was.
        activity.onRequestPermissionsResult(1, location, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(SharedPrefs.getBoolean("keep_session", false));
        activity.onRequestPermissionsResult(1, location, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(SharedPrefs.getBoolean("keep_session", true));
    }
}
