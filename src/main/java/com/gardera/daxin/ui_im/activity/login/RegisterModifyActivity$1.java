/*
 * Handles the profile-change response: on success it toasts the server's message, opens
 * MainActivity and closes the activity; otherwise it only toasts the error message.
 */
package com.gardera.daxin.ui_im.activity.login;

import androidx.annotation.NonNull;

import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.gardera.daxin.http.api_im.ChangeUserInfApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.MainActivity;

class RegisterModifyActivity$1 extends HttpCallbackProxy<HttpData<ChangeUserInfApi.Bean>> {

    final RegisterModifyActivity activity;

    public RegisterModifyActivity$1(RegisterModifyActivity activity, OnHttpListener listener){

        super(listener);
        this.activity = activity;

    }

    @Override
    public void onHttpSuccess(@NonNull HttpData<ChangeUserInfApi.Bean> result) {
        // Success needs both a 200 code and a non-null data body; a 200 with null data falls to
        // the error toast.
        if (result.getCode() == 200 && result.getData() != null) {
            Toaster.d(result.getData().getSuccessMsg());
            MainActivity.start(activity, 1);
            activity.finish();
        } else {
            Toaster.d(result.getMessage());
        }
    }

}
