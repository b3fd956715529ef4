/*
 * Lists the account's settings and sends each row to its screen or action. The update row shows
 * the app's version and opens an update dialog; its confirm goes through onUpdateConfirm to a
 * store page. Deleting the account first asks in a dialog, then calls the delete API and shows the
 * answer in a tip; logging out calls the logout API. On success both end in signOut, which clears
 * the saved and cached user info, logs out of the OpenIM client and leaves the login screen.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.widget.layout.SettingBar;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.DeleteAccountApi;
import com.gardera.daxin.http.api_im.LogoutApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.other.AppConfig;
import com.gardera.daxin.ui_im.activity.account.ChangeLanguageActivity;
import com.gardera.daxin.ui_im.activity.login.IMLoginActivity;
import com.gardera.daxin.ui_im.dialog.DeleteAccountDialog;
import com.gardera.daxin.ui_im.dialog.TipsDialog;
import com.gardera.daxin.ui_im.dialog.UpdateDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;

/**
 * The settings of the "Me" tab: account and security, privacy, red packet payment, language, feedback, the update
 * check, deleting the account and logging out. Both of the last two end the session here: the saved login is
 * cleared, the IM session is closed and the login screen replaces every open screen.
 */
public final class SettingActivity extends AppActivity {

    /**
     * The only row kept as a field, because initData writes the version name into it.
     */
    private SettingBar sb_setting_update;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        sb_setting_update = findViewById(R.id.sb_setting_update);
        setOnClickListener(R.id.sb_setting_safe, R.id.sb_setting_privacy, R.id.sb_setting_red_packet,
                R.id.sb_setting_hosting, R.id.sb_setting_language, R.id.sb_setting_advise, R.id.sb_setting_update, R.id.sb_setting_delete,
                R.id.sb_setting_logout);
    }

    @Override
    public void initData() {
        // The version name from AppConfig, shown on the right of the update row.
        sb_setting_update.setRightText(AppConfig.getVersionName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sb_setting_safe) {
            SafeSettingActivity.start(this);
        } else if (id == R.id.sb_setting_privacy) {
            PrivateManageActivity.start(this);
        } else if (id == R.id.sb_setting_red_packet) {
            // The red packet screen gets the useCoupon value of the saved login info, or 1 when
            // none parses.
            PhoneLoginAPi.Bean userInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            SetRedPacketActivity.start(this, userInfo == null ? 1 : userInfo.getUseCoupon());
        } else if (id == R.id.sb_setting_hosting) {
            MyHostingActivity.start(this);
        } else if (id == R.id.sb_setting_language) {
            ChangeLanguageActivity.start(this);
        } else if (id == R.id.sb_setting_advise) {
            AdviseActivity.start(this);
        } else if (id == R.id.sb_setting_update) {
            // The dialog hands back an update URL, and the lambda passes it with this activity to
            // the static onUpdateConfirm.
            new UpdateDialog.Builder(this)
                    .setListener((dialog, updateUrl) -> onUpdateConfirm(this, dialog, updateUrl))
                    .show();
        } else if (id == R.id.sb_setting_delete) {
            new DeleteAccountDialog.Builder(this)
                    .setListener(new DeleteAccountDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // The confirm dialog is closed before the request starts, so only the
                            // tip that follows stays on screen.
                            dialog.dismiss();
                            deleteAccount();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (id == R.id.sb_setting_logout) {
            logout();
        }
    }

    /** Opens the store page the update dialog was given (the one of the init info when it had none). */
    public static void onUpdateConfirm(SettingActivity activity, BaseDialog dialog, String updateUrl) {
        // The URL from the dialog comes first. An empty one falls back to the store URL of the
        // init info, and with neither nothing opens.
        dialog.dismiss();
        if (TextUtils.isEmpty(updateUrl) && LoginLogic.getInitInfoBean() != null) {
            updateUrl = LoginLogic.getInitInfoBean().getAndroidStoreUrl();
        }
        if (TextUtils.isEmpty(updateUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(updateUrl));
        // resolveActivity returns null when no installed app can view the URL, and startActivity
        // would then throw ActivityNotFoundException; the network-error text is shown instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            activity.toast(R.string.status_layout_error_network);
        }
    }

    private void deleteAccount() {
        EasyHttp.post(this)
                .api(new DeleteAccountApi())
                .request(new HttpCallbackProxy<HttpData<DeleteAccountApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<DeleteAccountApi.Bean> data) {
                        // A 200 code gives the finish icon and the success message, or empty text
                        // when the data or its message is missing. Any other code shows the error
                        // icon with the server's message.
                        int icon = data.getCode() == 200 ? TipsDialog.ICON_FINISH : TipsDialog.ICON_ERROR;
                        String message = data.getCode() != 200 ? data.getMessage()
                                : data.getData() == null || data.getData().getSuccessMsg() == null ? "" : data.getData().getSuccessMsg();
                        new TipsDialog.Builder(SettingActivity.this)
                                .setIcon(icon)
                                .setMessage(message)
                                .setDuration(2000)
                                .addOnDismissListener(dialog -> {
                                    // The tip's duration is set to 2000 ms. The session ends only
                                    // when the tip closes and only for a 200 code, so a failed
                                    // delete keeps the user on this screen.
                                    if (data.getCode() == 200) {
                                        signOut();
                                    }
                                })
                                .show();
                    }
                });
    }

    private void logout() {
        EasyHttp.post(this)
                .api(new LogoutApi())
                .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> data) {
                        if (data.getCode() == 200) {
                            signOut();
                        } else {
                            // A failed logout keeps the session and toasts the server message, or
                            // the generic fail text when that message is empty.
                            toast(TextUtils.isEmpty(data.getMessage()) ? getString(R.string.fail_logout) : data.getMessage());
                        }
                    }
                });
    }

    /** Forgets the session on this device and leaves the IM server, then only the login screen stays. */
    private void signOut() {
        // Local state is cleared first. The IM logout runs asynchronously and only its errors are
        // logged, so the screen change below does not wait for it.
        LoginLogic.clearUserInfo();
        AppGlobalDataSingletonCache.getInstance().clearUserInfo();
        OpenIMClient.getInstance().logout(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM, "IM logout failed|" + code + "|" + error);
            }
        });
        // The login screen is started with an empty argument before the other screens are
        // finished, and its class is the one passed to finishAllActivities.
        IMLoginActivity.start(this, "");
        ActivityManager.getInstance().finishAllActivities(IMLoginActivity.class);
    }
}
