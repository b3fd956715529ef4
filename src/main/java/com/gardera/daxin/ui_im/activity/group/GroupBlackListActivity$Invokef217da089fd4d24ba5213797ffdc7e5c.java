/*
 * Forwards an invocation to GroupBlackListActivity by casting the target to the activity and the
 * first argument to View, calling its inner click handler, and returning null because that handler
 * is void.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class GroupBlackListActivity$Invokef217da089fd4d24ba5213797ffdc7e5c implements InvokeMethod {
    @Override
    public Object invoke(Object obj, Object[] args) {
        GroupBlackListActivity getThis = (GroupBlackListActivity) obj;
        getThis.onClick$$99d3c3ccf9a5ae29c58394ad5c576bbb$$AndroidAOP((View) args[0]);
        return null;
    }

}
