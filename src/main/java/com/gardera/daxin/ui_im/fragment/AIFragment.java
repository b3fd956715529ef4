/*
 * Runs an AI chat screen: the user types a prompt, may pick a picture, and doAskAI saves the
 * prompt through ChatRepository, shows it with a thinking placeholder and posts an AIChatApi
 * request whose reply AskAIHttpListener saves and appends. Session messages and the date-grouped
 * history drawer are read on plain threads and handed back to the UI thread through runnables.
 * count supplies the id of each new adapter item, and isProcessing makes onClick ignore every
 * click until the reply or failure clears it. A global layout listener watches the visible window
 * height and swaps llContent between a fixed height and its weighted fill as the keyboard opens or
 * closes. initData relies on the views and the repository that initView sets up.
 */
package com.gardera.daxin.ui_im.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.app.TitleBarFragment;
import com.gardera.daxin.http.api_im.AIChatApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.MessageMenuManager;
import com.gardera.daxin.ui_im.DB.ChatMessage;
import com.gardera.daxin.ui_im.DB.ChatRepository;
import com.gardera.daxin.ui_im.DB.ChatSession;
import com.gardera.daxin.ui_im.DB.DateGroup;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.setting.ImageSelectActivity;
import com.gardera.daxin.ui_im.adapter.AIChatAdapter;
import com.gardera.daxin.ui_im.adapter.group.AiHistoryAdapter;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.LongTimeoutRequest;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AIFragment extends TitleBarFragment<MainActivity> {

    /**
     * Argument keys. The type key sets the initial currentType, which the send button reads on
     * every click.
     */
    private static final String INTENT_KEY_TYPE = "type";
    /**
     * A non-empty content argument sets isSimpleAsk, so that text is sent as a talk request once
     * the session's messages have loaded, without saving or showing it as a user message.
     */
    private static final String INTENT_KEY_CONTENT = "content";
    /**
     * An empty session id makes loadCurrentSessionMessages return at once, so no messages load and
     * no simple ask is sent.
     */
    private static final String INTENT_KEY_SESSION_ID = "session_id";

    /**
     * Request types: the value goes to AIChatApi, is saved with each message, and a session's
     * stored type is mapped back to one in loadChatSession.
     */
    public static final int INTENT_TYPE_TALK_TO_AI = 0;
    public static final int INTENT_TYPE_CREATE_PIC = 1;
    public static final int INTENT_TYPE_CREATE_VOICE = 2;
    public static final int INTENT_TYPE_CREATE_TEXT = 3;
    public static final int INTENT_TYPE_ANALYZE_PIC = 4;

    private DrawerLayout dl_ai_answer_drawer;
    private TitleBar tb_ai_titleBar;

    private ShapeLinearLayout ll_all;
    private LinearLayout llContent;

    private TextView tv_ai_answer_hint;
    private ImageView iv_ai_history;
    private ImageView iv_ai_back_main;

    private SmartRefreshLayout rl_status_refresh;
    private WrapRecyclerView rv_chatDesc, rv_ask_history;
    private LinearLayout llResult, ll_ai_chat_bottom;

    private ImageView iv_chat_ai_send;
    private ImageView iv_ai_take_photo;

    private EditText et_ai_content;
    private TextView tv_ai_result_title;

    private LinearLayoutManager linearLayoutManager;
    private AIChatAdapter mAdapter;
    private AiHistoryAdapter historyAdapter;

    private MessageMenuManager messageMenuManager;

    /**
     * Next id for an item added to mAdapter; every add in this file bumps it, and displayMessages
     * resets it to the adapter's item count.
     */
    private int count = 0;
    /**
     * Every save in this class and in the helper classes goes to the session held here at the
     * moment of the call.
     */
    private String currentSessionId;
    private int currentType = INTENT_TYPE_TALK_TO_AI;
    private ChatRepository chatRepository;
    /**
     * Filled on a background thread by fetchHistoryGroups and then given to historyAdapter on the
     * UI thread by applyHistoryData.
     */
    private List<DateGroup> dateGroups = new ArrayList<>();
    private View headerView;

    // 修改键盘处理相关变量：
    private ShapeRelativeLayout rl_ai_send_pic_menu;
    private ImageView iv_ai_send_pic;
    private ImageView iv_delete_ai_send_pic;

    /**
     * Only updateNavigationHeight writes this, after the navigation view has been measured.
     */
    private int mNavigationBarHeight = 0;
    private boolean mIsKeyboardShowing = false;
    private int mScreenHeight = 0;
    private int mStatusBarHeight = 0;
    /**
     * Set by adjustLayoutForKeyboardSmart and cleared by restoreOriginalLayout; onResume restores
     * the layout when it is still set.
     */
    private boolean mIsKeyboardAdjusted = false;     // 初始为 false

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    // 记录原始 llContent 高度
    private int mOriginalContentHeight = 0;
    private int mKeyboardHeight = 0;

    private int mInitialVisibleHeight = 0;           // 初始可视高度
    private boolean mHasRecordedInitialHeight = false; // 是否已记录初始高度

    /**
     * The keyboard listener ignores every layout change while this is false; onResume sets it and
     * onPause clears it.
     */
    private boolean mIsFragmentVisible = false;

    /**
     * An empty string means no picture is picked; it is cleared on delete, after an analyze send
     * and on a session switch.
     */
    private String imagePathUrl = "";
    private boolean isProcessing = false; // 防快速点击开关：true=请求中，禁止重复点击
    private int currentThinkingId = -1; // 保存thinking消息的id
    /**
     * Consumed by the next doAskAI, which resets it, so only the first request skips saving and
     * showing the user message.
     */
    private boolean isSimpleAsk = false;

    /**
     * The static methods below give the listener and runnable classes in this package access to
     * private fields and methods; each only reads, writes or forwards, with no checks of its own.
     */
    public static int getCount(AIFragment aiFragment) {
        return aiFragment.count;
    }

    public static ChatRepository getChatRepository(AIFragment aiFragment) {
        return aiFragment.chatRepository;
    }

    public static String getCurrentSessionId(AIFragment aiFragment) {
        return aiFragment.currentSessionId;
    }

    public static String getImagePathUrl(AIFragment aiFragment) {
        return aiFragment.imagePathUrl;
    }

    public static ImageView getSendPicImage(AIFragment aiFragment) {
        return aiFragment.iv_ai_send_pic;
    }

    public static ImageView getSendButton(AIFragment aiFragment) {
        return aiFragment.iv_chat_ai_send;
    }

    public static AIChatAdapter getChatAdapter(AIFragment aiFragment) {
        return aiFragment.mAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ai;
    }

    public static boolean isFragmentVisible(AIFragment aiFragment) {
        return aiFragment.mIsFragmentVisible;
    }

    public static boolean isKeyboardShowing(AIFragment aiFragment) {
        return aiFragment.mIsKeyboardShowing;
    }

    public static ShapeRelativeLayout getSendPicMenu(AIFragment aiFragment) {
        return aiFragment.rl_ai_send_pic_menu;
    }

    public static void setCount(AIFragment aiFragment, int value) {
        aiFragment.count = value;
    }

    public static void setImagePathUrl(AIFragment aiFragment, String url) {
        aiFragment.imagePathUrl = url;
    }

    public static void clearProcessing(AIFragment aiFragment) {
        aiFragment.isProcessing = false;
    }

    public static void setKeyboardShowing(AIFragment aiFragment, boolean value) {
        aiFragment.mIsKeyboardShowing = value;
    }

    public static void showErrorMessage(AIFragment aiFragment, String errorMsg, int type) {
        aiFragment.addErrorMessage(errorMsg, type);
    }

    public static void applyKeyboardAdjustment(AIFragment aiFragment, int keyboardHeight) {
        aiFragment.adjustLayoutForKeyboardSmart(keyboardHeight);
    }

    public static void confirmDeleteSession(AIFragment aiFragment, ChatSession sessionId) {
        aiFragment.deleteOneSession(sessionId);
    }

    public static void openChatSession(AIFragment aiFragment, ChatSession session) {
        aiFragment.loadChatSession(session);
    }

    public static void reloadHistoryList(AIFragment aiFragment) {
        aiFragment.loadHistoryList();
    }

    public static void clearThinkingMessage(AIFragment aiFragment) {
        aiFragment.removeCurrentThinkingMessage();
    }

    public static void resetLayout(AIFragment aiFragment) {
        aiFragment.restoreOriginalLayout();
    }

    public static void scrollToBottomDelayed(AIFragment aiFragment, int i) {
        aiFragment.scrollToBottomWithDelay(i);
    }

    /**
     * 显示错误消息
     */
    private void addErrorMessage(String errorMsg, int type) {
        // HTTP callbacks can arrive after the fragment is detached; then nothing is shown or
        // saved.
        if (!isAdded()) return;
        // 显示错误Toast
        toast(errorMsg);

        // 添加错误消息到数据库
        long timestamp = System.currentTimeMillis();
        // The error is stored as an assistant message of type 0 with empty file fields, in
        // whatever session is current when this runs.
        chatRepository.addMessage(
                currentSessionId,
                "assistant",
                errorMsg,
                0,
                "",
                "",
                timestamp
        );

        // 更新UI
        AIChatApi.Bean errorMessage = new AIChatApi.Bean();
        // Taking the id from count and then incrementing keeps ids apart from the ones given by
        // doAskAI and AskAIHttpListener, which follow the same rule.
        errorMessage.setId(count);
        errorMessage.setMe(false);
        errorMessage.setContent(errorMsg);
        errorMessage.setStatus(2);
        errorMessage.setTimestamp(timestamp);

        mAdapter.addItem(errorMessage);
        count++;

        scrollToBottomWithDelay(100);
    }

    //调整上下布局高度以防止EditText被键盘遮挡
    private void adjustLayoutForKeyboardSmart(int keyboardHeight) {
        // The argument is the visible window height that the layout listener passes, not a
        // keyboard height.
        LogUtil.e(LogUtil.IM, "🎛️ 智能调整 - 可见高度:" + keyboardHeight);
        mIsKeyboardAdjusted = true;
        // 根据不同品牌使用不同策略
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        int bottomSpacing = 0;
        // The base is the space left between the title bar and the bottom input bar; e.g. visible
        // 1400px, title bar 150px, bottom bar 170px gives 1080px.
        int baseOffset = keyboardHeight - tb_ai_titleBar.getHeight() - ll_ai_chat_bottom.getHeight();
        if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            // 小米/红米
            bottomSpacing = dpToPx(40);

        } else if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            // 华为/荣耀
            bottomSpacing = dpToPx(80);

        } else if (manufacturer.contains("samsung")) {
            // 三星
            bottomSpacing = dpToPx(80);

        } else if (manufacturer.contains("oppo") || manufacturer.contains("vivo")) {
            // OPPO/VIVO
            bottomSpacing = dpToPx(50);

        } else {
            // 其他品牌：使用默认策略
            bottomSpacing = dpToPx(40);
        }
        // Continuing the example on a Xiaomi device at density 3: 1080 + 120 = 1200px, plus 15px
        // on API 30 or higher gives 1215px, which is above the 600px floor.
        int targetHeight = baseOffset + bottomSpacing;
        // 安卓11+额外增加间距
        if (Build.VERSION.SDK_INT >= 30) { // Android 11 (API 30)
            targetHeight += dpToPx(5);
        }
        // 最小高度 200dp
        targetHeight = Math.max(targetHeight, dpToPx(200));
        LogUtil.e(LogUtil.IM, "📏 智能计算 | 制造商:" + manufacturer + " | 型号:" + model +
                " | 安卓版本:" + Build.VERSION.SDK_INT +
                " | 基础高度:" + baseOffset + " | 调整后高度:" + targetHeight);
        // 应用新高度
        if (targetHeight > 0) {
            // A fixed height with weight 0 replaces the weighted fill; restoreOriginalLayout sets
            // height 0 and weight 1 back.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();
            params.height = targetHeight;
            params.weight = 0;
            llContent.setLayoutParams(params);
            // Posting runs the task later on the UI thread, after this method has set the new
            // layout params.
            llContent.post(new AIFragmentTask(this, 2));
        }
        debugViewPositions("调整后");
    }

    @RequiresApi
    private void changeImage() {
        // A missing file returns with no message; only a file over 4 MiB (4,194,304 bytes) gets
        // the oversize toast.
        File file = new File(imagePathUrl);
        if (!file.exists()) {
            return;
        }
        if (file.length() > 1024 * 1024 * 4) {
            toast(R.string.s_chat_ai_picture_oversize_hint);
            return;
        }
        String base64 = "";
        InputStream inputStream = null;
        try {
            inputStream = Files.newInputStream(file.toPath());
            // The length fits an int because of the 4 MiB check above; a read that returns fewer
            // bytes ends the send with no message.
            byte[] bytes = new byte[(int)file.length()];
            if (inputStream.read(bytes) != file.length()) {
                return;
            }
            // NO_WRAP yields one line with no newlines; Base64 grows the data by a third, so a 4
            // MiB picture becomes about 5.6 million characters.
            base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // The prompt text is read here, so an empty input makes doAskAI return without
            // sending; onClick already rejects empty text before calling this.
            doAskAI(INTENT_TYPE_ANALYZE_PIC, et_ai_content.getText().toString(), base64);
        } catch (IOException e) {
            LogUtil.e(LogUtil.IM, "转换Base64失败");
        } finally {
            // 确保流被关闭
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.e(LogUtil.IM, "关闭文件流失败");
                }
            }
        }
    }

    private void debugViewPositions(String label) {
        // 延迟获取视图位置
        getView().post(new MultiTypeRunnable(6, this, label));
    }

    @RequiresApi
    private void deleteOneSession(ChatSession sessionId) {
        // The work runs on a new thread with the chosen session; the parameter holds a
        // ChatSession, not an id.
        new Thread(new MultiTypeRunnable(4, this, sessionId)).start();
    }

    /**
     * 显示消息列表
     */
    private void displayMessages(List<ChatMessage> messages) {
        // Rebuilds the list from stored rows: the id is the database id cast to int, a row is
        // shown as the user's when its role is "user", and nothing is shown as thinking.
        mAdapter.clearData();
        for (ChatMessage msg : messages) {
            AIChatApi.Bean bean = new AIChatApi.Bean();
            bean.setId((int)msg.getId());
            bean.setMe("user".equals(msg.getRole()));
            bean.setContent(msg.getContent());
            bean.setStatus(2);
            bean.setType(msg.getMessageType());
            bean.setFileUrl(msg.getFileUrl());
            bean.setThinking(false);
            bean.setTimestamp(msg.getTimestamp());
            if (msg.getMessageType() == 1 || msg.getMessageType() == 4) {
                if (!TextUtils.isEmpty(msg.getFileUrl())) {
                }
            }
            mAdapter.addItem(bean);
        }
        // New items then take ids starting from the adapter's item count.
        count = mAdapter.getItemCount();
    }

    /**
     * 发起 AI 请求（防连点）
     */
    private void doAskAI(int type, String content, String encode_image) {
        // An empty prompt or a request already pending returns before any state changes.
        if (content.isEmpty()) {
            return;
        }
        if (isProcessing) {
            return;
        }

        // The flag is set before any UI work; AskAIHttpListener clears it, along with the
        // activity's process flag and the send button, on success and on failure.
        isProcessing = true;
        if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).setProcess(true);

        hideKeyboard(et_ai_content);
        llResult.setVisibility(View.VISIBLE);

        // 按钮防双击
        iv_chat_ai_send.setClickable(false);

        // For a simple ask the user message is neither saved nor shown, and the flag is reset so
        // later sends behave normally.
        if (!isSimpleAsk) {
            long timestamp = System.currentTimeMillis();
            // 1. 保存用户消息到数据库
            chatRepository.addMessage(
                    currentSessionId,
                    "user",
                    content,
                    type,
                    imagePathUrl,
                    encode_image,
                    timestamp
            );

            // 2. 更新聊天界面显示用户消息
            AIChatApi.Bean userMessage = new AIChatApi.Bean();
            userMessage.setId(count);
            userMessage.setMe(true);
            userMessage.setType(type);
            userMessage.setContent(content);
            userMessage.setTimestamp(timestamp);

            // After an analyze send the pending picture is cleared and its preview hidden, so the
            // next analyze send needs a new picture.
            if (type == INTENT_TYPE_ANALYZE_PIC) {
                userMessage.setFileUrl(imagePathUrl); // 显示图片
                imagePathUrl = "";
                rl_ai_send_pic_menu.setVisibility(View.GONE);
            }

            userMessage.setStatus(2);

            mAdapter.addItem(userMessage);
            count++;
        } else {
            isSimpleAsk = false;
        }

        // 先把思考中的提示消息加入界面
        AIChatApi.Bean thinkingMsg = new AIChatApi.Bean();
        // The placeholder's id is kept so removeCurrentThinkingMessage can find this exact item
        // when the reply or failure arrives.
        currentThinkingId = count;
        thinkingMsg.setId(currentThinkingId);
        thinkingMsg.setMe(false);
        thinkingMsg.setThinking(true);
        thinkingMsg.setStatus(2);

        mAdapter.addItem(thinkingMsg);
        count++;

        // The prompt has already been captured in content, so clearing the input here does not
        // change what is sent.
        et_ai_content.setText("");

        scrollToBottomWithDelay(50);

        // 创建响应数据类型
        TypeToken<HttpData<AIChatApi.Bean>> listType = new TypeToken<HttpData<AIChatApi.Bean>>() {
        };

        // The listener gets the request type so the reply is saved and shown with the same type;
        // the Base64 picture goes in the file URL field.
        LongTimeoutRequest.post(
                AppApplication.getInstance(),
                new AIChatApi()
                        .setContent(content)
                        .setType(type)
                        .setFileUrl(encode_image),
                listType,
                new AskAIHttpListener(this, type)
        );
    }

    /**
     * Rounds to the nearest pixel, e.g. 40dp at density 2.75 is 110px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    // 获取底部导航栏的高度
    private void getBottomNavigationHeight() {
        try {
            // 获取MainActivity的底部导航视图
            View navigationView = ((MainActivity)getAttachActivity()).findViewById(R.id.rv_main_navigation);
            if (navigationView != null) {
                navigationView.post(new MultiTypeRunnable(5, this, navigationView));
            }
        } catch (Exception e) {
            LogUtil.e(LogUtil.IM, "获取底部导航栏高度失败: " + e.getMessage());
        }
    }

    /**
     * Tapping a session loads it; tapping delete asks for confirmation first and then deletes off
     * the UI thread.
     */
    private void initHistoryRecyclerView() {
        // 设置RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAttachActivity());
        rv_ask_history.setLayoutManager(layoutManager);

        // 初始化适配器
        historyAdapter = new AiHistoryAdapter(getAttachActivity());
        rv_ask_history.setAdapter(historyAdapter);

        // 设置点击监听
        historyAdapter.setOnItemClickListener(new AiHistoryAdapter.OnItemClickListener() {
            @Override
            public void onSessionItemClick(ChatSession session) {
                // 加载聊天会话
                loadChatSession(session);
            }

            @Override
            public void onDeleteClick(ChatSession session) {
                new BaseMessageDialog.Builder(getAttachActivity())
                        .setTitle(getString(R.string.s_chat_local_history_delete_title))
                        .setMessage(getString(R.string.s_chat_local_history_delete_hint))
                        .setListener(new BaseMessageDialog.OnListener() {
                            @RequiresApi
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                deleteOneSession(session);
                            }
                        })
                        .show();
            }

            @Override
            public void onDateDeleteClick(DateGroup dateGroup) {

            }
        });
    }

    private void initMessageMenuManager() {
        messageMenuManager = new MessageMenuManager(getAttachActivity());

        // 设置菜单点击监听
        messageMenuManager.setMessageMenuListener(new MessageMenuManager.MessageMenuListener() {
            @Override
            public void onCopyClick(Object messageBean) {
                AIChatApi.Bean message = (AIChatApi.Bean)messageBean;
            }

            @Override
            public void onDeleteClick(Object messageBean) {

            }

            @Override
            public void onTransClick(Object messageBean) {

            }

            @Override
            public void onSaveClick(Object messageBean) {

            }

            @Override
            public void onPinClick(Object messageBean) {

            }

            @Override
            public void onForwardClick(Object messageBean) {

            }

            @Override
            public void onCustomMenuClick(String menuItem, Object messageBean) {

            }
        });
    }

    public static void afterKeyboardAdjust(AIFragment aiFragment) {
        aiFragment.requestLayoutAndScroll();
    }

    public static void restoreLayout(AIFragment aiFragment) {
        aiFragment.requestLayoutsAfterRestore();
    }

    public static void showHistoryData(AIFragment aiFragment) {
        aiFragment.applyHistoryData();
    }

    public static void logPositions(AIFragment aiFragment, String str) {
        aiFragment.logViewPositions(str);
    }

    /**
     * Reached through afterKeyboardAdjust; asks both views to lay out again and scrolls to the
     * bottom after 200ms.
     */
    private void requestLayoutAndScroll() {
        llContent.requestLayout();
        rv_chatDesc.requestLayout();
        scrollToBottomWithDelay(200);
    }

    /**
     * Measures how far the bottom of the input lies below the visible window bottom and shrinks
     * llContent's fixed height by that overlap plus 5dp.
     */
    private void logViewPositions(String label) {
        // 获取输入框位置
        int[] location = new int[2];
        et_ai_content.getLocationOnScreen(location);
        int inputBottom = location[1] + et_ai_content.getHeight();

        // 获取可见区域
        Rect rect = new Rect();
        getView().getWindowVisibleDisplayFrame(rect);
        int visibleBottom = rect.bottom;

        // 打印位置信息
        LogUtil.e(LogUtil.IM, "🔍 " + label +
                " | 输入框底部:" + inputBottom +
                " | 键盘顶部:" + visibleBottom +
                " | 差值:" + (inputBottom - visibleBottom));

        // 检查是否被遮挡
        if (inputBottom > visibleBottom) {
            // E.g. input bottom 2100px and visible bottom 2000px give an overlap of 100px; at
            // density 3 the height drops by 115px.
            int overlap = inputBottom - visibleBottom;
            int adjustedOverlap = overlap + dpToPx(5);
            LogUtil.e(LogUtil.IM, "⚠️ 检测到遮挡，重叠:" + adjustedOverlap + "px");

            // 最终强制调整
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();
            params.height = params.height - adjustedOverlap;
            llContent.setLayoutParams(params);
            llContent.requestLayout();
        }
    }

    private void onSessionDeleted(ChatSession sessionId) {
        // The repository delete runs before the drawer closes and before the current session is
        // compared.
        chatRepository.deleteSession(sessionId.getId());
        dl_ai_answer_drawer.closeDrawers();
        // This compares with currentSessionId. Deleting the session currently shown runs a
        // UI-thread task instead of reloading history.
        if (TextUtils.equals(currentSessionId, sessionId.getId())) {
            if (getAttachActivity() != null) {
                getAttachActivity().runOnUiThread(new AIFragmentTask(this, 3));
            }
        } else {
            loadHistoryList();
        }
    }

    // 更新导航栏高度
    private void updateNavigationHeight(View navigationView) {
        mNavigationBarHeight = navigationView.getHeight();
        LogUtil.e(LogUtil.IM, "📐 底部导航栏高度: " + mNavigationBarHeight);
    }

    public static void onNavigationMeasured(AIFragment aiFragment, View view) {
        aiFragment.updateNavigationHeight(view);
    }

    public static void initViewCallback(AIFragment aiFragment) {
        aiFragment.recordContentHeightAndListen();
    }

    // 记录原始高度并监听键盘
    private void recordContentHeightAndListen() {
        // getHeight() is 0 until llContent has been laid out, so this must run after the first
        // layout pass; initView posts the call for that reason.
        mOriginalContentHeight = llContent.getHeight();
        setupKeyboardListener();
    }

    @Override
    public void initView() {
        //侧滑外边框
        dl_ai_answer_drawer = findViewById(R.id.dl_ai_answer_drawer);
        iv_ai_history = findViewById(R.id.iv_ai_history);
        iv_ai_back_main = findViewById(R.id.iv_ai_back_main);
        ll_all = findViewById(R.id.ll_all);
        llContent = findViewById(R.id.llContent);
        tb_ai_titleBar = findViewById(R.id.tb_ai_titleBar);
        tv_ai_result_title = findViewById(R.id.tv_ai_result_title);
        rl_status_refresh = findViewById(R.id.rl_status_refresh);
        rv_chatDesc = findViewById(R.id.rv_chatDesc);
        llResult = findViewById(R.id.llResult);
        ll_ai_chat_bottom = findViewById(R.id.ll_ai_chat_bottom);
        et_ai_content = findViewById(R.id.et_ai_content);
        iv_chat_ai_send = findViewById(R.id.iv_chat_ai_send);
        iv_ai_take_photo = findViewById(R.id.iv_ai_take_photo);
        rv_ask_history = findViewById(R.id.rv_ask_history);
        rl_ai_send_pic_menu = findViewById(R.id.rl_ai_send_pic_menu);
        iv_ai_send_pic = findViewById(R.id.iv_ai_send_pic);
        iv_delete_ai_send_pic = findViewById(R.id.iv_delete_ai_send_pic);

        setOnClickListener(iv_chat_ai_send, iv_ai_take_photo, iv_ai_history, iv_ai_back_main, iv_delete_ai_send_pic, iv_ai_send_pic);
        linearLayoutManager = new LinearLayoutManager(getAttachActivity());
        rv_chatDesc.setLayoutManager(linearLayoutManager);
        // The header inflated here is kept in headerView so updateTitleByType can remove it for
        // talk sessions and add it back for the other types.
        headerView = rv_chatDesc.addHeaderView(R.layout.layout_head_ai);
        tv_ai_answer_hint = headerView.findViewById(R.id.tv_ai_answer_hint);
        mAdapter = new AIChatAdapter(getAttachActivity());
        // Report clicks on chat items open the reason dialog through ReportClickListener.
        mAdapter.setOnItemContentClickListener(new ReportClickListener(this));
        rv_chatDesc.setAdapter(mAdapter);

        rl_status_refresh.setEnableRefresh(false);
        setLoading(false);

        // Stored sessions and messages are scoped to the logged-in user's id.
        chatRepository = new ChatRepository(getAttachActivity(), LoginLogic.getUserID());

        //侧滑栏屏蔽侧滑事件
        dl_ai_answer_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        initHistoryRecyclerView();

        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕尺寸
        getAttachActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;
        mStatusBarHeight = getStatusBarHeight();
        // 记录原始高度并设置键盘监听
        getView().post(new AIFragmentTask(this, 4));
        rv_chatDesc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Gaining focus scrolls to the bottom after 150ms so the latest message stays in view.
        et_ai_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBottomWithDelay(150);
                }
            }
        });
        et_ai_content.setOnClickListener(new FragmentClickListener(this, 0));
        // Every insert schedules its own scroll, so one send, which adds the user message and the
        // thinking placeholder, schedules several scrolls.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                scrollToBottomWithDelay(100);
            }
        });
        View[] views = new View[]{findViewById(R.id.ll_ask_history)};
        // Pushes the history panel down by the status bar height so it starts below the status
        // bar.
        ImmersionBar.setTitleBarMarginTop(getActivity(), ImmersionBar.getStatusBarHeight(getActivity()), views);
    }

    /**
     * The arguments are read in initData; a non-empty content argument makes the screen send that
     * text on its own.
     */
    public static AIFragment newInstance(int type, String content, String sessionId) {
        AIFragment fragment = new AIFragment();
        Bundle args = new Bundle();
        args.putInt(INTENT_KEY_TYPE, type);
        args.putString(INTENT_KEY_CONTENT, content);
        args.putString(INTENT_KEY_SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @RequiresApi
    @Override
    public void initData() {
        // Runs the title update, then the background message load, which triggers any simple ask
        // when it finishes, then the history load; the simple ask needs a non-empty session id to
        // be sent.
        currentSessionId = getString(INTENT_KEY_SESSION_ID);
        currentType = getInt(INTENT_KEY_TYPE);
        isSimpleAsk = !TextUtils.isEmpty(getString(INTENT_KEY_CONTENT));
        updateTitleByType(currentType);
        loadCurrentSessionMessages();
        loadHistoryList();
    }

    /**
     * Only the analyze case shows the camera button; every case but talk shows the header with its
     * hint. An unknown type changes nothing.
     */
    private void updateTitleByType(int type) {
        switch (type) {
            case INTENT_TYPE_CREATE_PIC:
                tv_ai_result_title.setText(getString(R.string.s_chat_ai_create_pic));
                tv_ai_answer_hint.setText(getString(R.string.s_chat_ai_create_pic_hint));
                rv_chatDesc.addHeaderView(headerView);
                iv_ai_take_photo.setVisibility(View.GONE);
                break;
            case INTENT_TYPE_CREATE_VOICE:
                tv_ai_result_title.setText(getString(R.string.s_chat_ai_create_voice));
                tv_ai_answer_hint.setText(getString(R.string.s_chat_ai_create_voice_hint));
                rv_chatDesc.addHeaderView(headerView);
                iv_ai_take_photo.setVisibility(View.GONE);
                break;
            case INTENT_TYPE_CREATE_TEXT:
                tv_ai_result_title.setText(getString(R.string.s_chat_ai_create_text));
                tv_ai_answer_hint.setText(getString(R.string.s_chat_ai_create_text_hint));
                rv_chatDesc.addHeaderView(headerView);
                iv_ai_take_photo.setVisibility(View.GONE);
                break;
            case INTENT_TYPE_ANALYZE_PIC:
                tv_ai_result_title.setText(getString(R.string.s_chat_ai_pic_seeking));
                tv_ai_answer_hint.setText(getString(R.string.s_chat_ai_pic_seeking_hint));
                rv_chatDesc.addHeaderView(headerView);
                iv_ai_take_photo.setVisibility(View.VISIBLE);
                break;
            case INTENT_TYPE_TALK_TO_AI:
                tv_ai_result_title.setText(getString(R.string.im_nav_three));
                rv_chatDesc.removeHeaderView(headerView);
                iv_ai_take_photo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The load runs on a new thread so the database read stays off the UI thread.
     */
    private void loadCurrentSessionMessages() {
        if (TextUtils.isEmpty(currentSessionId)) return;
        new Thread(new AIFragmentTask(this, 0)).start();
    }

    /**
     * The picture, the input and the title are reset before the session id changes, so nothing
     * pending is sent into the new session; the session's stored type then decides how the send
     * button dispatches.
     */
    private void loadChatSession(ChatSession session) {
        dl_ai_answer_drawer.closeDrawers();
        rl_ai_send_pic_menu.setVisibility(View.GONE);
        imagePathUrl = "";
        et_ai_content.setText("");
        currentSessionId = session.getId();
        currentType = session.getSessionType();
        updateTitleByType(currentType);
        loadCurrentSessionMessages();
    }

    @RequiresApi
    private void loadHistoryList() {
        // History is read on a new thread and handed back to historyAdapter on the UI thread.
        new Thread(new AIFragmentTask(this, 9)).start();
    }

    @RequiresApi
    @Override
    public void onClick(View v) {
        // While a request is pending, every click handled here is dropped, including back, history
        // and picture selection.
        if (isProcessing) {
            // 拦截本次点击
            return;
        } else {
            if (v == iv_chat_ai_send) {
                //发送
                if (TextUtils.isEmpty(et_ai_content.getText().toString())) {
                    toast(getString(R.string.s_chat_need_edit_text));
                    return;
                }
                // Dispatch uses currentType, the type of the session shown.
                if (currentType == INTENT_TYPE_TALK_TO_AI) {
                    doAskAI(INTENT_TYPE_TALK_TO_AI, et_ai_content.getText().toString(), "");
                } else if (currentType == INTENT_TYPE_CREATE_PIC) {
                    doAskAI(INTENT_TYPE_CREATE_PIC, et_ai_content.getText().toString(), "");
                } else if (currentType == INTENT_TYPE_ANALYZE_PIC) {
                    // Analyze needs a picked picture; changeImage reads the file and sends it.
                    if (TextUtils.isEmpty(imagePathUrl)) {
                        toast(getString(R.string.s_chat_ai_no_picture_hint));
                        return;
                    }
                    changeImage();
                } else if (currentType == INTENT_TYPE_CREATE_TEXT) {
                    doAskAI(INTENT_TYPE_CREATE_TEXT, et_ai_content.getText().toString(), "");
                } else if (currentType == INTENT_TYPE_CREATE_VOICE) {
                    doAskAI(INTENT_TYPE_CREATE_VOICE, et_ai_content.getText().toString(), "");
                }
            } else if (v == iv_ai_back_main) {
                // Back goes to the parent AIMainFragment if there is one, otherwise to
                // MainActivity, and only as a last resort to the activity's back handling.
                if (getParentFragment() instanceof AIMainFragment) {
                    ((AIMainFragment)getParentFragment()).navigateBack();
                } else {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity)getActivity()).navigateBackToAIMainFragment();
                    } else {
                        getAttachActivity().onBackPressed();
                    }
                }
            } else if (v == iv_delete_ai_send_pic) {
                //删除图片
                imagePathUrl = "";
                rl_ai_send_pic_menu.setVisibility(View.GONE);
            } else if (v == iv_ai_history) {
                //历史记录
                loadHistoryList();
                // The list is reloaded on a background thread while the drawer opens, so the
                // drawer may show the old list for a moment.
                dl_ai_answer_drawer.openDrawer(GravityCompat.START);
            } else if (v == iv_ai_take_photo) {
                // The picker is limited to one picture; only the first path is used, and its
                // preview loads through Glide with the same placeholder for loading and error.
                ImageSelectActivity.start(getAttachActivity(), 1, new ImageSelectActivity.OnPhotoSelectListener() {

                    @Override
                    public void onSelected(List<String> data) {
                        if (!data.isEmpty()) {
                            imagePathUrl = data.get(0);
                            rl_ai_send_pic_menu.setVisibility(View.VISIBLE);
                            GlideApp.with(getAttachActivity())
                                    .load(imagePathUrl)
                                    .placeholder(R.drawable.update_app_top_bg)
                                    .error(R.drawable.update_app_top_bg)
                                    .into(iv_ai_send_pic);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {

    }

    /**
     * Does nothing before initView or while the adapter is empty; otherwise the scroll is posted
     * to run after pending layout.
     */
    public void scrollToBottom() {
        if (rv_chatDesc != null && mAdapter != null && mAdapter.getItemCount() != 0) {
            rv_chatDesc.post(new AIFragmentTask(this, 8));
        }
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    public static void navigateBack(AIFragment aiFragment) {
        aiFragment.navigateParentBack();
    }

    /**
     * Only a parent AIMainFragment handles this; with any other parent nothing happens.
     */
    private void navigateParentBack() {
        if (getParentFragment() instanceof AIMainFragment) {
            ((AIMainFragment)getParentFragment()).navigateBack();
        }
    }

    public static void messagesLoaded(AIFragment aiFragment, List<ChatMessage> list) {
        aiFragment.applyLoadedMessages(list);
    }

    /**
     * Runs on the UI thread with the rows read in the background; doAskAI clears isSimpleAsk, so
     * later session loads do not ask again.
     */
    private void applyLoadedMessages(List<ChatMessage> messages1) {
        //显示消息
        displayMessages(messages1);
        scrollToBottomWithDelay(300);
        if (isSimpleAsk) {
            // The simple ask always goes out as a talk request, whatever currentType is.
            doAskAI(0, getString(INTENT_KEY_CONTENT), "");
        }
    }

    public static void sessionDeleted(AIFragment aiFragment, ChatSession sessionId) {
        aiFragment.onSessionDeleted(sessionId);
    }

    public static void scrollLastItemIntoView(AIFragment aiFragment) {
        aiFragment.scrollToLastItem();
    }

    /**
     * Scrolls only by the amount the last item's bottom passes the list's inner bottom; e.g. item
     * bottom 1900px, list height 1800px and padding 20px scroll by 120px.
     */
    private void scrollToLastItem() {
        // 精确控制最后一个item的可视位置
        int lastPosition = linearLayoutManager.getItemCount() - 1;
        if (lastPosition >= 0) {
            // 获取最后一个item的View
            View lastItemView = linearLayoutManager.findViewByPosition(lastPosition);
            // An item that is not laid out yet returns null, and then nothing scrolls.
            if (lastItemView != null) {
                // 计算item底部位置
                int itemBottom = lastItemView.getBottom();
                int listBottom = rv_chatDesc.getHeight() - rv_chatDesc.getPaddingBottom();

                if (itemBottom > listBottom) {
                    int scrollY = itemBottom - listBottom;
                    rv_chatDesc.scrollBy(0, scrollY);
                }
            }
        }
    }

    public static void loadMessages(AIFragment aiFragment) {
        aiFragment.fetchCurrentSessionMessages();
    }

    /**
     * Runs on a background thread; if the activity is gone the rows are dropped, and any exception
     * is only printed.
     */
    private void fetchCurrentSessionMessages() {
        try {
            List<ChatMessage> messages1 = chatRepository.getMessagesBySession(currentSessionId);
            if (getAttachActivity() != null) {
                getAttachActivity().runOnUiThread(new MultiTypeRunnable(3, this, messages1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scrollToMax(AIFragment aiFragment) {
        aiFragment.scrollToBottomMax();
    }

    /**
     * The layout manager stops at the end of the list, so the huge value lands on the last item; a
     * follow-up task runs 100ms later.
     */
    private void scrollToBottomMax() {
        // 使用scrollBy滚动一个超大值
        rv_chatDesc.scrollBy(0, Integer.MAX_VALUE);
        rv_chatDesc.postDelayed(new AIFragmentTask(this, 5), 100);
    }

    public static void historyLoaded(AIFragment aiFragment) {
        aiFragment.fetchHistoryGroups();
    }

    /**
     * Runs on the UI thread and reads dateGroups, which fetchHistoryGroups assigned on a
     * background thread.
     */
    private void applyHistoryData() {
        historyAdapter.clearData();
        historyAdapter.setData(dateGroups);
    }

    private void fetchHistoryGroups() {
        try {
            // Runs on a background thread; the list is replaced, not merged, before the UI-thread
            // task shows it.
            dateGroups = chatRepository.getAllSessionsGroupedByDate();
            if (getAttachActivity() != null) {
                getAttachActivity().runOnUiThread(new AIFragmentTask(this, 6));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener stops layout callbacks from reaching a view that is being torn
        // down.
        removeKeyboardListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes the keyboard listener ignore layout changes while the fragment
        // is not in front.
        mIsFragmentVisible = false;
        hideKeyboard(et_ai_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsFragmentVisible = true;
        // A layout left adjusted for the keyboard when the fragment went away is put back to its
        // weighted fill.
        if (mIsKeyboardAdjusted) {
            restoreOriginalLayout();
        }
        scrollToBottomWithDelay(300);
    }

    private void requestLayoutsAfterRestore() {
        llContent.requestLayout();
        rv_chatDesc.requestLayout();
    }

    private void scrollToBottomWithDelay(int delayTime) {
        // Zero or a negative delay scrolls at once through scrollToBottom, which still posts its
        // work.
        if (delayTime <= 0) {
            scrollToBottom();
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must be called from the UI
        // thread or another thread with a Looper.
        new Handler().postDelayed(new AIFragmentTask(this, 1), delayTime);
    }

    public static void onInputClicked(AIFragment aiFragment, View view) {
        aiFragment.focusInput(view);
    }

    private void focusInput(View input) {
        et_ai_content.requestFocus();
        scrollToBottomWithDelay(100);
    }

    /**
     * Detects the keyboard by changes of more than 200px in the visible window height between
     * layouts, not by the keyboard height, which is only logged.
     */
    private void setupKeyboardListener() {
        final View rootView = getView();
        if (rootView == null) return;

        // Removing any earlier listener first keeps at most one registered.
        if (mGlobalLayoutListener != null) {
            removeKeyboardListener();
        }

        mGlobalLayoutListener = new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            // The threshold is in pixels, not dp.
            private final int MIN_KEYBOARD_HEIGHT = 200;
            private int mPreviousVisibleHeight = -1;

            @Override
            public void onGlobalLayout() {
                if (!isFragmentVisible(AIFragment.this)) {
                    return;
                }

                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.bottom - rect.top;
                int rootViewHeight = rootView.getHeight();
                int keyboardHeight = rootViewHeight - rect.bottom;

                LogUtil.e(LogUtil.IM, "⌨️ 键盘监听 | 可见高度:" + visibleHeight +
                        " | 根视图高度:" + rootViewHeight +
                        " | rect.top:" + rect.top +
                        " | rect.bottom:" + rect.bottom +
                        " | 键盘高度:" + keyboardHeight +
                        " | 前次高度:" + mPreviousVisibleHeight);

                // 初始化记录
                if (mPreviousVisibleHeight == -1) {
                    mPreviousVisibleHeight = visibleHeight;
                    return;
                }

                // 检测可见高度变化
                int heightDiff = Math.abs(visibleHeight - mPreviousVisibleHeight);
                // E.g. from 2200px to 1300px the change is 900px, so the keyboard counts as shown
                // and the layout is adjusted for 1300px; back to 2200px counts as hidden and
                // restores it. Changes of 200px or less are ignored and leave the baseline as it
                // was.
                if (heightDiff > MIN_KEYBOARD_HEIGHT) {
                    if (visibleHeight < mPreviousVisibleHeight) {
                        // 可见高度减小 -> 键盘弹出或嵌入
                        if (!isKeyboardShowing(AIFragment.this)) {
                            setKeyboardShowing(AIFragment.this, true);
                            // 智能调整
                            applyKeyboardAdjustment(AIFragment.this, visibleHeight);
                        }
                    } else {
                        // 可见高度增大 -> 键盘收起
                        if (isKeyboardShowing(AIFragment.this)) {
                            setKeyboardShowing(AIFragment.this, false);
                            // 恢复
                            resetLayout(AIFragment.this);
                        }
                    }
                    mPreviousVisibleHeight = visibleHeight;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * 清除 Thinking 状态的消息
     */
    private void removeCurrentThinkingMessage() {
        // -1 means no placeholder is pending, so there is nothing to remove.
        if (!isAdded() || currentThinkingId == -1) {
            return;
        }

        try {
            // 方法1：通过id精确查找并删除
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                AIChatApi.Bean item = mAdapter.getItem(i);
                if (item != null && item.isThinking() && item.getId() == currentThinkingId) {
                    mAdapter.removeItem(i);
                    currentThinkingId = -1;
                    return;
                }
            }

            // 方法2：如果找不到，删除最后一个thinking消息
            for (int i = mAdapter.getItemCount() - 1; i >= 0; i--) {
                AIChatApi.Bean item = mAdapter.getItem(i);
                if (item != null && item.isThinking()) {
                    mAdapter.removeItem(i);
                    currentThinkingId = -1;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception still clears the pending id, so later calls do not try again.
            currentThinkingId = -1;
        }
    }

    private void removeKeyboardListener() {
        View rootView = getView();
        // Only runs when both the view and a registered listener exist, so calling it twice is
        // harmless.
        if (rootView != null && mGlobalLayoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;
        }
    }

    private void restoreOriginalLayout() {
        LogUtil.e(LogUtil.IM, "🔄 恢复原始布局");

        mIsKeyboardAdjusted = false;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();
        // Height 0 with weight 1 makes llContent take the space left over in its LinearLayout
        // again.
        params.height = 0;
        params.weight = 1;  // 恢复 weight 撑满
        llContent.setLayoutParams(params);

        llContent.post(new AIFragmentTask(this, 7));
    }

    @Override
    public void hideKeyboard(View view) {
        // A null view does nothing; the keyboard is hidden for the window the view belongs to.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getAttachActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
