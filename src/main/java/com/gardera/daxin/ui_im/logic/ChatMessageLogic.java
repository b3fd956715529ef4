/*
 * Builds, sends and tracks outgoing chat messages for the chat screen, and keeps its message list
 * scrolled to the end. The text, image, video and retry paths each get an SDK message and pass it
 * to sendMsg. sendMsg puts the message in the adapter's data with status 1, fills the extension
 * and push JSON from the conversation data and the stored login, then calls the SDK send. Its
 * callbacks post work through a shared handler to mark a failure with status 3 or swap in the
 * returned message, and to restore the input area. Scrolling goes in two steps: jump to the last
 * row, then after a short delay nudge it so its bottom sits flush.
 */
package com.gardera.daxin.ui_im.logic;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.action.HandlerAction;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.PushInfoEX;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.VideoUtils;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatMessageLogic {

    /**
     * Aligns the item at lastVisiblePosition with the list's bottom edge; the layout manager is
     * used only to look up that item's view.
     */
    public static void scrollItemToBottom(LinearLayoutManager linearLayoutManager, int lastVisiblePosition, WrapRecyclerView wrl_content) {
        alignItemBottom(linearLayoutManager, lastVisiblePosition, wrl_content);
    }

    /**
     * Builds the short text used as the offline push description. Type 101 gives the raw text.
     * Type 103 gives the voice label plus the duration and two quote marks, so a duration of 5
     * gives the label followed by " 5''". The other listed types give fixed labels. For 110, the
     * type inside the parsed extension picks a transfer or red packet label; any other extension
     * type, and any unlisted content type, falls back to the generic new-message label.
     */
    private static String getContent(Message message) {
        switch (message.getContentType()) {
            case 101:
                return message.getTextElem().getContent();
            case 102:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_image);
            case 103:
                return AppApplication.getInstance().getString(R.string.s_chat_content_voice) + " " + message.getSoundElem().getDuration() + "''";
            case 104:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_video);
            case 105:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_file);
            case 110:
                EX parsedEX = JsonParserUtil.safeExParseFromMessage(message);
                if (parsedEX.getType() == 5) { // 发送转账
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_transfer_send);
                } else if (parsedEX.getType() == 6) { // 收到转账
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_transfer_receive);
                } else if (parsedEX.getType() == 7) { // 转账完成
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_transfer_over);
                } else if (parsedEX.getType() == 1) { // 红包
                    return AppApplication.getInstance().getString(R.string.s_chat_content_red_packet);
                }
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_new_message);
            case 108:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_card);
            default:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_new_message);
        }
    }

    /**
     * Detects a web address by letting Linkify mark WEB_URLS in a SpannableString copy and
     * checking whether any URLSpan was created; null or empty text returns false without parsing.
     */
    public static boolean hasUrl(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        SpannableString spannableString = new SpannableString(content);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        return urlSpans.length > 0;
    }

    /**
     * Scrolls only downward, and only when the item at position is currently laid out. An item
     * that is off screen, where findViewByPosition returns null, or one already above the bottom
     * edge leaves the list as it is.
     */
    private static void alignItemBottom(RecyclerView.LayoutManager manager, int position, RecyclerView recyclerView) {
        View itemView = manager.findViewByPosition(position);
        if (itemView != null) {
            // 计算item的底部与RecyclerView底部的距离
            int itemBottom = itemView.getBottom();
            // The usable bottom excludes the bottom padding, so the item ends flush with the
            // content area rather than the view edge. Example: height 1000, padding 20 and an item
            // bottom of 1030 give a scroll of 50 pixels.
            int recyclerViewBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
            int distanceToBottom = itemBottom - recyclerViewBottom;
            if (distanceToBottom > 0) {
                // 滚动RecyclerView使item底部对齐
                recyclerView.scrollBy(0, distanceToBottom);
            }
        }
    }

    /**
     * Resends the message at the given adapter position; the cast assumes that item is a Message.
     * With isFailure true, sendMsg moves that entry to the end instead of adding a second one.
     */
    public static void retrySendTextMsg(ChatDescAdapter mAdapter, int position, EditText et_content,
                                        ChatListToDesc ctdData, LinearLayout ll_temp_loading, LinearLayout ll_content, boolean isFailure, ChatDescActivity context) {
        Message data = (Message) mAdapter.getItem(position);
        sendMsg(mAdapter, data, et_content, ctdData, ll_temp_loading, ll_content, isFailure, context);
    }

    /**
     * Passes an image message that was already created straight to sendMsg.
     */
    public static void sendImageMsg(Message newMsg, ChatDescAdapter mAdapter, EditText et_content,
                                    ChatListToDesc ctdData, LinearLayout ll_temp_loading, LinearLayout ll_content, boolean isFailure, ChatDescActivity activity) {
        sendMsg(mAdapter, newMsg, et_content, ctdData, ll_temp_loading, ll_content, isFailure, activity);
    }

    /** Sends the picture at the path. */
    public static void sendImgMessage(ChatDescAdapter mAdapter, EditText et_content, ChatListToDesc ctdData,
                                      LinearLayout ll_temp_loading, LinearLayout ll_content, String path, ChatDescActivity activity) {
        // The SDK builds the message from a local file path; a null result is reported by sendMsg
        // with a toast.
        Message message = OpenIMClient.getInstance().messageManager.createImageMessageFromFullPath(path);
        sendImageMsg(message, mAdapter, et_content, ctdData, ll_temp_loading, ll_content, false, activity);
    }

    /** Sends the video at the path, with its type, length and a snapshot of its first frame. */
    public static void sendVideoMessage(ChatDescAdapter mAdapter, EditText et_content, ChatListToDesc ctdData,
                                        LinearLayout ll_temp_loading, LinearLayout ll_content, String path, ChatDescActivity activity) {
        // The duration stays 0 when the file can't be read or has no duration key. The metadata
        // value is in milliseconds, and integer division keeps whole seconds, so 65400 becomes 65
        // and anything under 1000 becomes 0.
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = millis == null ? 0 : Long.parseLong(millis) / 1000;
        } catch (RuntimeException e) {
            LogUtil.e(LogUtil.IM, "video duration unknown: " + path);
        } finally {
            // release runs in finally so the retriever is freed after success and after failure;
            // an exception from release is swallowed so it cannot stop the send.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing more to release.
            }
        }
        // The MIME type is guessed from the file name alone; when the extension is not recognised,
        // video/mp4 is used.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        Message message = OpenIMClient.getInstance().messageManager.createVideoMessageFromFullPath(path,
                mimeType == null ? "video/mp4" : mimeType, duration, VideoUtils.getVideoThumbnailPath(path));
        sendMsg(mAdapter, message, et_content, ctdData, ll_temp_loading, ll_content, false, activity);
    }

    /**
     * Central send path used by every send method in this class. Order matters here. The message
     * is placed in the list and scrolled to before the SDK call. Its ex JSON and session fields
     * are set before sendMessage. The callbacks later look the same object up with indexOf, so the
     * list must still hold a matching entry for the success path to replace it in place.
     */
    public static void sendMsg(ChatDescAdapter mAdapter, Message newMsg, EditText et_content,
                               ChatListToDesc ctdData, LinearLayout ll_temp_loading, LinearLayout ll_content, boolean isFailure, ChatDescActivity activity) {
        Message finalNewMsg = newMsg;
        // A null message ends here with a toast, and nothing is added to the list.
        if (finalNewMsg == null) {
            LogUtil.e(LogUtil.IM, "消息创建失败");
            Toaster.d(AppApplication.getInstance().getString(R.string.s_chat_send_msg_fail));
            return;
        }

        // 重发逻辑：确保消息在列表底部并更新状态
        if (isFailure) {
            LogUtil.e(LogUtil.IM, "重发消息"); // 标记为重发消息

            // 1. 查找原消息位置
            int originalPos = mAdapter.getData().indexOf(finalNewMsg);
            LogUtil.e(LogUtil.IM, "重发消息原位置: " + originalPos);
            finalNewMsg.setStatus(1); // 设置发送中状态

            // 2. 如果找到原消息，先移除
            if (originalPos != -1) {
                // Removing the entry before appending keeps a single row for the message; without
                // this, the old failed row would stay where it was next to the new one at the end.
                mAdapter.getData().remove(originalPos);
                mAdapter.notifyItemRemoved(originalPos);
                LogUtil.e(LogUtil.IM, "已从位置" + originalPos + "移除原消息");
            }

            // 3. 将消息添加到列表底部
            mAdapter.getData().add(finalNewMsg);
            // After the add, the new message's index is size minus one, which is the last row of
            // the data list.
            mAdapter.notifyItemInserted(mAdapter.getData().size() - 1);

            // 4. 滚动到列表底部
            smoothScrollToPosition(mAdapter);
            LogUtil.e(LogUtil.IM, "重发消息已添加到列表底部，新位置: " + (mAdapter.getData().size() - 1));
        } else {
            // 正常发送逻辑：如果消息不存在则添加
            finalNewMsg.setStatus(1);
            // A message already in the list is updated in place without scrolling, instead of
            // being added a second time.
            if (mAdapter.getData().contains(finalNewMsg)) {
                LogUtil.e(LogUtil.IM, "消息已在列表中");
                mAdapter.updateItem(mAdapter.getData().indexOf(finalNewMsg), finalNewMsg);
            } else {
                mAdapter.getData().add(finalNewMsg);
                mAdapter.notifyItemInserted(mAdapter.getData().size() - 1);
                smoothScrollToPosition(mAdapter);
            }
        }

        // 构建消息推送信息
        OfflinePushInfo offlinePushInfo = new OfflinePushInfo();
        // The push description reuses getContent, so non-text messages carry a type label instead
        // of their payload.
        offlinePushInfo.setDesc(getContent(finalNewMsg));
        offlinePushInfo.setTitle(finalNewMsg.getSenderNickname());
        PushInfoEX pushInfoEX = new PushInfoEX();
        pushInfoEX.setClientMsgID(finalNewMsg.getClientMsgID());
        // Any extension already on the message is kept and added to; a null parse starts from an
        // empty one.
        EX ex = JsonParserUtil.safeExParseFromMessage(finalNewMsg);
        if (ex == null) {
            ex = new EX();
        }
        // Chat type 3 is sent as a group. The extension gets the group type plus a GroupInfo whose
        // ex JSON holds isSearchAndJoin and, unless isBigNew is -1, bigWelfareGroup. Example:
        // isBigNew 1 gives a JSON object with both keys, while isBigNew -1 leaves only
        // isSearchAndJoin.
        if (ctdData.chatType == 3) {
            ex.setGroupType(ctdData.groupType);
            GroupInfo info = new GroupInfo();
            info.setGroupType(ctdData.groupType);
            HashMap<String, Object> map = new HashMap<>();
            map.put("isSearchAndJoin", ctdData.isSearchAndJoin);
            int isBigNew = ctdData.isBigNew;
            if (isBigNew != -1) {
                map.put("bigWelfareGroup", isBigNew);
            }
            info.setEx(GsonUtils.toJson(map));
            ex.setGroupInfo(info);
            pushInfoEX.setSourceID(ctdData.revGroupID);
            pushInfoEX.setSessionType(3);
        } else {
            // Every other chat type sends the push with the single user as its source and session
            // type 1.
            pushInfoEX.setSourceID(ctdData.revUserID);
            pushInfoEX.setSessionType(1);
        }
        // The saved login JSON is parsed on every send; the VIP fields are copied into the
        // extension only when the account's customer user ID and id differ.
        PhoneLoginAPi.Bean userInfoBean1 = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        if (userInfoBean1.getCustomerUserID() != userInfoBean1.getId()) { // 原则上是：正常情况ID和customerUserID应该是相等的
            ex.setVip(userInfoBean1.getVip());
            ex.setOriginalVip(userInfoBean1.getOriginalVip());
        }
        // The extension is written back as JSON before sending, so both first sends and resends
        // carry the current group and VIP data.
        finalNewMsg.setEx(GsonUtils.toJson(ex));
        if (isFailure) {
            LogUtil.e(LogUtil.IM, "Resend Msg = " + GsonUtils.toJson(finalNewMsg));
        }
        // A message whose session type is still 0 gets its target here. A non-empty revGroupID
        // takes precedence over revUserID, and the push source and session type are overwritten to
        // match this choice.
        if (finalNewMsg.getSessionType() == 0) {
            if (!TextUtils.isEmpty(ctdData.revGroupID)) { // 群
                finalNewMsg.setSessionType(3);
                finalNewMsg.setGroupID(ctdData.revGroupID);
                pushInfoEX.setSourceID(ctdData.revGroupID);
                pushInfoEX.setSessionType(3);
            } else { // 单聊
                finalNewMsg.setSessionType(1);
                finalNewMsg.setRecvID(ctdData.revUserID);
                pushInfoEX.setSourceID(ctdData.revUserID);
                pushInfoEX.setSessionType(1);
            }
        }
        // The push extension is serialized only after the session block, so it carries the final
        // source and session type.
        offlinePushInfo.setEx(GsonUtils.toJson(pushInfoEX));

        // The SDK call receives the message, both receiver IDs and the push info. List and view
        // changes from the callbacks are posted through HandlerAction.HANDLER rather than made
        // directly in the callback.
        OpenIMClient.getInstance().messageManager.sendMessage(new OnMsgSendCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.e(LogUtil.IM, "发送消息 onError:" + errMsg + "(" + errCode + ")");
                // The failure update waits 500 ms before marking the message and restoring the
                // input area.
                HandlerAction.HANDLER.postDelayed(new Runnable() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void run() {

                        // 发送失败：更新状态并刷新UI
                        finalNewMsg.setStatus(3);
                        int pos = mAdapter.getData().indexOf(finalNewMsg);
                        // addOriginData gets the position even when it is -1, so it is called
                        // whether or not the message was found.
                        activity.addOriginData(pos, finalNewMsg);
                        if (pos != -1) {
                            mAdapter.notifyItemChanged(pos);
                            LogUtil.e(LogUtil.IM, "重发消息发送失败，更新位置: " + pos);
                        } else {
                            LogUtil.e(LogUtil.IM, "重发消息发送失败，但未找到消息位置");
                        }

                        // 恢复输入状态
                        if (ll_temp_loading != null && ll_content != null) {
                            // The input row is swapped back only while the loading row is visible,
                            // so a repeated callback leaves an already visible input untouched.
                            if (ll_temp_loading.getVisibility() == View.VISIBLE) {
                                ll_temp_loading.setVisibility(View.GONE);
                                ll_content.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, 500);

            }

            @Override
            public void onProgress(long progress) {
                // Progress is only logged; the list row is not updated while uploading.
                LogUtil.e(LogUtil.IM, "发送消息 进度:" + progress);
            }

            @Override
            public void onSuccess(final Message data) {
                // 清空输入框
                if (et_content != null) {
                    // The input box is cleared on every successful send, including image and video
                    // sends that never read it; a null field is skipped.
                    et_content.setText("");
                }
                LogUtil.e(LogUtil.IM, "发送消息成功返回的消息:" + GsonUtils.toJson(data));
                HandlerAction.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // For content type 110, the list and the loading row are left unchanged
                        // after success; only the input clearing above has run.
                        if (data.getContentType() == 110) {
                            return;
                        }

                        // 查找原消息位置，并替换为发送成功返回的消息
                        int pos = mAdapter.getData().indexOf(finalNewMsg);
                        activity.addOriginData(pos, data);
                        if (pos != -1) {
                            LogUtil.e(LogUtil.IM, "替换重发消息|clientMsgID|" + finalNewMsg.getClientMsgID() + "|新消息|clientMsgID|" + data.getClientMsgID() + "|位置: " + pos);
                            // The returned copy replaces the local one at the same index, so the
                            // row shows the fields the send returned.
                            mAdapter.getData().set(pos, data);
                            mAdapter.notifyItemChanged(pos);
                            smoothScrollToPosition(mAdapter); // 确保滚动到底部
                        } else {
                            // 如果找不到原消息，直接添加
                            LogUtil.e(LogUtil.IM, "未找到重发消息，直接添加？clientMsgID: " + finalNewMsg.getClientMsgID());
                            // When the local entry is no longer found, the returned message is
                            // appended so the sent message still appears.
                            mAdapter.getData().add(data);
                            mAdapter.notifyItemInserted(mAdapter.getData().size() - 1);
                            smoothScrollToPosition(mAdapter);
                        }

                        // 恢复输入状态
                        if (ll_temp_loading != null && ll_content != null) {
                            if (ll_temp_loading.getVisibility() == View.VISIBLE) {
                                ll_temp_loading.setVisibility(View.GONE);
                                ll_content.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }, finalNewMsg, ctdData.revUserID, ctdData.revGroupID, offlinePushInfo);
    }

    /**
     * Sends the text in the edit box. Empty text is refused. Text that contains a web address is
     * sent only if it also contains one of the allowed links. Example: if the links include a
     * given domain, a URL on that domain is sent, while a URL on any other host shows the link
     * failure toast and nothing is sent.
     */
    public static void sendTextMsg(ChatDescAdapter mAdapter, EditText et_content,
                                   ChatListToDesc ctdData, LinearLayout ll_temp_loading, LinearLayout ll_content, boolean isFailure, ChatDescActivity activity) {
        String content = et_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toaster.d(AppApplication.getInstance().getString(R.string.s_chat_need_edit_text));
            return;
        }
        String h5Url = LoginLogic.getInitH5();
        String domain = Uri.parse(h5Url).getHost();
        InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
        if (hasUrl(content)) { // 包含链接
            if (initInfoBean != null) {
                // A missing or empty allowed list is replaced with a new list, then the two H5
                // domains are added to the bean's list, which serves as the allowed set below.
                if (initInfoBean.getLinks() == null || initInfoBean.getLinks().isEmpty()) {
                    initInfoBean.setLinks(new ArrayList<>());
                }
                initInfoBean.getLinks().add(initInfoBean.getH5Domain());
                initInfoBean.getLinks().add(initInfoBean.getH5InternalDomain());
            }

            boolean isHasLink = false;
            // With no init info there are no allowed links, so the URL text is not sent.
            if (initInfoBean != null && initInfoBean.getLinks() != null && !initInfoBean.getLinks().isEmpty()) {
                for (String link : initInfoBean.getLinks()) {
                    // Matching is a plain substring test over the whole text, so one allowed link
                    // anywhere lets the whole message through, even if it also holds other URLs.
                    if (content.contains(link)) {
                        isHasLink = true;
                        break;
                    }
                }
            }
            if (!isHasLink) {
                Toaster.d(AppApplication.getInstance().getString(R.string.s_chat_send_msg_link_fail));
                return;
            }
        }
        // The text is sent unchanged; isFailure is passed on even though a new message object is
        // created here.
        Message newMsg = OpenIMClient.getInstance().messageManager.createTextMessage(content);
        sendMsg(mAdapter, newMsg, et_content, ctdData, ll_temp_loading, ll_content, isFailure, activity);
    }

    /**
     * Scrolls to the last data row, adding the header count to the last item index. Nothing
     * happens unless the list is a WrapRecyclerView with a LinearLayoutManager and the adapter has
     * items. Example: 2 headers and 10 items give target position 11.
     */
    public static void smoothScrollToPosition(ChatDescAdapter mAdapter) {
        RecyclerView recyclerView = mAdapter.getRecyclerView();
        if (recyclerView instanceof WrapRecyclerView) {
            WrapRecyclerView wrapRecyclerView = (WrapRecyclerView) recyclerView;
            int headerViewCount = wrapRecyclerView.getHeaderViewsCount();
            int itemCount = mAdapter.getItemCount();
            if (itemCount != 0) {
                int targetPosition = headerViewCount + itemCount - 1;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    // Integer.MIN_VALUE is LinearLayoutManager's invalid offset, so this only
                    // brings the row into view. The alignItemBottom call 50 ms later, once the row
                    // is laid out, scrolls down any part still below the bottom edge.
                    manager.scrollToPositionWithOffset(targetPosition, Integer.MIN_VALUE);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        alignItemBottom(manager, targetPosition, wrapRecyclerView);
                    }, 50);
                }
            }
        }
    }

}
