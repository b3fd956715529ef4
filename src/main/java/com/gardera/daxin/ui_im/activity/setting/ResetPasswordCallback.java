/*
 * Handles the server reply to a login-password reset: it shows a tip dialog with the outcome, and
 * once that dialog is dismissed after a code-200 reply, it closes the owning SetPasswordActivity;
 * failures go to the wrapped listener.
 */
package com.gardera.daxin.ui_im.activity.setting;

import androidx.annotation.NonNull;

import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.dialog.TipsDialog;

class ResetPasswordCallback extends HttpCallbackProxy<HttpData<CommonBean.Bean>> {
    final SetPasswordActivity activity;
    /**
     * Runs when the tip dialog closes; the dialog argument is not used, and any code other than
     * 200 leaves the activity open so the user can try again.
     */
    public static void invokeDismissListener(ResetPasswordCallback owner, HttpData data, BaseDialog dialog) {
        if (data.getCode() == 200) {
            owner.activity.finish();
        }
    }

    public ResetPasswordCallback(SetPasswordActivity activity, OnHttpListener listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onHttpSuccess(@NonNull HttpData<CommonBean.Bean> data) {
        // Starts as the error case with the server message; a code-200 reply switches to the
        // finish icon and the success text, and falls back to an empty message when the body or
        // its text is null.
        int iconId = TipsDialog.ICON_ERROR;
        String msg = data.getMessage();
        if (data.getCode() == 200) {
            iconId = TipsDialog.ICON_FINISH;
            if(data.getData() == null || data.getData().getSuccessMsg() == null){
                msg = "";
            }else {
                msg = data.getData().getSuccessMsg();
            }
        } else {
            // On failure the server message is also written into the page's hint line, so it stays
            // visible after the dialog goes away.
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
