/*
 * Lets AndroidAOP call the click body: the receiver is cast to TestIMLoginActivity and p[0] to
 * View, then the renamed void onClick body runs and null comes back as the result.
 */
package com.gardera.daxin.ui_im.activity.test;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class TestIMLoginActivity$Invoke87fd14edbc66a4b84c4fe33ef5613f5b implements InvokeMethod{

        @Override
        public Object invoke(Object $this, Object[] p) {
            ((TestIMLoginActivity) $this).onClick$$00a77177b59f8941cdf76cac9b73c506$$AndroidAOP((View) p[0]);
            return null;
        }
    }
