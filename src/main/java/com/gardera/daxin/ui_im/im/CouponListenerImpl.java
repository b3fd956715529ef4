package com.gardera.daxin.ui_im.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.CouponHintDialog;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Listener for the coupon hint dialog. It carries the init config and the user info that decide
 * the newbie guide path.
 */
class CouponListenerImpl implements CouponHintDialog.OnListener {
    final InitializeApi.Bean bean;
    final PhoneLoginAPi.Bean info;
    final IMEvent this$0;

    public CouponListenerImpl(IMEvent iMEvent, InitializeApi.Bean bean, PhoneLoginAPi.Bean bean2) {
        this.this$0 = iMEvent;
        this.bean = bean;
        this.info = bean2;
    }

    public static void a() {
        postShowGuideOne();
    }

    public static void b() {
        postShowGuideZero();
    }

    private static void postShowGuideOne() {
        EventBus.getDefault().post(new MessageEvent("showGuide", String.valueOf(1)));
    }

    private static void postShowGuideZero() {
        EventBus.getDefault().post(new MessageEvent("showGuide", String.valueOf(0)));
    }

    @Override // com.gardera.daxin.ui_im.dialog.CouponHintDialog.OnListener
    public void onCancel(final BaseDialog baseDialog) {
        baseDialog.dismiss();
    }

    @Override
    public void onConfirm(BaseDialog baseDialog, String str) {
        baseDialog.dismiss();
        // An empty value dismisses the dialog and does nothing else.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        IMEvent.invokeGotoGroup(this.this$0, str);
    }

    @Override // com.gardera.daxin.ui_im.dialog.CouponHintDialog.OnListener
    public void onNext(final BaseDialog baseDialog, int i) {
        // The guide flow is skipped while a BrowserActivity is on top.
        if (ActivityManager.getInstance().getTopActivity() instanceof BrowserActivity) {
            LogUtil.e("IMEvent", "current top activity is BrowserActivity, skip coupon guide flow");
            baseDialog.dismiss();
            return;
        }
        InitializeApi.Bean bean = this.bean;
        // The guide only runs when newbieGuide is 1. "need_send_guide" is checked before
        // "need_guide".
        if (bean != null && bean.getNewbieGuide() == 1) {
            if (IMEvent.getSpUtils(this.this$0).getBoolean("need_send_guide", false)) {
                PhoneLoginAPi.Bean bean2 = this.info;
                // With a transaction password already set, show guide 1 and go to MainActivity.
                // Otherwise record step 7 and ask for a password with a dialog that cannot be
                // cancelled.
                if (bean2 != null && bean2.isSetTransPassword()) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        EventBus.getDefault().post(new MessageEvent("showGuide", String.valueOf(1)));
                    } else {
                        new Handler(Looper.getMainLooper()).post(CouponListenerImpl::a);
                    }
                    MainActivity.start(AppApplication.getInstance(), 0);
                } else {
                    IMEvent.getSpUtils(this.this$0).put("need_send_guide_step", 7, false);
                    // Casts the top activity to BaseActivity; a top activity of another type
                    // throws ClassCastException.
                    new SetPasswordDialog.Builder((BaseActivity) ActivityManager.getInstance().getTopActivity()).setNoCancel(true).setListener(new IMEvent$15$1(this)).show();
                }
            } else if (IMEvent.getSpUtils(this.this$0).getBoolean("need_guide", false)) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    EventBus.getDefault().post(new MessageEvent("showGuide", String.valueOf(0)));
                } else {
                    new Handler(Looper.getMainLooper()).post(CouponListenerImpl::b);
                }
                MainActivity.start(AppApplication.getInstance(), 0);
            }
        }
        // Reached on every path except the BrowserActivity early return, which dismisses on its
        // own.
        baseDialog.dismiss();
    }
}
