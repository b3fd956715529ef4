/*
 * Binds each search match to the shared search result layout, showing only the avatar, the name
 * and one line of detail. Every bind first hides the VIP badge, red-packet mark, add button and
 * status. It then fills the avatar from the URL or, when that is empty, from a text circle of the
 * name. The detail line depends on the type: friends get the stranger hint with their nickname and
 * no tag, and any other type gets the tag and the member count.
 */
package com.gardera.daxin.ui_im.adapter.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.bean.SearchResultBean;
import com.gardera.daxin.widget.CircleTextImage;

/**
 * Live matches while typing a search: joined groups (type 2) and friends (type 1). A row has no
 * button; tapping it opens the chat through the item click listener.
 */
public final class SearchMatchAdapter extends AppAdapter<SearchResultBean> {

    /** A friend found by IM code; any other type is a joined group. */
    private static final int TYPE_USER = 1;

    public SearchMatchAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Friends and groups share one holder and differ only in what onBindView sets.
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<SearchResultBean>.AppViewHolder {

        private final ImageView mImageView;
        private final CircleTextImage cImageView;
        private final ImageView mVip;
        private final TextView mTvVip;
        private final TextView mNameVip;
        private final AppCompatTextView mNameView;
        private final ImageView mTag;
        private final AppCompatTextView mDescView;
        private final ShapeLinearLayout mRedView;
        private final ShapeButton mAdd;
        private final AppCompatTextView mStatus;

        private ViewHolder() {
            super(R.layout.item_search_result);
            mImageView = findViewById(R.id.iv_search_result_headPic);
            cImageView = findViewById(R.id.civ_search_result_headPic);
            mVip = findViewById(R.id.iv_vip_image);
            mTvVip = findViewById(R.id.tv_level);
            mNameVip = findViewById(R.id.tv_search_result_level);
            mNameView = findViewById(R.id.tv_search_result_name);
            mTag = findViewById(R.id.iv_tag);
            mDescView = findViewById(R.id.tv_search_result_esc);
            mRedView = findViewById(R.id.ll_item_red_packet);
            mAdd = findViewById(R.id.sb_search_result_add);
            mStatus = findViewById(R.id.tv_search_result_status);
        }

        @Override
        public void onBindView(int position) {
            SearchResultBean bean = getItem(position);

            // These parts of the layout are never used here, so each bind hides them.
            mVip.setVisibility(View.GONE);
            mTvVip.setVisibility(View.GONE);
            mNameVip.setVisibility(View.GONE);
            mRedView.setVisibility(View.GONE);
            mAdd.setVisibility(View.GONE);
            mStatus.setVisibility(View.GONE);

            // A null or empty URL shows the name's text circle; both views are set in each branch,
            // since holders are reused.
            if (TextUtils.isEmpty(bean.getAvatarUrl())) {
                mImageView.setVisibility(View.GONE);
                cImageView.setVisibility(View.VISIBLE);
                cImageView.setText4CircleImage(bean.getName());
            } else {
                cImageView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                // The default avatar shows while loading and after a failed load.
                GlideApp.with(getContext())
                        .load(bean.getAvatarUrl())
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(mImageView);
            }
            mNameView.setText(bean.getName());

            // Any type other than 1 takes the group branch, including unexpected values.
            if (bean.getType() == TYPE_USER) {
                mTag.setVisibility(View.GONE);
                // Uses the nickname, which may differ from the name shown above it.
                mDescView.setText(getString(R.string.s_search_result_stranger_hint, bean.getNickname()));
            } else {
                // The tag is set in both branches so a reused holder does not keep the other
                // kind's state.
                mTag.setVisibility(View.VISIBLE);
                mDescView.setText(getString(R.string.s_search_group_member, bean.getMemberCount()));
            }
        }
    }
}
