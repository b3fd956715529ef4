// Stand-in for the OpenIM Android SDK (not served): the conversations of the logged-in user.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConversationListener;
import io.openim.android.sdk.listener._ConversationListener;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.ConversationReq;

import java.util.List;

import stub.im.ImCore;

/**
 * Conversations of the logged-in user. Conversation IDs: "si_&lt;smaller&gt;_&lt;larger&gt;" (string
 * order of the two user IDs) for single chats, "sg_&lt;groupID&gt;" for groups.
 */
public class ConversationManager {
    volatile _ConversationListener listener;

    ConversationManager() {
    }

    public void setOnConversationListener(OnConversationListener l) {
        listener = l == null ? null : new _ConversationListener(l);
    }

    /** The conversation with a user (sessionType 1) or a group (3), made when it does not exist yet. */
    public void getOneConversation(OnBase<ConversationInfo> callback, String sourceID, int sessionType) {
        Calls.run(callback, () -> Calls.server().getOrCreateConversation(Calls.requireLogin(), sourceID, sessionType));
    }

    /** The ID of the logged-in user's conversation with a user (sessionType 1) or a group (otherwise). */
    public String getConversationIDBySessionType(String sourceID, int sessionType) {
        if (sessionType == ImCore.SESSION_SINGLE) {
            return ImCore.singleConversationID(OpenIMClient.getInstance().getLoginUserID(), sourceID);
        }
        return ImCore.groupConversationID(sourceID);
    }

    /** The conversations that hold messages, pinned first, then by latest activity. */
    public void getAllConversationList(OnBase<List<ConversationInfo>> callback) {
        Calls.run(callback, () -> Calls.server().getConversations(Calls.requireLogin()));
    }

    /** Changes the set fields (recvMsgOpt, ex, pinned) of a conversation; answers "". */
    public void setConversation(OnBase<String> callback, String conversationID, ConversationReq req) {
        Calls.runVoid(callback, () -> {
            String userID = Calls.requireLogin();
            Calls.server().setConversation(userID, conversationID,
                    req == null ? null : req.getRecvMsgOpt(), req == null ? null : req.getEx());
            if (req != null && req.getPinned() != null) {
                Calls.server().setPinned(userID, conversationID, req.getPinned());
            }
        });
    }

    /** Deletes all of the user's messages of a conversation and takes it off the list; answers "". */
    public void deleteConversationAndDeleteAllMsg(OnBase<String> callback, String conversationID) {
        Calls.runVoid(callback, () -> Calls.server().deleteConversation(Calls.requireLogin(), conversationID));
    }
}
