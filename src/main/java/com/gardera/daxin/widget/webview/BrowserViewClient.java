package com.gardera.daxin.widget.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports page starts and finishes (with whether the page loaded without an error), refuses pages with a bad
 * certificate, and hands links with other schemes (tel:, mailto:, app links) to the system.
 */
public class BrowserViewClient extends WebViewClient {

    /**
     * Set by an error of the current page and cleared when the next page starts.
     */
    private boolean mLoadError;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mLoadError = false;
        onWebPageLoadStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // onPageFinished also follows a failed load, so success comes only from whether an error
        // was reported since the start.
        onWebPageLoadFinished(view, url, !mLoadError);
    }

    /** The page itself could not be loaded (the WebView reports errors of the main frame only here). */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mLoadError = true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        mLoadError = true;
        // The flag stays set even if an override proceeds, so the finish still reports no success.
        onUserRefuseSslError(handler);
    }

    public void onWebPageLoadStarted(WebView view, String url, Bitmap favicon) {
    }

    /** success: the page loaded without an error; false shows the screens' error page. */
    public void onWebPageLoadFinished(WebView view, String url, boolean success) {
    }

    /**
     * The handler must be answered once, by cancel() or proceed(); this default refuses the page.
     */
    public void onUserRefuseSslError(SslErrorHandler handler) {
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // Web and file links load in this WebView; any other scheme, or none, goes to the system.
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK because the view's context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // Nothing on the device opens this link.
        }
        // True even when no app took the link, so the WebView never tries to load it itself.
        return true;
    }
}
