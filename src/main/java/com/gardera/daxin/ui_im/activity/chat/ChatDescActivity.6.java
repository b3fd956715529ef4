package com.gardera.daxin.ui_im.activity.chat;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.activity.group.SendPrivateRedActivity;
import com.gardera.daxin.ui_im.activity.group.SendPublicRedActivity;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MediaBean;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.redPacket.DiceWarsDialog;
import com.gardera.daxin.ui_im.dialog.redPacket.GrabRedDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.ChatMessageLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.DraggableHelper;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.VersionUtils;
import com.gardera.daxin.utils.VideoUtils;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.ConversationReq;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ChatDescActivity extends AppActivity
        implements BaseAdapter.OnChildClickListener, OnRefreshListener, ChatDescAdapter.OnItemContentClickListener {

    public GroupInfo groupInfo;
    private ChatListToDesc chatDataForChatList;
    private EditText et_content;
    private LinearLayoutManager layoutManager;
    private LinearLayout llChat;
    private LinearLayout ll_create_group;
    private ChatDescAdapter mAdapter;
    private WrapRecyclerView mRecyclerView;
    //[section] 拖拽悬浮按钮
    private DraggableHelper tgHelper;
    private DraggableHelper zaloHelper;
    private int parentWidth, parentHeight, buttonSize;

    private int size = 600;

    private boolean showDialog = false;
    private String inviteCode = "";

    private final Handler mHandler = new Handler(); // 主线程Handler
    private List<Message> pendingMessages = new ArrayList<>(); // 待处理的消息列表
    private Runnable batchProcessRunnable; // 批量处理的Runnable

    private boolean isShowQues = true; // 是否显示提示 默认为true

    //[section] 引导模式
    private boolean isGuideMode = false;
    private final List<Message> pendingMessagesDuringGuide = new ArrayList<>();
    //[section] 拖拽初始化状态
    private boolean isDraggableInit = false;

    //[section] 底部面板是否可见
    private boolean isBottomPanelVisible = false;

    private String setLanguageParams() {
        return "?";
    }

    //[section] 记录键盘是否可见
    private boolean isKeyboardVisible = false;
    //[section] 记录位置是否已被调整（避免重复调整）
    private boolean isPositionAdjusted = false;
    //[section] 标记是否正在重置位置
    private boolean isResettingPosition = false;

    /**
     * 重新设置按钮位置：按钮被触摸、底部面板或键盘可见时跳过，否则排列到底部
     */
    private void resetFloatingButtonsPosition() {
        //[section] 如果已经在重置中，忽略重复调用
        if (!isDraggableInit || isResettingPosition) {
            return;
        }

        //[section] 检查是否正在被触摸或拖动
        if ((tgHelper != null && (tgHelper.isBeingDragged() || tgHelper.isBeingTouched()))
                || (zaloHelper != null && (zaloHelper.isBeingDragged() || zaloHelper.isBeingTouched()))) {
            LogUtil.e(LogUtil.IM,
                    "⏭️ 按钮正在被触摸，跳过位置重置");
            return;
        }

        //[section] 如果底部面板或键盘可见，不要重置位置
        boolean isSomethingVisible = isBottomPanelVisible || isKeyboardVisible;

        if (isSomethingVisible) {
            LogUtil.e(LogUtil.IM,
                    "⏭️ 底部面板或键盘仍然可见，跳过位置重置");
            return;
        }

        // Set here and cleared only at the end, so any call made while the buttons are being moved
        // returns early at the guard above.
        isResettingPosition = true; // 标记为重置中
        LogUtil.e(LogUtil.IM, "🔄 重置按钮位置");

        // Worked example: with parentHeight 1920, buttonSize 150, a 20dp margin of 60px and 10dp
        // of 30px, Zalo lands at y 1710 and TG at 1710 - 150 - 30 = 1530.
        int margin = dpToPx(20); // 底部边距

        float retractExtra = dpToPx(10);
        float targetYZala;
        float targetYTg;

        //[section] 两个按钮都有 → 上下排列
        if (tgHelper != null && zaloHelper != null) {
            // Both targets are clamped to at least 10dp from the top. If parentHeight is still 0
            // before layout, both buttons stack at that same top offset.
            targetYZala = parentHeight - buttonSize - margin;
            //[section] Zalo在下
            zaloHelper.getTargetView().setY(Math.max(dpToPx(10), targetYZala));

            // TG sits one button height plus a 10dp gap above Zalo, so the two never overlap while
            // the parent is tall enough.
            targetYTg = targetYZala - buttonSize - retractExtra;
            //[section] TG在上
            tgHelper.getTargetView().setY(Math.max(dpToPx(10), targetYTg));

            //[section] 更新边界
            tgHelper.updateParentSize(parentWidth, parentHeight);
            zaloHelper.updateParentSize(parentWidth, parentHeight);

            LogUtil.e(LogUtil.IM, "↕️ 恢复上下排列 | TG_Y:" + targetYTg + " | Zalo_Y:" + targetYZala);
        } else if (tgHelper != null) {
            //[section] 只有TG按钮 → 放在底部
            float y = parentHeight - buttonSize - margin;

            tgHelper.getTargetView().setY(Math.max(dpToPx(10), y));

            tgHelper.updateParentSize(parentWidth, parentHeight);
        } else if (zaloHelper != null) {
            //[section] 只有Zalo按钮 → 放在底部

            float y = parentHeight - buttonSize - margin;

            zaloHelper.getTargetView().setY(Math.max(dpToPx(10), y));

            zaloHelper.updateParentSize(parentWidth, parentHeight);
        }

        //[section] 状态重置
        isPositionAdjusted = false;
        isResettingPosition = false;

        LogUtil.e(LogUtil.IM, "✅ 按钮位置重置完成");
    }

    //[section] 收口引导状态恢复
    private void restoreGuideMode() {
        // Guide mode is switched off before the held messages are moved, and history loading is
        // finished first.
        isGuideMode = false;
        finishLoadingHistory();

        //[section] 如果期间有消息，转入批量处理
        if (!pendingMessagesDuringGuide.isEmpty()) {
            // Copying and clearing happen under one lock on the guide list, so a message cannot be
            // copied twice or dropped between the two steps.
            synchronized (pendingMessagesDuringGuide) {
                pendingMessages.addAll(pendingMessagesDuringGuide);
                pendingMessagesDuringGuide.clear();
            }
            scheduleBatchProcess();
        }
    }

    public static void onStatusAnimationUpdate(ChatDescActivity activity, ValueAnimator animator) {
        activity.updateConversationStatus(animator);
    }

    public static WrapRecyclerView getRecyclerView(ChatDescActivity activity) {
        return activity.mRecyclerView;
    }

    public static void setShowQues(ChatDescActivity activity, boolean isShowQues) {
        activity.isShowQues = isShowQues;
    }

    /**
     * Debounce: every call cancels the queued run and starts a new 200ms wait. Messages arriving
     * less than 200ms apart are processed together once a 200ms gap occurs.
     */
    private void scheduleBatchProcess() {
    	// 如果已有待执行的批量处理任务，先取消
    	if (batchProcessRunnable != null) {
    	// Without this removal, each call would leave its own run queued and the batch would be
    	// processed several times.
    	mHandler.removeCallbacks(batchProcessRunnable);
    	}
    	// 创建新的批量处理任务
    	batchProcessRunnable = new Runnable() {
    	@Override
    	@RequiresApi
    	public void run() {
    		processBatch(ChatDescActivity.this);
    	}
    	};
    	// 延迟200ms执行批量处理
    	mHandler.postDelayed(batchProcessRunnable, 200);
    }

    /**
     * Any running fling is stopped first so it cannot move the list away from the target. Offset 0
     * puts the item at the top edge, and the callback runs 200ms later once layout has settled.
     */
    private void scrollToPositionAndWait(final int position, final Runnable callback) {
        //[section] 停止滚动，然后定位到目标位置
        mRecyclerView.stopScroll();
        layoutManager.scrollToPositionWithOffset(position, 0);
        //[section] 延迟执行回调，确保RecyclerView完成滚动和布局
        mRecyclerView.postDelayed(() -> onScrolledToPosition(this, position, callback), 200);
    }

    //[section] 打开文件选择
    private void selectFileFromLocal() {
        Intent intent = new Intent();
        if (VersionUtils.isTargetQ(getActivity())) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        // Read and write URI grants are requested along with openable-only documents of any MIME
        // type.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // The chosen file comes back through the result callback under request code 12.
        startActivityForResult(intent, 12);
    }

    /**
     * If the image message cannot be built from the path, a placeholder text message is sent
     * instead, so the send call always gets a message.
     */
    private void sendImageMessage(String fullPath) {
        Message message = OpenIMClient.getInstance().messageManager
                .createImageMessageFromFullPath(fullPath);
        if (message == null) {
            message = OpenIMClient.getInstance().messageManager
                    .createTextMessage("[" + getString(R.string.unsupported_type) + "]");
        }
        ChatMessageLogic.sendMsg(mAdapter, message, null, chatDataForChatList, ll_create_group, llChat, false, this);
    }

    /**
     * Only the current group's ID is requested, and the result is still matched by ID before use.
     * An empty result shows a failure toast, while a non-empty result with no match does nothing.
     */
    private void sendRedPacket() {
        //[section] 先获取群信息，再进入发红包页面
        ArrayList<String> strList = new ArrayList<>();
        strList.add(chatDataForChatList.revGroupID);
        OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "群信息失败|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(List<GroupInfo> data) {
                int length = data.size();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        if (getChatData(ChatDescActivity.this).revGroupID.equals(data.get(i).getGroupID())) {
                            groupInfo = data.get(i);
                            LogUtil.e(LogUtil.IM, "得到群信息：" + GsonUtils.toJson(groupInfo));
                            EX groupEx = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);
                            //[section] 单聊红包
                            if (getChatData(ChatDescActivity.this).groupType == 1) {
                                SendPrivateRedActivity.start(ChatDescActivity.this,
                                        groupEx.getInvite(), GsonUtils.toJson(groupInfo));
                            } else {
                                //[section] 群聊红包
                                int isGroupManager = 0;
                                // Admins and the group owner count as managers and may always open
                                // the group packet page.
                                if (isGroupAdmin(ChatDescActivity.this)
                                        || groupInfo.getOwnerUserID().equals(LoginLogic.getUserID())) {
                                    isGroupManager = 1;
                                }
                                // Non-managers are blocked with a notice only when both sendGuess
                                // and sendLei are 0.
                                if (isGroupManager == 0 && groupEx.getSendGuess() == 0 && groupEx.getSendLei() == 0) {
                                    new BaseMessageDialog.Builder(ChatDescActivity.this)
                                            .setTitle(getString(R.string.im_tips))
                                            .setMessage(getString(R.string.s_group_setting_close_hint))
                                            .setNoConfirm(true)
                                            .setCancel(getString(R.string.im_ok))
                                            .show();
                                } else {
                                    SendPublicRedActivity.start(ChatDescActivity.this,
                                            groupEx.getInvite(),
                                            getChatData(ChatDescActivity.this).revGroupID,
                                            GsonUtils.toJson(groupEx.getGroupAmountArr()), groupEx.getDiceAmountStr(), isGroupManager,
                                            groupEx.getSendGuess(), groupEx.getSendLei(), getChatData(ChatDescActivity.this).isNotice);
                                }
                            }
                            break;
                        }
                    }
                } else {
                    toast(R.string.s_sendRedPacket_http_fail);
                }
            }
        }, strList);
    }

    private void sendVideoMessage(MediaBean mediaBean) {
        File file = new File(mediaBean.getPath()); // 打开指定文件路径
        // A missing file is skipped silently, with no message or toast.
        if (file.exists()) {
            Message msg = OpenIMClient.getInstance().messageManager.createVideoMessageFromFullPath(mediaBean.getPath(), mediaBean.getMimeType(),
                    mediaBean.getDuration(), VideoUtils.getVideoThumbnailPath(mediaBean.getPath()));
            ChatMessageLogic.sendMsg(mAdapter, msg, et_content, chatDataForChatList, ll_create_group, llChat, false, this);
        }
    }

    /**
     * Read-modify-write of the conversation's ex JSON: existing fields are kept and only type,
     * groupType and the search flag (plus the welfare flag) are overwritten before writing back.
     */
    private void setGroupInfo(final int type, final int groupType, final String isSearch) {
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "code = ", " error = ", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(ConversationInfo data) {
                if (data == null) return;
                // recvMsgOpt 0 hides the red packet icon; any other value shows it.
                if (data.getRecvMsgOpt() == 0) {
                    getRedPacketIcon(ChatDescActivity.this).setVisibility(View.GONE);
                } else {
                    getRedPacketIcon(ChatDescActivity.this).setVisibility(View.VISIBLE);
                }
                ConversationReq conversationReq = new ConversationReq();
                EX exInfo;
                if (TextUtils.isEmpty(data.getEx())) {
                    exInfo = new EX();
                } else {
                    exInfo = GsonUtils.fromJson(data.getEx(), EX.class);
                }
                exInfo.setType(type);
                exInfo.setGroupType(groupType);
                exInfo.setIsSearchAndJoin(isSearch);
                // The big-welfare flag is written only when isSearch is "2". Otherwise whatever
                // value is already stored in ex is kept.
                if (!TextUtils.isEmpty(isSearch) && isSearch.equals("2")) {
                    exInfo.setBigWelfareGroup(getChatData(ChatDescActivity.this).isBigNew);
                }
                //[section] 在这里对扩展字段进行修改并回传
                conversationReq.setEx(GsonUtils.toJson(exInfo));
                OpenIMClient.getInstance().conversationManager.setConversation(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        ModelHelpers.logConcatenated(code, "code = ", " error = ", error, LogUtil.IM);
                    }

                    @Override
                    public void onSuccess(String data) {
                        LogUtil.e(LogUtil.IM, "更新会话信息成功");
                    }
                }, getChatData(ChatDescActivity.this).conversationID, conversationReq);
            }
        }, chatDataForChatList.revGroupID, 3);
    }

    /**
     * Same read-modify-write as setGroupInfo, but keyed by the peer user ID and changing only the
     * two VIP fields.
     */
    private void setUserInfo(final int vip, final int originVip) {
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "code = ", " error = ", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(ConversationInfo data) {
                if (data == null) return;
                if (data.getRecvMsgOpt() == 0) {
                    getRedPacketIcon(ChatDescActivity.this).setVisibility(View.GONE);
                } else {
                    getRedPacketIcon(ChatDescActivity.this).setVisibility(View.VISIBLE);
                }
                ConversationReq conversationReq = new ConversationReq();
                EX exInfo = null;
                if (TextUtils.isEmpty(data.getEx())) {
                    exInfo = new EX();
                } else {
                    exInfo = GsonUtils.fromJson(data.getEx(), EX.class);
                }
                exInfo.setVip(vip);
                exInfo.setOriginalVip(originVip);
                //[section] 在这里对扩展字段进行修改并回传
                conversationReq.setEx(GsonUtils.toJson(exInfo));
                OpenIMClient.getInstance().conversationManager.setConversation(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        ModelHelpers.logConcatenated(code, "code = ", " error = ", error, LogUtil.IM);
                    }

                    @Override
                    public void onSuccess(String data) {
                        LogUtil.e(LogUtil.IM, "更新会话信息成功");
                    }
                }, getChatData(ChatDescActivity.this).conversationID, conversationReq);
            }
        }, chatDataForChatList.revUserID, 1);
    }

    //[section] 判断消息是否应该导致滚动到底部

    private boolean shouldMessageCauseScroll(Message msg) {
        // 使用安全方法解析EX字段
        EX ex = JsonParserUtil.safeExParseFromMessage(msg);
        // contentType == 110 的特殊情况
        if (msg.getContentType() == 110 && ex != null) {
            // For contentType 110 with a parsed ex, types 1, 5 and 6 scroll only when the list is
            // already at the bottom. Types 2, 3, 4 and any other type never scroll.
            if (ex.getType() == 1) {
                return isRecyclerViewAtBottom(mRecyclerView);
            } else if (ex.getType() == 2 || ex.getType() == 3 || ex.getType() == 4) {
                return false;
            } else if (ex.getType() == 5 || ex.getType() == 6) {
                return isRecyclerViewAtBottom(mRecyclerView);
            } else {
                return false;
            }
        }
        // Content types above 1000 and all other messages, including type 110 whose ex failed to
        // parse, scroll only if the list is already at the bottom.
        if (msg.getContentType() > 1000) {
            return isRecyclerViewAtBottom(mRecyclerView);
        }
        // 其他情况按是否在底部决定
        return isRecyclerViewAtBottom(mRecyclerView);
    }

    private void showDiceWar(int id, String invite) {
        // Allows one dice dialog at a time. All three listener callbacks dismiss it and clear the
        // flag, so the guard opens again on any outcome.
        if (showDialog) {
            return;
        }
        showDialog = true;
        new DiceWarsDialog.Builder(this, String.valueOf(id), "", chatDataForChatList.revGroupID)
                .setListener(new DiceWarsDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        clearShowDialog(ChatDescActivity.this);
                    }

                    @Override
                    public void onDesc(BaseDialog dialog) {
                        dialog.dismiss();
                        clearShowDialog(ChatDescActivity.this);
                    }

                    @Override
                    public void onFail(BaseDialog dialog) {
                        dialog.dismiss();
                        clearShowDialog(ChatDescActivity.this);
                    }
                })
                .create().show();
    }

    //[section] 显示红包列表

    private void showRedList(int type) {
        // With an empty invite code nothing happens. Otherwise fresh user info is fetched and
        // stored before the grab dialog is built from it.
        if (!TextUtils.isEmpty(inviteCode)) {
            ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(this)))
                    .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {

                                 @Override
                                 public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                                     // The dialog opens only on code 200 with data present; any
                                     // other reply toasts the server message.
                                     if (result.getCode() == 200 && result.getData() != null) {
                                         setUserInfoBean(ChatDescActivity.this, result.getData());
                                         LoginLogic.saveUserLoginInfo(GsonUtils.toJson(result.getData()));
                                         new GrabRedDialog.Builder(ChatDescActivity.this, getSelfUserId(ChatDescActivity.this),
                                                 getChatData(ChatDescActivity.this).groupType, getChatData(ChatDescActivity.this).revGroupID, type, getUserInfo(ChatDescActivity.this))
                                                 .setListener(new GrabRedDialog.OnListener() {
                                                     @Override
                                                     public void onConfirm(BaseDialog dialog) {
                                                         dialog.dismiss();
                                                         // Confirming closes the dialog, turns the guide off
                                                         // and resets the grab state.
                                                         setShowGuide(ChatDescActivity.this, false);
                                                         resetGrabState(ChatDescActivity.this);
                                                     }

                                                     @Override
                                                     public void onDescConfirm(int groupType, int taskId) {
                                                         // taskId 5 opens the dice description; every other
                                                         // task opens the packet description in mode 1.
                                                         if (taskId == 5) {
                                                             openDicePacketDesc(ChatDescActivity.this, groupType);
                                                         } else {
                                                             openReadPacketDesc(ChatDescActivity.this, groupType, 1,
                                                                     getChatData(ChatDescActivity.this).groupType);
                                                         }
                                                     }

                                                     @Override
                                                     public void onDice(int groupType) {
                                                         showDefaultDiceWar(ChatDescActivity.this, groupType);
                                                     }

                                                     @Override
                                                     public void onGrabConfirm(BaseDialog dialog, int groupType) {
                                                         // The grab sound plays only when notices are on for
                                                         // this chat; the description opens in mode 2 either
                                                         // way.
                                                         if (getChatData(ChatDescActivity.this).isNotice) {
                                                             getSoundManager(ChatDescActivity.this).playSound(5);
                                                         }
                                                         openReadPacketDesc(ChatDescActivity.this, groupType, 2,
                                                                 getChatData(ChatDescActivity.this).groupType);
                                                     }
                                                 }).create().show();
                                     } else Toaster.d(result.getMessage());
                                 }

                                 @Override
                                 public void onHttpFail(@NonNull Throwable throwable) {
                                     Toaster.b(R.string.http_network_error);
                                 }
                             }
                    );
        }
    }

}
