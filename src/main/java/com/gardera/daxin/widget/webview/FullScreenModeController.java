/*
 * Holds at most one full-screen view given by a WebChromeClient, together with its callback.
 * enterFullScreenMode adds the view on top of the activity's decor view and hides the system bars.
 * exitFullScreenMode removes the view, shows the bars again and tells the page through the
 * callback. A non-null mCustomView means full-screen is active, so the two calls should be paired
 * on the same activity.
 */
package com.gardera.daxin.widget.webview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** Shows a page's full-screen view (a playing video) over the whole window, with the system bars hidden. */
public final class FullScreenModeController {

    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCallback;

    public boolean isFullScreenMode() {
        return mCustomView != null;
    }

    public void enterFullScreenMode(Activity activity, View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while a view is already showing is refused at once by telling its
        // caller the view is hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCallback = callback;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), decor);
        controller.hide(WindowInsetsCompat.Type.systemBars());
        // The hidden bars appear for a moment when the user swipes from the edge.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    public void exitFullScreenMode(Activity activity) {
        if (mCustomView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(mCustomView);
        WindowCompat.getInsetsController(activity.getWindow(), decor).show(WindowInsetsCompat.Type.systemBars());
        mCustomView = null;
        // The callback is cleared after its one call, so it is never told twice.
        if (mCallback != null) {
            mCallback.onCustomViewHidden();
            mCallback = null;
        }
    }
}
