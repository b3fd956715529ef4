/*
 * Handles the SDK's answer to a conversation list request for ChatFragment. Both paths first
 * return if the fragment is detached or its activity is null or finishing. On error it logs, shows
 * a toast and refreshes the list UI. On success it reports whether the customer service
 * conversation is present and adds or removes the list header to match the fragment's header flag.
 * When it adds the header it also sets the notice icon, then passes the raw list to the fragment's
 * processor with a ConversationListProcessCallback that installs the result.
 */
package com.gardera.daxin.ui_im.fragment;

import android.view.View;

import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

import java.util.List;

/**********************************
 * 会话列表数据加载回调处理
 * 
 * 负责异步获取和处理会话列表数据，管理加载状态和错误处理
 * 实现数据加载完成后的UI更新和状态维护
 * 
 **********************************/
class ConversationListLoadCallback implements OnBase<List<ConversationInfo>> {

    /*********** 外部类引用 **********/

    /* 关联的ChatFragment实例，用于访问外部资源 */
    final ChatFragment chatFragment;

    /* 构造函数，初始化必要的外部依赖 */
    public ConversationListLoadCallback(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    /*********** 数据加载回调实现 **********/

    /* 数据加载失败处理 */
    @Override
    public void onError(int code, String error) {

        // 检查Fragment状态，避免在非活动状态下操作UI
        if (!chatFragment.isAdded() || chatFragment.getActivity() == null ||
                chatFragment.getActivity().isFinishing()) {
            return;
        }

        // 记录错误信息并显示用户提示
        LogUtil.e(LogUtil.IM, "得到会话列表失败：code=" + code + ", error=" + error);
        Toaster.d(chatFragment.getString(R.string.s_chat_list_load_failed));

        // 更新UI状态
        if (chatFragment.isAdded())
            ChatFragment.updateChatListUi(chatFragment);
    }

    /* 数据加载成功处理 */
    @Override
    public void onSuccess(List<ConversationInfo> data) {

        // 检查Fragment状态
        if (!chatFragment.isAdded() || chatFragment.getActivity() == null ||
                chatFragment.getActivity().isFinishing()) {
            return;
        }

        // A null list is logged as size 0 and is still passed on to processConversationList below.
        LogUtil.e(LogUtil.IM, "成功获取会话列表，数量：" + (data != null ? data.size() : 0));

        if (data != null && !data.isEmpty()) {

            // 检查是否存在客服会话
            for (ConversationInfo conversation : data) {
                // The customer user ID is turned into a string to compare with each conversation's
                // user ID, and the loop stops at the first match, so onCustomerConversationFound
                // runs at most once per load.
                if (ChatFragment.getCustomerInfo(chatFragment) != null &&
                        String.valueOf(ChatFragment.getCustomerInfo(chatFragment).getCustomerUserID()).equals(conversation.getUserID())) {
                    ChatFragment.onCustomerConversationFound(chatFragment);
                    break;
                }
            }

            // 更新列表头部视图
            if (ChatFragment.isHeaderHidden(chatFragment)) {
                // The header count is checked against 1 and 0 so the header view is never removed
                // when absent or added twice across repeated loads.
                if (ChatFragment.getHeaderAdapter(chatFragment).getHeaderViewsCount() == 1) {
                    ChatFragment.getHeaderAdapter(chatFragment).removeHeaderView(ChatFragment.getHeaderView(chatFragment));
                }
            } else {
                if (ChatFragment.getHeaderAdapter(chatFragment).getHeaderViewsCount() == 0) {
                    ChatFragment.getHeaderAdapter(chatFragment).addHeaderView(ChatFragment.getHeaderView(chatFragment));

                    // 更新免打扰图标
                    if (ChatFragment.isNoticeMuted(chatFragment)) {
                        // When muted, the notice container is hidden and the icon shows
                        // icon_chat_list_notice; otherwise the container is shown with
                        // icon_chat_list_remind. This is only set at the moment the header is
                        // added.
                        ChatFragment.getNoticeContainer(chatFragment).setVisibility(View.GONE);
                        GlideApp.with(chatFragment.getAttachActivity())
                                .load(chatFragment.getAttachActivity().getDrawable(R.drawable.icon_chat_list_notice))
                                .into(ChatFragment.getNoticeIcon(chatFragment));
                    } else {
                        ChatFragment.getNoticeContainer(chatFragment).setVisibility(View.VISIBLE);
                        GlideApp.with(chatFragment.getAttachActivity())
                                .load(chatFragment.getAttachActivity().getDrawable(R.drawable.icon_chat_list_remind))
                                .into(ChatFragment.getNoticeIcon(chatFragment));
                    }
                }
            }
        }

        // 使用数据处理器处理会话列表数据
        ChatFragment.getListProcessor(chatFragment).processConversationList(data,
                new ConversationListProcessCallback(this));
    }
}
