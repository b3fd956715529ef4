/*
 * Handles the server reply to setting or changing the payment password by showing a tip dialog
 * with the outcome. After a code-200 reply, when the dialog is dismissed, it marks the stored
 * login info as having a payment password. It then closes SetPasswordActivity or, when the newbie
 * guide is pending at step 8, shows the activity's mask and finger image instead. Failures are
 * passed to the wrapped listener.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.ResetPayPasswordApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.dialog.TipsDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;

class ResetPayPasswordCallback extends HttpCallbackProxy<HttpData<ResetPayPasswordApi.Bean>> {
    final SetPasswordActivity activity;
    /**
     * The dialog argument is not used; only the reply code decides what happens.
     */
    public static void invokeDismissListener(ResetPayPasswordCallback owner, HttpData data, BaseDialog dialog) {
        if (data.getCode() == 200) {
            // 获取登录用户信息
            PhoneLoginAPi.Bean userLoginInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            userLoginInfo.setSetTransPassword(true);
            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(userLoginInfo));
            // All three must hold: the server turned the guide on, the per-user store still asks
            // for the guide, and its saved step is 8, which is the same step
            // SetPasswordInitListener waits for.
            if(SetPasswordActivity.isShowGuide(owner.activity) && SetPasswordActivity.getSpUtils(owner.activity).getBoolean("need_send_guide", false)
                    && SetPasswordActivity.getSpUtils(owner.activity).getInt("need_send_guide_step", 0) == 8){
                // 引导步骤4：显示遮罩和手指
                SetPasswordActivity.getMaskLayout(owner.activity).setVisibility(View.VISIBLE);
                GlideApp.with(owner.activity.getContext()).load(owner.activity.getContext().getDrawable(R.drawable.icon_guide_click))
                        .into(SetPasswordActivity.getFingerImage(owner.activity));
                // Returning here keeps the activity open with the mask showing; the guide buttons
                // then decide where to go next.
                return;
            }
            owner.activity.finish();
        }
    }

    public ResetPayPasswordCallback(SetPasswordActivity activity, OnHttpListener listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onHttpSuccess(@NonNull HttpData<ResetPayPasswordApi.Bean> data) {
        int iconId = TipsDialog.ICON_ERROR;
        String msg = data.getMessage();
        if (data.getCode() == 200) {
            iconId = TipsDialog.ICON_FINISH;
            // This uses the same message rule as the login variant: the success text when present,
            // otherwise empty, and the server message on failure.
            if(data.getData() == null || data.getData().getSuccessMsg() == null){
                msg = "";
            }else {
                msg = data.getData().getSuccessMsg();
            }
        } else {
            SetPasswordActivity.getPasswordHintView(activity).setText(data.getMessage());
        }
        new TipsDialog.Builder(activity).setIcon(iconId)
                .setMessage(msg)
                .setDuration(2000)
                .addOnDismissListener(dialog -> invokeDismissListener(this, data, dialog))
                .show();
    }
    @Override
    public void onHttpFail(@NonNull Throwable throwable) {
        super.onHttpFail(throwable);
    }
}
