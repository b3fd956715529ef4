/*
 * Shows the activity_welcome layout full screen: createStatusBarConfig takes the base AppActivity
 * status bar configuration and adds the hide flag, while the view, data, title-bar click and
 * destroy hooks add nothing beyond the base class.
 */
package com.gardera.daxin.ui_im.activity;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.widget.view.SlantedTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;

public final class FacebookLinkActivity extends AppActivity {

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        // Starting from the base configuration keeps whatever AppActivity sets and only adds
        // hiding the bar on top.
        ImmersionBar bar = super.createStatusBarConfig();
        // 隐藏状态栏
        bar.hideBar(BarHide.FLAG_HIDE_BAR);
        return bar;
    }

    /** 标签提示 */
    private SlantedTextView mDebugView;

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
