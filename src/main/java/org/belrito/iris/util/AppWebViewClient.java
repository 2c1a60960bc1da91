package org.belrito.iris.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import common.android.app.logging.Logger;

/**
 * WebView client for the bundled pages: links to the web, mail or phone open in another app.
 */
public class AppWebViewClient extends WebViewClient {

    private static final String TAG = "AppWebViewClient";

    private final Context context;

    public AppWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openExternally(request.getUrl());
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openExternally(Uri.parse(url));
    }

    /**
     * Local pages (file, data, about, javascript) stay in the view; everything else is handed to
     * the app that handles it.
     */
    private boolean openExternally(Uri uri) {
        String scheme = uri != null ? uri.getScheme() : null;
        if (scheme == null || "file".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        Context target = context != null ? context : AppHelper.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(target instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            target.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No app to open " + uri, e);
        }
        return true;
    }
}
