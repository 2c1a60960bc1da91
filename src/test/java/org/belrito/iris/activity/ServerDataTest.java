/*
 * Checks that data put on the server held by TestSupport reaches HomeScreenActivity's drawer,
 * landing page, dialogs and lists: config, branding, presence, voicemail, contacts and call
 * history. signIn resets the shared singletons and signs in as "alice". Most tests then fill the
 * server, launch the activity and wait with TestSupport.waitFor until the screen shows the data.
 * The helpers build a web-view config and read the landing fragment, the drawer adapter and a
 * list's text.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.client.core.managers.ServiceManager;
import client.core.services.managers.AppStartup;
import com.belrito.android.common.calls.SipStack;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.VoicemailSettings;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import messaging.client.core.manager.ContactManager;
import org.belrito.iris.TestSupport;
import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.customviews.ContactsCompletionView;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.fragments.NewChatDialogFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import shared.android.kit.model.contact.ContactModel;

/** What the server stand-ins hold reaches the running app, with nothing set by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ServerDataTest {

    @Before
    public void signIn() {
        // Clears any config held by the server or AppHelper, and the startup profile, so a config
        // left by an earlier test cannot reach this one. It then stores "alice" in the prefs, the
        // sign-in service and the XSI profile. Later assertions rely on that id, as when
        // %(BWUserID) becomes "alice".
        TestSupport.server().putConfig(null);
        AppHelper.setConfigDetails(null);
        AppStartup.getInstance().setUserProfile(null);
        SharedPrefs.putString("userId", "alice");
        SignInService.getInstance().setAccountStored(true);
        UserProfileData profile = new UserProfileData();
        profile.setUserId("alice");
        XsiServer.getInstance().setProfile(profile);
    }

    /** A config whose landing page is the web view at url, which is also its one direct web link. */
    private static ConfigDetailsBean webConfig(String url) {
        // Gson parses the unquoted keys leniently, so only deploymentModel.targetType is set (to
        // WEB_VIEW) and every other field keeps its default.
        ConfigDetailsBean config = new Gson().fromJson("{deploymentModel:{targetType:WEB_VIEW}}", ConfigDetailsBean.class);
        LinkBean.Link link = new LinkBean.Link();
        link.setUrl(url);
        link.setRef("Portal");
        link.setTarget("main");
        link.setEnabled(true);
        // The same Link object is the landing page and, below, the only entry of an enabled
        // "direct" link bean.
        config.getDeploymentModel().setLandingPageLink(link);
        LinkBean links = new LinkBean();
        links.setType("direct");
        links.setEnabled(true);
        links.setLinks(Collections.singletonList(link));
        config.setLinkBean(links);
        return config;
    }

    private static Fragment landing(HomeScreenActivity a) {
        // The landing page lives in menu_frame, and the result is null until one is added there.
        return a.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    private static MenuAdapter menu(HomeScreenActivity a) {
        return (MenuAdapter) ((RecyclerView) a.findViewById(R.id.RecyclerView)).getAdapter();
    }

    @Test
    public void configServedAfterStartReachesDrawerLandingPageAndParkedCall() {
        // The launch intent asks to call 5550170. The assertions expect the request
        // "dial:5550170:1" only after a config has been served.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class).putExtra("launch-action", "call")
                .putExtra("launch-type", "number").putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList("5550170")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<HomeScreenActivity> c = TestSupport.launchOnAppSchedulers(call);
        HomeScreenActivity a = c.get();
        // With no config yet, the landing page is not a web view and no dial request has reached
        // the SIP stack.
        assertFalse(landing(a) instanceof WebViewFragment);
        assertFalse(SipStack.getInstance().requests().contains("dial:5550170:1"));
        // A device contacts change before the config keeps the parked call.
        a.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        TestSupport.idle();
        // The config is served only now. Pause and resume bring the running activity to it, after
        // which the web landing page, drawer row 1018 and the held call must all appear.
        TestSupport.server().putConfig(webConfig("http://127.0.0.1/home"));
        c.pause().resume();
        assertTrue(TestSupport.waitFor(() -> landing(a) instanceof WebViewFragment && menu(a).findItem(1018) != null
                && SipStack.getInstance().requests().contains("dial:5550170:1")));
        // A later config download does not replay the launch's call: it is dialled once.
        Object config = AppHelper.getConfigDetails();
        // The wait compares by reference with the object kept above, so it ends once a newly
        // downloaded object is stored even if its contents are equal.
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails() != config));
        // Sleeps 300 ms and idles so that work started by the new download can run before the
        // requests are counted. A replayed call would make the count 2.
        SystemClock.sleep(300);
        TestSupport.idle();
        assertEquals(1, Collections.frequency(SipStack.getInstance().requests(), "dial:5550170:1"));
    }

    @Test
    public void landingPageLoadsItsUrlWithFieldsFilled() {
        TestSupport.server().putConfig(webConfig("http://127.0.0.1/home?u=%(BWUserID)"));
        HomeScreenActivity a = TestSupport.launch(null).get();
        // The WebView is the first child of the fragment's root view, and its last loaded URL
        // comes from the Robolectric shadow. The getView check keeps the cast from running before
        // the view exists.
        assertTrue(TestSupport.waitFor(() -> landing(a) instanceof WebViewFragment && landing(a).getView() != null
                && "http://127.0.0.1/home?u=alice".equals(shadowOf((WebView) ((ViewGroup) landing(a).getView()).getChildAt(0)).getLastLoadedUrl())));
    }

    @Test
    public void brandingServedAfterSignInIsApplied() {
        DynamicBrandingResponse.Branding branding = new DynamicBrandingResponse.Branding();
        // "#123456" has no alpha, so the branded color is expected as the opaque 0xFF123456.
        branding.setColors(Collections.singletonList(new DynamicBrandingResponse.Color("PrimaryBackground", "#123456")));
        branding.setText(Collections.emptyList());
        DynamicBrandingResponse response = new DynamicBrandingResponse();
        response.setBranding(branding);
        TestSupport.server().setBranding(response);
        TestSupport.server().putConfig(new ConfigDetailsBean());
        HomeScreenActivity a = TestSupport.launch(null).get();
        assertTrue(TestSupport.waitFor(() -> BrandingUtils.getBrandedColor(a, R.color.PrimaryBackground) == 0xFF123456));
    }

    @Test
    public void headerShowsOwnPresenceFetchedWhenTheDrawerOpens() {
        TestSupport.server().setPresence("alice", "Away");
        HomeScreenActivity a = TestSupport.launch(null).get();
        ((DrawerLayout) a.findViewById(R.id.DrawerLayout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation above. The header's presence text changes only
        // after the fetch, hence the wait for "Away".
        assertTrue(TestSupport.waitFor(() -> "Away".equals(((TextView) a.findViewById(R.id.presence_container)).getText().toString())));
    }

    @Test
    public void voicemailProvisionedOnTheXsiServerIsDialledFromTheDrawer() {
        XsiServer.getInstance().setVoicemail(new VoicemailSettings(true, false, "8000", 0, 0));
        TestSupport.server().putConfig(new ConfigDetailsBean());
        HomeScreenActivity a = TestSupport.launch(null).get();
        // The wait requires the position of the row with id 1025 to be above zero before the row
        // is clicked. Clicking it must send the configured number as "dial:8000:1".
        assertTrue(TestSupport.waitFor(() -> menu(a).getPositionForId(1025) > 0));
        RecyclerView list = a.findViewById(R.id.RecyclerView);
        list.findViewHolderForAdapterPosition(menu(a).getPositionForId(1025)).itemView.performClick();
        TestSupport.idle();
        assertTrue(SipStack.getInstance().requests().contains("dial:8000:1"));
    }

    @Test
    public void contactHeldByTheServerIsFoundByTheRecipientSearch() {
        Contact bob = new Contact("bob@corp.test", "Bob Stone");
        bob.setJid("bob@corp.test");
        bob.setPhoneNumber("5550123");
        TestSupport.server().addContact("alice", bob);
        HomeScreenActivity a = TestSupport.launch(null).get();
        // Waits until the server's contact is in ContactManager, so the search below runs against
        // it.
        assertTrue(TestSupport.waitFor(() -> ContactManager.getInstance().findContact("bob@corp.test") != null));
        a.launchNewChat(false, null, 2, null);
        // Idling lets the new-chat dialog's transaction commit before the dialog is looked up by
        // its TAG.
        TestSupport.idle();
        NewChatDialogFragment f = (NewChatDialogFragment) a.getSupportFragmentManager().findFragmentByTag(NewChatDialogFragment.TAG);
        ContactsCompletionView to = f.getView().findViewById(R.id.to);
        to.requestFocus();
        // Typing "bob" into the focused "to" field must open a popup whose first item carries
        // bob's jid.
        to.append("bob");
        assertTrue(TestSupport.waitFor(to::isPopupShowing));
        assertEquals("bob@corp.test", ((ContactModel) to.getAdapter().getItem(0)).getJid());
    }

    /** The rows a list screen shows, each followed by ';'. */
    private static String rows(Fragment f) {
        // The loop checks f before reading its view, so a null fragment gives "". Rows "Ann Lake"
        // and "Cy Dale" give "Ann Lake;Cy Dale;". The fragment's view must be a ListView or the
        // cast fails.
        String text = "";
        for (int i = 0; f != null && i < ((ListView) f.getView()).getCount(); i++) {
            text += ((ListView) f.getView()).getItemAtPosition(i) + ";";
        }
        return text;
    }

    @Test
    public void directoryListsServerContactsAndTheSearchNarrowsThem() {
        TestSupport.server().addContact("alice", new Contact("ann@corp.test", "Ann Lake"));
        TestSupport.server().addContact("alice", new Contact("cy@corp.test", "Cy Dale"));
        HomeScreenActivity a = TestSupport.launch(null).get();
        assertTrue(TestSupport.waitFor(() -> ContactManager.getInstance().findContact("cy@corp.test") != null));
        RecyclerView list = a.findViewById(R.id.RecyclerView);
        // The drawer row with id 1007 opens the directory list into content_frame.
        list.findViewHolderForAdapterPosition(menu(a).getPositionForId(1007)).itemView.performClick();
        TestSupport.idle();
        Fragment directory = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Each row ends with ';', so a contains check can only succeed where a row's text ends.
        assertTrue(rows(directory).contains("Ann Lake;") && rows(directory).contains("Cy Dale;"));
        MenuItem search = ((Toolbar) a.findViewById(R.id.content_tool_bar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ann", false);
        // setQuery with false filters without submitting. After idling, the list must hold only
        // Ann's row.
        TestSupport.idle();
        assertEquals("Ann Lake;", rows(directory));
    }

    @Test
    public void recentCallsLandingListsTheServerCallHistory() {
        XsiServer.getInstance().setCallHistory(Arrays.asList("Ann 5550100", "Cy 5550101"));
        TestSupport.server().putConfig(new Gson().fromJson("{deploymentModel:{targetType:RECENT_CALLS}}", ConfigDetailsBean.class));
        HomeScreenActivity a = TestSupport.launch(null).get();
        // The rows must equal "Ann 5550100;Cy 5550101;", which is the server's history in the same
        // order, on a RECENT_CALLS landing page.
        assertTrue(TestSupport.waitFor(() -> rows(landing(a)).equals("Ann 5550100;Cy 5550101;")));
    }
}
