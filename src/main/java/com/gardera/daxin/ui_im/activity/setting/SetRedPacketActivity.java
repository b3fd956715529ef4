/*
 * Lets the user choose whether coupons (type 1) or balance (type 2) are used first for red
 * packets. start passes the current type as an extra, and initData reads it to check the matching
 * box and set the label. Tapping a row unchecks both boxes, checks the tapped one, stores the type
 * and posts ChangeRedSettingApi. The response shows a TipsDialog for one second, and the label
 * changes to the new type when the dialog closes after code 200.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.widget.layout.SettingBar;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.ChangeRedSettingApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.dialog.TipsDialog;

public class SetRedPacketActivity extends com.gardera.daxin.app.AppActivity {

    /**
     * Extra key shared by start, which writes it, and initData, which reads it.
     */
    private static final String INTENT_KEY_TYPE = "TYPE";

    private TitleBar tb_title_bar;
    private TextView tv_status_red;
    private SettingBar sb_status_coupon, sb_status_balance;
    private CheckBox cb_status_coupon, cb_status_balance;

    /**
     * 1 means coupon-first and any other value is shown as balance-first; the default is
     * overwritten in initData.
     */
    private int type = 1;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SetRedPacketActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_red_packet;
    }

    @Override
    public void initView() {
        tb_title_bar = findViewById(R.id.tb_title_bar);
        tv_status_red = findViewById(R.id.tv_status_red);
        sb_status_coupon = findViewById(R.id.sb_status_coupon);
        cb_status_coupon = findViewById(R.id.cb_status_coupon);
        sb_status_balance = findViewById(R.id.sb_status_balance);
        cb_status_balance = findViewById(R.id.cb_status_balance);

        // The checkboxes get no clicks or focus, so taps reach the enclosing SettingBar and their
        // state is set only from code.
        cb_status_coupon.setOnClickListener(null);
        cb_status_balance.setOnClickListener(null);
        cb_status_coupon.setClickable(false);
        cb_status_balance.setClickable(false);
        cb_status_coupon.setFocusable(false);
        cb_status_balance.setFocusable(false);

        setOnClickListener(sb_status_coupon, sb_status_balance);
    }

    @Override
    public void initData() {
        // Any value other than 1 falls into the balance branch.
        type = getInt(INTENT_KEY_TYPE);
        if (type == 1) {
            cb_status_coupon.setChecked(true);
            cb_status_balance.setChecked(false);
            tv_status_red.setText(getString(R.string.s_coupon_first_coupon_menu));
        } else {
            cb_status_coupon.setChecked(false);
            cb_status_balance.setChecked(true);
            tv_status_red.setText(getString(R.string.s_coupon_first_balance_menu));
        }
    }

    private void doChange() {
        EasyHttp.post(this)
                .api(new ChangeRedSettingApi().setStatus(type))
                .request(new HttpCallbackProxy<HttpData<ChangeRedSettingApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<ChangeRedSettingApi.Bean> result) {
                        // A dialog appears only when the body is present; a non-200 code shows the
                        // server message with the error icon.
                        if (result.getData() != null) {
                            String message;
                            // Starts as the finish icon and is replaced by the error icon for a
                            // non-200 code.
                            int icon = TipsDialog.ICON_FINISH;
                            if (result.getCode() != 200) {
                                message = result.getMessage();
                                icon = TipsDialog.ICON_ERROR;
                            } else {
                                if (result.getData() == null) {
                                    if (result.getData().getSuccessMsg() == null) {
                                        message = "";
                                    } else {
                                        message = result.getData().getSuccessMsg();
                                    }
                                } else {
                                    message = result.getData().getSuccessMsg();
                                }
                            }
                            // The dialog closes itself after 1000 ms. The label changes only then
                            // and only on code 200, while the checkboxes were already switched in
                            // onClick.
                            new TipsDialog.Builder(SetRedPacketActivity.this)
                                    .setIcon(icon)
                                    .setMessage(message)
                                    .setDuration(1000)
                                    .addOnDismissListener(dialog -> {
                                        if (result.getCode() == 200) {
                                            if (type == 1) {
                                                tv_status_red.setText(getString(R.string.s_coupon_first_coupon_menu));
                                            } else {
                                                tv_status_red.setText(getString(R.string.s_coupon_first_balance_menu));
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // Defers to the proxy's default failure handling; the checkboxes keep the
                        // tapped state.
                        super.onHttpFail(throwable);
                    }
                });
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        finish();
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onClick(View view) {
        // Clearing both boxes first leaves exactly one checked after a row tap.
        cb_status_coupon.setChecked(false);
        cb_status_balance.setChecked(false);
        if (view == sb_status_coupon) {
            cb_status_coupon.setChecked(true);
            // type is set before doChange because the request reads it.
            type = 1;
            doChange();
        } else if (view == sb_status_balance) {
            cb_status_balance.setChecked(true);
            type = 2;
            doChange();
        }
    }
}
