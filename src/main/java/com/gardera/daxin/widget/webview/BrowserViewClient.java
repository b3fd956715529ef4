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
 * Reports page starts and finishes (with whether the page had a certificate error), refuses pages with a bad
 * certificate, and hands links with other schemes (tel:, mailto:, app links) to the system.
 */
public class BrowserViewClient extends WebViewClient {

    private boolean mSslError;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mSslError = false;
        onWebPageLoadStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        onWebPageLoadFinished(view, url, mSslError);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        mSslError = true;
        onUserRefuseSslError(handler);
    }

    public void onWebPageLoadStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onWebPageLoadFinished(WebView view, String url, boolean sslError) {
    }

    public void onUserRefuseSslError(SslErrorHandler handler) {
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // Nothing on the device opens this link.
        }
        return true;
    }
}
