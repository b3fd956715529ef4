/*
 * Routes a PopupWindow dismissal to a static mask helper on the fragment this listener was built
 * with, casting that fragment according to the selector.
 */
package com.gardera.daxin.ui_im.fragment;

import android.widget.PopupWindow;

import com.gardera.daxin.app.AppFragment;

public final class DismissListener implements PopupWindow.OnDismissListener {
    public final int type;
    public final AppFragment fragment;

    public DismissListener(AppFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        // 0 treats the fragment as a ChatFragment; any other value requires a ContactFragment, or
        // the cast throws at dismissal time.
        switch (type) {
            case 0:
                ChatFragment.hidePopupMask((ChatFragment) fragment);
                return;
            default:
                ContactFragment.hideMask((ContactFragment) fragment);
                return;
        }
    }
}
