/*
 * Shows a checkable list of chat conversations for picking forward targets, and turns the picked
 * rows into forward requests. Each row's selection is recorded twice: as a chat id in the
 * adapter-wide set and as the item's own selected flag. The row click, clearSelection and each
 * bind keep the two in step. Selections are keyed by chat id, so they survive filter, which swaps
 * the adapter data for a subset of the same item objects. After each toggle or clear, the
 * selection listener receives a freshly built list of ForwardInfoBean.
 */
package com.gardera.daxin.ui_im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.bean.ForwardInfoBean;
import com.gardera.daxin.utils.ChatListDataProcessor.ChatListItem;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.models.ConversationInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatForwardAdapter extends AppAdapter<ChatListItem> {

    // 存储已选项目chatid的Set
    private Set<String> selectedItems = new HashSet<>();
    private OnSelectionChangeListener selectionChangeListener;
    private OnForwardListener mListener;
    // 筛选前的完整列表，以及上次筛选后设置的列表
    private List<ChatListItem> mAllData;
    private List<ChatListItem> mFilteredData;

    public ChatForwardAdapter(@NonNull Context context) {
        super(context);
    }
    // 按名称筛选
    public void filter(String query) {
        // Case-insensitive substring match on the show name. An empty or null query keeps every
        // item. Filtering always starts from the full list, which is taken again whenever the
        // adapter data was replaced by something other than the previous filter result.
        if (mAllData == null || getData() != mFilteredData) {
            mAllData = new ArrayList<>(getData());
        }
        List<ChatListItem> filteredList = new ArrayList<>();

        if (TextUtils.isEmpty(query)) {
            filteredList.addAll(mAllData);
        } else {
            // The query is lowercased once here, and each show name is lowercased per item, so the
            // match ignores case on both sides; "Ali" matches "alice".
            query = query.toLowerCase();

            for (ChatListItem item : mAllData) {
                if (item.getConversationInfo().getShowName().toLowerCase().contains(query)) {
                    filteredList.add(item);
                }
            }
        }
        mFilteredData = filteredList;
        // setData receives the same list object just stored in mFilteredData, so the next call
        // sees getData() == mFilteredData and keeps the earlier full list instead of narrowing an
        // already filtered one.
        setData(filteredList);
    }

    // 获取选中项目的数量
    public int getSelectedCount() {
        // Counts chat ids in the set, including those of rows currently hidden by filter.
        return selectedItems.size();
    }


    // 获取所有选中项目的转发信息列表
    public List<ForwardInfoBean> getSelectedForwardInfoBeans() {
        // Walks only the current adapter data, so rows hidden by filter are not included. It reads
        // the per-item flag rather than selectedItems.
        List<ForwardInfoBean> selectedIds = new ArrayList<>();

        // 遍历所有ChatListItem找到被选中的
        for (ChatListItem item : getData()) {
            if (item.isSelected()) {
                ForwardInfoBean bean = new ForwardInfoBean();

                ConversationInfo info = item.getConversationInfo();
                int chatType = info.getConversationType();
                // Type 1 fills only the receiving user ID, and type 3 fills the group ID plus the
                // item's group type. Any other conversation type still adds a bean with neither
                // target set.
                if (chatType == 1) {
                    bean.setRevUserID(info.getUserID());
                }else if (chatType == 3) {
                    bean.setRevGroupID(info.getGroupID());
                    bean.setGroupType(item.getGroupType());
                }

                selectedIds.add(bean);
            }
        }

        return selectedIds;
    }

    // 获取列表项目的唯一标识符
    public String getItemChatId(ChatListItem item) {
        ConversationInfo info = item.getConversationInfo();
        if (info.getConversationType() == 1) {
            return "user_" + info.getUserID();
        } else if (info.getConversationType() == 3) {
            return "group_" + info.getGroupID();
        } else {
            return "other_" + info.getConversationID();
        }
    }

    @Override
    @NonNull
    public AppAdapter<ChatListItem>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the single item_forward_content layout, so parent and viewType are not
        // consulted.
        return new ViewHolder();
    }

    @SuppressLint("NonConstantResourceId")
    public final class ViewHolder extends AppViewHolder {

        private final RelativeLayout rl_share_friend;
        private final AppCompatImageView iv_share_avatar;
        private final CircleTextImage civ_share_avatar;
        private final ImageView iv_vip_image;
        private final TextView tv_level;
        private final TextView tv_share_level;
        private final CheckBox cb_share_select;
        private final ImageView iv_tag;
        private final AppCompatTextView tv_share_name;
        private final View v_share_line;
        
        // 当前项目引用
        private ChatListItem currentItem;

        public ViewHolder() {
            super(R.layout.item_forward_content);
            rl_share_friend = findViewById(R.id.rl_share_friend);
            iv_share_avatar = findViewById(R.id.iv_share_avatar);
            civ_share_avatar = findViewById(R.id.civ_share_avatar);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_level = findViewById(R.id.tv_level);
            tv_share_level = findViewById(R.id.tv_share_level);
            cb_share_select = findViewById(R.id.cb_share_select);
            iv_tag = findViewById(R.id.iv_tag);
            tv_share_name = findViewById(R.id.tv_share_name);
            v_share_line = findViewById(R.id.v_share_line);
        }

        /**
         * 绑定基本会话信息
         */
        private void bindConversationInfo(ChatListItem chatListItem, int position) {
            ConversationInfo info = chatListItem.getConversationInfo();
            PhoneLoginAPi.Bean mUserInfo = AppGlobalDataSingletonCache.getInstance().getUserInfo();
            
            // 重置所有视图状态
            resetViewState();

            // 根据会话类型采取不同的布局
            if (info.getConversationType() == 1) {
                bindSingleChatInfo(chatListItem, info, mUserInfo);
            } else if (info.getConversationType() == 3) {
                bindGroupChatInfo(chatListItem, info);
            } else {
                bindOtherChatInfo(info);
            }

            // 添加点击监听器到行布局
            rl_share_friend.setOnClickListener(view -> {
                // 切换当前项目的选中状态
                toggleSelection(currentItem);
            });
        }

        /**
         * 绑定群聊信息
         */
        private void bindGroupChatInfo(ChatListItem chatListItem, ConversationInfo info) {
            // 设置群聊的头像或图标
            iv_vip_image.setVisibility(View.GONE);
            tv_level.setVisibility(View.GONE);
            tv_share_level.setVisibility(View.GONE);

            // With no face URL, a type-2 newbie group gets a fixed drawable, chosen by whether
            // getBigNew() is 1. Every other group gets a circle drawn from its show name. With a
            // URL, the image is loaded and cropped to a circle.
            if (TextUtils.isEmpty(info.getFaceURL())) {
                if (chatListItem.getGroupType() == 2 && chatListItem.isNewbie()) {
                    iv_share_avatar.setVisibility(View.VISIBLE);
                    civ_share_avatar.setVisibility(View.GONE);
                    if (chatListItem.getBigNew() == 1){
                        iv_share_avatar.setImageDrawable(getDrawable(R.drawable.icon_high_newbie_group));
                    }else {
                        iv_share_avatar.setImageDrawable(getDrawable(R.drawable.icon_default_newbie_group));
                    }
                } else {
                    civ_share_avatar.setVisibility(View.VISIBLE);
                    iv_share_avatar.setVisibility(View.GONE);
                    civ_share_avatar.setText4CircleImage(info.getShowName());
                }

            } else {
                iv_share_avatar.setVisibility(View.VISIBLE);
                civ_share_avatar.setVisibility(View.GONE);

                GlideApp.with(getContext())
                        .load(info.getFaceURL())
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_share_avatar);
            }

            // 设置群聊名称
            tv_share_name.setText(info.getShowName());

            // 设置群组状态标签
            if (chatListItem.getGroupType() == 2) {
                iv_tag.setVisibility(View.VISIBLE);
                if (chatListItem.isNewbie()) {
                    if (chatListItem.getBigNew() == 1){
                        iv_tag.setImageDrawable(getDrawable(R.drawable.icon_group_newbie_high)); // 新人群组标签
                    }else {
                        iv_tag.setImageDrawable(getDrawable(R.drawable.icon_group_newbie)); // 新人群组标签
                    }
                }else{
                    iv_tag.setImageDrawable(getDrawable(R.drawable.icon_group_public)); // 公共群组标签
                }
            } else if (chatListItem.getGroupType() == 1) {
                iv_tag.setVisibility(View.VISIBLE);
                iv_tag.setImageDrawable(getDrawable(R.drawable.icon_group_private)); // 私密群组标签
            } else {
                iv_tag.setVisibility(View.GONE);
            }
        }

        /**
         * 绑定其他类型会话信息
         */
        private void bindOtherChatInfo(ConversationInfo info) {
            iv_tag.setVisibility(View.GONE);
            iv_vip_image.setVisibility(View.GONE);
            tv_level.setVisibility(View.GONE);

            // 使用默认头像
            GlideApp.with(getContext())
                    .load(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(iv_share_avatar);

            // 设置名称
            tv_share_name.setText(info.getShowName());
        }

        /**
         * 绑定单聊信息
         */
        private void bindSingleChatInfo(ChatListItem chatListItem, ConversationInfo info, PhoneLoginAPi.Bean mUserInfo) {
            iv_tag.setVisibility(View.GONE);
            iv_share_avatar.setVisibility(View.VISIBLE);
            civ_share_avatar.setVisibility(View.GONE);

            // 检查是否是客服对话
            if (mUserInfo != null && String.valueOf(mUserInfo.getCustomerUserID()).equals(info.getUserID())) {
                // 加载客服图标
                GlideApp.with(getContext())
                        .load(R.drawable.icon_chat_service)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_share_avatar);

                // 设置名称
                tv_share_name.setText(getString(R.string.s_mine_item_service));
            } else {
                // 加载用户头像
                GlideApp.with(getContext())
                        .load(info.getFaceURL())
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_share_avatar);

                // 设置用户名称
                tv_share_name.setText(info.getShowName());

                // 处理VIP等级显示
                if (!chatListItem.isOnline() && (chatListItem.getVipLevel() > 0 || chatListItem.getOriginVip() > 0)) {
                    iv_vip_image.setVisibility(View.VISIBLE);
                    tv_level.setVisibility(View.VISIBLE);
                    tv_share_level.setVisibility(View.VISIBLE);

                    // 调整头像边距
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv_share_avatar.getLayoutParams();
                    layoutParams.setMargins(dpToPx(3), dpToPx(9), dpToPx(3), 0);
                    iv_share_avatar.setLayoutParams(layoutParams);

                    // A current level of 0 with an origin level of 3 shows grey "V3". Otherwise
                    // the current level is shown in normal colours; for example, level 2 gives
                    // "V2".
                    if (chatListItem.getVipLevel() == 0 && chatListItem.getOriginVip() > 0) {
                        // 显示灰色VIP信息
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                        tv_level.setText("V" + chatListItem.getOriginVip());
                        tv_level.setTextColor(getColor(R.color.im_textColor_CCCCCC));

                        tv_share_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        tv_share_level.setText("V" + chatListItem.getOriginVip());
                        tv_share_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                    } else {
                        // 显示正常VIP信息
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                        tv_level.setText("V" + chatListItem.getVipLevel());
                        tv_level.setTextColor(getColor(com.hjq.base.R.color.white));

                        tv_share_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        tv_share_level.setText("V" + chatListItem.getVipLevel());
                        tv_share_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                } else {
                    // 无VIP信息，隐藏VIP标识
                    iv_vip_image.setVisibility(View.GONE);
                    tv_level.setVisibility(View.GONE);
                    tv_share_level.setVisibility(View.GONE);

                    // 调整头像边距
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv_share_avatar.getLayoutParams();
                    // Margins are set back to zero here because the holder may have been given VIP
                    // margins by an earlier bind.
                    layoutParams.setMargins(0, 0, 0, 0);
                    iv_share_avatar.setLayoutParams(layoutParams);
                }
            }
        }

        /**
         * 重置视图状态
         */
        private void resetViewState() {
            // The checkbox is made non-clickable, so only the row's click listener changes
            // selection and the set stays the single source of truth.
            iv_tag.setVisibility(View.GONE);
            tv_share_level.setVisibility(View.GONE);
            GlideApp.with(getContext()).clear(iv_tag);
            cb_share_select.setClickable(false);
            iv_vip_image.setVisibility(View.GONE);
            tv_level.setVisibility(View.GONE);
            tv_level.setText("");
            // Glide's pending request is cleared before the drawable is nulled, so a slow load
            // from the previous item cannot land on this recycled view.
            GlideApp.with(getContext()).clear(iv_share_avatar);
            iv_share_avatar.setImageDrawable(null); // 清除当前显示
            tv_share_name.setText("");
        }

        /**
         * 切换项目的选择状态并刷新该项
         */
        private void toggleSelection(ChatListItem item) {
            // The set and the item flag are flipped together. notifyItemChanged rebinds this row,
            // and updateCheckBoxState then redraws the checkbox from the set.
            String chatId = getItemChatId(item);
            if (selectedItems.contains(chatId)) {
                selectedItems.remove(chatId);
                item.setSelected(false);
            } else {
                selectedItems.add(chatId);
                item.setSelected(true);
            }

            // 更新UI
            notifyItemChanged(getViewHolderPosition());

            // 通知选择更改
            if (selectionChangeListener != null) {
                // The listener gets a list rebuilt from item flags in the current data, not a
                // delta.
                selectionChangeListener.onSelectionChanged(getSelectedForwardInfoBeans());
            }
        }

        /**
         * 更新复选框状态
         */
        private void updateCheckBoxState() {
            if (currentItem != null) {
                String chatId = getItemChatId(currentItem);
                // The flag is overwritten from the set on every bind, so the set wins whenever the
                // two differ.
                boolean isSelected = selectedItems.contains(chatId);
                cb_share_select.setChecked(isSelected);
                currentItem.setSelected(isSelected);
            }
        }

        @Override
        public void onBindView(int position) {
            // 获取当前项目并保存引用
            currentItem = getItem(position);
            
            // 重置视图状态
            resetViewState();

            // 绑定会话基本信息
            bindConversationInfo(currentItem, position);

            // 更新复选框状态
            updateCheckBoxState();
        }
    }

    // 清除所有选择
    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {
        // Both the id set and every visible item's flag are cleared. The whole list is redrawn,
        // and the listener receives an empty list.
        selectedItems.clear();
        for (ChatListItem item : getData()) {
            item.setSelected(false);
        }
        notifyDataSetChanged();

        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(new ArrayList<>());
        }
    }

    // 选择更改监听器接口
    public interface OnSelectionChangeListener {
        void onSelectionChanged(List<ForwardInfoBean> selectedItems);
    }

    // 触发转发操作监听器接口
    public interface OnForwardListener {
        void onForward(ChatListItem item);
    }

    // 为转发操作设置监听器
    public void setForwardListener(OnForwardListener listener) {
        this.mListener = listener;
    }

    // 设置选择更改监听器
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }
}
