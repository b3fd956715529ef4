/*
 * Shows a membership renewal dialog when the expiration, given as epoch seconds in a string, is 7,
 * 3, 2 or 1 whole days away. Each threshold is shown at most once per expiration value: the last
 * expiration and the days already reminded are kept in the "vip_renew" preferences. A different
 * expiration value clears the reminded days. The dialog's buttons open the vip or campaign page in
 * BrowserActivity.
 */
package com.gardera.daxin.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.dialog.RenewVipDialog;


import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * 储值续费条件：会员 结束时间在 7天、3天、2天、1天  ，提醒续费
 */
public class VipRenewHelper {

    private static final String SP_NAME = "vip_renew";
    private static final String KEY_LAST_EXPIRATION = "last_expiration";
    private static final String KEY_REMINDED_DAYS = "reminded_days";

    private static final Set<Integer> KEY_DAYS = new HashSet<>(Arrays.asList(7, 3, 2, 1));

    public static void checkAndShowRenewDialog(String vipExpireTimeStr) {
        if (TextUtils.isEmpty(vipExpireTimeStr)) {
            return;
        }

        long vipExpireTime;
        try {
            vipExpireTime = Long.parseLong(vipExpireTimeStr);
        } catch (NumberFormatException e) {
            return;
        }

        // The expiration string is compared in seconds, so the current time in milliseconds is
        // divided by 1000.
        long nowSec = System.currentTimeMillis() / 1000L;
        long remainingSec = vipExpireTime - nowSec;

        if (remainingSec <= 0) {
            return;
        }

        // Integer division rounds down to whole days. For example, 302400 s (3.5 days) gives 3,
        // which triggers, while 4 days 23 hours gives 4, which does not. Less than one day, such
        // as 3600 s, gives 0 and is raised to 1, so "1" covers anything under two days.
        int remainingDays = (int) (remainingSec / 86400L);
        if (remainingSec > 0 && remainingDays == 0) {
            remainingDays = 1;
        }

        if (!KEY_DAYS.contains(remainingDays)) {
            return;
        }

        SPUtils sp = SPUtils.getInstance(SP_NAME);
        long lastExpiration = sp.getLong(KEY_LAST_EXPIRATION, 0L);
        // The reminded days are stored as a string set because that is the set type
        // SharedPreferences holds, and they are parsed back to integers here.
        Set<String> remindedDaysStrSet = sp.getStringSet(KEY_REMINDED_DAYS, new HashSet<>());
        Set<Integer> remindedDays = new HashSet<>();
        for (String str : remindedDaysStrSet) {
            remindedDays.add(Integer.parseInt(str));
        }

        // A new expiration value, for example after renewing, starts a fresh reminder cycle, so
        // the thresholds can be shown again.
        if (lastExpiration != vipExpireTime) {
            remindedDays.clear();
            sp.put(KEY_LAST_EXPIRATION, vipExpireTime);
        }

        if (remindedDays.contains(remainingDays)) {
            return;
        }

        // Without a BaseActivity on top, nothing is shown and the day is not recorded, so a later
        // call can still show it.
        Activity activity = ActivityManager.getInstance().getTopActivity();
        if (!(activity instanceof BaseActivity)) {
            return;
        }

        // The remaining days are passed to the dialog as text. Confirm opens vip.html and the
        // description button opens campaign.html with "onlyTaskpage=1", both under the base URL
        // from ModelHelpers.h5BaseUrl.
        new RenewVipDialog.Builder((BaseActivity) activity, String.valueOf(remainingDays))
                .setListener(new RenewVipDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        String useBrowserPath = ModelHelpers.h5BaseUrl(dialog);
                        String url = ModelHelpers.joinUrl(useBrowserPath, "vip.html");
                        BrowserActivity.start(AppApplication.getInstance(), url,
                                AppApplication.getInstance().getString(R.string.s_mine_item_recharge),
                                false, "");

                    }

                    @Override
                    public void onDesc(BaseDialog dialog) {
                        String useBrowserPath = ModelHelpers.h5BaseUrl(dialog);
                        String url = ModelHelpers.joinUrl(useBrowserPath, "campaign.html");
                        BrowserActivity.start(AppApplication.getInstance(), url,
                                AppApplication.getInstance().getString(R.string.s_mine_item_mission),
                                false, "onlyTaskpage=1");
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();

        // Recording the day after showing stops the same threshold from repeating. For example,
        // {7} becomes {7, 3} at three days left.
        remindedDays.add(remainingDays);
        Set<String> remindedDaysStrSetToSave = new HashSet<>();
        for (Integer day : remindedDays) {
            remindedDaysStrSetToSave.add(String.valueOf(day));
        }
        sp.put(KEY_REMINDED_DAYS, remindedDaysStrSetToSave);
    }
}
