package com.gardera.daxin.ui_im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.manager.BadgeManager;
import com.gardera.daxin.other.AppConfig;
import com.gardera.daxin.ui_im.DB.ChatRepository;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.CouponHintDialog;
import com.gardera.daxin.ui_im.dialog.DailyAnnouncementsDialog;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.dialog.UpdateDialog;
import com.gardera.daxin.ui_im.fragment.AIFragment;
import com.gardera.daxin.ui_im.fragment.AIMainFragment;
import com.gardera.daxin.ui_im.fragment.BrowserFragment;
import com.gardera.daxin.ui_im.fragment.ChatFragment;
import com.gardera.daxin.ui_im.fragment.ContactFragment;
import com.gardera.daxin.ui_im.fragment.MineFragment;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.FCMBindHelper;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.VipRenewHelper;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: four tab pages on the bottom navigation (home H5, chats, contacts, me) and the AI page on the
 * centre image. start's index says how the user arrived: 0 from the splash or a guide, 1 after registering, 2 after
 * logging in (or after a friend was deleted). Every arrival shows the chat list; 1 and 2 also close the screens left
 * under the main screen.
 * <p>
 * On creation it logs in to IM when the session is not open yet, asks for the notification permission and binds
 * FCM when Google Play services are usable, loads the user info and then runs the start-up dialogs one after the
 * other: gift coupons, or else the daily announcement, the payment-password prompt, the update dialog; the VIP
 * renew reminder comes last.
 */
public final class MainActivity extends AppActivity implements ConstraintBottomNavView.OnNavigationListener {

    private static final String INTENT_KEY_INDEX = "index";

    /** Positions on the bottom navigation. */
    public static final int TAB_HOME = 0;
    public static final int TAB_CHAT = 1;
    public static final int TAB_CONTACT = 2;
    public static final int TAB_MINE = 3;
    /** The AI page, opened from the centre image rather than a navigation item. */
    public static final int PAGE_AI = 4;

    private static final String TAG_PAGE = "main_page_";
    /** An AI session opened by this screen itself, laid over the AI page. */
    private static final String TAG_AI_SESSION = "main_ai_session";

    /** Start-up steps after the first dialog; the values are the modes of MainTwelveTask/MainFourteenTask. */
    static final int STEP_RESET = 0;
    static final int STEP_UPDATE = 1;
    static final int STEP_RENEW = 2;

    /** Per-user flag: the payment-password prompt was shown once. */
    private static final String SP_PAY_PASSWORD_PROMPTED = "pay_password_prompted";
    /** Per-user count of the service messages put into the service chat locally. */
    private static final String SP_SERVICE_COUNT = "set_service_success_count";

    private static final long EXIT_INTERVAL = 2000L;

    private ConstraintBottomNavView rv_main_navigation;
    private View view_mask;

    /**
     * One slot per page index, TAB_HOME to PAGE_AI (0 to 4).
     */
    private final Fragment[] pages = new Fragment[5];
    /**
     * -1 matches no page, so the first showPage never returns early.
     */
    private int currentPage = -1;

    /** True while an AI answer is being fetched; the pages cannot be switched meanwhile. */
    private boolean isProcessing;

    private PopupWindow aiToolsWindow;
    private ChatRepository chatRepository;

    /** The user info the start-up dialogs read; fresh from user/inf, or the cached login info. */
    private PhoneLoginAPi.Bean userInfo;
    private boolean startupDialogsStarted;

    private int imUnreadCount;
    private int serviceUnreadCount;

    private long lastBackPressedTime;

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(INTENT_KEY_INDEX, index);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // An existing MainActivity is brought to the front and gets the intent in onNewIntent
        // instead of a second instance being made. The screens above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        rv_main_navigation = findViewById(R.id.rv_main_navigation);
        view_mask = findViewById(R.id.view_mask);

        List<ConstraintBottomNavView.NavItemData> items = new ArrayList<>();
        items.add(new ConstraintBottomNavView.NavItemData(getString(R.string.im_nav_one), getDrawable(R.drawable.icon_group_public)));
        items.add(new ConstraintBottomNavView.NavItemData(getString(R.string.im_nav_two), getDrawable(R.drawable.icon_contact_chat)));
        items.add(new ConstraintBottomNavView.NavItemData(getString(R.string.im_nav_four), getDrawable(R.drawable.icon_group_newbie)));
        items.add(new ConstraintBottomNavView.NavItemData(getString(R.string.im_nav_five), getDrawable(R.drawable.icon_default_avatar)));
        rv_main_navigation.setItems(items);
        rv_main_navigation.setOnNavigationListener(this);
        // The items report their own taps so that the highlighted item also leaves the AI page, which has no
        // item of its own; the widget would ignore a tap on the selected item.
        for (int i = 0; i < rv_main_navigation.getItemCount(); i++) {
            View itemView = rv_main_navigation.getNavItemView(i);
            if (itemView != null) {
                int position = i;
                // A copy of i, since the lambda needs an effectively final value.
                itemView.setOnClickListener(v -> onNavItemTap(position));
            }
        }
        rv_main_navigation.getCenterImageView().setImageDrawable(getDrawable(R.drawable.icon_test_logo));
        rv_main_navigation.getCenterContainer().setVisibility(View.VISIBLE);
        rv_main_navigation.getCenterContainer().setOnClickListener(v -> onCenterClick());
        rv_main_navigation.getCenterContainer().setOnLongClickListener(v -> {
            showAiTools();
            return true;
        });

        view_mask.setVisibility(View.GONE);

        // EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initData() {
        BadgeManager.getInstance().init(this);
        // Read once here; afterwards only ServiceCountFromIM events change it.
        serviceUnreadCount = userSp().getInt(SP_SERVICE_COUNT, 0);

        // A missing extra counts as 0.
        handleEntry(getIntent().getIntExtra(INTENT_KEY_INDEX, 0));
        loginImIfNeeded();
        requestNotificationPermission();
        requestUserInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // So that later getIntent calls see this intent rather than the one the screen was created
        // with.
        setIntent(intent);
        // MyFirebaseMessagingService reopens this screen without extras: that keeps the current page.
        if (intent.hasExtra(INTENT_KEY_INDEX)) {
            handleEntry(intent.getIntExtra(INTENT_KEY_INDEX, 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until the IM login status is 3.
        refreshUnreadNumber();
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity is destroyed would leak its window.
        if (aiToolsWindow != null && aiToolsWindow.isShowing()) {
            aiToolsWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every arrival shows the chat list; an arrival after signing in (1, 2) also closes what is left under this
     * screen (login, register, profile screens).
     */
    private void handleEntry(int index) {
        closeAiSession();
        selectTab(TAB_CHAT);
        if (index == 1 || index == 2) {
            // Posted, so the closing runs after this call has returned.
            post(new MainStartTask(3));
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // Pages

    private void onNavItemTap(int position) {
        // A tap on the highlighted item only matters on the AI page, where it brings back that
        // item's page.
        if (position == rv_main_navigation.getSelectedPosition()) {
            if (currentPage == PAGE_AI) {
                onNavigationItemSelected(position);
            }
            return;
        }
        // The highlight moves only when the page switch was accepted.
        if (onNavigationItemSelected(position)) {
            rv_main_navigation.setSelectedPosition(position);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position) {
        // false leaves the highlight where it was (see onNavItemTap).
        if (isProcessing) {
            toast(R.string.s_main_ai_busy_hint);
            return false;
        }
        showPage(position);
        return true;
    }

    /** Shows a navigation page and highlights its item. */
    public void selectTab(int position) {
        // Unlike a tap, this ignores isProcessing; its callers close the AI session first.
        rv_main_navigation.setSelectedPosition(position);
        showPage(position);
    }

    private void onCenterClick() {
        if (isProcessing) {
            toast(R.string.s_main_ai_busy_hint);
            return;
        }
        // A second tap on the centre while the AI page shows offers the AI tools.
        if (currentPage == PAGE_AI && findSessionFragment() == null) {
            showAiTools();
            return;
        }
        closeAiSession();
        showPage(PAGE_AI);
    }

    private void showPage(int page) {
        FragmentManager manager = getSupportFragmentManager();
        if (page != PAGE_AI) {
            closeAiSession();
        }
        // Nothing to do when the page is already on screen.
        if (page == currentPage && pages[page] != null && pages[page].isAdded()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Pages are hidden, not removed, so each keeps its state between switches.
        for (int i = 0; i < pages.length; i++) {
            // With create false, a page never opened is not built just to be hidden.
            Fragment fragment = pageFragment(i, false);
            if (fragment != null && fragment.isAdded() && i != page) {
                transaction.hide(fragment);
            }
        }
        Fragment target = pageFragment(page, true);
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            // The tag lets pageFragment find the page again after the activity is recreated,
            // instead of adding a second copy.
            transaction.add(R.id.fl_main_content, target, TAG_PAGE + page);
        }
        // Committed now so isAdded is true at once for the next call. It is also allowed after
        // onSaveInstanceState, where this state can be lost.
        transaction.commitNowAllowingStateLoss();
        currentPage = page;
    }

    private Fragment pageFragment(int page, boolean create) {
        if (pages[page] == null) {
            // After a recreation the slot is empty, but the FragmentManager still holds the
            // restored page.
            pages[page] = getSupportFragmentManager().findFragmentByTag(TAG_PAGE + page);
        }
        if (pages[page] == null && create) {
            pages[page] = newPage(page);
        }
        return pages[page];
    }

    private Fragment newPage(int page) {
        switch (page) {
            case TAB_HOME:
                String url = ModelHelpers.buildH5Url(new StringBuilder(), "campaign.html");
                return BrowserFragment.newInstance(url, getString(R.string.im_nav_one), false, "");
            case TAB_CHAT:
                return ChatFragment.newInstance();
            case TAB_CONTACT:
                return ContactFragment.newInstance();
            case TAB_MINE:
                return MineFragment.newInstance();
            default:
                // PAGE_AI and any other index.
                return AIMainFragment.newInstance();
        }
    }

    public ChatFragment getChatFragment() {
        // null while the chat page has never been shown.
        return (ChatFragment) pageFragment(TAB_CHAT, false);
    }

    /** While the AI answers, AIFragment keeps the user on its page. */
    public void setProcess(boolean processing) {
        isProcessing = processing;
    }

    /** Closes an AI session this screen opened and shows the AI page under it. */
    public void navigateBackToAIMainFragment() {
        closeAiSession();
        showPage(PAGE_AI);
    }

    private Fragment findSessionFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_AI_SESSION);
    }

    private void closeAiSession() {
        Fragment session = findSessionFragment();
        if (session != null) {
            // Removing the session also ends its busy state, which would otherwise keep the pages
            // locked.
            getSupportFragmentManager().beginTransaction().remove(session).commitNowAllowingStateLoss();
            isProcessing = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Pages that handle back themselves (AIMainFragment closing its answer) go first; they hand back here when
        // they have nothing to close.
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
            return;
        }
        if (findSessionFragment() != null) {
            navigateBackToAIMainFragment();
            return;
        }
        if (currentPage == PAGE_AI) {
            // The highlight stays on the last navigation page while the AI page shows, so back
            // returns there.
            showPage(rv_main_navigation.getSelectedPosition());
            return;
        }
        long now = System.currentTimeMillis();
        // Two presses within 2000 ms send the task back. Presses at 0 and 1500 ms leave; at 0 and
        // 2500 ms the second only shows the hint again.
        if (now - lastBackPressedTime > EXIT_INTERVAL) {
            lastBackPressedTime = now;
            toast(R.string.s_main_exit_hint);
            return;
        }
        // The app keeps running (IM connection, notifications); only the task goes to the background.
        moveTaskToBack(true);
    }

    // -------------------------------------------------------------------------------------------------------------
    // AI tools on the centre image: each creates a session of its kind and opens it over the AI page.

    private void showAiTools() {
        if (aiToolsWindow == null) {
            View content = getLayoutInflater().inflate(R.layout.popup_main_ai_tools, null);
            // Built once and kept for later taps.
            aiToolsWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            aiToolsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            aiToolsWindow.setOutsideTouchable(true);
            // Focusable, so back and outside taps dismiss it.
            aiToolsWindow.setFocusable(true);
            content.findViewById(R.id.tv_main_ai_create_pic).setOnClickListener(v -> startAiTool(2));
            content.findViewById(R.id.tv_main_ai_seek_pic).setOnClickListener(v -> startAiTool(3));
            content.findViewById(R.id.tv_main_ai_create_text).setOnClickListener(v -> startAiTool(4));
            content.findViewById(R.id.tv_main_ai_create_voice).setOnClickListener(v -> startAiTool(5));
        }
        // A second long press or centre tap closes the open menu.
        if (aiToolsWindow.isShowing()) {
            aiToolsWindow.dismiss();
            return;
        }
        // With BOTTOM gravity the y offset is measured upward, so a y of the bar's height puts the
        // menu just above the navigation bar.
        aiToolsWindow.showAtLocation(rv_main_navigation, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                rv_main_navigation.getHeight());
    }

    /** mode is DispatchTask's: 2 picture, 3 ask about a picture, 4 text, 5 voice. The session is made off the UI thread. */
    private void startAiTool(int mode) {
        if (aiToolsWindow != null) {
            aiToolsWindow.dismiss();
        }
        if (isProcessing) {
            toast(R.string.s_main_ai_busy_hint);
            return;
        }
        // A new thread per tap, so the session is not created on the UI thread.
        new Thread(new DispatchTask(this, mode)).start();
    }

    private ChatRepository aiRepository() {
        // Rebuilt when the logged-in user changes, so sessions never land under the previous user.
        if (chatRepository == null || !TextUtils.equals(chatRepository.getUserId(), LoginLogic.getUserID())) {
            chatRepository = new ChatRepository(AppApplication.getInstance(), LoginLogic.getUserID());
        }
        return chatRepository;
    }

    /**
     * Creates an AI session on the calling (worker) thread and hands its id to the UI thread, where
     * SerializableArgTask(selectionMode) opens it. Session types are AIFragment's: 1 picture, 2 voice, 3 text,
     * 4 picture analysis.
     */
    private void createAiSession(int titleRes, int sessionType, int selectionMode) {
        try {
            String sessionId = aiRepository().createNewSession(getString(titleRes), sessionType);
            // The screen may have finished while the worker ran.
            if (!isFinishing()) {
                runOnUiThread(new SerializableArgTask(this, sessionId, selectionMode));
            }
        } catch (Exception e) {
            // Failure is only logged; the user gets no message.
            LogUtil.e(LogUtil.MAIN, "AI session not created: " + e.getMessage());
        }
    }

    public static void createPicSession(MainActivity activity) {
        // Type 1 is the type applyPicSelection opens. Each create and apply pair must agree: 4 for
        // seek, 3 for text, 2 for voice.
        activity.createAiSession(R.string.s_chat_ai_create_pic, 1, 0);
    }

    public static void seekPicSession(MainActivity activity) {
        activity.createAiSession(R.string.s_chat_ai_pic_seeking, 4, 1);
    }

    public static void createTextSession(MainActivity activity) {
        activity.createAiSession(R.string.s_chat_ai_create_text, 3, 2);
    }

    public static void createVoiceSession(MainActivity activity) {
        activity.createAiSession(R.string.s_chat_ai_create_voice, 2, 3);
    }

    public static void applyPicSelection(MainActivity activity, String sessionId) {
        activity.openAiSession(1, sessionId);
    }

    public static void applySeekSelection(MainActivity activity, String sessionId) {
        activity.openAiSession(4, sessionId);
    }

    public static void applyTextSelection(MainActivity activity, String sessionId) {
        activity.openAiSession(3, sessionId);
    }

    public static void applyVoiceSelection(MainActivity activity, String sessionId) {
        activity.openAiSession(2, sessionId);
    }

    private void openAiSession(int sessionType, String sessionId) {
        // The screen may be finishing by the time the id arrives, and an empty id opens nothing.
        if (isFinishing() || TextUtils.isEmpty(sessionId)) {
            return;
        }
        // Only one session is open at a time, with the AI page under it.
        closeAiSession();
        showPage(PAGE_AI);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main_content, AIFragment.newInstance(sessionType, "", sessionId), TAG_AI_SESSION)
                .commitNowAllowingStateLoss();
    }

    // -------------------------------------------------------------------------------------------------------------
    // IM session, notification permission and FCM

    private void loginImIfNeeded() {
        OpenIMClient client = OpenIMClient.getInstance();
        // With status 3 no new login is made; refreshUnreadNumber is gated on the same value.
        if (client.getLoginStatus() == 3) {
            post(new MainNineTask(this, 1));
            return;
        }
        String imToken = LoginLogic.getUserLoginIMToken();
        String userID = LoginLogic.getUserID();
        if (TextUtils.isEmpty(imToken) || TextUtils.isEmpty(userID)) {
            return;
        }
        client.login(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "IM login failed|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(String data) {
                post(new MainNineTask(MainActivity.this, 1));
            }
        }, userID, imToken);
    }

    /** After the IM session is open: the unread badge is counted again. */
    static void onImReady(MainActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        activity.refreshUnreadNumber();
    }

    private void requestNotificationPermission() {
        // From Android 13 notifications need the runtime permission POST_NOTIFICATIONS; earlier
        // versions ask for NOTIFICATION_SERVICE instead.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Permission.POST_NOTIFICATIONS : Permission.NOTIFICATION_SERVICE;
        ModelHelpers.withPermissionInterceptor(XXPermissions.with(this).permission(permission))
                .request(new MainPermissionListener(this));
    }

    /**
     * The notification permission was answered. Push needs Google Play services: when they are usable the FCM
     * token is bound, otherwise the user is offered to repair them and the token is bound once that succeeds.
     */
    static void handleGmsAvailability(MainActivity activity, List<String> permissions, boolean allGranted) {
        // Without the permission, FCM is not bound on this start.
        if (!allGranted || activity.isFinishing()) {
            return;
        }
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        if (api.isGooglePlayServicesAvailable(AppApplication.getInstance()) == ConnectionResult.SUCCESS) {
            activity.post(new MainStartTask(2));
        } else {
            // Offers the user to install or update Google Play services. The listener gets the
            // task once that ends, successful or not.
            api.makeGooglePlayServicesAvailable(activity).addOnCompleteListener(new MainPermissionListener(activity));
        }
    }

    static void handleGmsRepairResult(MainActivity activity, Task<?> task) {
        if (task.isSuccessful()) {
            activity.post(new MainStartTask(2));
        } else {
            LogUtil.e(LogUtil.MAIN, "Google Play services unavailable, push not bound");
        }
    }

    public static void bindFcmAfterLogin() {
        FCMBindHelper.bindFCMAfterLogin(AppApplication.getInstance());
    }

    /** Closes every screen but this one. */
    public static void finishAllActivities2() {
        ActivityManager.getInstance().finishAllActivities(MainActivity.class);
    }

    // -------------------------------------------------------------------------------------------------------------
    // Badges

    /** Counts the unread messages of the conversations that notify, as the SDK's total does. */
    public void refreshUnreadNumber() {
        // Conversations are not read before the login status is 3.
        if (OpenIMClient.getInstance().getLoginStatus() != 3) {
            return;
        }
        OpenIMClient.getInstance().conversationManager.getAllConversationList(new OnBase<List<ConversationInfo>>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "unread count failed|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(List<ConversationInfo> data) {
                int total = 0;
                if (data != null) {
                    for (ConversationInfo info : data) {
                        // Only recvMsgOpt 0 is counted; any other option leaves the conversation
                        // out of the total.
                        if (info.getRecvMsgOpt() == 0) {
                            total += info.getUnreadCount();
                        }
                    }
                }
                // Handed to the UI thread before any view is touched.
                runOnUiThread(new SerializableArgTask(MainActivity.this, String.valueOf(total), 4));
            }
        });
    }

    /** The IM unread total, as text; the chat item shows it together with the local service messages. */
    public static void setUnreadNumber(MainActivity activity, String number) {
        activity.imUnreadCount = parseCount(number);
        activity.updateChatBadge();
    }

    private void updateChatBadge() {
        // The chat item and the app icon badge show the same sum; for example, 3 IM unread and 2
        // service messages show 5.
        int total = imUnreadCount + serviceUnreadCount;
        rv_main_navigation.setMessageTip(TAB_CHAT, String.valueOf(total));
        BadgeManager.getInstance().updateBadge(total);
    }

    private static int parseCount(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            // Negative numbers and unreadable text become 0: " 5 " gives 5, "-3" gives 0, "abc"
            // gives 0.
            return Math.max(0, Integer.parseInt(String.valueOf(value).trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Object data = event.getData();
        switch (event.getType()) {
            case "newMessageFromIM":
                // A null payload becomes "null", which parses to 0.
                setUnreadNumber(this, String.valueOf(data));
                break;
            case "ServiceCountFromIM":
                serviceUnreadCount = parseCount(data);
                updateChatBadge();
                break;
            case "FriendApplyFromIM":
                rv_main_navigation.setMessageTip(TAB_CONTACT, String.valueOf(parseCount(data)));
                // The contacts page shows the count on its own menu too, also when it is created later.
                EventBus.getDefault().postSticky(new MessageEvent<>("FriendApplyForFragment", String.valueOf(parseCount(data))));
                break;
            case "FriendApplyForMain":
                // Only the navigation item; unlike FriendApplyFromIM, nothing is forwarded to the
                // contacts page.
                rv_main_navigation.setMessageTip(TAB_CONTACT, String.valueOf(parseCount(data)));
                break;
            case "SystemCountForMine":
                rv_main_navigation.setMessageTip(TAB_MINE, String.valueOf(parseCount(data)));
                break;
            case "showGuide":
                showGuide(parseCount(data));
                break;
            default:
                break;
        }
    }

    /** Guide 0 leads to grabbing in the newbie group, 1 to sending a red packet there; both start on the chat list. */
    private void showGuide(int type) {
        closeAiSession();
        selectTab(TAB_CHAT);
        ChatFragment chatFragment = getChatFragment();
        if (chatFragment != null) {
            chatFragment.showGroupGuide(type);
        }
    }

    /** Posts the guide event of the grab guide (0) or the send guide (1). */
    public static void postGuideStepZero() {
        EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(0)));
    }

    public static void postGuideStepOne() {
        EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(1)));
    }

    // -------------------------------------------------------------------------------------------------------------
    // User info and the start-up dialogs

    private SPUtils userSp() {
        // Reads the file of whoever is logged in at the call, so per-user values follow a change
        // of user.
        return SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
    }

    private void requestUserInfo() {
        ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(this)))
                .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                        // Only code 200 with data counts as fresh; anything else falls back to the
                        // cached info.
                        if (result.getCode() == 200 && result.getData() != null) {
                            // Stored before the dialogs run, so the cache holds the fresh info
                            // from then on.
                            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(result.getData()));
                            AppGlobalDataSingletonCache.getInstance().setUserInfo(result.getData());
                            post(new SerializableArgTask(MainActivity.this, result.getData(), 5));
                        } else {
                            post(new MainNineTask(MainActivity.this, 0));
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        post(new MainNineTask(MainActivity.this, 0));
                    }
                });
    }

    /** Fresh user info: the start-up dialogs run on it. */
    static void onUserInfoLoaded(MainActivity activity, PhoneLoginAPi.Bean bean) {
        activity.userInfo = bean;
        activity.startStartupDialogs();
    }

    /** No fresh user info: the cached login info stands in, and only the update and renew checks run. */
    static void onUserInfoFailed(MainActivity activity) {
        // Shares its flag with startStartupDialogs, so the start-up chain runs at most once per
        // screen, whichever answer comes first.
        if (activity.startupDialogsStarted || activity.isFinishing()) {
            return;
        }
        activity.startupDialogsStarted = true;
        activity.userInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        activity.post(new DispatchTask(activity, 1));
    }

    private void startStartupDialogs() {
        if (startupDialogsStarted || isFinishing()) {
            return;
        }
        startupDialogsStarted = true;
        // Gift coupons take the place of the rest of the chain here; the coupon dialog's listener
        // carries on from there.
        if (userInfo != null && userInfo.isGiveCoupon() && userInfo.getCouponArr() != null
                && !userInfo.getCouponArr().isEmpty() && !IMEvent.sIsCouponShowing) {
            showCouponDialog(userInfo.getCouponArr());
            return;
        }
        String announcement = userInfo == null ? null : userInfo.getDailyAnnouncement();
        // Nothing to show, so straight on to the next step without a dialog.
        if (TextUtils.isEmpty(announcement) || !DailyAnnouncementsDialog.shouldShowToday()) {
            post(new MainTwelveTask(this, nextStep(STEP_RESET)));
            return;
        }
        new DailyAnnouncementsDialog.Builder(this, getString(R.string.s_main_announcement_title), announcement)
                .setListener(dialog -> shareText(announcement))
                .addOnDismissListener(dialog -> post(new MainFourteenTask(this, nextStep(STEP_RESET))))
                .show();
        // Counted as shown as soon as it is shown, even if it is closed unread.
        DailyAnnouncementsDialog.markShownToday();
    }

    private void shareText(String html) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The announcement is HTML; it is shared as plain text with the tags stripped.
        intent.putExtra(Intent.EXTRA_TEXT, android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY).toString());
        startActivity(Intent.createChooser(intent, getString(R.string.s_main_announcement_title)));
    }

    /** The first step from `from` on that has something to show: the password prompt, the update, or the renew check. */
    private int nextStep(int from) {
        // Steps run in the order 0, 1, 2, and from skips the ones before it, so
        // nextStep(STEP_UPDATE) never returns STEP_RESET.
        if (from <= STEP_RESET && needsPayPasswordPrompt()) {
            return STEP_RESET;
        }
        if (from <= STEP_UPDATE && needsUpdate()) {
            return STEP_UPDATE;
        }
        return STEP_RENEW;
    }

    private boolean needsPayPasswordPrompt() {
        // Once per user: after the flag is set the prompt does not come back, even if no password
        // was set.
        return userInfo != null && !userInfo.isSetTransPassword() && !userSp().getBoolean(SP_PAY_PASSWORD_PROMPTED, false);
    }

    private boolean needsUpdate() {
        InitializeApi.Bean init = LoginLogic.getInitInfoBean();
        InitializeApi.Bean.VersionBean version = init == null ? null : init.getVersionInf();
        if (version == null || TextUtils.isEmpty(version.getVersion())) {
            return false;
        }
        // Offered only when the server's version is strictly newer than the installed one.
        if (compareVersions(version.getVersion(), AppConfig.getVersionName()) <= 0) {
            return false;
        }
        // A version the user closed once is offered again only when it is forced.
        String ignored = SPUtils.getInstance("update").getString("ignored_version");
        return version.getForceUpdate() == 1 || !version.getVersion().equals(ignored);
    }

    /** Compares dotted versions part by part ("1.0.10" is newer than "1.0.9"); unreadable parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        // A missing part counts as 0, so "1.2" equals "1.2.0". "1.2a" reads its second part as 0
        // and so equals "1.0".
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseCount(pa[i]) : 0;
            int vb = i < pb.length ? parseCount(pb[i]) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    /** Runs start-up step STEP_RESET, STEP_UPDATE or STEP_RENEW. */
    static void runStartupStep(MainActivity activity, int step) {
        if (activity.isFinishing()) {
            return;
        }
        switch (step) {
            case STEP_RESET:
                activity.showPayPasswordPrompt();
                break;
            case STEP_UPDATE:
                activity.showUpdateDialog();
                break;
            default:
                // STEP_RENEW and any other value.
                checkVipRenew(activity.userInfo);
                break;
        }
    }

    /** Users without a payment password are asked once to set one (red packets and transfers need it). */
    private void showPayPasswordPrompt() {
        if (!needsPayPasswordPrompt()) {
            // nextStep(STEP_UPDATE) never returns STEP_RESET, so this cannot call itself again.
            runStartupStep(this, nextStep(STEP_UPDATE));
            return;
        }
        // Saved before the dialog shows, so closing it at once still counts as prompted.
        userSp().put(SP_PAY_PASSWORD_PROMPTED, true);
        PhoneLoginAPi.Bean bean = userInfo;
        new SetPasswordDialog.Builder(this)
                .setListener(new SetPasswordDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        openPayPasswordSetting(bean);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .addOnDismissListener(dialog -> post(new MainFifteenTask(this, needsUpdate() ? 0 : 1)))
                .show();
    }

    private static void openPayPasswordSetting(PhoneLoginAPi.Bean bean) {
        // Without a phone number the account is bound to one first; setting the password needs an SMS code.
        if (bean != null && TextUtils.isEmpty(bean.getPhone())) {
            ThirdBindActivity.start(AppApplication.getInstance());
        } else {
            SetPasswordActivity.start(AppApplication.getInstance(), 3);
        }
    }

    private void showUpdateDialog() {
        if (!needsUpdate()) {
            checkVipRenew(userInfo);
            return;
        }
        PhoneLoginAPi.Bean bean = userInfo;
        new UpdateDialog.Builder(this)
                .setListener((dialog, updateUrl) -> openStore(updateUrl))
                .addOnDismissListener(dialog -> post(new PhoneLoginTask(3, bean)))
                .show();
    }

    private void openStore(String updateUrl) {
        InitializeApi.Bean init = LoginLogic.getInitInfoBean();
        // The URL from the dialog wins; otherwise the store URL from the init info is used. A null
        // URL throws in Uri.parse and ends in the catch.
        String url = !TextUtils.isEmpty(updateUrl) ? updateUrl : init == null ? null : init.getAndroidStoreUrl();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // No app can open the URL, so the same hint as for an error is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                toast(R.string.status_layout_error_network);
            }
        } catch (Exception e) {
            toast(R.string.status_layout_error_network);
        }
    }

    /** The VIP renew reminder for the user's expiry time; VipRenewHelper shows each reminder day once. */
    public static void checkVipRenew(PhoneLoginAPi.Bean bean) {
        if (bean != null) {
            // Without user info there is no reminder.
            VipRenewHelper.checkAndShowRenewDialog(bean.getExpirationTime());
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // Gift coupons

    private void showCouponDialog(List<PhoneLoginAPi.CouponsRecord> coupons) {
        // Stored in IMEvent before the dialog shows.
        IMEvent.sCouponDataCache = coupons;
        new CouponHintDialog.Builder(this, false, coupons)
                .setListener(new CouponListener(this, userInfo))
                .addOnShowListener(dialog -> {
                    IMEvent.sCouponDialog = dialog;
                    // These flags follow the dialog's visibility; startStartupDialogs reads
                    // sIsCouponShowing to avoid a second dialog.
                    IMEvent.sIsCouponShowing = true;
                })
                .addOnDismissListener(dialog -> {
                    IMEvent.sIsCouponShowing = false;
                    IMEvent.sCouponDialog = null;
                })
                .show();
    }

    /**
     * The gift coupon dialog of the start-up: joining the newbie group, or following the guide on the chat list;
     * the VIP renew check comes after it in every case.
     */
    static final class CouponListener implements CouponHintDialog.OnListener {

        private final MainActivity activity;
        private final PhoneLoginAPi.Bean info;

        CouponListener(MainActivity activity, PhoneLoginAPi.Bean info) {
            this.activity = activity;
            this.info = info;
        }

        @Override
        public void onConfirm(BaseDialog dialog, String groupId) {
            dialog.dismiss();
            // An empty group id only skips joining; the chain still goes on.
            if (!TextUtils.isEmpty(groupId)) {
                IMEvent.invokeGotoGroup(IMEvent.getInstance(), groupId);
            }
            activity.post(new PhoneLoginTask(0, info));
        }

        @Override
        public void onCancel(BaseDialog dialog) {
            dialog.dismiss();
            activity.post(new PhoneLoginTask(1, info));
        }

        @Override
        public void onNext(BaseDialog dialog, int guideType) {
            dialog.dismiss();
            InitializeApi.Bean init = LoginLogic.getInitInfoBean();
            SPUtils sp = activity.userSp();
            if (init != null && init.getNewbieGuide() == 1) {
                // need_send_guide is checked before need_guide, so the send guide wins when both
                // are set.
                if (sp.getBoolean("need_send_guide", false)) {
                    // Sending needs the payment password: without one the guide waits at step 7 for it.
                    if (info != null && info.isSetTransPassword()) {
                        activity.post(new MainStartTask(0));
                    } else {
                        // Written with apply (false), not commit, so it reaches disk later.
                        sp.put("need_send_guide_step", 7, false);
                        new SetPasswordDialog.Builder(activity)
                                .setNoCancel(true)
                                .setListener(d -> {
                                    d.dismiss();
                                    openPayPasswordSetting(info);
                                })
                                .show();
                        // Returns before the PhoneLoginTask below is posted.
                        return;
                    }
                } else if (sp.getBoolean("need_guide", false)) {
                    activity.post(new MainStartTask(1));
                }
            }
            activity.post(new PhoneLoginTask(2, info));
        }
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {
    }
}
