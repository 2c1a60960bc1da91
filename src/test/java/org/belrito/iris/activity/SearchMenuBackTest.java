/*
 * Exercises toolbar search, the menu key, the drawer, the settings toolbar action and Back
 * handling of HomeScreenActivity on a tall, narrow w400dp-h2400dp screen, which one test treats as
 * a phone layout. start clears the server and cached configs and saves two messages, from ann and
 * bob, before launch, so the message list starts with two rows. The helpers expand the search view
 * and set a query, press Back and idle, or tap drawer rows by menu id through MenuAdapter. Most
 * tests then check which fragment each frame holds after each step.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.ucaas.connect.R;

import core.app.base.manager.MessageStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.belrito.iris.TestSupport;
import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.CallForwardSettingsFragment;
import org.belrito.iris.fragments.ConferenceParticipantsFragment;
import org.belrito.iris.fragments.DirectoryFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.MessageFragment;
import org.belrito.iris.fragments.ParticipantFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search, option items, back and the toolbar on a fragment change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SearchMenuBackTest {

    /**
     * start recreates this for each test; the web landing test relaunches the activity and
     * replaces it.
     */
    private HomeScreenActivity activity;
    /**
     * The content toolbar, which holds the search item and the toolbar_cancel action.
     */
    private Toolbar toolbar;

    @Before
    public void start() {
        TestSupport.server().putConfig(null);
        AppHelper.setConfigDetails(null);
        message("m1", "ann", "lunch at noon");
        message("m2", "bob", "call me");
        activity = TestSupport.launch(null).get();
        toolbar = activity.findViewById(R.id.content_tool_bar);
    }

    /**
     * No window id or type is set, because only the sender and the body matter for the list and
     * its filter.
     */
    private static void message(String id, String from, String body) {
        MessageBean message = new MessageBean();
        message.setMsgId(id);
        message.setFrom(from);
        message.setBody(body);
        MessageStore.getInstance().saveMessage(message);
    }

    private Fragment frame(int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    private int shownRows(Fragment fragment) {
        // Row count of a fragment whose root view is a ListView; the cast fails for any other root
        // view.
        return ((ListView) fragment.getView()).getAdapter().getCount();
    }

    private MenuItem search() {
        return toolbar.getMenu().findItem(R.id.action_search);
    }

    private void type(String query) {
        // The action view must be expanded before its SearchView can take the query. Passing false
        // to setQuery only sets the text without submitting it, and each step idles so that
        // listeners run.
        search().expandActionView();
        TestSupport.idle();
        ((SearchView) search().getActionView()).setQuery(query, false);
        TestSupport.idle();
    }

    private void back() {
        activity.onBackPressed();
        TestSupport.idle();
    }

    /** A tap on the drawer row with the id (the way a user opens a screen from the drawer). */
    private void openFromDrawer(int id) {
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        // Maps a menu id to its adapter position; findViewHolderForAdapterPosition returns null if
        // that row is not laid out.
        int position = ((MenuAdapter) list.getAdapter()).getPositionForId(id);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.idle();
    }

    @Test
    public void typingInTheToolbarSearchFiltersTheList() {
        Fragment main = frame(R.id.menu_frame);
        // The two saved messages give two rows, and the query "ann" keeps only ann's message.
        assertEquals(2, shownRows(main));
        type("ann");
        assertEquals(1, shownRows(main));
        // Back first collapses the search; the list keeps its query until a message screen returns.
        back();
        assertFalse(search().isActionViewExpanded());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void directoryGetsTheQueryAndCollapseClosesIt() {
        // Drawer id 1007 opens DirectoryFragment. A query that matches no entry shows zero rows,
        // and collapsing the search removes the directory, which leaves the content frame empty.
        openFromDrawer(1007);
        assertTrue(frame(R.id.content_frame) instanceof DirectoryFragment);
        type("zed");
        assertEquals(0, shownRows(frame(R.id.content_frame)));
        search().collapseActionView();
        TestSupport.idle();
        assertNull(frame(R.id.content_frame));
    }

    @Test
    public void messageScreenTakesTheQueryAndBackResetsTheList() {
        Fragment main = frame(R.id.menu_frame);
        // The query carries over into the conversation opened from the filtered list as
        // queryString. After two Backs the content frame is empty and the list shows both rows
        // again.
        type("bob");
        ((ListView) main.getView()).performItemClick(null, 0, 0);
        TestSupport.idle();
        Fragment shown = frame(R.id.content_frame);
        assertTrue(shown instanceof MessageFragment);
        assertEquals("bob", shown.getArguments().getString("queryString"));
        back();
        back();
        assertNull(frame(R.id.content_frame));
        assertEquals(2, shownRows(main));
    }

    @Test
    public void menuKeyIsHandledByTheActivity() {
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        // The activity reports both key down and key up of the menu key as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu));
    }

    @Test
    public void backClosesTheDrawerThenLeavesTheLandingPageWithoutFinishing() {
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        // The first Back closes the drawer, and settle waits for the drawer to finish closing. The
        // second Back, on the landing page, must neither finish the activity nor replace
        // MainFragment.
        DrawerMenuTest.tapNavigationIcon(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        back();
        DrawerMenuTest.settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(frame(R.id.menu_frame) instanceof MainFragment);
        back();
        assertFalse(activity.isFinishing());
        assertTrue(frame(R.id.menu_frame) instanceof MainFragment);
    }

    @Test
    public void settingsScreenShowsSaveInTheToolbar() {
        // The action is hidden on the landing page, then visible and labelled "save" while
        // CallForwardSettingsFragment (drawer id 1013) is shown; it is hidden again once Back
        // empties the content frame.
        TextView action = toolbar.findViewById(R.id.toolbar_cancel);
        assertEquals(View.GONE, action.getVisibility());
        openFromDrawer(1013);
        assertTrue(frame(R.id.content_frame) instanceof CallForwardSettingsFragment);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(activity.getString(R.string.save), action.getText().toString());
        back();
        assertNull(frame(R.id.content_frame));
        assertEquals(View.GONE, action.getVisibility());
    }

    @Test
    public void backClosesTheSplitViewFirst() {
        openFromDrawer(1013);
        // fragmentId 2008 with an empty details bundle makes the split view show a
        // MessageFragment.
        Bundle bundle = new Bundle();
        bundle.putInt("fragmentId", 2008);
        bundle.putBundle("details", new Bundle());
        activity.showSplitView(bundle);
        TestSupport.idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        SplitViewFragment split = (SplitViewFragment) fm.findFragmentByTag("SplitViewFragment");
        assertTrue(split.isFragmentShown(MessageFragment.TAG));
        // On a phone the split is not active: closeDetail removes the conversation itself.
        List<Boolean> detailRemoved = new ArrayList<>();
        // Records isRemoving for each MessageFragment detached from the split's child manager; a
        // single true value shows the conversation was detached once, by removal.
        split.getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager m, Fragment f) {
                if (f instanceof MessageFragment) {
                    detailRemoved.add(f.isRemoving());
                }
            }
        }, false);
        back();
        assertEquals(Arrays.asList(true), detailRemoved);
        assertNull(fm.findFragmentByTag("SplitViewFragment"));
        // Dismissing stops there: the screen below keeps its back-stack entry.
        assertTrue(frame(R.id.content_frame) instanceof CallForwardSettingsFragment);
    }

    @Test
    public void participantScreensHandleBackThemselves() {
        // A participant screen closes itself (one entry) and Back stops there.
        openFromDrawer(1013);
        // The participant screen is pushed with addToBackStack(null) on top of the settings
        // screen.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ParticipantFragment())
                .addToBackStack(null).commit();
        TestSupport.idle();
        back();
        assertTrue(frame(R.id.content_frame) instanceof CallForwardSettingsFragment);
        back();
        assertNull(frame(R.id.content_frame));
        // Repeated conference entries all go in one Back.
        activity.launchConferenceParticipants(new Bundle(), null);
        activity.launchConferenceParticipants(new Bundle(), null);
        TestSupport.idle();
        assertTrue(frame(R.id.content_frame) instanceof ConferenceParticipantsFragment);
        back();
        assertNull(frame(R.id.content_frame));
        assertTrue(frame(R.id.menu_frame) instanceof MainFragment);
    }

    @Test
    public void backOnAWebLandingPageGoesBackInThePage() {
        // Landing page 1 puts a WebViewFragment in the menu frame, whose WebView is the first
        // child of its root view.
        SharedPrefs.putInt("landing_page", 1);
        activity = TestSupport.launch(null).get();
        WebViewFragment web = (WebViewFragment) frame(R.id.menu_frame);
        WebView view = (WebView) ((ViewGroup) web.getView()).getChildAt(0);
        String landing = shadowOf(view).getLastLoadedUrl();
        // The user followed a link inside the page.
        shadowOf(view).pushEntryToHistory(landing);
        shadowOf(view).pushEntryToHistory("about:blank#next");
        back();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(landing, view.getUrl());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // No history left: the task goes to the back, the page and the screen stay.
        back();
        // The goBack count is still 1, so the second Back moved the task to the back instead of
        // going back in the page.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertTrue(frame(R.id.menu_frame) instanceof WebViewFragment);
    }
}
