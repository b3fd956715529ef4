package com.gardera.daxin.ui_im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.hjq.bar.TitleBar;

/**
 * The main screen: the bottom navigation and the tab pages. start's index says how the user arrived (0 from the
 * splash or a guide, 1 after registering, 2 after logging in).
 */
public final class MainActivity extends AppActivity {

    private static final String INTENT_KEY_INDEX = "index";

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(INTENT_KEY_INDEX, index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {
    }
}
