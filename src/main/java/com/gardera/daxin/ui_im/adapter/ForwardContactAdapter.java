/*
 * Shows contacts grouped under letter headers as one flat list and tracks which contacts are
 * picked for forwarding. Each group takes one header row followed by one row per member.
 * getItemCount, getItemViewType and both view holders therefore map a flat position back to a
 * group index and the group's start position through getGroupInfo. The selection is kept as a set
 * of user IDs rather than positions, so it lasts through filtering and rebinding. Toggling a row
 * updates that set, redraws the row and passes the whole selection to the listener as
 * ForwardInfoBean objects, while filter rebuilds the shown groups from a saved full copy.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.bean.ForwardInfoBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;

import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.gardera.daxin.http.model.ModelHelpers;

public class ForwardContactAdapter extends AppAdapter<MyContactGroup> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;

    /**
     * User IDs of the chosen contacts. A set stores a contact once however often it is added, and
     * keying by ID keeps choices when filter replaces the rows or rows are recycled.
     */
    private Set<String> selectedUserIds = new HashSet<>();
    private OnSelectionChangeListener selectionChangeListener;
    // 筛选前的完整列表，以及上次筛选后设置的列表
    private List<MyContactGroup> mAllData;
    /**
     * filter compares this by identity against getData() to tell whether the current data is its
     * own last result or a newly loaded list.
     */
    private List<MyContactGroup> mFilteredData;

    public ForwardContactAdapter(@NonNull Context context) {
        super(context);
    }

    // 清除所有选择（给外部调用）
    public void clearSelection() {
        selectedUserIds.clear();
        // Every row is redrawn so no checkbox stays ticked, then the listener is told the
        // selection is now empty.
        notifyDataSetChanged();
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(new ArrayList<>());
        }
    }

    /**
     * Replaces the adapter data with the filtered result. Filtering always starts from the full
     * list, which is taken again whenever the adapter data was replaced by something other than
     * the previous filter result. Matching is case-insensitive on nickname or user ID.
     */
    public void filter(String text) {
        // If getData() is not the exact list object filter set last time, the caller has loaded
        // new data, and that becomes the full list. Otherwise the saved full list is reused, so
        // typing a longer query never filters an already filtered list.
        if (mAllData == null || getData() != mFilteredData) {
            mAllData = new ArrayList<>(getData());
        }
        ArrayList<MyContactGroup> filteredList = new ArrayList<>();

        // A null or empty query restores every group unchanged.
        if (TextUtils.isEmpty(text)) {
            filteredList.addAll(mAllData);
        } else {
            // 过滤每个分组
            for (MyContactGroup group : mAllData) {
                // New group objects are built so the groups held in mAllData keep their full
                // member lists.
                MyContactGroup filteredGroup = new MyContactGroup();
                filteredGroup.setLetter(group.getLetter());

                ArrayList<MyContactBean> filteredMembers = new ArrayList<>();
                // 过滤该分组下的成员
                for (MyContactBean bean : group.getMembers()) {
                    UserInfo contact = bean.getContacts();
                    // Both sides are lowercased, so the query "Li" matches the nickname "alice".
                    if (contact.getNickname().toLowerCase().contains(text.toLowerCase()) ||
                            contact.getUserID().toLowerCase().contains(text.toLowerCase())) {
                        filteredMembers.add(bean);
                    }
                }

                // 只有当分组下有成员时才保留该分组
                if (!filteredMembers.isEmpty()) {
                    filteredGroup.setMembers(filteredMembers);
                    filteredList.add(filteredGroup);
                }
            }
        }
        // This is stored before setData so the next call recognises the list as its own output.
        mFilteredData = filteredList;
        setData(filteredList);
    }

    // 获取分组信息 - 这个函数用于根据位置获取分组索引和位置
    public int[] getGroupInfo(int position) {
        // The method walks the groups, each spanning its header plus its members, and returns
        // {groupIndex, flat position of that group's header}. Example: with groups of 2 and 3
        // members, positions 0–2 and 3–6 belong to the two groups, so position 4 gives {1, 3}. A
        // null member list counts as a header only, and null data or a position past the end falls
        // back to {0, 0}.
        if (getData() == null) return new int[]{0, 0};

        int totalCount = 0;
        for (int i = 0; i < getData().size(); i++) {
            MyContactGroup group = getData().get(i);
            int groupSize = (group.getMembers() != null ? group.getMembers().size() : 0) + 1; // +1 for header

            if (position < totalCount + groupSize) {
                // 位置在这个分组内
                return new int[]{i, totalCount};
            }
            totalCount += groupSize;
        }

        return new int[]{0, 0};
    }

    @Override
    public int getItemCount() {
        // Null or empty data gives zero rows, so no lone header is drawn.
        if (getData() == null || getData().isEmpty()) {
            return 0;
        }

        // Each group adds one header row plus its members, the same layout getGroupInfo walks.
        // Groups of 2 and 3 members give 7 rows.
        int count = 0;
        for (MyContactGroup group : getData()) {
            // 每个分组：1个header + n个member
            count += (group.getMembers() != null ? group.getMembers().size() : 0) + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // 获取分组信息
        int[] groupInfo = getGroupInfo(position);
        int groupIndex = groupInfo[0];
        int groupStartPosition = groupInfo[1];

        // 如果是分组的第一个位置，返回header类型
        if (position == groupStartPosition) {
            return TYPE_HEADER;
        } else {
            return TYPE_CONTACT;
        }
    }

    // 获取选中数量
    public int getSelectedCount() {
        return selectedUserIds.size();
    }

    // 获取选中的用户信息列表
    public List<ForwardInfoBean> getSelectedForwardInfoBeans() {
        List<ForwardInfoBean> beans = new ArrayList<>();
        // Only the user ID is filled in, and the order follows HashSet iteration, not the order in
        // the list.
        for (String id : selectedUserIds) {
            ForwardInfoBean bean = new ForwardInfoBean();
            bean.setRevUserID(id);
            beans.add(bean);
        }
        return beans;
    }

    // 设置选择变化监听器
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        // Only one listener is held, so setting another replaces the previous one.
        this.selectionChangeListener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The type comes from getItemViewType, and each holder passes its own layout to the base
        // constructor.
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder();
        } else {
            return new ContactViewHolder();
        }
    }

    public final class HeaderViewHolder extends AppAdapter<MyContactGroup>.AppViewHolder {
        private final TextView tv_letter = findViewById(R.id.tv_letter);

        HeaderViewHolder() {
            super(R.layout.item_friends_head);
        }

        @Override
        public void onBindView(int position) {
            // A header row only needs its group index to show the group's letter.
            int groupIndex = getGroupInfo(position)[0];
            MyContactGroup group = getData().get(groupIndex);
            tv_letter.setText(group.getLetter());
        }
    }

    public final class ContactViewHolder extends AppAdapter<MyContactGroup>.AppViewHolder {
        private final RelativeLayout rl_item_forward = findViewById(R.id.rl_item_forward);
        private final ImageView iv_forward_avatar = findViewById(R.id.iv_forward_avatar);
        private final TextView tv_forward_name = findViewById(R.id.tv_forward_name);
        private final CheckBox cb_select = findViewById(R.id.cb_forward_select);
        private final View v_forward_line = findViewById(R.id.v_forward_line);

        private final ImageView iv_vip_image = findViewById(R.id.iv_vip_image);
        private final TextView tv_level = findViewById(R.id.tv_level);
        private final TextView tv_forward_level = findViewById(R.id.tv_forward_level);

        // 存储当前绑定的成员
        private UserInfo currentMember;

        ContactViewHolder() {
            super(R.layout.item_forward_contact);
        }

        @Override
        public void onBindView(int position) {
            // The checkbox only displays state. Taps are handled by the row's click listener
            // below, which toggles the selection set.
            cb_select.setClickable(false);
            // 获取分组信息
            int[] groupInfo = getGroupInfo(position);
            int groupIndex = groupInfo[0];
            int groupStartPosition = groupInfo[1];

            // 计算在分组内的索引
            int memberIndex = position - groupStartPosition - 1; // -1 因为第一个是header

            // Example: for a group starting at position 3, position 5 gives member index 1.
            MyContactGroup group = getData().get(groupIndex);
            List<MyContactBean> members = group.getMembers();

            // This guards against positions that fall back to {0, 0} in getGroupInfo or lie
            // outside this group's member list.
            if (memberIndex >= 0 && memberIndex < members.size()) {
                // 保存当前成员
                currentMember = members.get(memberIndex).getContacts();

                // 设置联系人基本信息
                tv_forward_name.setText(currentMember.getNickname());
                // The avatar is centre-cropped and then cut to a circle, and a failed load shows
                // the default avatar.
                GlideApp.with(getContext())
                        .load(currentMember.getFaceURL())
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_forward_avatar);

                // 设置VIP标识
                if (!TextUtils.isEmpty(currentMember.getEx())) {
                    // The contact's ex string holds JSON that is parsed into EX for the current
                    // and original VIP values.
                    EX exObj = GsonUtils.fromJson(currentMember.getEx(), EX.class);
                    InitializeApi.Bean bean2 = LoginLogic.getInitInfoBean();
                    // With no init info, or with status 1, the VIP markers are hidden for every
                    // contact whatever its level.
                    if (bean2 == null || bean2.getStatus() == 1) {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_level.setVisibility(View.GONE);
                        tv_forward_level.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_forward_avatar.getLayoutParams();
                        params.setMargins(dpToPx(3), dpToPx(9), dpToPx(3), 0);
                        iv_forward_avatar.setLayoutParams(params);
                    } else {
                        // The badges show when either the current or the original VIP level is
                        // above zero.
                        if (exObj.getVip() > 0 || exObj.getOriginalVip() > 0) {
                            iv_vip_image.setVisibility(View.VISIBLE);
                            tv_level.setVisibility(View.VISIBLE);
                            tv_forward_level.setVisibility(View.VISIBLE);
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_forward_avatar.getLayoutParams();
                            params.setMargins(dpToPx(3), dpToPx(9), dpToPx(3), 0);
                            iv_forward_avatar.setLayoutParams(params);
                            // The grey style with the original level is used only when there is an
                            // original level and no current level. Any current level above zero
                            // uses the other style and shows the current level.
                            if (exObj.getVip() == 0 && exObj.getOriginalVip() > 0) {
                                iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                                ModelHelpers.appendOriginalVipToView(exObj, new StringBuilder("V"), tv_level);
                                tv_level.setTextColor(getColor(R.color.im_textColor_CCCCCC));
                                tv_forward_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                                ModelHelpers.appendOriginalVipToView(exObj, new StringBuilder("V"), tv_forward_level);
                                tv_forward_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                            } else {
                                iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                                ModelHelpers.appendVipToView(exObj, new StringBuilder("V"), tv_level);
                                tv_level.setTextColor(getColor(com.hjq.base.R.color.white));
                                tv_forward_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                                ModelHelpers.appendVipToView(exObj, new StringBuilder("V"), tv_forward_level);
                                tv_forward_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                            }
                        } else {
                            iv_vip_image.setVisibility(View.GONE);
                            tv_level.setVisibility(View.GONE);
                            tv_forward_level.setVisibility(View.GONE);
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_forward_avatar.getLayoutParams();
                            params.setMargins(dpToPx(3), dpToPx(9), dpToPx(3), 0);
                            iv_forward_avatar.setLayoutParams(params);
                        }
                    }
                } else {
                    // Without ex data the badges are hidden, and the avatar margins are not set
                    // here.
                    iv_vip_image.setVisibility(View.GONE);
                    tv_level.setVisibility(View.GONE);
                    tv_forward_level.setVisibility(View.GONE);
                }

                // 设置分割线显示
                if (memberIndex != members.size() - 1) {
                    v_forward_line.setVisibility(View.VISIBLE);
                } else {
                    v_forward_line.setVisibility(View.GONE);
                }

                // 根据选择状态设置CheckBox
                updateCheckBoxState();

                // 设置点击事件
                rl_item_forward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactViewHolder.this.toggle(ContactViewHolder.this.currentMember);
                    }
                });
            }
        }

        // 更新CheckBox状态（根据selectedUserIds）
        private void updateCheckBoxState() {
            // Until the first successful bind, currentMember is null and the box is left as it is.
            if (currentMember != null) {
                boolean isSelected = selectedUserIds.contains(currentMember.getUserID());
                cb_select.setChecked(isSelected);
            }
        }

        // 切换选择状态
        private void toggle(UserInfo info) {
            // The ID is added if absent and removed if present, so two taps return to the original
            // state.
            String userID = info.getUserID();

            if (selectedUserIds.contains(userID)) {
                selectedUserIds.remove(userID);
            } else {
                selectedUserIds.add(userID);
            }

            // Only this row is redrawn, and rebinding it lets updateCheckBoxState show the new
            // state.
            notifyItemChanged(getViewHolderPosition());

            // 通知监听器
            if (selectionChangeListener != null) {
                // The listener receives the whole current selection, not just the contact that was
                // toggled.
                selectionChangeListener.onSelectionChanged(getSelectedForwardInfoBeans());
            }
        }
    }

    /**
     * 选择变化监听器接口
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(List<ForwardInfoBean> selectedPositions);
    }
}
