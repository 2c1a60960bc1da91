package org.belrito.iris.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.belrito.android.umslibrary.model.LinkBean;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.SharedPrefs;

import client.core.services.managers.AppStartup;

/**
 * The web landing page: a WebView showing the landing link's URL (else pref "landing_page_url",
 * else about:blank) or any URL handed to loadUrl.
 */
public class WebViewFragment extends Fragment {

    public static final String TAG = WebViewFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = TAG;

    private WebView webView;
    private ProgressBar progressBar;
    private LinkBean.Link landingPageLink;
    /** The URL the web view shows, or will show once it exists. */
    private String currentUrl;
    private boolean pageLoaded;
    private boolean loading;
    private boolean showInDetail;
    private int mode;

    public WebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebLinkFragment.handOnToDeepLinks(getActivity(), view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setPageLoaded(true);
                updateProgress(100);
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (currentUrl != null) {
            loadUrl(currentUrl);
        } else {
            loadLandingPage();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        progressBar = null;
    }

    /** The landing link's URL, else pref "landing_page_url", else about:blank. */
    public String getLandingPageUrl() {
        if (landingPageLink != null && !TextUtils.isEmpty(landingPageLink.getUrl())) {
            return landingPageLink.getUrl();
        }
        return SharedPrefs.getString("landing_page_url", "about:blank");
    }

    /** The landing URL with its parameters filled in, as stored by the activity ("" if none). */
    public String getUrlParams() {
        return SharedPrefs.getString("landing_page_url_params", "");
    }

    public void setLandingPageLink(LinkBean.Link link) {
        landingPageLink = link;
    }

    /** Swaps the landing link without reloading the page shown. */
    public void updateLandingPageLink(LinkBean.Link link) {
        landingPageLink = link;
    }

    /**
     * Once the profile is loaded, the home screen fills the link's %(…) fields (fetchContactDetails)
     * and loads the result here; before that, the URL is loaded as it stands.
     */
    public void loadLandingPage() {
        if (getActivity() instanceof HomeScreenActivity && landingPageLink != null
                && AppStartup.getInstance().getUserProfile() != null) {
            ((HomeScreenActivity) getActivity()).fetchContactDetails(landingPageLink, false, false);
        } else {
            loadUrl(getLandingPageUrl());
        }
    }

    /** Shows url; before the view exists it is kept and loaded when the view is made. */
    public void loadUrl(String url) {
        currentUrl = url;
        if (webView != null && url != null) {
            setLoading(true);
            webView.loadUrl(url);
        }
    }

    public void reload() {
        if (webView == null) {
            return;
        }
        if (currentUrl == null) {
            loadLandingPage();
        } else {
            setLoading(true);
            webView.reload();
        }
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    /** While loading, the progress bar shows. */
    public void setLoading(boolean loading) {
        this.loading = loading;
        setProgressVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /** Shows the loading progress; 100 ends the loading. */
    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progress >= 100) {
            setLoading(false);
        }
    }

    /** Presence changes are not shown by the page itself, so nothing is reloaded. */
    public void reloadPresence() {
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShowInDetail(boolean showInDetail) {
        this.showInDetail = showInDetail;
    }

    /** Goes back one page when the web view has history; returns whether it did. */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
