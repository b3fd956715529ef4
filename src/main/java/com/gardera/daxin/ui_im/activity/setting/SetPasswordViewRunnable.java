/*
 * Positions a finger hint for a password guide step against a given view when the task runs: kind
 * 0 places step 3 and any other kind places step 2. The view is held until then.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.view.View;

public final class SetPasswordViewRunnable
        implements Runnable {

    // Selects which guide step is positioned
    public final int kind;
    public final SetPasswordActivity activity;
    public final View view;

    public SetPasswordViewRunnable(SetPasswordActivity activity, View view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SetPasswordActivity.positionGuideStep3Finger(activity, view);
                break;
            default:
                SetPasswordActivity.positionGuideStep2Finger(activity, view);
                break;
        }
    }
}
