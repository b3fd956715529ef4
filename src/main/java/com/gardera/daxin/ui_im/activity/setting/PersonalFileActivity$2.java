/*
 * Handles the init API response for phone binding. When the server returns a non-empty list of
 * area codes, it stores the list on the activity and takes the first entry as the default
 * areaCode. It then limits the activity's country picker to the regions those codes map to,
 * selects the first code, and keeps areaCode in step with later picker changes.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.model.HttpData;

class PersonalFileActivity$2 implements OnHttpListener<HttpData<InitializeApi.Bean>> {

    final PersonalFileActivity this$0;

    public PersonalFileActivity$2(PersonalFileActivity personalfileactivity) {
        this$0 = personalfileactivity;
    }

    // 国家选择变化时，以选择器当前的国家区号更新areaCode
    private void setupCountryPicker() {
        this$0.ccp_file.getSelectedCountryNameCode();
        // The picker reports the calling code of the newly chosen country, and that code replaces
        // the default for later send-code and bind requests.
        this$0.areaCode = this$0.ccp_file.getSelectedCountryCode();
        String areaCode=this$0.areaCode;

    }

    @Override
    public void onHttpFail(Throwable throwable) {

    }

    @Override
    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {
        if (result.getCode() == 200 && result.getData() != null) {
            // 仅当区号列表非空时执行后续操作
            if (!result.getData().getAreaArr().isEmpty()) {
                this$0.areaList = result.getData().getAreaArr();
                this$0.areaCode = this$0.areaList.get(0);

                // 区号转换与国家选择器设置
                String countriesWithLibPhoneNumber = this$0.convertAreaCodesWithLibPhoneNumber(this$0.areaList);
                if (!TextUtils.isEmpty(countriesWithLibPhoneNumber)) {
                    this$0.ccp_file.setCustomMasterCountries(countriesWithLibPhoneNumber);
                    // parseInt needs digits only, so the plus is stripped; for example, "+86"
                    // selects 86.
                    this$0.ccp_file.setCountryForPhoneCode(
                            Integer.parseInt(this$0.areaList.get(0).replace("+", ""))
                    );
                    this$0.ccp_file.setOnCountryChangeListener(this::setupCountryPicker);
                }
            }
        }
    }

}
