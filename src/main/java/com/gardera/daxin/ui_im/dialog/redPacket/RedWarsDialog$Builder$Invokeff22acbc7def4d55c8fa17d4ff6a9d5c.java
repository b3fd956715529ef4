/*
 * Adapts AndroidAOP's InvokeMethod to RedWarsDialog.Builder's click body. It casts the target to
 * the builder and args[0] to View, then returns null.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class RedWarsDialog$Builder$Invokeff22acbc7def4d55c8fa17d4ff6a9d5c implements InvokeMethod {
    @Override
    public Object invoke(Object target, Object[] args) {
        ((RedWarsDialog.Builder) target).onClick$$0d0723ab7c64348232899a476cb4ccfb$$AndroidAOP((View) args[0]);
        return null;
    }
}
