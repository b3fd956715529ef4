/*
 * Applies a processed page of chat history to ChatDescActivity after DataProcessor finishes.
 * onComplete replaces the activity's message list and adapter data on the UI thread. It then sets
 * the bottom bar and the create-group views from the last message, and optionally scrolls and
 * marks the conversation read. A short page that is not the whole history triggers another refresh
 * instead.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.DataProcessor;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.UserInfo;

import java.util.Collection;
import java.util.List;

class HistoryPageCallback implements DataProcessor.ProcessCallback {
      final ChatDescActivity activity;
      /**
       * The messages as they were before processing. The cache step is applied to this list, not
       * to processedData.
       */
      final List originalData;
      /**
       * When true, the list scrolls to the bottom and the conversation is marked read after the
       * update.
       */
      final boolean needScroll;
   
      public HistoryPageCallback(ChatDescActivity activity, List originalData, boolean needScroll) {
         this.activity = activity;
         this.originalData = originalData;
         this.needScroll = needScroll;
      }
   
      @Override
      public void onComplete(List
   <Message> processedData) {
         // All list and view changes run inside runOnUiThread, because Android views may only be
         // changed from the UI thread.
         this.activity.runOnUiThread(() -> {
            try {
               // With fewer than 5 messages the list is refreshed instead of being shown
               if (processedData.size() >= 5 || ChatDescActivity.isAll(this.activity)) {
                  // Clearing before addAll makes the list hold exactly processedData, with no
                  // leftovers from an earlier batch.
                  ChatDescActivity.getMessageList2(this.activity).clear();
                  ChatDescActivity.getMessageList2(this.activity).addAll(processedData);
                  // The cache is keyed by the conversation ID of the activity's current chat data,
                  // so it follows whichever conversation is open at this moment.
                  DataProcessor.applyCacheToAllMessages(this.originalData, ChatDescActivity.getChatDataForChatList(this.activity).conversationID);
                  // The adapter receives the refilled list itself, the same object that was just
                  // cleared and filled.
                  ChatDescActivity.getAdapter(this.activity).setMessageData(ChatDescActivity.getMessageList2(this.activity));
                  if (!processedData.isEmpty()) {
                     Message lastMessage = (Message)processedData.get(processedData.size() - 1);
                     int contentType = lastMessage.getContentType();
                     // The views respond only to the type of the last message; a last message of
                     // type 1511 hides the input bar.
                     if (contentType == 1511) {
                        ChatDescActivity.markGroupDismissed(this.activity);
                        ChatDescActivity.getLlChatDescBottom(this.activity).setVisibility(8);
                     } else if (lastMessage.getContentType() == 1508) {
                        // The notification detail is parsed from JSON. A null result or a missing
                        // group falls through to kicked = false.
                        NotificationMessage notification = (NotificationMessage)GsonUtils.fromJson(lastMessage.getNotificationElem().getDetail(), NotificationMessage.class);
                        // Whether the current user is among the kicked members
                        boolean kicked;
                        checkKicked: {
                           if (notification != null && notification.getGroup() != null) {
                              Collection kickedUserList = notification.getKickedUserList();
                              boolean empty;
                              if (kickedUserList == null || kickedUserList.size() == 0) {
                                 empty = true;
                              } else {
                                 empty = false;
                              }
   
                              if (!empty) {
                                 // Each kicked user's ID is compared with the logged-in user's ID.
                                 // For example, with kicked users A and B and current user B, the
                                 // loop matches at index 1 and the labeled break leaves kicked
                                 // true.
                                 for (int index = 0; index < notification.getKickedUserList().size(); ++index) {
                                    if (((UserInfo)notification.getKickedUserList().get(index)).getUserID().equals(LoginLogic.getUserID())) {
                                       kicked = true;
                                       break checkKicked;
                                    }
                                 }
                              }
                           }
   
                           // Reached when no ID matched, the kicked list is null or empty, or the
                           // notification or group is null. A match jumps past this line.
                           kicked = false;
                        }
   
                        int visibility;
                        // 8 is View.GONE and 0 is View.VISIBLE: the input bar is hidden only when
                        // the current user was kicked.
                        if (kicked) {
                           visibility = 8;
                        } else {
                           visibility = 0;
                        }
   
                        ChatDescActivity.getLlChatDescBottom(this.activity).setVisibility(visibility);
                     } else {
                        // Any other last-message type shows the bar again, which undoes a hide
                        // applied by an earlier page.
                        ChatDescActivity.getLlChatDescBottom(this.activity).setVisibility(View.VISIBLE);
                     }
   
                     // Only for chat type 3: the create-group view replaces the chat when the
                     // group has exactly one member and the last message has type 1501.
                     if (ChatDescActivity.getChatDataForChatList(this.activity).chatType == 3) {
                        GroupInfo groupInfo = this.activity.groupInfo;
                        // A null groupInfo, more than one member, or a different last type hides
                        // the create-group view and shows the chat.
                        if (groupInfo != null && groupInfo.getMemberCount() == 1 && lastMessage.getContentType() == 1501) {
                           ChatDescActivity.getLlCreateGroup(this.activity).setVisibility(View.VISIBLE);
                           ChatDescActivity.getLlChat(this.activity).setVisibility(8);
                        } else {
                           ChatDescActivity.getLlCreateGroup(this.activity).setVisibility(8);
                           ChatDescActivity.getLlChat(this.activity).setVisibility(View.VISIBLE);
                        }
                     }
                  }
   
                  if (this.needScroll) {
                     this.activity.scrollToBottom();
                     ChatDescActivity.resetNeedBottom(this.activity);
                     // Marking read happens only after the scroll and the reset, and the result
                     // goes to the activity's shared OnBase callback.
                     OpenIMClient.getInstance().messageManager.markMessageAsReadByConID(ChatDescActivity.getMarkReadOnBase(this.activity), ChatDescActivity.getChatDataForChatList(this.activity).conversationID);
                  }
               } else {
                  // This branch runs with fewer than 5 processed messages while isAll is false.
                  // The current list is left untouched, and the activity's refresh handler loads
                  // again.
                  this.activity.onRefresh(ChatDescActivity.getRefreshLayout(this.activity));
               }
            } catch (Exception e) {
               LogUtil.e(LogUtil.IM, "批量更新消息列表异常: " + e.getMessage());
            } finally {
               // These cleanup calls run after a full update, a short page, or an exception, so
               // the refresh layout never stays in its refreshing state.
               ChatDescActivity.callFinishLoadingHistory(this.activity);
               ChatDescActivity.getRefreshLayout(this.activity).finishRefresh();
               ChatDescActivity.callRefreshRedPacketMessagesFromCache(this.activity);
               processedData.size();
            }

         });
      }
   
      @Override
      public void onError(String errorMsg) {
         // On error the message list is left as it was. Only the loading state, the refresh
         // animation and the red-packet refresh are reset, the same steps as onComplete's finally
         // block.
         this.activity.runOnUiThread(() -> {
            ChatDescActivity.callFinishLoadingHistory(this.activity);
            ChatDescActivity.getRefreshLayout(this.activity).finishRefresh();
            ChatDescActivity.callRefreshRedPacketMessagesFromCache(this.activity);
         });
      }

      
   }
