/*
 * Login callback built on BaseOpenIMListener with a String result. After the base class has
 * confirmed the caller is alive and told the result listener, it logs either the error code and
 * message or the returned data under the IM log tag.
 */
package com.gardera.daxin.ui_im.listener;

import android.content.Context;


import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.http.model.ModelHelpers;

public class OpenIMLoginListener <Caller extends Context> extends BaseOpenIMListener<Caller, String> {

    public OpenIMLoginListener(Caller callerWeakRef, OnOpenIMResultListener<String> resultListener) {
        super(callerWeakRef, resultListener);
    }

    @Override
    public void onErrorExt(int code, String message) {
        super.onErrorExt(code, message);
        ModelHelpers.logConcatenated(code,"OpenIM登录失败，错误码：","，错误信息：",message, LogUtil.IM);
    }

    @Override
    public void onSuccessExt(String data) {
        super.onSuccessExt(data);
        ModelHelpers.logValue("OpenIM登录成功，返回数据：",data,LogUtil.IM);
    }
}
