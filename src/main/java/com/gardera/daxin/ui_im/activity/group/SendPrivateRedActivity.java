/*
 * Lets the user send a red packet in a group in one of two modes: a random packet shared by a
 * typed number of members (mode 3), or an exclusive packet for one picked member (mode 4). start
 * puts the group invite code and the group, as JSON, into the Intent. initData reads those values,
 * takes the init config from LoginLogic and fetches the user's profile, which fills userInfo and
 * the balance line. onClick switches tabs, opens the member picker, or calls doSendRedPacket,
 * which checks the profile, the transaction password and the per-mode limits before it posts
 * CreateRedPacketApi.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.redPacket.CreateRedPacketApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.group.GroupMemberBean;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.dialog.redPacket.SelectGroupMemberDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;


import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.gardera.daxin.http.model.ModelHelpers;

public final class SendPrivateRedActivity extends AppActivity
        {

    private static final String INTENT_KEY_TYPE = "type";
    /**
     * Each mode value also serves as the packet type. It is sent through setPacketType and matched
     * against getType of the init config's game entries to look up amount limits.
     */
    private static final int MODE_RANDOM = 3;
    private static final int MODE_EXCLUSIVE = 4;

    private ImageView iv_back;
    private ImageView iv_tab_random;
    private ImageView iv_tab_exclusive;
    private TextView tv_tab_random;
    private TextView tv_tab_exclusive;
    private ClearEditText et_sendRedPacket_re_wish;
    private ShapeButton sb_sendRedPacket_submit;
    private ClearEditText et_sendRedPacket_re_money;
    private ShapeLinearLayout ll_sendRedPacket_random;
    private ShapeLinearLayout ll_sendRedPacket_exclusive;
    private ImageView iv_sendRedPacket_re_triangle;

    /**
     * Set only by a successful profile response in initData. doSendRedPacket returns without any
     * message while this is null.
     */
    private PhoneLoginAPi.Bean userInfo;
    private static final String INTENT_KEY_GROUP_INFO = "group_info";
    private GroupInfo groupInfo;
    /**
     * Starts empty and is replaced by the invite code extra once initData gets past the
     * init-config check.
     */
    private String groupInviteCode ="";
    /**
     * Set by the member picker. Only exclusive mode requires it, and switching tabs does not clear
     * it, so an earlier pick survives a round trip through random mode.
     */
    private GroupMemberBean selectGroupMemberBean;

    private static final String INTENT_KEY_INVITE_CODE = "invite_code";

    private TextView tv_sendRedPacket_tip;
    private ClearEditText et_sendRedPacket_group_select_member;
    private TextView tv_sendRedPacket_group_select_member;
    private TextView tv_sendRedPacket_re_person;

    private TextView tv_sendRedPacket_tip_money;



    /**
     * The active tab. setClickTab reads this field rather than switchSendMode's parameter, so
     * onClick must assign it before calling switchSendMode.
     */
    private int mode = MODE_RANDOM;

    /**
     * Both extras are strings. groupInfoText must be GroupInfo JSON, because initData parses it
     * with Gson and later code reads the member count from the result.
     */
    public static void start(Context context,String inviteCode,String groupInfoText) {
        Intent intent = new Intent(context, SendPrivateRedActivity.class);
        intent.putExtra(INTENT_KEY_GROUP_INFO,groupInfoText);
        intent.putExtra(INTENT_KEY_INVITE_CODE, inviteCode);
        context.startActivity(intent);
    }

    /**
     * Init config from LoginLogic. Its games list supplies the minimum and maximum amount for each
     * packet type.
     */
    private InitializeApi.Bean bean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_red_packet_re;
    }



    @Override
    public void initData() {
        ArrayList<UserInfo> userInfos = new ArrayList<>();
        bean = LoginLogic.getInitInfoBean();
        // With no init config, initData stops before reading the extras or fetching the profile.
        // On the first run, userInfo therefore stays null and submitting does nothing.
        if(bean ==null){
            return;
        }
        // Reads the value under the same key that start wrote.
        groupInviteCode = getString(INTENT_KEY_INVITE_CODE);

        groupInfo = GsonUtils.fromJson(getString(INTENT_KEY_GROUP_INFO),GroupInfo.class);


        // The profile request runs on every initData call, and onClick calls initData on each tab
        // click, so every switch refetches the user and refreshes the balance.
        PostRequest api = EasyHttp.post((AppActivity) getContext());
        ((PostRequest) ModelHelpers.applyUserInfoApi(api)).request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
            @Override
            public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> bean) {
                // Only code 200 with non-null data counts as success. The new profile is stored in
                // the field, saved through LoginLogic as JSON and put in the global cache, so
                // later reads in this screen and elsewhere see the same data.
                if (bean.getCode() == 200 && bean.getData()!=null){
                    setUserInfo(SendPrivateRedActivity.this, bean.getData());
                    LoginLogic.saveUserLoginInfo(GsonUtils.toJson(getUserInfo(SendPrivateRedActivity.this)));
                    AppGlobalDataSingletonCache.getInstance().setUserInfo(getUserInfo(SendPrivateRedActivity.this));
                    // The private balance is formatted by CurrencyFormatter and inserted into the
                    // s_sendRedPacket_balance template.
                    getTipMoneyView(SendPrivateRedActivity.this).setText(String.format(getString(R.string.s_sendRedPacket_balance), CurrencyFormatter.formatPhpAmount(getUserInfo(SendPrivateRedActivity.this).getPrivateBalance())));

                    return;
                }
                // A non-200 code or an empty body shows the server's message and leaves userInfo
                // as it was.
                Toaster.d(bean.getMessage());

            }

            @Override
            public void onHttpFail(Throwable throwable) {
                // A transport failure shows the generic network error and leaves the previous
                // profile in place.
                Toaster.b(R.string.http_network_error);
                throwable.printStackTrace();
            }
        });
    }


    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_tab_random = findViewById(R.id.iv_tab_random);
        iv_tab_exclusive = findViewById(R.id.iv_tab_exclusive);
        iv_sendRedPacket_re_triangle = findViewById(R.id.iv_sendRedPacket_re_triangle);
        tv_tab_random = findViewById(R.id.tv_tab_random);
        tv_tab_exclusive = findViewById(R.id.tv_tab_exclusive);
        et_sendRedPacket_re_wish = findViewById(R.id.et_sendRedPacket_re_wish);
        sb_sendRedPacket_submit = findViewById(R.id.sb_sendRedPacket_submit);
        et_sendRedPacket_re_money = findViewById(R.id.et_sendRedPacket_re_money);

        tv_sendRedPacket_tip = findViewById(R.id.tv_sendRedPacket_tip);
        et_sendRedPacket_group_select_member = findViewById(R.id.et_sendRedPacket_group_select_member);
        ll_sendRedPacket_random = findViewById(R.id.ll_sendRedPacket_random);
        tv_sendRedPacket_tip_money = findViewById(R.id.tv_sendRedPacket_tip_money);
        ll_sendRedPacket_exclusive = findViewById(R.id.ll_sendRedPacket_exclusive);
        tv_sendRedPacket_group_select_member = findViewById(R.id.tv_sendRedPacket_group_select_member);
        tv_sendRedPacket_re_person = findViewById(R.id.tv_sendRedPacket_re_person);


        // Every listed view is handled in onClick. The member text and the triangle icon both open
        // the same picker.
        setOnClickListener(iv_back, ll_sendRedPacket_random, ll_sendRedPacket_exclusive, tv_sendRedPacket_group_select_member, sb_sendRedPacket_submit, iv_sendRedPacket_re_triangle);
        // EventBus.register needs at least one @Subscribe method in the class; updateStatus fills
        // that role. onDestroy unregisters to balance this call.
        EventBus.getDefault().register(this);
        //默认拼手气
        switchSendMode(MODE_RANDOM);

    }

    /**
     * SingleClick drops repeat clicks within 1000 ms, so a fast double tap on submit posts only
     * once.
     */
    @SingleClick(1000)
    @Override
    public void onClick(View view) {
        if (view == iv_back) {
            finish();
        } else if (view == ll_sendRedPacket_random) {
            // The field is set first because setClickTab reads it. initData then refreshes the
            // balance for the new tab.
            mode = MODE_RANDOM;
            switchSendMode(MODE_RANDOM);
            initData();
        } else if (view == ll_sendRedPacket_exclusive) {
            // Same order as the random tab: field, then views, then profile refresh.
            mode = MODE_EXCLUSIVE;
            switchSendMode(MODE_EXCLUSIVE);
            initData();
        } else if (view == sb_sendRedPacket_submit) {
            doSendRedPacket();
        } else if (view == tv_sendRedPacket_group_select_member || view == iv_sendRedPacket_re_triangle) {
            //选中群成员
            new SelectGroupMemberDialog.Builder(getContext(),groupInfo).setListener(new SelectGroupMemberDialog.OnListener() {

                // Stores the picked member and shows its nickname. The choice stays in
                // selectGroupMemberBean until the next pick.
                @Override
                public void onConfirm(BaseDialog dialog, GroupMemberBean bean) {
                    selectGroupMemberBean = bean;
                    getGroupSelectMemberView(SendPrivateRedActivity.this).setText(bean.getContacts().getNickname());
                    getGroupSelectMemberView(SendPrivateRedActivity.this).setTextColor(getResources().getColor(R.color.im_textColor_222));
                    LogUtil.e(LogUtil.IM, "选中的群成员|" + GsonUtils.toJson(bean));
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Random mode shows the member-count input and its label and hides the picker text and
     * triangle; exclusive mode does the reverse. Any other value leaves both the views and the tab
     * styling unchanged.
     */
    private void switchSendMode(int mode) {
        if (mode == MODE_RANDOM) {
            tv_sendRedPacket_tip.setText(R.string.s_sendRedPacket_random_tip);
            tv_sendRedPacket_group_select_member.setVisibility(View.GONE);
            et_sendRedPacket_group_select_member.setVisibility(View.VISIBLE);
            tv_sendRedPacket_re_person.setVisibility(View.VISIBLE );
            iv_sendRedPacket_re_triangle.setVisibility(View.GONE);
            setClickTab();
        } else if (mode == MODE_EXCLUSIVE) {
            tv_sendRedPacket_tip.setText(R.string.s_sendRedPacket_exclusive_tip);
            tv_sendRedPacket_group_select_member.setVisibility(View.VISIBLE);
            et_sendRedPacket_group_select_member.setVisibility(View.GONE);
            tv_sendRedPacket_re_person.setVisibility(View.GONE);
            iv_sendRedPacket_re_triangle.setVisibility(View.VISIBLE);
            setClickTab();
        }
    }

    /**
     * Gives the active tab a filled background with a 1 dp stroke and shadow and dark text, and
     * gives the other tab a plain fill with zero stroke and shadow and muted text. Because it
     * tests only for MODE_RANDOM, any other mode value styles the exclusive tab as active.
     */
    private void setClickTab() {
        if (mode == MODE_RANDOM) {

            ll_sendRedPacket_random.getShapeDrawableBuilder()
                    .setSolidColor(getColor(R.color.im_bg_FDD91E))
                    .setStrokeSize(dpToPx(1))
                    .setStrokeColor(getColor(R.color.im_strokeColor_FFE5A1))
                    .setShadowColor(getColor(R.color.im_strokeColor_FFE5A1))
                    .setShadowOffsetY(dpToPx(1))
                    .setShadowSize(dpToPx(1))
                    .intoBackground();
            ll_sendRedPacket_exclusive.getShapeDrawableBuilder()
                    .setSolidColor(getColor(R.color.im_bg_FCF1E5))
                    .setStrokeSize(dpToPx(0))
                    .setStrokeColor(getColor(R.color.im_bg_FCF1E5))
                    .setShadowColor(getColor(R.color.im_bg_FCF1E5))
                    .setShadowOffsetY(dpToPx(0))
                    .setShadowSize(dpToPx(0))
                    .intoBackground();
            tv_tab_random.setTextColor(getColor(R.color.im_textColor_690A07));
            tv_tab_exclusive.setTextColor(getColor(R.color.im_textColor_948985));
        } else {

            ll_sendRedPacket_exclusive.getShapeDrawableBuilder()
                    .setSolidColor(getColor(R.color.im_bg_FDD91E))
                    .setStrokeSize(dpToPx(1))
                    .setStrokeColor(getColor(R.color.im_strokeColor_FFE5A1))
                    .setShadowColor(getColor(R.color.im_strokeColor_FFE5A1))
                    .setShadowOffsetY(dpToPx(1))
                    .setShadowSize(dpToPx(1))
                    .intoBackground();
            ll_sendRedPacket_random.getShapeDrawableBuilder()
                    .setSolidColor(getColor(R.color.im_bg_FCF1E5))
                    .setStrokeSize(dpToPx(0))
                    .setStrokeColor(getColor(R.color.im_bg_FCF1E5))
                    .setShadowColor(getColor(R.color.im_bg_FCF1E5))
                    .setShadowOffsetY(dpToPx(0))
                    .setShadowSize(dpToPx(0))
                    .intoBackground();
            tv_tab_random.setTextColor(getColor(R.color.im_textColor_948985));
            tv_tab_exclusive.setTextColor(getColor(R.color.im_textColor_690A07));
        }

    }


    @Override
    public void onRightClick(TitleBar titleBar) {

    }


            @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * Unregisters the EventBus subscription made in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void updateStatus(MessageEvent messageEvent) {

    }

    /**
     * Checks run in order and the method returns at the first failure, so at most one prompt
     * shows: profile and init config loaded, transaction password set, then the mode-specific
     * amount and recipient checks. Only after all of them pass is the request posted.
     */
    private void doSendRedPacket() {
        if (userInfo == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        // Without a transaction password, a dialog opens instead of the send. Confirming goes to
        // ThirdBindActivity when the profile has no phone, and otherwise to SetPasswordActivity
        // with 3.
        if (!userInfo.isSetTransPassword()) {
            //未设置交易密码


            new SetPasswordDialog.Builder(getContext()).setListener(new SetPasswordDialog.OnListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(BaseDialog dialog) {
                    dialog.dismiss();
                    if (TextUtils.isEmpty(getUserInfo(SendPrivateRedActivity.this).getPhone())) {
                        //未绑定手机
                        ThirdBindActivity.start(AppApplication.getInstance());
                    } else {
                        //跳转到设置页面
                        SetPasswordActivity.start(SendPrivateRedActivity.this.getContext(), 3);
                    }
                }
            }).show();
            return;
        }
        // Built before validation. Any early return below discards it without sending.
        CreateRedPacketApi createRedPacketApi = new CreateRedPacketApi(this);
        if (mode == MODE_RANDOM) {
            //拼手气
            String money = et_sendRedPacket_re_money.getText().toString();
            if (TextUtils.isEmpty(money)) {
                Toaster.b(R.string.s_sendRedPacket_tip_2_hint);
                return;
            }

            // If no game entry has type 3, maxAmount stays 0. Then every amount fails the next
            // check, because even 0 is >= 0.
            int maxAmount = 0;
            for (int i = 0, size = bean.getGames().size(); i < size; i++) {
                if (bean.getGames().get(i).getType() == mode) {
                    maxAmount = bean.getGames().get(i).getMaxAmount();
                    ModelHelpers.logValue(maxAmount,"这是拼手气红包最大金额", LogUtil.IM);
                    break;
                }

            }

            // The maximum is exclusive: with maxAmount 500, an amount of 499 passes and 500 is
            // rejected. Text that is not a whole number makes parseLong throw.
            if (Long.parseLong(money) >= maxAmount) {
                Toaster.b(R.string.s_sendRedPacket_re_max_money);
                return;
            }


            createRedPacketApi.setPacketTotalAmount(Long.parseLong(money));
            String et_select_member = et_sendRedPacket_group_select_member.getText().toString();
            // The member count is required in random mode.
            if (TextUtils.isEmpty(et_select_member)) {
                Toaster.b(R.string.s_sendRedPacket_re_group_member_hint);
                return;
            }
            // The count may equal the group's member count but not exceed it: in a 20-member
            // group, 20 passes and 21 is rejected.
            if (Integer.parseInt(et_select_member) > groupInfo.getMemberCount()) {
                Toaster.b(R.string.s_sendRedPacket_re_group_member_hint2);
                return;
            }
            createRedPacketApi.setPacketTotalCount(Integer.parseInt(et_select_member));
            createRedPacketApi.setPacketType(mode);
            createRedPacketApi.setPacketRemark(et_sendRedPacket_re_wish.getText().toString());
            // The invite code ties the packet to the group passed in through start.
            createRedPacketApi.setPacketGroupInviteCode(groupInviteCode);

        } else {
            //专属红包
            String money = et_sendRedPacket_re_money.getText().toString();
            if (TextUtils.isEmpty(money)) {
                Toaster.b(R.string.s_sendRedPacket_tip_2_hint);
                return;
            }
            // Here both limits come from the type-4 entry. With min 10 and max 500, the accepted
            // amounts run from 10 to 499. With no matching entry both stay 0, and every amount
            // fails the max check.
            long maxAmount = 0;
            long minAmount = 0;
            for (int i = 0, size = bean.getGames().size(); i < size; i++) {
                if (bean.getGames().get(i).getType() == mode) {
                    maxAmount = bean.getGames().get(i).getMaxAmount();
                    minAmount = bean.getGames().get(i).getMinAmount();

                    LogUtil.e(LogUtil.IM, "这是拼手气红包最大金额" + maxAmount + "|" + minAmount);
                    break;
                }
            }
            if (Long.parseLong(money) >= maxAmount) {
                Toaster.b(R.string.s_sendRedPacket_re_max_money);
                return;
            }
            if (Long.parseLong(money) < minAmount) {
                Toaster.b(R.string.s_sendRedPacket_re_min_money);
                return;
            }
            // An exclusive packet cannot be sent until a member has been picked.
            if (selectGroupMemberBean == null) {
                Toaster.b(R.string.s_sendRedPacket_re_select_group_member);
                return;
            }
            createRedPacketApi.setPacketTotalAmount(Long.parseLong(money));
            createRedPacketApi.setPacketGroupInviteCode(groupInviteCode);
            createRedPacketApi.setPacketType(mode);
            // An exclusive packet has exactly one recipient, so the count is fixed at 1. The
            // target is the picked member's user ID, parsed as an int.
            createRedPacketApi.setPacketTotalCount(1);
            createRedPacketApi.setPacketRemark(et_sendRedPacket_re_wish.getText().toString());
            createRedPacketApi.setPacketToUserID(Integer.parseInt(selectGroupMemberBean.getContacts().getUserID()));


        }


        // On code 200 with data, the server's success message is shown and the screen closes.
        // Otherwise the server message is shown, or a generic failure string when that message is
        // empty.
        EasyHttp.post(AppApplication.getInstance())
                .api(createRedPacketApi)
                .request(new OnHttpListener<HttpData<CommonBean.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CommonBean.Bean> bean) {
                        if (bean.getCode() == 200 && bean.getData() != null) {
                            LogUtil.e(LogUtil.HTTP, "发红包成功|" + GsonUtils.toJson(bean));
                            Toaster.d(bean.getData().getSuccessMsg());
                            finish();
                        } else {
                            if (TextUtils.isEmpty(bean.getMessage())) {
                                Toaster.b(R.string.s_sendRedPacket_http_fail);
                            } else {
                                Toaster.d(bean.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        LogUtil.e(LogUtil.HTTP, "发红包失败|");
                        // A NullBodyException whose message is exactly "dialog showing...." is
                        // ignored silently. Every other failure shows the network error toast.
                        if (throwable instanceof NullBodyException) {
                            String message = throwable.getMessage();
                            if (message != null && message.equals("dialog showing....")) {
                                return;
                            } else {
                                Toaster.b(R.string.http_network_error);
                            }
                        } else {
                            Toaster.b(R.string.http_network_error);
                        }
                    }
                });


    }

    /**
     * These static accessors let the anonymous listeners in this class read and write private
     * fields through an explicit activity reference.
     */
    public static TextView getGroupSelectMemberView(SendPrivateRedActivity sendPrivateRedActivity) {
        return sendPrivateRedActivity.tv_sendRedPacket_group_select_member;
    }

    public static TextView getTipMoneyView(SendPrivateRedActivity sendPrivateRedActivity) {
        return sendPrivateRedActivity.tv_sendRedPacket_tip_money;
    }

    public  static PhoneLoginAPi.Bean getUserInfo(SendPrivateRedActivity sendPrivateRedActivity){
        return sendPrivateRedActivity.userInfo;
    }


    public static void setSelectGroupMemberBean(SendPrivateRedActivity sendPrivateRedActivity, GroupMemberBean bean) {
        sendPrivateRedActivity.selectGroupMemberBean = bean;
    }

    /**
     * Called from the profile callback in initData. Setting this is what later allows
     * doSendRedPacket to proceed.
     */
    public static void setUserInfo(SendPrivateRedActivity sendPrivateRedActivity, PhoneLoginAPi.Bean data) {
        sendPrivateRedActivity.userInfo = data;
    }



}
