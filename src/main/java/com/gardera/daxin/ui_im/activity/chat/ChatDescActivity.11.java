package com.gardera.daxin.ui_im.activity.chat;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.b;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.GetVideoListApi;
import com.gardera.daxin.manager.MediaManager;
import com.gardera.daxin.manager.MessageMenuManager;
import com.gardera.daxin.ui_im.activity.setting.VideoPlayActivity;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.DraggableHelper;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.MessageMenuConfig;
import com.gardera.daxin.widget.GuideView;
import com.gardera.daxin.widget.RecordButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.ViewType;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.Message;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import com.gardera.daxin.http.model.ModelHelpers;

public final class ChatDescActivity extends AppActivity implements BaseAdapter.OnChildClickListener, OnRefreshListener, ChatDescAdapter.OnItemContentClickListener {

    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return true;
    }

    // 是否是管理员
    private boolean isAdmin = false;
    // 是否可以删除消息
    private boolean canDelete = false;
    // 是否可以置顶消息
    private boolean canPin = false;

    private RelativeLayout bottom_layout;
    private RecordButton btnAudio;
    private ChatListToDesc chatDataForChatList;
    private ImageView ivEmo;
    private ImageView ivReadPacket;
    private ChatDescAdapter mAdapter;
    private WrapRecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private OnBase<String> markMessageAsReadByConIDOnBase;
    private MessageMenuManager messageMenuManager;
    private TextView tv_chatDesc_titleName;
    public Message startMsg = null;
    /**
     * Page size for each history request.
     */
    private int size = 600;
    private final Handler mHandler = new Handler();
    private String isNewbie = "0";
    /**
     * Volatile, so a change to this flag is seen by whichever thread reads it next.
     */
    private volatile boolean isLoadingHistory = false;
    /**
     * Guarded only by being cleared in onDestroy. The lists are not synchronized.
     */
    private final List<Message> pendingMessagesDuringLoad = new ArrayList<>();
    private boolean shouldAutoScroll = true;
    private boolean isAutoScrolling = false;
    private boolean firstTime = false;

    private OnAdvanceMsgListener onAdvanceMsgListener;
    public GroupInfo groupInfo;

    @Override
    public void onDestroy() {
        // The listener is unregistered while the field still holds it. Nulling the field first
        // would pass null here and leave the registered listener in place.
        IMEvent.getInstance().removeAdvanceMsgListener(onAdvanceMsgListener);

        // 清理所有监听器和回调
        if (onAdvanceMsgListener != null) {
            onAdvanceMsgListener = null;
        }


        if (markMessageAsReadByConIDOnBase != null) {
            markMessageAsReadByConIDOnBase = null;
        }
        if (getAdvancedHistoryMessageListOnBase != null) {
            getAdvancedHistoryMessageListOnBase = null;
        }

        // 清理弹窗管理器
        if (messageMenuManager != null) {
            messageMenuManager.release();
        }

        // 清理录音按钮
        if (btnAudio != null) {
            btnAudio.release();
        }

        // 清理红包数据
        if (redPacketDataMap != null) {
            redPacketDataMap.clear();
        }
        if (currentVisibleRedPackets != null) {
            currentVisibleRedPackets.clear();
        }

        // 清理引导相关数据
        isGuideMode = false;
        // Messages buffered during the guide or a history load are dropped and never delivered
        // once the screen is destroyed.
        pendingMessagesDuringGuide.clear();
        pendingMessagesDuringLoad.clear();

        // 清理Handler消息
        if (mHandler != null) {
            // A null token removes every pending callback and message posted through mHandler, not
            // only one kind.
            mHandler.removeCallbacksAndMessages(null);
        }

        // 停止音频播放
        MediaManager.getInstance().stopPlaying();

        // 注销EventBus
        EventBus.getDefault().unregister(this);

        // The draggable helpers are destroyed after super.onDestroy(). They are then nulled and
        // the init flag is reset, so onWindowFocusChanged does nothing for them afterwards.
        super.onDestroy();

        // 清理拖动辅助类
        if (tgHelper != null) {
            tgHelper.destroy();
            // Nulled after destroy, which makes the checks in onWindowFocusChanged skip it.
            tgHelper = null;
        }

        // 清理拖动辅助类
        if (zaloHelper != null) {
            zaloHelper.destroy();
            zaloHelper = null;
        }
        // 重置初始化标志
        isDraggableInit = false;
    }

    private OnBase<AdvancedMessage> getAdvancedHistoryMessageListOnBase;

    private LinearLayoutManager layoutManager;

    private Map<RedPacketType, RedPacketData> redPacketDataMap = new HashMap<>();
    private List<RedPacketData> currentVisibleRedPackets = new ArrayList<>(); // 当前显示的红包列表

    private int guessCount = 0;
    private int sizeCount = 0;
    private int boobyTrapCount = 0;

    private DraggableHelper tgHelper; // 拖动辅助类
    private DraggableHelper zaloHelper; // 拖动辅助类
    private boolean isDraggableInit = false; // 是否已初始化
    /**
     * The last container size given to the helpers, compared on each focus gain.
     */
    private int parentWidth, parentHeight; // 父容器尺寸

    private FrameLayout fl1;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only after the draggable helpers are set up. Focus returning, for example after a
        // dialog, is the point where the container size is compared with the cached one.
        if (hasFocus && isDraggableInit) {
            // 已经初始化时，检查父容器尺寸是否变化
            int newWidth = fl1.getWidth();
            int newHeight = fl1.getHeight();
            // Helpers are updated only when a size really changed. A container going from
            // 1080x1600 to 1080x1200 updates both helpers and repositions the buttons.
            if (newWidth != parentWidth || newHeight != parentHeight) {

                parentWidth = newWidth;
                parentHeight = newHeight;

                // 更新两个拖动辅助类的父容器尺寸
                if (tgHelper != null) {
                    tgHelper.updateParentSize(parentWidth, parentHeight);
                }
                if (zaloHelper != null) {
                    zaloHelper.updateParentSize(parentWidth, parentHeight);
                }

                // 更新完父容器后，立即调整位置
                if (isKeyboardVisible || isBottomPanelVisible) {
                    // 如果键盘或输入面板显示，立即调整到相应位置
                    adjustFloatingButtonsForBottomOffset();
                } else {
                    // 如果都没显示，重置到默认位置
                    resetFloatingButtonsPosition();
                }
            }
        }
    }

    private boolean isBottomPanelVisible = false;

    private boolean isKeyboardVisible = false;

    @Override
    public void onGroupTitle(String title) {
        tv_chatDesc_titleName.setText(title);
    }

    @Override
    @SuppressLint("GestureBackNavigation")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the bottom panel, then the soft keyboard, and consumes the key each
        // time. Only when neither is shown does the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 底部面板显示时先收起面板
            if (bottom_layout != null && bottom_layout.isShown()) {
                // The emoji icon is reset along with hiding the panel, so the face icon shows
                // again.
                bottom_layout.setVisibility(View.GONE);
                if (ivEmo != null) {
                    ivEmo.setImageResource(R.drawable.chat_desc_face);
                }
                return true;
            }
            // 软键盘显示时先收起键盘
            if (isSoftInputShown()) {
                hideSoftInput();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MediaManager.getInstance().stopPlaying();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (mRecyclerView != null && mAdapter != null) {
            mRecyclerView.stopScroll();
            // The flag is raised before the request is issued. The request starts from startMsg
            // and asks for up to size (600) earlier messages.
            isLoadingHistory = true;
            // 加载更早的历史消息
            OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(getAdvancedHistoryMessageListOnBase,
                    chatDataForChatList.conversationID, startMsg, size, ViewType.History);
            return;
        }
        // With no list or adapter no request is made, so the refresh is finished at once to stop
        // the header spinner.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(LogUtil.IM, ChatDescActivity.class.getName() + ":onResume");
        // Runs on every resume while firstTime is false.
        if (!firstTime) {
            updateUserInfo(false);
        }
    }

    @Override
    public void onRightClick(TitleBar bar) {}

    @Override
    public void onTitleClick(TitleBar bar) {}

    public void scrollToBottom() {
        // Does nothing while auto-scroll is turned off. isAutoScrolling is set before the
        // empty-list check below.
        if (!shouldAutoScroll) return;

        isAutoScrolling = true;
        int headerCount = mRecyclerView.getHeaderViewsCount();
        int itemCount = 0;

        // 检查数据是否准备好
        if (mAdapter != null) {
            itemCount = mAdapter.getItemCount();
        }

        // 如果没有数据，直接返回
        if (itemCount == 0) {
            return;
        }

        // The position counts header views. One header and 20 messages give position 20, the last
        // message.
        int targetPosition = headerCount + itemCount - 1;

        // 滚动到最后一项，并设置底部对齐
        layoutManager.scrollToPositionWithOffset(targetPosition, Integer.MIN_VALUE);

        // A second step with the same target runs 50 ms later, after the first scroll has been
        // laid out.
        mRecyclerView.postDelayed(new b(targetPosition, 2, this), 50L);
    }

    public void showItemGuide() {
        // The guide needs both a layout manager and an adapter. Otherwise nothing is scheduled.
        if (mRecyclerView.getLayoutManager() == null || mAdapter == null) {
            return;
        }
        // The 500 ms delay gives the list time to lay out its rows before the guide looks for
        // them.
        mRecyclerView.postDelayed(new ChatDescRunnable(this, 0), 500L);
    }

    /**
     * 显示红包引导
     */
    public void showRedGuide(int guideType, View targetView) {
        // 如果guideView已经存在，不重复添加
        if (guideRedView != null) {
            // Only one red-packet guide overlay exists at a time. Each listener removes the view
            // and clears the field, which lets a later call add a new one.
            LogUtil.e("GuideView", "guideView已经存在");
            return;
        }

        // 如果目标视图无效，直接返回
        if (guideType == 0 && targetView == null) {
            // 取地雷红包按钮的view
            targetView = getRedPacketButtonView(RedPacketType.BOOBY_TRAP);
            // For type 0 with no view given, the booby-trap packet button is used. The guide is
            // skipped when that button is not shown.
            if (targetView == null) {
                LogUtil.e("GuideView", "地雷红包按钮不可见，不显示引导");
                return;
            }
        }

        if (guideType == 1) {
            // Type 1 always targets the send-red-packet button and ignores the view passed in. It
            // must be visible.
            targetView = ivReadPacket;
            if (targetView == null || targetView.getVisibility() != View.VISIBLE) {
                LogUtil.e("GuideView", "发红包按钮不可见，不显示引导");
                return;
            }
        }

        // 找到根布局
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();

        // 创建GuideView
        guideRedView = new GuideView(getActivity(), targetView);

        // 根据引导类型配置GuideView
        if (guideType == 0) {
            // 红包列表引导
            guideRedView.setHintText(getString(R.string.s_guide_red_list)).setHintPosition(GuideView.HintPosition.REVERSE).setShowFingerOnHole(false).setIvLineAlignment(GuideView.LineAlignment.END).setIvLineMarginRight(16).showNextButton(false);
        } else {
            // 底部发红包引导
            guideRedView.setHintText(getString(R.string.s_guide_bottom_red)).setHintPosition(GuideView.HintPosition.REVERSE).setShowFingerOnHole(false).setIvLineAlignment(GuideView.LineAlignment.END).setIvLineMarginRight(16).showNextButton(true);  // 发红包需要显示下一步按钮
        }


        // 设置监听器 - 统一处理逻辑
        guideRedView.setOnGuideListener(new GuideView.OnGuideListener() {
            @Override
            public void onNext() {
                LogUtil.e("GuideView", "点击了下一步");
                // The overlay is removed from the decor view before the field is cleared, because
                // the field is what locates the view.
                decorView.removeView(getGuideRedView(ChatDescActivity.this));
                clearGuideRedView(ChatDescActivity.this);
                if (guideType == 0) {
                    // 红包列表引导下一步
                    if (getSpUtils(ChatDescActivity.this) != null) {
                        getSpUtils(ChatDescActivity.this).d(3, "need_guide_step", false);
                    }
                    showDefaultRedList(ChatDescActivity.this);
                } else if (guideType == 1) {
                    // 发红包引导下一步
                    if (getSpUtils(ChatDescActivity.this) != null) {
                        getSpUtils(ChatDescActivity.this).d(3, "need_send_guide_step", false);
                    }
                    showSendGuideNextStep(ChatDescActivity.this);
                }
            }

            @Override
            public void onSkip() {
                LogUtil.e("GuideView", "点击了跳过");
                // 跳过引导
                decorView.removeView(getGuideRedView(ChatDescActivity.this));
                clearGuideRedView(ChatDescActivity.this);
                if (getSpUtils(ChatDescActivity.this) != null) {
                    if (guideType == 0) {
                        // Skip clears the whole need_guide or need_send_guide flag. Next and
                        // target click only clear the matching step flag.
                        getSpUtils(ChatDescActivity.this).f("need_guide", false, false);
                    } else if (guideType == 1) {
                        getSpUtils(ChatDescActivity.this).f("need_send_guide", false, false);
                    }
                }
            }

            @Override
            public void onTargetClick() {
                LogUtil.e("GuideView", "点击了高亮区域");
                // 点击高亮区域
                decorView.removeView(getGuideRedView(ChatDescActivity.this));
                clearGuideRedView(ChatDescActivity.this);
                if (guideType == 0) {
                    if (getSpUtils(ChatDescActivity.this) != null) {
                        getSpUtils(ChatDescActivity.this).d(3, "need_guide_step", false);
                    }
                    // Tapping the highlighted area on the list guide opens the booby-trap packet
                    // directly instead of the default list.
                    handleRedPacketClick(ChatDescActivity.this, RedPacketType.BOOBY_TRAP);
                } else if (guideType == 1) {
                    if (getSpUtils(ChatDescActivity.this) != null) {
                        getSpUtils(ChatDescActivity.this).d(3, "need_send_guide_step", false);
                    }
                    showSendGuideNextStep(ChatDescActivity.this);
                }
            }

        });

        // 添加到根布局
        decorView.addView(guideRedView);

        LogUtil.e("GuideView", "GuideView已添加，targetView: " + targetView.getClass().getSimpleName());
    }

    private GuideView guideRedView;

    /**
     * 红包类型
     */
    public enum RedPacketType {
        GUESS("guess", R.drawable.ic_guess_red_packet),
        SIZE("size", R.drawable.ic_size_red_packet),
        /**
         * BOOBY_TRAP and RED share one icon; only the type string tells them apart.
         */
        BOOBY_TRAP("booby_trap", R.drawable.list_red_packet_count),
        RED("red", R.drawable.list_red_packet_count);

        private String type;
        private int iconRes;

        RedPacketType(String type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * 红包数据
     */
    public static class RedPacketData {
        public RedPacketType type;
        public int count;
        /**
         * Not set by the constructor, so it stays null until a button is bound to this entry.
         */
        public View buttonView;

        public RedPacketData(RedPacketType type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    // 引导模式状态管理

    private boolean isGuideMode = false;
    private final List<Message> pendingMessagesDuringGuide = new ArrayList<>();

    private void updateRedPacketDisplay(int guessCount, int sizeCount, int boobyTrapCount) {
        // 防止负数
        this.guessCount = Math.max(0, guessCount);
        this.sizeCount = Math.max(0, sizeCount);
        this.boobyTrapCount = Math.max(0, boobyTrapCount);
        StringBuilder builder = new StringBuilder("updateRedPacketDisplay: 竞猜=").append(this.guessCount)
                .append(", 大小=").append(this.sizeCount).append(", 地雷=");
        ModelHelpers.appendAndLog(this.boobyTrapCount, LogUtil.IM, builder);

        // 更新新的数据管理结构
        if (redPacketDataMap != null) {
            // All three counts are written before the visible list is rebuilt, and the list is
            // rebuilt before button visibility is updated. Visibility is read from that list.
            updateRedPacketData(RedPacketType.GUESS, this.guessCount);
            updateRedPacketData(RedPacketType.SIZE, this.sizeCount);
            updateRedPacketData(RedPacketType.BOOBY_TRAP, this.boobyTrapCount);
            rebuildVisibleRedPacketsList();
            updateRedPacketButtonsVisibility();
        }

        int isServerSide;
        // The first argument to setGroupInfo is 100 when any packet count is above zero, else 0.
        // For example, 0 + 0 + 1 gives 100.
        if ((this.guessCount + this.sizeCount + this.boobyTrapCount) > 0) isServerSide = 100;
        else isServerSide = 0;
        setGroupInfo(isServerSide, chatDataForChatList.groupType, isNewbie);
    }

    @Override
    public void onPlayVideoClick(int position) {
        int headerViewsCount = mRecyclerView.getHeaderViewsCount();
        Message msg = (Message) mAdapter.getItem(position);

        if (msg.getContentType() == 110) {
            EX ex = JsonParserUtil.safeExParseFromMessage(msg);
            CustomElem customElem = msg.getCustomElem();

            // The last viewed id is saved before the player starts, even if the player is then
            // closed at once.
            if (ex.getType() == 20) { //视频推荐

                //标记已读
                LoginLogic.saveLastViewedMessageId(msg.getClientMsgID());

                // The custom element's data is parsed as a video bean. Its memo serves as the
                // video source, and the result comes back under request code 1020.
                GetVideoListApi.Bean videoItem = GsonUtils.fromJson(customElem.getData(), GetVideoListApi.Bean.class);
                //获取视频名称
                String videoName = videoItem.getMemo();
                //启动视频播放界面
                new VideoPlayActivity.Builder().setVideoSource(videoItem.getMemo()).setVideoId(String.valueOf(videoItem.getId())).setSpecialVideo(true).setAutoOver(true).startForResult(this, 1020);
            }
        }
    }

    @Override
    public void onContentLongClick(View view, int position) {

        int headerViewsCount = mRecyclerView.getHeaderViewsCount();
        // The position is passed to the adapter as given, without subtracting header views.
        Message msg = (Message) mAdapter.getItem(position);

        // 支持文本消息和高级文本消息的长按事件
        if (msg.getContentType() == 101 || msg.getContentType() == 1519) {
            //判断是自己发送还是  群聊
            if (ChatLogic.isSentByMe(msg.getSendID())) {//判断是自己发送
                messageMenuManager.showMenu(view, msg);
            } else {//别人的消息
                //是群聊
                if (chatDataForChatList.chatType == 3 && groupInfo != null) {
                    //判断是否是群主
                    if (groupInfo.getOwnerUserID().equals(LoginLogic.getUserID())) {
                        messageMenuManager.showMenu(view, msg);
                    } else {
                        // A group member who is neither sender nor owner gets an admin menu chosen
                        // by canDelete and canPin. An admin with neither right gets no menu at
                        // all.
                        if (isAdmin) {
                            //是群管理员
                            if (canDelete && canPin) {
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextAdmin());
                            } else if (canDelete) {
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextAdminNoPin());
                            } else if (canPin) {
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextAdminNoDelete());
                            }
                        } else {
                            //既不是管理员，也不是自己发送的，则不显示删除和置顶菜单
                            messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextMessageNotMe());
                        }
                    }
                } else {
                    //不是群聊，则不显示删除和置顶菜单
                    messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextMessageNotMe());
                }
            }
        }
        // 支持图片消息的长按事件
        else if (msg.getContentType() == 102) {
            //判断是自己发送还是  群聊
            if (ChatLogic.isSentByMe(msg.getSendID())) {//判断是自己发送
                // 我发送的图片消息：包含"转发"、"多选"、"引用"、"收藏"、"撤回"、"删除"
                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessage());
            } else {//别人的消息
                //是群聊
                if (chatDataForChatList.chatType == 3 && groupInfo != null) {
                    //判断是否是群主
                    if (groupInfo.getOwnerUserID().equals(LoginLogic.getUserID())) {
                        // 群主的图片消息：包含"转发"、"多选"、"引用"、"收藏"、"撤回"、"删除"
                        messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessage());
                    } else {
                        // Same rule as for text: owner and sender share the full menu, and admin
                        // menus depend on the delete and pin rights.
                        if (isAdmin) {
                            //是群管理员
                            if (canDelete && canPin) {
                                // 管理员图片消息：包含"转发"、"多选"、"引用"、"收藏"、"删除"、"置顶"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageAdmin());
                            } else if (canDelete) {
                                // 管理员图片消息（无置顶和撤回）：包含"转发"、"多选"、"引用"、"收藏"、"删除"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageNoPin());
                            } else if (canPin) {
                                // 管理员图片消息（无删除）：包含"转发"、"多选"、"引用"、"收藏"、"置顶"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageAdminNoDelete());
                            }
                        } else {
                            //既不是管理员，也不是自己发送的：包含"转发"、"多选"、"引用"、"收藏"
                            messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageNotMe());
                        }
                    }
                } else {
                    //不是群聊，则不显示删除和置顶菜单：包含"转发"、"多选"、"引用"、"收藏"
                    messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageNotMe());
                }
            }
        }
        // 支持视频消息的长按事件
        else if (msg.getContentType() == 104) {
            //判断是自己发送还是  群聊
            if (ChatLogic.isSentByMe(msg.getSendID())) {//判断是自己发送
                // 根据视频菜单规则显示对应的菜单
                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessage());
            } else {//别人的消息
                //是群聊
                if (chatDataForChatList.chatType == 3 && groupInfo != null) {
                    //判断是否是群主
                    if (groupInfo.getOwnerUserID().equals(LoginLogic.getUserID())) {
                        // 群主的视频消息：包含"转发"、"多选"、"引用"、"收藏"、"撤回"、"删除"
                        messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessage());
                    } else {
                        // Same rule as for images. A non-group chat, or a group whose groupInfo
                        // has not loaded yet, falls back to the NotMe menu.
                        if (isAdmin) {
                            //是群管理员
                            if (canDelete && canPin) {
                                // 管理员视频消息：包含"转发"、"多选"、"引用"、"收藏"、"删除"、"置顶"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageAdmin());
                            } else if (canDelete) {
                                // 管理员视频消息（无置顶）：包含"转发"、"多选"、"引用"、"收藏"、"删除"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageAdminNoPin());
                            } else if (canPin) {
                                // 管理员视频消息（无删除）：包含"转发"、"多选"、"引用"、"收藏"、"置顶"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageAdminNoDelete());
                            }
                        } else {
                            //既不是管理员，也不是自己发送的：包含"转发"、"多选"、"引用"、"收藏"
                            messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageNotMe());
                        }
                    }
                } else {
                    //不是群聊，则不显示删除和置顶菜单：包含"转发"、"多选"、"引用"、"收藏"
                    messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageNotMe());
                }
            }

        }
    }

}
