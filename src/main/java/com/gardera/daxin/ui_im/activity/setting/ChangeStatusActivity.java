/*
 * Lets the user choose who may see one privacy item: everyone, friends only, or nobody (hidden).
 * start() passes the item and its current level as extras. initView() labels the page from the
 * item, pre-checks the matching box and routes taps to the rows rather than the boxes. Each row
 * tap checks that row's box, derives request codes from the item and the checked box, and posts
 * them with ChangePrivacyApi. PrivacyCallback then shows a short tips dialog with the server's
 * outcome.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.widget.layout.SettingBar;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.ChangePrivacyApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.dialog.TipsDialog;

/**
 * desc   : 隐私设置页
 */
public final class ChangeStatusActivity extends AppActivity{
    /**
     * These item codes pick the labels in initView(). getCurrentType() remaps them before sending,
     * so only CHANGE_PHONE is sent with the same value it has here.
     */
    public static final int CHANGE_PHONE = 0;
    public static final int CHANGE_EMAIL = 1;
    public static final int CHANGE_ONLINE = 2;
    public static final int CHANGE_CHAT = 3;
    public static final int CHANGE_GROUP = 4;
    private static final String INTENT_TYPE = "type";//要更改的哪一项
    private static final String INTENT_STATUS = "status";//谁可见
    private TitleBar tb_title_bar;
    private TextView tv_title_change_status;
    private SettingBar sb_status_all;
    private CheckBox cb_status_all;
    private SettingBar sb_status_friends;
    private CheckBox cb_status_friends;
    private SettingBar sb_status_hide;
    private CheckBox cb_status_hide;


    /**
     * 跳转到此页面
     *
     * @param context 上下文
     * @param type    要更改的哪一项
     * @param status  谁可见
     */
    public static void start(Context context, int type, int status) {
        // initView() and getCurrentType() read both extras back with getInt(). Status uses 0 for
        // everyone, 1 for friends only and 2 for hidden, the same codes getCurrentStatus()
        // returns.
        Intent intent = new Intent(context, ChangeStatusActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_STATUS, status);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_private;
    }

    @Override
    public void initView() {
        tb_title_bar = findViewById(R.id.tb_title_bar);
        tv_title_change_status = findViewById(R.id.tv_title_change_status);
        sb_status_all = findViewById(R.id.sb_status_all);
        cb_status_all = findViewById(R.id.cb_status_all);
        sb_status_friends = findViewById(R.id.sb_status_friends);
        cb_status_friends = findViewById(R.id.cb_status_friends);
        sb_status_hide = findViewById(R.id.sb_status_hide);
        cb_status_hide = findViewById(R.id.cb_status_hide);
        //移除点击监听器
        cb_status_all.setOnClickListener(null);
        // The boxes only display the choice. With click handling and focus removed, taps are
        // handled by the SettingBar rows registered below, and the boxes change only through
        // setChecked() in code.
        cb_status_friends.setOnClickListener(null);
        cb_status_hide.setOnClickListener(null);
        //设置checkbox不可点击
        cb_status_all.setClickable(false);
        cb_status_friends.setClickable(false);
        cb_status_hide.setClickable(false);
        //设置checkbox无法获得焦点
        cb_status_all.setFocusable(false);
        cb_status_friends.setFocusable(false);
        cb_status_hide.setFocusable(false);
        setOnClickListener(R.id.sb_status_all, R.id.sb_status_friends, R.id.sb_status_hide);//二级点击事件
        //修改标题
        switch (getInt(INTENT_TYPE)) {
            case CHANGE_PHONE:
                tb_title_bar.e( getString(R.string.s_contact_info_user_phone));
                tv_title_change_status.setText(getString(R.string.s_private_who_can_see, getString(R.string.s_contact_info_user_phone)));
                break;
            case CHANGE_EMAIL:
                tb_title_bar.e( getString(R.string.s_contact_info_user_email));
                tv_title_change_status.setText(getString(R.string.s_private_who_can_see, getString(R.string.s_contact_info_user_email)));
                break;
            case CHANGE_ONLINE:
                tb_title_bar.e( getString(R.string.s_private_online_status));
                tv_title_change_status.setText(getString(R.string.s_private_who_can_see, getString(R.string.s_private_online_status)));
                break;
            case CHANGE_CHAT:
                tb_title_bar.e( getString(R.string.im_nav_two));
                tv_title_change_status.setText(getString(R.string.s_private_who_can_see, getString(R.string.im_nav_two)));
                // The chat item offers just two choices. The hidden row is removed and the friends
                // row's divider is dropped, which leaves friends as the last visible row.
                sb_status_friends.setLineVisible(false);
                sb_status_hide.setVisibility(View.GONE);
                break;
            case CHANGE_GROUP:
                tb_title_bar.e(getString(R.string.s_private_add_group));
                tv_title_change_status.setText(getString(R.string.s_private_who_can_see, getString(R.string.s_private_add_group)));
                break;
            default:
                break;
        }
        //默认状态
        switch (getInt(INTENT_STATUS)) {
            // Any status other than 0, 1 or 2 leaves every box unchecked, so getCurrentStatus()
            // would report -1 until a row is tapped.
            case 0:
                cb_status_all.setChecked(true);
                break;
            case 1:
                cb_status_friends.setChecked(true);
                break;
            case 2:
                cb_status_hide.setChecked(true);
                break;
            default:
                break;
        }

    }

    @SingleClick(1000L)
    @Override
    public void onClick(View view) {
        // All boxes are cleared first so that only one is checked after the tap. A view matching
        // none of the rows leaves them all cleared and sends no request.
        cb_status_all.setChecked(false);
        cb_status_friends.setChecked(false);
        cb_status_hide.setChecked(false);
        // Each branch checks its box before the request because getCurrentStatus() reads the
        // checked box. For example, tapping the friends row sends status 1.
        if (view == sb_status_all) {//公开
            cb_status_all.setChecked(true);
            //网络请求
            doChangePrivacy(getCurrentType(),getCurrentStatus());
        } else if (view == sb_status_friends) {//仅好友
            cb_status_friends.setChecked(true);
            //网络请求
            doChangePrivacy(getCurrentType(),getCurrentStatus());
        } else if (view == sb_status_hide) {//隐藏
            cb_status_hide.setChecked(true);
            //网络请求
            doChangePrivacy(getCurrentType(),getCurrentStatus());
        }
    }
    /**
     * Sends the type and level codes in one POST. The activity itself is handed to PrivacyCallback
     * as the listener it wraps.
     */
    private void doChangePrivacy(int type,int state){
        EasyHttp.post(this)
                .api(new ChangePrivacyApi()
                        .setPrivacyType(type)
                        .setPrivacyStatus(state))
                .request(new PrivacyCallback(this));
    }
    /**
     * Reads the level from the boxes in the order everyone, friends, hidden. It returns -1 only
     * when no box is checked, which onClick never allows before calling it.
     */
    private int getCurrentStatus(){
        if (cb_status_all.isChecked()) {//公开
            return 0;
        } else if (cb_status_friends.isChecked()) {//仅好友
            return 1;
        } else if (cb_status_hide.isChecked()) {//隐藏
            return 2;
        }else
        {
            return -1;
        }
    }
    /**
     * Maps page items to the server's privacy type: CHANGE_PHONE (0) to 0, CHANGE_ONLINE (2) to 1
     * and CHANGE_CHAT (3) to 2. CHANGE_EMAIL, CHANGE_GROUP and any other value give -1, which is
     * still sent.
     */
    private int getCurrentType(){
        if(getInt(INTENT_TYPE)==CHANGE_PHONE){
            return 0;
        }else if(getInt(INTENT_TYPE)==CHANGE_ONLINE){
            return 1;
        }else if(getInt(INTENT_TYPE)==CHANGE_CHAT){
            return 2;
        }else {
            return -1;
        }
    }
    @Override
    public void onLeftClick(TitleBar titleBar) {
        // The left title-bar button closes the page without sending anything.
        finish();
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void initData() {

    }
    /**
     * Failures are passed on to the wrapped activity listener through the proxy's super call,
     * while success is handled here to show the outcome.
     */
    private final class PrivacyCallback extends HttpCallbackProxy<HttpData<ChangePrivacyApi.Bean>> {
        public PrivacyCallback(OnHttpListener listener) {
            super(listener);
        }

        @Override
        public void onHttpFail(@NonNull Throwable throwable) {
            super.onHttpFail(throwable);
        }

        @Override
        public void onHttpSuccess(@NonNull HttpData<ChangePrivacyApi.Bean> result) {
            // A response whose data is null shows nothing, even when its code signals an error.
            if (result.getData() != null) {
                int iconType = TipsDialog.ICON_FINISH;
                String message;
                // Any code other than 200 shows the error icon with the server's message. With
                // 200, the bean's success message is shown, or an empty message when it carries
                // none.
                if (result.getCode() != 200) {
                    iconType = TipsDialog.ICON_ERROR;
                    message = result.getMessage();
                } else {
                    message = result.getData() == null || result.getData().getSuccessMsg() == null ? "" : result.getData().getSuccessMsg();
                }
                // The dialog closes by itself and its dismiss listener does nothing. The page
                // stays open, and the boxes keep the new choice whether or not the server accepted
                // it.
                new TipsDialog.Builder(ChangeStatusActivity.this)
                        .setIcon(iconType)
                        .setMessage(message)
                        .setDuration(1000)//1s自动消失
                        .addOnDismissListener(new BaseDialog.OnDismissListener() {
                            @Override
                            public void onDismiss(BaseDialog dialog) {
                            }
                        })
                        .show();
            }
        }
    }
}
