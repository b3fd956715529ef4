/*
 * Decides when to show a recharge prompt and shows it on the top activity. tryShowChargeHint
 * checks the stored login and init data, then a per-scene cooldown kept in SharedPreferences,
 * stamps the scene, and posts the dialog to the UI thread. While the dialog is open, an in-memory
 * flag blocks further prompts. Cancelling the dialog the first time opens a second confirmation
 * dialog, and isShowSecond records whether that has happened during the current attempt. The
 * stored timestamps are wiped whenever the saved version key differs from the VERSION constant.
 */
package com.gardera.daxin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.ChargeHintDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * 充值弹窗管理器
 * 策略：
 * 1. 版本更新时重置记录
 * 2. 距离上次弹窗超过 5 分钟
 * 3. 每个入口独立计时，互不影响
 */
public class ChargeHintManager {

    private static final String SP_NAME = "charge_hint_prefs";

    // 上次弹窗时间 key 前缀
    private static final String KEY_PREFIX_LAST_SHOW = "last_show_";

    private static final String KEY_VERSION = "app_version";

    /**
     * Cooldown between prompts for one scene: 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INTERVAL_MS = 5 * 60 * 1000; // 5 分钟
    /**
     * Compared with the stored KEY_VERSION value. Changing this constant clears all scene
     * timestamps the next time the singleton is built.
     */
    private static final String VERSION="1.0.1";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ChargeHintManager instance;
    private SharedPreferences sp;
    /**
     * Set when the dialog is shown and cleared by its dismiss listener. While true,
     * tryShowChargeHint returns at once for every scene.
     */
    private boolean isDialogShowing = false; // 全局弹窗状态
    /**
     * Becomes true when the confirmation dialog is shown, and is reset to false at the start of
     * each tryShowChargeHint attempt.
     */
    private boolean isShowSecond = false;

    private ChargeHintManager(Context context) {
        this.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        checkVersionAndReset(context);
    }

    /**
     * 版本更新时，清除弹窗记录
     */
    private void checkVersionAndReset(Context context) {
        String lastVersion = sp.getString(KEY_VERSION, "");
        String currentVersion = VERSION;

        // An empty or different stored version triggers the reset, so this also runs on the very
        // first launch.
        if (!currentVersion.equals(lastVersion)) {
            // 版本已更新，清空记录
            sp.edit()
                    .clear()
                    .putString(KEY_VERSION, currentVersion)
                    .apply();
        }
    }

    public static ChargeHintManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChargeHintManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used, converted to the application
                    // context. The contexts passed in later calls are ignored.
                    instance = new ChargeHintManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 判断当前场景是否允许显示
     */
    private boolean isSceneAllowed(String scene) {
        // A scene with no record reads 0, so its first prompt is always allowed.
        long lastTime = sp.getLong(KEY_PREFIX_LAST_SHOW + scene, 0);
        // Strictly greater than the interval. For example, a prompt 300000 ms after the last one
        // is refused, while one at 300001 ms is allowed.
        return System.currentTimeMillis() - lastTime > INTERVAL_MS;
    }

    private void showChargeHintDialog(BaseActivity activity, PhoneLoginAPi.Bean userInfo) {
        if (activity.isFinishing()) return;

        isDialogShowing = true;

        // The second amount is the reward multiplied by 365. For example, a reward of 10 also
        // shows 3650.
        new ChargeHintDialog.Builder(activity,
                CurrencyFormatter.formatPhpAmount(Long.parseLong(userInfo.getRewardAmount()), false),
                CurrencyFormatter.formatPhpAmount((Long.parseLong(userInfo.getRewardAmount())) * 365, false))
                .setListener(new ChargeHintDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        String url = ModelHelpers.h5BaseUrl(dialog);
                        // 拼接 vip.html
                        String privacyUrl = ModelHelpers.joinUrl(url, "vip.html");

                        BrowserActivity.start(activity,
                                privacyUrl,
                                activity.getString(R.string.s_mine_item_recharge),
                                false,
                                ""
                        );
                    }

                    @Override
                    public void onCancel(BaseDialog dialog, boolean isAgree, CheckBox checkBox) {

                        // The first cancel asks for confirmation. Once a confirmation dialog has
                        // been shown in this attempt, a later cancel just closes the prompt.
                        if (isShowSecond) {
                            dialog.dismiss();
                        } else {
                            showConfirmDialog(activity, dialog, isAgree, checkBox);
                        }

                    }

                    @Override
                    public void onCheck(BaseDialog dialog, boolean isAgree, CheckBox checkBox) {

                        // Ticking or unticking the checkbox always opens the confirmation dialog,
                        // whatever isShowSecond says.
                        showConfirmDialog(activity, dialog, isAgree, checkBox);

                    }

                })
                .addOnDismissListener(dialog -> isDialogShowing = false)
                .show();
    }

    private void showConfirmDialog(Activity activity, BaseDialog dialog, boolean isAgree, CheckBox checkBox) {
        new BaseMessageDialog.Builder(activity)
                .setTitle(activity.getString(R.string.im_tips))
                .setMessage(activity.getString(R.string.s_charge_think))
                .setConfirm(activity.getString(R.string.s_charge_think_yes))
                .setCancel(activity.getString(R.string.s_charge_think_no))
                .addOnShowListener(new BaseDialog.OnShowListener() {
                    @Override
                    public void onShow(BaseDialog dialog) {
                        // Set in onShow, so the flag only changes once the confirmation dialog
                        // actually appears.
                        isShowSecond = true;
                    }
                })
                .setListener(new BaseMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // Closes only the confirmation dialog and leaves the recharge prompt open.
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                        dialog.dismiss();

                        // Choosing the "no" option also unticks the prompt's checkbox.
                        checkBox.setChecked(false);

                    }
                })
                .show();
    }

    /**
     * 记录某个场景已弹窗（更新时间）
     */
    public void recordSceneShow(String scene) {
        // Public so callers can start a scene's cooldown without showing anything. apply() writes
        // asynchronously.
        sp.edit()
                .putLong(KEY_PREFIX_LAST_SHOW + scene, System.currentTimeMillis())
                .apply();
    }


    public void tryShowChargeHint(String scene) {
        if (isDialogShowing) return; // 全局互斥

        // 获取用户信息
        String string = LoginLogic.getUserLoginInfo();
        if (TextUtils.isEmpty(string)) return;

        InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
        PhoneLoginAPi.Bean userInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);

        // Both the init data and the parsed login data are needed to evaluate the prompt
        // conditions.
        if (initInfoBean == null || userInfo == null) return;

        if (TextUtils.isEmpty(userInfo.getRewardAmount())) return; // 没有奖励金额就不显示

        isShowSecond = false;

        boolean isEnabled = initInfoBean.getStatus() == 1;
        boolean isHintOn = initInfoBean.getRechargeTips() == 0;

        boolean isUnPaid = userInfo.getIsRecharge() == 0;
        boolean isOpenVip = userInfo.getIsOpenVip() == 1;

        // 不满足充值提示条件时不弹窗
        boolean please_close_recharge_rule = isEnabled || !isHintOn || !isUnPaid || !isOpenVip;
        if (please_close_recharge_rule) return;

        if (!isSceneAllowed(scene)) return;

        // The timestamp is stored before the dialog is posted, so the cooldown starts even if the
        // activity is finishing by the time the UI thread runs.
        recordSceneShow(scene); // 更新时间戳

        // 主线程弹窗
        BaseActivity activity = (BaseActivity) ActivityManager.getInstance().getTopActivity();
        activity.runOnUiThread(() -> {
            showChargeHintDialog(activity, userInfo);
        });
    }
}
