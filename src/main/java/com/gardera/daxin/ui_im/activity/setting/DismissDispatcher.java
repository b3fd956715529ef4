/*
 * Delivers a dialog's dismissal, together with the HTTP response data behind it, to one of seven
 * request callbacks chosen by kind. The stored proxy is cast to the concrete callback for that
 * kind, so each instance must be built with a matching proxy and kind. The data and dialog are
 * passed through unchanged to the handler.
 */
package com.gardera.daxin.ui_im.activity.setting;

import com.hjq.base.BaseDialog;

public final class DismissDispatcher
        implements BaseDialog.OnDismissListener {

    // Selects which callback's dismiss handler is invoked
    public final int kind;
    public final com.hjq.http.listener.HttpCallbackProxy proxy;
    public final com.gardera.daxin.http.model.HttpData data;

    /**
     * Kind is the last argument; valid values run from 0 to 6, and anything else reaches the
     * default branch.
     */
    public DismissDispatcher(com.hjq.http.listener.HttpCallbackProxy proxy,
                      com.gardera.daxin.http.model.HttpData data,
                      int kind) {
        this.kind = kind;
        this.proxy = proxy;
        this.data = data;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        switch (kind) {
            case 0:
                AdviseActivity$2.onDialogDismissed((AdviseActivity$2) proxy, data, dialog);
                break;
            case 1:
                com.gardera.daxin.ui_im.activity.setting.PrivateManageActivity$4$1.onDialogDismissed(
                        (PrivateManageActivity$4$1) proxy, data, dialog);
                break;
            case 2:
                SafeSettingActivity$2$1.onDialogDismissed(
                        (SafeSettingActivity$2$1) proxy, data, dialog);
                break;
            case 3:
                SetPasswordActivity$6.invokeDismissListener((com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity$6) proxy, data, dialog);
                break;
            case 4:
                SetPasswordActivity$7.invokeDismissListener((com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity$7) proxy, data, dialog);
                break;
            case 5:
                com.gardera.daxin.ui_im.activity.setting.SetRedPacketActivity$1.onTipsDismiss(
                        (SetRedPacketActivity$1) proxy, data, dialog);
                break;
            // Kinds 6 and up, and any negative kind, end here, where proxy must be a
            // SettingActivity$3$1.
            default:
                SettingActivity$3$1.onDialogDismissed(
                        (SettingActivity$3$1) proxy, data, dialog);
                break;
        }
    }
}
