// Stand-in for the OpenIM Android SDK (not served): the SDK entry point, talking to the in-process stub.im server.
package io.openim.android.sdk;

import android.app.Application;

import com.google.gson.JsonObject;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.listener.OnCustomBusinessListener;
import io.openim.android.sdk.listener.OnPutFileListener;
import io.openim.android.sdk.listener._ConnListener;
import io.openim.android.sdk.listener._ConversationListener;
import io.openim.android.sdk.listener._CustomBusinessListener;
import io.openim.android.sdk.listener._FileUploadProgressListener;
import io.openim.android.sdk.listener._PutFileCallback;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.InitConfig;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.PutArgs;
import io.openim.android.sdk.models.RevokedInfo;
import io.openim.android.sdk.utils.CommonUtil;

import java.io.File;
import java.util.List;

import stub.im.ImClientLink;
import stub.im.ImException;

/**
 * The SDK singleton. initSDK first, then login with the user's IM token; the managers work for
 * the logged-in user. Every answer and every listener event reaches the app on the main thread,
 * never inside the call that caused it. There is no network: calls go to the in-process stub.im
 * server, which pushes the events of the logged-in user back here.
 */
public class OpenIMClient {
    public static final int LOGIN_STATUS_LOGGED_OUT = 1;
    public static final int LOGIN_STATUS_LOGGING = 2;
    public static final int LOGIN_STATUS_LOGGED = 3;

    private static final OpenIMClient INSTANCE = new OpenIMClient();

    public final ConversationManager conversationManager = new ConversationManager();
    public final MessageManager messageManager = new MessageManager();
    public final FriendshipManager friendshipManager = new FriendshipManager();
    public final GroupManager groupManager = new GroupManager();
    public final UserInfoManager userInfoManager = new UserInfoManager();

    private final Link link = new Link();
    private volatile InitConfig config;
    private volatile _ConnListener connListener;
    private volatile _CustomBusinessListener businessListener;
    private volatile String loginUserID = "";
    private volatile int loginStatus = LOGIN_STATUS_LOGGED_OUT;

    private OpenIMClient() {
    }

    public static OpenIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the settings and the connection listener (replacing earlier ones) and makes the
     * storage directory. Returns false when the application or the config is missing. The
     * addresses are not used: the server is in-process.
     */
    public boolean initSDK(Application app, InitConfig initConfig, OnConnListener listener) {
        if (app == null || initConfig == null) {
            return false;
        }
        config = initConfig;
        connListener = listener == null ? null : new _ConnListener(listener);
        if (initConfig.getStorageDir() != null && !initConfig.getStorageDir().isEmpty()) {
            new File(initConfig.getStorageDir()).mkdirs();
        }
        return true;
    }

    /**
     * Logs in as the user when the token is the user's current IM token. Reports onConnecting and
     * onConnectSuccess (or onConnectFailed) to the connection listener, answers the callback
     * ("" on success), then reports onSyncServerStart, onSyncServerProgress(100),
     * onSyncServerFinish and the total unread count to the conversation listener.
     */
    public void login(OnBase<String> callback, String uid, String token) {
        _ConnListener conn = connListener;
        if (config == null) {
            CommonUtil.returnError(callback, ImException.ERR_SDK_NOT_INIT, "sdk not initialized; call initSDK first");
            return;
        }
        int before = loginStatus;
        loginStatus = LOGIN_STATUS_LOGGING;
        if (conn != null) {
            conn.postConnecting();
        }
        int totalUnread;
        try {
            totalUnread = Calls.server().connect(uid, token, link);
        } catch (ImException e) {
            loginStatus = before;
            if (conn != null) {
                conn.postConnectFailed(e.getCode(), e.getMessage());
            }
            CommonUtil.returnError(callback, e.getCode(), e.getMessage());
            return;
        }
        loginUserID = uid;
        loginStatus = LOGIN_STATUS_LOGGED;
        if (conn != null) {
            conn.postConnectSuccess();
        }
        CommonUtil.returnSuccess(callback, "");
        _ConversationListener conversations = conversationManager.listener;
        if (conversations != null) {
            conversations.postSyncStart(false);
            conversations.postSyncProgress(100);
            conversations.postSyncFinish(false);
            conversations.postTotalUnread(totalUnread);
        }
    }

    /** Ends the session (nothing to end is fine too) and answers "". */
    public void logout(OnBase<String> callback) {
        Calls.server().disconnect(link);
        loginUserID = "";
        loginStatus = LOGIN_STATUS_LOGGED_OUT;
        CommonUtil.returnSuccess(callback, "");
    }

    /** 1 logged out, 2 logging in, 3 logged in. */
    public int getLoginStatus() {
        checkSession();
        return loginStatus;
    }

    /** The logged-in user's ID, "" when nobody is logged in. */
    public String getLoginUserID() {
        checkSession();
        return loginUserID;
    }

    /** Drops the login when the server no longer holds this client's session (server reset). */
    private void checkSession() {
        if (loginStatus == LOGIN_STATUS_LOGGED && !Calls.server().isConnected(link)) {
            sessionEnded();
        }
    }

    /**
     * Stores a copy of the file on the server. The listener gets onProgress(100) and
     * complete(size, url, 0); the callback gets {"url": "..."} with the copy's URL.
     */
    public void uploadFile(OnBase<String> callback, OnPutFileListener listener, PutArgs args) {
        String url;
        long size;
        try {
            Calls.requireLogin();
            if (args == null) {
                throw new ImException(ImException.ERR_ARGS, "no file given");
            }
            url = Calls.server().storeFile(args.getFilePath(), args.getName());
            size = new File(args.getFilePath()).length();
        } catch (ImException e) {
            CommonUtil.returnError(callback, e.getCode(), e.getMessage());
            return;
        }
        _PutFileCallback put = new _PutFileCallback(listener, size);
        put.postProgress(100);
        put.postComplete(url);
        JsonObject result = new JsonObject();
        result.addProperty("url", url);
        String json = result.toString();
        _FileUploadProgressListener upload = new _FileUploadProgressListener(callback, listener);
        CommonUtil.post(() -> _FileUploadProgressListener.b(upload, json));
    }

    /** Keeps the device's push token for the logged-in user on the server; answers "". */
    public void updateFcmToken(OnBase<String> callback, String fcmToken, long expireTime) {
        Calls.runVoid(callback, () -> Calls.server().setFcmToken(Calls.requireLogin(), fcmToken, expireTime));
    }

    public void setCustomBusinessListener(OnCustomBusinessListener listener) {
        businessListener = listener == null ? null : new _CustomBusinessListener(listener);
    }

    private void sessionEnded() {
        loginUserID = "";
        loginStatus = LOGIN_STATUS_LOGGED_OUT;
    }

    /** Receives the server's pushes for the logged-in user and queues them for the app's listeners. */
    private final class Link implements ImClientLink {
        @Override
        public void onNewMessage(Message message) {
            if (messageManager.listener != null) {
                messageManager.listener.postNewMessage(message);
            }
        }

        @Override
        public void onMessageRevoked(RevokedInfo info) {
            if (messageManager.listener != null) {
                messageManager.listener.postRevoked(info);
            }
        }

        @Override
        public void onNewConversation(List<ConversationInfo> list) {
            if (conversationManager.listener != null) {
                conversationManager.listener.postNew(list);
            }
        }

        @Override
        public void onConversationChanged(List<ConversationInfo> list) {
            if (conversationManager.listener != null) {
                conversationManager.listener.postChanged(list);
            }
        }

        @Override
        public void onTotalUnreadChanged(int total) {
            if (conversationManager.listener != null) {
                conversationManager.listener.postTotalUnread(total);
            }
        }

        @Override
        public void onFriendEvent(FriendEvent event, Object info) {
            friendshipManager.dispatch(event, info);
        }

        @Override
        public void onGroupEvent(GroupEvent event, Object info) {
            groupManager.dispatch(event, info);
        }

        @Override
        public void onBusinessMessage(String json) {
            if (businessListener != null) {
                businessListener.postMessage(json);
            }
        }

        @Override
        public void onKickedOffline() {
            sessionEnded();
            if (connListener != null) {
                connListener.postKickedOffline();
            }
        }

        @Override
        public void onTokenExpired() {
            sessionEnded();
            if (connListener != null) {
                connListener.postTokenExpired();
            }
        }
    }
}
