/*
 * Tells whether the app is opened for the first time on the current calendar day in
 * Asia/Ho_Chi_Minh time, by comparing a yyyyMMdd string with the one last saved in private
 * SharedPreferences.
 */
package com.gardera.daxin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 判断是否是当天第一次打开应用（按越南时间 00:00 重置）
 */
public class AppFirstLaunchHelper {

    private static final String PREFS_NAME = "app_launch_prefs";
    private static final String KEY_LAST_LAUNCH_DATE = "last_launch_date_vn";

    /**
     * 判断今天是否是第一次打开应用
     * @return true：当天首次打开，false：今天已经打开过
     */
    public static boolean isFirstLaunchToday(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lastLaunchDate = sp.getString(KEY_LAST_LAUNCH_DATE, "");
        String todayVietnam = getTodayVietnamDateString();

        // Any change of date, forward or back, counts as a new day; the new date is saved at once,
        // so a second call on the same day returns false.
        if (!todayVietnam.equals(lastLaunchDate)) {
            sp.edit().putString(KEY_LAST_LAUNCH_DATE, todayVietnam).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取越南（Asia/Ho_Chi_Minh）当前日期，格式：yyyyMMdd
     */
    private static String getTodayVietnamDateString() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March arrives as 2 and is written as 03.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
