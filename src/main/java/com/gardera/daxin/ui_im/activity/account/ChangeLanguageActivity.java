/*
 * Lets the user pick Chinese, English or Vietnamese and restarts the app at the splash screen when
 * the pick changes the language. Each click goes to onClick, which builds one join point per
 * activity on first use and hands the click to it. The join point reaches the real handler through
 * the Invoke adapter above.
 */
package com.gardera.daxin.ui_im.activity.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.language.LocaleContract;
import com.hjq.language.MultiLanguages;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.SplashActivity;

import java.util.Locale;

public final class ChangeLanguageActivity extends AppActivity {
    /**
     * Cached per instance and volatile, so the double-checked build in onClick publishes a fully
     * set-up object to other threads.
     */
    private volatile AndroidAopJoinPoint onClick$$11b6904ac8dfcc55ee2bf469dbf9cc21$$AndroidAOPField;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeLanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_im_language;
    }

    @Override
    public void initView() {
        // Only these three rows reach the click handler, one for each branch in the handler.
        setOnClickListener(R.id.sb_language_cn,
                R.id.sb_language_en,
                R.id.sb_language_vi);
    }

    @Override
    public void initData() {

    }

    // Routes the click through the AOP join point so @SingleClick applies
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Double-checked locking: the outer check avoids the lock once the join point exists, and
        // the inner check stops two threads from each building one.
        if (onClick$$11b6904ac8dfcc55ee2bf469dbf9cc21$$AndroidAOPField == null) {
            synchronized (this) {
                if (onClick$$11b6904ac8dfcc55ee2bf469dbf9cc21$$AndroidAOPField == null) {
                    // These strings must match the adapter class name and the handler method name
                    // that the adapter calls.
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_account_ChangeLanguageActivity$Invoke53f96483a7d1d2213d62fce12d951212",
                            ChangeLanguageActivity.class, "onClick",
                            "onClick$$11b6904ac8dfcc55ee2bf469dbf9cc21$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new ChangeLanguageActivity$Invoke53f96483a7d1d2213d62fce12d951212());
                    onClick$$11b6904ac8dfcc55ee2bf469dbf9cc21$$AndroidAOPField = point;
                }
            }
        }
        onClick$$11b6904ac8dfcc55ee2bf469dbf9cc21$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$11b6904ac8dfcc55ee2bf469dbf9cc21$$AndroidAOP")
    public final void onClick$$11b6904ac8dfcc55ee2bf469dbf9cc21$$AndroidAOP(View view) {
        int viewId = view.getId();
        boolean isRefresh = false;
        // isRefresh becomes true only if one of these calls returns true; a view with any other id
        // leaves it false, so the click does nothing.
        if (viewId == R.id.sb_language_cn) {
            isRefresh = MultiLanguages.setAppLanguage(this, Locale.CHINA);
        } else if (viewId == R.id.sb_language_en) {
            isRefresh = MultiLanguages.setAppLanguage(this, Locale.ENGLISH);
        } else if (viewId == R.id.sb_language_vi) {
            isRefresh = MultiLanguages.setAppLanguage(this, LocaleContract.getVietnameseLocale());
        }
        // On a change, every tracked activity is finished before SplashActivity starts, so no
        // screen built under the old locale stays open.
        if (isRefresh) {
            ActivityManager.getInstance().finishAllActivities();
            removeCallbacks();
            startActivity(SplashActivity.class);
            overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
        }
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }


}
