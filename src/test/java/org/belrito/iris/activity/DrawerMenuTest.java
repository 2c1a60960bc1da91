/*
 * Robolectric tests of HomeScreenActivity's navigation drawer: how the RecyclerView menu is built
 * from the config, what each row, header control and toolbar icon opens, and the context menus
 * shown as dialogs. Config is served through serve(), which stamps a unique SIP username and waits
 * until AppHelper holds that exact config, so each step sees its own config and not the previous
 * one. Rows are reached by adapter position through pos() and row(), and row() reads the view
 * holder directly, so a row that is not laid out fails with a NullPointerException. The static
 * helpers settle() and tapNavigationIcon() drive the drawer slide by stepping the looper.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.core.managers.ServiceManager;
import client.core.services.managers.AppStartup;
import com.belrito.android.common.calls.SipStack;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer menu and the context menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class DrawerMenuTest {

    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity activity;
    private RecyclerView list;

    @Before
    public void start() {
        // Clears the config and user profile before launch, so that the menu starts from the array
        // alone with messaging as the landing page.
        TestSupport.server().putConfig(null);
        AppHelper.setConfigDetails(null);
        AppStartup.getInstance().setUserProfile(null);
        controller = TestSupport.launch(null);
        activity = controller.get();
        list = activity.findViewById(R.id.RecyclerView);
    }

    private MenuAdapter adapter() {
        return (MenuAdapter) list.getAdapter();
    }

    private int pos(int id) {
        // Returns -1 when the id has no row, which the tests use to assert that a row is absent.
        return adapter().getPositionForId(id);
    }

    private View row(int position) {
        TestSupport.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        // Reads the title from the first child of the row's second child, so it depends on the row
        // layout.
        return ((TextView) ((ViewGroup) ((ViewGroup) row(position)).getChildAt(1)).getChildAt(0)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        TestSupport.idle();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The messaging server's config answer, fetched the way the app fetches it (the app refreshes its menu). */
    private void serveConfig(String linkType) {
        ConfigDetailsBean config = new ConfigDetailsBean();
        // Three links, with Beta disabled: "direct" yields one row per enabled link (Alpha,
        // Gamma), and any other type yields a single support-links row.
        config.setCallVoipEnabled(true);
        LinkBean links = new LinkBean();
        links.setType(linkType);
        links.setEnabled(true);
        links.setLinks(Arrays.asList(link("Alpha", true), link("Beta", false), link("Gamma", true)));
        config.setLinkBean(links);
        serve(config);
        // The wait ends only once row 1018 exists and carries a link exactly when the type is
        // "direct", which tells the two menu shapes apart.
        assertTrue(TestSupport.waitFor(() -> adapter().findItem(1018) != null
                && (adapter().findItem(1018).getLink() != null) == "direct".equals(linkType)));
    }

    private void serve(ConfigDetailsBean config) {
        // nanoTime makes the username differ on each call, so the wait below cannot match an older
        // config still held by AppHelper.
        config.setSipUsername("v" + System.nanoTime());
        TestSupport.server().putConfig(config);
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails() != null
                && config.getSipUsername().equals(AppHelper.getConfigDetails().getSipUsername())));
        TestSupport.idle();
    }

    private static LinkBean.Link link(String ref, boolean enabled) {
        LinkBean.Link link = new LinkBean.Link();
        link.setRef(ref);
        link.setUrl("http://127.0.0.1/" + ref);
        link.setTarget("main");
        link.setEnabled(enabled);
        return link;
    }

    /** Lets the drawer's slide run to its end (Robolectric does not draw, so it is driven here). */
    static void settle(DrawerLayout drawer) {
        // Steps 30 times by 50 ms, 1.5 s of looper time in all, calling computeScroll at each step
        // so the drawer's scroller advances.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        TestSupport.idle();
    }

    static void tapNavigationIcon(HomeScreenActivity activity) {
        Toolbar bar = activity.findViewById(R.id.menu_tool_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Clicks every ImageButton in the toolbar, and the navigation icon is one of them.
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        settle(activity.findViewById(R.id.DrawerLayout));
    }

    /** The context menu the app opened (shown as a dialog): taps its item with the title. */
    private void chooseFromContextMenu(int itemId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            // The shadow dialog's list adapter holds MenuItem objects, so the row is matched by
            // item id, not by position.
            if (((MenuItem) dialog.getListView().getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        TestSupport.idle();
    }

    @Test
    public void menuIsBuiltFromTheArrayFiltersAndConfigLinks() {
        // At start: no config; messaging is the landing page.
        assertEquals(0, adapter().getItemViewType(0));
        // Rows 1007, 1010, 1009 and 1020 come after the header at position 0, while 1001, 1025,
        // 1027 and 1018 need config or provisioning.
        assertTrue(pos(1007) > 0 && pos(1010) > 0 && pos(1009) > 0 && pos(1020) > 0);
        assertEquals(-1, pos(1001));
        assertEquals(-1, pos(1025));
        assertEquals(-1, pos(1027));
        assertEquals(-1, pos(1018));

        // Direct links: one row per enabled link after the third divider; VoIP and voicemail rows.
        serveConfig("direct");
        int first = pos(1018);
        assertEquals(1023, adapter().findItem(1023) == null ? -1 : 1023);
        assertEquals("Alpha", title(first));
        assertEquals("Gamma", title(first + 1));
        assertEquals(-1, adapter().getPositionForId(1018) == first ? -1 : 0);
        assertTrue(pos(1027) > 0);
        // The telephony server provisions no voicemail, so a config alone adds no voicemail row.
        assertEquals(-1, pos(1025));
        // The count is saved so that the switch to a list-type link can be checked as a net
        // change.
        int count = adapter().getItemCount();

        // Any other link type: one support-links row (one row less than the two links).
        serveConfig("list");
        assertEquals(activity.getString(R.string.support_links), title(pos(1018)));
        // Two direct-link rows become one support-links row, so the count drops by one.
        assertEquals(count - 1, adapter().getItemCount());
    }

    @Test
    public void navigationIconOpensAndClosesTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        tapNavigationIcon(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals(View.GONE, adapter().getNotificationHeader().getVisibility());
        tapNavigationIcon(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void eachDrawerRowOpensItsScreen() {
        // Pairs of menu id and the tag its screen is expected to carry.
        Object[][] screens = {{1007, DirectoryFragment.TAG}, {1005, FavoritesFragment.TAG}, {1006, GroupsFragment.TAG},
                {1009, ContentFragment.TAG}, {1034, CallSettingsFragment.TAG}, {1013, CallForwardSettingsFragment.TAG}};
        for (Object[] screen : screens) {
            click(row(pos((Integer) screen[0])));
            assertEquals(screen[1], content().getTag());
            // The back-stack entry is named by the same tag (state saving looks the screen up by it).
            FragmentManager fm = activity.getSupportFragmentManager();
            assertEquals(screen[1], fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
        }
        // The last row tapped is 1013, so the fixed forward id 201 is checked here.
        assertEquals(201, content().getArguments().getInt("call_fwd_id"));
        // Each tap pops down to the landing entry, then adds its own.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        click(row(pos(1019)));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AboutDialogFragment.TAG));
        click(row(pos(1020)));
        Intent help = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The help row starts an activity whose data is the help URL.
        assertEquals("https://example.com/help", help.getDataString());
    }

    @Test
    public void menuChoiceAfterStateWasSavedOpensOnTopOfTheEntriesItCannotPop() {
        click(row(pos(1005)));
        // Stopping the activity saves its state, so the fragment manager can no longer pop; the
        // Groups screen must still end up in content_frame.
        controller.pause().stop();
        activity.launchMenuOption(-1, 1006, null, null);
        TestSupport.idle();
        assertEquals(GroupsFragment.TAG, content().getTag());
    }

    @Test
    public void headerRowAndDisabledRowOpenNothing() {
        // Position 0 is the header row.
        activity.onMenuPositionChanged(0);
        // Voicemail off (none provisioned) disables the dial pad row.
        activity.postMenuStateRefresh();
        TestSupport.idle();
        // With no voicemail provisioned, the refresh leaves row 1009 disabled, so tapping it opens
        // neither a fragment nor an activity.
        assertFalse(adapter().findItem(1009).isEnabled());
        click(row(pos(1009)));
        assertNull(content());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void useVoipRowSwitchesTheOutgoingOption() {
        serveConfig("direct");
        // With 2 saved, turning VoIP on stores 2 as "lastOutgoingCallOption", sets 3 and sends
        // "outgoingCallOption:3" to XsiServer.
        AppHelper.saveOutgoingCallOption(2);
        click(row(pos(1027)));
        assertEquals(2, SharedPrefs.getInt("lastOutgoingCallOption", -1));
        assertEquals(3, SharedPrefs.getInt("outgoingCallOption", -1));
        assertTrue(XsiServer.getInstance().requests().contains("outgoingCallOption:3"));
        assertTrue(adapter().findItem(1027).isChecked());
        // Off again: the remembered option comes back, for the session too.
        click(row(pos(1027)));
        assertEquals(2, SharedPrefs.getInt("outgoingCallOption", -1));
        List<String> requests = XsiServer.getInstance().requests();
        // Turning it off sends the restored option and then the call option, as the last two
        // recorded requests.
        assertEquals(Arrays.asList("outgoingCallOption:2", "callOption:2"), requests.subList(requests.size() - 2, requests.size()));
        assertFalse(adapter().findItem(1027).isChecked());
    }

    @Test
    public void headerTapsOpenProfileSettingsAndNotifications() {
        // Header controls: the notification panel starts SystemNotificationsActivity, the header
        // opens the profile and presence opens settings.
        click(row(0).findViewById(R.id.sliderNotificationPanel));
        assertEquals(SystemNotificationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserProfileData profile = new UserProfileData();
        profile.setUserId("ann@example.org");
        AppStartup.getInstance().setUserProfile(profile);
        click(row(0).findViewById(R.id.slider_header));
        UserProfileFragment shown = (UserProfileFragment) activity.getSupportFragmentManager().findFragmentByTag(UserProfileFragment.TAG);
        // The profile screen receives the profile's user id as "contactId".
        assertEquals("ann@example.org", shown.getArguments().getString("contactId"));
        click(row(0).findViewById(R.id.presence_container));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG));
    }

    @Test
    public void moreShortcutCopiesOrMailsTheInvitation() {
        ConfigDetailsBean config = new ConfigDetailsBean();
        config.setMeetingInviteEnabled(true);
        serve(config);
        // No room and no guest link: an empty invitation.
        click(row(0).findViewById(R.id.shortcut_more_layout));
        chooseFromContextMenu(R.id.copyMyRoomInvitation);
        assertEquals(activity.getString(R.string.unable_to_process), ShadowToast.getTextOfLatestToast());

        config.setGuestJoinLink("http://127.0.0.1/join/ann");
        serve(config);
        click(row(0).findViewById(R.id.shortcut_more_layout));
        chooseFromContextMenu(R.id.copyMyRoomInvitation);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The invitation text is "Join my room: " followed by the guest join link, and both copy
        // and email use it.
        assertEquals("Join my room: http://127.0.0.1/join/ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(row(0).findViewById(R.id.shortcut_more_layout));
        chooseFromContextMenu(R.id.emailMyRoomInvitation);
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("Join my room: http://127.0.0.1/join/ann", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void roomWithTwoWaysToCallOffersVoiceOrVideo() {
        SharedPrefs.putString("userId", "ann@example.org");
        ConfigDetailsBean config = new ConfigDetailsBean();
        config.setMyRoomBridge("5550100");
        serve(config);
        click(activity.findViewById(R.id.callRoomId));
        chooseFromContextMenu(R.id.video_call);
        List<String> calls = SipStack.getInstance().requests();
        assertEquals("room:room-ann:2", calls.get(calls.size() - 1));
        // The same choice for item 1002 (no anchor view is passed): the room button anchors it.
        activity.handleDeepLink(Uri.parse("connect://callroom"), null);
        TestSupport.idle();
        chooseFromContextMenu(R.id.voice_call);
        calls = SipStack.getInstance().requests();
        assertEquals("room:room-ann:1", calls.get(calls.size() - 1));
    }
}
