/*
 * Applies the login screen's server config when the init request succeeds. It sets the online and
 * guide flags, replaces the dialling code list and picker selection, may show an update prompt,
 * and shows or hides the Google and Facebook buttons, all through IMLoginActivity's static
 * accessors. After that, a country picked in the picker updates areaCode through runDeferredInit.
 * A failed request changes nothing.
 */
package com.gardera.daxin.ui_im.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.other.AppConfig;
import com.gardera.daxin.ui_im.dialog.UpdateDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;

class LoginInitListener implements OnHttpListener<HttpData<InitializeApi.Bean>> {
    final IMLoginActivity activity;

    public LoginInitListener(IMLoginActivity activity) {
        this.activity = activity;
    }

    public static void runDeferredInit(LoginInitListener o) {
        o.onCountryChanged();
    }

    private void onCountryChanged() {
        IMLoginActivity.getCountryCodePicker(activity).getSelectedCountryNameCode();
        // CountryCodePicker returns the code without a plus, matching the stripped form stored
        // from the server list.
        IMLoginActivity.setAreaCode(activity, IMLoginActivity.getCountryCodePicker(activity).getSelectedCountryCode());

        IMLoginActivity.peekAreaCode(activity);
    }

    @Override
    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> data) {

        if (data.getCode() == 200 && data.getData() != null) {

            LoginLogic.saveInitInfo(GsonUtils.toJson(data.getData()));

            // status 1 marks the app online and newbieGuide 1 enables the guide. Any other value
            // clears the flag.
            IMLoginActivity.setOnline(activity, data.getData().getStatus() == 1);
            IMLoginActivity.setIsGuide(activity, data.getData().getNewbieGuide() == 1);


            if (!data.getData().getAreaArr().isEmpty()) {
                IMLoginActivity.setAreaList(activity, data.getData().getAreaArr());

                // The first server code becomes areaCode with its plus removed, so "+84" becomes
                // "84".
                IMLoginActivity.setAreaCode(activity, ((String) IMLoginActivity.getAreaList(activity).get(0)).replace("+", ""));

                String languagesAsString = IMLoginActivity.convertAreaCodes(activity, IMLoginActivity.getAreaList(activity));
                // If no region resolves, the default picker set stays, no change listener is
                // registered, and areaCode keeps the first server code.
                if (!TextUtils.isEmpty(languagesAsString)) {
                    IMLoginActivity.getCountryCodePicker(activity).setCustomMasterCountries(languagesAsString);
                    // parseInt drops leading zeros, so a first code of "+001" selects code 1.
                    IMLoginActivity.getCountryCodePicker(activity).setCountryForPhoneCode(Integer.parseInt(((String) IMLoginActivity.getAreaList(activity).get(0)).replace("+", "")));

                    IMLoginActivity.getCountryCodePicker(activity).setOnCountryChangeListener(() -> runDeferredInit(this));
                }
            }

            InitializeApi.Bean.VersionBean versionBean = data.getData().getVersionInf();
            if (versionBean != null) {
                // 获取当前App的版本号，并去除"."
                String currentVersion = AppConfig.getVersionName().replace(".", "");
                String serverVersion = versionBean.getVersion().replace(".", "");
                // 之前忽略的版本号
                String ignoredVersion = SPUtils.getInstance("update").getString("ignored_version");
                // Dots are stripped and the rest compared as integers. For example, "1.2.3"
                // becomes 123 and "1.2.4" becomes 124, so a server version of 1.2.4 counts as
                // newer than 1.2.3.
                if (Integer.parseInt(serverVersion) > Integer.parseInt(currentVersion)) {
                    // A forced update always prompts. An optional one prompts unless its dotted
                    // version equals the value saved as ignored_version. Any other forceUpdate
                    // value never prompts.
                    if ((versionBean.getForceUpdate() == 1) || ((versionBean.getForceUpdate() == 0) && !versionBean.getVersion().equals(ignoredVersion))) {
                        new UpdateDialog.Builder(activity)
                                .setListener((dialog1, btnTxt) -> {
                                    try {
                                        // 去应用商店下载更新
                                        Uri uri = Uri.parse(data.getData().getAndroidStoreUrl());

                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // If no installed app can open the store URL, or parsing
                                        // throws, the user gets the network-error toast instead.
                                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                            activity.startActivity(intent);
                                        } else {
                                            activity.toast(activity.getString(R.string.status_layout_error_network));
                                        }
                                    } catch (Exception e) {
                                        activity.toast(activity.getString(R.string.status_layout_error_network));
                                    }
                                })
                                .show();
                    }
                }
            }

            //登录页面：facebook、google登录 开关（页面元素显示）
            if (data.getData().getGoogleSwitch() == 1) {
                // Each social button shows only when its switch is exactly 1. Any other value
                // hides it.
                IMLoginActivity.getGoogleLoginLayout(activity).setVisibility(View.VISIBLE);
            } else {
                IMLoginActivity.getGoogleLoginLayout(activity).setVisibility(View.GONE);
            }
            if (data.getData().getFacebookSwitch() == 1) {
                IMLoginActivity.getFacebookLoginLayout(activity).setVisibility(View.VISIBLE);
            } else {
                IMLoginActivity.getFacebookLoginLayout(activity).setVisibility(View.GONE);
            }
        }

    }

    /**
     * A failed init leaves the flags at their defaults, leaves areaCode empty and keeps the social
     * buttons at their current visibility.
     */
    @Override
    public void onHttpFail(@NonNull Throwable e) {
    }
}
