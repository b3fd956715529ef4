/*
 * Shows local images and videos in a three-column picker grid. Each cell loads its thumbnail from
 * the item's path with Glide. A cell is marked checked when its item is in the selection list the
 * caller passes in, and videos also show a duration label. Taps on the check area go to the
 * OnMediaClickListener with the cell's position. The check mark is only set from that list when a
 * cell is bound, so the caller's changes show after a rebind.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.ui_im.bean.MediaBean;

import java.util.List;
import java.util.Locale;

/**
 *    desc   : 图片/视频选择适配器
 */
public final class MediaSelectAdapter extends AppAdapter<MediaBean> {

    /** The picker's selection; a cell shows checked while its item is in it. */
    private final List<MediaBean> mSelectMedia;

    /**
     * May stay null, in which case taps on the check area do nothing.
     */
    private OnMediaClickListener mMediaClickListener;

    public MediaSelectAdapter(Context context, List<MediaBean> selectMedia) {
        super(context);
        // The caller's list is held as is, so its later changes decide the check state at each
        // bind.
        mSelectMedia = selectMedia;
    }

    public void setMediaClickListener(OnMediaClickListener listener) {
        mMediaClickListener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Three columns per row.
        return new GridLayoutManager(context, 3);
    }

    /** Formats a duration in milliseconds as m:ss, or h:mm:ss from an hour on. */
    private static String formatDuration(long duration) {
        // Example: 3725000 ms gives 3725 seconds, so hours 1, minutes 2 and seconds 5, which
        // formats as "1:02:05".
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }

    private final class ViewHolder extends AppViewHolder {

        private final ImageView mImageView;
        private final TextView mDurationView;
        private final View mCheckLayout;
        private final CheckBox mCheckBox;

        private ViewHolder() {
            super(R.layout.media_select_item);
            mImageView = findViewById(R.id.iv_media_select_image);
            mDurationView = findViewById(R.id.tv_media_select_duration);
            mCheckLayout = findViewById(R.id.fl_media_select_check);
            mCheckBox = findViewById(R.id.cb_media_select_check);

            // The check area reports to the media listener, apart from the click on the cell.
            mCheckLayout.setOnClickListener(view -> {
                int position = getViewHolderPosition();
                // A tap is only passed on when the position lies inside the current items.
                if (mMediaClickListener != null && position >= 0 && position < getItemCount()) {
                    mMediaClickListener.onMediaClick(getRecyclerView(), view, position);
                }
            });
        }

        @Override
        public void onBindView(int position) {
            MediaBean item = getItem(position);
            // Glide draws a frame of a local video as its thumbnail.
            Glide.with(getContext())
                    .load(item.getPath())
                    .placeholder(R.drawable.image_loading_ic)
                    .error(R.drawable.image_error_ic)
                    .centerCrop()
                    .into(mImageView);

            // Membership goes by MediaBean's equals.
            mCheckBox.setChecked(mSelectMedia.contains(item));

            // A video with a duration of zero or less shows no label, just like an image.
            if (item.isVideo() && item.getDuration() > 0) {
                mDurationView.setText(formatDuration(item.getDuration()));
                mDurationView.setVisibility(View.VISIBLE);
            } else {
                // The label is hidden explicitly because a recycled cell may still show the
                // previous video's duration.
                mDurationView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnMediaClickListener {

        /**
         * The check area of the cell at this position was tapped.
         */
        void onMediaClick(RecyclerView recyclerView, View checkView, int position);
    }
}
