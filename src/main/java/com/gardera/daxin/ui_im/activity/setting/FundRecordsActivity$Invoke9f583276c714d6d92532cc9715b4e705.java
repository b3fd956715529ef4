package com.gardera.daxin.ui_im.activity.setting;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

/**
 * Calls the original click handler of {@link FundRecordsActivity} for the AOP join point.
 */
public class FundRecordsActivity$Invoke9f583276c714d6d92532cc9715b4e705 implements InvokeMethod {



    /**
     * Forwards the single view argument to the real click handler on the activity.
     */
    @Override
    public Object invoke(Object target, Object[] args) {
         ((FundRecordsActivity) target).onClick$$9a869f5fb397d570ebc8414a5eaa5814$$AndroidAOP((View) args[0]);
        return null;
    }

}
