/*
 * Static helpers for the chat screens. They decide whether a message came from the logged-in user,
 * set the send-status indicator views, pick picture and avatar URLs for a message, and turn
 * notification messages into display text. The ownership check reads the user cached in
 * AppGlobalDataSingletonCache. When that cache is empty it fills it from LoginLogic's stored login
 * info, so the first call changes shared state that later calls, including getHeadPicture, depend
 * on. Display text comes from AppApplication string resources; a few group notification types
 * build names from the notification's JSON detail.
 */
package com.gardera.daxin.ui_im.logic;

import android.text.TextUtils;
import android.view.View;


import com.blankj.utilcode.util.GsonUtils;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.AIChatApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.NotificationElem;
import io.openim.android.sdk.models.PictureElem;
import io.openim.android.sdk.models.PictureInfo;
import io.openim.android.sdk.models.UserInfo;

import java.util.List;
import com.gardera.daxin.http.model.ModelHelpers;

public class ChatLogic {
    /**
     * 是否是我发送的
     */
    public static boolean isSentByMe(String sendID) {
        // A null sender ID is never treated as the current user.
        if (sendID == null){
            return false;
        }
        // With no cached user, the ID is compared with LoginLogic's user ID. As a side effect, the
        // stored login JSON is parsed into PhoneLoginAPi.Bean and cached, so later calls take the
        // cached-user path below.
        if(AppGlobalDataSingletonCache.getInstance().getUserInfo() == null){
            String loginId = LoginLogic.getUserID();
            AppGlobalDataSingletonCache.getInstance().setUserInfo(GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));
            return sendID.equals(loginId);
        }
        // The cached ID is turned into text by string concatenation, so a numeric ID of 42 matches
        // a sendID of "42".
        String loginId = ""+AppGlobalDataSingletonCache.getInstance().getUserInfo().getId();
        return sendID.equals(TextUtils.isEmpty(loginId) ? LoginLogic.getUserID() : loginId);
    }


    /**
     * Sets the two indicator views from the AI chat bean's status: 1 shows only the progress bar,
     * 3 shows only the failure mark, and 2 or any other value hides both. If either view is null
     * the call does nothing. The bean must be non-null, because its status is read directly.
     */
    public static void updateAIStatusView(AIChatApi.Bean bean, View progressBar, View failedView){
        if (progressBar == null || failedView == null)
            return;
        // Every case sets both views, so a view made visible under an earlier status is reset
        // whenever the status changes.
        switch (bean.getStatus()){
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                failedView.setVisibility(View.GONE);
                break;
            case 3: //发送失败显示感叹号
                progressBar.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                failedView.setVisibility(View.GONE);
                break;
        }

    }


    /**
     * Uses the same status-to-visibility rules as updateAIStatusView, but reads the status from an
     * OpenIM Message. For example, status 3 leaves progressBar GONE and failedView VISIBLE.
     */
    public static void updateStatusView(Message message, View progressBar, View failedView){
        if (progressBar == null || failedView == null)
            return;
        switch (message.getStatus()){
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                failedView.setVisibility(View.GONE);
                break;
            case 3: //发送失败显示感叹号
                progressBar.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                failedView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 图片显示图片
     */
    public static String getImageMessagePicture(Message message) {
        // Picks the URL in this order: snapshot, then big picture, then the local source path. A
        // message with no picture element returns an empty string.
        PictureElem picture = message.getPictureElem();
        if(picture!=null){
            PictureInfo snapshotPicture = picture.getSnapshotPicture();
            if(snapshotPicture!=null){
                return snapshotPicture.getUrl();
            }
            PictureInfo bigPicture = picture.getBigPicture();
            if(bigPicture!=null){
                return bigPicture.getUrl();
            }
            String imagePath ="";
            if(TextUtils.isEmpty(imagePath)){
                // Neither remote picture info is present, so the local source path is logged and
                // returned unchanged.
                imagePath = picture.getSourcePath();
                ModelHelpers.logValue("imagePath|源路径| ",imagePath,LogUtil.IM);
                return imagePath;
            }
        }
        return "";
    }


    /**
     * Returns the sender avatar URL for a message. Ownership is worked out with isSentByMe, which
     * may fill the cached user info, and is logged together with the receiver, sender and login
     * IDs.
     */
    public static String getHeadPicture(Message message) {
        // The EX extension is used only when contentType is 110. The code below allows this parse
        // to return null.
        EX ex = JsonParserUtil.safeExParseFromMessage(message);
        // For content type 110 with a parsed EX, ownership comes from the EX's sendID; in all
        // other cases it comes from the message's own sendID. For example, a type-110 message
        // whose EX sendID equals the login ID counts as the user's own even if the message sendID
        // differs.
        boolean isMyMessage = message.getContentType() == 110 ? ex!=null ? isSentByMe(ex.getSendID()) : isSentByMe(message.getSendID())
                : isSentByMe(message.getSendID());
        LogUtil.e(LogUtil.IM,isMyMessage+"|接收者|"+message.getRecvID()+"|发送者|"+message.getSendID()+"|登录id|"+LoginLogic.getUserID());
        if (isMyMessage) {
            String contactFaceUrl ="";
            if(TextUtils.isEmpty(contactFaceUrl)){
                // A type-110 message whose EX type is not 6 uses the EX's sender face URL. EX type
                // 6, a missing EX, or any other content type uses the message's sender face URL
                // instead.
                contactFaceUrl = message.getContentType() == 110 ? ex!=null && ex.getType() != 6 ? ex.getSenderFaceURL() : message.getSenderFaceUrl() : message.getSenderFaceUrl();
            }
            return contactFaceUrl;
        } else {
            String contactFaceUrl = message.getContentType() == 110 ? ex!=null && ex.getType() != 6 ? ex.getSenderFaceURL() : message.getSenderFaceUrl() : message.getSenderFaceUrl();
            return contactFaceUrl;
        }
    }



    /**
     * 构建通知消息的文本内容
     */
    public static String getNotificationContent(int contentType,Message message) {
        // The message must carry a notification element, since it is dereferenced without a check.
        // Its JSON detail is parsed once into NotificationMessage, which the code allows to be
        // null. Only types 1501, 1504, 1508, 1509 and 1510 read that parsed detail.
        NotificationElem notificationElem = message.getNotificationElem();
        LogUtil.e(LogUtil.IM,"消息类型: "+contentType+"|消息通知: "+notificationElem.getDetail()+"|"+notificationElem.getDefaultTips());
        NotificationMessage bean = GsonUtils.fromJson(notificationElem.getDetail(), NotificationMessage.class);
        // Each listed content type maps to a string resource. Type 1519 returns an empty string,
        // and any unlisted type gets the generic new-message text.
        if (contentType == 1201) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_new_conversation);
        } else if (contentType == 1202) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_FRIEND_APPLICATION_REJECTED_NTF);
        } else if (contentType == 1203) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_FRIEND_APPLICATION_NTF);
        } else if (contentType == 1204) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_FRIEND_ADDED_NTF);
        } else if (contentType == 1205) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_FRIEND_DELETED_NTF);
        } else if (contentType == 1206) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_FRIEND_REMARK_SET_NTF);
        } else if (contentType == 1207) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_BLACK_ADDED_NTF);
        } else if (contentType == 1208) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_BLACK_DELETED_NTF);
        } else if (contentType == 1300) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_CONVERSATION_CHANGE_NTF);
        } else if (contentType == 1303) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_USERINFO_UPDATED_NTF);
        } else if (contentType == 1400) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_OA_NTF);
        } else if (contentType == 1501) {
            // Group-created text: with group name "Team", the prefix is the group word, a space
            // and "[Team] ", which appendAppString combines with the created resource. Without a
            // name, the prefix is only the group word and a space.
            if (bean != null && bean.getGroup() != null && !TextUtils.isEmpty(bean.getGroup().getGroupName())) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(AppApplication.getInstance().getString(R.string.s_chat_content_Group)).append(" ");
                stringBuilder.append("[").append(bean.getGroup().getGroupName()).append("] ");
                return  ModelHelpers.appendAppString(AppApplication.getInstance(),R.string.s_chat_content_Group_created,stringBuilder);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(AppApplication.getInstance().getString(R.string.s_chat_content_Group)).append(" ");
                return  ModelHelpers.appendAppString(AppApplication.getInstance(),R.string.s_chat_content_Group_created,stringBuilder);
            }

        }else if (contentType == 1502) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_INFO_SET_NTF);
        } else if (contentType == 1503) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_JOIN_GROUP_APPLICATION_NTF);
        }else if (contentType == 1504) {
            // Quit text names the user who left, for example "Ann ". When the nickname is missing,
            // the someone-quit resource is used instead.
            if (bean != null && bean.getQuitUser() != null && !TextUtils.isEmpty(bean.getQuitUser().getNickname())) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(bean.getQuitUser().getNickname()).append(" ");
                return  ModelHelpers.appendAppString(AppApplication.getInstance(),R.string.s_chat_content_QUIT_NTF,stringBuilder);
            }else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(AppApplication.getInstance().getString(R.string.s_chat_content_SOMEONE_QUIT_NTF)).append(" ");
                return  ModelHelpers.appendAppString(AppApplication.getInstance(),R.string.s_chat_content_QUIT_NTF,stringBuilder);
            }
        }else if (contentType == 1505) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_APPLICATION_ACCEPTED_NTF);
        }else if (contentType == 1506) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_APPLICATION_REJECTED_NTF);
        }else if (contentType == 1507) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_OWNER_TRANSFERRED_NTF);
        }else if (contentType == 1508) {
            // Kicked text needs a group in the detail. With no group, or with an empty kicked
            // list, the someone-quit resource takes the place of the names.
            if (bean != null && bean.getGroup() != null) {
                List<UserInfo> kickedUserList = bean.getKickedUserList();
                if (kickedUserList != null && kickedUserList.size() != 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("[");
                    // Each nickname is followed by a comma, so users A and B give "[A,B,". The
                    // delete below removes the last comma and appends a bracket, giving "[A,B] ".
                    // A null nickname is appended as the text "null".
                    for (int i = 0; i < bean.getKickedUserList().size(); i++) {
                        stringBuilder.append(bean.getKickedUserList().get(i).getNickname());
                        stringBuilder.append(",");
                    }
                    stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length()).append("] ");
                    StringBuilder builder = new StringBuilder();
                    // The final prefix reads "[A,B] ", then the make resource, then " [Op] ".
                    // opUser is read without a null check, so the detail must include it whenever
                    // the kicked list is non-empty.
                    builder.append(stringBuilder).append(AppApplication.getInstance().getString(R.string.s_chat_content_make)).append(" ");
                    builder.append("[").append(bean.getOpUser().getNickname()).append("] ");
                    return  ModelHelpers.appendAppString(AppApplication.getInstance(),R.string.s_chat_content_MEMBER_KICKED_NTF,builder);
                }else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(AppApplication.getInstance().getString(R.string.s_chat_content_SOMEONE_QUIT_NTF)).append(" ");
                    return  ModelHelpers.appendAppString(AppApplication.getInstance(),R.string.s_chat_content_MEMBER_KICKED_NTF,stringBuilder);
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(AppApplication.getInstance().getString(R.string.s_chat_content_SOMEONE_QUIT_NTF));
                return  ModelHelpers.appendAppString(AppApplication.getInstance(),R.string.s_chat_content_MEMBER_KICKED_NTF,stringBuilder);
            }
        }else if (contentType == 1509) {
            if (bean != null && bean.getGroup() != null) {
                List<UserInfo> invitedUserList = bean.getInvitedUserList();
                if (invitedUserList != null && invitedUserList.size() != 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // The inviter part is optional. With inviter Bob and invitees A and B, the
                    // text becomes "Bob ", the invited resource, then " [A,B] " before the
                    // member-enter resource is applied. Without an inviter, the text starts at the
                    // bracket.
                    if (bean.getInviterUser() != null) {
                        stringBuilder.append(bean.getInviterUser().getNickname()).append(" ");
                        stringBuilder.append(AppApplication.getInstance().getString(R.string.s_chat_content_type_INVITED_NTF)).append(" ");
                    }
                    stringBuilder.append("[");
                    for (int i = 0; i < bean.getInvitedUserList().size(); i++) {
                        stringBuilder.append(bean.getInvitedUserList().get(i).getNickname());
                        stringBuilder.append(",");
                    }
                    stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length()).append("]");
                    StringBuilder builder = stringBuilder.append(" ");
                    return  ModelHelpers.appendAppString(AppApplication.getInstance(),R.string.s_chat_content_type_MEMBER_ENTER_NTF,builder);
                }else {
                    // An empty or missing invitee list, or a detail with no group, gives the
                    // default member-enter text.
                    return  AppApplication.getInstance().getString(R.string.s_chat_content_type_MEMBER_ENTER_NTF_default);
                }
            }else {
                return  AppApplication.getInstance().getString(R.string.s_chat_content_type_MEMBER_ENTER_NTF_default);
            }
        }else if (contentType == 1510) {
            // Direct entry names the entrant, for example "Ann ", and uses the same member-enter
            // resource as invitations.
            if (bean != null && bean.getEntrantUser() != null && !TextUtils.isEmpty(bean.getEntrantUser().getNickname())) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(bean.getEntrantUser().getNickname()).append(" ");
                return  ModelHelpers.appendAppString(AppApplication.getInstance(),R.string.s_chat_content_type_MEMBER_ENTER_NTF,stringBuilder);
            }else {
                return  AppApplication.getInstance().getString(R.string.s_chat_content_type_MEMBER_ENTER_NTF_default);
            }
        }else if (contentType == 1511) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_type_GROUP_DISBAND_NTF);
        }else if (contentType == 1512) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_MEMBER_MUTED_NTF);
        }else if (contentType == 1513) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_MEMBER_CANCEL_MUTED_NTF);
        }else if (contentType == 1514) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_MUTED_NTF);
        }else if (contentType == 1515) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_CANCEL_MUTED_NTF);
        }else if (contentType == 1516) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_MEMBER_INFO_CHANGED_NTF);
        }else if (contentType == 1519) {
            return  "";
        }else if (contentType == 1520) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_GROUP_NAME_CHANGED_NTF);
        }else if (contentType == 1701) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_BURN_AFTER_READING_NTF);
        }else if (contentType == 2101) {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_REVOKE_MESSAGE_NTF);
        } else {
            return  AppApplication.getInstance().getString(R.string.s_chat_content_NEW_MESSAGE_DEFAULT);
        }
    }

}
