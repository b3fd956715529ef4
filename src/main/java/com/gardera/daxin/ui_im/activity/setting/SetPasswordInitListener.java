/*
 * Receives the init data that SetPasswordActivity requests in first-time payment mode and copies
 * the area list, default area, guide flag, and phone and robot check flags into the activity. When
 * the guide is on and the per-user store shows the guide pending at step 8, it schedules an
 * ActivityTaskRunnable on the main thread 500 ms later. Failures are ignored, so the activity
 * keeps its defaults.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.model.HttpData;

class SetPasswordInitListener implements OnHttpListener<HttpData<InitializeApi.Bean>> {
    final SetPasswordActivity activity;
    /**
     * Starts guide step 2 on the owning activity; it is static, so other classes in the package
     * can call it with this listener.
     */
    public static void runDelayedGuideStep2(SetPasswordInitListener owner) {
        SetPasswordActivity.startGuideStep2(owner.activity);
    }

    public SetPasswordInitListener(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> data) {
        if (data.getCode() == 200) {
            // Everything below needs a body with a non-empty area list; with an empty list, all
            // flags, including the guide flag, keep their defaults.
            if (data.getData() != null && !data.getData().getAreaArr().isEmpty()) {
                SetPasswordActivity.setAreaList(activity, data.getData().getAreaArr());
              // The first listed area becomes the default code.
              SetPasswordActivity.setAreaCode(activity, SetPasswordActivity.getAreaList(activity).get(0)  );//设置默认地区
              SetPasswordActivity.convertAreaCodes(activity, SetPasswordActivity.getAreaList(activity));
                SetPasswordActivity.setShowGuide(activity,data.getData().getNewbieGuide() == 1);
                SetPasswordActivity.setPhoneValidate(activity,data.getData().getPhoneValidate());
                SetPasswordActivity.setRobotValidate(activity,data.getData().getRobotValidate());

                // 只有用户处于新手引导流程中才显示
                if(SetPasswordActivity.isShowGuide(activity) && SetPasswordActivity.getSpUtils(activity).getBoolean("need_send_guide", false)){
                    int step = SetPasswordActivity.getSpUtils(activity).getInt("need_send_guide_step", 0);
                    // Step 8 is the same value that ResetPayPasswordCallback checks before showing
                    // the mask.
                    if(step == 8){
                        // 延迟一下再显示引导
                        new Handler(Looper.getMainLooper()).postDelayed(new ActivityTaskRunnable(this,1), 500);
                    }
                }
            }
        }
    }
    /**
     * This class is not a proxy, so failures reach no other listener and the user sees nothing.
     */
    @Override
    public void onHttpFail(Throwable throwable) { }
}
