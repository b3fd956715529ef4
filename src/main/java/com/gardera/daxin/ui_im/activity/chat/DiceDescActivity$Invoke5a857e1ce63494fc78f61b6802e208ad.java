/*
 * Casts o to DiceDescActivity and p[0] to View, calls the activity's renamed onClick body with
 * that view, and returns null.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class DiceDescActivity$Invoke5a857e1ce63494fc78f61b6802e208ad implements  InvokeMethod{
    @Override
    public Object invoke(Object o, Object[] p) {
        ((DiceDescActivity) o).onClick$$526d3c6c18bf54a6494a65d4d034fd56$$AndroidAOP((View) p[0]);
        return null;
    }
}
