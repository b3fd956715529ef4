/*
 * Binds a group's member list to a RecyclerView and picks one of three row layouts from the
 * viewer's own role, not from each member. Plain members get a read-only row. Owners and admins
 * get a swipe row whose hidden menu offers mute or unmute, and owners also get delete. Each row
 * shows an avatar, a nickname, a role label, an online-status text filtered by the member's
 * visibility setting, and a VIP badge. updateData swaps the list and lets DiffUtil emit item-level
 * notifications, and every avatar or menu tap goes to one shared OnMemberClickListener.
 */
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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.utils.AvatarGenerator;

import java.util.List;

/**
 * The viewer role and owner ID are assigned only in the constructor here, so every row of one
 * adapter is laid out for the same viewer for the adapter's whole life.
 */
public final class GroupInfoAdapter extends AppAdapter<GetMembersInfoApi.Bean> {

    private int userType; // 1 代表群主，2代表群普通成员 3 代表群管理员
    /**
     * Kept as a string and parsed with Integer.parseInt on every bind in all three holders, so a
     * null or non-numeric value throws as soon as a row is bound.
     */
    private String ownerId;
    /**
     * When this is null, avatar taps and menu taps still run but report nothing.
     */
    private OnMemberClickListener memberClickListener;

    private static final int TYPE_GROUP_OWNER = 1;
    private static final int TYPE_GROUP_MEMBER = 2;
    private static final int TYPE_GROUP_ADMIN = 3;

    /**
     * Shared by every swipe row of both swipe layouts; binds and menu clicks both pass it the
     * member's userID converted to a string, so the same key is used in both places.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private SwipeRevealLayout currentOpenedLayout = null;
    private int currentOpenedPosition = -1;

    public GroupInfoAdapter(Context context, int userType, String ownerId) {
        super(context);
        this.userType = userType;
        this.ownerId = ownerId;
    }

    /**
     * Position is ignored, so all rows in one adapter share a single type chosen by the viewer's
     * role. Example: userType 3 gives TYPE_GROUP_ADMIN for every row, and an unexpected value such
     * as 0 falls to TYPE_GROUP_MEMBER.
     */
    @Override
    public int getItemViewType(int position) {
        if (userType == 1) { //自己是群主就显示编辑界面
            return TYPE_GROUP_OWNER;
        } else if (userType == 3) { //自己是群管理员就显示编辑界面
            return TYPE_GROUP_ADMIN;
        } else { //普通成员
            return TYPE_GROUP_MEMBER;
        }
    }

    /**
     * Can be set or replaced at any time, because holders read this field when a tap happens
     * rather than when they bind, so the current listener receives the event.
     */
    public void setMemberClickListener(OnMemberClickListener listener) {
        this.memberClickListener = listener;
    }

    /**
     * 根据新列表更新数据
     */
    public void updateData(List<GetMembersInfoApi.Bean> newData) {
        // The diff is computed before clearData because the callback holds this list reference,
        // which clearing may empty; computed afterwards it could compare the new list against
        // nothing.
        List<GetMembersInfoApi.Bean> oldData = getData();

        // 使用DiffUtil计算差异
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new MembersDiffCallback(oldData, newData)
        );

        // 清空并添加新数据
        clearData();
        // The adapter's data is already replaced when the notifications are dispatched, so any
        // rebind they trigger reads the new items. Example: old [A, B] and new [B, C] matched by
        // userID give a removal of A and an insertion of C, and B is rebound only if one of its
        // compared fields changed.
        addData(newData);

        // 分发更新通知
        diffResult.dispatchUpdatesTo(new AdapterListUpdateCallback(this));
    }

    /**
     * DiffUtil回调实现
     */
    public static class MembersDiffCallback extends DiffUtil.Callback {
        /**
         * Both lists are only read, by the positions DiffUtil passes in, so neither may be changed
         * until calculateDiff returns.
         */
        private List<GetMembersInfoApi.Bean> oldList;
        private List<GetMembersInfoApi.Bean> newList;

        public MembersDiffCallback(List<GetMembersInfoApi.Bean> oldList,
                                   List<GetMembersInfoApi.Bean> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        /**
         * Rows are matched by userID alone, so a member whose nickname or role changes keeps its
         * row and gets a change notification instead of a removal plus an insertion.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // 比较唯一ID（userID）
            return oldList.get(oldItemPosition).getUserID() ==
                    newList.get(newItemPosition).getUserID();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // 比较昵称和头像是否变化
            GetMembersInfoApi.Bean oldItem = oldList.get(oldItemPosition);
            GetMembersInfoApi.Bean newItem = newList.get(newItemPosition);
            // Only these four fields count. A change to online state, lookOnline, friendship or
            // VIP level alone does not rebind the row. Nickname and face URL are compared with
            // equals called on the old item, so both must be non-null there.
            return oldItem.getNickname().equals(newItem.getNickname()) &&
                    oldItem.getFaceURL().equals(newItem.getFaceURL()) &&
                    oldItem.getMuteEndTime() == newItem.getMuteEndTime() &&
                    oldItem.getRole() == newItem.getRole();
        }

        /**
         * Returning null makes every reported change a full one, so RecyclerView rebinds the whole
         * row through onBindView.
         */
        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // 不提供部分更新信息
            return null;
        }
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than member or admin, including TYPE_GROUP_OWNER, gets the owner holder
        // with both mute and delete entries.
        if (viewType == TYPE_GROUP_MEMBER) {
            return new GroupInfoAdapter.MemberViewHolder();
        } else if (viewType == TYPE_GROUP_ADMIN) {
            return new GroupInfoAdapter.AdminViewHolder();
        }
        return new GroupInfoAdapter.OwnerViewHolder();
    }

    /**
     * Read-only row for viewers who are plain members: there is no swipe menu, and only the avatar
     * tap is reported.
     */
    public final class MemberViewHolder extends AppAdapter<GetMembersInfoApi.Bean>.AppViewHolder {

        private final AppCompatImageView mHeadPic;
        private final ImageView mVipImg;
        private final TextView mVipTv;
        private final AppCompatTextView mName;
        private final AppCompatTextView mStatus;
        private final AppCompatTextView mJob;
        private final TextView mVipName;

        /**
         * Views are looked up once and reused across binds; because the holder is recycled, each
         * bind below sets visibility, text and margins in every branch instead of relying on
         * defaults.
         */
        private MemberViewHolder() {
            super(R.layout.item_select_contact);
            mHeadPic = findViewById(R.id.iv_select_contact_item_headPic);
            mVipImg = findViewById(R.id.iv_vip_image);
            mVipTv = findViewById(R.id.tv_level);
            mName = findViewById(R.id.tv_select_contact_item_name);
            mStatus = findViewById(R.id.tv_select_contact_item_phone);
            mJob = findViewById(R.id.tv_select_contact_item_job);
            mVipName = findViewById(R.id.tv_select_contact_item_level);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindView(int position) {
            GetMembersInfoApi.Bean member = getItem(position);

            GlideApp.with(getContext()).load(member.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(mHeadPic);

            mName.setText(member.getNickname());

            // The label is chosen in priority order: owner, then the viewer's own row, then role
            // 60, and otherwise hidden. Example: if the viewer is the owner, their own row reads
            // as owner, not as me.
            if (member.getUserID() == Integer.parseInt(ownerId)) {
                mJob.setVisibility(View.VISIBLE);
                mJob.setText(getString(R.string.s_member_info_owner));
            } else if (member.getUserID() == AppGlobalDataSingletonCache.getInstance().getUserInfo().getId()) {
                mJob.setVisibility(View.VISIBLE);
                mJob.setText(getString(R.string.s_member_info_me));
            } else {
                if (member.getRole() == 60) {
                    mJob.setVisibility(View.VISIBLE);
                    mJob.setText(getString(R.string.s_member_info_manager));
                } else {
                    mJob.setVisibility(View.GONE);
                }
            }

            //设置在线状态
            if (member.getUserID() == AppGlobalDataSingletonCache.getInstance().getUserInfo().getId()) {
                // The viewer's own row always reads online, whatever the member's stored flags
                // say.
                mStatus.setText(getString(R.string.s_member_info_online));
            } else {
                // lookOnline picks who may see the real state: 0 shows it to everyone, 1 only to
                // friends (others see offline), and 2 always shows offline. Any other value leaves
                // the text as it was, which on a recycled row is the previous member's status.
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

            //显示vip信息
            if (member.isOnlineVersion()) {
                // isOnlineVersion hides the badge entirely and uses the same zero-margin avatar as
                // a member with no VIP level.
                mVipImg.setVisibility(View.GONE);
                mVipTv.setVisibility(View.GONE);
                mVipName.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                params.setMargins(0,0,0,0);
                mHeadPic.setLayoutParams(params);
            } else {
                // The badge appears if either the current or the original level is positive.
                // Example: vip 0 and originalVip 4 take the gray branch showing V4; vip 2 and
                // originalVip 4 take the colored branch showing V2, so a nonzero current level
                // always wins.
                if (member.getVip() > 0 || member.getOriginalVip() > 0) {
                    mVipImg.setVisibility(View.VISIBLE);
                    mVipTv.setVisibility(View.VISIBLE);
                    mVipName.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                    // Insets the avatar 3dp on the left and right and 9dp at the top only while
                    // the badge shows; the other branches reset the margins to zero so a recycled
                    // row loses this offset.
                    params.setMargins(dpToPx(3),dpToPx(9),dpToPx(3), 0);
                    mHeadPic.setLayoutParams(params);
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
                } else {
                    mVipImg.setVisibility(View.GONE);
                    mVipTv.setVisibility(View.GONE);
                    mVipName.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                    params.setMargins(0,0,0,0);
                    mHeadPic.setLayoutParams(params);
                }
            }

            // A fresh listener is attached on each bind so it captures the member now at this
            // position instead of whoever the recycled view showed before.
            mHeadPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberClickListener != null) {
                        memberClickListener.onCheckMember(member);
                    }
                }
            });
        }
    }

    /**
     * Swipe row for admin viewers. Delete is hidden once in the constructor, leaving only mute or
     * unmute. The owner's row is locked shut, and so is the viewer's own row when it has role 60.
     */
    public final class AdminViewHolder extends AppAdapter<GetMembersInfoApi.Bean>.AppViewHolder {

        private final SwipeRevealLayout mSwipe;
        private final RelativeLayout mRlBan;
        private final RelativeLayout mRlDel;
        private final LinearLayout mLlMenu;
        private final AppCompatImageView mHeadPic;
        private final ImageView mVipImg;
        private final TextView mVipTv;
        private final AppCompatImageView mIvBan;
        private final ImageView mIvDelete;
        private final ImageView mIvBanButton;
        private final AppCompatTextView mName;
        private final AppCompatTextView mStatus;
        private final AppCompatTextView mJob;
        private final TextView mVipName;

        private AdminViewHolder() {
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
            mIvBanButton = findViewById(R.id.iv_chat_item_ban);
            mName = findViewById(R.id.tv_group_member_name);
            mStatus = findViewById(R.id.tv_member_online_status);
            mJob = findViewById(R.id.tv_select_contact_item_job);
            mVipName = findViewById(R.id.tv_group_member_level);

            // Set once here rather than per bind; no bind in this holder touches this view again,
            // so admin viewers never see the delete entry.
            mRlDel.setVisibility(View.GONE);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindView(int position) {
            GetMembersInfoApi.Bean member = getItem(position);

            binderHelper.a(mSwipe, String.valueOf(member.getUserID()));
            binderHelper.d = true; // 单次只能展开一个按钮

            GlideApp.with(getContext()).load(member.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(mHeadPic);

            mName.setText(member.getNickname());
            // The owner's row gets its drag locked and its menu hidden, so it cannot be swiped
            // open here. Every other row first unlocks and shows the menu, which undoes a lock
            // left behind by a recycled owner row.
            if (member.getUserID() == Integer.parseInt(ownerId)) {
                mJob.setVisibility(View.VISIBLE);
                mJob.setText(getString(R.string.s_member_info_owner));
                mSwipe.setLockDrag(true);
                mLlMenu.setVisibility(View.GONE);
            } else {
                mSwipe.setLockDrag(false);
                mLlMenu.setVisibility(View.VISIBLE);
                if (member.getRole() == 60) {
                    mJob.setVisibility(View.VISIBLE);
                    mJob.setText(getString(R.string.s_member_info_manager));

                    //是自己的话右边不显示ban
                    if (member.getUserID() == AppGlobalDataSingletonCache.getInstance().getUserInfo().getId()) {
                        // Re-locks the row that the else branch just unlocked. The unlock has to
                        // come first so recycled state is reset before this self check runs.
                        mSwipe.setLockDrag(true);
                        mLlMenu.setVisibility(View.GONE);
                    }

                } else {
                    mJob.setVisibility(View.GONE);
                }
            }

            InitManager.getAcceptLanguage(AppApplication.getInstance());
            // A nonzero mute end time shows the muted marker and swaps the menu image to the reset
            // art; zero hides the marker and shows the mute art. Both branches force the button to
            // 72dp wide through AvatarGenerator.dpToPx.
            if (member.getMuteEndTime() != 0) {
                mIvBan.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams = mIvBanButton.getLayoutParams();
                layoutParams.width = AvatarGenerator.dpToPx(getContext(), 72);
                mIvBanButton.setLayoutParams(layoutParams);

                GlideApp.with(getContext()).load(R.drawable.icon_group_reset_ban_en).into(mIvBanButton);
            } else {
                mIvBan.setVisibility(View.GONE);

                // Changing the params object in place needs requestLayout to take effect, whereas
                // the muted branch gets the same result by calling setLayoutParams.
                mIvBanButton.getLayoutParams().width = AvatarGenerator.dpToPx(getContext(), 72);
                mIvBanButton.requestLayout();

                GlideApp.with(getContext()).load(R.drawable.icon_group_member_ban_button_en).into(mIvBanButton);
            }

            //设置在线状态
            if (member.getUserID() == AppGlobalDataSingletonCache.getInstance().getUserInfo().getId()) {
                mStatus.setText(getString(R.string.s_member_info_online));
            } else {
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

            //显示vip信息
            if (member.isOnlineVersion()) {
                mVipImg.setVisibility(View.GONE);
                mVipTv.setVisibility(View.GONE);
                mVipName.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                params.setMargins(0,0,0,0);
                mHeadPic.setLayoutParams(params);
            } else {
                if (member.getVip() > 0 || member.getOriginalVip() > 0) {
                    mVipImg.setVisibility(View.VISIBLE);
                    mVipTv.setVisibility(View.VISIBLE);
                    mVipName.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                    params.setMargins(dpToPx(3),dpToPx(9),dpToPx(3), 0);
                    mHeadPic.setLayoutParams(params);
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
                } else {
                    mVipImg.setVisibility(View.GONE);
                    mVipTv.setVisibility(View.GONE);
                    mVipName.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                    params.setMargins(0,0,0,0);
                    mHeadPic.setLayoutParams(params);
                }
            }

            // Goes through the static helper a to reach the adapter's onBanClicked with the member
            // captured at this bind, for both mute and unmute.
            mRlBan.setOnClickListener(v -> a(this, member, v));

            mHeadPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberClickListener != null) {
                        memberClickListener.onCheckMember(member);
                    }
                }
            });
        }

        /** Mute button of an admin row. */
        public static void a(AdminViewHolder holder, GetMembersInfoApi.Bean member, View view) {
            // A static method has no outer-instance reference, so it gets the enclosing adapter
            // from the holder through getAdapter.
            holder.getAdapter().onBanClicked(member);
        }

        /**
         * Exposes the enclosing adapter so the static click helpers can reach its private
         * handlers.
         */
        private GroupInfoAdapter getAdapter() {
            return GroupInfoAdapter.this;
        }
    }

    /**
     * Swipe row for owner viewers and for any unmatched view type. It offers mute or unmute and
     * delete for every member except the owner's own row, whose drag is locked and whose menu is
     * hidden.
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
        private final ImageView mIvBanButton;
        private final AppCompatTextView mName;
        private final AppCompatTextView mStatus;
        private final AppCompatTextView mJob;
        private final TextView mVipName;
        private SwipeRevealLayout openedLayout;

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
            mIvBanButton = findViewById(R.id.iv_chat_item_ban);
            mName = findViewById(R.id.tv_group_member_name);
            mStatus = findViewById(R.id.tv_member_online_status);
            mJob = findViewById(R.id.tv_select_contact_item_job);
            mVipName = findViewById(R.id.tv_group_member_level);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindView(int position) {
            GetMembersInfoApi.Bean member = getItem(position);

            binderHelper.a(mSwipe, String.valueOf(member.getUserID()));
            binderHelper.d = true; // 单次只能展开一个按钮

            GlideApp.with(getContext()).load(member.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(mHeadPic);

            mName.setText(member.getNickname());
            // Only the owner's row is locked here. Role 60 members stay swipeable, so an owner can
            // mute or delete admins, and no separate self check is needed.
            if (member.getUserID() == Integer.parseInt(ownerId)) {
                mJob.setVisibility(View.VISIBLE);
                mJob.setText(getString(R.string.s_member_info_owner));
                mSwipe.setLockDrag(true);
                mLlMenu.setVisibility(View.GONE);
            } else {
                mSwipe.setLockDrag(false);
                mLlMenu.setVisibility(View.VISIBLE);
                if (member.getRole() == 60) {
                    mJob.setVisibility(View.VISIBLE);
                    mJob.setText(getString(R.string.s_member_info_manager));
                } else {
                    mJob.setVisibility(View.GONE);
                }
            }

            InitManager.getAcceptLanguage(AppApplication.getInstance());
            // The delete image is resized to 72dp and reloaded on every bind, matching the mute
            // button width set below.
            ViewGroup.LayoutParams layoutParams = mIvDelete.getLayoutParams();
            layoutParams.width = AvatarGenerator.dpToPx(getContext(), 72);
            mIvDelete.setLayoutParams(layoutParams);

            GlideApp.with(getContext()).load(R.drawable.chat_item_delete_en).into(mIvDelete);

            // Same mute and reset rule as the admin row: a nonzero end time shows the marker and
            // the reset art, and zero shows the mute art, both at 72dp wide.
            if (member.getMuteEndTime() != 0) {
                mIvBan.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams1 = mIvBanButton.getLayoutParams();
                layoutParams1.width = AvatarGenerator.dpToPx(getContext(), 72);
                mIvBanButton.setLayoutParams(layoutParams1);

                GlideApp.with(getContext()).load(R.drawable.icon_group_reset_ban_en).into(mIvBanButton);
            } else {
                mIvBan.setVisibility(View.GONE);

                mIvBanButton.getLayoutParams().width = AvatarGenerator.dpToPx(getContext(), 72);
                mIvBanButton.requestLayout();

                GlideApp.with(getContext()).load(R.drawable.icon_group_member_ban_button_en).into(mIvBanButton);
            }

            //设置在线状态
            if (member.getUserID() == AppGlobalDataSingletonCache.getInstance().getUserInfo().getId()) {
                mStatus.setText(getString(R.string.s_member_info_online));
            } else {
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

            //显示vip信息
            if (member.isOnlineVersion()) {
                mVipImg.setVisibility(View.GONE);
                mVipTv.setVisibility(View.GONE);
                mVipName.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                params.setMargins(0,0,0,0);
                mHeadPic.setLayoutParams(params);
            } else {
                if (member.getVip() > 0 || member.getOriginalVip() > 0) {
                    mVipImg.setVisibility(View.VISIBLE);
                    mVipTv.setVisibility(View.VISIBLE);
                    mVipName.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                    params.setMargins(dpToPx(3),dpToPx(9),dpToPx(3), 0);
                    mHeadPic.setLayoutParams(params);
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
                } else {
                    mVipImg.setVisibility(View.GONE);
                    mVipTv.setVisibility(View.GONE);
                    mVipName.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeadPic.getLayoutParams();
                    params.setMargins(0,0,0,0);
                    mHeadPic.setLayoutParams(params);
                }
            }

            // Each menu entry reaches its adapter handler through a static helper, with the member
            // captured at this bind.
            mRlBan.setOnClickListener(v -> a(this, member, v));

            mRlDel.setOnClickListener(v -> b(this, member, v));

            mHeadPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberClickListener != null) {
                        memberClickListener.onCheckMember(member);
                    }
                }
            });
        }

        /** Mute button of an owner row. */
        public static void a(OwnerViewHolder holder, GetMembersInfoApi.Bean member, View view) {
            // Forwards the mute or unmute tap to the enclosing adapter's onBanClicked.
            holder.getAdapter().onBanClicked(member);
        }

        /** Delete button of an owner row. */
        public static void b(OwnerViewHolder holder, GetMembersInfoApi.Bean member, View view) {
            // Forwards the delete tap only. The row is not removed here, so the list changes only
            // when updateData later receives a list without this member.
            holder.getAdapter().onDeleteClicked(member);
        }

        private GroupInfoAdapter getAdapter() {
            return GroupInfoAdapter.this;
        }
    }

    /**
     * Reports a mute or unmute tap, then hands the row back to the swipe helper under the same
     * userID key used at bind time.
     */
    private void onBanClicked(GetMembersInfoApi.Bean member) {
        // The listener is told first, then binderHelper is called with the userID string. That
        // second call runs even when no listener is set.
        if (memberClickListener != null) {
            memberClickListener.onResetBanMember(member);
        }
        binderHelper.b(String.valueOf(member.getUserID()));
    }

    /**
     * Same order as onBanClicked. The adapter's data is left untouched, so removing the member is
     * up to the listener and a later updateData.
     */
    private void onDeleteClicked(GetMembersInfoApi.Bean member) {
        if (memberClickListener != null) {
            memberClickListener.onDeleteMember(member);
        }
        binderHelper.b(String.valueOf(member.getUserID()));
    }

    /**
     * Row callbacks: onCheckMember comes from the avatar in all three layouts, onResetBanMember
     * from the mute entry in admin and owner rows for both mute and unmute, and onDeleteMember
     * only from owner rows.
     */
    public interface OnMemberClickListener {

        void onCheckMember(GetMembersInfoApi.Bean member);

        void onDeleteMember(GetMembersInfoApi.Bean member);

        void onResetBanMember(GetMembersInfoApi.Bean member);
    }
}
