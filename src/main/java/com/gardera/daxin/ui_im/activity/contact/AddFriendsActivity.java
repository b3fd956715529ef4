/*
 * Entry screen for adding contacts. One click listener covers the back arrow, the search box and
 * three invite rows. Each tap goes through an AndroidAopJoinPoint, which onClick builds lazily and
 * gives an instance of the Invoke adapter class. That adapter calls the AndroidAOP-suffixed
 * handler, which picks an action by view id: it closes the screen or opens the phone-contact,
 * QR-scan, QR-code or search screen.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.widget.layout.SettingBar;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.ui_im.activity.setting.ScanQRActivity;

import java.util.ArrayList;
import java.util.List;

public final class AddFriendsActivity extends AppActivity {

    private static final String INTENT_KEY_REM_CODE = "rem_code";

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddFriendsActivity.class));
    }

    private ImageView iv_add_friend_back;
    private ShapeRelativeLayout rl_chat_search;
    private SettingBar sb_invite_link;
    private SettingBar sb_invite_code;
    private SettingBar sb_invite_phone_contact;

    /**
     * Volatile so the double-checked locking in onClick hands every thread that reads it a fully
     * set up join point.
     */
    private volatile AndroidAopJoinPoint onClick$$30ae7e7ab8484bf61674aa49b857bbb3$$AndroidAOPField;

    /**
     * 即将邀请的用户ID
     */
    private List<Integer> invitedUserIDs = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    public void initView() {
        iv_add_friend_back = findViewById(R.id.iv_add_friend_back);
        rl_chat_search = findViewById(R.id.rl_chat_search);

        sb_invite_link = findViewById(R.id.sb_invite_link);
        sb_invite_code = findViewById(R.id.sb_invite_code);
        sb_invite_phone_contact = findViewById(R.id.sb_invite_phone_contact);
        // One listener call covers all five ids; onClick receives each tap, and the id chain in
        // the AndroidAOP handler tells them apart.
        setOnClickListener(R.id.iv_add_friend_back, R.id.rl_chat_search, R.id.sb_invite_link,
                R.id.sb_invite_code, R.id.sb_invite_phone_contact);
    }

    /**
     * The SingleClick aspect drops a second tap that arrives within 1000 ms of the previous one.
     */
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Builds the join point once; clicks are then routed through the aspect chain
        if (onClick$$30ae7e7ab8484bf61674aa49b857bbb3$$AndroidAOPField == null) {
            synchronized (this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building separate join points.
                if (onClick$$30ae7e7ab8484bf61674aa49b857bbb3$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_contact_AddFriendsActivity$Invokea8fb22312c8c3fc5b02be9e3ba2cb491",
                            AddFriendsActivity.class, "onClick",
                            "onClick$$30ae7e7ab8484bf61674aa49b857bbb3$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new AddFriendsActivity$Invokea8fb22312c8c3fc5b02be9e3ba2cb491());
                    // Assigned last, after every setup step, so a reader that sees it non-null
                    // never gets a half-built point.
                    onClick$$30ae7e7ab8484bf61674aa49b857bbb3$$AndroidAOPField = point;
                }
            }
        }
        onClick$$30ae7e7ab8484bf61674aa49b857bbb3$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$30ae7e7ab8484bf61674aa49b857bbb3$$AndroidAOP")
    public final void onClick$$30ae7e7ab8484bf61674aa49b857bbb3$$AndroidAOP(View view) {

        // Ids that are not in this chain fall through and do nothing.
        int i = view.getId();
        if (i == R.id.iv_add_friend_back) {
            finish();
        } else if (i == R.id.sb_invite_phone_contact) {
            PhoneContactActivity.start(getContext());
        } else if (i == R.id.sb_invite_link) {
            // The invite-link row opens the QR scanner screen.
            ScanQRActivity.start(getContext());
        } else if (i == R.id.sb_invite_code) {
            // Requires the cached user info to be loaded; a null result would throw on getId.
            PhoneLoginAPi.Bean userInfo = AppGlobalDataSingletonCache.getInstance().getUserInfo();
            // The numeric user id goes to the QR code screen as a string; for example, id 42 is
            // passed as "42".
            ContactQrcodeActivity.start(this.getContext(), String.valueOf(userInfo.getId()));
        } else if (i == R.id.rl_chat_search) {
            SearchActivity.start(getContext(), false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }
}
