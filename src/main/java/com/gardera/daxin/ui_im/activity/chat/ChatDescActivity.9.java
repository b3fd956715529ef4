package com.gardera.daxin.ui_im.activity.chat;
import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.manager.StickyMessageManager;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.BrowserDialog;
import com.gardera.daxin.ui_im.dialog.ChatChargeDialog;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.RecordButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import io.openim.android.sdk.models.GroupInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Chat screen for one conversation, driven by the ChatListToDesc passed in. It wires scrolling,
 * the keyboard, the bottom panels and the typed shortcut dialogs. It is its own refresh,
 * child-click and item-content listener.
 */
public final class ChatDescActivity
        extends AppActivity
        implements BaseAdapter.OnChildClickListener,
        OnRefreshListener,
        ChatDescAdapter.OnItemContentClickListener {


    private TitleBar tb_chatDesc_titleBar;
    private ImageView iv_chatDesc_back;
    private TextView tv_chatDesc_titleName;
    private ImageView tv_chatDesc_more;
    private ShapeTextView tv_chatDesc_unReadNumber;
    private ImageView iv_chatDesc_notice;
    private WrapRecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private EditText et_content;
    private ShapeButton iv_chatDesc_send;
    private RecordButton btnAudio;
    private RelativeLayout bottom_layout;
    private LinearLayout llChat;
    private LinearLayout llContent, ll_create_group;
    private RelativeLayout rlExchange, rlContact, rlVideo, rlRedPacket, rlFile;
    private RelativeLayout rl_wallet;
    private LinearLayout rlEmotion;
    private LinearLayout ll_chatDesc_bottom;
    private LinearLayout llAdd;
    private LinearLayout llRedPacketContainer;
    private ImageView ivAudio, ivReadPacket;
    private ImageView ivEmo, ivAdd;
    private ImageView iv_go_bottom, iv_my_wallet, iv_go_tg, iv_menu_close;
    private ShapeTextView tv_balance;
    public GroupInfo groupInfo;
    private ChatDescAdapter mAdapter;
    private ChatListToDesc chatDataForChatList;
    private LinearLayoutManager layoutManager;
    private SoundEffectManager soundManager;
    private StickyMessageManager stickyManager;  // 粘性消息管理器
    private LinearLayout ll_group_notice_top, ll_group_content, ll_not_friend_menu;  // 群公告容器 + 菜单
    private LinearLayout ll_service_menu;  // 客服菜单
    private TextView tv_block_contact, tv_add_friend;  // 屏蔽联系人和申请添加好友
    private LinearLayout ll_coupon_count, ll_auto_count;  // 优惠券计数 + 自动计数
    private ShapeTextView tv_coupon_count, tv_auto_count, tv_income_amount, tv_income_coupon;  // 计数显示 + 收款金额 + 优惠券金额
    private RelativeLayout rl_wallet_return;  // 返回用户钱包
    private ShapeTextView tv_balance_return, tv_income_amount_return;  // 返回用户钱包信息
    private TextView tv_loss_amount_return;  // 输赢金额
    private ImageView iv_group_icon, iv_group_close;  // 群组图标 + 关闭按钮
    private TextView tv_group_title, tv_group_content;  // 群公告标题 + 内容
    private ShapeLinearLayout ll_bottom_content;
    private LinearLayout mChange;
    private WrapRecyclerView mRv;
    private SettingBar mTitle;
    private ShapeRelativeLayout mShow;
    private ImageView mIvShow;
    private ShapeLinearLayout mContent;
    private FrameLayout fl1;

    /**
     * The touch listener on the list does not call performClick, which is what the lint
     * suppression covers. The click still reaches the view because the listener returns false.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        ModelHelpers.appendAndLog(getWindow().getAttributes().softInputMode, LogUtil.IM,
                new StringBuilder("⚙️当前SoftInputMode: "));

        tb_chatDesc_titleBar = findViewById(R.id.tb_chatDesc_titleBar);
        llChat = findViewById(R.id.llChat);
        iv_chatDesc_back = findViewById(R.id.iv_chatDesc_back);
        tv_chatDesc_unReadNumber = findViewById(R.id.tv_chatDesc_unReadNumber);
        tv_chatDesc_titleName = findViewById(R.id.tv_chatDesc_titleName);
        tv_chatDesc_more = findViewById(R.id.tv_chatDesc_more);
        ll_not_friend_menu = findViewById(R.id.ll_not_friend_menu);
        tv_block_contact = findViewById(R.id.tv_block_contact);
        tv_add_friend = findViewById(R.id.tv_add_friend);
        iv_menu_close = findViewById(R.id.iv_menu_close);
        iv_chatDesc_notice = findViewById(R.id.iv_chatDesc_notice);
        ll_group_notice_top = findViewById(R.id.ll_group_notice_top);
        ll_group_content = findViewById(R.id.ll_group_content);
        ll_bottom_content = findViewById(R.id.ll_bottom_content);
        ll_service_menu = findViewById(R.id.ll_service_menu);
        ll_coupon_count = findViewById(R.id.ll_coupon_count);
        tv_coupon_count = findViewById(R.id.tv_coupon_count);
        ll_auto_count = findViewById(R.id.ll_auto_count);
        tv_auto_count = findViewById(R.id.tv_auto_count);
        tv_income_amount = findViewById(R.id.tv_income_amount);
        tv_income_coupon = findViewById(R.id.tv_income_coupon);
        rl_wallet_return = findViewById(R.id.rl_wallet_return);
        tv_balance_return = findViewById(R.id.tv_balance_return);
        tv_income_amount_return = findViewById(R.id.tv_income_amount_return);
        tv_loss_amount_return = findViewById(R.id.tv_loss_amount_return);
        iv_group_icon = findViewById(R.id.iv_group_icon);
        tv_group_title = findViewById(R.id.tv_group_title);
        tv_group_content = findViewById(R.id.tv_group_content);
        iv_group_close = findViewById(R.id.iv_group_close);



        mRecyclerView = findViewById(R.id.rv_chatDesc);
        mRefreshLayout = findViewById(R.id.rl_status_refresh);
        llContent = findViewById(R.id.llContent);
        ll_create_group = findViewById(R.id.ll_create_group);
        ll_chatDesc_bottom = findViewById(R.id.ll_chatDesc_bottom);
        rlExchange = findViewById(R.id.rlExchange);
        rlContact = findViewById(R.id.rlContact);
        rlVideo = findViewById(R.id.rlVideo);
        rlRedPacket = findViewById(R.id.rlRedPacket);
        rlFile = findViewById(R.id.rlFile);

        ivAudio = findViewById(R.id.ivAudio);
        ivReadPacket = findViewById(R.id.ivReadPacket);
        et_content = findViewById(R.id.et_content);
        btnAudio = findViewById(R.id.btnAudio);
        ivEmo = findViewById(R.id.ivEmo);
        ivAdd = findViewById(R.id.ivAdd);
        iv_chatDesc_send = findViewById(R.id.iv_chatDesc_send);

        bottom_layout = findViewById(R.id.bottom_layout);

        rlEmotion = findViewById(R.id.rlEmotion);
        llAdd = findViewById(R.id.llAdd);
        llRedPacketContainer = findViewById(R.id.ll_red_packet_container);
        iv_go_bottom = findViewById(R.id.iv_go_bottom);
        mContent = findViewById(R.id.ll_content_show);
        mRv = findViewById(R.id.rv_service_questions);
        mTitle = findViewById(R.id.sb_title_show);
        mChange = findViewById(R.id.sb_change_question);
        mShow = findViewById(R.id.rl_show_question);
        mIvShow = findViewById(R.id.iv_show);
        iv_go_tg = findViewById(R.id.iv_go_tg);
        fl1 = findViewById(R.id.fl1);
        rl_wallet = findViewById(R.id.rl_wallet);
        iv_my_wallet = findViewById(R.id.iv_my_wallet);
        tv_balance = findViewById(R.id.tv_balance);

        EventBus.getDefault().register(this);

        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager();
        mRecyclerView.setLayoutManager(layoutManager);

        // The "type" extra must hold a ChatListToDesc. Later lines read its chatType directly, so
        // a missing extra fails during setup.
        chatDataForChatList = (ChatListToDesc) getSerializable("type");

        // The adapter receives the input field and the chat data directly, so both must be
        // resolved before this line.
        mAdapter = new ChatDescAdapter(this, et_content, chatDataForChatList,this);
        // 设置列表内容点击监听
        mAdapter.setOnItemContentClickListener(this);
        // 设置文本失败项点击监听
        mAdapter.setOnChildClickListener(R.id.tv_cdItem_text_fail, this);
        mRecyclerView.setAdapter(mAdapter);

        // 初始化音效管理器
        soundManager = SoundEffectManager.getInstance(this);

        // 添加全局布局监听器，监听键盘弹出
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 检查键盘是否可见
                boolean isKeyboardVisible = !isKeyboardHidden(ChatDescActivity.this);
                // Layout changes that happen while the keyboard is hidden leave the listener
                // attached.
                if (isKeyboardVisible) {
                    // 键盘弹出，滚动到底部
                    scrollToBottom();
                    // 移除监听器，避免重复回调
                    getRecyclerView(ChatDescActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // 添加滚动监听器，检测用户是否手动滚动
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Adapter updates are paused for any non-idle state (dragging or settling) and
                // resumed only when scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时允许更新
                    getChatAdapter(ChatDescActivity.this).setAllowUpdates(true);
                    // 检查滚动停止时的位置，如果用户已经在底部，重新启用自动滚动
                    if (isRecyclerViewAtBottom(recyclerView)) {
                        setShouldAutoScroll(ChatDescActivity.this, true);
                    } else {
                        // 只有当没有新消息时才禁用自动滚动
                        if (!hasNewMessageArrived(ChatDescActivity.this)) {
                            setShouldAutoScroll(ChatDescActivity.this, false);
                        }
                    }
                } else {
                    // 滚动时暂停更新
                    getChatAdapter(ChatDescActivity.this).setAllowUpdates(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only when the list cannot move further up, that
                // is, when it is at the top.
                if (!recyclerView.canScrollVertically(-1)) {
                    // 已经滚动到顶部
                    getRefreshLayout(ChatDescActivity.this).setEnableRefresh(true);
                } else {
                    // 没有到顶部
                    getRefreshLayout(ChatDescActivity.this).setEnableRefresh(false);
                }
                // 记录用户滚动时间
                if (dy != 0) {
                    setLastUserScrollTime(ChatDescActivity.this, System.currentTimeMillis());
                }
            }
        });

        // 添加触摸监听器，检测用户是否与RecyclerView交互
        this.mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果用户点击了RecyclerView
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 检查触摸点是否在消息项上
                    if (isTouchOnMessageItem(ChatDescActivity.this, event)) {
                        // 触摸点在消息项上：清除选中状态
                        getChatAdapter(ChatDescActivity.this).clearSelectionFromOutside();
                    }

                    // 检查是否有任何面板（表情/功能面板）是打开的
                    boolean bottomLayoutVisible = getBottomLayout(ChatDescActivity.this).getVisibility() == View.VISIBLE;
                    boolean editTextFocused = isInputFocused(ChatDescActivity.this);

                    // An open panel takes priority. A tap that closes a panel leaves the input
                    // focus and keyboard as they are, and only a later tap clears them.
                    if (bottomLayoutVisible) {
                        // 有面板打开，先关闭面板
                        if (getPanelHelper(ChatDescActivity.this) == null) {
                            getBottomLayout(ChatDescActivity.this).setVisibility(View.GONE);
                        } else {
                            getPanelHelper(ChatDescActivity.this).hideBottomLayout(false);
                        }
                    } else if (editTextFocused) {
                        // 没有面板但有焦点，处理键盘
                        getInputEdit(ChatDescActivity.this).clearFocus();
                        // 隐藏键盘
                        hideSoftKeyboard(ChatDescActivity.this);

                        // 键盘已关闭且可以安全地滚动时滚动到底部
                        if (!isKeyboardVisible(ChatDescActivity.this)) {
                            if (canScrollToBottomSafely(ChatDescActivity.this)) {
                                performScrollToBottom(ChatDescActivity.this);
                            }
                        }
                    } else {
                        // 没有任何面板和焦点，且触摸空白区域
                        // 检查是否可以安全地滚动到底部
                        getInputEdit(ChatDescActivity.this).clearFocus();
                        if (canScrollToBottomSafely(ChatDescActivity.this)) {
                            performScrollToBottom(ChatDescActivity.this);
                        }
                    }

                    // 重置表情按钮为聊天表情图标
                    if (getEmojiButton(ChatDescActivity.this) != null) {
                        getEmojiButton(ChatDescActivity.this).setImageResource(R.drawable.chat_desc_face);
                    }
                }
                // Returning false lets the RecyclerView still receive the event, so scrolling and
                // item clicks keep working after this handling.
                return false;
            }
        });

        // 将 View onClick 统一处理
        setOnClickListener(
                R.id.iv_chatDesc_back,
                R.id.tv_chatDesc_more,
                R.id.sb_add_member,
                R.id.ll_coupon_count,
                R.id.iv_chatDesc_send,
                R.id.rlGallery,
                R.id.rlContact,
                R.id.rlExchange,
                R.id.iv_go_bottom,
                R.id.ll_auto_count,
                R.id.rlPhoto,
                R.id.rlVideo,
                R.id.rlRedPacket,
                R.id.rlFile,
                R.id.rlLocation,
                R.id.rl_wallet,
                R.id.rl_wallet_return,
                R.id.tv_block_contact,
                R.id.tv_add_friend,
                R.id.iv_menu_close,
                R.id.iv_group_close);

        // 初始化具体消息菜单管理器
        initMessageMenuManager();

        // 初始化红包按钮
        initRedPacketButtons();

        setNeedLoading(false);

        // 添加焦点变化监听器
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does nothing. Only gaining focus scrolls to the bottom.
                if (hasFocus) {
                    // 获得焦点时滚动到底部
                    scrollToBottom();
                }
            }
        });

        // 添加点击监听器
        et_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e(LogUtil.IM, "⚡ 输入框点击 - 立即处理");

                // 检查是否正在显示表情面板或功能面板
                if (getBottomLayout(ChatDescActivity.this) != null && getBottomLayout(ChatDescActivity.this).isShown()) {
                    // 关闭面板
                    getBottomLayout(ChatDescActivity.this).setVisibility(View.GONE);
                    if (getEmojiButton(ChatDescActivity.this) != null) {
                        getEmojiButton(ChatDescActivity.this).setImageResource(R.drawable.chat_desc_face);
                    }

                    // 设备兼容性检查和延迟
                    String manufacturer = Build.MANUFACTURER;
                    // Any manufacturer string containing "mi" in lower case takes the 80 ms
                    // delayed path. Both branches return, so the shared focus-and-keyboard code
                    // below runs only once per click.
                    if (manufacturer != null && (manufacturer.toLowerCase().contains("xiaomi") ||
                            manufacturer.toLowerCase().contains("mi"))) {
                        // 小米设备：延迟80ms显示键盘
                        getInputEdit(ChatDescActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getInputEdit(ChatDescActivity.this).requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.showSoftInput(getInputEdit(ChatDescActivity.this), InputMethodManager.SHOW_IMPLICIT);
                                }
                                scrollToBottom();
                            }
                        }, 80);
                        return;
                    } else {
                        // 其他设备：立即显示键盘
                        getInputEdit(ChatDescActivity.this).requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(getInputEdit(ChatDescActivity.this), InputMethodManager.SHOW_IMPLICIT);
                        }
                        scrollToBottom();
                        return;
                    }
                }

                // 普通情况（没有面板）：立即显示键盘
                getInputEdit(ChatDescActivity.this).requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(getInputEdit(ChatDescActivity.this), InputMethodManager.SHOW_IMPLICIT);
                }
                scrollToBottom();
            }
        });

        // 添加文本变化监听器
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when exactly one character was inserted and the whole field then
                // equals the shortcut, so typing "#" or "&" after other text never opens a dialog.
                if (count == 1 && !isShortcutDisabled(ChatDescActivity.this)) {
                    if (s.toString().equals("#")) {
                        // The dialog offers two actions: withdrawal (onCash) and recharge
                        // (onCharge).
                        new ChatChargeDialog.Builder(ChatDescActivity.this.getContext()).setListener(new ChatChargeDialog.OnListener() {
                            @Override
                            public void onCash(BaseDialog dialog) {
                                dialog.dismiss();
                                // Rebuilds the login bean from the stored login JSON on every tap
                                // instead of reusing an earlier copy; if it cannot be parsed to a
                                // bean, nothing further happens.
                                setLoginBean(ChatDescActivity.this, GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));

                                if (getLoginBean(ChatDescActivity.this) == null) {
                                    return;
                                }
                                // Withdrawal opens only once a transaction password exists;
                                // otherwise the user is first sent to set one.
                                if (getLoginBean(ChatDescActivity.this).isSetTransPassword()) {
                                    new BrowserDialog.Builder(ChatDescActivity.this).setTitle(getString(R.string.s_mine_item_withdraw)).setUrl(LoginLogic.getInitInternalH5() + "withdraw.html" + getUrlParams(ChatDescActivity.this), "").show();
                                } else {
                                    new SetPasswordDialog.Builder(ChatDescActivity.this).setListener(new SetPasswordDialog.OnListener() {
                                        @Override
                                        public void onCancel(BaseDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            dialog.dismiss();
                                            // With no phone number on the account, the user goes
                                            // to account binding before setting a password.
                                            if (TextUtils.isEmpty(getLoginBean(ChatDescActivity.this).getPhone())) {
                                                ThirdBindActivity.start(AppApplication.getInstance());
                                            } else {
                                                SetPasswordActivity.start(AppApplication.getInstance(), 3);
                                            }
                                        }
                                    }).show();
                                }
                            }

                            @Override
                            public void onCharge(BaseDialog dialog) {
                                dialog.dismiss();
                                new BrowserDialog.Builder(ChatDescActivity.this).setTitle(getString(R.string.s_mine_item_recharge)).setUrl(LoginLogic.getInitInternalH5() + "vip.html" + getUrlParams(ChatDescActivity.this), "").show();
                            }
                        }).show();
                    } else if (s.toString().equals("&") && getChatData(ChatDescActivity.this).chatType == 3 && groupInfo != null) {
                        new BaseMessageDialog.Builder(getContext()).setTitle(getString(R.string.s_chat_dialog_red_record_title)).setNoMessage(true)
                                .setConfirm(getString(R.string.s_chat_dialog_yes))
                                .setCancel(getString(R.string.s_chat_dialog_no))
                                .setListener(new BaseMessageDialog.OnListener() {
                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        dialog.dismiss();
                                        // The group ID goes into the separate second argument,
                                        // appended after the shared URL parameters.
                                        new BrowserDialog.Builder(ChatDescActivity.this).setTitle(getString(R.string.s_chat_red_record_title)).setUrl(LoginLogic.getInitInternalH5() + "record.html" + getUrlParams(ChatDescActivity.this), "&groupID=" + groupInfo.getGroupID()).show();
                                    }
                                }).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        LogUtil.e(LogUtil.IM, "传过来的数据：" + GsonUtils.toJson(chatDataForChatList));

        // Runs after the text watcher is attached and before the sticky message manager is
        // created, which needs the content view and the chat ID.
        initBottom();

        // 初始化粘性消息管理器
        stickyManager = new StickyMessageManager(
                getContentView(),
                chatDataForChatList.chatType == 1 ? chatDataForChatList.revUserID : chatDataForChatList.revGroupID,  // toUserId/groupId
                new com.google.firebase.c_2(22)
        );
        // 根据聊天类型尝试显示充值提示
        String entryPoint = null;
        // Only types 1, 3 and 4 map to a charge-hint entry point. Any other chat type shows no
        // hint.
        if (this.chatDataForChatList.chatType == 1) {
            entryPoint = "chat_desc_private";  // 私聊
        } else if (this.chatDataForChatList.chatType == 3) {
            entryPoint = "chat_desc_group";    // 群聊
        } else if (this.chatDataForChatList.chatType == 4) {
            entryPoint = "chat_desc_service";  // 客服
        }
        if (entryPoint != null) {
            ChargeHintManager.getInstance(this).tryShowChargeHint(entryPoint);
        }
    }

}
