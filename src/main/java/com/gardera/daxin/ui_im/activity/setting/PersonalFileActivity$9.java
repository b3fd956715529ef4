/*
 * Receives the result of the avatar upload to the IM SDK and handles it on the UI thread. A
 * failure is logged with its code and message. A non-empty success payload is parsed as JSON into
 * EX, and its URL becomes the activity's imageUrl, which the profile save later sends as the
 * avatar.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.listener.OnBase;

class PersonalFileActivity$9 implements OnBase<String> {

    final PersonalFileActivity this$0;

    public PersonalFileActivity$9(PersonalFileActivity personalfileactivity) {
        this$0 = personalfileactivity;
    }

    @Override
    public void onError(int code, String error) {
        this$0.runOnUiThread(() -> {
            ModelHelpers.logConcatenated(code, "上传文件失败，code =", ", error = ", error, LogUtil.IM);
        });
    }

    @Override
    public void onSuccess(String data) {
        this$0.runOnUiThread(() -> handleSuccess(data));
    }

    private void handleSuccess(String data) {
        if (!TextUtils.isEmpty(data)) {
            LogUtil.e(LogUtil.IM, "上传文件成功，路径 = " + data);


            EX ex = GsonUtils.fromJson(data, EX.class);
            this$0.imageUrl = ex.getUrl();
        } else {
            LogUtil.e(LogUtil.IM, "上传文件失败，路径为空");
        }
    }
}
