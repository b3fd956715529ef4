/*
 * Binds search results as two kinds of row that share one layout: group rows and user rows, chosen
 * by the bean's type field. Each row fills in the avatar, name and subtitle, then asks the OpenIM
 * SDK for membership or friendship to decide between showing the join/add button and a status
 * label. Group membership answers are cached per group id in joinStatusMap, while friendship is
 * queried again on every bind. At construction an HTTP init request sets isOnline, which hides VIP
 * badges on user rows bound after the response. Tapping the button passes the row's view type and
 * bean to the registered OnJoinListener.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.base.BaseActivity;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.bean.SearchResultBean;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.FriendApplicationInfo;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.GroupInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * 新的搜索条目
 */
public class SearchResultAdapter extends AppAdapter<SearchResultBean> {
    /**
     * View type numbers, also sent as the first argument of onJoin; they differ from the bean's
     * own type values, so a bean with type 1 gets TYPE_STRANGER (2).
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_STRANGER = 2;
    private OnJoinListener mListener;

    //是否线上环境
    private boolean isOnline = false;

    /**
     * Receives button taps: type is TYPE_GROUP or TYPE_STRANGER, and searchResult is the bean
     * bound to that row when it was last bound.
     */
    public interface OnJoinListener {
        void onJoin(int type,SearchResultBean searchResult);
    }

    // 状态缓存Map
    private Map<String, Boolean> joinStatusMap = new HashMap<>();//key为groupId，value为是否加入过这个群
    private Map<String, Boolean> isFriendStatusMap = new HashMap<>();//key为userId，value为是否是好友

    /**
     * The context must be a BaseActivity, because checkOnline casts it for the HTTP request; any
     * other Context throws ClassCastException here.
     */
    public SearchResultAdapter(@NonNull Context context) {
        super(context);

        checkOnline();
    }

    /**
     * Runs asynchronously, so rows bound before the response arrives still see isOnline as false;
     * nothing is refreshed when the flag changes, so those rows keep their VIP display until they
     * are bound again.
     */
    private void checkOnline() {
        PostRequest post = EasyHttp.post(((BaseActivity) getContext()));
        ((PostRequest) ModelHelpers.applyInitApi(post))
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> bean) {
                        // Only code 200 with non-null data updates the flag, and only status 1
                        // means online; a failure or any other code leaves the previous value,
                        // which starts as false.
                        if (bean.getCode()==200){
                            if (bean.getData()!=null){
                                if (bean.getData().getStatus()==1){
                                    isOnline=true;
                                }else {
                                    isOnline=false;
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public int getItemViewType(int position) {
        // Bean type 1 becomes a user row; every other value, including 2, becomes a group row.
        if (getItem(position).getType()==1) {
            return TYPE_STRANGER; // 非群
        }
        return TYPE_GROUP;
    }

    public void setOnJoinListener(OnJoinListener listener) {
        this.mListener = listener;
    }

  // 更新好友状态
    public void updateFriendStatus(String userId, boolean isFriend) {
        isFriendStatusMap.put(userId, isFriend);
        notifyDataSetChanged(); // 刷新整个列表
    }

    // 更新群状态
    public void updateGroupStatus(String groupId, boolean isJoined) {
        // Pre-filling the cache makes the next bind of this group use this value instead of
        // querying the SDK; the key should be String.valueOf of the group id, the same form
        // onBindView looks up.
        joinStatusMap.put(groupId, isJoined);
        notifyDataSetChanged(); // 刷新整个列表
    }

    public void updateItemAtPosition(int index) {
        // Out-of-range indexes are ignored, so a stale index never reaches notifyItemChanged.
        if (index < 0 || index >= getCount()) {
            return;
        }
        notifyItemChanged(index);
    }

    @NonNull
    @Override
    public AppAdapter<SearchResultBean>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==TYPE_GROUP){
            return new GroupViewHolder();
        }else
        {
            return new UserViewHolder();
        }
    }

    /**
     * Row for a group, with its member count, a red packet indicator when packets exist, and a
     * join button or a joined label.
     */
    public final class GroupViewHolder extends AppAdapter<SearchResultBean>.AppViewHolder {

        private final ImageView mImageView;
        private final CircleTextImage cImageView;
        private final AppCompatTextView mNameView;
        private final AppCompatTextView mCountView;
        private final ShapeLinearLayout mRedView;
        private final ShapeButton mAdd;
        private final AppCompatTextView mStatus;
        private final ImageView mTag;

        private GroupViewHolder() {
            super(R.layout.item_search_result);
            mImageView = findViewById(R.id.iv_search_result_headPic);
            cImageView = findViewById(R.id.civ_search_result_headPic);
            mNameView = findViewById(R.id.tv_search_result_name);
            mCountView = findViewById(R.id.tv_search_result_esc);
            mRedView = findViewById(R.id.ll_item_red_packet);
            mAdd = findViewById(R.id.sb_search_result_add);
            mStatus = findViewById(R.id.tv_search_result_status);
            mTag = findViewById(R.id.iv_tag);
        }


        // 更新按钮状态
        private void updateButtonStatus(boolean isJoined) {
            // true shows the joined label and hides the button; false shows the join button and
            // hides the label.
            if (isJoined) {
                mAdd.setVisibility(View.GONE);
                mStatus.setVisibility(View.VISIBLE);
                mStatus.setText(getString(R.string.s_search_group_recommend_joined));
            } else {
                mAdd.setVisibility(View.VISIBLE);
                mStatus.setVisibility(View.GONE);
                mAdd.setText(getString(R.string.s_search_group_recommend_join));
            }
        }

        @Override
        public void onBindView(int position) {
            SearchResultBean bean = getItem(position);
            // With no avatar URL, the round text image is drawn from the name instead of loading a
            // picture; exactly one of the two image views is visible.
            if (TextUtils.isEmpty(bean.getAvatarUrl())) {
                cImageView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.GONE);
                cImageView.setText4CircleImage(bean.getName());
            } else {
                cImageView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                GlideApp.with(getContext())
                        .load(bean.getAvatarUrl())
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(mImageView);
            }

            // The tag is always shown on group rows and always hidden on user rows, so recycled
            // holders never carry it over.
            mTag.setVisibility(View.VISIBLE);
            mNameView.setText(bean.getName());
            mCountView.setText(getString(R.string.s_search_group_member,bean.getMemberCount()));

            // Shown only for a positive packet count; zero or negative hides it.
            if (bean.getPacketCounts() > 0) {
                mRedView.setVisibility(View.VISIBLE);
            } else {
                mRedView.setVisibility(View.GONE);
            }

            // 检查群组加入状态
            String groupId = String.valueOf(bean.getGroupId());
            // A null value means this group has not been checked yet; true or false came from an
            // earlier SDK answer or from updateGroupStatus.
            Boolean isJoined = joinStatusMap.get(groupId);
            if (isJoined == null) {
                // 首次查询群组状态
                OpenIMClient.getInstance().groupManager.getJoinedGroupList(new OnBase<List<GroupInfo>>() {
                    @Override
                    public void onError(int code, String error) {
                    }
                    @Override
                    public void onSuccess(List<GroupInfo> groupInfos) {
                        if (!groupInfos.isEmpty()){
                            for (GroupInfo groupInfo : groupInfos) {
                                if (String.valueOf(bean.getGroupId()).equals(groupInfo.getGroupID())){
                                    joinStatusMap.put(groupId, true); // 标记为已加入
                                    updateButtonStatus(true); // 更新按钮状态
                                    return;
                                }
                            }
                        }
                        joinStatusMap.put(groupId, false); // 标记为未加入
                        updateButtonStatus(false); // 更新按钮状态
                    }
                });
            } else {
                // 直接更新按钮状态
                updateButtonStatus(isJoined);
            }

            // The listener is replaced on each bind and captures this bind's bean; the NO_POSITION
            // check drops taps on a holder already removed from the list.
            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getViewHolderPosition() == RecyclerView.NO_POSITION) return;
                    if (mListener != null) {
                        mListener.onJoin(TYPE_GROUP,bean);
                    }
                }
            });
        }
    }
    /**
     * Row for a user: nickname subtitle, optional VIP badges, and an add button or an applied
     * label worked out from the SDK's friend and application data.
     */
    public final class UserViewHolder extends AppAdapter<SearchResultBean>.AppViewHolder {

        private final ImageView mImageView;
        private final CircleTextImage cImageView;
        private final ImageView mVip;
        private final TextView mTvVip;
        private final AppCompatTextView mNameView;
        private final AppCompatTextView mCountView;
        private final ShapeButton mAdd;
        private final AppCompatTextView mStatus;
        private final ImageView mTag;
        private final TextView mNameVip;

        private UserViewHolder() {
            super(R.layout.item_search_result);
            mImageView = findViewById(R.id.iv_search_result_headPic);
            cImageView = findViewById(R.id.civ_search_result_headPic);
            mVip = findViewById(R.id.iv_vip_image);
            mTvVip=findViewById(R.id.tv_level);
            mNameView = findViewById(R.id.tv_search_result_name);
            mCountView = findViewById(R.id.tv_search_result_esc);
            mAdd = findViewById(R.id.sb_search_result_add);
            mStatus = findViewById(R.id.tv_search_result_status);
            mTag = findViewById(R.id.iv_tag);
            mNameVip=findViewById(R.id.tv_search_result_level);
        }


        // 更新按钮状态
        private void updateButtonStatus(boolean isFriend) {
            if (isFriend) {
                mAdd.setVisibility(View.GONE);
                mStatus.setVisibility(View.VISIBLE);
                mStatus.setText(getString(R.string.s_contact_apply_status_applied));
            } else {
                mAdd.setVisibility(View.VISIBLE);
                mStatus.setVisibility(View.GONE);
                mAdd.setText(getString(R.string.s_contact_apply_status_add));
            }
        }

        @Override
        public void onBindView(int position) {
            SearchResultBean bean = getItem(position);
            if (TextUtils.isEmpty(bean.getAvatarUrl())) {
                cImageView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.GONE);
                cImageView.setText4CircleImage(bean.getName());
            } else {
                cImageView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                // The default avatar is shown while loading and again if the load fails.
                GlideApp.with(getContext())
                        .load(bean.getAvatarUrl())
                        .placeholder(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .error(R.drawable.icon_default_avatar).into(mImageView);
            }
            mTag.setVisibility(View.GONE);
            mNameView.setText(bean.getName());
            // The subtitle is the string resource filled with the bean's nickname, while the title
            // uses the name.
            mCountView.setText(getString(R.string.s_search_result_stranger_hint, bean.getNickname()));

            //判断是否显示VIP图
            EX ex = TextUtils.isEmpty(bean.getEx()) ? null : GsonUtils.fromJson(bean.getEx(), EX.class);
            {
                // In the online environment, or when there is no extra data, VIP badges are hidden
                // and the margins are zeroed, whatever the VIP values are.
                if (isOnline || ex == null){
                    mVip.setVisibility(View.GONE);
                    mTvVip.setVisibility(View.GONE);
                    mNameVip.setVisibility(View.GONE);
                    // 获取 ViewGroup.MarginLayoutParams
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
                    // Margins are reset to zero on purpose: holders are recycled, and one that
                    // last showed a VIP badge would otherwise keep the 3/9/3 dp offsets.
                    int Left = 0;
                    int Top = 0;
                    int Right = 0;
                    int Bottom = 0;
                    // 设置 margin
                    marginLayoutParams.setMargins(Left, Top, Right, Bottom); // 设置 margin
                    // 应用修改
                    mImageView.setLayoutParams(marginLayoutParams); // 应用修改后的布局参数
                }else {
                    // Badges appear when either the current or the original VIP level is positive;
                    // for example vip 0 and originalVip 0 fall through to the hidden branch.
                    if (ex.getVip()>0||ex.getOriginalVip()>0){
                        mVip.setVisibility(View.VISIBLE);
                        mTvVip.setVisibility(View.VISIBLE);
                        mNameVip.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
                        // These are the avatar offsets used only while the VIP badges are visible.
                        int Left = dpToPx(3); // 转换为像素
                        int Top = dpToPx(9); // 转换为像素
                        int Right = dpToPx(3); // 转换为像素
                        int Bottom = 0;
                        // 设置 margin
                        marginLayoutParams.setMargins(Left, Top, Right, Bottom); // 设置 margin
                        // 应用修改
                        mImageView.setLayoutParams(marginLayoutParams); // 应用修改后的布局参数
                        // vip exactly 0 with originalVip above 0 gets the gray style with the
                        // original level, e.g. vip 0 and originalVip 3. Any positive vip, e.g. vip
                        // 2, gets the gold style with the current level. Each label's text is
                        // filled by a ModelHelpers call that is given a StringBuilder seeded with
                        // "V".
                        if (ex.getVip()==0&&ex.getOriginalVip()>0){
                            //有资格但无VIP
                            mVip.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                            ModelHelpers.appendOriginalVipToView(ex,new StringBuilder("V"),mTvVip);
                            mTvVip.setTextColor(getColor(R.color.im_textColor_CCCCCC));
                            mNameVip.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"),mNameVip);
                            mNameVip.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        }else {
                            mVip.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                            ModelHelpers.appendVipToView(ex,new StringBuilder("V"),mTvVip);
                            mTvVip.setTextColor(getColor(com.hjq.base.R.color.white));
                            mNameVip.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"),mNameVip);
                            mNameVip.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    }else {
                        // Neither level is positive, so the row is handled like the online case:
                        // badges are hidden and the margins are zeroed.
                        mVip.setVisibility(View.GONE);
                        mTvVip.setVisibility(View.GONE);
                        mNameVip.setVisibility(View.GONE);
                        // 获取 ViewGroup.MarginLayoutParams
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
                        int Left = 0;
                        int Top = 0;
                        int Right = 0;
                        int Bottom = 0;
                        // 设置 margin
                        marginLayoutParams.setMargins(Left, Top, Right, Bottom); // 设置 margin
                        // 应用修改
                        mImageView.setLayoutParams(marginLayoutParams); // 应用修改后的布局参数
                    }
                }
            }

            // 检查好友状态
            String userId = bean.getUserId();

            // Friendship is not cached and is asked again on every bind for this one user id. A
            // result of 1 for a matching id shows the applied label. Otherwise a second call
            // checks the sent friend applications. An error from either call shows the add button.
            OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                @Override
                public void onError(int code, String error) {
                    // 错误处理
                    mAdd.setVisibility(View.VISIBLE);
                    mStatus.setVisibility(View.GONE);
                    mAdd.setText(getString(R.string.s_contact_apply_status_add));
                }

                @Override
                public void onSuccess(List<FriendshipInfo> friendshipInfos) {
                    // A null or empty answer, or no entry with result 1 for this user, goes on to
                    // the sent-application lookup below.
                    if (friendshipInfos != null && !friendshipInfos.isEmpty()) {
                        for (FriendshipInfo friend : friendshipInfos) {
                            // 是好友
                            if (friend.getUserID().equals(userId) && friend.getResult() == 1) {
                                mAdd.setVisibility(View.GONE);
                                mStatus.setVisibility(View.VISIBLE);
                                mStatus.setText(getString(R.string.s_contact_apply_status_applied));
                                return;
                            }
                        }
                    }

                    // 不是好友，查找发送好友申请列表
                    OpenIMClient.getInstance().friendshipManager.getSendFriendApplicationList(new OnBase<List<FriendApplicationInfo>>() {
                        @Override
                        public void onError(int code, String error) {
                            // 错误处理
                            mAdd.setVisibility(View.VISIBLE);
                            mStatus.setVisibility(View.GONE);
                            mAdd.setText(getString(R.string.s_contact_apply_status_add));
                        }

                        @Override
                        public void onSuccess(List<FriendApplicationInfo> friendApplications) {
                            // Any sent application whose target is this user shows the same
                            // applied label as an existing friendship.
                            if (friendApplications != null && !friendApplications.isEmpty()) {
                                for (FriendApplicationInfo friendApplication : friendApplications) {
                                    if (friendApplication.getToUserID().equals(userId)) {
                                        mAdd.setVisibility(View.GONE);
                                        mStatus.setVisibility(View.VISIBLE);
                                        mStatus.setText(getString(R.string.s_contact_apply_status_applied));
                                        return;
                                    }
                                }
                            }

                            // 未查找到之前发送的申请，显示添加按钮
                            mAdd.setVisibility(View.VISIBLE);
                            mStatus.setVisibility(View.GONE);
                            mAdd.setText(getString(R.string.s_contact_apply_status_add));
                        }
                    });
                }
            }, Collections.singletonList(userId));

            // The same stale-position guard as the group row applies here, and the tap reports
            // TYPE_STRANGER with this bind's bean.
            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getViewHolderPosition() == RecyclerView.NO_POSITION) return;
                    if (mListener != null) {
                        mListener.onJoin(TYPE_STRANGER,bean);
                    }
                }
            });
        }
    }

}
