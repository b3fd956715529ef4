package com.gardera.daxin.ui_im.activity.chat;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.language.MultiLanguages;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetTransferApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.manager.MessageMenuManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.LynxActivity;
import com.gardera.daxin.ui_im.activity.MediaSelectActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.activity.group.AddMemberActivity;
import com.gardera.daxin.ui_im.activity.group.GroupInfoActivity;
import com.gardera.daxin.ui_im.activity.group.GroupNoticeActivity;
import com.gardera.daxin.ui_im.activity.setting.CameraActivity;
import com.gardera.daxin.ui_im.activity.setting.FundRecordsActivity;
import com.gardera.daxin.ui_im.activity.setting.ImagePreviewActivity;
import com.gardera.daxin.ui_im.activity.setting.RedCouponActivity;
import com.gardera.daxin.ui_im.activity.setting.VideoPlayActivity;
import com.gardera.daxin.ui_im.activity.setting.VideoSelectActivity;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MediaData;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.ChatMessageLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatUiHelper;
import com.gardera.daxin.utils.EncryptionUtil;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import io.openim.android.sdk.models.CardElem;
import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.PictureInfo;
import io.openim.android.sdk.models.VideoElem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天描述
 */
public final class ChatDescActivity extends AppActivity
                                implements BaseAdapter.OnChildClickListener, OnRefreshListener, ChatDescAdapter.OnItemContentClickListener {

    private WrapRecyclerView            mRecyclerView;
    private ChatDescAdapter             mAdapter;
    private MessageMenuManager          messageMenuManager;
    private RelativeLayout              bottom_layout;
    private ImageView                   ivEmo;
    private LinearLayout                ll_create_group;
    private LinearLayout                llChat;
    private EditText                    et_content;
    private LinearLayout                ll_not_friend_menu;

    private ChatUiHelper                mUiHelper;
    //路由传递过来的聊天信息
    private ChatListToDesc              chatDataForChatList;

    private boolean isGroupDiss = false;
    private boolean isJoinGroup = false;//是否加入群
    public GroupInfo groupInfo;
    private boolean inBlack = false;//对方是否在黑名单中

    private PhoneLoginAPi.Bean userInfo;

    private InitializeApi.Bean initBean;// 配置信息

    @RequiresApi
    public boolean isIdExistInList(List<Message> list, String targetId) {
        return list.stream().anyMatch(message -> StringUtils.equals(message.getCustomElem().getExtension(), targetId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reward is granted only for this exact request code and result code pair. The video id
        // is then read from the returned intent.
        if (requestCode == 1020 && resultCode == 4097) {
            String video_id = data.getStringExtra("extra_video_id");
            grantReward(video_id);
        }
    }

    // 添加好友
    @Override
    public void onAddFriend(String revUserID) {
        addFriend(revUserID);
    }

    /**
     * Each back press closes one layer, in this order: bottom panel, then soft keyboard, then
     * message menu. The screen is left only when none of them is open.
     */
    @SuppressLint("GestureBackNavigation")
    @Override
    public void onBackPressed() {
        // 返回键时，或是菜单还是表情菜单，则都要隐藏，恢复初始化界面
        if (bottom_layout != null && bottom_layout.isShown()) {
            // Without the helper, only the visibility is reset.
            if (mUiHelper != null) {
                mUiHelper.hideBottomLayout(false);
            } else {
                bottom_layout.setVisibility(View.GONE);
            }
            // The emoji button goes back to the face icon so it matches the closed panel.
            if (ivEmo != null) {
                ivEmo.setImageResource(R.drawable.chat_desc_face);
            }
        } else if (isSoftInputShown()) {
            hideSoftInput();
        } else if (messageMenuManager != null && messageMenuManager.isShowing()) {
            messageMenuManager.dismissMenu();
        } else {
            super.onBackPressed(); // 会回调finish方法
        }
    }

    // RecyclerView 列表子控件点击监听 包括重发消息点击
    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        // Only the resend views on failed items get past this check; any other child click returns
        // here. The retry finds the message through the clicked adapter position.
        if (!(childView.getId() == R.id.tv_cdItem_text_fail ||
                childView.getId() == R.id.tv_cdItem_audio_fail ||
                childView.getId() == R.id.tv_cdItem_audio_fail ||
                childView.getId() == R.id.tv_cdItem_video_fail ||
                childView.getId() == R.id.tv_cdItem_redPacket_fail ||
                childView.getId() == R.id.tv_cdItem_file_fail)) {
            return;
        }
        LogUtil.e(LogUtil.IM, "点击了失败按钮");
        ChatMessageLogic.retrySendTextMsg(mAdapter, position, et_content, chatDataForChatList, ll_create_group, llChat, true, this);
    }

    /**
     * Taps closer together than 1000 ms are ignored, so one tap cannot send a message or open a
     * page twice.
     */
    @SingleClick(1000L)
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_chatDesc_back) {
            this.finish();
        } else if (view.getId() == R.id.tv_chatDesc_more) {//聊天设置的点击事件
            // 跳转到联系人详情
            if (chatDataForChatList.chatType == 1) {
                // chatType 1 opens contact details; every other chatType is handled as a group.
                ContactInfoActivity.start(getContext(), chatDataForChatList.revUserID);
                // 跳转到群组详情
            } else {
                // 1.如果是在群里
                // 2.如果还没加群且群组正常存活
                if(groupInfo != null && (groupInfo.getStatus() != 2)) {
                    // Group settings open only for a member of a group whose status is not 2. A
                    // non-member gets a toast instead.
                    if(isJoinGroup) {
                        GroupInfoActivity.start(getContext(), groupInfo.getGroupID());
                    } else {
                        toast(getString(R.string.s_member_not_in_group));
                    }
                } else {
                    // 1.如果数据异常
                    // 2.如果群组被解散
                    if(groupInfo != null && groupInfo.getStatus() == 2) {
                        toast(getString(R.string.s_member_group_dissolve));
                    } else {
                        toast(getString(R.string.s_hint_group_error));
                    }
                }
            }
        } else if (view.getId() == R.id.sb_add_member) {
            // The invite setting comes from the group extension, while the name and id are read
            // from groupInfo directly, so groupInfo must be non-null here.
            AddMemberActivity.start(getContext(), JsonParserUtil.safeExParseFromGroupInfo(groupInfo).getInvite(), groupInfo.getGroupName(),
                    groupInfo.getGroupID(), "");
        } else if (view.getId() == R.id.iv_chatDesc_send) {
            // 发送文本消息
            ChatMessageLogic.sendTextMsg(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, false, this);
        } else if (view.getId() == R.id.rlPhoto) {
            CameraActivity.start(this, false, new CameraActivity.OnCameraListener() {
                @Override
                public void onResult(Pair<String, MediaData> mediaPair) {
                    // The camera returns a single item, which is wrapped in a list so the loop
                    // handles it.
                    List<MediaData> mediaList = Arrays.asList(mediaPair.second);
                    // 发送拍摄的图片或视频
                    for (MediaData mediaData : mediaList) {
                        if (mediaData.isVideo()) {
                            ChatMessageLogic.sendVideoMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaData.getPath(), ChatDescActivity.this);
                        } else {
                            ChatMessageLogic.sendImgMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaData.getPath(), ChatDescActivity.this);
                        }
                    }
                }
            });
        } else if (view.getId() == R.id.rlVideo) {
            VideoSelectActivity.start(this, new VideoSelectActivity.OnVideoSelectListener() {
                @Override
                public void onSelected(Pair<String, MediaData> mediaPair) {
                    ChatMessageLogic.sendVideoMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaPair.second.getPath(), ChatDescActivity.this);
                }
            });
        } else if (view.getId() == R.id.rlGallery) {
            MediaSelectActivity.start(this, 1, 0, new MediaSelectActivity.OnMediaSelectListener() {
                @Override
                public void onSelected(Pair<String, MediaData> mediaPair) {
                    // Videos are sent from the MediaData path, but images are sent from
                    // mediaPair.first. The two fields of the pair are not interchangeable here.
                    MediaData mediaData = Arrays.asList(mediaPair.second).get(0);
                    if (mediaData.isVideo()) {
                        ChatMessageLogic.sendVideoMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaData.getPath(), ChatDescActivity.this);
                    } else {
                        // 发送媒体图片消息
                        ChatMessageLogic.sendImgMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaPair.first, ChatDescActivity.this);
                    }
                }
            });
            //设置钱包密码，已经有钱包密码了就直接去了
        } else if (view.getId() == R.id.rlRedPacket) {
            // The login info is read again on every tap, so a password saved by an earlier dialog
            // is seen.
            userInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            if (userInfo != null) {
                // Without a transaction password, this tap only shows the dialog and no packet is
                // sent. The user has to tap again afterwards.
                if (!userInfo.isSetTransPassword()) {
                    new SetPasswordDialog.Builder(getContext())
                            .setListener(new SetPasswordDialog.OnListener() {
                                @Override
                                public void onSubmit(BaseDialog dialog, String password)  {
                                    // The local copy stores only the SHA-256 hash of the password.
                                    // The plain password is passed to the backend update below.
                                    userInfo.setPayPassword(EncryptionUtil.sha256(password));
                                    // 更新本地数据
                                    LoginLogic.saveNewUserInfo(userInfo);
                                    // 告知后端更新
                                    setTransactionPassword(password);
                                    toast(getString(R.string.s_hint_set_transaction_password_finish));
                                }
                            })
                            .show();
                } else if (chatDataForChatList.chatType == 3) {
                    sendRedPacket();
                }

            }

        } else if (view.getId() == R.id.rlExchange) {
            userInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            if (userInfo != null) {
                // The exchange page opens only once a transaction password exists; otherwise the
                // same set-password dialog is shown.
                if (userInfo.isSetTransPassword()) {
                    ChatExchangeActivity.start(getContext(), chatDataForChatList.revUserID);
                } else {
                    new SetPasswordDialog.Builder(getContext())
                            .setListener(new SetPasswordDialog.OnListener() {
                                @Override
                                public void onSubmit(BaseDialog dialog, String password) {
                                    userInfo.setPayPassword(EncryptionUtil.sha256(password));
                                    // 更新本地数据
                                    LoginLogic.saveNewUserInfo(userInfo);
                                    // 告知后端更新
                                    setTransactionPassword(password);
                                    toast(getString(R.string.s_hint_set_transaction_password_finish));
                                }
                            })
                            .show();
                }
            }
        } else if (view.getId() == R.id.rlContact) {
            ChatContactActivity.start(getContext(), chatDataForChatList.revAvatar, chatDataForChatList.sendName,
                    chatDataForChatList.revUserID, chatDataForChatList.chatType);
        } else if (view.getId() == R.id.rlFile) {
            selectFileFromLocal();
        } else if (view.getId() == R.id.ll_coupon_count) {
            RedCouponActivity.start(this);
        } else if (view.getId() == R.id.rl_wallet) {
            FundRecordsActivity.start(this);
        } else if (view.getId() == R.id.rl_wallet_return) {
            // The Lynx page is used when the init config's lynx flag is 1. Otherwise the H5
            // campaign page opens with tab 1 and the app language as the query.
            if (initBean != null && initBean.getLynx() == 1) {
                LynxActivity.start(getContext(),"",
                        AppApplication.getInstance().getString(R.string.s_mine_item_mission),
                        "abd123456");
            } else {
                String url = LoginLogic.getInitH5() + "campaign.html";
                BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false,
                        "tab=1&lang=" + MultiLanguages.getAppLanguage(AppApplication.getInstance()).getLanguage());
            }
        } else if (view.getId() == R.id.ll_auto_count) {
            showRedList(1);
        } else if (view.getId() == R.id.iv_go_bottom) {
            scrollToBottom();
        } else if (view.getId() == R.id.iv_menu_close) {
            ll_not_friend_menu.setVisibility(View.GONE);
        } else if (view.getId() == R.id.tv_block_contact) {
            // This button toggles: it unblocks when the peer is already blacklisted and blocks
            // otherwise.
            if (inBlack) {
                blockOffContact();
            } else {
                blockContact();
            }
        } else if (view.getId() == R.id.tv_add_friend) {
            addFriend(chatDataForChatList.revUserID);
        } else if (view.getId() == R.id.ll_group_content) {
            GroupNoticeActivity.start(getContext(), groupInfo.getGroupID());
        } else if (view.getId() == R.id.iv_group_close) {
            new BaseMessageDialog.Builder(this)
                    .setTitle(getString(R.string.s_chat_group_notice_unpin_title))
                    .setNoMessage(true)
                    .setConfirm(getString(R.string.s_chat_group_notice_unpin))
                    .setListener(new BaseMessageDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {

                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    }).show();
        }
    }

    // 消息内容点击：视频播放、图片预览、红包/转账详情、名片跳转
    @SingleClick(1000L)
    @Override
    public void onContentClick(int position) {
        // Every content type except 101 saves the message's client id as the last viewed message
        // before navigating.
        Message message = mAdapter.getItem(position);

        // true:代表消息在自己方 false:代表消息在对方
        boolean isSendByMe = ChatLogic.isSentByMe(message.getSendID());

        if (message.getContentType() == 104) {//视频类型
            LoginLogic.saveLastViewedMessageId(message.getClientMsgID());
            VideoElem videoElem = message.getVideoElem();
            String s = videoElem.getVideoUrl();
            VideoPlayActivity.Builder builder = new VideoPlayActivity.Builder().setVideoSource(videoElem.getVideoUrl()).setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            builder.start(this);
        } else if (message.getContentType() == 101) {//点击不做任何事

        } else if (message.getContentType() == 102) {//图片类型
            LoginLogic.saveLastViewedMessageId(message.getClientMsgID());
            PictureInfo pictureInfo = message.getPictureElem().getSourcePicture();
            ArrayList<String> data = new ArrayList<>();
            data.add(pictureInfo.getUrl());
            // The list holds a single image, so size() - 1 is index 0.
            ImagePreviewActivity.start(this, data, data.size() - 1);
        } else if (message.getContentType() == 110) {//自定义类型 红包 转账
            EX exMessageBean = JsonParserUtil.safeExParseFromMessage(message);
            CustomElem customElem = message.getCustomElem();
            // The custom data JSON is parsed as a red packet body here, and parsed again as a
            // transfer bean for ex types 5 to 7.
            RedPacketMsgBody redPacketMsgBody = GsonUtils.fromJson(customElem.getData(), RedPacketMsgBody.class);
            JsonParserUtil.safeExParseFromGroupInfo(groupInfo);
            LoginLogic.saveLastViewedMessageId(message.getClientMsgID());
            // Ex type 1 is a red packet, and body type 5 marks a dice packet. Status 2 is claimed
            // out, 3 is expired, 4 is returned, and any other value is unfinished.
            if (exMessageBean.getType() == 1) {//红包类型状态点击处理
                if (exMessageBean.getStatus() == 2) {//已经被抢完
                    // 该 红包领取人 Id 数组 是否包含 该用户 Id 字符串
                    List<Long> list = exMessageBean.getGradUserIds();
                    String grabUserId = LoginLogic.getUserID();
                    // When the status is 2 but the claimer list is null or empty, the click does
                    // nothing.
                    if (list != null && !list.isEmpty()) {
                        // The claimer ids are Long values, so the current user id string is parsed
                        // to a long before the lookup. Passing the raw String to contains would
                        // never match.
                        if (list.contains(Long.parseLong(grabUserId))) {// 领取了该红包
                            if (redPacketMsgBody.getType() != 5) {
                                toReadPacketDesc(redPacketMsgBody.getId(), 2, chatDataForChatList.groupType);
                            } else {
                                // 计算还剩下多久时间可以开奖
                                long openTimestamp = 0;
                                // openTime is compared with System.currentTimeMillis()/1000, so it
                                // is read as epoch seconds. An openTime of 0 leaves the remainder
                                // at 0, which counts as already drawn. For example, openTime 1700
                                // with the clock at 1640 gives 60 seconds left and opens the dice
                                // dialog, while a clock at 1710 gives -10 and opens the detail
                                // page.
                                if (redPacketMsgBody.getOpenTime() != 0) {
                                    long curTimeStamp = System.currentTimeMillis()/1000;
                                    openTimestamp = redPacketMsgBody.getOpenTime() - curTimeStamp;
                                }
                                if (openTimestamp <= 0) {// 如果以及开奖了 走详情
                                    toDicePacketDesc(redPacketMsgBody.getId(), 2);
                                } else { // 如果没有开奖 则走应戦弹窗
                                    showDiceWar(redPacketMsgBody.getId(),String.valueOf(redPacketMsgBody.getOpenTime()));
                                }
                            }
                        } else {// 没领取
                            if (redPacketMsgBody.getType() != 5) {
                                showRedWar(message, chatDataForChatList.groupType);
                            } else { // 骰子包
                                // In a claimed-out dice packet the user did not grab, the sender
                                // sees the detail page and everyone else gets the dice dialog.
                                if (ChatLogic.isSentByMe(exMessageBean.getSendID())) {// 是自己发的红包
                                    toDicePacketDesc(redPacketMsgBody.getId(), 2);
                                } else { // 阻拦在外直接应戦
                                    showDiceWar(redPacketMsgBody.getId(),String.valueOf(redPacketMsgBody.getOpenTime()));
                                }
                            }
                        }
                    }
                } else if (exMessageBean.getStatus() == 3) {//已过期
                    if (redPacketMsgBody.getType() != 5) {
                        toReadPacketDesc(redPacketMsgBody.getId(), 3, chatDataForChatList.groupType);
                    } else {
                        toDicePacketDesc(redPacketMsgBody.getId(), 3);
                    }
                } else if (exMessageBean.getStatus() == 4) {//已退还
                    if (redPacketMsgBody.getType() != 5) {
                        toReadPacketDesc(redPacketMsgBody.getId(), 4, chatDataForChatList.groupType);
                    } else {
                        toDicePacketDesc(redPacketMsgBody.getId(), 4);
                    }
                } else {
                    // Only an unfinished packet checks for a dissolved group. Claimed-out, expired
                    // and returned packets still open their detail pages after the group is gone.
                    if (isGroupDiss) {
                        //群已经被解散时
                        toast(getString(R.string.s_member_group_dissolve));
                        return;
                    }
                    //不等于2，3，4的是没领完的红包
                    if (redPacketMsgBody.getType() != 5) {
                        showRedWar(message, chatDataForChatList.groupType);
                    } else { // 骰子包
                        if (ChatLogic.isSentByMe(exMessageBean.getSendID())) {// 是自己发的红包
                            toDicePacketDesc(redPacketMsgBody.getId(), 1);
                        } else { // 阻拦在外直接应戦
                            // An unfinished dice packet passes an empty open time, whereas the
                            // claimed-out branches pass openTime as a string.
                            showDiceWar(redPacketMsgBody.getId(),"");
                        }
                    }

                }
            } else if (exMessageBean.getType() == 5 || exMessageBean.getType() == 6 || exMessageBean.getType() == 7) {//转账
                // The transfer id is taken from the same custom data JSON.
                GetTransferApi.Bean bean = GsonUtils.fromJson(customElem.getData(), GetTransferApi.Bean.class);
                String transferId=bean.getTransferId();
                TransferDescActivity.start(getContext(),transferId);
            } else if (exMessageBean.getType() == 10) {
                //跳转游戏
                String url = LoginLogic.getInitH5() + "game-dice.html" ;

                BrowserActivity.start(AppApplication.getInstance(),url,"noTitle",false,"from=chat");
            }
        } else if (message.getContentType() == 108) {//名片
            LoginLogic.saveLastViewedMessageId(message.getClientMsgID());
            CardElem cardElem = message.getCardElem();
            gotoChat(cardElem.getUserID());
        }

    }
}
