/*
 * Shows a group's announcement and, for members allowed to, lets them edit and republish it.
 * initData asks the OpenIM SDK for the group whose id came in through the intent and shows either
 * the notice panel or the empty panel. When a notice exists, checkNoticeUser loads its author's
 * profile over HTTP to fill in the avatar, name and VIP badges. Edit rights come from ownership
 * or, for other members, from checkSelf reading their member extension JSON. onClick switches
 * between viewing (mode 0) and editing (mode 1); a save passes link checks and a confirm dialog,
 * then confirmNotice writes the notice through setGroupInfo, posts a "newNotice" event and closes
 * the screen. EventBus registration in initView is paired with unregistration in onDestroy.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.toast.Toaster;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetUserApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.TipsDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.GroupMemberEX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatLinkUtil;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LinkUtils;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Single screen for both reading and editing; which child views are visible at any moment depends
 * on the mode field and on the result of the group and member lookups.
 */
public final class GroupNoticeActivity extends AppActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_notice;

    }

    /**
     * Extra key written by start and read back through getString in initData, checkSelf and the
     * group-id match, so every lookup uses the same group id.
     */
    private static final String INTENT_GROUP_ID = "GROUP_ID";
    /**
     * Null until the SDK returns a group whose id matches the intent extra; confirmNotice does
     * nothing while it is still null.
     */
    private GroupInfo groupInfo;
    private ClearEditText et_group_notice;
    private ImageView iv_group_notice_back;
    private TextView tv_group_notice_finish;
    private TextView tv_group_notice;
    private RelativeLayout rl_notice_show;
    private ImageView iv_group_notice_avatar, iv_vip_image;
    private TextView tv_level, tv_group_notice_name, tv_group_notice_time;
    private RelativeLayout rl_head_show;
    private LinearLayout ll_foot_show;
    private RelativeLayout rl_notice_no_result;
    private NestedScrollView sv1;
    private TextView tv_group_notice_level;
    private GetMembersInfoApi.Bean owner;
    /**
     * True only when the init info reports status 1; while true, checkNoticeUser skips the VIP
     * badge styling.
     */
    private boolean isOnline = false;
    private int mode = 0;//0为查看模式，1为编辑模式
    /**
     * Last notice text loaded from the server, used to detect an unchanged edit. It stays "" when
     * the group has no notice, so any non-empty edit then counts as a change.
     */
    private String origin = "";

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
     * context such as an Application or Service, hence the instanceof check.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, GroupNoticeActivity.class);
        intent.putExtra(INTENT_GROUP_ID, id);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        et_group_notice = findViewById(R.id.et_group_notice);
        iv_group_notice_back = findViewById(R.id.iv_group_notice_back);
        tv_group_notice_finish = findViewById(R.id.tv_group_notice_finish);
        tv_group_notice = findViewById(R.id.tv_group_notice);
        rl_notice_show = findViewById(R.id.rl_notice_show);
        iv_group_notice_avatar = findViewById(R.id.iv_group_notice_avatar);
        iv_vip_image = findViewById(R.id.iv_vip_image);
        tv_level = findViewById(R.id.tv_level);
        tv_group_notice_name = findViewById(R.id.tv_group_notice_name);
        tv_group_notice_time = findViewById(R.id.tv_group_notice_time);
        rl_head_show = findViewById(R.id.rl_head_show);
        ll_foot_show = findViewById(R.id.ll_foot_show);
        rl_notice_no_result = findViewById(R.id.rl_notice_no_result);
        sv1 = findViewById(R.id.sv1);
        tv_group_notice_level = findViewById(R.id.tv_group_notice_level);
        // Both the back icon and the edit/finish text route into onClick, which branches on view
        // id and mode.
        setOnClickListener(iv_group_notice_back, tv_group_notice_finish);
        // EventBus rejects registration of a class with no @Subscribe method, so the empty
        // updateStatus handler below keeps this call valid; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * Intentionally empty handler that gives the class a subscriber method; incoming MessageEvents
     * cause no change.
     */
    @Subscribe
    public void updateStatus(MessageEvent event) {

    }

    /**
     * Also re-run from onClick when the user backs out of edit mode, which discards the typed text
     * and reloads the server copy.
     */
    @Override
    public void initData() {
        InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
        if (initInfoBean != null) {
            // Any status other than 1, or missing init info, leaves isOnline false.
            isOnline = initInfoBean.getStatus() == 1;
        } else {
            isOnline = false;
        }
        // Without a group id no request is made and the layout keeps its default visibility.
        if (!TextUtils.isEmpty(getString(INTENT_GROUP_ID))) {
            List<String> groupIdList = new ArrayList<>();
            groupIdList.add(getString(INTENT_GROUP_ID));
            OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
                @Override
                public void onError(int code, String error) {
                    ModelHelpers.logConcatenated(code, "群信息失败|", "|", error, LogUtil.IM);
                }

                @Override
                public void onSuccess(List<GroupInfo> data) {
                    // The SDK may return several groups, so only the entry whose id equals the
                    // requested one is used; an empty list shows a failure toast.
                    if (data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            if (getString(INTENT_GROUP_ID).equals(data.get(i).getGroupID())) {
                                groupInfo = data.get(i);
                                LogUtil.e(LogUtil.IM, "得到群信息：" + GsonUtils.toJson(groupInfo));
                                rl_notice_show.setVisibility(View.VISIBLE);
                                et_group_notice.setVisibility(View.GONE);
                                // Each successful load forces view mode, matching the panel
                                // visibility set just above.
                                mode = 0;
                                // An empty notification shows the no-result panel and skips the
                                // author lookup, because there is no notification user id to
                                // query.
                                if (TextUtils.isEmpty(groupInfo.getNotification())) {
                                    rl_head_show.setVisibility(View.GONE);
                                    sv1.setVisibility(View.GONE);
                                    rl_notice_no_result.setVisibility(View.VISIBLE);
                                } else {
                                    rl_head_show.setVisibility(View.VISIBLE);
                                    sv1.setVisibility(View.VISIBLE);
                                    rl_notice_no_result.setVisibility(View.GONE);
                                    origin = groupInfo.getNotification();
                                    tv_group_notice.setText(origin);
                                    // Turns links in the notice into tappable spans after the
                                    // plain text has been set.
                                    ChatLinkUtil.setClickableLinks(GroupNoticeActivity.this, tv_group_notice, origin);
                                    // Converts the server update time into a local "yyyy-MM-dd
                                    // HH:mm:ss" string.
                                    tv_group_notice_time.setText(IMTimeUtils.formatServerToLocal(groupInfo.getNotificationUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
                                    checkNoticeUser();
                                }

                                // The group owner always gets the edit button; everyone else needs
                                // the member flag checked asynchronously in checkSelf.
                                if (groupInfo.getOwnerUserID().equals(LoginLogic.getUserID())) {
                                    tv_group_notice_finish.setVisibility(View.VISIBLE);
                                } else {
                                    checkSelf();
                                }

                                break;
                            }
                        }
                    } else {
                        toast(R.string.s_sendRedPacket_http_fail);
                    }
                }
            }, groupIdList);
        }
    }

    /**
     * Loads the notice author's profile. The notification user id is parsed as an int, so a
     * non-numeric id throws NumberFormatException before any request is sent.
     */
    private void checkNoticeUser() {
        EasyHttp.post(GroupNoticeActivity.this)
                .api(new GetUserApi().setUserID(Integer.parseInt(groupInfo.getNotificationUserID())))
                .request(new HttpCallbackProxy<HttpData<GetUserApi.Bean>>(GroupNoticeActivity.this) {

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                        toast(getString(R.string.s_contact_info_user_fail));
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<GetUserApi.Bean> result) {
                        // A reply counts as success only with code 200 and a non-null payload;
                        // anything else shows the same toast as a network failure.
                        if (result.getCode() == 200 && result.getData() != null) {
                            final GetUserApi.Bean bean = result.getData();
                            LogUtil.e("ContactInfo", "获得用户信息：" + GsonUtils.toJson(bean));
                            GlideApp.with(getContext())
                                    .load(bean.getFaceURL())
                                    .placeholder(R.drawable.icon_default_avatar)
                                    .error(R.drawable.icon_default_avatar)
                                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                    .into(iv_group_notice_avatar);
                            tv_group_notice_name.setText(bean.getNickname());
                            EX ex = bean.getEx();
                            if (ex != null) {
                                // VIP decoration applies only when isOnline is false; when ex is
                                // null, badges and margins are left as they were.
                                if (!isOnline) {
                                    // A badge is shown if either the current or the original VIP
                                    // level is positive, for example vip 0 with originalVip 3, or
                                    // vip 2 with originalVip 0.
                                    if (ex.getVip() > 0 || ex.getOriginalVip() > 0) {
                                        iv_vip_image.setVisibility(View.VISIBLE);
                                        tv_level.setVisibility(View.VISIBLE);
                                        tv_group_notice_level.setVisibility(View.VISIBLE);
                                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_group_notice_avatar.getLayoutParams();
                                        // 设置左、上、右、下的外边距（单位是像素）
                                        params.setMargins(dpToPx(3), dpToPx(9), dpToPx(3), 0);
                                        iv_group_notice_avatar.setLayoutParams(params);
                                        // Gray styling covers only a lapsed VIP (current 0,
                                        // original above 0); any current level above 0, for
                                        // example vip 2, takes the gold styling below with the
                                        // current level.
                                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_level);
                                            tv_level.setTextColor(getColor(R.color.im_textColor_CCCCCC));
                                            tv_group_notice_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_group_notice_level);
                                            tv_group_notice_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                                        } else {
                                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_level);
                                            tv_level.setTextColor(getColor(com.hjq.base.R.color.white));
                                            tv_group_notice_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_group_notice_level);
                                            tv_group_notice_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                                        }
                                    } else {
                                        iv_vip_image.setVisibility(View.GONE);
                                        tv_level.setVisibility(View.GONE);
                                        tv_group_notice_level.setVisibility(View.GONE);
                                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_group_notice_avatar.getLayoutParams();
                                        // 设置左、上、右、下的外边距（单位是像素）
                                        params.setMargins(0, 0, 0, 0);
                                        iv_group_notice_avatar.setLayoutParams(params);
                                    }
                                } else {
                                    iv_vip_image.setVisibility(View.GONE);
                                    tv_level.setVisibility(View.GONE);
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_group_notice_avatar.getLayoutParams();
                                    // 设置左、上、右、下的外边距（单位是像素）
                                    params.setMargins(0, 0, 0, 0);
                                    iv_group_notice_avatar.setLayoutParams(params);
                                }
                            }
                        } else {
                            toast(getString(R.string.s_contact_info_user_fail));
                        }
                    }

                });
    }

    /**
     * Looks up only the current user's member record in this group. A true canNotice flag in its
     * ex JSON shows the edit button; otherwise the button is hidden and the footer is shown.
     */
    private void checkSelf() {
        List<String> uidList = new ArrayList<>();
        uidList.add(LoginLogic.getUserID());
        OpenIMClient.getInstance().groupManager.getGroupMembersInfo(new OnBase<List<GroupMembersInfo>>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "群成员信息失败|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(List<GroupMembersInfo> data) {
                LogUtil.e(LogUtil.IM, "得到群成员信息：" + GsonUtils.toJson(data));
                // If the current user is not among the returned members, no view changes and the
                // button keeps its layout default.
                for (GroupMembersInfo memberBean : data) {
                    if (String.valueOf(memberBean.getUserID()).equals(LoginLogic.getUserID())) {
                        // A blank ex string is treated the same as canNotice false, so the JSON is
                        // parsed only when text is present.
                        if (!TextUtils.isEmpty(memberBean.getEx())) {
                            GroupMemberEX groupMemberEX = GsonUtils.fromJson(memberBean.getEx(), GroupMemberEX.class);
                            if (groupMemberEX.isCanNotice()) {
                                tv_group_notice_finish.setVisibility(View.VISIBLE);
                            } else {
                                tv_group_notice_finish.setVisibility(View.GONE);
                                ll_foot_show.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tv_group_notice_finish.setVisibility(View.GONE);
                            ll_foot_show.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        }, getString(INTENT_GROUP_ID), uidList);
    }

    /**
     * The annotation throttles rapid repeat taps so one press cannot start two saves or mode
     * switches.
     */
    @SingleClick(1000)
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_group_notice_back) {
            // In view mode back closes the screen. In edit mode it restores the read-only panel
            // and reloads through initData, so unsaved text is dropped.
            if (mode == 0) {
                finish();
            } else {
                rl_notice_show.setVisibility(View.VISIBLE);
                et_group_notice.setVisibility(View.GONE);
                tv_group_notice_finish.setText(getString(R.string.s_member_name_do_edit));
                mode = 0;
                initData();
            }
        } else if (viewId == R.id.tv_group_notice_finish) {
            // Entering edit mode seeds the editor with the text currently displayed, which is the
            // last loaded notice or empty.
            if (mode == 0) {
                rl_notice_show.setVisibility(View.GONE);
                rl_notice_no_result.setVisibility(View.GONE);
                et_group_notice.setVisibility(View.VISIBLE);
                et_group_notice.setText(tv_group_notice.getText());
                tv_group_notice_finish.setText(getString(R.string.s_member_name_edit_finish));
                mode = 1;
            } else {
                hideKeyboard(et_group_notice);

                // An empty editor blocks the save with a hint toast and stays in edit mode.
                if (TextUtils.isEmpty(et_group_notice.getText())) {
                    Toaster.d(getString(R.string.s_member_info_notice_hint));
                } else {
                    String content = et_group_notice.getText().toString();
                    // Unchanged text closes the screen without a request or a dialog.
                    if (!origin.equals(content)) {
                        boolean hasUrl = hasUrl(content);
                        // Host of the configured H5 address, used only by the fallback link check
                        // when no allowed-link list is configured.
                        String host = Uri.parse(LoginLogic.getInitH5()).getHost();
                        InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
                        if (hasUrl) { // 处理带链接的消息
                            if (initInfoBean != null && initInfoBean.getLinks() != null && !initInfoBean.getLinks().isEmpty()) {
                                boolean linkAllowed = false;
                                for (String link : initInfoBean.getLinks()) {
                                    if (content.contains(link)) {
                                        linkAllowed = true;
                                        break;
                                    }
                                }
                                if (!linkAllowed) {
                                    Toaster.d(AppApplication.getInstance().getString(R.string.s_chat_send_msg_link_fail));
                                    return;
                                }
                            } else {
                                if (!(!TextUtils.isEmpty(host) && content.contains(host)) && !content.contains("ailetter://") && !content.contains(LinkUtils.DOMAIN)) {
                                    Toaster.d(AppApplication.getInstance().getString(R.string.s_chat_send_msg_link_fail));
                                    return;
                                }
                            }

                        }
                        // Publishing needs an explicit confirm; closing the dialog without
                        // confirming leaves the screen in edit mode with the text intact.
                        new BaseMessageDialog.Builder(this)
                                .setNoClose(true)
                                .setConfirm(getString(R.string.s_member_info_notice_send))
                                .setNoMessage(true)
                                .setTitle(getString(R.string.s_member_info_notice_dialog_hint))
                                .setListener(new BaseMessageDialog.OnListener() {
                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        dialog.dismiss();
                                        confirmNotice(content);
                                    }
                                })
                                .show();
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh GroupInfo that carries only the id, the extension JSON and the new
     * notification text, and submits it through setGroupInfo.
     */
    private void confirmNotice(String content) {
        if (groupInfo != null) {
            GroupInfo group = new GroupInfo();
            group.setGroupID(groupInfo.getGroupID());

            EX ex;
            // The group's existing ex JSON is parsed so that its other fields are sent back
            // unchanged, with only showGroupNotice forced to true; a blank ex starts from a new
            // EX.
            if (TextUtils.isEmpty(groupInfo.getEx())) {
                ex = new EX();
            } else {
                ex = GsonUtils.fromJson(groupInfo.getEx(), EX.class);
            }
            ex.setShowGroupNotice(true);
            group.setEx(GsonUtils.toJson(ex));
            group.setNotification(content);
            OpenIMClient.getInstance().groupManager.setGroupInfo(group, new OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    ModelHelpers.logConcatenated(code, "发送群公告失败： code = ", " error = ", error, LogUtil.IM);
                }

                @Override
                public void onSuccess(String data) {
                    // The success tip is configured with a 2000 duration; only when it is
                    // dismissed does the code broadcast the new text and close, so other screens
                    // get the event right before this one finishes.
                    new TipsDialog.Builder(GroupNoticeActivity.this)
                            .setIcon(TipsDialog.ICON_FINISH)
                            .setMessage(getString(R.string.im_success))
                            .setDuration(2000)
                            .addOnDismissListener(dialog -> {
                                // Subscribers elsewhere receive the "newNotice" tag together with
                                // the published text; a failed save posts nothing and only logs.
                                EventBus.getDefault().post(new MessageEvent<>("newNotice", content));
                                finish();
                            })
                            .show();
                }
            });
        }
    }


    /**
     * Title bar callbacks are left empty; navigation here goes through the custom back and finish
     * views handled in onClick.
     */
    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * 判断内容中是否含有网页地址
     */
    public static boolean hasUrl(String content) {
        if (TextUtils.isEmpty(content)) return false;

        // Linkify with WEB_URLS marks anything it recognises as a web address, including bare
        // domains. For example, "see example.com" produces one URLSpan and returns true, while
        // "hello" produces none and returns false.
        SpannableString spannableString = new SpannableString(content);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        return urlSpans.length > 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber added in initView so the bus holds no reference to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
