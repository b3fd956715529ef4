package com.gardera.daxin.ui_im.activity.setting;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

/**
 * Calls the original click handler of {@link FundGrabbingActivity} for the AOP join point.
 */
public class FundGrabbingActivity$Invoke7c67c40f72abd52d07ac298f57586d51 implements InvokeMethod {



    /**
     * Forwards the click view, which is the single argument, to the real handler on the activity.
     */
    @Override
    public Object invoke(Object target, Object[] args) {
         ((FundGrabbingActivity) target).onClick$$0ce1dc268a28acd9e344d5d8826d4160$$AndroidAOP((View) args[0]);
        return null;
    }

}
