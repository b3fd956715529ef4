/*
 * Flattens a list of letter groups into one RecyclerView sequence in which each group takes one
 * header row followed by one row per member. getItemCount, getItemViewType, getPositionByLetter
 * and getGroupInfo all walk mGroups in the same order, adding 1 plus members.size() per group,
 * which is how a flat position maps back to a group and an offset. onCreateViewHolder inflates a
 * letter header or a member row by view type. onBindViewHolder fills member rows with the
 * nickname, a round avatar and VIP badges read from the member's ex JSON. Member taps are
 * forwarded to the listener given through setOnContactClickListener.
 */
package com.gardera.daxin.ui_im.adapter.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.bean.group.GroupMember;
import com.gardera.daxin.ui_im.bean.group.GroupMemberBean;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.models.GroupMembersInfo;

import java.util.List;
import com.gardera.daxin.http.model.ModelHelpers;

public class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns one of these two values and onCreateViewHolder switches on them:
     * TYPE_GROUP for letter headers and TYPE_CONTACT for member rows.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CONTACT = 1;

    private Context mContext;
    /**
     * Kept by reference in the constructor and never copied, so every position calculation
     * reflects the list's current order and sizes.
     */
    private List<GroupMember> mGroups;
    /**
     * Stays null until setOnContactClickListener is called; the click handler checks for null
     * before use.
     */
    private OnContactClickListener mListener;

    public GroupMemberAdapter(Context context, List<GroupMember> list) {
        this.mContext = context;
        this.mGroups = list;
    }

    @Override
    public int getItemCount() {
        // Example: group A with 2 members and group B with 3 give 1+2+1+3 = 7 rows; an empty
        // mGroups gives 0.
        int count = 0;
        for (GroupMember group : mGroups) {
            count += 1; // 分组头
            count += group.getMembers().size(); // 成员数量
        }
        LogUtil.v(LogUtil.IM,"getItemCount:"+count);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Trace for A(2), B(3) at position 3: in A, 3 != 0, currentPos becomes 1, and 3 < 1+2
        // fails, so currentPos becomes 3; in B, 3 == 3, so it is a header. At position 5, B moves
        // currentPos to 4 and 5 < 4+3 holds, so it is a member. Positions past the end fall
        // through to TYPE_CONTACT.
        int currentPos = 0;
        for (GroupMember group : mGroups) {
            if (position == currentPos) {
                return TYPE_GROUP; // 分组头
            }
            currentPos += 1;
            if (position < currentPos + group.getMembers().size()) {
                return TYPE_CONTACT; // 成员项
            }
            currentPos += group.getMembers().size();
        }
        return TYPE_CONTACT;
    }

    // 根据字母获取位置
    public int getPositionByLetter(String letter) {
        // Returns the header position of the first group whose letter matches, so for A(2), B(3)
        // the letter "B" gives 3. An unmatched letter also returns 0, the same result as the first
        // header.
        int pos = 0;
        for (GroupMember group : mGroups) {
            if (group.getLetter().equals(letter)) {
                return pos;
            }
            pos += 1;
            pos += group.getMembers().size();
        }
        return 0;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_GROUP) {
            View v = inflater.inflate(R.layout.item_select_contact_index,parent,false);
            return new GroupViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_select_contact,parent,false);
            return new ContactViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // This uses the same walk that picked the holder class in onCreateViewHolder, so each cast
        // below matches the holder that was created.
        if (getItemViewType(position) == TYPE_GROUP) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            // Index 0 of the result is the group index and index 1 is that group's header
            // position.
            int groupIndex = getGroupInfo(position)[0];
            groupHolder.tvLetter.setText(mGroups.get(groupIndex).getLetter());
        } else {
            ContactViewHolder contactHolder = (ContactViewHolder) holder;
            int[] groupInfo = getGroupInfo(position);
            int groupIndex = groupInfo[0];
            // Subtract the header position and 1 more for the header row itself. Example with
            // A(2), B(3): position 5 is in B, whose header is at 3, so 5-3-1 = 1 selects B's
            // second member.
            int contactIndex = position - groupInfo[1] - 1;
            List<GroupMemberBean> list = mGroups.get(groupIndex).getMembers();
            // 检查索引有效性
            if (contactIndex >= 0 && contactIndex < list.size()) {
                GroupMembersInfo bean = list.get(contactIndex).getContacts();
                contactHolder.tvName.setText(bean.getNickname());
                // The placeholder shows while the image loads and the error drawable shows if
                // loading fails. CenterCrop and then CircleCrop fill the view and make the avatar
                // round.
                GlideApp.with(mContext).load(bean.getFaceURL()).placeholder(R.drawable.update_app_top_bg)
                        .error(R.drawable.update_image)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(contactHolder.ivAvatar);
                // When ex is empty the VIP views are hidden and the avatar margins are reset, so
                // nothing carries over from the recycled holder.
                if (!TextUtils.isEmpty(bean.getEx())) {
                    // ex holds JSON that is parsed into EX to read vip and originalVip.
                    EX ex = GsonUtils.fromJson(bean.getEx(), EX.class);
                    InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();

                    // Badges are hidden and the avatar margins set to zero if init info is
                    // missing, if its status is 1, or if neither vip nor originalVip is positive.
                    if (initInfoBean == null || initInfoBean.getStatus() == 1 || (ex.getVip() <= 0 && ex.getOriginalVip() <= 0)) {
                        contactHolder.ivVip.setVisibility(View.GONE);
                        contactHolder.tvVip.setVisibility(View.GONE);
                        contactHolder.nameVip.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contactHolder.ivAvatar.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        contactHolder.ivAvatar.setLayoutParams(layoutParams);

                    } else {
                        contactHolder.ivVip.setVisibility(View.VISIBLE);
                        contactHolder.tvVip.setVisibility(View.VISIBLE);
                        contactHolder.nameVip.setVisibility(View.VISIBLE);

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contactHolder.ivAvatar.getLayoutParams();
                        // A 3dp left, 9dp top and 3dp right margin leaves room for the badge. The
                        // other branches reset it to zero, so a recycled holder does not keep the
                        // offset.
                        layoutParams.setMargins(CircleTextImage.dpToPx(AppApplication.getInstance(), 3), CircleTextImage.dpToPx(AppApplication.getInstance(), 9), CircleTextImage.dpToPx(AppApplication.getInstance(), 3), 0);
                        contactHolder.ivAvatar.setLayoutParams(layoutParams);
                        // Only vip == 0 with originalVip > 0 takes the gray branch, which shows
                        // originalVip. For example, vip 3 with originalVip 0 gets the colored
                        // badge, and vip 0 with originalVip 2 gets the gray one.
                        if (ex.getVip() != 0 || ex.getOriginalVip() <= 0) {
                            contactHolder.ivVip.setImageDrawable(AppApplication.getInstance().getDrawable(R.drawable.char_desc_level));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), contactHolder.tvVip);
                            contactHolder.tvVip.setTextColor(AppApplication.getInstance().getColor(com.hjq.base.R.color.white));
                            contactHolder.nameVip.setBackground(AppApplication.getInstance().getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), contactHolder.nameVip);

                            contactHolder.nameVip.setTextColor(AppApplication.getInstance().getColor(R.color.im_textColor_ECC15B));
                        } else {
                            contactHolder.ivVip.setImageDrawable(AppApplication.getInstance().getDrawable(R.drawable.char_desc_level_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), contactHolder.tvVip);
                            contactHolder.tvVip.setTextColor(AppApplication.getInstance().getColor(R.color.im_textColor_CCCCCC));
                            contactHolder.nameVip.setBackground(AppApplication.getInstance().getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), contactHolder.nameVip);
                            contactHolder.nameVip.setTextColor(AppApplication.getInstance().getColor(R.color.im_textColor_BBBBBB));
                        }

                    }
                } else {
                    contactHolder.ivVip.setVisibility(View.GONE);
                    contactHolder.tvVip.setVisibility(View.GONE);
                    contactHolder.nameVip.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contactHolder.ivAvatar.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    contactHolder.ivAvatar.setLayoutParams(layoutParams);
                }

                // A divider appears under every member except the last one in its group.
                if (contactIndex != list.size() - 1) {
                    contactHolder.line.setVisibility(View.VISIBLE);
                } else {
                    contactHolder.line.setVisibility(View.GONE);
                }

                // The lambda captures the group's member list, contactIndex and the position from
                // bind time. It checks the listener and the index again when the tap happens.
                contactHolder.itemView.setOnClickListener(v -> {
                    if (mListener != null && contactIndex >= 0 && contactIndex < list.size()) {
                        GroupMemberBean contact = list.get(contactIndex);
                        mListener.onContactClick(contact, position);
                    }
                });
            }
        }
    }
    /**
     * Header row that shows the group's letter.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView tvLetter;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLetter = itemView.findViewById(R.id.tv_chat_list_item_letter);
        }
    }

    /**
     * Member row views; ivVip, tvVip and nameVip make up the VIP badge that onBindViewHolder shows
     * or hides.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView ivAvatar;
        TextView tvName, tvPhone,tvVip,nameVip;
        ImageView ivVip;
        View line;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_select_contact_item_headPic);
            tvName = itemView.findViewById(R.id.tv_select_contact_item_name);
            tvPhone = itemView.findViewById(R.id.tv_select_contact_item_phone);
            ivVip = itemView.findViewById(R.id.iv_vip_image);
            tvVip = itemView.findViewById(R.id.tv_level);
            nameVip = itemView.findViewById(R.id.tv_select_contact_item_level);
            line = itemView.findViewById(R.id.v_select_contact_item_line);
        }
    }

    // 获取分组和位置信息
    public int[] getGroupInfo(int position) {
        // groupEnd is the first position after a group's last member. The first group whose end is
        // greater than position owns that position. Example with A(2), B(3): the ends are 3 and 7,
        // so position 5 returns {1, 3}. Positions past the last group fall back to {0, 0}.
        int currentPos = 0;
        for (int i = 0; i < mGroups.size(); i++) {
            int groupSize = mGroups.get(i).getMembers().size();
            int groupEnd = currentPos + groupSize + 1; // +1 for the group header
            if (position < groupEnd) {
                return new int[]{i, currentPos}; // 返回组索引和分组起始位置
            }
            currentPos = groupEnd;
        }
        return new int[]{0, 0}; // 默认返回第一组
    }

    // 点击事件监听器
    public interface OnContactClickListener {
        /**
         * Receives the tapped member's bean and its flat adapter position.
         */
        void onContactClick(GroupMemberBean member, int position);
    }

    public void setOnContactClickListener(OnContactClickListener listener) {
        this.mListener = listener;
    }
}
