/*
 * Shows three switches for one group and sends each flip to the server. initData fills the fields
 * from the intent extras, draws the defaults, then asks the OpenIM SDK for the group's info and
 * overwrites the three values from the matching group's parsed ex. A tap on a row picks the new
 * value from the current field; turning a packet kind off goes through a confirm dialog first,
 * while the balance toggle is sent at once. Every request goes through send, which updates the
 * field only on code 200 and redraws the boxes after any reply or failure.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.widget.layout.SettingBar;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.api_im.group.ChangeCheckBalanceApi;
import com.gardera.daxin.http.api_im.group.ChangeSendBombApi;
import com.gardera.daxin.http.api_im.group.ChangeSendGuessApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.TipsDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Group settings of a manager: turning off bomb and dice red packets for the group, and the
 * balance check that asks users to recharge before they join. The current values are read from
 * the group's ex; each change is sent with the group's invite code.
 */
public final class GroupSettingActivity extends AppActivity {

    /**
     * Extra keys written by start and read back in initData.
     */
    private static final String INTENT_KEY_ID = "GROUP_ID";
    private static final String INTENT_KEY_INVITE = "INVITE_CODE";

    /** sendLei / sendGuess: 1 allows the packet kind in the group, 0 turns it off. */
    private static final int PACKET_ON = 1;
    private static final int PACKET_OFF = 0;
    /** joinGroupCheckBalance: 2 makes joining ask for a recharge when the balance is too low, 0 turns it off. */
    private static final int CHECK_BALANCE_ON = 2;
    private static final int CHECK_BALANCE_OFF = 0;

    private SettingBar sb_group_setting_bomb;
    private SettingBar sb_group_setting_dice;
    private SettingBar sb_group_setting_balance;
    private CheckBox cb_group_setting_bomb;
    private CheckBox cb_group_setting_dice;
    private CheckBox cb_group_setting_balance;

    private String groupID;
    private String inviteCode;

    /**
     * Defaults used until the group info arrives: both packet kinds allowed and the balance check
     * off, so all three boxes start unchecked.
     */
    private int sendLei = PACKET_ON;
    private int sendGuess = PACKET_ON;
    private int joinGroupCheckBalance = CHECK_BALANCE_OFF;

    /**
     * Either value may be null or empty: an empty group ID skips the lookup, and an empty invite
     * code is filled from the group info or else blocks every request in send.
     */
    public static void start(Context context, String groupID, String inviteCode) {
        Intent intent = new Intent(context, GroupSettingActivity.class);
        intent.putExtra(INTENT_KEY_ID, groupID);
        intent.putExtra(INTENT_KEY_INVITE, inviteCode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_setting;
    }

    @Override
    public void initView() {
        sb_group_setting_bomb = findViewById(R.id.sb_group_setting_bomb);
        sb_group_setting_dice = findViewById(R.id.sb_group_setting_dice);
        sb_group_setting_balance = findViewById(R.id.sb_group_setting_balance);
        cb_group_setting_bomb = findViewById(R.id.cb_group_setting_bomb);
        cb_group_setting_dice = findViewById(R.id.cb_group_setting_dice);
        cb_group_setting_balance = findViewById(R.id.cb_group_setting_balance);

        // Only the rows take taps; the boxes just show the state the server has confirmed.
        for (CheckBox box : new CheckBox[]{cb_group_setting_bomb, cb_group_setting_dice, cb_group_setting_balance}) {
            box.setClickable(false);
            box.setFocusable(false);
        }
        // The rows are the only tap targets; onClick tells them apart by identity.
        setOnClickListener(sb_group_setting_bomb, sb_group_setting_dice, sb_group_setting_balance);
    }

    @Override
    public void initData() {
        groupID = getString(INTENT_KEY_ID);
        inviteCode = getString(INTENT_KEY_INVITE);
        // Drawn before the early return so the boxes show the defaults even when there is no group
        // ID or the lookup fails.
        showSettings();
        if (TextUtils.isEmpty(groupID)) {
            return;
        }
        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupID);
        // The SDK takes a list of IDs, so the single group ID is wrapped in a one-item list;
        // onError only logs and toasts, leaving the defaults in place.
        OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM, "群设置获取群信息失败|" + code + "|" + error);
                toast(R.string.s_hint_group_error);
            }

            @Override
            public void onSuccess(List<GroupInfo> data) {
                if (data == null) {
                    return;
                }
                // Only the entry whose ID equals groupID is used; if none matches, nothing
                // changes. When ex fails to parse, the boxes are still redrawn from the current
                // values.
                for (GroupInfo info : data) {
                    if (groupID.equals(info.getGroupID())) {
                        EX ex = JsonParserUtil.safeExParseFromGroupInfo(info);
                        if (ex != null) {
                            sendLei = ex.getSendLei();
                            sendGuess = ex.getSendGuess();
                            joinGroupCheckBalance = ex.getJoinGroupCheckBalance();
                            // The invite code from the group info wins over a missing extra.
                            if (TextUtils.isEmpty(inviteCode)) {
                                inviteCode = ex.getInvite();
                            }
                        }
                        showSettings();
                        return;
                    }
                }
            }
        }, groupIds);
    }

    /** A checked box means the packet kind is turned off, or the balance check is on. */
    private void showSettings() {
        // For example, sendLei 0 checks the bomb box, and joinGroupCheckBalance 2 checks the
        // balance box, while a balance value of 1 leaves that box unchecked.
        cb_group_setting_bomb.setChecked(sendLei == PACKET_OFF);
        cb_group_setting_dice.setChecked(sendGuess == PACKET_OFF);
        cb_group_setting_balance.setChecked(joinGroupCheckBalance == CHECK_BALANCE_ON);
    }

    @Override
    public void onClick(View view) {
        if (view == sb_group_setting_bomb) {
            // Only PACKET_OFF counts as off; any other stored value is treated as on, so the tap
            // asks to turn it off.
            if (sendLei == PACKET_OFF) {
                changeSendLei(PACKET_ON);
            } else {
                confirmTurnOff(R.string.s_group_setting_close_bomb, R.string.s_group_setting_close_bomb_content,
                        () -> changeSendLei(PACKET_OFF));
            }
        } else if (view == sb_group_setting_dice) {
            if (sendGuess == PACKET_OFF) {
                changeSendGuess(PACKET_ON);
            } else {
                confirmTurnOff(R.string.s_group_setting_close_dice, R.string.s_group_setting_close_dice_content,
                        () -> changeSendGuess(PACKET_OFF));
            }
        } else if (view == sb_group_setting_balance) {
            // Toggle: 2 becomes 0, and any other value, including 0, becomes 2. The field itself
            // is set only by the lambda once the server answers 200.
            int value = joinGroupCheckBalance == CHECK_BALANCE_ON ? CHECK_BALANCE_OFF : CHECK_BALANCE_ON;
            send(new ChangeCheckBalanceApi().setGroupInviteCode(inviteCode).setJoinGroupCheckBalance(value),
                    () -> joinGroupCheckBalance = value);
        }
    }

    /** Turning a packet kind off is asked first; turning it back on is sent at once. */
    private void confirmTurnOff(int titleId, int messageId, Runnable onConfirm) {
        // Only the confirm callback is overridden, and it runs the change passed in by onClick.
        new BaseMessageDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(messageId)
                .setListener(new BaseMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        onConfirm.run();
                    }
                })
                .show();
    }

    private void changeSendLei(int value) {
        // The lambda sets the field to the sent value and runs only from send on a 200 reply.
        send(new ChangeSendBombApi().setGroupInviteCode(inviteCode).setSendLei(value), () -> sendLei = value);
    }

    private void changeSendGuess(int value) {
        send(new ChangeSendGuessApi().setGroupInviteCode(inviteCode).setSendGuess(value), () -> sendGuess = value);
    }

    /**
     * Sends one change. The local value moves only on a 200 reply; either way the boxes are redrawn
     * from the local values and the server's message is shown.
     */
    private void send(IRequestApi api, Runnable onSaved) {
        // Without an invite code no request is made, and the fields and boxes stay as they were.
        if (TextUtils.isEmpty(inviteCode)) {
            toast(R.string.s_hint_group_error);
            return;
        }
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallbackProxy<HttpData<CommonBean.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CommonBean.Bean> result) {
                        int icon;
                        String message;
                        // Replies with other codes also arrive in onHttpSuccess; they leave the
                        // field unchanged and show the server's message with the error icon.
                        if (result.getCode() == 200) {
                            onSaved.run();
                            icon = TipsDialog.ICON_FINISH;
                            // Missing data or a missing success message shows an empty text in the
                            // tip.
                            message = result.getData() == null || result.getData().getSuccessMsg() == null
                                    ? "" : result.getData().getSuccessMsg();
                        } else {
                            icon = TipsDialog.ICON_ERROR;
                            message = result.getMessage();
                        }
                        // Runs after onSaved, so a 200 reply draws the new value and any other
                        // code redraws the old one.
                        showSettings();
                        new TipsDialog.Builder(GroupSettingActivity.this)
                                .setIcon(icon)
                                .setMessage(message)
                                .setDuration(1500)
                                .show();
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // Keeps the proxy's own failure handling, then redraws from the fields,
                        // which a failed request leaves unchanged.
                        super.onHttpFail(throwable);
                        showSettings();
                    }
                });
    }
}
