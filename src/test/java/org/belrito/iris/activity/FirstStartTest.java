/*
 * Covers two first-start paths of HomeScreenActivity, with user alice signed in and an empty
 * server config. In one, a voicemail launch action opens VoicemailFragment in content_frame. In
 * the other, a presence pushed while start-up work is held shows in the drawer header once that
 * work goes on. Both launches run start-up work off the test thread, so results are polled with
 * waitFor, and the intent and frame helpers come from StartupLifecycleTest.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.VoicemailSettings;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;
import com.cisco.uc.PresenceManager;

import java.util.concurrent.Semaphore;

import org.belrito.iris.TestSupport;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sdk.iris.core.voicemail.VoicemailFragment;

/** Voicemail at first start, the own presence before the drawer exists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
// The first start runs first, while the process has not signed in yet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstStartTest {

    /**
     * Runs before each test. userId and the profile both hold alice, the same id whose presence
     * the second test pushes.
     */
    @Before
    public void signIn() {
        SharedPrefs.putString("userId", "alice");
        SignInService.getInstance().setAccountStored(true);
        UserProfileData profile = new UserProfileData();
        profile.setUserId("alice");
        XsiServer.getInstance().setProfile(profile);
        TestSupport.server().putConfig(new ConfigDetailsBean());
    }

    @Test
    public void firstStartWithTheVoicemailActionOpensVoicemail() {
        // Voicemail settings are placed on XsiServer before the launch that carries
        // action_voicemail.
        XsiServer.getInstance().setVoicemail(new VoicemailSettings(true, true, "8000", 1, 1));
        HomeScreenActivity a = TestSupport.launchOnAppSchedulers(StartupLifecycleTest.intent("action_voicemail")).get();
        assertTrue(TestSupport.waitFor(() -> StartupLifecycleTest.frame(a, R.id.content_frame) instanceof VoicemailFragment));
    }

    @Test
    public void ownPresencePushedBeforeTheDrawerExistsShowsInItsHeader() {
        // Start-up work on the app's threads waits until the presence was pushed.
        Semaphore gate = new Semaphore(0);
        HomeScreenActivity a = TestSupport.launchHeld(gate);
        // Pushed for alice before any idling, so it arrives while the drawer header view does not
        // yet exist.
        PresenceManager.getInstance().setPresence("alice", "Busy");
        TestSupport.idle();
        // Releasing the gate lets the held start-up work build the header, which must then show
        // "Busy".
        gate.release();
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.presence_container) != null
                && "Busy".equals(((TextView) a.findViewById(R.id.presence_container)).getText().toString())));
    }
}
