/*
 * Listener for the set-password dialog raised during the guide flow: cancel only dismisses, while
 * confirm dismisses and then opens either the phone-binding screen or the fund-password screen.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.text.TextUtils;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;

class RedWarsDialog$Builder$24$2 implements SetPasswordDialog.OnListener {
                final RedWarsDialog$Builder$24 parent;

                public RedWarsDialog$Builder$24$2(RedWarsDialog$Builder$24 parent) {
                    this.parent = parent;
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(BaseDialog dialog) {
                    dialog.dismiss();
                    // 未绑定手机号先去绑定，否则进入设置资金密码页面
                    PhoneLoginAPi.Bean info = parent.info;
                    // Binding is required only when info exists and its phone is empty; a null
                    // info skips the check and goes straight to the password screen, as does any
                    // non-empty phone.
                    if (info != null && TextUtils.isEmpty(info.getPhone())) {
                        ThirdBindActivity.start(AppApplication.getInstance());
                        return;
                    }
                    SetPasswordActivity.start(AppApplication.getInstance(), 3);
                }
            }
