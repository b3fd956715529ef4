/*
 * One listener object serving two unrelated callbacks. onRetry treats owner as a
 * BrowserActivity.AppBrowserViewClient and onSelected treats it as a MediaSelectActivity, and each
 * forwards its arguments to a static method.
 */
package com.gardera.daxin.ui_im.activity;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.ui_im.dialog.AlbumDialog;
import com.gardera.daxin.widget.StatusLayout;

/**
 * 监听器适配器（StatusLayout.OnRetryListener / AlbumDialog.OnListener）。
 */
public final class DialogListenerAdapter implements StatusLayout.OnRetryListener, AlbumDialog.OnListener {

    public final Object owner;

    public DialogListenerAdapter(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onRetry(StatusLayout layout) {
        // The status layout that asked for the retry is handed to invokeWebPageLoadFinished. An
        // owner of the other type throws ClassCastException here.
        BrowserActivity.AppBrowserViewClient.invokeWebPageLoadFinished((BrowserActivity.AppBrowserViewClient) owner, layout);
    }

    @Override
    public void onSelected(BaseDialog dialog, int menuIndex, AlbumDialog.AlbumInfo album) {
        MediaSelectActivity.onAlbumPicked((MediaSelectActivity) owner, dialog, menuIndex, album);
    }

}
