/*
 * Shows contacts grouped by letter as one flat list: each group takes a header row followed by one
 * row per member. getGroupInfo maps a flat position back to its group and that group's start.
 * getItemViewType and both holders rely on it, so it must agree with getItemCount on group sizes.
 * The selection is a single set of string user IDs shared by every row. Each toggle, clear or
 * preset sends the selection listener those IDs parsed to integers. A request started in the
 * constructor sets a flag that hides VIP badges on rows bound after its response arrives.
 */
package com.gardera.daxin.ui_im.adapter.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.base.BaseAdapter;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.group.AddMemberActivity;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.gardera.daxin.http.model.ModelHelpers;

public class AddFriendsAdapter extends AppAdapter<MyContactGroup> {
    // 内容类型
    private static final int TYPE_CONTACT = 1;  // 通讯录内容
    private static final int TYPE_HEADER = 0;   // 首字母

    private BaseAdapter.OnItemClickListener mListener;
    private OnSelectionChangeListener selectionChangeListener;
    /**
     * This stays false until the request in checkOnline succeeds. Rows bound before the response
     * keep the badge state computed with false until they are bound again, because setting the
     * flag triggers no refresh.
     */
    private boolean isOnline = false;
    // 存储已选中的用户ID
    private Set<String> selectedUserIds = new HashSet<>();


    public AddFriendsAdapter(@NonNull Context context) {
        super(context);

        // The request starts as soon as the adapter is built. checkOnline casts the context to
        // AddMemberActivity, so the adapter must be created with that activity as its context.
        checkOnline();
    }

    /**
     * 检查在线状态
     */
    private void checkOnline() {
        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post((AddMemberActivity) getContext()))).request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
            @Override
            public void onHttpFail(Throwable throwable) {
                // On failure the stack trace is only printed, and isOnline keeps its current
                // value.
                throwable.printStackTrace();
            }

            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> httpData) {
                // The flag changes only when the code is 200 and data is present. In that case a
                // status of 1 sets it to true, and any other status sets it to false.
                if (httpData.getCode() == 200) {
                    if (httpData.getData() != null) {
                        isOnline = httpData.getData().getStatus() == 1;
                    }
                }
            }
        });
    }


    /**
     * A new list is built on each call, so the listener may keep or change it without touching the
     * adapter's set.
     */
    private void notifySelectionChanged() {
        if (selectionChangeListener != null) {
            // 将String类型的selectedUserIds转换为Integer列表
            ArrayList<Integer> selectedUserIdInts = new ArrayList<>();
            // The set is a HashSet, so the order of IDs in the list is not defined.
            for (String userId : selectedUserIds) {
                try {
                    // An ID that doesn't parse as an int is left out of the list but stays
                    // selected, so getSelectedCount can exceed the list's size.
                    selectedUserIdInts.add(Integer.parseInt(userId));
                } catch (NumberFormatException e) {
                }
            }
            selectionChangeListener.onSelectionChanged(selectedUserIdInts);
        }
    }

    /**
     * 清空所有选中
     */
    public void clearAllSelections() {
        // notifyDataSetChanged rebinds every row, so each checkbox is redrawn from the now-empty
        // set.
        selectedUserIds.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * 获取分组信息
     */
    public int[] getGroupInfo(int position) {
        // The method walks the groups, adding each group's size (header plus members) until the
        // position falls inside one. For example, groups of 2 and 3 members take rows 0-2 and 3-6,
        // so position 4 returns {1, 3}. A position past the end, or a null list, returns {0, 0}.
        if (getData() == null) return new int[]{0, 0};

        int currentPosition = 0;
        for (int i = 0; i < getData().size(); i++) {
            MyContactGroup group = getData().get(i);
            // 计算该分组占用的位置（标题 + 成员数量）
            int groupSize = group.getMembers() != null ? group.getMembers().size() + 1 : 1;

            if (position < currentPosition + groupSize) {
                return new int[]{i, currentPosition}; // {分组索引, 分组起始位置}
            }
            currentPosition += groupSize;
        }
        return new int[]{0, 0};
    }

    /**
     * 计算总条目数：每个分组 = 标题(1) + 成员数量
     */
    @Override
    public int getItemCount() {
        // Group sizes here must match getGroupInfo: a group with a null member list still counts
        // its header row.
        if (getData() == null || getData().isEmpty()) {
            return 0;
        }

        int totalCount = 0;
        for (MyContactGroup group : getData()) {
            // 每个分组：1个标题 + 成员数量
            int groupItemCount = 1; // 标题
            if (group.getMembers() != null) {
                groupItemCount += group.getMembers().size(); // 成员
            }
            totalCount += groupItemCount;
        }

        // This is logged each time the RecyclerView asks for the count.
        LogUtil.d("AddFriendsAdapter", "总条目数: " + totalCount);
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to its group's start is that group's header. With {1, 3}, position 3 is
        // a header and position 4 is a contact.
        int[] groupInfo = getGroupInfo(position);
        int groupIndex = groupInfo[0];
        int groupStartPosition = groupInfo[1];

        // 每个分组的第一个条目是标题
        if (position == groupStartPosition) {
            return TYPE_HEADER;
        } else {
            // 其他是成员
            return TYPE_CONTACT;
        }
    }

    public int getSelectedCount() {
        // This counts string IDs, including any that fail integer parsing in
        // notifySelectionChanged.
        return selectedUserIds.size();
    }


    public Set<String> getSelectedUserIds() {
        // A copy is returned, so callers can't change the adapter's selection through it.
        return new HashSet<>(selectedUserIds);
    }

    // 设置监听器
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }


    public interface OnSelectionChangeListener {

        void onSelectionChanged(List<Integer> selectedUserIds);
    }
    // 预设选中状态
    public void setSelectedUserIds(Set<String> selectedIds) {
        // A null set is ignored and the current selection is kept. Otherwise the given IDs replace
        // the selection rather than being merged into it, and all rows are redrawn.
        if (selectedIds != null) {
            selectedUserIds.clear();
            selectedUserIds.addAll(selectedIds);
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    @NonNull
    @Override
    public AppAdapter<MyContactGroup>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder();
        } else {
            return new ContactViewHolder();
        }
    }

    /**
     * The holder keeps the last bound user in member, and both click listeners read that field
     * when clicked.
     */
    public final class ContactViewHolder extends AppViewHolder {
        private final ImageView iv_avatar;
        private final ImageView iv_vip_image;
        private final TextView tv_level;
        private final TextView tv_name;
        private final TextView tv_phone;
        private final CheckBox cb_select;
        private final View v_add_friend_line;
        private final TextView tv_add_friend_level;

        private UserInfo member;

        private ContactViewHolder() {
            super(R.layout.item_friends_content);

            iv_avatar = findViewById(R.id.iv_add_friend_avatar);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_level = findViewById(R.id.tv_level);
            tv_name = findViewById(R.id.tv_add_friend_name);
            tv_phone = findViewById(R.id.tv_add_friend_phone);
            cb_select = findViewById(R.id.cb_add_friend_select);
            v_add_friend_line = findViewById(R.id.v_add_friend_line);
            tv_add_friend_level = findViewById(R.id.tv_add_friend_level);
        }

        @Override
        public void onBindView(int position) {
            int[] groupInfo = getGroupInfo(position);
            int groupIndex = groupInfo[0];
            int groupStartPosition = groupInfo[1];

            // ✅ 计算在组内的索引（跳过标题）
            int indexInGroup = position - groupStartPosition - 1; // 减1跳过标题

            List<MyContactBean> members = getData().get(groupIndex).getMembers();
            // A row whose index falls outside the member list is left with the views of its last
            // bind.
            if (indexInGroup >= 0 && indexInGroup < members.size()) {
                member = members.get(indexInGroup).getContacts();

                tv_name.setText(member.getNickname());
                // An empty phone number clears the text of a recycled row.
                if (!TextUtils.isEmpty(member.getPhoneNumber())) {
                    tv_phone.setText(getString(R.string.s_login_phone_vi) + " " + member.getPhoneNumber());
                } else {
                    tv_phone.setText("");
                }
                // The checked state comes from the shared set on each bind, so a recycled row
                // shows its own member's state.
                cb_select.setChecked(selectedUserIds.contains(member.getUserID()));

                GlideApp.with(getContext())
                        .load(member.getFaceURL())
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_avatar);

                // Every member but the last in its group shows the divider line.
                if (indexInGroup != members.size() - 1) {
                    v_add_friend_line.setVisibility(View.VISIBLE);
                } else {
                    v_add_friend_line.setVisibility(View.GONE);
                }
                // ✅ 点击复选框
                cb_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The CheckBox has already toggled itself when this runs. selectMember
                        // then sets it again from the set, so the two agree.
                        selectMember(member.getUserID());
                    }
                });

                // ✅ 点击整个item
                getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flip here is overwritten inside selectMember by the set's state, so
                        // the final checkbox state always matches the set.
                        cb_select.setChecked(!cb_select.isChecked());
                        selectMember(member.getUserID());
                    }
                });

                // Without ex data, the VIP views are hidden and the avatar margins cleared.
                if (!TextUtils.isEmpty(member.getEx())) {
                    // The ex string is parsed as JSON into EX. The badge is hidden when isOnline
                    // is true or when both VIP levels are 0 or less.
                    EX ex = GsonUtils.fromJson(member.getEx(), EX.class);

                    if (isOnline || (ex.getVip() <= 0 && ex.getOriginalVip() <= 0)) {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_level.setVisibility(View.GONE);
                        tv_add_friend_level.setVisibility(View.GONE);

                        ViewGroup.MarginLayoutParams headPicParams = (ViewGroup.MarginLayoutParams) iv_avatar.getLayoutParams();
                        headPicParams.setMargins(0, 0, 0, 0);
                        iv_avatar.setLayoutParams(headPicParams);
                    } else {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_level.setVisibility(View.VISIBLE);
                        tv_add_friend_level.setVisibility(View.VISIBLE);

                        int marginInPx = dpToPx(3);
                        int marginTopInPx = dpToPx(9);
                        ViewGroup.MarginLayoutParams headPicParams = (ViewGroup.MarginLayoutParams) iv_avatar.getLayoutParams();
                        headPicParams.setMargins(marginInPx, marginTopInPx, marginInPx, 0);
                        iv_avatar.setLayoutParams(headPicParams);

                        // The gray or gold choice follows the same rule as the level fields: a
                        // current VIP of 0 with a positive original level uses the gray style. The
                        // ModelHelpers calls get a builder that starts with "V" and the view to
                        // fill.
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_level);
                            tv_level.setTextColor(getColor(R.color.im_textColor_CCCCCC));

                            tv_add_friend_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_add_friend_level);
                            tv_add_friend_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_level);
                            tv_level.setTextColor(getColor(com.hjq.base.R.color.white));

                            tv_add_friend_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_add_friend_level);
                            tv_add_friend_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    }
                } else {
                    iv_vip_image.setVisibility(View.GONE);
                    tv_level.setVisibility(View.GONE);
                    tv_add_friend_level.setVisibility(View.GONE);

                    ViewGroup.MarginLayoutParams headPicParams = (ViewGroup.MarginLayoutParams) iv_avatar.getLayoutParams();
                    headPicParams.setMargins(0, 0, 0, 0);
                    iv_avatar.setLayoutParams(headPicParams);
                }
            }
        }

        private void selectMember(String userId) {
            // An ID that is present is removed and an absent one is added. Only this row's
            // checkbox is updated, with no adapter refresh, before the listener is notified.
            if (selectedUserIds.contains(userId)) {
                selectedUserIds.remove(userId);
            } else {
                selectedUserIds.add(userId);
            }
            cb_select.setChecked(selectedUserIds.contains(userId));
            notifySelectionChanged();
        }
    }

    public final class HeaderViewHolder extends AppViewHolder {
        private final TextView tv_letter;

        private HeaderViewHolder() {
            super(R.layout.item_friends_head);
            tv_letter = findViewById(R.id.tv_letter);
        }

        @Override
        public void onBindView(int position) {
            // A header needs only the group index, since its text is that group's letter.
            int[] groupInfo = getGroupInfo(position);
            int groupIndex = groupInfo[0];

            MyContactGroup group = getData().get(groupIndex);
            tv_letter.setText(group.getLetter());
        }
    }
}
