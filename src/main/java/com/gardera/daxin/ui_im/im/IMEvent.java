/*
 * Connects the OpenIM SDK to the app's screens through one shared instance. After getInstance(),
 * init() creates the listener lists, installs the SDK callbacks and registers on EventBus: the
 * friendship and group callbacks are defined here, while the message, conversation and
 * custom-business callbacks go to separate Impl classes that receive this instance. SDK events are
 * logged and then passed on to the listeners that screens add through the add and remove methods.
 * Friend-request and system-notice counts are kept in fields and posted as MessageEvents on the
 * main thread. System notices move from local admin-conversation history to a server request, then
 * a database insert, then a badge event, and static helpers expose the private state and steps to
 * other classes.
 */
package com.gardera.daxin.ui_im.im;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.SystemNoticeApi;
import com.gardera.daxin.http.api_im.group.JoinNewbieGroupApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.manager.UnreadRetryManager;
import com.gardera.daxin.ui_im.DB.OpenIMDatabaseManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.CouponHintDialog;
import com.gardera.daxin.ui_im.dialog.EverydayTaskDialog;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.dialog.UpdateVipSuccessDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;


import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.ViewType;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.listener.OnConversationListener;
import io.openim.android.sdk.listener.OnCustomBusinessListener;
import io.openim.android.sdk.listener.OnFriendshipListener;
import io.openim.android.sdk.listener.OnGroupListener;
import io.openim.android.sdk.listener.OnUserListener;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.BlacklistInfo;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.FriendApplicationInfo;
import io.openim.android.sdk.models.FriendInfo;
import io.openim.android.sdk.models.GroupApplicationInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One shared instance owns the listener lists, the counters and the per-user preference handle
 * below. The public static fields are process-wide and are not tied to that instance.
 */
public class IMEvent {
    /**
     * Holds the last non-empty coupon list passed to showCouponDialog. Each such call replaces it,
     * and nothing in this class clears it.
     */
    public static volatile List<PhoneLoginAPi.CouponsRecord> sCouponDataCache = null;
    /**
     * Set to true by the coupon dialog's show callback and back to false by its dismiss callback.
     * Because it is volatile, a read on another thread sees the latest write.
     */
    public static volatile boolean sIsCouponShowing = false;
    /**
     * These process-wide flags are read and written by other classes. Volatile makes each single
     * read or write visible across threads, but a check followed by a set on them is not atomic.
     */
    public static volatile boolean sIsAutoGrabBusy = false;
    /**
     * While this flag is true, showEveryTaskDialog returns before building anything, so no
     * reward-task dialog is created.
     */
    public static volatile boolean sIsRedGrabDialogBusy = false;
    public static volatile boolean sIsRedGrabDialogShowing = false;
    /**
     * Points to the coupon dialog that is currently showing. It is set in the show callback and
     * set back to null on dismiss, so other code can reach the live dialog.
     */
    public static volatile BaseDialog sCouponDialog = null;
    private static final String TAG = "IMEvent";
    /**
     * Created lazily on first request. Only the synchronization on getInstance guards its
     * creation.
     */
    private static IMEvent listener;
    /**
     * Every listener list stays null until init() runs, so an add or remove call before init
     * throws NullPointerException.
     */
    private List<OnConnListener> connListeners;
    private List<OnConversationListener> conversationListeners;
    private List<OnFriendshipListener> friendshipListeners;
    private List<OnUserListener> userListeners;
    private List<OnAdvanceMsgListener> advanceMsgListeners;
    private List<OnGroupListener> groupListeners;
    /**
     * Kept as a field so this class holds its own reference to the callback object it passed to
     * the SDK.
     */
    private OnCustomBusinessListener businessListener;

    /**
     * The sound player is obtained in init, and promptSoundOrNotification reads it through
     * getManager.
     */
    private SoundEffectManager manager;
    /**
     * Count carried in the "FriendApplyFromIM" event. sendEventToMain adds one to it before
     * posting, and setApplycount overwrites it directly.
     */
    private int applycount = 0;
    /**
     * Count of unread system notices. checkSystemNotice resets it to 0 and raises it for local
     * unread notices, updateSystemNotice adds the notices the server returns, and both
     * system-count events carry it.
     */
    private int systemCount = 0;
    /**
     * Preference store named from the user ID read when init ran, so it belongs to whichever user
     * was logged in at that moment.
     */
    private SPUtils spUtils;
    /**
     * Records that the conversation server sync has finished, together with the reinstall flag
     * below. addConversationListener uses both to replay onSyncServerFinish to listeners added
     * after the sync.
     */
    private boolean conversationSyncFinished = false;
    private boolean conversationSyncReinstalled = false;

    /**
     * 获取单例对象
     */
    public synchronized static IMEvent getInstance() {
        // getInstance does not initialise the object, so callers must still call init() once
        // before adding any listener.
        if (listener == null) {
            listener = new IMEvent();
        }
        return listener;
    }

    /**
     * Each add method checks the list with equals first, so adding the same listener twice is a
     * no-op and events are never delivered to it twice.
     */
    public void addConnListener(OnConnListener listener) {
        if (!this.connListeners.contains(listener)) {
            this.connListeners.add(listener);
        }
    }

    public void addUserListener(OnUserListener listener) {
        if (!this.userListeners.contains(listener)) {
            this.userListeners.add(listener);
        }
    }

    public void addFriendListener(OnFriendshipListener listener) {
        if (!this.friendshipListeners.contains(listener)) {
            this.friendshipListeners.add(listener);
        }
    }

    public void addConversationListener(OnConversationListener listener) {
        if (!this.conversationListeners.contains(listener)) {
            this.conversationListeners.add(listener);
            // A listener added after the sync has finished gets onSyncServerFinish at once, with
            // the stored reinstall flag. A listener that is already in the list is skipped
            // entirely and gets no replay.
            if (this.conversationSyncFinished) {
                listener.onSyncServerFinish(this.conversationSyncReinstalled);
            }
        }
    }

    public void addAdvanceMsgListener(OnAdvanceMsgListener listener) {
        if (!this.advanceMsgListeners.contains(listener)) {
            this.advanceMsgListeners.add(listener);
        }
    }

    public void addGroupListener(OnGroupListener listener) {
        if (!this.groupListeners.contains(listener)) {
            this.groupListeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not in the list changes nothing. The lists are walked with
     * for-each during dispatch, so a listener that removes itself from inside a callback makes
     * ArrayList throw ConcurrentModificationException.
     */
    public void removeConnListener(OnConnListener listener) {
        this.connListeners.remove(listener);
    }

    public void removeUserListener(OnUserListener listener) {
        this.userListeners.remove(listener);
    }

    public void removeFriendListener(OnFriendshipListener listener) {
        this.friendshipListeners.remove(listener);
    }

    public void removeConversationListener(OnConversationListener listener) {
        this.conversationListeners.remove(listener);
    }

    public void removeAdvanceMsgListener(OnAdvanceMsgListener listener) {
        this.advanceMsgListeners.remove(listener);
    }

    public void removeGroupListener(OnGroupListener listener) {
        this.groupListeners.remove(listener);
    }

    /**
     * Replaces all six lists, which drops any listeners already added. It then reinstalls the SDK
     * callbacks, registers on EventBus and fetches the sound manager and preference store, so it
     * belongs once per init/clear cycle.
     */
    public void init() {
        connListeners = new ArrayList<>();
        userListeners = new ArrayList<>();
        advanceMsgListeners = new ArrayList<>();
        conversationListeners = new ArrayList<>();
        groupListeners = new ArrayList<>();
        friendshipListeners = new ArrayList<>();
        // The lists exist before any SDK callback is installed, so a callback that fires right
        // away iterates an empty list rather than null.
        userListener();
        businessListener();
        advanceMsgListener();
        friendshipListener();
        conversationListener();
        groupListeners();
        // EventBus throws when an object that is already registered registers again, so init and
        // clear have to alternate. Registration is accepted because getCustomMessage carries
        // @Subscribe.
        EventBus.getDefault().register(this);
        // Assigned only after the SDK callbacks are installed, so getManager and getSpUtils return
        // null until this point.
        manager = SoundEffectManager.getInstance(AppApplication.getInstance());
        // The file name joins the prefix with the current user ID; for example, user 42 gives
        // "sp_userid_42". promptSoundOrNotification opens the same file name directly to read the
        // sound switch.
        spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
    }

    private void businessListener(){
        // BusinessListenerImpl receives this instance, which lets it use the static helpers that
        // expose private state.
        businessListener = new BusinessListenerImpl(this);
        OpenIMClient.getInstance().setCustomBusinessListener(businessListener);
    }

    private void userListener() {
    }

    /**
     * Message callbacks from the SDK are handled by an AdvanceMsgListenerImpl that is bound to
     * this instance.
     */
    private void advanceMsgListener() {
        OpenIMClient.getInstance().messageManager.setAdvancedMsgListener(new AdvanceMsgListenerImpl(this));
    }

    /**
     * Conversation callbacks from the SDK are handled by a ConversationListenerImpl that is bound
     * to this instance.
     */
    private void conversationListener() {
        OpenIMClient.getInstance().conversationManager.setOnConversationListener(new ConversationListenerImpl(this));
    }

    /**
     * Decides whether an incoming message plays a sound. It looks up the message's conversation
     * asynchronously, then requires an unlocked device, a receive option other than 2 and the app
     * in the foreground before choosing between sound 6 and sound 3. An empty source ID or a
     * failed lookup plays nothing.
     */
    public void promptSoundOrNotification(Message msg) {
        String sourceID;
        // Session type 1 identifies the conversation by the sender's ID; every other type uses the
        // group ID. The same session type is then passed to the lookup.
        if (msg.getSessionType() == 1) { //单聊
            sourceID = msg.getSendID();
        } else {
            sourceID = msg.getGroupID();
        }
        // 读取初始化接口拉到的开关信息
        InitializeApi.Bean bean = LoginLogic.getInitInfoBean();
        if (!TextUtils.isEmpty(sourceID)) {
            // The lookup's onError is empty, so a failed lookup simply produces no sound.
            OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                @Override
                public void onError(int code, String error) {
                }
                @Override
                public void onSuccess(ConversationInfo data) {
                    if (data != null) {
                        // 设备是否锁屏
                        if (!isDeviceLocked(AppApplication.getInstance())) {
                            // The conversation's extra JSON is parsed only when it is present. If
                            // it is missing, or parses to null, the conversation's own sound
                            // setting counts as on.
                            EX ex = null;
                            if (!TextUtils.isEmpty(data.getEx())) {
                                ex = GsonUtils.fromJson(data.getEx(), EX.class);
                            }
                            // Receive option 2 turns off every sound for this conversation,
                            // whatever the other settings are.
                            if (data.getRecvMsgOpt() != 2) {
                                // When the app is in the background, no sound call is made on any
                                // path. A null process list also counts as background.
                                if (!isAppInForeground()) {
                                    if (bean != null && bean.getStatus() != 0) {
                                        if (bean.getStatus() == 1) {
                                            msg.getContentType();
                                        }
                                    }
                                } else {
                                    // 应用在前台
                                    if (msg.getSessionType() == 3 && msg.getContentType() == 110) {
                                        EX ex1 = JsonParserUtil.safeExParseFromMessage(msg);
                                        if (ex1.getType() == 1) {
                                            if (bean != null && bean.getStatus() != 0) {
                                            } else {
                                                // The per-user "app_sound_notice" switch defaults to
                                                // true when it has never been written. Both sound
                                                // paths also require the conversation's isOpenSound
                                                // to be 0.
                                                if (AppApplication.getInstance().getSharedPreferences("sp_userid_" + LoginLogic.getUserID(), Context.MODE_PRIVATE).getBoolean("app_sound_notice", true)) {
                                                    if (ex == null || ex.isOpenSound() == 0) {
                                                        getManager(IMEvent.this).playSound(6);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Signaling messages never play a sound from here.
                                        if (IMUtil.isSignalingMsg(msg)) {
                                        } else {
                                            // Java precedence groups this as null, or status 0, or
                                            // (status 1 and content type not 110). So status 1
                                            // with content type 101 passes, status 1 with 110 does
                                            // not, and status 2 never passes.
                                            if (bean == null || bean.getStatus() == 0
                                                    || bean.getStatus() == 1 && msg.getContentType() != 110) {
                                                if (AppApplication.getInstance().getSharedPreferences("sp_userid_" + LoginLogic.getUserID(), Context.MODE_PRIVATE).getBoolean("app_sound_notice", true)) {
                                                    if (ex == null || ex.isOpenSound() == 0) {
                                                        getManager(IMEvent.this).playSound(3, 3f);
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }, sourceID, msg.getSessionType());
        }
    }

    /**
     * Only undoes the EventBus registration. The SDK callbacks and listener lists stay in place,
     * and init must run before this object can register again.
     */
    public void clear() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 消息监听器用来处理获得好友关系的通知，
     */
    private void friendshipListener() {
        // Blacklist changes, friend added and friend deleted are only logged. Application
        // accepted, added, deleted and rejected, and friend info changed, are also passed on in
        // order to every registered friendship listener.
        OpenIMClient.getInstance().friendshipManager.setOnFriendshipListener(new OnFriendshipListener() {
            @Override
            public void onBlacklistAdded(BlacklistInfo blacklistInfo) {
                LogUtil.e(LogUtil.IM, "onBlacklistAdded 拉入黑名单 u:" + blacklistInfo.getNickname());
            }

            @Override
            public void onBlacklistDeleted(BlacklistInfo blacklistInfo) {
                LogUtil.e(LogUtil.IM, "onBlacklistDeleted 从黑名单删除 u:" + blacklistInfo.getNickname());
            }

            @Override
            public void onFriendAdded(FriendInfo friendInfo) {
                LogUtil.e(LogUtil.IM, "onFriendAdded u:" + friendInfo.getNickname());
            }

            @Override
            public void onFriendApplicationAccepted(FriendApplicationInfo friendApplicationInfo) {
                LogUtil.e(LogUtil.IM, "收到的好友申请已同意 onFriendApplicationAccepted u:" + friendApplicationInfo.getFromNickname());
                // 发出自定义通知
                for (OnFriendshipListener listener : friendshipListeners) {
                    listener.onFriendApplicationAccepted(friendApplicationInfo);
                }
            }

            @Override
            public void onFriendApplicationAdded(FriendApplicationInfo friendApplicationInfo) {
                // 收到异常的好友申请数据时跳过处理
                if (friendApplicationInfo == null
                        || friendApplicationInfo.getFromUserID() == null
                        || friendApplicationInfo.getToUserID() == null) {
                    LogUtil.e(LogUtil.IM, "onFriendApplicationAdded: 收到异常的好友申请数据，已跳过处理");
                    return;
                }
                LogUtil.e(LogUtil.IM, "onFriendApplicationAdded u:" + friendApplicationInfo.getFromNickname() + " status: " + friendApplicationInfo.getHandleResult());
                // Applications whose sender is the current user are ignored. Only the others reach
                // listeners and can change the count.
                if (!LoginLogic.getUserID().equals(friendApplicationInfo.getFromUserID())) {
                    // 发出自定义通知
                    for (OnFriendshipListener listener : friendshipListeners) {
                        listener.onFriendApplicationAdded(friendApplicationInfo);
                    }
                    // A recount from the server's received-application list happens only when the
                    // handle result is 0.
                    if (friendApplicationInfo.getHandleResult() == 0 ) {
                        OpenIMClient.getInstance().friendshipManager.getRecvFriendApplicationList(new OnBase<List<FriendApplicationInfo>>() {
                            @Override
                            public void onError(int code, String error) {
                                LogUtil.e(LogUtil.IM, "得到我的好友申请 getFriendListPage onError:" + error + "(" + code + ")");
                            }

                            @Override
                            public void onSuccess(List<FriendApplicationInfo> data) {
                                LogUtil.e(LogUtil.IM, "得到我的好友申请数量 getFriendListPage :" + GsonUtils.toJson(data));
                                if (data != null && !data.isEmpty()) {
                                    // Stored one lower than the list size because sendEventToMain
                                    // adds one before posting. For example, 3 received
                                    // applications store 2 and post "3".
                                    applycount = data.size() - 1;
                                    sendEventToMain();
                                } else {
                                    applycount = 0;
                                    sendEventToMain();
                                }

                            }
                        });
                    }
                }
            }

            @Override
            public void onFriendApplicationDeleted(FriendApplicationInfo friendApplicationInfo) {
                LogUtil.e(LogUtil.IM, "onFriendApplicationDeleted u:" + friendApplicationInfo.getFromNickname());
                // 发出自定义通知
                for (OnFriendshipListener listener : friendshipListeners) {
                    listener.onFriendApplicationDeleted(friendApplicationInfo);
                }
            }

            @Override
            public void onFriendApplicationRejected(FriendApplicationInfo friendApplicationInfo) {
                LogUtil.e(LogUtil.IM, "收到的好友申请被拒绝 onFriendApplicationRejected:" + friendApplicationInfo.getFromNickname());
                // 发出自定义通知
                for (OnFriendshipListener listener : friendshipListeners) {
                    listener.onFriendApplicationRejected(friendApplicationInfo);
                }
            }

            @Override
            public void onFriendDeleted(FriendInfo friendInfo) {
                LogUtil.e(LogUtil.IM, "onFriendDeleted u:" + friendInfo.getNickname());
            }

            @Override
            public void onFriendInfoChanged(FriendInfo friendInfo) {
                LogUtil.e(LogUtil.IM, "onFriendInfoChanged u:" + friendInfo.getNickname());
                // 发出自定义通知
                for (OnFriendshipListener listener : friendshipListeners) {
                    listener.onFriendInfoChanged(friendInfo);
                }
            }
        });
    }

    /**
     * 群组监听，转发给已注册的群组监听器
     */
    private void groupListeners() {
        // Every group callback is passed on unchanged, in registration order, to each listener in
        // groupListeners. Nothing here logs or filters the events.
        OpenIMClient.getInstance().groupManager.setOnGroupListener(new OnGroupListener() {
            @Override
            public void onGroupApplicationAccepted(GroupApplicationInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onGroupApplicationAccepted(info);
                }
            }

            @Override
            public void onGroupApplicationAdded(GroupApplicationInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onGroupApplicationAdded(info);
                }
            }

            @Override
            public void onGroupApplicationDeleted(GroupApplicationInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onGroupApplicationDeleted(info);
                }
            }

            @Override
            public void onGroupApplicationRejected(GroupApplicationInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onGroupApplicationRejected(info);
                }
            }

            @Override
            public void onGroupDismissed(GroupInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onGroupDismissed(info);
                }
            }

            @Override
            public void onGroupInfoChanged(GroupInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onGroupInfoChanged(info);
                }
            }

            @Override
            public void onGroupMemberAdded(GroupMembersInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onGroupMemberAdded(info);
                }
            }

            @Override
            public void onGroupMemberDeleted(GroupMembersInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onGroupMemberDeleted(info);
                }
            }

            @Override
            public void onGroupMemberInfoChanged(GroupMembersInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onGroupMemberInfoChanged(info);
                }
            }

            @Override
            public void onJoinedGroupAdded(GroupInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onJoinedGroupAdded(info);
                }
            }

            @Override
            public void onJoinedGroupDeleted(GroupInfo info) {
                for (OnGroupListener listener : groupListeners) {
                    listener.onJoinedGroupDeleted(info);
                }
            }
        });
    }

    /**
     * Public callback that logs each connection state and then passes it to every entry in
     * connListeners. init does not install it, so it takes effect only where other code hands it
     * to the SDK.
     */
    public OnConnListener connListener = new OnConnListener() {
        @Override
        public void onConnectFailed(int code, String error) {
            LogUtil.e(LogUtil.IM, "连接服务器失败(" + error + ")");
            for (OnConnListener l : connListeners) {
                l.onConnectFailed(code, error);
            }
        }

        @Override
        public void onConnectSuccess() {
            LogUtil.e(LogUtil.IM, "已经成功连接到服务器");
            for (OnConnListener l : connListeners) {
                l.onConnectSuccess();
            }
            // 重连成功后重试未完成的任务
            UnreadRetryManager.getInstance(AppApplication.getInstance()).retryPending();
        }

        @Override
        public void onConnecting() {
            LogUtil.e(LogUtil.IM, "正在连接到服务器...");
            for (OnConnListener l : connListeners) {
                l.onConnecting();
            }
        }

        @Override
        public void onKickedOffline() {
            LogUtil.e(LogUtil.IM, "当前用户被踢下线");
            for (OnConnListener l : connListeners) {
                l.onKickedOffline();
            }
        }

        @Override
        public void onUserTokenExpired() {
            LogUtil.e(LogUtil.IM, "登录票据已经过期");
            // Token expiry shows a toast before notifying listeners. onUserTokenInvalid below
            // notifies listeners without logging or a toast.
            Toaster.b(R.string.token_expired);
            for (OnConnListener l : connListeners) {
                l.onUserTokenExpired();
            }
        }

        @Override
        public void onUserTokenInvalid(String errMsg) {
            for (OnConnListener l : connListeners) {
                l.onUserTokenInvalid(errMsg);
            }
        }
    };

    /**
     * The static helpers from here on take the instance as an argument, so other classes can read
     * and change its private fields and call its private methods.
     */
    public static void notifySystemBadge(IMEvent imEvent) {
        // Posts both system-count events on the calling thread, without the main-thread check that
        // updateSystemBadge makes.
        imEvent.postSystemCountEvents();
    }

    public static SPUtils getSpUtils(IMEvent imEvent) {
        return imEvent.spUtils;
    }

    public static int getSystemCount(IMEvent imEvent) {
        return imEvent.systemCount;
    }

    public static void setSystemCount(IMEvent imEvent, int i) {
        imEvent.systemCount = i;
    }

    public static void invokeCheckSetPassword(IMEvent imEvent) {
        imEvent.checkSetPassword();
    }

    public static void invokeUpdateSystemBadge(IMEvent imEvent) {
        imEvent.updateSystemBadge();
    }

    public static void invokeUpdateSystemNotice(IMEvent imEvent, String str) {
        imEvent.updateSystemNotice(str);
    }

    public static void invokeInsertNotice(IMEvent imEvent, List<SystemNoticeApi.Bean> list) {
        imEvent.insertNotice(list);
    }

    public static void invokeCheckSystemNotice(IMEvent imEvent) {
        imEvent.checkSystemNotice();
    }

    /**
     * Goes through sendEventToMain, which adds one to applycount and moves the post to the main
     * thread. invokeSendEventToMain instead posts the current value unchanged.
     */
    public static void invokeSendEventToMainThread(IMEvent imEvent) {
        imEvent.sendEventToMain();
    }

    public static boolean invokeIsDeviceLocked(IMEvent imEvent, AppApplication application) {
        return imEvent.isDeviceLocked(application);
    }

    public static boolean invokeIsAppInForeground(IMEvent imEvent) {
        return imEvent.isAppInForeground();
    }

    /**
     * Each call raises applycount by one. On the main thread the event is posted at once; on any
     * other thread an IMEventRunnable tagged 1 is queued on the main looper instead.
     */
    private void sendEventToMain() {
        applycount++;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            MessageEvent messageEvent = new MessageEvent("FriendApplyFromIM", String.valueOf(applycount));
            EventBus.getDefault().post(messageEvent);
        } else {
            new Handler(Looper.getMainLooper()).post(new IMEventRunnable(this, 1));
        }
    }

    /**
     * Posts the current count unchanged, on whichever thread calls it.
     */
    private void postFriendApplyEvent() {
        MessageEvent messageEvent = new MessageEvent("FriendApplyFromIM", String.valueOf(applycount));
        EventBus.getDefault().post(messageEvent);
    }

    public static void invokeGotoGroup(IMEvent imEvent, String str) {
        imEvent.gotoGroup(str);
    }

    public static void invokeGotoJoin(IMEvent imEvent) {
        imEvent.gotoJoin();
    }

    public static void invokeShowCouponDialog(IMEvent imEvent, List<PhoneLoginAPi.CouponsRecord> list) {
        imEvent.showCouponDialog(list);
    }

    /**
     * Synchronous counterpart of insertNotice. It returns the database result straight to the
     * caller, with no transaction callback and no badge update.
     */
    public static Boolean saveSystemNotices(String userID, List announcements) {
        return insertAnnouncements(announcements, userID);
    }

    public static void invokeShowVipSuccessDialog(IMEvent imEvent, String str, String uiTemplate) {
        imEvent.showVipSuccessDialog(str, uiTemplate);
    }

    public static void invokeShowEveryTaskDialog(IMEvent imEvent, EX ex) {
        imEvent.showEveryTaskDialog(ex);
    }

    /**
     * These getters return the live lists, not copies, so a caller's changes decide who receives
     * later events.
     */
    public static List<OnConnListener> getConnListeners(IMEvent imEvent) {
        return imEvent.connListeners;
    }

    public static List<OnFriendshipListener> getFriendshipListeners(IMEvent imEvent) {
        return imEvent.friendshipListeners;
    }

    public static List<OnConversationListener> getConversationListeners(IMEvent imEvent) {
        return imEvent.conversationListeners;
    }

    public static List<OnAdvanceMsgListener> getAdvanceMsgListeners(IMEvent imEvent) {
        return imEvent.advanceMsgListeners;
    }

    public static List<OnGroupListener> getGroupListeners(IMEvent imEvent) {
        return imEvent.groupListeners;
    }

    /**
     * Asks the keyguard service whether the device is locked. A true result stops every sound in
     * promptSoundOrNotification.
     */
    private boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isDeviceLocked();
    }

    private boolean isAppInForeground() {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) AppApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // 获取所有正在运行的应用的进程信息
        List<android.app.ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses == null) {
            //为空的时候说明这个应用进程都不存在,那肯定也不在前台运行
            return false;
        }
        // 获取包名
        final String packageName = AppApplication.getInstance().getPackageName();
        // 遍历判断包名
        for (android.app.ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            // importance 表示进程运行的重要程度
            // IMPORTANCE_FOREGROUND 表示这个进程在前台运行
            if (process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    process.processName.equals(packageName)) {
                //此时即代表应用进程存在，并正在前台运行
                return true;
            }
        }
        return false;
    }

    //插入系统公告 异步操作
    private void insertNotice(List<SystemNoticeApi.Bean> itemsToInsert) {
        String userID = LoginLogic.getUserID();
        OpenIMDatabaseManager.getInstance().runInTransaction(new ListStringCallable(itemsToInsert, userID), (result, e) -> {
            if (e != null) {
                LogUtil.e(LogUtil.IM, "数据库操作失败", e);
                return;
            }
            if (result) {
                LogUtil.e(LogUtil.IM, "插入数据成功");
            } else {
                LogUtil.e(LogUtil.IM, "插入数据失败");
            }
            updateSystemBadge();
        });
    }

    /**
     * Used only by saveSystemNotices, and makes no transaction.
     */
    private static Boolean insertAnnouncements(List announcements, String userId) {
        return OpenIMDatabaseManager.getInstance().insertSystemAnnouncements(announcements, userId);
    }

    /**
     * Both events carry the same systemCount. Off the main thread, the posting is queued as an
     * IMEventRunnable tagged 0 instead.
     */
    private void updateSystemBadge() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            MessageEvent messageEvent = new MessageEvent("SystemCountFromIM", String.valueOf(systemCount));
            EventBus.getDefault().post(messageEvent);
            EventBus.getDefault().post(new MessageEvent("SystemCountForMine", String.valueOf(systemCount)));
        } else {
            new Handler(Looper.getMainLooper()).post(new IMEventRunnable(this, 0));
        }
    }

    private void postSystemCountEvents() {
        EventBus.getDefault().post(new MessageEvent("SystemCountFromIM", String.valueOf(systemCount)));
        EventBus.getDefault().post(new MessageEvent("SystemCountForMine", String.valueOf(systemCount)));
    }

    /**
     * Returns the largest positive numeric timeStr found in the messages' ex data, as a decimal
     * string. For example, "1700", "abc", "-5" and "1650" give "1700", and "abc" is logged. A null
     * list, an empty list or no valid value gives "0".
     */
    public String getLatestTimestampStream(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return String.valueOf(0L);
        }
        long latestTimestamp = 0;
        for (Message message : messages) {
            EX ex = JsonParserUtil.safeExParseFromMessage(message);
            String timeStr = ex.getTimeStr();
            if (timeStr != null && !timeStr.isEmpty()) {
                try {
                    long timestamp = Long.parseLong(timeStr);
                    // 确保时间戳有效且大于当前最新值
                    if (timestamp > 0 && timestamp > latestTimestamp) {
                        latestTimestamp = timestamp;
                    }
                } catch (NumberFormatException e) {
                    // 忽略无效格式，记录日志
                    LogUtil.e("TimeUtils", "时间戳格式错误: " + timeStr);
                }
            }
        }
        // 如果没有找到有效时间戳，返回0
        return String.valueOf(latestTimestamp);
    }

    /**
     * Starts a system-notice refresh. It resets systemCount, reads up to 100 history messages from
     * the admin single-chat conversation, then lets updateSystemNotice ask the server for notices
     * newer than the latest local timestamp.
     */
    private void checkSystemNotice() {
        systemCount = 0;
        // The conversation ID is derived from the fixed user ID "openIMAdmin" with session type 1.
        String systemConversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType("openIMAdmin", 1);
        OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(new OnBase<AdvancedMessage>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM,  "具体系统信息错误：" + code + " error = " + error);
            }

            @Override
            public void onSuccess(AdvancedMessage data) {
                LogUtil.e(LogUtil.IM, "具体系统信息：" + GsonUtils.toJson(data.getMessageList()));
                List<Message> messageList = data.getMessageList();
                // An empty history sends an empty timeStr, so the server request carries no time
                // bound from local data.
                if (messageList.isEmpty()) {
                    invokeUpdateSystemNotice(IMEvent.this, "");
                } else {
                    List<Message> systemMessages = new ArrayList<>();
                    // 遍历数组校验数据
                    for (Message message : messageList) {
                        // Only content type 110 with ex type 90 or 91 counts as a system notice.
                        // Each unread one adds 1 to systemCount.
                        if (message.getContentType() == 110) {
                            EX ex = JsonParserUtil.safeExParseFromMessage(message);
                            if (ex != null && (ex.getType() == 90 || ex.getType() == 91)) {
                                // 将符合条件的元素保存在列表中，用于最新时间戳的查询
                                systemMessages.add(message);
                                if (!message.isRead()) {
                                    systemCount++;
                                }
                            }
                        }
                    }
                    // When no message matches, the timestamp is taken from the whole history list
                    // instead of the matching notices.
                    if (systemMessages.isEmpty()) {
                        invokeUpdateSystemNotice(IMEvent.this, getLatestTimestampStream(messageList));
                    } else {
                        invokeUpdateSystemNotice(IMEvent.this, getLatestTimestampStream(systemMessages));
                    }
                }
            }
        }, systemConversationID, null, 100, ViewType.History);
    }

    /**
     * Posts timeStr to the server. A non-empty reply adds its size to systemCount before
     * insertion; for example, 2 local unread plus 3 returned gives a badge of 5 once insertNotice
     * finishes.
     */
    private void updateSystemNotice(String timeStr) {
        EasyHttp.post(AppApplication.getInstance())
                .api(new SystemNoticeApi().setTimeStr(timeStr))
                .request(new OnHttpListener<HttpData<List<SystemNoticeApi.Bean>>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<List<SystemNoticeApi.Bean>> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            if (!result.getData().isEmpty()) {
                                systemCount += result.getData().size();
                                invokeInsertNotice(IMEvent.this, result.getData());
                            } else {
                                // An empty server list still posts the badge, so the locally
                                // counted unread value reaches the UI.
                                invokeUpdateSystemBadge(IMEvent.this);
                            }
                        } else {
                            // A non-200 code or null data only logs, as does a transport failure
                            // below. systemCount keeps its value, but no badge event is posted.
                            LogUtil.e(LogUtil.IM,  "后台获取公告列表数据失败");
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        LogUtil.e(LogUtil.IM,  "后台获取公告列表数据失败");
                    }
                });
    }

    /**
     * 检查用户是否已设置交易密码
     * <p>
     * 已设置密码时直接跳转到提现页面；
     * 未设置时弹出设置密码对话框，确认后有手机号则跳转到设置密码页面，
     * 无手机号则跳转到第三方绑定页面。
     */
    private void checkSetPassword() {
        ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(AppApplication.getInstance())))
                .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            String loginInfoStr = GsonUtils.toJson(result.getData());
                            // The refreshed user info is saved before branching, so later reads of
                            // the stored login JSON see the current password and phone state.
                            LoginLogic.saveUserLoginInfo(loginInfoStr);
                            if (result.getData().isSetTransPassword()) {
                                // 已设置密码，跳转到提现页面
                                String translateUrl = "withdraw.html";
                                String url = ModelHelpers.buildH5Url(new StringBuilder(), translateUrl);
                                // Opens the withdraw page at the H5 address built by ModelHelpers,
                                // titled with the withdraw string. The dialog branch below casts
                                // the top activity to BaseActivity, so that activity must be a
                                // BaseActivity.
                                BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_withdraw), false, "");
                            } else {
                                // 显示设置密码对话框
                                new SetPasswordDialog.Builder((BaseActivity) ActivityManager.getInstance().getTopActivity())
                                        .setListener(new SetPasswordDialog.OnListener() {

                                            @Override
                                            public void onCancel(BaseDialog dialog) {

                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onConfirm(BaseDialog dialog) {
                                                dialog.dismiss();
                                                // The phone number is read from the response this
                                                // listener captured, not from the stored login info.
                                                if (TextUtils.isEmpty(result.getData().getPhone())) {
                                                    // 无手机号，跳转到第三方绑定页面
                                                    ThirdBindActivity.start(AppApplication.getInstance());
                                                } else {
                                                    // 有手机号，跳转到设置密码页面
                                                    SetPasswordActivity.start(AppApplication.getInstance(), 3);
                                                }

                                            }
                                        }).show();
                            }
                        } else {
                            // A non-200 code or null data shows the server's message and opens
                            // nothing.
                            Toaster.d(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Opens the group chat for a group ID. It looks up the conversation with session type 3, then
     * starts ChatDescActivity with chat type 3 and the same group ID.
     */
    private void gotoGroup(String str) {
        // Captured before the async lookup, so the chat opens from the activity that was on top at
        // call time. The cast requires that activity to be a BaseActivity.
        BaseActivity topActivity = (BaseActivity) ActivityManager.getInstance().getTopActivity();
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onSuccess(ConversationInfo data) {

                // 跳转到群聊界面
                ChatListToDesc chatListToDesc = new ChatListToDesc();
                chatListToDesc.conversationID = data.getConversationID();
                chatListToDesc.chatType = 3;
                chatListToDesc.revGroupID = str;
                chatListToDesc.isCreateGroup = false;
                if (!TextUtils.isEmpty(data.getEx())) {
                    EX ex = GsonUtils.fromJson(data.getEx(), EX.class);
                    if (ex != null) {
                        // isNotice is true only when the receive option is not 2 and isOpenSound
                        // is 0. Without ex data, the field keeps ChatListToDesc's default.
                        chatListToDesc.isNotice = data.getRecvMsgOpt() == 2 || ex.isOpenSound() != 0 ? false : true;
                    }
                }
                ChatDescActivity.start(topActivity, chatListToDesc);
            }
        }, str, 3);
    }

    /**
     * Asks the server to join the newbie group. On success it shows the returned message and opens
     * the returned group through gotoGroup; a non-200 reply shows the server's message; a
     * transport failure does nothing.
     */
    private void gotoJoin() {
        EasyHttp.post((BaseActivity) ActivityManager.getInstance().getTopActivity())
                .api(new JoinNewbieGroupApi())
                .request(new OnHttpListener<HttpData<JoinNewbieGroupApi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<JoinNewbieGroupApi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            Toaster.d(result.getData().getSuccessMsg());
                            invokeGotoGroup(IMEvent.this, result.getData().getGroupID());

                        } else {
                            Toaster.d(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {

                    }
                });
    }

    /**
     * A null or empty list does nothing, leaving the cache and the static flags as they were.
     */
    private void showCouponDialog(List<PhoneLoginAPi.CouponsRecord> couponsRecordList) {
        if (couponsRecordList != null && !couponsRecordList.isEmpty()) {
            sCouponDataCache = couponsRecordList;
            InitializeApi.Bean registerInitInfo = LoginLogic.getInitInfoBean();
            // The current user is parsed from the stored login JSON at show time and handed to
            // CouponListenerImpl together with the init info.
            PhoneLoginAPi.Bean user = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            new CouponHintDialog.Builder((BaseActivity) ActivityManager.getInstance().getTopActivity(), false, couponsRecordList)
                    .setListener(new CouponListenerImpl(this, registerInitInfo, user))
                    .addOnShowListener(new BaseDialog.OnShowListener() {
                        @Override
                        public void onShow(BaseDialog dialog) {
                            sCouponDialog = dialog;
                            sIsCouponShowing = true;
                        }
                    })
                    .addOnDismissListener(new BaseDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(BaseDialog dialog) {
                            sIsCouponShowing = false;
                            sCouponDialog = null;
                        }
                    })
                    .show();
        }
    }

    private void showEveryTaskDialog(EX ex) {
        // 防重复弹窗：红包弹窗占用时直接返回，不创建新的任务弹窗
        if (ex == null || IMEvent.sIsRedGrabDialogBusy) return;
        BaseActivity topActivity = (BaseActivity) ActivityManager.getInstance().getTopActivity();

        String target = ex.getTargetAmount();
        String processed = ex.getProcessedAmount();
        String present = ex.getCheckInRewardAmount();

        // All three amount strings must parse as floats. A null or non-numeric value throws here,
        // before any dialog is built.
        float targetValue = Float.parseFloat(target);
        float processedValue = Float.parseFloat(processed);
        float presentValue = Float.parseFloat(present);
        // Remaining amount, which decides the view shown. For example, target "100" and processed
        // "40" give 60, so popup type 0 shows the progress text "40 / 100"; processed "100" gives
        // 0 and switches to the level-up view.
        float result = targetValue - processedValue;

        EverydayTaskDialog.Builder builder = new EverydayTaskDialog.Builder(topActivity);

        // Popup type 0 chooses between the progress view and the level-up view by the remaining
        // amount. Type 1 shows the remaining amount itself as the target, plus the reward amount.
        if (ex.getPopupType() == 0) {
            if (result > 0) {
                // show EVERYDAY TASK
                builder.setHint1(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text1))
                        .setHint2(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text2))
                        .setTarget(CurrencyFormatter.formatPhpAmount(processedValue, false) + " / " + CurrencyFormatter.formatPhpAmount(targetValue, false))
                        .setHint3(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text3))
                        .setFinish(ModelHelpers.appendAppString(AppApplication.getInstance(), R.string.s_vip_everyday_reward_text4, new StringBuilder().append(CurrencyFormatter.formatPhpAmount(presentValue, false)).append(" ")), CurrencyFormatter.formatPhpAmount(presentValue, false))
                        .showButton(ex.getShowType() == 0)
                        .setListener(new EverydayTaskDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                // An empty group ID, or "0", first joins the newbie group through
                                // the server; any other ID opens that group directly.
                                if (TextUtils.isEmpty(ex.getGroupID()) || ex.getGroupID().equals("0")) {
                                    invokeGotoJoin(IMEvent.this);
                                } else {
                                    invokeGotoGroup(IMEvent.this, ex.getGroupID());
                                }
                            }

                            @Override
                            public void onDesc(BaseDialog dialog) {
                                StringBuilder webUrl = ModelHelpers.h5UrlBuilder(dialog);
                                String translateUrl = "campaign.html";
                                String url = ModelHelpers.buildH5Url(webUrl, translateUrl);
                                BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");
                            }
                        });
            } else {
                // show Go Up Level
                builder.setHint1(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text8))
                        .showHint2(false)
                        .setTarget(CurrencyFormatter.formatPhpAmount(Float.parseFloat(ex.getRewardAmount()), false))
                        .setHint3(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text3))
                        .setFinish(ModelHelpers.appendAppString(AppApplication.getInstance(), R.string.s_vip_everyday_reward_text4, new StringBuilder().append(CurrencyFormatter.formatPhpAmount(presentValue, false)).append(" ")), CurrencyFormatter.formatPhpAmount(presentValue, false))
                        .setButtonText(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text10))
                        .showButton(ex.getShowType() == 0)
                        .setListener(new EverydayTaskDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                // In the level-up view, confirm opens the mission page and leaves
                                // the dialog showing, while the desc action only dismisses it.
                                StringBuilder webUrl = ModelHelpers.h5UrlBuilder(dialog);
                                String translateUrl = "campaign.html";
                                String url = ModelHelpers.buildH5Url(webUrl, translateUrl);
                                BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");
                            }

                            @Override
                            public void onDesc(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        } else if (ex.getPopupType() == 1) {
            // show extra task
            builder.setHint1(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text5))
                    .setHint2(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text6))
                    .setTarget(CurrencyFormatter.formatPhpAmount(result, false))
                    .setHint3(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text7, CurrencyFormatter.formatPhpAmount(Float.parseFloat(ex.getRewardAmount()), false)))
                    .showFinish(false)
                    .showButton(ex.getShowType() == 0)
                    .setListener(new EverydayTaskDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            if (TextUtils.isEmpty(ex.getGroupID()) || ex.getGroupID().equals("0")) {
                                invokeGotoJoin(IMEvent.this);
                            } else {
                                invokeGotoGroup(IMEvent.this, ex.getGroupID());
                            }
                        }

                        @Override
                        public void onDesc(BaseDialog dialog) {
                            StringBuilder webUrl = ModelHelpers.h5UrlBuilder(dialog);
                            String translateUrl = "campaign.html";
                            String url = ModelHelpers.buildH5Url(webUrl, translateUrl);
                            BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");
                        }
                    });
        }
        // Shown only after the chosen branch has configured the builder's text and listener.
        builder.show();
    }

    /**
     * uiTemplate must be an integer string. For example, "10" shows 10 and 3650 (10 times 365),
     * while "10.5" makes Long.parseLong throw before the dialog is built.
     */
    private void showVipSuccessDialog(String str, String uiTemplate) {
        new UpdateVipSuccessDialog.Builder((BaseActivity) ActivityManager.getInstance().getTopActivity(), str,
                CurrencyFormatter.formatPhpAmount(Long.parseLong(uiTemplate), false),
                CurrencyFormatter.formatPhpAmount(Long.parseLong(uiTemplate) * 365, false))
                .setListener(new UpdateVipSuccessDialog.OnListener() {

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        StringBuilder webUrl = ModelHelpers.h5UrlBuilder(dialog);
                        String translateUrl = "vip.html";
                        String url = ModelHelpers.buildH5Url(webUrl, translateUrl);
                        BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "");
                    }

                    @Override
                    public void onDesc(BaseDialog dialog) {
                        StringBuilder webUrl = ModelHelpers.h5UrlBuilder(dialog);
                        String translateUrl = "campaign.html";
                        String url = ModelHelpers.buildH5Url(webUrl, translateUrl);
                        BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");
                    }
                })
                .show();
    }

    public static SoundEffectManager getManager(IMEvent imEvent) {
        return imEvent.manager;
    }

    /**
     * Overwrites the count directly. The next sendEventToMain posts this value plus one.
     */
    public static void setApplycount(IMEvent imEvent, int i) {
        imEvent.applycount = i;
    }

    /**
     * Calls postFriendApplyEvent, which posts the current count unchanged on the calling thread.
     * invokeSendEventToMainThread is the path that adds one and moves to the main thread.
     */
    public static void invokeSendEventToMain(IMEvent imEvent) {
        imEvent.postFriendApplyEvent();
    }

    /**
     * Set once and never cleared in this class, so every conversation listener added afterwards
     * receives the replay.
     */
    public static void markConversationSyncFinished(IMEvent event) {
        event.conversationSyncFinished = true;
    }

    /**
     * Stores the value that addConversationListener passes to late listeners in
     * onSyncServerFinish.
     */
    public static void setConversationSyncReinstalled(IMEvent event, boolean sdkReinstalled) {
        event.conversationSyncReinstalled = sdkReinstalled;
    }

    @Subscribe()
    public void getCustomMessage(MessageEvent messageEvent) {
    }
}
