/*
 * Covers presence in the drawer header, deep links to settings and profile, the notification
 * sliding layer, the hamburger badge and system notifications of HomeScreenActivity. signIn clears
 * NotificationStore's static instance by reflection and stores user "alice". It also gives
 * XsiServer a profile and clears AppStartup's profile, so the activity must load it itself.
 * start() fixes landing page 0 before each launch. The helpers reach the drawer's MenuAdapter,
 * look up fragments by tag after idling, and read the resource behind the toolbar's navigation
 * icon to identify the badge.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import client.core.services.managers.AppStartup;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.VoicemailSettings;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;
import com.cisco.uc.PresenceManager;

import core.app.base.notification.ScfNotificationManager;
import iris.client.core.services.NotificationStore;
import java.lang.reflect.Field;

import org.belrito.iris.TestSupport;
import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.NavigationItem;
import org.belrito.iris.fragments.AnywhereFragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Presence, profile and settings, the notification layer, badges and notifications. */
@RunWith(RobolectricTestRunner.class)
public class PresenceNotificationsTest {

    /**
     * The profile served by XsiServer in every test; tests change its names and hand it to
     * AppStartup.
     */
    private UserProfileData profile;

    @Before
    public void signIn() throws Exception {
        // Sets NotificationStore's private static field instance to null by reflection, before any
        // launch.
        Field store = NotificationStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        SharedPrefs.putString("userId", "alice");
        SignInService.getInstance().setAccountStored(true);
        profile = new UserProfileData();
        profile.setUserId("alice");
        profile.setImpId("alice@im");
        profile.setFirstName("Ann");
        profile.setLastName("Lee");
        XsiServer.getInstance().setProfile(profile);
        // AppStartup starts without a profile; reloadUserProfile is what sets it to the XsiServer
        // profile, as one of the tests checks.
        AppStartup.getInstance().setUserProfile(null);
        // This static flag sets the order of the drawer name: "Ann Lee" when true, "Lee, Ann" when
        // false.
        AppHelper.firstNameFirst = true;
    }

    private static HomeScreenActivity start() {
        SharedPrefs.putInt("landing_page", 0);
        return TestSupport.launch(null).get();
    }

    private static MenuAdapter menu(HomeScreenActivity a) {
        // The drawer's RecyclerView adapter, whose profile item carries the name shown in the
        // header.
        return (MenuAdapter) ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.RecyclerView)).getAdapter();
    }

    private static Fragment tagged(HomeScreenActivity a, String tag) {
        // The helper idles first so that fragment transactions already committed are visible to
        // findFragmentByTag.
        TestSupport.idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void drawerOpenFetchesPresenceAndAChangeRedrawsTheHeader() {
        // The server holds "Away" before launch, so opening the drawer must fetch it; waitFor
        // polls until PresenceManager reports that status.
        TestSupport.server().setPresence("alice", "Away");
        HomeScreenActivity a = start();
        ((DrawerLayout) a.findViewById(R.id.DrawerLayout)).openDrawer(GravityCompat.START, false);
        assertTrue(TestSupport.waitFor(() -> PresenceManager.getInstance().getPresence("alice") != null
                && "Away".equals(PresenceManager.getInstance().getPresence("alice").getStatus())));
        // A presence change redraws the header, which then shows the name set meanwhile.
        menu(a).getProfileItem().setName("Ann Lee");
        // A name is set directly on the profile item and then a presence change is pushed. The
        // header's first child must show the new name, which proves the push redrew the header.
        PresenceManager.getInstance().setPresence("alice", "Online");
        TestSupport.idle();
        TextView name = (TextView) ((android.view.ViewGroup) a.findViewById(R.id.slider_header)).getChildAt(0);
        assertEquals("Ann Lee", name.getText().toString());
        // The pushed own presence shows in the header's status line.
        assertEquals("Online", ((TextView) a.findViewById(R.id.presence_container)).getText().toString());
    }

    @Test
    public void availabilityOpensSettingsOnlyWithPresence() {
        HomeScreenActivity a = start();
        // With presence disabled, the availability link opens nothing; with presence enabled, the
        // same link opens SettingsFragment.
        SharedPrefs.putBoolean("isPresenceEnabled", false);
        a.handleDeepLink(Uri.parse("iris://availability"), null);
        assertNull(tagged(a, SettingsFragment.TAG));
        SharedPrefs.putBoolean("isPresenceEnabled", true);
        a.handleDeepLink(Uri.parse("iris://availability"), null);
        assertTrue(tagged(a, SettingsFragment.TAG) instanceof SettingsFragment);
    }

    @Test
    public void profileOpensWithImpIdOnlyForCurrentUser() {
        HomeScreenActivity a = start();
        // Without a profile in AppStartup, the profile link opens nothing. With one, it opens
        // UserProfileFragment and passes the impId, not the userId, as contactId.
        AppStartup.getInstance().setUserProfile(null);
        a.handleDeepLink(Uri.parse("iris://profile"), null);
        assertNull(tagged(a, UserProfileFragment.TAG));
        AppStartup.getInstance().setUserProfile(profile);
        a.handleDeepLink(Uri.parse("iris://profile"), null);
        Fragment f = tagged(a, UserProfileFragment.TAG);
        assertEquals("alice@im", f.getArguments().getString("contactId"));
    }

    @Test
    public void reloadUserProfileNamesTheDrawerProfile() {
        HomeScreenActivity a = start();
        AppStartup.getInstance().setUserProfile(null);
        // The first reload completes asynchronously, so waitFor polls for the name; afterwards
        // AppStartup holds the very same profile object.
        a.reloadUserProfile();
        assertTrue(TestSupport.waitFor(() -> "Ann Lee".equals(menu(a).getProfileItem().getName())));
        assertSame(profile, AppStartup.getInstance().getUserProfile());
        AppHelper.firstNameFirst = false;
        a.reloadUserProfile();
        assertEquals("Lee, Ann", menu(a).getProfileItem().getName());
        // With last and first names in non-Latin script, the result is the last name then the
        // first name with no comma or space, even though firstNameFirst is still false.
        profile.setFirstName("\u82b1");
        profile.setLastName("\u674e");
        a.reloadUserProfile();
        assertEquals("\u674e\u82b1", menu(a).getProfileItem().getName());
    }

    @Test
    public void serverNotificationOpensLayerAndCancelClosesIt() {
        // Resets fastLoginStarted and switches to user dan, whose notification queued on the
        // server the launch then shows.
        LoginFlags.fastLoginStarted.set(false);
        SharedPrefs.putString("userId", "dan");
        TestSupport.server().addNotification("dan", new NavigationItem("Update ready", 1012));
        HomeScreenActivity a = start();
        SlidingLayer layer = a.findViewById(R.id.slidingLayer);
        // The layer opens asynchronously. It then shows the notification text, a count of 1, and a
        // cancel view whose visibility is 0 (View.VISIBLE) and whose click closes the layer.
        assertTrue(TestSupport.waitFor(layer::isOpened));
        assertEquals("Update ready", ((TextView) a.findViewById(R.id.notification)).getText().toString());
        assertEquals(a.getString(R.string.notification_count, 1), ((TextView) a.findViewById(R.id.notificationCount)).getText().toString());
        assertEquals(0, a.findViewById(R.id.cancel).getVisibility());
        a.findViewById(R.id.cancel).performClick();
        TestSupport.idle();
        assertFalse(layer.isOpened());
    }

    @Test
    public void panelOpensSystemNotificationsAndId1012OpensDefaultScreen() {
        HomeScreenActivity a = start();
        // The panel starts SystemNotificationsActivity for a result with request code 10020. A
        // returned id of 5 opens nothing, while an id of 1012 opens AnywhereFragment.
        a.findViewById(R.id.notificationPanel).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10020, started.requestCode);
        assertEquals(SystemNotificationsActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("id", 5));
        assertNull(tagged(a, AnywhereFragment.TAG));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("id", 1012));
        assertTrue(tagged(a, AnywhereFragment.TAG) instanceof AnywhereFragment);
    }

    /**
     * Redraws the navigation button and returns the resource id the icon was created from; the
     * content description must stay side_menu_icon whatever the badge is.
     */
    private static int badge(HomeScreenActivity a) {
        a.setNavigationButton(true, null, -1);
        Toolbar bar = a.findViewById(R.id.menu_tool_bar);
        assertEquals(a.getString(R.string.side_menu_icon), bar.getNavigationContentDescription());
        return shadowOf(bar.getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void hamburgerBadgeFollowsPriority() {
        ActivityController<HomeScreenActivity> c = TestSupport.launch(null);
        HomeScreenActivity a = c.get();
        // Checks the badge priority. The plain icon shows with nothing pending, and the voicemail
        // icon shows once a pause and resume pick up the voicemail settings. The notification icon
        // shows once a notification is in the store, even while voicemail is still set.
        assertEquals(R.drawable.action_menu, badge(a));
        XsiServer.getInstance().setVoicemail(new VoicemailSettings(true, false, null, 2, 0));
        c.pause().resume();
        assertEquals(R.drawable.drawer_with_vm_count, badge(a));
        NotificationStore.getInstance().add(new NavigationItem("n", 1));
        assertEquals(R.drawable.drawer_with_notification, badge(a));
    }

    @Test
    public void notificationsClearedAndScfListed() {
        android.app.NotificationManager nm = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 1002 posted before launch is gone after start, and one posted
        // afterwards with id 200 is removed by clearNotification.
        Notification n = new Notification();
        nm.notify(1002, n);
        HomeScreenActivity a = start();
        assertNull(shadowOf(nm).getNotification(1002));
        nm.notify(200, n);
        a.clearNotification();
        assertNull(shadowOf(nm).getNotification(200));
        NavigationItem item = new NavigationItem("Scf", 3);
        NotificationStore.getInstance().add(item);
        // showScfNotifications hands the store's items to ScfNotificationManager, and the first
        // one shown is the item just added.
        a.showScfNotifications(a.getSupportFragmentManager());
        assertEquals(item, ScfNotificationManager.getInstance().getShownNotifications().get(0));
    }
}
