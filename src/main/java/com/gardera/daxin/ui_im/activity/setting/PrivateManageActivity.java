/*
 * Shows the user's three privacy choices and opens the screens that change them or that list
 * blocked users. The saved login info fills the rows at once in initData. Each onResume then asks
 * the server for the user info again, saves a good answer as the new login info and redraws the
 * rows from it, so a value changed on ChangeStatusActivity shows on return. showUserInfo is the
 * only place userInfo is set, and onClick needs it for every row except the blacklist.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.widget.layout.SettingBar;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

/**
 * Privacy: who sees the phone number and the online status, who can chat with the user, and the blacklist. The
 * choices are those of the user info (0 everyone, 1 friends, 2 nobody), loaded again each time the screen shows so
 * that a change made on ChangeStatusActivity appears on return.
 */
public final class PrivateManageActivity extends AppActivity {

    private SettingBar sb_private_phone;
    private SettingBar sb_private_online;
    private SettingBar sb_private_chat;

    /**
     * The info last shown. It stays null until the saved login info or a server answer parses, and
     * while it is null the three status rows ignore taps.
     */
    private PhoneLoginAPi.Bean userInfo;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivateManageActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_private_manage;
    }

    @Override
    public void initView() {
        sb_private_phone = findViewById(R.id.sb_private_phone);
        sb_private_online = findViewById(R.id.sb_private_online);
        sb_private_chat = findViewById(R.id.sb_private_chat);
        setOnClickListener(R.id.sb_private_phone, R.id.sb_private_online, R.id.sb_private_chat, R.id.sb_private_blacklist);
    }

    @Override
    public void initData() {
        // The saved JSON gives the rows values before the request in onResume answers. If it
        // parses to null, showUserInfo leaves the rows as laid out.
        showUserInfo(GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(this)))
                .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                        // Only a 200 code with data replaces the saved login info; any other
                        // answer keeps what is already shown.
                        if (result.getCode() == 200 && result.getData() != null) {
                            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(result.getData()));
                            showUserInfo(result.getData());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // A failed request is only logged, so the rows keep the saved values.
                        LogUtil.e(LogUtil.IM, "user info not loaded: " + throwable.getMessage());
                    }
                });
    }

    private void showUserInfo(PhoneLoginAPi.Bean bean) {
        if (bean == null) {
            return;
        }
        userInfo = bean;
        sb_private_phone.setRightText(statusName(bean.getLookPhone()));
        sb_private_online.setRightText(statusName(bean.getLookOnline()));
        sb_private_chat.setRightText(statusName(bean.getCanWeChat()));
    }

    /**
     * Maps a stored choice to its label: 1 is friends, 2 is hidden, and 0 or any other value is
     * the everyone label. A lookOnline of 2, for example, shows the hidden text.
     */
    private String statusName(int status) {
        switch (status) {
            case 1:
                return getString(R.string.s_private_status_friends);
            case 2:
                return getString(R.string.s_private_status_hide);
            default:
                return getString(R.string.s_private_status_all);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sb_private_blacklist) {
            MyBlackListActivity.start(this);
        } else if (userInfo == null) {
            return;
        } else if (id == R.id.sb_private_phone) {
            // Each row opens the same editor with its own change type and the value now in force.
            ChangeStatusActivity.start(this, ChangeStatusActivity.CHANGE_PHONE, userInfo.getLookPhone());
        } else if (id == R.id.sb_private_online) {
            ChangeStatusActivity.start(this, ChangeStatusActivity.CHANGE_ONLINE, userInfo.getLookOnline());
        } else if (id == R.id.sb_private_chat) {
            ChangeStatusActivity.start(this, ChangeStatusActivity.CHANGE_CHAT, userInfo.getCanWeChat());
        }
    }
}
