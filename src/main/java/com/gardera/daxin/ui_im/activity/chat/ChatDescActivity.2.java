package com.gardera.daxin.ui_im.activity.chat;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.ClaimVideoRewardApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.redPacket.RedPacketCountApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.dialog.VideoHintDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.GroupInfo;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatDescActivity extends AppActivity implements BaseAdapter.OnChildClickListener, OnRefreshListener, ChatDescAdapter.OnItemContentClickListener {

    private boolean isAdmin = false;
    private LinearLayout  llContent;
    private String isNewbie ="0";
    private boolean isAll = false;
    private int guessCount = 0;      // 竞猜红包数量
    private int sizeCount = 0;       // 大小红包数量
    private int boobyTrapCount = 0;  // 炸弹红包数量
    private Map<Integer, List<Integer>> grabbedPacketsMap = new HashMap<>(); // 缓存已抢红包IDs
    private boolean isBottomPanelVisible = false;
    private boolean isKeyboardVisible = false;
    private int keyboardHeight = 0;

    private LinearLayout ll_create_group;
    private LinearLayout ll_group_notice_top;

    public GroupInfo groupInfo;

    private EditText et_content;

    private InitializeApi.Bean initBean;


    private ChatListToDesc chatDataForChatList;


    // 红包类型枚举
    public enum RedPacketType {
        /**
         * The type string and icon are fixed per type. BOOBY_TRAP and RED share the same icon.
         */
        GUESS("guess", R.drawable.ic_guess_red_packet),
        SIZE("size", R.drawable.ic_size_red_packet),
        BOOBY_TRAP("booby_trap", R.drawable.list_red_packet_count),
        RED("red", R.drawable.list_red_packet_count);

        RedPacketType(String type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }



        private int iconRes;
        private String type;

        public String getType() {
            return type;
        }
    }



    // 根据消息获取红包类型（type 或 redPacketType 任一匹配即可）
    private RedPacketType getRedPacketTypeFromMsg(RedPacketMsgBody redPacketMsgBody) {
        // Either field may carry the code. Checks run in the order 5, 2, 1, so a message with type
        // 1 and redPacketType 5 is classed as GUESS. Any other code falls back to RED.
        if (redPacketMsgBody.getType() == 5 || redPacketMsgBody.getRedPacketType() == 5) {
            return RedPacketType.GUESS;
        } else if (redPacketMsgBody.getType() == 2 || redPacketMsgBody.getRedPacketType() == 2) {
            return RedPacketType.SIZE;
        } else if (redPacketMsgBody.getType() == 1 || redPacketMsgBody.getRedPacketType() == 1) {
            return RedPacketType.BOOBY_TRAP;
        }

        // 默认返回普通红包
        return RedPacketType.RED;
    }



    /**
     * 检查红包数量，用于动态更新UI
     */
    private void getRedPackets() {
        // Nothing is fetched until initBean exists, or when its status is 1.
        if (this.initBean == null || this.initBean.getStatus() == 1) return;
        if (this.groupInfo != null) {
            EX ex = GsonUtils.fromJson(this.groupInfo.getEx(), EX.class);
            // A group with status 2 gets setGroupInfo with 0 and skips the count request.
            if (groupInfo!=null&&groupInfo.getStatus()!=null&&groupInfo.getStatus().intValue() == 2){
                setGroupInfo(0, chatDataForChatList.groupType, isNewbie);
                return;
            }
            // Group type 1 never requests red packet counts.
            if (chatDataForChatList.groupType != 1) {
                EasyHttp.post(this).api(new RedPacketCountApi().setGroupInviteCode(ex.getInvite()))
                        .request(new HttpCallbackProxy<HttpData<RedPacketCountApi.Bean>>(this) {

                            @Override
                            public void onHttpFail(@NonNull Throwable throwable) {
                                Toaster.b(R.string.http_network_error);
                            }

                            @Override
                            public void onHttpSuccess(@NonNull HttpData<RedPacketCountApi.Bean> result) {
                                if (result.getCode() == 200 && result.getData() != null) {
                                    // A server limit of 0 is replaced by 50.
                                    ChatDescActivity.setLimit(ChatDescActivity.this, result.getData().getGrpLimit() == 0 ? 50 : result.getData().getGrpLimit());
                                    int guess = result.getData().getGuessRedPacketCount();
                                    int size = result.getData().getLuckRedPacketCount();
                                    int boobyTrap = result.getData().getRedPacketCount();
                                    ChatDescActivity.updateRedPacketCounts(ChatDescActivity.this, guess, size, boobyTrap);
                                    // The booby-trap guide appears only if the guide isn't
                                    // dismissed, a booby-trap packet exists, red packets are
                                    // enabled, need_guide is set at step 2, and the stored guide
                                    // group matches this chat's revGroupID.
                                    if (!ChatDescActivity.isGuideDismissed(ChatDescActivity.this) && ChatDescActivity.getBoobyTrapCount(ChatDescActivity.this) > 0 && ChatDescActivity.isRedPacketEnabled(ChatDescActivity.this) && ChatDescActivity.getSpUtils(ChatDescActivity.this).a.getBoolean("need_guide", false) && ChatDescActivity.getSpUtils(ChatDescActivity.this).a.getInt("need_guide_step", 0) == 2 && ChatDescActivity.getSpUtils(ChatDescActivity.this).c("guide_group_id").equals(ChatDescActivity.getChatDataForChatList(ChatDescActivity.this).revGroupID)) {
                                        View view = ChatDescActivity.this.getRedPacketButtonView(ChatDescActivity.RedPacketType.BOOBY_TRAP);
                                        if (view != null) ChatDescActivity.this.showRedGuide(0, view);
                                    }
                                    // Visibility 0 is View.VISIBLE. The send guide has the same
                                    // step-2 and group-match requirements.
                                    if (!ChatDescActivity.isGuideDismissed(ChatDescActivity.this) && ChatDescActivity.isRedPacketEnabled(ChatDescActivity.this) && ChatDescActivity.getSendGuideView(ChatDescActivity.this).getVisibility() == 0 && ChatDescActivity.getSpUtils(ChatDescActivity.this).a.getBoolean("need_send_guide", false) && ChatDescActivity.getSpUtils(ChatDescActivity.this).a.getInt("need_send_guide_step", 0) == 2 && ChatDescActivity.getSpUtils(ChatDescActivity.this).c("guide_group_id").equals(ChatDescActivity.getChatDataForChatList(ChatDescActivity.this).revGroupID))
                                        ChatDescActivity.this.showRedGuide(1, null);
                                    // Guide state is updated after both checks on every successful
                                    // response, whether or not a guide was shown.
                                    ChatDescActivity.updateGuideState(ChatDescActivity.this);
                                } else {
                                    // A non-200 code or missing data shows the server message
                                    // instead.
                                    Toaster.d(result.getMessage());
                                }

                            }
                        });
            }
        }
    }

    // 获取类型代码（用于记录）
    private int getTypeCode(RedPacketType type) {
        // These codes mirror getRedPacketTypeFromMsg and are the keys of grabbedPacketsMap. RED
        // and any unknown type map to 0.
        switch (type) {
            case GUESS: return 5;
            case SIZE: return 2;
            case BOOBY_TRAP: return 1;
            case RED:
            default: return 0;
        }
    }


    private void gotoChat(String userid) {

        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM, "code = " + code + " error = " + error);
            }

            @Override
            public void onSuccess(ConversationInfo data) {

                ChatListToDesc chatListToDesc = new ChatListToDesc();
                if (data == null || data.getConversationID() == null) {
                    // With no existing conversation, the ID is derived from the user ID and
                    // session type 1. Name and avatar stay unset.
                    String roomId = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(userid, 1);
                    chatListToDesc.conversationID = roomId;
                } else {
                    chatListToDesc.conversationID = data.getConversationID();
                    chatListToDesc.sendName = data.getShowName();
                    chatListToDesc.revAvatar = data.getFaceURL();
                }
                // Opening always uses chat type 1 for this user, whichever branch supplied the ID.
                chatListToDesc.chatType = 1;
                chatListToDesc.revUserID = userid;
                start(ChatDescActivity.this, chatListToDesc);
            }
        }, userid, 1);


    }

    /**
     * 发放视频奖励
     */
    private void grantReward(String amount) {
        ((PostRequest) EasyHttp.post(this).api(new ClaimVideoRewardApi()
                .setId(Integer.parseInt(amount)))).request(new HttpCallbackProxy<HttpData<ClaimVideoRewardApi.Bean>>(this) {


            @Override
            public void onHttpSuccess(@NonNull HttpData<ClaimVideoRewardApi.Bean> result) {
                if (result.getCode() == 200 && result.getData() != null) {
                    // The dialog shows the amount returned by the server, not the value passed in,
                    // which was sent as the id.
                    new VideoHintDialog.Builder(ChatDescActivity.this, result.getData().getAmount())
                            .setListener(new VideoHintDialog.OnListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {


                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    toast(result.getMessage());
                }
            }

            @Override
            public void onHttpFail(@NonNull Throwable throwable) {
                // The base handling runs first, then the network error toast is added.
                super.onHttpFail(throwable);
                throwable.printStackTrace();
                toast(getString(R.string.http_network_error));
            }
        });
    }

    /**
     * These static helpers give callbacks and other classes access to instance members of a given
     * activity.
     */
    public static void scrollToPositionAndWait3(ChatDescActivity instance, int i, Runnable runnable) {
        instance.onScrollToPositionAndWait(i,runnable);
    }

    public static LinearLayout getLlCreateGroup(ChatDescActivity instance) {
        return instance.ll_create_group;
    }

    public static void setAdmin(ChatDescActivity instance) {
        instance.isAdmin = true;
    }

    public static void updateRedPacketCounts(ChatDescActivity instance, int guess, int size, int boobyTrap) {
        instance.updateRedPacketDisplay(guess,size,boobyTrap);
    }

    // 检查是否已抢该红包
    private boolean hasGrabbedPacket(RedPacketType type, int packetId) {
        int typeCode = getTypeCode(type);
        List<Integer> ids = grabbedPacketsMap.get(typeCode);
        // A type with no cached list counts as not grabbed.
        return ids != null && ids.contains(packetId);
    }


    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && et_content != null) {
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        }
        // 重置键盘状态标志
        if (isKeyboardVisible) {
            isKeyboardVisible = false;
            keyboardHeight = 0;
            // 如果底部面板也没有显示，恢复按钮位置
            if (!isBottomPanelVisible) {
                resetFloatingButtonsPosition();
            }
        }
    }

    public static void animateConversationStatus(ChatDescActivity instance, ValueAnimator valueAnimator) {
        instance.updateConversationStatus(valueAnimator);
    }

    public static LinearLayout getLlGroupNoticeTop(ChatDescActivity instance) {
        return instance.ll_group_notice_top;
    }

    public static void setAll(ChatDescActivity instance, boolean isAll) {
        instance.isAll = isAll;
    }

    /**
     * 增加对应类型的红包计数
     */
    private void increaseRedPacketCount(RedPacketType type, int packetId) {

        // The before and after counts are logged around the increment. RED changes no count but
        // still refreshes the display.
        int before = getCountByType(type);
        LogUtil.e("increaseRedPacketCount", "increaseRedPacketCount before: " + type.name() + " = " + before + ", packetId=" + packetId);

        // 增加相应计数
        switch (type) {
            case GUESS:
                guessCount++;
                break;
            case SIZE:
                sizeCount++;
                break;
            case BOOBY_TRAP:
                boobyTrapCount++;
                break;
            case RED:
            default:
                // 普通红包不增加计数
                break;
        }

        int after = getCountByType(type);
        LogUtil.e(LogUtil.IM, "increaseRedPacketCount after: " + type.name() + " = " + after);

        // 更新UI
        updateRedPacketDisplay(guessCount, sizeCount, boobyTrapCount);
    }

    private void initBottom() {
        // 1. 输出llContent的布局信息
        llContent.post(new Runnable() {
            @Override
            public void run() {
                // This is posted so the heights below are read after the first layout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                LogUtil.e(LogUtil.IM, "📐 内容布局 | height:" + params.height
                        + " | weight:" + params.weight
                        + " | 实际高度:" + ChatDescActivity.getLlContent(ChatDescActivity.this).getHeight());

                // 2. 检查RecyclerView尺寸
                if (ChatDescActivity.getRecyclerView(ChatDescActivity.this) != null) {
                    LogUtil.e(LogUtil.IM, "📐 RecyclerView | 高度:" + ChatDescActivity.getRecyclerView(ChatDescActivity.this).getHeight()
                            + " | 是否在测量中:" + ChatDescActivity.getRecyclerView(ChatDescActivity.this).isLayoutRequested());

                    // 3. 检查视图树中的高度
                    LogUtil.e(LogUtil.IM, "🌳 视图树高度检查: ");
                    LogUtil.e(LogUtil.IM, "   - 根布局: " + getWindow().getDecorView().getHeight());
                    LogUtil.e(LogUtil.IM, "   - 内容根布局(llContent): " + ChatDescActivity.getLlContent(ChatDescActivity.this).getHeight());
                    LogUtil.e(LogUtil.IM, "   - RecyclerView: " + ChatDescActivity.getRecyclerView(ChatDescActivity.this).getHeight());
                    LogUtil.e(LogUtil.IM, "   - 底部输入栏: " + ChatDescActivity.getLlChatDescBottom(ChatDescActivity.this).getHeight());
                }
            }
        });

        // 记录llContent的原始高度
        llContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The original height is recorded only once, on the first layout with a non-zero
                // height. The listener stays attached and rechecks on every pass.
                if (ChatDescActivity.getOriginalContentHeight(ChatDescActivity.this) == 0 && ChatDescActivity.getLlContent(ChatDescActivity.this).getHeight() > 0) {
                    ChatDescActivity.setOriginalContentHeight(ChatDescActivity.this, ChatDescActivity.getLlContent(ChatDescActivity.this).getHeight());
                    LogUtil.e(LogUtil.IM, "📐 记录llContent原始高度: " + ChatDescActivity.getOriginalContentHeight(ChatDescActivity.this));
                }
            }
        });

        final View rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 使用成员变量而不是局部变量
            private int mLastKeyboardHeight = 0;
            private int mStatusBarHeight = 0;
            private int mTitleBarHeight = 0;
            private boolean mIsSpecialDevice = false;

            @Override
            public void onGlobalLayout() {
                // 检测是否是特殊设备
                if (!mIsSpecialDevice) {
                    String manufacturer = Build.MANUFACTURER.toLowerCase();
                    String brand = Build.BRAND.toLowerCase();
                    // Matching is by substring on lowercased names, so any manufacturer or brand
                    // containing "mi" also counts as special. Once true, this is never rechecked;
                    // while false, it is recomputed on every layout pass.
                    mIsSpecialDevice = manufacturer.contains("xiaomi") || manufacturer.contains("mi") ||
                            manufacturer.contains("huawei") || manufacturer.contains("honor") ||
                            manufacturer.contains("nubia") || brand.contains("xiaomi") ||
                            brand.contains("mi") || brand.contains("huawei") ||
                            brand.contains("honor") || brand.contains("nubia");
                }

                // 1. 获取状态栏高度（只在第一次获取）
                if (mStatusBarHeight == 0) {
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                }

                // 2. 获取titleBar高度
                if (mTitleBarHeight == 0 && ChatDescActivity.getChatTitleBar(ChatDescActivity.this) != null) {
                    mTitleBarHeight = ChatDescActivity.getChatTitleBar(ChatDescActivity.this).getHeight();
                }

                // 3. 如果正在动画中，不处理键盘事件
                if (ChatDescActivity.isInAnimation(ChatDescActivity.this)) {
                    return;
                }

                // 4. 计算键盘高度
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getHeight();

                // 非特殊设备需要减去状态栏高度
                int keypadHeight = 0;
                // Special devices take the keyboard height as screenHeight - r.bottom, while
                // others also subtract the status bar. For example, with screen 2400, r.bottom
                // 1500 and status bar 80, the result is 900 on the special path and 820 on the
                // other.
                if (mIsSpecialDevice) {
                    // 小米设备：简单计算法
                    keypadHeight = screenHeight - r.bottom;

                    // 小米设备：第一次键盘显示时调整布局
                    if (mLastKeyboardHeight == 0 && keypadHeight > 200) {
                        LinearLayout.LayoutParams contentParams =
                                (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                        contentParams.height = 0;  // 让weight生效
                        contentParams.weight = 1.0f;
                        ChatDescActivity.getLlContent(ChatDescActivity.this).setLayoutParams(contentParams);
                        ChatDescActivity.getLlContent(ChatDescActivity.this).requestLayout();
                    }
                } else {
                    // 其他设备：标准计算法
                    keypadHeight = screenHeight - r.bottom - mStatusBarHeight;
                }

                // 5. 检查键盘高度是否已经变化
                if (Math.abs(keypadHeight - mLastKeyboardHeight) > 10) { // 允许10px的误差
                    mLastKeyboardHeight = keypadHeight; // 更新缓存

                    LogUtil.e(LogUtil.IM, "🎹 键盘状态变更 | 高度:" + keypadHeight +
                            " | 可见底:" + r.bottom + " | 屏幕高:" + screenHeight +
                            " | 设备:" + Build.MANUFACTURER + " | 特殊设备:" + mIsSpecialDevice);

                    // 键盘弹出
                    if (!ChatDescActivity.isInAnimation(ChatDescActivity.this) && keypadHeight > 200) {
                        int inputTypeHeight = ChatDescActivity.getLlChatDescBottom(ChatDescActivity.this).getHeight();
                        // 10dp is rounded to pixels. At density 2.75 this gives 28.
                        int gap = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);

                        if (mIsSpecialDevice) {
                            // 小米设备：动态调整llContent高度
                            // 使用系统坐标计算法：r.bottom - titleBarHeight - inputTypeHeight - gap
                            int contentHeight = r.bottom - mTitleBarHeight - inputTypeHeight - gap;
                            if (contentHeight < 0) contentHeight = 0;

                            LinearLayout.LayoutParams contentParams =
                                    (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                            contentParams.height = contentHeight;
                            // Weight 0 lets the fixed height take effect instead of sharing space.
                            contentParams.weight = 0.0f;
                            ChatDescActivity.getLlContent(ChatDescActivity.this).setLayoutParams(contentParams);

                            LogUtil.e(LogUtil.IM, "⚡ 小米设备设置llContent高度: " + contentParams.height +
                                    " | 键盘:" + keypadHeight +
                                    " | 可用高度:" + contentHeight);
                        } else {
                            // 其他设备：也动态调整llContent高度（和小米一样）
                            int adjustedHeight = screenHeight - keypadHeight - mTitleBarHeight - inputTypeHeight - gap;
                            if (adjustedHeight < 0) adjustedHeight = 0;

                            LinearLayout.LayoutParams contentParams =
                                    (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                            contentParams.height = adjustedHeight;
                            contentParams.weight = 0.0f;
                            ChatDescActivity.getLlContent(ChatDescActivity.this).setLayoutParams(contentParams);

                            LogUtil.e(LogUtil.IM, "⚡ 设置llContent高度: " + contentParams.height +
                                    " | 特殊设备:" + mIsSpecialDevice + " | 键盘:" + keypadHeight +
                                    " | 可用高度:" + adjustedHeight);
                        }

                        // The scroll is posted so it runs after the new height has been laid out.
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollToBottom();
                            }
                        });
                    }
                    // 键盘收起
                    else {
                        // 统一恢复：使用weight=1，让系统自动计算
                        LinearLayout.LayoutParams contentParams =
                                (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                        // Height 0 with weight 1 makes the LinearLayout give the content all
                        // remaining space again.
                        contentParams.height = 0;  // 让weight生效
                        contentParams.weight = 1.0f;
                        ChatDescActivity.getLlContent(ChatDescActivity.this).setLayoutParams(contentParams);

                        scrollToBottom();                    }

                    // 强制布局刷新
                    ChatDescActivity.getLlContent(ChatDescActivity.this).requestLayout();
                    if (ChatDescActivity.getRecyclerView(ChatDescActivity.this) != null) {
                        ChatDescActivity.getRecyclerView(ChatDescActivity.this).requestLayout();
                    }
                }
            }
        });
    }
}
