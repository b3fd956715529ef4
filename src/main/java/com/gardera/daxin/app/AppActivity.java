/*
 * Gives each screen title-bar wiring, status-bar setup and a shared loading dialog. initLayout
 * makes this class the TitleBar listener and applies the lazily built ImmersionBar config, and
 * getTitleBar caches the first TitleBar found below the content view. The HTTP callbacks pair
 * showLoadingDialog in onHttpStart with hideLoadingDialog in onHttpEnd, and a counter keeps the
 * dialog up until every started request has ended. onDestroy dismisses the dialog and drops it.
 */
package com.gardera.daxin.app;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;

import okhttp3.Call;

/**
 * Base of the app's screens: wires the layout's TitleBar to the title callbacks, applies the immersive status bar,
 * shows a loading dialog while its own requests run, and toasts request failures.
 */
public abstract class AppActivity extends BaseActivity implements OnTitleBarListener, OnHttpListener<Object> {

    private TitleBar mTitleBar;
    private ImmersionBar mImmersionBar;
    private BaseDialog mLoadingDialog;
    /**
     * Counts showLoadingDialog calls not yet matched by hideLoadingDialog. For example, two
     * requests start (2), one ends (1, and the dialog stays), then the other ends (0, and the
     * dialog is dismissed).
     */
    private int mLoadingCount;
    private boolean mNeedLoading = true;

    @Override
    protected void initLayout() {
        super.initLayout();
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            if (getTitleBar() != null) {
                ImmersionBar.setTitleBar(this, getTitleBar());
            }
        }
    }

    /** The first TitleBar in the layout, if it has one. */
    public TitleBar getTitleBar() {
        // Only a found TitleBar is cached, so when the layout has none the tree is searched again
        // on every call.
        if (mTitleBar == null) {
            mTitleBar = findTitleBar(getContentView());
        }
        return mTitleBar;
    }

    /**
     * Searches depth-first in child order: a nested ViewGroup is fully searched before its later
     * siblings are checked.
     */
    private static TitleBar findTitleBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof TitleBar) {
                return (TitleBar) view;
            }
            if (view instanceof ViewGroup) {
                TitleBar titleBar = findTitleBar((ViewGroup) view);
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    public boolean isStatusBarEnabled() {
        return true;
    }

    public ImmersionBar getStatusBarConfig() {
        if (mImmersionBar == null) {
            mImmersionBar = createStatusBarConfig();
        }
        return mImmersionBar;
    }

    public ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    public void setRightTitle(CharSequence title) {
        if (getTitleBar() != null) {
            getTitleBar().setRightTitle(title);
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        onBackPressed();
    }

    public void toast(CharSequence text) {
        Toaster.d(text);
    }

    public void toast(int id) {
        Toaster.b(id);
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28.0, which gives 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether this screen's requests show the loading dialog while they run. */
    public void setNeedLoading(boolean needLoading) {
        mNeedLoading = needLoading;
    }

    public boolean isShowDialog() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /** Shows the loading dialog; each call needs its own hideLoadingDialog. */
    public void showLoadingDialog() {
        // Returning before the increment leaves the count unchanged for a finishing or destroyed
        // screen.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mLoadingCount++;
        if (mLoadingDialog == null) {
            // Built on the first show and reused until onDestroy. Because it is not cancelable,
            // the back key does not close it.
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.setPadding(dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(24));
            mLoadingDialog = new BaseDialog.Builder<>(this)
                    .setContentView(progressBar)
                    .setGravity(Gravity.CENTER)
                    .setCancelable(false)
                    .create();
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // An unmatched hide leaves the count at zero rather than making it negative.
        if (mLoadingCount > 0) {
            mLoadingCount--;
        }
        if (mLoadingCount == 0 && mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onHttpStart(Call call) {
        // mNeedLoading is read again in onHttpEnd, so keep it unchanged while requests run;
        // otherwise the show and hide calls no longer pair up.
        if (mNeedLoading) {
            showLoadingDialog();
        }
    }

    @Override
    public void onHttpSuccess(Object result) {
    }

    @Override
    public void onHttpFail(Throwable throwable) {
        toast(throwable.getMessage());
    }

    @Override
    public void onHttpEnd(Call call) {
        if (mNeedLoading) {
            hideLoadingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference after dismissing means a later hideLoadingDialog finds no dialog
        // and only adjusts the count.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }
}
