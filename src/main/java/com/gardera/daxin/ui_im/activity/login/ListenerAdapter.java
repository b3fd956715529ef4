/*
 * Forwards callbacks from three listener interfaces to static handlers for the wrapped target.
 * kind only matters in onCountrySelected; onGranted and onSelected ignore it and cast target to a
 * fixed type, so target must already be of that type.
 */
package com.gardera.daxin.ui_im.activity.login;

import com.hbb20.CountryCodePicker;
import com.hjq.permissions.OnPermissionCallback;
import com.gardera.daxin.ui_im.activity.setting.ImageSelectActivity;

import java.util.List;

public final class ListenerAdapter implements CountryCodePicker.OnCountryChangeListener
        , OnPermissionCallback, ImageSelectActivity.OnPhotoSelectListener {

    public final int kind;
    public final Object target;

    public ListenerAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void onCountrySelected() {
        // Kind 0 goes to LoginInitListener; every other value goes to IMRegisterActivity$2, and
        // the cast fails if target is of another type.
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                LoginInitListener.runDeferredInit((LoginInitListener) obj);
                return;
            default:
                IMRegisterActivity$2.onInitializeSuccess((IMRegisterActivity$2) obj);
                return;
        }
    }

    @Override
    public void onGranted(List list, boolean allGranted) {
        IMRegisterActivity$10.onLoginGranted((IMRegisterActivity$10) this.target, list, allGranted);
    }

    @Override
    public void onSelected(List list) {
        // RegisterModifyActivity creates its photo-picker adapter with kind 3, which only this
        // path uses.
        RegisterModifyActivity.onPhotosSelected((RegisterModifyActivity) this.target, list);
    }


}
