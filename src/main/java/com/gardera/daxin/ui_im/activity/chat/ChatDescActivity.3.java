package com.gardera.daxin.ui_im.activity.chat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.common.reflect.TypeToken;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetOnlineHelpApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.adapter.chat_viewholder.ServiceHelpAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.logic.ChatMessageLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatUiHelper;
import com.gardera.daxin.utils.DraggableHelper;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.RecordButton;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;


import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.UserInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * Chat screen for one conversation. The layout depends on chatDataForChatList.chatType: 1 and 3
 * get their own setup, and every other value gets the service layout with help topics and an
 * optional TG button.
 */
public final class ChatDescActivity extends AppActivity implements BaseAdapter.OnChildClickListener,
        OnRefreshListener, ChatDescAdapter.OnItemContentClickListener {
    private ChatUiHelper mUiHelper;
    private RecordButton btnAudio;
    private ImageView ivAudio;
    private ImageView ivAdd;
    private ImageView ivReadPacket;
    private ImageView ivEmo;
    private LinearLayout llAdd;
    private WrapRecyclerView mRv;
    private EditText et_content;
    private LinearLayout llContent, rlEmotion;
    private RelativeLayout bottom_layout;
    private ShapeButton iv_chatDesc_send;
    private ChatListToDesc chatDataForChatList;
    private PhoneLoginAPi.Bean userInfo;
    private InitializeApi.Bean initBean;

    private ShapeRelativeLayout mShow;
    private LinearLayout mChange;

    private ImageView iv_go_tg;
    private boolean isOnline = false;
    private RelativeLayout rlContact;
    private String tgLink = "";

    /**
     * Stores the init bean, then configures title, menus and buttons for the current chatType.
     * Expects chatDataForChatList to be set; for types other than 1 and 3 it also reads userInfo.
     */
    private void initChatList(InitializeApi.Bean bean) {
        initBean = bean;
        // The self-info result is only logged, and errors are ignored, so nothing below waits on
        // this call.
        OpenIMClient.getInstance().userInfoManager.getSelfUserInfo(new OnBase<UserInfo>() {

            @Override
            public void onSuccess(UserInfo data) {
                LogUtil.e(LogUtil.IM, "获取自己信息:" + GsonUtils.toJson(data));
            }

            @Override
            public void onError(int code, String error) {

            }
        });

        if (chatDataForChatList.chatType == 1) {
            tv_chatDesc_titleName.setText(chatDataForChatList.sendName);
            ivReadPacket.setVisibility(View.GONE);
            ll_service_menu.setVisibility(View.GONE);
            // The friendship check is skipped only when the receiver is the logged-in user. A null
            // userInfo still runs the check.
            if (userInfo == null || !chatDataForChatList.revUserID.equals(String.valueOf(userInfo.getId()))) {
                //判断是否是好友
                List<String> list = new ArrayList<>();
                list.add(chatDataForChatList.revUserID);

                OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                    @Override
                    public void onError(int code, String error) {
                        OnBase.super.onError(code, error);
                        ModelHelpers.logValue("获取好友关系出错:", error, LogUtil.IM);
                    }

                    @Override
                    public void onSuccess(List<FriendshipInfo> friendshipInfos) {
                        // An empty or null result leaves the not-friend menu and contact status as
                        // they were.
                        if (friendshipInfos == null || friendshipInfos.isEmpty()) return;
                        for (FriendshipInfo info : friendshipInfos) {
                            // Uses only the first entry for the receiver. A result of 0 shows the
                            // not-friend menu, and any other value shows the deleted-user text
                            // instead.
                            if (info.getUserID().equals(getChatDataForChatList(ChatDescActivity.this).revUserID)) {
                                if (info.getResult() == 0) {
                                    getLlNotFriendMenu(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                } else {
                                    getTvContactStatus(ChatDescActivity.this).setText(getString(R.string.s_contact_info_user_delete));
                                }
                                updateFriendMenu(ChatDescActivity.this);
                                break;
                            }
                        }
                    }
                }, list);
            } else {
                ll_not_friend_menu.setVisibility(View.GONE);
            }
        } else if (chatDataForChatList.chatType == 3) {
            rlExchange.setVisibility(View.GONE);
            rlVideo.setVisibility(View.INVISIBLE);
            ll_service_menu.setVisibility(View.GONE);
            // Group info is loaded only once. A groupInfo that is already set is reused.
            if (groupInfo == null) {
                initGroupInfo(bean);
            }
        } else {
            tv_chatDesc_titleName.setText(chatDataForChatList.sendName);
            ivReadPacket.setVisibility(View.GONE);
            rlExchange.setVisibility(View.INVISIBLE);
            rlContact.setVisibility(View.INVISIBLE);
            /**
             * 如果不是联系人 那么菜单栏改成服务单
             */
            tv_chatDesc_more.setVisibility(View.GONE);
            // The service menu and the padding adjustment apply only while not online.
            if (!isOnline) {
                ll_service_menu.setVisibility(View.VISIBLE);
                adjustRecyclerViewPadding();
            }
            // Reported every time a service-type chat is set up, not once per session.
            AdjustEvent event = new AdjustEvent(getString(R.string.adjust_event_click_service));
            ModelHelpers.trackAdjustEvent(event, "event_time", event);
            // 判断是否需要显示TG按钮
            if (!isOnline && !TextUtils.isEmpty(userInfo.getContact())) {
                tgLink = userInfo.getContact();
                iv_go_tg.setVisibility(View.VISIBLE);
            }

            // 等布局完成后再初始化可拖拽按钮
            if (iv_go_tg.getVisibility() == View.VISIBLE) {
                fl1.post(new ChatDescRunnable(this, 5));
            }
            // Help topics come from a JSON string on userInfo. A null, empty or unparsable list
            // leaves mRv and the toggle buttons without handlers.
            if (!isOnline && userInfo != null && !TextUtils.isEmpty(userInfo.getCustomerHelps())) {
                Type type = new TypeToken<List<PhoneLoginAPi.Helps>>() {
                }.getType();
                List<PhoneLoginAPi.Helps> list = GsonUtils.fromJson(userInfo.getCustomerHelps(), type);
                SPUtils sp = SPUtils.getInstance("sp_userid_" + userInfo.getId());
                sp.d(0, "set_service_success_count", true);
                if (list != null && !list.isEmpty()) {
                    mRv.setLayoutManager(new LinearLayoutManager());
                    ServiceHelpAdapter serviceHelpAdapter = new ServiceHelpAdapter(this);
                    mRv.setAdapter(serviceHelpAdapter);
                    serviceHelpAdapter.setData(list);
                    serviceHelpAdapter.setOnItemClickListener((link, title) -> {
                        AdjustEvent event2 = new AdjustEvent(getString(R.string.adjust_event_click_service_guess));
                        ModelHelpers.trackAdjustEvent(event2, "event_time", event2);
                        BrowserActivity.start(this, link, title, false, "");
                    });
                    mShow.setOnClickListener(v -> {
                        // Flips the stored state first, so the branch below reads the new value.
                        // Expanded shows the list and hides the title line, and collapsed does the
                        // reverse.
                        ChatDescActivity.setShowQues(this, !ChatDescActivity.isMoreExpanded(this));
                        if (ChatDescActivity.isMoreExpanded(this)) {
                            getChange(this).setVisibility(View.VISIBLE);
                            getRecyclerView2(this).setVisibility(View.VISIBLE);
                            getIvShow(this).setRotation(0);
                            getTitleBar(this).setLineVisible(false);
                        } else {
                            getChange(this).setVisibility(View.GONE);
                            getRecyclerView2(this).setVisibility(View.GONE);
                            getIvShow(this).setRotation(180);
                            getTitleBar(this).setLineVisible(true);
                        }
                        ChatDescActivity.updateMoreMenu(this);
                    });
                    // Each click requests a fresh help list. A non-empty list replaces the current
                    // one, and an empty list keeps the old items.
                    mChange.setOnClickListener(view -> EasyHttp.post(this)
                            .api(new GetOnlineHelpApi())
                            .request(new OnHttpListener<HttpData<List<PhoneLoginAPi.Helps>>>() {
                                @Override
                                public void onHttpFail(@NonNull Throwable throwable) {
                                    Toaster.b(R.string.http_network_error);
                                }

                                @Override
                                public void onHttpSuccess(@NonNull HttpData<List<PhoneLoginAPi.Helps>> result) {
                                    // A code of 200 with null data falls into neither branch's
                                    // effect beyond skipping the update. Any other code shows the
                                    // server message.
                                    if (result.getCode() == 200 && result.getData() != null) {
                                        if (!result.getData().isEmpty()) {
                                            serviceHelpAdapter.clearData();
                                            serviceHelpAdapter.setData(result.getData());
                                        }
                                    } else {
                                        toast(result.getMessage());
                                    }
                                }
                            }));
                }
            }
        }

    }

    /**
     * Wires the input bar, panels, red-packet button and audio recording to ChatUiHelper, then
     * sets up the record callbacks.
     */
    private void initChatUi() {
        //初始化底层键盘
        mUiHelper = ChatUiHelper.with(this);
        mUiHelper.bindContentLayout(llContent)
                .bindttToSendButton(iv_chatDesc_send)
                .bindEditText(et_content)
                .bindBottomLayout(bottom_layout)
                .bindEmojiLayout(rlEmotion)
                .bindAddLayout(llAdd)
                .bindToAddButton(ivAdd)
                .bindToEmojiButton(ivEmo)
                .bindToRedPacketButton(ivReadPacket, new ChatUiHelper.OnRedPacketListener() {
                    @Override
                    public void onRedPacketClick() {
                        // Re-reads the saved login info on every click, so the
                        // transaction-password flag reflects the latest stored state. If parsing
                        // yields null, the click does nothing.
                        ChatDescActivity.setUserInfo(ChatDescActivity.this,
                                (PhoneLoginAPi.Bean) GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));
                        if (getUserInfo(ChatDescActivity.this) == null) return;
                        if (getUserInfo(ChatDescActivity.this).isSetTransPassword()) {
                            ChatDescActivity.showRedPacket(ChatDescActivity.this);
                        } else {
                            //不设置交易密码，先设置
                            new SetPasswordDialog.Builder(getContext())
                                    .setListener(new SetPasswordDialog.OnListener() {
                                        @Override
                                        public void onCancel(BaseDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            dialog.dismiss();
                                            // Without a phone number the user is sent to bind one
                                            // first. The transaction password can be set only
                                            // after that.
                                            if (TextUtils.isEmpty(getUserInfo(ChatDescActivity.this).getPhone())) {
                                                //先跳转去绑定手机号
                                                ThirdBindActivity.start(AppApplication.getInstance());
                                            } else {
                                                //直接跳转去设置交易密码
                                                SetPasswordActivity.start(getContext(), 3);
                                            }
                                        }
                                    }).show();
                        }
                    }
                })
                .bindAudioBtn(btnAudio)
                .bindAudioIv(ivAudio)
                .bindEmojiData();
        //录音回调
        btnAudio.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, int time) {
                LogUtil.e(LogUtil.IM, "录音结束回调");
                File file = new File(audioPath);
                // The sound message is created and sent only when the recorded file exists.
                // Otherwise the recording is dropped without notice.
                if (file.exists()) {
                    Message message = OpenIMClient.getInstance().messageManager.createSoundMessageFromFullPath(audioPath, time);
                    ChatMessageLogic.sendMsg(getAdapter(ChatDescActivity.this), message, getEtContent(ChatDescActivity.this),
                            getChatDataForChatList(ChatDescActivity.this), getLlCreateGroup(ChatDescActivity.this),
                            getLlAudioTip(ChatDescActivity.this), false, ChatDescActivity.this);
                }
            }
        });

        btnAudio.setOnRecordStateListener(new RecordButton.OnRecordStateListener() {
            @Override
            public void onRecordEnd() {
                getLlBottomContent(ChatDescActivity.this).getShapeDrawableBuilder()
                        .setStrokeColor(getColor(R.color.im_textColor_DDDDDD))
                        .setSolidColor(getColor(com.hjq.base.R.color.white))
                        .intoBackground();
                getBtnAudio(ChatDescActivity.this).setBackgroundColor(getColor(com.hjq.base.R.color.white));
                getIvSendTip(ChatDescActivity.this).setVisibility(View.VISIBLE);
                // The start callback always hides the group tip, but it comes back only when the
                // menu is hidden and groupType is 2.
                if (!isMenuVisible(ChatDescActivity.this) && getChatDataForChatList(ChatDescActivity.this).groupType == 2) {
                    getIvGroupTip(ChatDescActivity.this).setVisibility(View.VISIBLE);
                }
                getIvAudioTip(ChatDescActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onRecordStart() {
                getLlBottomContent(ChatDescActivity.this).getShapeDrawableBuilder()
                        .setStrokeColor(getColor(com.hjq.base.R.color.transparent))
                        .setSolidColor(getColor(R.color.im_strokeColor_37F3D3))
                        .intoBackground();
                getBtnAudio(ChatDescActivity.this).setBackgroundColor(getColor(R.color.im_strokeColor_37F3D3));
                getIvSendTip(ChatDescActivity.this).setVisibility(View.GONE);
                getIvGroupTip(ChatDescActivity.this).setVisibility(View.GONE);
                getIvAudioTip(ChatDescActivity.this).setVisibility(View.GONE);
            }
        });

        // Bottom panel open and close events are handled by BottomPanelStateListener.
        mUiHelper.setOnBottomPanelStateListener(new BottomPanelStateListener(this));
    }

    private int parentWidth, parentHeight;
    private int buttonSize;    // 按钮尺寸
    private ImageView tv_chatDesc_more;
    private RelativeLayout rlVideo;
    private DraggableHelper tgHelper;
    private LinearLayout ll_service_menu;
    private LinearLayout ll_not_friend_menu;
    private TextView tv_chatDesc_titleName;
    private FrameLayout fl1;
    public GroupInfo groupInfo;
    private RelativeLayout rlExchange;
    private boolean isDraggableInit = false;

    /**
     * Places the TG button near the bottom-right corner of fl1 and makes it draggable. Needs fl1
     * to have been laid out.
     */
    private void initDraggableButtons() {
        if (isDraggableInit) return; // 确保只初始化一次

        // 1. 确保父容器尺寸已知
        if (fl1.getWidth() == 0 || fl1.getHeight() == 0) {
            fl1.post(new ChatDescRunnable(this, 1));
            return;
        }

        // 2. 记录父容器尺寸
        parentWidth = fl1.getWidth();
        parentHeight = fl1.getHeight();

        // 3. 获取按钮尺寸
        buttonSize = dpToPx(48);
        int bottomMargin = dpToPx(20); // 距离底部的外边距
        int verticalGap = dpToPx(10); // 按钮之间的垂直间距

        //设置 TG 按钮的位置
        if (iv_go_tg.getVisibility() == View.VISIBLE) {
            // Example: for a 1080×1920 container, a 144 px button, a 60 px margin and a 30 px gap,
            // x = 1080-144-60 = 876 and y = 1920-144-60-144-30 = 1542. The button sits one button
            // height plus the gap above the bottom margin.
            int x = parentWidth - buttonSize - bottomMargin;
            int y = parentHeight - buttonSize - bottomMargin - buttonSize - verticalGap;
            // On a short container, y could go negative. The clamp keeps at least 10dp from the
            // top.
            y = Math.max(dpToPx(10), y); // 设置最小顶部边距
            iv_go_tg.setX(x);
            iv_go_tg.setY(y);
            //设置磁吸效果，靠近屏幕边缘
            tgHelper = new DraggableHelper(iv_go_tg, parentWidth, parentHeight, buttonSize, buttonSize);
            tgHelper.setEnableSnapToEdge(true);
            tgHelper.setCollisionMargin(20);
            tgHelper.setOnClickListener(this::onGoTgClick);
            tgHelper.setup();
        }
        // Set even when the TG button is hidden, so making it visible later does not position it
        // here.
        isDraggableInit = true;
        fl1.postDelayed(new ChatDescRunnable(this, 2), 300);
    }
}
