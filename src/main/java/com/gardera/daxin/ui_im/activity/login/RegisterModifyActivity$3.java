/*
 * Receives the avatar upload result and posts each outcome to the UI thread. On success it parses
 * the returned JSON for its url and stores that as the activity's imageUrl, which the submit step
 * later sends.
 */
package com.gardera.daxin.ui_im.activity.login;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.listener.OnBase;

class RegisterModifyActivity$3 implements OnBase<String> {


    final RegisterModifyActivity activity;

    public RegisterModifyActivity$3(RegisterModifyActivity activity){

        this.activity = activity;

    }

    @Override
    public void onSuccess(String s) {
        activity.runOnUiThread(() -> handleUploadSuccess(this, s));
    }

    public static void handleUploadSuccess(RegisterModifyActivity$3 callback, String msg){
        callback.onUploadSuccess(msg);
    }


    private void onUploadSuccess(String s) {
        // An empty or null result is logged as a failure and leaves imageUrl as it was, so it
        // stays empty unless an earlier upload set it.
        if (!TextUtils.isEmpty(s)) {
            LogUtil.e(LogUtil.IM, "上传文件成功，路径 = " + s);
            EX ex = GsonUtils.fromJson(s, EX.class);

            RegisterModifyActivity.setImageUrl(activity, ex.getUrl());
        } else {

            LogUtil.e(LogUtil.IM, "上传文件失败，路径为空");
        }
    }

    @Override
    public void onError(int code, String error) {

        activity.runOnUiThread(() -> {
            logUploadFailure(code,error);
        });
    }

    private static void logUploadFailure(int code,String error){
        // Only logs the code and error; imageUrl is not touched and the user gets no message.
        ModelHelpers.logConcatenated(code, "上传文件失败，code =", ", error = ", error, LogUtil.IM);
    }

}
