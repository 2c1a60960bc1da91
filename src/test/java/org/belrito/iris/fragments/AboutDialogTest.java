/*
 * Drives the About dialog through the UI and checks its texts, tabs, web pages, analytics screen
 * names and outgoing intents, plus the common dialog's show, replace and dismiss cycle. open
 * launches HomeScreenActivity, lays out the drawer so the About row has a view holder, clicks it
 * and keeps the resulting AboutDialogFragment in fields the tests share; the small helpers read
 * text, visibility and the shadow WebView of a view inside it. tap clicks and then idles, so
 * fragment and view changes have run before the next check. reset clears branding state before
 * each test so a logo or cache directory set by one test does not reach the next.
 */
package org.belrito.iris.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import client.app.services.analytics.AnalyticsTracker;

import com.belrito.ucaas.connect.R;

import java.io.File;
import java.io.FileOutputStream;

import org.belrito.iris.TestSupport;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.BrandingUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The About dialog opened from drawer row 1019, and the tablet common dialog. */
@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    /**
     * Set by open or directly by a test; about is set only by open.
     */
    private HomeScreenActivity activity;
    private AboutDialogFragment about;

    @Before
    public void reset() {
        BrandingUtils.clearBranding();
        BrandingUtils.cacheDir = null;
    }

    /** Launches the app and taps the drawer's About row as a user does. */
    private View open() {
        activity = TestSupport.launch(null).get();
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        int position = ((MenuAdapter) list.getAdapter()).getPositionForId(1019);
        // The list is measured and laid out at 480 by 4000 pixels so the scrolled-to row is bound;
        // findViewHolderForAdapterPosition returns null for a row with no view.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.idle();
        // The cast fails if the tag names another fragment type, and a missing dialog leaves about
        // null so getView throws.
        about = (AboutDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AboutDialogFragment");
        return about.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static ShadowWebView web(View root, int id) {
        return shadowOf((WebView) root.findViewById(id));
    }

    /**
     * Returns root so taps can nest, as in tap(tap(open(), a), b), which taps a before b.
     */
    private View tap(View root, int id) {
        root.findViewById(id).performClick();
        TestSupport.idle();
        return root;
    }

    private static String lastScreen() {
        return AnalyticsTracker.getInstance().getLastScreen();
    }

    @Test
    public void drawerAboutRowOpensTheDialogWithItsTexts() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5.1.77";
        View root = open();
        Toolbar toolbar = (Toolbar) ((ViewGroup) root).getChildAt(0);
        assertEquals("About Connect", toolbar.getTitle().toString());
        assertEquals("Version 2.5.1", text(root, R.id.version_name));
        assertEquals("Build 2.5.1.77", text(root, R.id.build_number));
        assertEquals("App ID: " + app.getPackageName(), text(root, R.id.packageName));
        assertTrue(text(root, R.id.copyright).contains("Connect. All rights reserved."));
        assertEquals(View.VISIBLE, shown(root, R.id.tutorial));
        assertEquals(View.VISIBLE, shown(root, R.id.privacyPolicyTxtview));
        // performLongClick returns true only if a listener consumed the long click.
        assertTrue(root.findViewById(R.id.infoView).performLongClick());
        // The tabs are coloured by BrandingUtils: the selected info tab in PrimaryButton.
        Button info = root.findViewById(R.id.info);
        assertTrue(info.isSelected());
        assertEquals(activity.getColor(R.color.PrimaryButton), info.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.SecondaryText),
                ((Button) root.findViewById(R.id.legal)).getCurrentTextColor());
        // The close icon dismisses the dialog.
        toolbar.getChildAt(0).performClick();
        TestSupport.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AboutDialogFragment"));
    }

    @Test
    public void infoTabShowsTheInfoPageAndIgnoresRepeatTaps() {
        // Info is reached from the legal tab, so the switch back is tested; a later tap on the
        // already selected info tab adds no analytics event.
        View root = tap(tap(open(), R.id.legal), R.id.info);
        assertEquals(View.VISIBLE, shown(root, R.id.infoView));
        assertEquals(View.GONE, shown(root, R.id.legalWebView));
        assertEquals(View.VISIBLE, shown(root, R.id.copyright_footer));
        assertEquals(View.GONE, shown(root, R.id.sendEmail));
        assertEquals("About Info", lastScreen());
        ShadowWebView.LoadDataWithBaseURL page = web(root, R.id.aboutWebView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_res/raw/", page.baseUrl);
        assertEquals(BrandingUtils.readRawResource(R.raw.info, activity), page.data);
        int events = AnalyticsTracker.getInstance().getEvents().size();
        tap(root, R.id.info);
        assertEquals(events, AnalyticsTracker.getInstance().getEvents().size());
    }

    @Test
    public void licenseTabLoadsTheLicenseAndOffersEmail() {
        View root = tap(open(), R.id.privacy);
        assertEquals("About License", lastScreen());
        assertEquals(View.GONE, shown(root, R.id.infoView));
        assertEquals(View.VISIBLE, shown(root, R.id.legalWebView));
        assertEquals(View.VISIBLE, shown(root, R.id.sendEmail));
        assertEquals(View.GONE, shown(root, R.id.copyright_footer));
        ShadowWebView.LoadDataWithBaseURL page = web(root, R.id.legalWebView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_res/raw/", page.baseUrl);
        assertEquals("text/html", page.mimeType);
        assertEquals(AppHelper.getLicenseAgreementText(), page.data);
        assertTrue(((Button) root.findViewById(R.id.privacy)).isSelected());
        assertFalse(((Button) root.findViewById(R.id.info)).isSelected());
    }

    @Test
    public void legalTabLoadsTheLegalPage() {
        // Legal is reached after privacy, so it shows the legal raw page in the same legalWebView
        // and hides sendEmail again.
        View root = tap(tap(open(), R.id.privacy), R.id.legal);
        assertEquals("About Legal", lastScreen());
        assertEquals(BrandingUtils.readRawResource(R.raw.legal, activity),
                web(root, R.id.legalWebView).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, shown(root, R.id.sendEmail));
        assertFalse(((Button) root.findViewById(R.id.privacy)).isSelected());
    }

    @Test
    public void sendByEmailStartsAnEmailWithTheLicenseText() {
        tap(tap(open(), R.id.privacy), R.id.sendEmail);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("-Connect- License agreement", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // A body over 20 characters with no "<" shows the license is sent as plain text, not the
        // HTML loaded in the tab.
        assertTrue(body.length() > 20 && !body.contains("<"));
    }

    @Test
    public void tutorialButtonShowsTheTutorialInsideTheDialog() {
        tap(open(), R.id.tutorial);
        // The tutorial is added to the About dialog's child manager, not the activity's.
        assertTrue(about.getChildFragmentManager().findFragmentByTag(TutorialDialogFragment.TAG)
                instanceof TutorialDialogFragment);
    }

    @Test
    public void privacyPolicyLinkOpensItsUrl() {
        tap(open(), R.id.privacyPolicyTxtview);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), view.getDataString());
    }

    @Test
    public void infoPageShowsTheCachedBrandedLogo() throws Exception {
        activity = TestSupport.launch(null).get();
        // An empty file is created at Images/logo-top under the cache directory and logoSrc is
        // set; the info page then gets a script appended after the raw info HTML that points an
        // image at that file.
        File logo = new File(AppHelper.getCacheDirectory() + "/Images/logo-top");
        logo.getParentFile().mkdirs();
        new FileOutputStream(logo).close();
        BrandingUtils.logoSrc = "http://127.0.0.1:1/";
        String data = web(open(), R.id.aboutWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(data.startsWith(BrandingUtils.readRawResource(R.raw.info, activity)));
        assertTrue(data.endsWith("[0].src = 'file://" + logo.getAbsolutePath() + "';</script>"));
    }

    @Test
    public void commonDialogShowsTheScreenAndIsReplacedAndDismissed() {
        activity = TestSupport.launch(null).get();
        // Before any common dialog is shown, the dialog manager getter returns null.
        assertNull(activity.getDialogFragmentManager());
        Bundle bundle = new Bundle();
        // fragmentId 2003 selects the screen inside the dialog; the assertion below expects a
        // NewCallFragment.
        bundle.putInt("fragmentId", 2003);
        activity.showMainDialogFragment(bundle);
        TestSupport.idle();
        CommonDialogFragment first = (CommonDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        assertTrue(first.getDialog().isShowing());
        assertTrue(activity.getDialogFragmentManager().findFragmentById(R.id.content_frame) instanceof NewCallFragment);
        // Shown again while it shows: the old one is dismissed and a new one added.
        activity.showMainDialogFragment(bundle);
        TestSupport.idle();
        CommonDialogFragment second = (CommonDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        assertNotSame(first, second);
        assertFalse(first.isAdded());
        // dismissCommonDialog removes the dialog's tag from the manager after idling.
        activity.dismissCommonDialog();
        TestSupport.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment"));
        // dismissAllDialogs closes every BaseDialogFragment under the manager.
        activity.showMainDialogFragment(bundle);
        TestSupport.idle();
        activity.dismissAllDialogs(activity.getSupportFragmentManager());
        TestSupport.idle();
        // With every dialog dismissed, the dialog manager getter is null again, as it was before
        // the first show.
        assertNull(activity.getDialogFragmentManager());
    }
}
