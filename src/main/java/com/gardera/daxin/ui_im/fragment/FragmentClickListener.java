/*
 * Turns a View click into a call on one of three fragment classes, handing over both the stored
 * fragment and the clicked view.
 */
package com.gardera.daxin.ui_im.fragment;

import android.view.View;

import com.gardera.daxin.app.AppFragment;

public final class FragmentClickListener implements View.OnClickListener {
    public final int type;
    public final AppFragment fragment;

    public FragmentClickListener(AppFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 needs an AIFragment, 1 a ChatFragment, and any other value a ContactFragment.
        // A mismatched fragment throws ClassCastException on the first click, not at construction.
        switch (type) {
            case 0:
                AIFragment.onInputClicked((AIFragment) fragment, view);
                return;
            case 1:
                ChatFragment.onPopupMaskClick((ChatFragment) fragment, view);
                return;
            default:
                ContactFragment.onMaskClick((ContactFragment) fragment, view);
                return;
        }
    }
}
