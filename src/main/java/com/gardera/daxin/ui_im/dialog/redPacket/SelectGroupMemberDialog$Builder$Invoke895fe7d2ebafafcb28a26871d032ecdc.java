/*
 * Lets AndroidAOP invoke SelectGroupMemberDialog.Builder's click body. It casts the target and
 * args[0] to View, and returns null because the method is void.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class SelectGroupMemberDialog$Builder$Invoke895fe7d2ebafafcb28a26871d032ecdc implements InvokeMethod {
    @Override
    public Object invoke(Object target, Object[] args) {
        ((SelectGroupMemberDialog.Builder) target).onClick$$b03d5642447a599dc79006c844a6a2b2$$AndroidAOP((View) args[0]);
        return null;
    }
}
