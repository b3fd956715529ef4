/*
 * Invoker for the Builder's onClick join point: invoke casts the target to the Builder and args[0]
 * to View, calls the real click body and returns null.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class SendRedPacketLLDialog$Builder$Invoke4f51499dff92fb7b9a10afad9a41a38b implements InvokeMethod{
    @Override
    public Object invoke(Object t, Object[] args) {
        ((SendRedPacketLLDialog.Builder)t).onClick$$6261e4a45d2c092c29acfdba8d873f84$$AndroidAOP((View)args[0]);
        return null;
    }
}
