/*
 * Finds the fragment's own TitleBar when its view is created, makes the fragment its listener and
 * lets ImmersionBar place it below the status bar. The mLoading flag gates both request callbacks
 * before they reach AppFragment's loading dialog.
 */
package com.gardera.daxin.app;

import android.view.View;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import okhttp3.Call;

/** A fragment with its own TitleBar, laid out below the status bar, whose requests may show the loading dialog. */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> implements OnTitleBarListener {

    /**
     * True by default, so requests show the dialog unless setLoading(false) is called.
     */
    private boolean mLoading = true;

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        TitleBar titleBar = findTitleBar(view);
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
            ImmersionBar.setTitleBar(this, titleBar);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Checks the view itself before its children, unlike the activity's search, so a fragment
     * whose root view is a TitleBar is found too.
     */
    private static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = findTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    public int getStatusBarHeight() {
        return ImmersionBar.getStatusBarHeight(this);
    }

    /** Whether this fragment's requests show the loading dialog while they run. */
    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    public void onHttpStart(Call call) {
        // Both callbacks read the same flag, so changing it while a request runs leaves the
        // activity's loading count unpaired.
        if (mLoading) {
            super.onHttpStart(call);
        }
    }

    @Override
    public void onHttpEnd(Call call) {
        if (mLoading) {
            super.onHttpEnd(call);
        }
    }
}
