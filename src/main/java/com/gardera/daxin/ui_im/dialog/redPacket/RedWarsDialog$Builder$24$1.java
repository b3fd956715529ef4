/*
 * Receives the conversation looked up for a group and, on success, opens the chat detail screen
 * for it from the application context. onError does nothing, so a failed lookup opens no screen.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.entity.EX;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

class RedWarsDialog$Builder$24$1 implements OnBase<ConversationInfo> {
            final RedWarsDialog$Builder$24 parent;
            final String groupID;

            public RedWarsDialog$Builder$24$1(RedWarsDialog$Builder$24 parent, String groupID) {
                this.parent = parent;
                this.groupID = groupID;
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onSuccess(ConversationInfo data) {
                ChatListToDesc chatListToDesc = new ChatListToDesc();
                // The conversation ID comes from the SDK result, while the group ID is the one
                // captured when the lookup was started.
                chatListToDesc.conversationID = data.getConversationID();
                chatListToDesc.chatType = 3;
                chatListToDesc.revGroupID = groupID;
                chatListToDesc.isCreateGroup = false;
                // isNotice is set only when getEx() is non-empty and parses to a non-null object;
                // otherwise it keeps whatever the new ChatListToDesc holds.
                if (!TextUtils.isEmpty(data.getEx())) {
                    EX ex = GsonUtils.fromJson(data.getEx(), EX.class);
                    if (null != ex) {
                        chatListToDesc.isNotice = data.getRecvMsgOpt() != 2 && 0 == ex.isOpenSound();
                    }
                }
                ChatDescActivity.start(AppApplication.getInstance(), chatListToDesc);
            }
        }
