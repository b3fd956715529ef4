/*
 * Binds each recommended group to one row of the search result layout, with a text circle of the
 * group name when there is no face URL. Two adapter-wide values drive every bind: selectedPosition
 * decides which row shows the joined label in place of the join button, and isOnline hides the
 * red-packet mark. A join tap reports the row's current position to the listener, and the caller
 * then marks that row through setSelectedPosition. setData clears the mark, and setOnline rebinds
 * every row only when the value changes.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.RecommendGroupApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.widget.CircleTextImage;

import java.util.List;

/**
 * Recommended groups on the search page, each with a join button; the row the user has joined
 * shows the joined label instead. The red-packet mark is left out in the online version.
 */
public final class RecommendGroupAdapter extends AppAdapter<RecommendGroupApi.Bean> {

    /**
     * While null, join taps do nothing.
     */
    private OnJoinGroupListener mListener;

    /**
     * The row joined from this list, or -1 while none is.
     */
    private int selectedPosition = -1;

    /**
     * Read in every bind; change it through setOnline so the rows are rebound.
     */
    private boolean isOnline = false;

    public RecommendGroupAdapter(Context context) {
        super(context);
    }

    public void setOnJoinGroupListener(OnJoinGroupListener listener) {
        mListener = listener;
    }

    /**
     * Marks the row as joined; the previously marked row and the new one are rebound.
     */
    public void setSelectedPosition(int position) {
        // Example: with row 2 marked, setSelectedPosition(5) rebinds row 2 back to the join button
        // and row 5 to the joined label. Calling it with 5 again rebinds only row 5, and -1
        // unmarks and rebinds only the old row.
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != -1 && previous != position) {
            notifyItemChanged(previous);
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    public void setOnline(boolean online) {
        // An unchanged value skips the full rebind.
        if (isOnline != online) {
            isOnline = online;
            notifyDataSetChanged();
        }
    }

    /**
     * A new list has other rows, so the joined mark is dropped.
     */
    @Override
    public void setData(List<RecommendGroupApi.Bean> data) {
        // Cleared before the new list is handed over, so no row of it starts out marked.
        selectedPosition = -1;
        super.setData(data);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<RecommendGroupApi.Bean>.AppViewHolder {

        private final ImageView mImageView;
        private final CircleTextImage cImageView;
        private final ImageView mVip;
        private final TextView mTvVip;
        private final TextView mNameVip;
        private final AppCompatTextView mNameView;
        private final ImageView mTag;
        private final AppCompatTextView mCountView;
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
            mCountView = findViewById(R.id.tv_search_result_esc);
            mRedView = findViewById(R.id.ll_item_red_packet);
            mAdd = findViewById(R.id.sb_search_result_add);
            mStatus = findViewById(R.id.tv_search_result_status);
        }

        @Override
        public void onBindView(int position) {
            RecommendGroupApi.Bean bean = getItem(position);

            // Groups carry no VIP badge.
            mVip.setVisibility(View.GONE);
            mTvVip.setVisibility(View.GONE);
            mNameVip.setVisibility(View.GONE);

            // Both avatar views are set in each branch, because a reused holder may have shown the
            // other one.
            if (TextUtils.isEmpty(bean.getFaceURL())) {
                mImageView.setVisibility(View.GONE);
                cImageView.setVisibility(View.VISIBLE);
                cImageView.setText4CircleImage(bean.getGroupName());
            } else {
                cImageView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                GlideApp.with(getContext())
                        .load(bean.getFaceURL())
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(mImageView);
            }

            mTag.setVisibility(View.VISIBLE);
            mNameView.setText(bean.getGroupName());
            // The member count is formatted into the string resource.
            mCountView.setText(getString(R.string.s_search_group_member, bean.getMemberCount()));
            // Shown only outside the online version and when the group has packets. Offline with 3
            // packets shows the mark; online, or 0 packets, hides it.
            mRedView.setVisibility(!isOnline && bean.getPacketCount() > 0 ? View.VISIBLE : View.GONE);

            // selectedPosition is -1 when nothing is marked, and that matches no bound row.
            if (position == selectedPosition) {
                mAdd.setVisibility(View.GONE);
                mStatus.setVisibility(View.VISIBLE);
                mStatus.setText(getString(R.string.s_search_group_recommend_joined));
            } else {
                mAdd.setVisibility(View.VISIBLE);
                mStatus.setVisibility(View.GONE);
                mAdd.setText(getString(R.string.s_search_group_recommend_join));
            }

            // The listener is read at tap time, not at bind time.
            mAdd.setOnClickListener(view -> {
                // The live position, so a row that moved reports where it is now.
                int adapterPosition = getViewHolderPosition();
                // NO_POSITION means the holder no longer maps to a row, so the tap is dropped.
                if (adapterPosition != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onJoinGroup(getItemView(), adapterPosition);
                }
            });
        }
    }

    /**
     * 加入群组
     */
    public interface OnJoinGroupListener {

        /**
         * view is the whole row, and position is the row's adapter position at tap time.
         */
        void onJoinGroup(View view, int position);
    }
}
