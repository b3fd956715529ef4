package com.gardera.daxin.widget.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The chrome client of one BrowserView; screens extend it to follow titles, progress and full-screen video. */
public class BrowserChromeClient extends WebChromeClient {

    /**
     * Kept for subclasses to reach; this class never reads it.
     */
    private final BrowserView mBrowserView;

    public BrowserChromeClient(BrowserView browserView) {
        mBrowserView = browserView;
    }

    /**
     * Only passes progress on; screens override it to show a page's progress.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
