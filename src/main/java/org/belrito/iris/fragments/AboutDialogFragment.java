package org.belrito.iris.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belrito.ucaas.connect.R;

import common.android.app.logging.Logger;

import client.app.services.analytics.AnalyticsTracker;

import java.io.InputStream;

import org.belrito.iris.activity.FragmentNavigator;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.util.AppWebViewClient;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.AppHelper;

/**
 * Acts as the single click listener for the three tab buttons, the email link, the tutorial button
 * and the privacy policy link, and dispatches on the view id.
 */
public class AboutDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = AboutDialogFragment.class.getSimpleName();

    private TextView versionNameView;
    private TextView buildNumberView;
    private TextView packageNameView;
    private TextView copyrightView;
    private Button infoButton;
    private Button privacyButton;
    private Button legalButton;
    private ScrollView infoScrollView;
    private WebView aboutWebView;
    private WebView legalWebView;
    private TextView sendEmailView;
    private TextView privacyPolicyView;
    private Button tutorialButton;
    private View rootView;
    private View copyrightFooter;

    /**
     * Both strings stay empty if the package lookup in initViews fails, so the version and build
     * labels then show blank text.
     */
    private String versionName = "";
    private String buildNumber = "";
    /**
     * Id of the last tab opened, or -1 before any tab was opened. It lives only in this field, so
     * it carries the tab across view re-creation while this fragment instance lives, and
     * restoreSelectedTab falls back to the info tab on -1.
     */
    private int selectedTab = -1;

    /**
     * Clears the selected flag before clicking so that the not-already-selected guard in onClick
     * always passes and the tab's content is loaded again.
     */
    private void selectTab(Button tabButton) {
        tabButton.setSelected(false);
        tabButton.performClick();
    }

    /**
     * Reopens the tab recorded in selectedTab; for -1 or any other id, the default branch clicks
     * the info button directly and relies on a freshly bound button being unselected.
     */
    private void restoreSelectedTab() {
        switch (selectedTab) {
            case R.id.info:
                selectTab(infoButton);
                break;
            case R.id.privacy:
                selectTab(privacyButton);
                break;
            case R.id.legal:
                selectTab(legalButton);
                break;
            default:
                infoButton.performClick();
                break;
        }
    }

    /**
     * Reads a raw resource fully through AppHelper.readBytes and decodes the bytes with the
     * platform default charset; it supplies the HTML for the license and legal tabs.
     */
    public String loadRawText(int resourceId) {
        InputStream inputStream = getContext().getResources().openRawResource(resourceId);
        if (inputStream != null) {
            return new String(AppHelper.readBytes(inputStream));
        }
        return null;
    }

    /**
     * Called from onViewCreated. It must wire every view before the restoreSelectedTab call at its
     * end, because the tab branches of onClick touch both web views, the email link and the
     * footer; on first creation that call opens the info tab.
     */
    public void initViews(View view) {
        infoScrollView = (ScrollView) view.findViewById(R.id.infoView);
        aboutWebView = (WebView) view.findViewById(R.id.aboutWebView);

        // JavaScript and zoom are off and the background is transparent, so the page is drawn over
        // the dialog's own background; navigation callbacks go to AppWebViewClient.
        aboutWebView.getSettings().setUseWideViewPort(true);
        aboutWebView.getSettings().setLoadWithOverviewMode(true);
        aboutWebView.getSettings().setJavaScriptEnabled(false);
        aboutWebView.getSettings().setBuiltInZoomControls(false);
        aboutWebView.getSettings().setSupportZoom(false);
        aboutWebView.setBackgroundColor(Color.TRANSPARENT);
        aboutWebView.setWebViewClient(new AppWebViewClient(getContext()));
        aboutWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        infoButton = (Button) view.findViewById(R.id.info);
        infoButton.setText(getResources().getString(R.string.info));
        infoButton.setOnClickListener(this);
        BrandingUtils.applyButtonBackground(getContext(), infoButton);
        BrandingUtils.applyButtonTextColor(getContext(), infoButton);

        privacyButton = (Button) view.findViewById(R.id.privacy);
        privacyButton.setText(getResources().getString(R.string.license));
        privacyButton.setOnClickListener(this);
        BrandingUtils.applyButtonBackground(getContext(), privacyButton);
        BrandingUtils.applyButtonTextColor(getContext(), privacyButton);

        legalButton = (Button) view.findViewById(R.id.legal);
        legalButton.setText(getResources().getString(R.string.legal));
        legalButton.setOnClickListener(this);
        BrandingUtils.applyButtonBackground(getContext(), legalButton);
        BrandingUtils.applyButtonTextColor(getContext(), legalButton);

        // The toolbar shows a close icon and a title built from the about_header format filled
        // with the app name; the base class action button is hidden.
        setNavigationIcon(R.drawable.action_top_nav_close_icon);
        setToolbarTitle(String.format(getResources().getString(R.string.about_header), getResources().getString(R.string.app_name)));
        setActionButtonVisibility(View.GONE);

        copyrightFooter = view.findViewById(R.id.copyright_footer);

        try {
            // Any exception from the package lookup is only logged, and the version strings keep
            // their empty defaults.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity()
                    .getPackageName(), 0);
            versionName = String.format(getString(R.string.version_number), pInfo.versionName);
            buildNumber = String.format(getString(R.string.build_number), pInfo.versionName);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        versionNameView = (TextView) view.findViewById(R.id.version_name);
        buildNumberView = (TextView) view.findViewById(R.id.build_number);
        packageNameView = (TextView) view.findViewById(R.id.packageName);
        copyrightView = (TextView) view.findViewById(R.id.copyright);

        // Drop the last segment of a four-part version
        if (IrisApp.countOccurrences(versionName, '.') == 3) {
            versionName = versionName.substring(0, versionName.lastIndexOf('.'));
        }

        versionNameView.setText(versionName);
        buildNumberView.setText(buildNumber);

        copyrightView.setText(Html.fromHtml(String.format(
                getString(R.string.copyright), getString(R.string.app_full_name))));

        String packageOf = getString(R.string.app_id) + " ";
        packageNameView.setText(packageOf + getContext().getPackageName());

        // These labels get actionModeCallback, which is set by its field initializer when the
        // fragment is constructed, so it is already non-null here even though it is declared
        // further down.
        versionNameView.setCustomSelectionActionModeCallback(actionModeCallback);
        buildNumberView.setCustomSelectionActionModeCallback(actionModeCallback);
        copyrightView.setCustomSelectionActionModeCallback(actionModeCallback);
        packageNameView.setCustomSelectionActionModeCallback(actionModeCallback);

        // Returning true consumes the long press, so neither the scroll view nor the web view
        // starts its default long-press behavior.
        infoScrollView.setLongClickable(true);
        infoScrollView.setOnLongClickListener(view1 -> true);

        aboutWebView.setLongClickable(true);
        aboutWebView.setOnLongClickListener(view1 -> true);

        tutorialButton = (Button) view.findViewById(R.id.tutorial);
        tutorialButton.setText(getResources().getString(R.string.tutorial));
        tutorialButton.setTextColor(BrandingUtils.getBrandedColor(getContext(), R.color.PrimaryButtonReverse));

        // The tutorial entry exists only when the disableWelcomeScreen flag is false; only in that
        // case is it branded and made clickable.
        if (getResources().getBoolean(R.bool.disableWelcomeScreen)) {
            tutorialButton.setVisibility(View.GONE);
        } else {
            tutorialButton.setVisibility(View.VISIBLE);
            BrandingUtils.applyButtonReverseBackground(getHostContext(), tutorialButton);
            tutorialButton.setOnClickListener(this);
        }

        // The license and legal tabs share this web view. Unlike aboutWebView, it keeps the wide
        // viewport off, so pages lay out at the web view's own width.
        legalWebView = (WebView) view.findViewById(R.id.legalWebView);
        legalWebView.getSettings().setLoadWithOverviewMode(true);
        legalWebView.getSettings().setJavaScriptEnabled(false);
        legalWebView.getSettings().setBuiltInZoomControls(false);
        legalWebView.getSettings().setSupportZoom(false);
        legalWebView.setWebViewClient(new AppWebViewClient(getContext()));
        legalWebView.getSettings().setUseWideViewPort(false);
        legalWebView.setBackgroundColor(Color.TRANSPARENT);
        legalWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        sendEmailView = (TextView) view.findViewById(R.id.sendEmail);
        sendEmailView.setText(getResources().getString(R.string.send_by_email));
        sendEmailView.setTextColor(BrandingUtils.getBrandedColor(getContext(), R.color.PrimaryButton));
        sendEmailView.setOnClickListener(this);

        privacyPolicyView = (TextView) view.findViewById(R.id.privacyPolicyTxtview);
        privacyPolicyView.setText(getResources().getString(R.string.privacy_policy));
        // The link is shown and made clickable only when a privacy policy URL is configured;
        // otherwise its visibility stays as the layout sets it.
        if (!TextUtils.isEmpty(getString(R.string.privacy_policy_url))) {
            privacyPolicyView.setVisibility(View.VISIBLE);
            privacyPolicyView.setTextColor(BrandingUtils.getBrandedColor(getContext(), R.color.PrimaryButton));
            privacyPolicyView.setOnClickListener(this);
        }
        restoreSelectedTab();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and without attaching, so the root's layout_ attributes are not
        // applied at inflate time; the view is kept in rootView and returned to the caller.
        rootView = inflater.inflate(R.layout.fragment_about, null, false);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each tab branch has the same shape: if its button is already selected, nothing happens.
        // Otherwise it records selectedTab, reports the screen to analytics, swaps which of
        // infoScrollView and legalWebView is shown, loads the content and moves the selected flag
        // to the tapped button.
        switch (view.getId()) {
            case R.id.info: {
                if (!infoButton.isSelected()) {
                    Logger.info(TAG, "Launching the Info Tab inside the About Screen");
                    selectedTab = R.id.info;
                    infoScrollView.setVisibility(View.VISIBLE);

                    AnalyticsTracker.getInstance().trackScreen("About Info");

                    legalWebView.setVisibility(View.GONE);
                    BrandingUtils.loadBrandedInfoPage(aboutWebView, getContext());
                    infoButton.setSelected(true);
                    privacyButton.setSelected(false);
                    legalButton.setSelected(false);
                    copyrightFooter.setVisibility(View.VISIBLE);
                    sendEmailView.setVisibility(View.GONE);
                }
                break;
            }

            case R.id.privacy: {
                if (!privacyButton.isSelected()) {
                    Logger.info(TAG, "Launching the Privacy Tab inside the About Screen");
                    AnalyticsTracker.getInstance().trackScreen("About License");

                    selectedTab = R.id.privacy;
                    infoScrollView.setVisibility(View.GONE);
                    legalWebView.setVisibility(View.VISIBLE);

                    // After 100 ms, scrolls the shared web view back to the top so the new
                    // document does not open at the offset left by the other tab; the Handler
                    // posts to the looper of the thread running onClick.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            legalWebView.scrollTo(0, 0);
                        }
                    }, 100);

                    legalWebView.loadDataWithBaseURL("file:///android_res/raw/",
                            loadRawText(R.raw.license), "text/html", null, null);
                    infoButton.setSelected(false);
                    privacyButton.setSelected(true);
                    legalButton.setSelected(false);
                    copyrightFooter.setVisibility(View.GONE);
                    // The email link is visible only on this tab, whose license text is what the
                    // link sends.
                    sendEmailView.setVisibility(View.VISIBLE);
                }
                break;
            }

            case R.id.legal: {
                if (!legalButton.isSelected()) {
                    Logger.info(TAG, "Launching the License Tab inside the About Screen");
                    selectedTab = R.id.legal;
                    infoScrollView.setVisibility(View.GONE);
                    legalWebView.setVisibility(View.VISIBLE);

                    AnalyticsTracker.getInstance().trackScreen("About Legal");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            legalWebView.scrollTo(0, 0);
                        }
                    }, 100);
                    legalWebView.loadDataWithBaseURL("file:///android_res/raw/",
                            loadRawText(R.raw.legal), "text/html", null, null);
                    infoButton.setSelected(false);
                    privacyButton.setSelected(false);
                    legalButton.setSelected(true);
                    copyrightFooter.setVisibility(View.GONE);
                    sendEmailView.setVisibility(View.GONE);
                }
                break;
            }

            case R.id.sendEmail:
                // The subject is the app name between dashes followed by the license agreement
                // title, as in -<app_name>- <license_agreement>; the HTML agreement is flattened
                // to plain text for the body.
                String agreement = AppHelper.getLicenseAgreementText();
                String subject = "-" + getResources().getString(R.string.app_name)
                        + "- " + getResources().getString(R.string.license_agreement);
                AppHelper.sendEmail(getContext(), subject, Html
                        .fromHtml(agreement).toString(), null, null);
                break;

            case R.id.tutorial:
                Logger.info(TAG, "Launching the Tutorial Screen");
                FragmentActivity activity = getActivity();

                // getActivity is null when the fragment is detached, and the click then does
                // nothing; otherwise the tutorial is shown through this fragment's child fragment
                // manager.
                if (activity != null) {
                    FragmentNavigator.from(activity).show(new TutorialDialogFragment(), getChildFragmentManager(), TutorialDialogFragment.TAG);
                }
                break;

            case R.id.privacyPolicyTxtview:
                // Reachable only when initViews made the link clickable, which requires a
                // non-empty URL; the URL is opened with ACTION_VIEW through AppHelper.
                String url = getString(R.string.privacy_policy_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                AppHelper.launchIntent(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the no-frame
        // AppDialogTheme look to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after the base class has finished its own onViewCreated.
        initViews(view);
    }

    // Suppresses the text selection action menu
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false aborts the action mode, so the other callbacks are never reached.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };
}
