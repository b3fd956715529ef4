/*
 * Receives Firebase Cloud Messaging pushes and turns them into chat notifications, in-app
 * broadcasts or a launch of the app, and keeps the device token stored and registered with the
 * OpenIM client. Each push first refreshes two foreground/alive flags, then its data part is split
 * by key. Payloads carrying "openim" or "conversationID" are rebuilt into an OpenIM Message. That
 * Message is either broadcast inside the app or posted as a notification that opens the chat
 * screen. Other payloads use the push's notification title and body, enriched through a
 * conversation lookup when an "ex" JSON field was parsed. Notifications go to the shared
 * "openim_channel", which is created on first use.
 */
package com.gardera.daxin.ui_im.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonSyntaxException;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.ui_im.DB.DispatchRunnable;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.PushInfoEX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.Message;

import java.util.List;
import java.util.Map;

/**
 * Firebase starts this service and calls its callbacks. The two state flags below are instance
 * fields that each incoming push overwrites.
 */
public class MyFirebaseMessagingService
     extends FirebaseMessagingService {
    private static final String TAG = "fcm";
    public static final int NOTIFICATION_ID = 201;
    // 应用状态检测
    private boolean mIsAppInForeground = false;
    private boolean mIsAppAlive = true;


    @Override
    public void onCreate() {
        // The channel is created here as well as before each OpenIM notification, so it already
        // exists on Android O and later when the first notification is posted.
        super.onCreate();
        LogUtil.e(TAG, "FirebaseMessagingService创建");
        // 创建通知渠道
        createNotificationChannel();
        // 检查应用状态
        checkAppStatus();
    }

        @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // The flags are refreshed on every push because the app can move between foreground,
        // background and stopped between messages.
        super.onMessageReceived(remoteMessage);
        // 检查应用状态
        checkAppStatus();
        LogUtil.e(TAG, "========== 收到FCM消息 ==========");
        LogUtil.e(TAG, "应用状态: " + (mIsAppInForeground ? "前台" : (mIsAppAlive ? "后台" : "被杀死")));
        LogUtil.e(TAG, "消息ID: " + remoteMessage.getMessageId());
        LogUtil.e(TAG, "发送者: " + remoteMessage.getFrom());
        // Stays null when there is no "ex" key, when its value is empty, or when the value is not
        // valid JSON, so later steps fall back to a plain notification.
        PushInfoEX ex = null;
        // 获取通知消息
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            LogUtil.e(TAG, "通知 - 标题: " + notification.getTitle());
            LogUtil.e(TAG, "通知 - 内容: " + notification.getBody());
        }
        // 获取数据消息
        Map<String, String> data = remoteMessage.getData();
        // A push with no data part is only logged; its notification part is not shown from this
        // method.
        if (data != null && !data.isEmpty()) {
            LogUtil.e(TAG, "数据部分大小: " + data.size());
            for (Map.Entry<String, String> entry : data.entrySet()) {
                LogUtil.e(TAG, "数据[" + entry.getKey() + "]: " + entry.getValue());
                // 解析ex字段
                if (entry.getKey().equals("ex") && !TextUtils.isEmpty(entry.getValue())) {
                    try {
                        ex = GsonUtils.fromJson(entry.getValue(), PushInfoEX.class);  // 解析ex对象
                    } catch (JsonSyntaxException e) {
                        // 捕获 JSON 解析错误，处理非 JSON 格式的情况
                        LogUtil.e(TAG, "该数据不是 JSON，作为普通文本处理: " + entry.getValue());
                    }
                }
            }
            // 处理数据
            handleOpenIMPushMessage(remoteMessage, ex);
        }
    }



        @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        LogUtil.e(TAG, "FCM Token刷新");
        // 保存token到本地并上传到OpenIM服务器
        saveAndUploadFCMToken(token);
    }

        /**
         * Builds the chat-screen intent from the rebuilt Message. Session type 1 opens a
         * one-to-one chat with the sender, and type 3 opens the group. Any other session type
         * leaves the bean with its default values. If anything throws, it falls back to the
         * package's launch activity with request code 0, and it returns null when the package has
         * no launch intent.
         */
        private PendingIntent createPendingIntent(Message data) {
        try {
            Intent chatDescIntent = new Intent(this, ChatDescActivity.class);
            ChatListToDesc bean = new ChatListToDesc();
            if (data.getSessionType() == 1) {
                bean.chatType = 1;
                bean.revUserID = data.getSendID();
                bean.sendName = data.getSenderNickname();
                bean.revAvatar = data.getSenderFaceUrl();
                bean.isFromPush = true; // 标记消息来自推送
            } else if (data.getSessionType() == 3) {
                bean.chatType = 3;
                bean.revGroupID = data.getGroupID();
                bean.isCreateGroup = false;
                bean.isFromPush = true; // 标记消息来自推送
            }
            // CLEAR_TOP together with SINGLE_TOP reuses an existing chat screen on top of the
            // stack instead of stacking a second copy. NEW_TASK is needed because the intent
            // starts outside an activity context.
            chatDescIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            chatDescIntent.putExtra("type", bean);
            // 添加标识，用于应用启动时判断从哪里跳转过来
            chatDescIntent.putExtra("from_push", true);
            // The notification ID is used as the request code, so each notification keeps its
            // own PendingIntent and extras.
            return PendingIntent.getActivity(this, generateNotificationId(data), chatDescIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            // 如果创建ChatDescActivity的intent失败，回退到主启动Activity
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            return null;
        }
    }
        /**
     * 创建通知渠道
     */
    private void createNotificationChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel("openim_channel") == null) {
                NotificationChannels.ensureChannelsReady();
                String channelName = AppApplication.getInstance().getString(R.string.s_chat_content_type_new_message_no_block);
                    NotificationChannel channel = NotificationChannels.createOpenImChannel(channelName);

                // 配置渠道属性
                channel.setDescription(AppApplication.getInstance().getString(R.string.s_chat_notice_title_def));
                channel.enableLights(true);
                // Android reads the pattern as alternating off and on durations in milliseconds:
                // wait 0, vibrate 100, pause 200, vibrate 300.
                channel.setVibrationPattern(new long[]{0, 100, 200, 300}); // 振动模式
                channel.enableVibration(true);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setBypassDnd(false);
                // 创建渠道
                notificationManager.createNotificationChannel(channel);
                LogUtil.e(TAG, "创建通知渠道成功");
            }
            }
        } catch (Exception e) {
        }
    }

        /**
     * 生成通知ID
     */
    private int generateNotificationId(Message message) {
        if (message.getClientMsgID() != null) {
            // 使用消息ID的哈希值作为通知ID
            return message.getClientMsgID().hashCode() & 0x7FFFFFFF; // 确保是正数
        }
        // 如果没有消息ID，使用时间戳
        return (int) System.currentTimeMillis();
    }



        /**
     * 处理OpenIM推送消息
     */
    private void handleOpenIMPushMessage(RemoteMessage remoteMessage,PushInfoEX ex) {
        Map<String, String> data = remoteMessage.getData();
        if (data != null && !data.isEmpty()) {
            // 记录推送数据
            try {
                String logMessage = "FCM Msg" +
                        "Id: " + remoteMessage.getMessageId() + ", " +
                        "From: " + remoteMessage.getFrom() + ", " +
                        "Data: " + (!data.isEmpty() ? GsonUtils.toJson(data) : "empty");
                LogUtil.e(TAG, "PUSHDATA = " + logMessage);
            } catch (Exception e) {
                LogUtil.e(TAG, "Failed to log FCM message", e);
            }

            // 处理OpenIM消息
            if (isOpenIMPushMessage(data)) {
                processOpenIMNotification(data);
            } else {
                    processGeneralNotification(remoteMessage, ex);
            }
        }
    }


        /**
     * 检查OpenIM推送消息格式
     */
    private boolean isOpenIMPushMessage(Map<String, String> data) {
        // OpenIM消息通常包含这些字段
        return data.containsKey("openim") ||
                data.containsKey("conversationID");
    }

        /**
     * 处理OpenIM通知
     */
    private void processOpenIMNotification(Map<String, String> data) {
        try {
            Message message = parsePushMessage(data);
            if (message != null) {
                    if (mIsAppInForeground) {
                        handleMessageInForeground(message);
                    } else {
                        // 应用在后台或被杀死，显示通知
                        showNotification(message);
                        // 如果应用被杀死，尝试唤醒应用
                        if (!mIsAppAlive) {
                            LogUtil.e(TAG, "应用被杀死，尝试唤醒应用");
                            wakeUpApplication(message);
                        }
                    }
            }
        } catch (Exception e) {
        }
    }

        /**
     * 处理通用通知（前台/后台/被杀死）
     */
    private void processGeneralNotification(RemoteMessage remoteMessage,PushInfoEX ex) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            showGeneralNotification(notification.getTitle(), notification.getBody(),ex);
        }
    }

    /**
     * 唤醒应用
     */
    private void wakeUpApplication(Message data) {
        try {
            LogUtil.e(TAG, "尝试唤醒应用");
            // 启动应用的主要Activity
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchIntent.putExtra("from_push", true);
                launchIntent.putExtra("message_data", GsonUtils.toJson(data));
                startActivity(launchIntent);
                LogUtil.e(TAG, "已启动应用主Activity");
            }
        } catch (Exception e) {
        }
    }

        /**
     * 解析推送消息
     */
    private Message parsePushMessage(Map<String, String> data) {
        try {
            Message message = new Message();
            // 根据FCM数据设置消息属性
            message.setClientMsgID(data.get("conversationID"));
            message.setSendID(data.get("sendID"));
            message.setSenderNickname(data.get("sendName"));
            String contentTypeStr = data.get("contentType");
            if (contentTypeStr != null) {
                message.setContentType(Integer.parseInt(contentTypeStr));
            }
            message.setGroupID(data.get("groupID"));
            String sessionTypeStr = data.get("sessionType");
            if (sessionTypeStr != null) {
                message.setSessionType(Integer.parseInt(sessionTypeStr));
            }
            return message;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Missing title or body is replaced with string resources. With an "ex" object, the
     * conversation is looked up by its sourceID and sessionType so the tap can open the exact
     * chat. A lookup error falls back to a notification that opens the main screen.
     */
    private void showGeneralNotification(String title, String body, PushInfoEX ex) {
        if (title == null){
            title = AppApplication.getInstance().getString(R.string.s_chat_content_type_new_message_no_block);
        }
        if (body == null){
            body = AppApplication.getInstance().getString(R.string.s_chat_notice_title_def);
        }
        if (ex != null) {
            // Copies are required because the anonymous callback can only capture effectively
            // final locals, and title and body may have been reassigned above.
            final String finalTitle = title;
            final String finalBody = body;
            OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                @Override
                public void onError(int code, String error) {
                    showNormalNoticeFor(MyFirebaseMessagingService.this, finalTitle, finalBody);
                }

                @Override
                public void onSuccess(ConversationInfo conversationInfo) {

                    // The stored login info is needed to tell the customer-service conversation
                    // apart from ordinary one-to-one chats. It is null when no login info can be
                    // parsed.
                    PhoneLoginAPi.Bean loginInfoBean = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
                    Intent intent = new Intent(AppApplication.getInstance(), ChatDescActivity.class);
                    ChatListToDesc bean = new ChatListToDesc();
                    bean.conversationID = conversationInfo.getConversationID();
                    if (conversationInfo.getConversationType() == 1) {
                        // A single chat whose peer ID equals the logged-in user's customer-service
                        // ID opens as chatType 4, under the fixed service name. Any other single
                        // chat uses the conversation's own name and avatar.
                        if (loginInfoBean != null && String.valueOf(loginInfoBean.getCustomerUserID()).equals(conversationInfo.getUserID())) {
                            bean.chatType = 4;
                            bean.sendName = getString(R.string.s_mine_item_service);
                            bean.isService = true;
                            bean.ServiceId = String.valueOf(loginInfoBean.getCustomerUserID());
                        } else {
                            bean.chatType = 1;
                            bean.sendName = conversationInfo.getShowName();
                            bean.revAvatar = conversationInfo.getFaceURL();
                        }
                        bean.revUserID = conversationInfo.getUserID();
                        bean.isFromPush = true;
                    } else if (conversationInfo.getConversationType() == 3) {
                        bean.chatType = 3;
                        bean.revGroupID = conversationInfo.getGroupID();
                        bean.isCreateGroup = false;
                        bean.isFromPush = true;
                        if (!TextUtils.isEmpty(conversationInfo.getEx())) {
                            EX ex1 = GsonUtils.fromJson(conversationInfo.getEx(), EX.class);
                                if (ex1 != null) {
                                    // isNotice is true only when the conversation's receive option
                                    // is not 2 and the group ex says openSound 0. For example,
                                    // recvMsgOpt 2 gives false whatever the sound flag says.
                                    if (conversationInfo.getRecvMsgOpt() != 2) {
                                        bean.isNotice = ex1.isOpenSound() == 0;
                                    } else {
                                        bean.isNotice = false;
                                    }
                                }
                        }
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("type", bean);
                    intent.putExtra("from_push", true);
                    // Both the request code and the notification ID come from the clock, so each
                    // push gets its own PendingIntent and its own notification entry, unless two
                    // land in the same millisecond.
                    PendingIntent pendingIntent = PendingIntent.getActivity(AppApplication.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "openim_channel")
                            .setSmallIcon(R.drawable.icon_test_logo)
                            .setContentTitle(finalTitle)
                            .setContentText(finalBody)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true)  // 自动取消通知
                            .setContentIntent(pendingIntent);
                    // 显示通知
                    NotificationManager notificationManager = (NotificationManager) MyFirebaseMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify((int) System.currentTimeMillis(), builder.build());
                }
            }, ex.getSourceID(), ex.getSessionType());

        } else {
            // 创建一个Intent来启动主Activity
            showNormalNoticeFor(this, title, body);
        }
    }

    /**
     * Static bridge that lets the lookup callback above reach the private method on this service
     * instance.
     */
    public static void showNormalNoticeFor(MyFirebaseMessagingService service, String title, String body) {
        service.showNormalNotice(title, body);
    }

    /**
     * 显示一般通知，点击打开主界面
     */
    private void showNormalNotice(String title, String body) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "openim_channel")
                .setSmallIcon(R.drawable.icon_test_logo)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)  // 自动取消通知
                .setContentIntent(pendingIntent);
        // 显示通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        LogUtil.e(TAG, "显示一般通知: " + title + " - " + body);
    }

        /**
     * 显示普通通知
     */
    private void showNotification(Message data) {
        // Re-checked here because a user or the system may have deleted the channel since
        // onCreate. Posting to a missing channel on Android O and later shows nothing.
        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "openim_channel")
                .setSmallIcon(R.drawable.icon_test_logo)
                .setContentTitle(getNotificationTitle(data))
                .setContentText(getNotificationContent(data))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)  // 自动取消通知
                .setContentIntent(createPendingIntent(data))
                .setGroup("msg");
        // 显示通知
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(generateNotificationId(data), builder.build());
        LogUtil.e(TAG, "显示OpenIM通知: " + getNotificationTitle(data) + " - " + getNotificationContent(data));
    }


    /**
     * 获取通知标题
     */
    private String getNotificationTitle(Message message) {
        if (message.getSessionType() == 3) {
            return AppApplication.getInstance().getString(R.string.s_chat_type_group);
        } else {
            if (message.getSenderNickname() != null) {
                return message.getSenderNickname();
            }
            return AppApplication.getInstance().getString(R.string.s_chat_content_type_new_message_no_block);
        }
    }

    /**
     * 获取通知内容
     */
    private String getNotificationContent(Message message) {
        // Maps OpenIM content type codes to preview text. Only type 101 reads the message's own
        // text. Type 110 shows the generic new-message text when the init info status is 1, and
        // the red-packet text otherwise, including when the init info is absent.
        int contentType = message.getContentType();
        switch (contentType) {
            case 101:    // 文本消息
                return message.getTextElem().getContent();
            case 102:    // 图片消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_image);
            case 103:    // 语音消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_voice);
            case 104:    // 视频消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_video);
            case 105:    // 文件消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_file);
            case 110:
                InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
                if (initInfoBean != null && initInfoBean.getStatus() == 1) {
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_new_message);
                } else {
                    return AppApplication.getInstance().getString(R.string.s_chat_content_red_packet);
                }
            default:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_new_message);
        }
    }



    /**
     * 保存并上传FCM Token
     */
    private void saveAndUploadFCMToken(String token) {
        // 保存到SharedPreferences
        getSharedPreferences("openim_config", Context.MODE_PRIVATE)
                .edit()
                .putString("fcm_token", token)
                .apply();
        // 上传到OpenIM服务器
        uploadFCMTokenToOpenIM(token);
    }

        /**
     * 上传FCM Token到OpenIM服务器
     */
    private void uploadFCMTokenToOpenIM(String token) {
        // The upload runs on a new thread so the Firebase callback returns without waiting on the
        // network call.
        new Thread(new DispatchRunnable(2, this, token)).start();
    }

    /**
     * Static entry that forwards to the private upload for this service instance.
     */
    public static void uploadFCMTokenFor(MyFirebaseMessagingService service, String token) {
        service.doUploadFCMToken(token);
    }

    /**
     * 在后台线程中上传FCM Token，跳过两个指定用户
     */
    private void doUploadFCMToken(String token) {
        try {
            OpenIMClient client = OpenIMClient.getInstance();
            // If getUserID returns null, the equals call throws. The catch below then swallows it,
            // so no upload happens and nothing is logged.
            if (client != null && !LoginLogic.getUserID().equals("110942") && !LoginLogic.getUserID().equals("110684")) {
                client.updateFcmToken(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        // The default interface methods of OnBase run first, then the result is
                        // logged.
                        OnBase.super.onError(code, error);
                        LogUtil.e(TAG, "上传FCM Token到OpenIM失败：" + error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        OnBase.super.onSuccess(data);
                        LogUtil.e(TAG, "上传FCM Token到OpenIM成功");
                    }
                }, token, System.currentTimeMillis());
            }
        } catch (Exception e) {
        }
    }

    /**
     * 检查应用状态
     */
    private void checkAppStatus() {
        mIsAppInForeground = isAppInForeground();
        mIsAppAlive = isAppAlive();
        LogUtil.e(TAG, "应用状态检查: " + (mIsAppInForeground ? "前台" : (mIsAppAlive ? "后台" : "被杀死")));
    }
        /**
     * 检查应用是否在前台
     */
    private boolean isAppInForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
                // Only a process whose name equals the package name counts, so secondary processes
                // named "package:suffix" never make the app look foreground.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

        /**
     * 检查应用是否存活
     */
    private boolean isAppAlive() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null list or any exception is reported as not alive, which sends the OpenIM path
            // to the notification-plus-launch branch.
            if (appProcesses == null) {
                return false;
            }
            String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
                if (process.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
        /**
     * 在前台时直接处理消息
     */
    private void handleMessageInForeground(Message message) {
        // 发送广播处理消息
        Intent intent = new Intent("OPENIM_NEW_MESSAGE");
        // setPackage limits delivery to receivers inside this app, so other apps cannot receive
        // the message data.
        intent.setPackage(getPackageName());
        // 传递必要的消息数据
        intent.putExtra("conversationID", message.getClientMsgID());
        intent.putExtra("sendID", message.getSendID());
        intent.putExtra("content", getNotificationContent(message));
        sendBroadcast(intent);
        LogUtil.e(TAG, "应用在前台，发送广播处理消息");
    }


}
