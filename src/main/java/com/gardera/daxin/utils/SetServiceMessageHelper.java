/*
 * Inserts a server-supplied list of custom messages into the local chat history with the user's
 * customer account, skipping any whose id already appears in recent history. startServiceMessage
 * takes the isBinding flag under bindLock and starts a background thread. startServiceMessageTask
 * loads the login info and pages back through the conversation history into messageList.
 * getMessageFromServer then requests the list, and insertMessagesSequentially inserts one item per
 * SDK callback. The insert chain keeps successCount in the per-user preferences and releases the
 * flag when it ends, and the early-exit and error paths release it as well.
 */
package com.gardera.daxin.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetVideoListApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.ViewType;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置服务消息 SetServiceMessageHelper
 */
public class SetServiceMessageHelper {
    private static final String TAG = "SetServiceMessageHelper";
    /**
     * Preferences key that markAsInserted writes into the per-user "sp_userid_" file.
     */
    private static final String SP_KEY_HAS_INSERTED = "has_inserted_service_message";

    /**
     * Together with MAX_PAGES this caps the history scan at 5 pages of 200 messages, so at most
     * 1000 messages reach messageList before the server list is requested.
     */
    private static final int PAGE_SIZE = 200;
    private static final int MAX_PAGES = 5;
    /**
     * Lock object that guards the check-and-set of isBinding in startServiceMessage and the reset
     * in releaseLock, so two overlapping callers cannot both start a run.
     */
    private static final Object bindLock = new Object();
    private static volatile boolean isBinding = false;
    /**
     * Set by startServiceMessageTask from the stored login JSON. getMessageFromServer treats null
     * as "not logged in" and releases the flag.
     */
    private static PhoneLoginAPi.Bean loginInfo=null;
    /**
     * Holds every history page fetched in the current run. The duplicate check during inserts
     * compares against these pages.
     */
    private static List<Message> messageList = new ArrayList<>();
    /**
     * Reloaded from the per-user preferences when insertion starts at index 0 and incremented on
     * each successful insert. It therefore counts inserts across runs, not only within the current
     * batch.
     */
    private static int successCount = 0;

    public static void runStartServiceMessage() {
        startServiceMessageTask();
    }
    public static void postServiceCountFromIM() {
        postServiceCountEvent();
    }
    public static PhoneLoginAPi.Bean getLoginInfo(){
        return loginInfo;
    }

    /**
     * Fetches one history page per call and recurses through checkHistoryMessages. Every way out
     * of this method ends in getMessageFromServer, so the server list is requested exactly once
     * per scan.
     */
    private static void checkHistoryMessagesWithPaging(String conversationID, PhoneLoginAPi.Bean finalLoginInfo, Message message, int pageCount) {
        // pageCount starts at 0, so pages 0 to 4 are fetched and the call with pageCount 5 stops
        // without another request.
        if (pageCount >= MAX_PAGES) {
            LogUtil.e(TAG, "历史消息检查已达最大页数，未找到推广消息，将从服务器拉取");
            // 直接调用获取服务列表接口
            getMessageFromServer();
            return;
        }

        // message is null for the first page and is the anchor message for later pages. PAGE_SIZE
        // bounds each page.
        OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(new OnBase<AdvancedMessage>() {
            @Override
            public void onError(int code, String error) {
                // The error path still requests the server list. The duplicate check then only
                // sees pages collected before the failure.
                LogUtil.e(LogUtil.IM, "获取历史消息失败 code=" + code + " error=" + error);
                // 异常时也调用获取服务列表接口
                fetchServiceList();
            }

            @Override
            public void onSuccess(AdvancedMessage result) {
                List<Message> page = result.getMessageList();
                // A fresh list on the first page keeps pages from an earlier run out of this run's
                // duplicate check.
                if (pageCount == 0) {
                    setMessageList(new ArrayList<>());
                }
                if (page != null) {
                    messageList.addAll(page);
                }
                // A null or empty page ends the scan. A page shorter than PAGE_SIZE (for example
                // 150 of 200) ends it too, because no further page can follow.
                if (page == null || page.isEmpty()) {
                    // 没有更多消息了，调用获取服务列表接口
                    fetchServiceList();
                    return;
                }
                
                // 检查是否还有更多消息
                if (page.size() < PAGE_SIZE) {
                    // 没有更多消息了，调用获取服务列表接口
                    fetchServiceList();
                    return;
                }

                // 继续检查下一页
                Message lastMessage = result.getMessageList().get(0);
                // The next request is anchored on this page's first element with pageCount + 1.
                // For example, the third request carries pageCount 2.
                checkHistoryMessages(conversationID, finalLoginInfo, lastMessage, pageCount + 1);
            }
        }, conversationID, message, PAGE_SIZE, ViewType.History);
    }

    public static List getMessageList() {
        return messageList;
    }

    public static int getSuccessCount() {
        return successCount;
    }

    /**
     * Replaces the list reference itself. The duplicate check reads whatever list is installed
     * here.
     */
    public static void setMessageList(List messageList) {
        SetServiceMessageHelper.messageList = messageList;
    }

    public static void setSuccessCount(int successCount) {
        SetServiceMessageHelper.successCount = successCount;
    }

    /**
     * Requests the list to insert. It releases the flag itself on every outcome except a non-empty
     * list; in that case the insert chain releases it when it reaches the end.
     */
    private static void getMessageFromServer() {
        if (loginInfo == null) {
            LogUtil.e(TAG, "用户未登录，无法插入客服消息");
            releaseLock();
            return;
        }

        EasyHttp.post(AppApplication.getInstance())
                .api(new GetVideoListApi())
                .request(new OnHttpListener<HttpData<List<GetVideoListApi.Bean>>>() {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        // On network failure the toast is shown and the flag is released in
                        // finally, so a failing toast cannot leave the helper stuck in the running
                        // state.
                        try {
                            throwable.printStackTrace();
                            Toaster.d(AppApplication.getInstance().getString(R.string.http_network_error));
                        } finally {
                            unlockBinding();
                        }
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<List<GetVideoListApi.Bean>> result) {
                        try {
                            // Only code 200 with non-null data proceeds. An empty list, any other
                            // code (its message is toasted), or an exception while handling the
                            // response each release the flag here.
                            if (result.getCode() == 200 && result.getData() != null) {
                                final List<GetVideoListApi.Bean> data = result.getData();
                                LogUtil.e(LogUtil.IM,"获取列表："+GsonUtils.toJson(data));
                                if (!data.isEmpty()) {
                                    // 逐条插入消息
                                    insertMessagesFrom(data, getLoginInfo(), 0);
                                } else {
                                    unlockBinding();
                                }
                            } else {
                                Toaster.d(result.getMessage());
                                unlockBinding();
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, "处理成功响应异常", e);
                            unlockBinding();
                        }
                    }
                });
    }

    // 分页检查历史消息
    public static void checkHistoryMessages(String conversationID, PhoneLoginAPi.Bean finalLoginInfo, Message message, int pageCount) {
        checkHistoryMessagesWithPaging(conversationID, finalLoginInfo, message, pageCount);
    }
    // 获取客服列表公共方法
    public static void fetchServiceList() {
      getMessageFromServer();
    }

    // 逐条插入客服消息，确保顺序执行
    private static void insertMessagesSequentially(List<GetVideoListApi.Bean> data, PhoneLoginAPi.Bean loginInfo, int index) {
        // End of the chain: the count is written once more and the event is delivered on the main
        // thread, either directly or through a main-looper Handler when called from another
        // thread.
        if (index >= data.size()) {
            // 所有消息插入完成
            LogUtil.e(TAG, "所有客服消息插入完成");
            // The true flag asks SPUtils to commit the write rather than apply it.
            SPUtils.getInstance("sp_userid_" + loginInfo.getId()).put("set_service_success_count", successCount, true);
            // 检查是否在后台线程中调用
            if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
                // 在主线程中直接调用
                EventBus.getDefault().post(new MessageEvent<>("ServiceCountFromIM", String.valueOf(successCount)));
            } else {
                // 在后台线程中，使用Handler切换到主线程
                new Handler(Looper.getMainLooper()).post(new CustomToastRunnable(1));
            } 
            // This is the normal release point for a non-empty list. It runs only after the last
            // index has been handled.
            releaseLock();
            return;
        }

        // 如果是第一次调用函数，需要从SP取回次数
        if (index == 0) {
            // Loading the stored count at index 0 makes successCount continue from earlier runs
            // for this user id instead of restarting at zero.
            successCount = SPUtils.getInstance("sp_userid_" + loginInfo.getId()).getInt("set_service_success_count", 0);
        }

        // 提取当前Bean对象
        GetVideoListApi.Bean Bean = data.get(index);

        // 检查是否已存在该ID的消息
        if (messageList != null && !messageList.isEmpty()) {
            // Only history messages of content type 110 are examined, the same type this method
            // writes. Their custom data is parsed back into a Bean, and a matching id skips the
            // item without inserting or counting it; the next index is handled by a direct
            // recursive call.
            for (Message existingMessage : messageList) {
                if (existingMessage.getContentType() == 110) {
                    CustomElem existingCustomElem = existingMessage.getCustomElem();
                    if (!TextUtils.isEmpty(existingCustomElem.getData())) {
                        GetVideoListApi.Bean existingMessageBean = GsonUtils.fromJson(existingCustomElem.getData(), GetVideoListApi.Bean.class);
                        if (existingMessageBean.getId() == Bean.getId()) {
                            // 跳过已存在的消息，继续插入下一条
                            insertMessagesSequentially(data, loginInfo, index + 1);
                            return;
                        }
                    }
                }
            }
        }

        // 创建消息对象
        Message message = new Message();
        // Adding the index keeps the time and the client message id distinct within a batch. For
        // example, with currentTimeMillis 5000 and index 2, the message gets time 5002 and id
        // "msg5002".
        long currentTime = System.currentTimeMillis() + index; // 添加索引偏移量
        message.setCreateTime(currentTime);
        message.setClientMsgID("msg" + currentTime);
        message.setContentType(110);
        message.setRead(false);

        // 创建自定义元素
        CustomElem customElem = new CustomElem();
        customElem.setData(GsonUtils.toJson(Bean));
        EX ex = new EX();
        ex.setType(Bean.getType());
        ex.setSendID(String.valueOf(loginInfo.getCustomerUserID()));

        message.setEx(GsonUtils.toJson(ex));
        message.setCustomElem(customElem);

        final int finalIndex = index;
        
        // The next index is started only from inside this callback, so inserts run strictly one
        // after another. An error still advances the chain, so one failed item does not stop the
        // rest.
        OpenIMClient.getInstance().messageManager.insertSingleMessageToLocalStorage(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(TAG, "插入第" + finalIndex + "条客服消息失败 code=" + code + " error=" + error);
                // 即使当前条失败，也继续插入下一条
                insertMessagesFrom(data, loginInfo, finalIndex + 1);
            }

            @Override
            public void onSuccess(String resultValue) {
                LogUtil.e(TAG, "插入第" + finalIndex + "条客服消息成功：" + resultValue);
                // The count is persisted after every success, so items inserted before an
                // interruption are still counted on the next run.
                successCount = getSuccessCount() + 1;
                // 每次成功后更新SP
                SPUtils.getInstance("sp_userid_" + loginInfo.getId()).put("set_service_success_count", getSuccessCount(), true);
                // 继续插入下一条
                insertMessagesFrom(data, loginInfo, finalIndex + 1);
            }
        }, message, String.valueOf(loginInfo.getId()), String.valueOf(loginInfo.getCustomerUserID()));
    }

    // 统一的插入方法，保持原有调用逻辑
    public static void insertMessagesFrom(List data, PhoneLoginAPi.Bean loginInfo, int index) {
        // Raw List parameter; every element must be a GetVideoListApi.Bean, because
        // insertMessagesSequentially reads them as that type.
        insertMessagesSequentially(data, loginInfo, index);
    }

    // 解锁绑定操作
    public static void unlockBinding() {
        releaseLock();
    }

    /**
     * Posts the current successCount as a string under the "ServiceCountFromIM" key, on whatever
     * thread calls it.
     */
    private static void postServiceCountEvent() {
        EventBus.getDefault().post(new MessageEvent<>("ServiceCountFromIM", String.valueOf(successCount)));
    }

    // 在后台线程中执行的服务消息插入任务
    private static void startServiceMessageTask() {
        try {
            // 尝试获取用户登录信息
            loginInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            if (loginInfo == null) {
                LogUtil.e(TAG, "用户未登录，无法插入客服消息");
                releaseLock();
                return;
            }

            // 获取用户专用的SP存储
            final SPUtils userSP = SPUtils.getInstance("sp_userid_" + loginInfo.getId());

            // 检查历史消息中是否已存在推广消息
            String conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(
                    String.valueOf(loginInfo.getCustomerUserID()),
                    1);
            
            // 开始分页检查历史消息
            checkHistoryMessagesWithPaging(conversationID, loginInfo, null, 0);
           
        } catch (Exception e) {
            // Any exception while starting the scan releases the flag, so later calls to
            // startServiceMessage are not skipped forever.
            LogUtil.e(TAG, "插入客服消息异常", e);
           releaseLock();
        }
    }

    // 标记已插入（通过SharedPreferences记录）
    private static void markAsInserted(PhoneLoginAPi.Bean loginInfo) {
        // The false flag asks SPUtils to apply the write rather than commit it.
        SPUtils.getInstance("sp_userid_" + loginInfo.getId()).put(SetServiceMessageHelper.SP_KEY_HAS_INSERTED, true, false);
    }

    // 释放锁的公共方法
    private static void releaseLock() {
        synchronized (bindLock) {
            isBinding = false;
        }
    }
    /**
     * 开始插入客服消息
     */
    public static void startServiceMessage() {
        // A call while the flag is set returns immediately. The flag stays set until one of the
        // release paths in the scan, the server request or the insert chain runs.
        LogUtil.e("SetServiceMessageHelper", "开始插入客服消息");
        // 检查是否正在执行，防止重复插入
        synchronized (bindLock) {
            if (isBinding) {
                LogUtil.e("SetServiceMessageHelper", "上一次请求尚未完成，跳过本次调用");
                return;// 上一次请求尚未完成，跳过本次调用
            }
            isBinding = true; // 标记为绑定中                               
        }
        // 在新线程中执行
        Thread backgroundThread = new Thread(new CustomToastRunnable(2));
        backgroundThread.start();
    }
}
