/*
 * Handles the initialize API response for the registration screen and writes into the activity
 * through its static accessors. A status other than 1 shows the invite-code row and pre-fills it
 * from the remcode extra. A non-empty area list replaces the activity's list and makes its first
 * entry the area code. When those codes map to ISO regions, it also limits the country picker to
 * them, selects the first code and adds a listener that copies the picker's code back on each
 * change. Failures are ignored.
 */
package com.gardera.daxin.ui_im.activity.login;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.model.HttpData;

class IMRegisterActivity$2 implements OnHttpListener<HttpData<InitializeApi.Bean>> {

    final IMRegisterActivity owner;

    public IMRegisterActivity$2(IMRegisterActivity owner) {
        this.owner = owner;
    }

    public static void onInitializeSuccess(IMRegisterActivity$2 _this) {
        _this.onCountryChanged();
    }

    private void onCountryChanged() {
        String defaultCountryCode = IMRegisterActivity.getCcpRegister(owner).getSelectedCountryNameCode();
        // Keeps the activity's areaCode in step with the user's picker choice, which register()
        // later sends.
        IMRegisterActivity.setAreaCode(owner, IMRegisterActivity.getCcpRegister(owner).getSelectedCountryCode());
        IMRegisterActivity.readAreaCode(owner);
    }

    @Override
    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> resultBean) {

        if (resultBean.getCode() == 200 && resultBean.getData() != null) {

            if (resultBean.getData().getStatus() != 1) {
                IMRegisterActivity.getLlInviteCode(owner).setVisibility(View.VISIBLE);
                // The activity reads the extra by the literal key "remcode", so this must match
                // the activity's extra key.
                if (!TextUtils.isEmpty(owner.getString("remcode"))) {
                    IMRegisterActivity.getRegisterInviteCodeEt(owner).setText(owner.getString("remcode"));
                }
            }

            if (!resultBean.getData().getAreaArr().isEmpty()) {
                IMRegisterActivity.setAreaList(owner, resultBean.getData().getAreaArr());
                // The area code is set before the ISO check, so it keeps the server's first code
                // even when no region can be mapped.
                IMRegisterActivity.setAreaCode(owner, IMRegisterActivity.getAreaList(owner).get(0));

                String countryIsoCode = IMRegisterActivity.convertAreaCodes(owner, IMRegisterActivity.getAreaList(owner));
                if (!TextUtils.isEmpty(countryIsoCode)) {
                    IMRegisterActivity.getCcpRegister(owner).setCustomMasterCountries(countryIsoCode);
                    // Strips the plus sign before parsing, so "+1" becomes 1; an entry that is not
                    // numeric after stripping throws NumberFormatException here.
                    IMRegisterActivity.getCcpRegister(owner).setCountryForPhoneCode(Integer.parseInt(IMRegisterActivity.getAreaList(owner).get(0).replace("+", "")));
                    IMRegisterActivity.getCcpRegister(owner).setOnCountryChangeListener(() -> onInitializeSuccess(this));
                }
            }
        }
    }

    @Override
    public void onHttpFail(Throwable throwable) {

    }

}
