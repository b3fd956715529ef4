/*
 * Invoker for the Builder's setMode join point: invoke casts the target and the Context,
 * InitializeApi.Bean and List arguments, calls the real setMode body and returns null.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.content.Context;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;
import com.gardera.daxin.http.api_im.InitializeApi;

import java.util.List;

public class SendRedPacketLLDialog$Builder$Invoke1532e57f2826d2807e4c7bf60d94e4a3 implements InvokeMethod{
    @Override
    public Object invoke(Object t, Object[] args) {
        ((SendRedPacketLLDialog.Builder)t).setMode$$a30933aa0dabd16324793aecd20de13f$$AndroidAOP((Context)args[0],(InitializeApi.Bean)args[1],(List)args[2]);
        return null;
    }
}
