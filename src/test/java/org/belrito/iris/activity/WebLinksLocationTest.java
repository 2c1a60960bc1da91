/*
 * Exercises HomeScreenActivity's web-link handling, web landing page, location checks and Play
 * services client under Robolectric. Before each test, signIn starts a local HttpServer on a free
 * port that answers every path with one HTML body, stores a signed-in profile for alice and clears
 * both the cached and the served config; stop shuts the server and clears the cached config again.
 * The link and config helpers build LinkBean and ConfigDetailsBean values for the test server,
 * start and served launch the activity with a chosen landing_page preference, and nextExternal,
 * loadedUrl and tap read what the activity started, loaded or handled.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import app.client.core.managers.ServiceManager;
import client.core.services.listeners.LocationCallback;
import client.core.services.managers.AppStartup;
import client.core.services.managers.LocationTracker;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.XsiServer;
import com.belrito.ucaas.connect.R;
import com.google.android.gms.common.ConnectionResult;
import com.sun.net.httpserver.HttpServer;

import iris.core.service.managers.GeoLocationManager;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messaging.client.core.manager.ContactManager;
import org.belrito.iris.TestSupport;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.SupportLinksFragment;
import org.belrito.iris.fragments.WebLinkFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Web links, the web landing page, the location check and the Play client. */
@RunWith(RobolectricTestRunner.class)
public class WebLinksLocationTest {

    private HttpServer web;
    /**
     * Base URL of the local server, ending in a slash; test links are built by appending paths to
     * it.
     */
    private String page;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build page.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so any URL built on page gets the same 200
        // response; the body length is sent with the headers before the bytes are written.
        web.createContext("/", ex -> {
            byte[] body = "<html>landing</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
        page = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
        // The user id alice and the first name with a space feed the placeholder test, where the
        // space comes back encoded as Al%20Ice.
        SharedPrefs.putString("userId", "alice");
        SignInService.getInstance().setAccountStored(true);
        UserProfileData profile = new UserProfileData();
        profile.setUserId("alice");
        profile.setFirstName("Al Ice");
        profile.setLastName("Smith");
        XsiServer.getInstance().setProfile(profile);
        // Clearing both the cached and the served config keeps links from one test out of the
        // next.
        AppHelper.setConfigDetails(null);
        TestSupport.server().putConfig(null);
    }

    @After
    public void stop() {
        web.stop(0);
        AppHelper.setConfigDetails(null);
    }

    /**
     * Builds an enabled link with encoding on; in these tests target main shows the link inside
     * the app, while new and ext open it through an external VIEW intent.
     */
    static LinkBean.Link link(String url, String target, String ref) {
        LinkBean.Link l = new LinkBean.Link();
        l.setUrl(url);
        l.setTarget(target);
        l.setRef(ref);
        l.setEnabled(true);
        l.setEncode(true);
        return l;
    }

    /**
     * Wraps the links in an enabled LinkBean of the given type and puts the landing link, which
     * may be null, on the deployment model. In these tests type direct lets a deep link reach one
     * link by its ref, and type list makes the bare weblink deep link show SupportLinksFragment.
     */
    static ConfigDetailsBean config(String type, LinkBean.Link landing, LinkBean.Link... links) {
        LinkBean bean = new LinkBean();
        bean.setType(type);
        bean.setEnabled(true);
        bean.setLinks(new ArrayList<>(Arrays.asList(links)));
        DeploymentModel model = new DeploymentModel();
        model.setLandingPageLink(landing);
        ConfigDetailsBean config = new ConfigDetailsBean();
        config.setLinkBean(bean);
        config.setDeploymentModel(model);
        return config;
    }

    /**
     * The landing page choice is written before launching so it is in place when the activity
     * starts; tests use 0, and 1 for the WebViewFragment landing page in menu_frame. The session
     * is refreshed after launch.
     */
    private HomeScreenActivity start(int landingPage) {
        SharedPrefs.putInt("landing_page", landingPage);
        HomeScreenActivity activity = TestSupport.launch(null).get();
        AppStartup.getInstance().refreshSession();
        return activity;
    }

    /**
     * Serves the config, launches with landing page 0 and waits until the app has cached a config,
     * so later calls act on loaded links; a false wait fails the test.
     */
    private HomeScreenActivity served(ConfigDetailsBean config) {
        TestSupport.server().putConfig(config);
        HomeScreenActivity activity = start(0);
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails() != null));
        return activity;
    }

    /**
     * Returns the next activity started on the application, or null; each call consumes one entry,
     * so two calls see two different starts.
     */
    private static Intent nextExternal() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Asserts that menu_frame holds a WebViewFragment under its TAG and returns the URL last
     * loaded into the WebView that is the first child of its view.
     */
    private static String loadedUrl(HomeScreenActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        assertTrue(f instanceof WebViewFragment);
        assertEquals(WebViewFragment.TAG, f.getTag());
        return shadowOf((WebView) ((ViewGroup) f.getView()).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void externalLinkOpensViewIntentWithFilledParams() {
        HomeScreenActivity activity = start(0);
        // Placeholders are filled from the profile: %(BWUserID) becomes alice, %(FirstName)
        // becomes Al%20Ice, and with these arguments %(OptionalBWToken) becomes 0, as the expected
        // URL shows.
        activity.fetchContactDetails(link(page + "u?id=%(BWUserID)&n=%(FirstName)&t=%(OptionalBWToken)", "new", "Portal"), true, true);
        TestSupport.idle();
        Intent view = nextExternal();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page + "u?id=alice&n=Al%20Ice&t=0", view.getDataString());
    }

    @Test
    public void tokenLinkFetchesLoginTokenAndErrorOpensNothing() {
        HomeScreenActivity activity = start(0);
        LinkBean.Link ext = link(page + "sso?t=%(OptionalBWToken)", "ext", "Sso");
        // With no login token the call opens nothing; after tok42 is set, the same link carries
        // it, so the token is read on each call.
        SignInService.getInstance().setLoginToken(null);
        activity.fetchContactDetails(ext, true, false);
        TestSupport.idle();
        assertNull(nextExternal());
        SignInService.getInstance().setLoginToken("tok42");
        activity.fetchContactDetails(ext, true, false);
        TestSupport.idle();
        assertEquals(page + "sso?t=tok42", nextExternal().getDataString());
    }

    @Test
    public void harmlessLinkWithoutUrlOrSignedOutOpensNothing() {
        HomeScreenActivity activity = start(0);
        // Neither an empty URL nor a valid URL after the account is unstored starts anything; one
        // idle and one nextExternal check cover both calls.
        activity.fetchContactDetails(link("", "new", "Empty"), true, true);
        SignInService.getInstance().setAccountStored(false);
        activity.fetchContactDetails(link(page, "new", "Out"), true, true);
        TestSupport.idle();
        assertNull(nextExternal());
    }

    @Test
    public void deepLinkToMainTargetShowsWebLinkFragment() {
        // The deep link's ref=portal reaches the link whose ref is Portal, and its main target
        // shows a WebLinkFragment.
        HomeScreenActivity activity = served(config("direct", null, link(page + "main", "main", "Portal")));
        activity.handleDeepLink(Uri.parse("iris://weblink?ref=portal"), null);
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG) instanceof WebLinkFragment);
    }

    @Test
    public void landingLinkLoadsInWebViewAndStoresParams() {
        LinkBean.Link landing = link(page + "landing?u=%(BWUserID)", "main", "Home");
        TestSupport.server().putConfig(config("direct", landing));
        HomeScreenActivity activity = start(1);
        // Landing page 1 loads the landing link with its placeholder filled, and the filled URL is
        // also kept in landing_page_url_params.
        assertTrue(TestSupport.waitFor(() -> (page + "landing?u=alice").equals(loadedUrl(activity))));
        assertEquals(page + "landing?u=alice", SharedPrefs.getString("landing_page_url_params", null));

        // A config update with a new landing URL reloads the page.
        TestSupport.server().putConfig(config("direct", link(page + "new", "main", "Home")));
        // A refreshed config with a different landing URL makes the same WebView load the new
        // address.
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> (page + "new").equals(loadedUrl(activity))));
    }

    @Test
    public void downloadedLandingUrlIsUsedBeforeConfigLoads() {
        TestSupport.server().putConfig(config("direct", link(page + "cached", "main", "Home")));
        // The config refresh stores the landing URL in landing_page_url; clearing the cached
        // config then leaves only that stored value.
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> SharedPrefs.getString("landing_page_url", null) != null));
        AppHelper.setConfigDetails(null);
        // loadedUrl is read at once, without waitFor, so the page shown comes from the stored
        // landing_page_url.
        assertEquals(page + "cached", loadedUrl(start(1)));
    }

    @Test
    public void supportLinksListAndHelpPage() {
        HomeScreenActivity activity = served(config("list", null, link(page, "new", "Help")));
        // A weblink deep link with no ref, under a list-type config, puts SupportLinksFragment in
        // content_frame under its TAG.
        activity.handleDeepLink(Uri.parse("iris://weblink"), null);
        TestSupport.idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(f instanceof SupportLinksFragment);
        assertEquals(SupportLinksFragment.TAG, f.getTag());
        // Menu option 1020 starts a VIEW intent for the app's helpURL string resource.
        activity.launchMenuOption(-1, 1020, null, null);
        assertEquals(activity.getString(R.string.helpURL), nextExternal().getDataString());
    }

    /**
     * Takes the WebView either as the given view or, for a WebLinkFragment's view, as the second
     * child of its second child, and asks its WebViewClient whether it overrides the URL; true
     * means the app handled the link, false lets the WebView load it.
     */
    private static boolean tap(View page, String url) {
        WebView view = page instanceof WebView ? (WebView) page : (WebView) ((ViewGroup) ((ViewGroup) page).getChildAt(1)).getChildAt(1);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Links tapped in the app's web pages reach the deep links; others load there. */
    @Test
    public void webPageLinksReachDeepLinks() {
        TestSupport.server().putConfig(config("direct", null, link(page + "main", "main", "Portal")));
        HomeScreenActivity activity = start(1);
        assertTrue(TestSupport.waitFor(() -> AppHelper.getConfigDetails() != null));
        // The landing WebViewFragment's first child is the WebView that tap receives.
        View landing = ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()).getChildAt(0);
        assertFalse(tap(landing, page + "other"));
        assertTrue(tap(landing, "iris://dialpad"));
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContentFragment);
        assertTrue(tap(landing, "iris://weblink?ref=portal"));
        TestSupport.idle();
        assertTrue(tap(activity.getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG).getView(), "iris://close"));
        TestSupport.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG));
    }

    /**
     * Records each callback in call order as a string, so a test can compare the whole sequence at
     * once.
     */
    private static final class Listener implements LocationCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onLocationEnabled(boolean enabled) {
            calls.add("enabled:" + enabled);
        }

        @Override
        public void disable() {
            calls.add("disable");
        }
    }

    /**
     * Sets the global location switch and both the GPS and network providers together, so location
     * reads as fully on or fully off.
     */
    private static void location(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void locationEnabledTellsListener() {
        location(true);
        HomeScreenActivity activity = start(0);
        // Fine location permission is granted after launch but before onLocationReady, so the
        // check finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Listener listener = new Listener();
        activity.onLocationReady(listener);
        assertEquals(Arrays.asList("enabled:true"), listener.calls);
    }

    @Test
    public void harmlessLocationOffAsksForResolution() {
        // With location off, onLocationReady starts the location source settings screen for result
        // with request code 10010.
        location(false);
        HomeScreenActivity activity = start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Listener listener = new Listener();
        activity.onLocationReady(listener);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10010, asked.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        // An OK result reports enabled:true and a cancelled one reports disable, recorded in that
        // order.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("enabled:true", "disable"), listener.calls);
    }

    @Test
    public void withoutPermissionAsksForIt() {
        location(true);
        HomeScreenActivity activity = start(0);
        Listener listener = new Listener();
        activity.onLocationReady(listener);
        // Without the permission no callback fires; a permission request is made instead.
        assertTrue(listener.calls.isEmpty());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void clientIsBuiltAndConnectedAndFailureShowsDialog() {
        HomeScreenActivity activity = start(0);
        // The Play client is built and connected during launch, and the same instance is shared
        // with LocationTracker.
        assertNotNull(activity.getApiClient());
        assertTrue(activity.getApiClient().isConnected());
        assertSame(activity.getApiClient(), LocationTracker.getInstance().getClient());
        // A SUCCESS result shows no dialog, while code 2 shows one.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SUCCESS));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onConnectionFailed(new ConnectionResult(2));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void resumeWithLocationOnStoresGeoFlag() {
        // In automatic mode each launch stores disableGeoLocation as the opposite of the location
        // switch; the reads default to true, so the final assertFalse shows the flag was actually
        // written, and the mode stays automatic.
        GeoLocationManager.getInstance().setMode(GeoLocationManager.Mode.AUTOMATIC_LOCATION);
        location(false);
        start(0);
        assertTrue(SharedPrefs.getBoolean("disableGeoLocation", true));
        location(true);
        start(0);
        assertFalse(SharedPrefs.getBoolean("disableGeoLocation", true));
        assertEquals(GeoLocationManager.Mode.AUTOMATIC_LOCATION, GeoLocationManager.getInstance().getMode());
    }

    /** A room deep link with no bridge looks the contact up on a thread and opens its room link. */
    @Test
    public void aRoomLinkWithoutBridgeOpensTheContactsRoom() {
        // The contact is registered under the jid that the launch intent names as its recipient.
        Contact bob = new Contact("bob", "Bob");
        bob.setJid("bob@corp.test");
        ContactManager.getInstance().addContact(bob, "bob@corp.test");
        TestSupport.server().putConfig(new ConfigDetailsBean());
        // The launch extras ask for a call of type room to that single recipient.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class)
                .putExtra("launch_login", true).putExtra("launch-action", "call").putExtra("launch-type", "room")
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList("bob@corp.test")));
        HomeScreenActivity a = TestSupport.launch(launch).get();
        List<Intent> started = new ArrayList<>();
        // Each poll moves one started activity into started, because getNextStartedActivity
        // removes what it returns; polling stops once any VIEW intent has been seen, since other
        // starts may come first.
        assertTrue(TestSupport.waitFor(() -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return started.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        }));
        // The first VIEW intent carries the recipient's xmpp URI as its data.
        assertEquals(Uri.parse("xmpp:bob@corp.test"),
                started.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get().getData());
    }
}
