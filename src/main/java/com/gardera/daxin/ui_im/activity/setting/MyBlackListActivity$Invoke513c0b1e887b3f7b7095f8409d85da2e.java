/*
 * Bridges the AOP join point built in MyBlackListActivity.onClick to the real click body by
 * casting the target and first argument, then returns null.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class MyBlackListActivity$Invoke513c0b1e887b3f7b7095f8409d85da2e implements InvokeMethod {
    @Override
    public Object invoke(Object obj, Object[] objArr) {
        ((MyBlackListActivity) obj).onClick$$9c31f2da36c40d14ba9766c818ecd5e0$$AndroidAOP((View) objArr[0]);
        return null;
    }
}
