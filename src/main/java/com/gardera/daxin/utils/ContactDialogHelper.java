/*
 * Decides whether a contact dialog should appear for a user and remembers, per user ID, the day it
 * was last shown. The day is stored as a yyyy-MM-dd string in the contact_dialog_pref
 * SharedPreferences, under last_show_date_ followed by the user ID. isTodayShown compares that
 * string with today's date and markTodayShown writes it. shouldShowDialog combines this once-a-day
 * check with recharge, withdrawal and balance fields from the login bean.
 */
package com.gardera.daxin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContactDialogHelper {
    private static final String SP_NAME = "contact_dialog_pref";
    private static final String KEY_PREFIX = "last_show_date_";

    //获取当前日期字符串
    private static String getTodayString() {
        // Uses the device's default time zone and locale, so "today" changes at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    // 判断今日是否已弹出过
    public static boolean isTodayShown(Context context, String userId) {
        // An empty user ID counts as not shown.
        if (TextUtils.isEmpty(userId)) return false;

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String lastShowDate = sp.getString(KEY_PREFIX + userId, "");

        return getTodayString().equals(lastShowDate);
    }

    // 标记今日已弹出
    public static void markTodayShown(Context context, String userId) {
        // An empty user ID writes nothing.
        if (TextUtils.isEmpty(userId)) return;

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_PREFIX + userId, getTodayString()).apply();
    }

    //判断是否应该显示弹窗
    public static boolean shouldShowDialog(PhoneLoginAPi.Bean userBean) {
        // Conditions are checked in order, and any failure returns false. isRecharge must be 1,
        // withdrawSuccess must be 0 and rechargeCount at most 1. The user must not have been shown
        // the dialog today, and both amount strings must be present.
        if (userBean == null) {
            return false;
        }
        // 条件1：已充值且未成功提现
        if (userBean.getIsRecharge() != 1 || userBean.getWithdrawSuccess() != 0) {
            return false;
        }

        // 条件2：充值次数不超过1
        if (userBean.getRechargeCount() > 1) {
            return false;
        }

        // 条件3：今日未显示过
        if (isTodayShown(AppApplication.getInstance(), String.valueOf(userBean.getId()))) {
            return false;
        }

        // 条件4：余额 < 独享专线最低金额
        String publicBalance = userBean.getPublicBalance();
        String exclusiveMinAmount = userBean.getMinExclusiveAmount();

        if (TextUtils.isEmpty(publicBalance)) {
            return false;
        }

        if (TextUtils.isEmpty(exclusiveMinAmount)) {
            return false;
        }

        // Both amounts are parsed as doubles, and the dialog is due only when the balance is
        // strictly below the minimum. For example, "49.5" against "50" gives true, "50" against
        // "50" gives false, and unparsable text gives false.
        try {
            double balance = Double.parseDouble(publicBalance);
            double minAmount = Double.parseDouble(exclusiveMinAmount);
            return balance < minAmount;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
