/*
 * Implements seven listener interfaces in one class so a single object can stand in for callbacks
 * on several screens: country picking, red packet descriptions, album choice, blacklist removal,
 * photo selection, permission grants and update confirmation. Each callback casts the stored
 * listener to the screen class that owns the handler and calls a static method on it. Only the
 * country and album callbacks read kind; the others ignore it, so an instance works only for the
 * callbacks whose screen matches its listener.
 */
package com.gardera.daxin.ui_im.activity.setting;

import com.hbb20.CountryCodePicker;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.permissions.OnPermissionCallback;
import com.gardera.daxin.ui_im.adapter.GrabbingRecordsAdapter;
import com.gardera.daxin.ui_im.adapter.MyBlackListAdapter;
import com.gardera.daxin.ui_im.dialog.AlbumDialog;
import com.gardera.daxin.ui_im.dialog.UpdateDialog;

import java.util.List;

public final class MultiCallbackListener
        implements CountryCodePicker.OnCountryChangeListener,
        GrabbingRecordsAdapter.OnRedDescListener,
        AlbumDialog.OnListener,
        MyBlackListAdapter.OnBlacklistOffListener,
        ImageSelectActivity.OnPhotoSelectListener,
        OnPermissionCallback,
        UpdateDialog.OnListener {

    // Selects the target for callbacks shared by several screens
    public final int kind;
    public final OnHttpListener listener;

    /**
     * The listener is declared as an HTTP listener but each callback casts it to a screen class,
     * so it must be the activity that will receive the callbacks used.
     */
    public MultiCallbackListener(OnHttpListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void OnRedDesc(int position) {
        FundGrabbingActivity.onRedDescClicked((com.gardera.daxin.ui_im.activity.setting.FundGrabbingActivity) listener, position);
    }

    @Override
    public void onBlacklistOff(int position) {
        MyBlackListActivity.callRemoveBlacklist(
                (com.gardera.daxin.ui_im.activity.setting.MyBlackListActivity) listener, position);
    }

    @Override
    public void onConfirm(BaseDialog dialog, String content) {
        com.gardera.daxin.ui_im.activity.setting.SettingActivity.onUpdateConfirm(
                (com.gardera.daxin.ui_im.activity.setting.SettingActivity) listener, dialog, content);
    }

    @Override
    public void onCountrySelected() {
        // Kind 0 routes to the profile screen's country picker; any other kind goes to third-party
        // binding.
        switch (kind) {
            case 0:
                PersonalFileActivity$2.invokeSetupCountryPicker(
                        (com.gardera.daxin.ui_im.activity.setting.PersonalFileActivity$2) listener);
                break;
            default:
                ThirdBindActivity$1.runSuccessLambda(
                        (com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity$1) listener);
                break;
        }
    }

    @Override
    public void onGranted(List permissions, boolean allGranted) {
        ScanQRActivity.onPermissionResult(
                (com.gardera.daxin.ui_im.activity.setting.ScanQRActivity) listener, permissions, allGranted);
    }

    @Override
    public void onSelected(BaseDialog dialog, int position, AlbumDialog.AlbumInfo albumInfo) {
        // Only kind 3 reaches image selection; every other kind, including 0, goes to video
        // selection.
        switch (kind) {
            case 3:
                ImageSelectActivity.onAlbumSelected(
                        (com.gardera.daxin.ui_im.activity.setting.ImageSelectActivity) listener, dialog, position, albumInfo);
                break;
            default:
                VideoSelectActivity.onAlbumSelected(
                        (com.gardera.daxin.ui_im.activity.setting.VideoSelectActivity) listener, dialog, position, albumInfo);
                break;
        }
    }

    /**
     * Overload for photo selection: the chosen list is passed to the profile screen whatever the
     * kind.
     */
    @Override
    public void onSelected(List list) {
        PersonalFileActivity.invokeCropSelectedImage(
                (com.gardera.daxin.ui_im.activity.setting.PersonalFileActivity) listener, list);
    }
}
