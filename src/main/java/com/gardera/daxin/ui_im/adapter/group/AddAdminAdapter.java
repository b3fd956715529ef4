/*
 * Binds one row per group member bean. Each row shows a circular avatar loaded through Glide, the
 * nickname, an online or offline status, a VIP badge and a manager label. The status text depends
 * on the member's fields and on whether the member's user ID equals the current user's ID from the
 * global data cache. Every visibility and margin is set on both sides of each branch, so recycled
 * rows don't keep the previous member's badge or label. A tap on the row hands the bound bean to a
 * listener that can be set from outside at any time, since it is read only when the click happens.
 */
package com.gardera.daxin.ui_im.adapter.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.glide.GlideApp;

public final class AddAdminAdapter extends AppAdapter<GetMembersInfoApi.Bean> {

    public AddAdminAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppAdapter<GetMembersInfoApi.Bean>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, and each holder inflates item_select_contact in its
        // constructor.
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<GetMembersInfoApi.Bean>.AppViewHolder {
        /**
         * Java runs these field initialisers after the super constructor call inflates the layout,
         * so each findViewById finds a view in this holder's own row.
         */
        private final RelativeLayout mMain = findViewById(R.id.rl_item_main);

        private final AppCompatImageView mHeadPic = findViewById(R.id.iv_select_contact_item_headPic);

        private final ImageView mVipImg = findViewById(R.id.iv_vip_image);

        private final TextView mVipTv = findViewById(R.id.tv_level);

        private final AppCompatTextView mName = findViewById(R.id.tv_select_contact_item_name);

        private final AppCompatTextView mStatus = findViewById(R.id.tv_select_contact_item_phone);

        private final AppCompatTextView mJob = findViewById(R.id.tv_select_contact_item_job);

        private final TextView mVipName = findViewById(R.id.tv_select_contact_item_level);
        private ViewHolder() {
            super(R.layout.item_select_contact);
        }

        @Override
        public void onBindView(int position) {
            GetMembersInfoApi.Bean member = getItem(position);

            // CenterCrop runs before CircleCrop, so the image fills a square before being cut to a
            // circle. The placeholder and the error drawable are both the default avatar, so a
            // failed load still shows it.
            GlideApp.with(getContext())
                    .load(member.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(mHeadPic);
            mName.setText(member.getNickname());
            // The current user's own row always shows online, whatever the visibility fields say.
            if (member.getUserID() == AppGlobalDataSingletonCache.getInstance().getUserInfo().getId()) {
                mStatus.setText(getString(R.string.s_member_info_online));
            } else {
                // getLookOnline picks how status is shown. With 0 the real state is shown; with 1
                // the real state is shown only to friends, and anyone else reads offline; with 2
                // the row always reads offline. Any other value sets no status text in this
                // branch.
                if (member.getLookOnline() == 0) {
                    mStatus.setText(member.isOnline() ? getString(R.string.s_member_info_online) : getString(R.string.s_member_info_offline));
                } else if (member.getLookOnline() == 1) {
                    if (member.isMyFriend()) {
                        mStatus.setText(member.isOnline() ? getString(R.string.s_member_info_online) : getString(R.string.s_member_info_offline));
                    } else {
                        mStatus.setText(getString(R.string.s_member_info_offline));
                    }
                } else if (member.getLookOnline() == 2) {
                    mStatus.setText(getString(R.string.s_member_info_offline));
                }
            }

            // The badge views are hidden when isOnlineVersion is true or when both VIP levels are
            // 0 or less. The avatar margins are zeroed in that case, so the row loses the badge
            // spacing.
            if (member.isOnlineVersion() || (member.getVip() <= 0 && member.getOriginalVip() <= 0)) {
                mVipImg.setVisibility(View.GONE);
                mVipTv.setVisibility(View.GONE);
                mVipName.setVisibility(View.GONE);

                ViewGroup.MarginLayoutParams headPicParams = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                headPicParams.setMargins(0, 0, 0, 0);
                mHeadPic.setLayoutParams(headPicParams);
            } else {
                mVipImg.setVisibility(View.VISIBLE);
                mVipTv.setVisibility(View.VISIBLE);
                mVipName.setVisibility(View.VISIBLE);

                // The 3dp side and 9dp top margins make room around the avatar for the badge
                // views.
                int marginInPx = dpToPx(3);
                int marginTopInPx = dpToPx(9);
                ViewGroup.MarginLayoutParams headPicParams = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                headPicParams.setMargins(marginInPx, marginTopInPx, marginInPx, 0);
                mHeadPic.setLayoutParams(headPicParams);

                // A current VIP of 0 with a positive original level gives a gray badge showing the
                // original level; every other case gives the gold badge with the current level.
                // For example, vip 0 and originalVip 3 show a gray "V3", while vip 2 shows a gold
                // "V2".
                if (member.getVip() == 0 && member.getOriginalVip() > 0) {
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

            // Only role 60 shows the manager label. Any other role sets the label to GONE, so a
            // recycled row loses it.
            if (member.getRole() == 60) {
                mJob.setVisibility(View.VISIBLE);
                mJob.setText(getString(R.string.s_member_info_manager));
            } else {
                mJob.setVisibility(View.GONE);
            }

            // The anonymous listener captures this bind's member, so a click reports the bean
            // bound at that position. It checks the adapter's listener field at click time.
            mMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (memberClickListener != null) {
                        memberClickListener.onCheckMember(member);
                    }
                }
            });
        }
    }

    // 成员点击监听器接口
    public interface OnMemberClickListener {
        /**
         * Receives the bean of the row that was tapped.
         */
        void onCheckMember(GetMembersInfoApi.Bean bean);
    }

    /**
     * This stays null until setMemberClickListener is called, and clicks are ignored while it is
     * null.
     */
    private OnMemberClickListener memberClickListener;

    public void setMemberClickListener(OnMemberClickListener onMemberClickListener) {
        this.memberClickListener = onMemberClickListener;
    }
}
