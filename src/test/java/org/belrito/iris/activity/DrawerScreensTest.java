/*
 * Drives HomeScreenActivity under Robolectric through its navigation drawer. Setup signs in a
 * fixed user before each test. A test may then have the test messaging server serve a link
 * configuration through startWithLinks, after which it launches the activity and taps drawer rows,
 * which tapRow finds by action id. Assertions read the fragment in content_frame, the next started
 * activity's data, the message store, the latest dialog or the activity's API client. Setup also
 * resets the served config, the cached AppHelper config and the RxJava plugin hooks, so no earlier
 * test's state carries into the next.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;

import core.app.base.manager.MessageStore;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import org.belrito.iris.TestSupport;
import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.AssistantSettingsFragment;
import org.belrito.iris.fragments.SupportLinksFragment;
import org.belrito.iris.fragments.WebLinkFragment;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Sign-out, drawer rows, support links, the progress dialog, the Play client. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class DrawerScreensTest {

    /**
     * Stored under xspUrl in setup; drawerOffersAssistantAndUpdatePassword expects the started
     * activity's data to equal this exact string, so the two must stay in step.
     */
    private static final String PORTAL = "http://127.0.0.1/portal";

    /**
     * Runs before every test. userId in SharedPrefs and the XsiServer profile both carry
     * screens-user, which inAppLinkLoadsWithFieldsFilled relies on when it expects %(BWUserID) to
     * be filled with that id.
     */
    @Before
    public void signedIn() {
        SharedPrefs.putString("userId", "screens-user");
        SharedPrefs.putString("xspUrl", PORTAL);
        SignInService.getInstance().setAccountStored(true);
        UserProfileData profile = new UserProfileData();
        profile.setUserId("screens-user");
        XsiServer.getInstance().setProfile(profile);
        // Clears both the served config and the app's cached copy, so that startWithLinks can
        // detect the fresh config by waiting for getConfigDetails to turn non-null.
        TestSupport.server().putConfig(null);
        AppHelper.setConfigDetails(null);
        // Drops any RxJava scheduler hooks an earlier test installed, so each launch starts from
        // the default plugins.
        RxJavaPlugins.reset();
    }

    /** The messaging server serves links of the type; the app starts on its own schedulers. */
    private HomeScreenActivity startWithLinks(String type, LinkBean.Link... links) {
        // Builds one enabled LinkBean of the given type holding the links in argument order; the
        // served config carries only this bean.
        LinkBean bean = new LinkBean();
        bean.setType(type);
        bean.setEnabled(true);
        bean.setLinks(Arrays.asList(links));
        ConfigDetailsBean config = new ConfigDetailsBean();
        config.setLinkBean(bean);
        TestSupport.server().putConfig(config);
        // Launches with no intent on the app's own schedulers, so the config fetch does not finish
        // inside the launch and has to be awaited on the next line.
        HomeScreenActivity activity = TestSupport.launchOnAppSchedulers(null).get();
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails() != null));
        // Rebuilds the drawer from the config that arrived after launch, so that the row tapped by
        // id 1018 in the link tests reflects the served links.
        activity.updateSliderMenu();
        return activity;
    }

    /**
     * Every link built here targets "new"; main() overrides the target for in-app links. A
     * disabled link, such as Beta in supportLinksListTheConfigLinksAndOpenOne, is expected to be
     * left out of the list.
     */
    private static LinkBean.Link link(String ref, String url, boolean enabled) {
        LinkBean.Link link = new LinkBean.Link();
        link.setRef(ref);
        link.setUrl(url);
        link.setTarget("new");
        link.setEnabled(enabled);
        return link;
    }

    /** Taps the drawer row with the action id; false when the drawer has no such row. */
    private static boolean tapRow(HomeScreenActivity activity, int id) {
        // Settles pending main-thread work first, so the adapter holds the current rows before the
        // position lookup.
        TestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        int position = ((MenuAdapter) list.getAdapter()).getPositionForId(id);
        // getPositionForId gives a negative position for an id the adapter lacks, which becomes a
        // false return instead of a click.
        if (position < 0) {
            return false;
        }
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would throw here; the 2400dp-tall screen in @Config gives the list room for its rows.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.idle();
        return true;
    }

    @Test
    public void signOutLeavesNoMessages() {
        MessageBean message = new MessageBean();
        message.setMsgId("signout-msg");
        // The message is served for screens-user, the id set in setup, so launching loads it into
        // MessageStore.
        TestSupport.server().addMessage("screens-user", message);
        HomeScreenActivity activity = TestSupport.launchOnAppSchedulers(null).get();
        // Waits for the message to arrive first; otherwise an empty store after the tap would
        // prove nothing.
        assertTrue(TestSupport.waitFor(() -> MessageStore.getInstance().getMessage("signout-msg") != null));
        assertTrue(tapRow(activity, 1021));
        assertTrue(MessageStore.getInstance().getMessages().isEmpty());
    }

    @Test
    public void drawerOffersAssistantAndUpdatePassword() {
        HomeScreenActivity activity = TestSupport.launch(null).get();
        assertTrue(tapRow(activity, 1014));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof AssistantSettingsFragment);
        // This second row starts an outside activity, not a fragment, and that activity's data
        // must be the PORTAL value from setup.
        assertTrue(tapRow(activity, 1017));
        assertEquals(PORTAL, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void supportLinksListTheConfigLinksAndOpenOne() {
        // Beta is disabled, so the list is expected to hold Alpha alone, with the adapter yielding
        // the ref string as its item.
        HomeScreenActivity activity = startWithLinks("list", link("Alpha", "http://127.0.0.1/a", true),
                link("Beta", "http://127.0.0.1/b", false));
        assertTrue(tapRow(activity, 1018));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof SupportLinksFragment);
        ListView rows = (ListView) shown.getView();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Alpha", rows.getAdapter().getItem(0));
        // The started activity is looked up on the application's shadow, not the activity's, and
        // is polled with waitFor after the click.
        shadowOf(rows).performItemClick(0);
        assertTrue(TestSupport.waitFor(() -> {
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            return next != null && "http://127.0.0.1/a".equals(next.getDataString());
        }));
    }

    /**
     * Same as link(), but with the "main" target, which the next two tests expect to open
     * WebLinkFragment inside the app.
     */
    private static LinkBean.Link main(String url) {
        LinkBean.Link link = link("Main", url, true);
        link.setTarget("main");
        return link;
    }

    /** A listed in-app link opens the in-app page, as its drawer row does. */
    @Test
    public void listedMainLinkOpensWebLinkFragment() {
        // With type "list", the drawer row first opens the list, and only the item click opens the
        // page.
        HomeScreenActivity activity = startWithLinks("list", main("http://127.0.0.1/m"));
        assertTrue(tapRow(activity, 1018));
        shadowOf((ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).performItemClick(0);
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG) instanceof WebLinkFragment);
    }

    /** The in-app page loads its link with the fields filled. */
    @Test
    public void inAppLinkLoadsWithFieldsFilled() {
        // With type "direct", the drawer row opens the link itself with no list in between, and
        // %(BWUserID) is expected to become screens-user.
        HomeScreenActivity activity = startWithLinks("direct", main("http://127.0.0.1/m?who=%(BWUserID)"));
        assertTrue(tapRow(activity, 1018));
        // The WebView is reached by position, as the second child of the fragment view's second
        // child, so any layout change in WebLinkFragment moves it.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG).getView()).getChildAt(1);
        assertTrue(TestSupport.waitFor(() -> "http://127.0.0.1/m?who=screens-user".equals(shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl())));
    }

    @Test
    public void linkWithoutUrlLeavesNoProgressDialog() {
        // An empty url; after the tap no dialog may stay showing, and a null latest dialog passes
        // as well.
        HomeScreenActivity activity = startWithLinks("direct", link("Empty", "", true));
        assertTrue(tapRow(activity, 1018));
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing());
    }

    @Test
    public void playClientConnectsAtFirstStart() {
        // The start-up work's thread is slow: it goes on only once onStart's connect step has run.
        Semaphore gate = new Semaphore(0);
        // The gate starts with no permits, so the held start-up work waits until the release
        // below.
        HomeScreenActivity activity = TestSupport.launchHeld(gate);
        // Runs main-looper work, onStart included, while the start-up work is still held.
        TestSupport.idle();
        gate.release();
        // getApiClient is polled until it is non-null, and then it must already report connected.
        assertTrue(TestSupport.waitFor(() -> activity.getApiClient() != null));
        assertTrue(activity.getApiClient().isConnected());
    }
}
