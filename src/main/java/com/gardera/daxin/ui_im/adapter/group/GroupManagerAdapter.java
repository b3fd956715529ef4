package com.gardera.daxin.ui_im.adapter.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.logic.LoginLogic;

/**
 * The group's owner and admins, as the owner manages them: tapping an admin row opens the admin
 * rights, swiping it offers removing the admin role, and the avatar opens the profile. The owner's
 * own row cannot be swiped.
 */
public final class GroupManagerAdapter extends AppAdapter<GetMembersInfoApi.Bean> {

    /** Role level of a group admin. */
    private static final int ROLE_ADMIN = 60;

    /**
     * Compared with each member's user ID as text; a row matches only when the two strings are
     * equal.
     */
    private final String ownerId;
    private OnMemberClickListener memberClickListener;

    /**
     * One helper for the whole adapter, shared by all holders, with rows keyed by user ID.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    public GroupManagerAdapter(Context context, String ownerId) {
        super(context);
        this.ownerId = ownerId;
        // 单次只能展开一个按钮
        binderHelper.d = true;
    }

    public void setMemberClickListener(OnMemberClickListener listener) {
        this.memberClickListener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one row type; owner and admin rows differ only in what onBindView sets.
        return new OwnerViewHolder();
    }

    /**
     * One row of the list, seen by the owner.
     */
    public final class OwnerViewHolder extends AppAdapter<GetMembersInfoApi.Bean>.AppViewHolder {

        private final SwipeRevealLayout mSwipe;
        private final RelativeLayout mRlBan;
        private final RelativeLayout mRlDel;
        private final LinearLayout mLlMenu;
        private final AppCompatImageView mHeadPic;
        private final ImageView mVipImg;
        private final TextView mVipTv;
        private final AppCompatImageView mIvBan;
        private final ImageView mIvDelete;
        private final AppCompatTextView mName;
        private final AppCompatTextView mStatus;
        private final AppCompatTextView mJob;
        private final TextView mVipName;

        private OwnerViewHolder() {
            super(R.layout.item_group_member_owner);
            mSwipe = findViewById(R.id.swipe_layout);
            mRlBan = findViewById(R.id.rl_chat_item_ban);
            mRlDel = findViewById(R.id.rl_chat_item_delete);
            mLlMenu = findViewById(R.id.ll_swipe_menu);
            mHeadPic = findViewById(R.id.iv_group_member_headPic);
            mVipImg = findViewById(R.id.iv_vip_image);
            mVipTv = findViewById(R.id.tv_level);
            mIvBan = findViewById(R.id.iv_group_member_ban);
            mIvDelete = findViewById(R.id.iv_chat_item_delete);
            mName = findViewById(R.id.tv_group_member_name);
            mStatus = findViewById(R.id.tv_member_online_status);
            mJob = findViewById(R.id.tv_select_contact_item_job);
            mVipName = findViewById(R.id.tv_group_member_level);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindView(int position) {
            GetMembersInfoApi.Bean member = getItem(position);
            // The text form of the user ID serves as both the owner check and the key for the
            // swipe helper.
            String userId = String.valueOf(member.getUserID());
            boolean isOwner = userId.equals(ownerId);

            binderHelper.a(mSwipe, userId);

            GlideApp.with(getContext()).load(member.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(mHeadPic);
            mName.setText(member.getNickname());
            // Muting is managed on the group info page, so this list only shows whether a member
            // is muted.
            mIvBan.setVisibility(member.getMuteEndTime() != 0 ? View.VISIBLE : View.GONE);
            // The ban button of the swipe menu is always hidden, so the menu only offers delete.
            mRlBan.setVisibility(View.GONE);

            // Both branches set lock, menu and label, because holders are recycled.
            if (isOwner) {
                mJob.setVisibility(View.VISIBLE);
                mJob.setText(getString(R.string.s_member_info_owner));
                mSwipe.setLockDrag(true);
                mLlMenu.setVisibility(View.GONE);
            } else {
                // Only role 60 gets the admin label. A non-owner with any other role is labelled
                // nothing but can still be swiped.
                mJob.setVisibility(member.getRole() == ROLE_ADMIN ? View.VISIBLE : View.GONE);
                mJob.setText(getString(R.string.s_member_info_manager));
                mSwipe.setLockDrag(false);
                mLlMenu.setVisibility(View.VISIBLE);
                // The delete image is set to 72 dp on every bind of a non-owner row.
                ViewGroup.LayoutParams layoutParams = mIvDelete.getLayoutParams();
                layoutParams.width = dpToPx(72);
                mIvDelete.setLayoutParams(layoutParams);
                GlideApp.with(getContext()).load(R.drawable.chat_item_delete_en).into(mIvDelete);
            }

            mStatus.setText(getString(isShownOnline(member)
                    ? R.string.s_member_info_online : R.string.s_member_info_offline));
            bindVip(member);

            // Listeners are set on every bind so they hold this row's member and not a recycled
            // one.
            mHeadPic.setOnClickListener(v -> a(this, member, v));
            mRlDel.setOnClickListener(v -> a(this, member, v));
            // The owner's own row has nothing to set.
            getItemView().setOnClickListener(isOwner ? null : v -> a(this, member, v));
        }

        /**
         * Online as the viewer may see it: always for oneself; otherwise by the member's setting
         * (0 everyone, 1 friends only, 2 nobody).
         */
        private boolean isShownOnline(GetMembersInfoApi.Bean member) {
            // One's own status is shown whatever one's own setting says.
            if (String.valueOf(member.getUserID()).equals(LoginLogic.getUserID())) {
                return true;
            }
            // Any setting other than 0 or 1 hides the status, including unknown values.
            switch (member.getLookOnline()) {
                case 0:
                    return member.isOnline();
                case 1:
                    return member.isMyFriend() && member.isOnline();
                default:
                    return false;
            }
        }

        /**
         * VIP badge beside the avatar and name. None in the online version or without a level; a
         * lapsed VIP (level 0, earlier level above 0) shows the earlier level in gray.
         */
        @SuppressLint("SetTextI18n")
        private void bindVip(GetMembersInfoApi.Bean member) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
            // The avatar margins go back to zero here, since a recycled holder may still have the
            // badge margins.
            if (member.isOnlineVersion() || (member.getVip() <= 0 && member.getOriginalVip() <= 0)) {
                mVipImg.setVisibility(View.GONE);
                mVipTv.setVisibility(View.GONE);
                mVipName.setVisibility(View.GONE);
                params.setMargins(0, 0, 0, 0);
                mHeadPic.setLayoutParams(params);
                return;
            }
            mVipImg.setVisibility(View.VISIBLE);
            mVipTv.setVisibility(View.VISIBLE);
            mVipName.setVisibility(View.VISIBLE);
            // 3 dp at the sides and 9 dp at the top around the avatar, only while the badge is
            // shown.
            params.setMargins(dpToPx(3), dpToPx(9), dpToPx(3), 0);
            mHeadPic.setLayoutParams(params);
            // After the check above, a level of 0 here means the earlier level is above 0.
            if (member.getVip() == 0) {
                mVipImg.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                mVipTv.setText("V" + member.getOriginalVip());
                mVipTv.setTextColor(getColor(R.color.im_textColor_CCCCCC));
                mVipName.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                mVipName.setText("V" + member.getOriginalVip());
                mVipName.setTextColor(getColor(R.color.im_textColor_BBBBBB));
            } else {
                mVipImg.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                mVipTv.setText("V" + member.getVip());
                mVipTv.setTextColor(getColor(com.hjq.base.R.color.white));
                mVipName.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                mVipName.setText("V" + member.getVip());
                mVipName.setTextColor(getColor(R.color.im_textColor_ECC15B));
            }
        }

        /**
         * A click on a row: the avatar opens the profile, the swipe delete removes the admin role
         * (and closes the menu), anywhere else opens the admin rights. Nothing happens without a
         * listener.
         */
        public static void a(OwnerViewHolder holder, GetMembersInfoApi.Bean member, View view) {
            GroupManagerAdapter adapter = holder.adapter();
            OnMemberClickListener listener = adapter.memberClickListener;
            // A delete click always calls b with the member's user ID, even when there is no
            // listener.
            if (view == holder.mRlDel) {
                if (listener != null) {
                    listener.onDeleteMember(member);
                }
                adapter.binderHelper.b(String.valueOf(member.getUserID()));
            } else if (listener == null) {
                return;
            } else if (view == holder.mHeadPic) {
                listener.onCheckMember(member);
            } else {
                listener.onCheckStatus(member);
            }
        }

        private GroupManagerAdapter adapter() {
            return GroupManagerAdapter.this;
        }
    }

    /**
     * Row actions: onCheckMember from an avatar tap, onCheckStatus from a tap on an admin row,
     * onDeleteMember from the swipe menu of an admin row.
     */
    public interface OnMemberClickListener {

        void onCheckMember(GetMembersInfoApi.Bean member);

        void onCheckStatus(GetMembersInfoApi.Bean member);

        void onDeleteMember(GetMembersInfoApi.Bean member);
    }
}
