/*
 * Shows a half-height bottom sheet listing picture albums and reports which one the user taps.
 * Builder owns a RecyclerView fed by the private AlbumAdapter, whose rows draw each AlbumInfo as a
 * cover loaded through Glide, a name, a remark and a radio mark. The select flag on AlbumInfo is
 * the only state that changes. setData scrolls to the first flagged album. A tap clears every
 * flag, marks the tapped album and redraws, then 300 ms later calls OnListener and dismisses. The
 * listener is looked up only when that delayed task runs, so it just has to be set before then.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;

import java.util.List;

/**
 *    desc   : 相册专辑选取对话框
 */
public final class AlbumDialog {

    /**
     * A bottom sheet listing the albums of a picker. A tap marks the album, and after a short
     * pause the listener hears it and the dialog closes.
     */
    public static final class Builder extends BaseDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        private OnListener mListener;

        private final RecyclerView mRecyclerView;
        private final AlbumAdapter mAdapter;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.album_dialog);
            setGravity(Gravity.BOTTOM);
            setAnimStyle(AnimAction.ANIM_IOS);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Height is half the screen in pixels, e.g. 960 px on a 1920 px tall display, and the
            // list scrolls inside it.
            setHeight(getResources().getDisplayMetrics().heightPixels / 2);

            mRecyclerView = findViewById(R.id.rv_album_list);
            mAdapter = new AlbumAdapter(context);
            // The builder itself receives row taps, so selection changes only in onItemClick
            // below.
            mAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mAdapter);
        }

        /**
         * data must not be null, since its size is read directly. If no album is flagged, the list
         * stays at the top; if several are flagged, only the first one counts.
         */
        public Builder setData(List<AlbumInfo> data) {
            mAdapter.setData(data);
            // Opens at the album that is shown now.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isSelect()) {
                    mRecyclerView.scrollToPosition(i);
                    break;
                }
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // Clearing every flag before setting one leaves only the tapped album marked, whatever
            // flags the caller passed in.
            List<AlbumInfo> data = mAdapter.getData();
            for (AlbumInfo info : data) {
                info.setSelect(false);
            }
            AlbumInfo selected = mAdapter.getItem(position);
            selected.setSelect(true);
            // A full refresh is used because two rows change: the old mark goes away and the new
            // one appears.
            mAdapter.notifyDataSetChanged();

            // The pause lets the user see the new mark before the sheet goes.
            postDelayed(() -> {
                // The null check sits inside the delayed task, so the listener is optional;
                // without one the sheet just closes.
                if (mListener != null) {
                    mListener.onSelected(getDialog(), position, selected);
                }
                dismiss();
            }, 300);
        }
    }

    private static final class AlbumAdapter extends AppAdapter<AlbumInfo> {

        private AlbumAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private final class ViewHolder extends AppViewHolder {

            private final ImageView mIconView;
            private final TextView mNameView;
            private final TextView mRemarkView;
            private final RadioButton mCheckBox;

            private ViewHolder() {
                super(R.layout.album_item);
                mIconView = findViewById(R.id.iv_album_icon);
                mNameView = findViewById(R.id.tv_album_name);
                mRemarkView = findViewById(R.id.tv_album_remark);
                mCheckBox = findViewById(R.id.rb_album_check);
            }

            @Override
            public void onBindView(int position) {
                AlbumInfo info = getItem(position);
                // Glide shows the loading picture while the cover loads and the error picture if
                // the path cannot be loaded.
                Glide.with(getContext())
                        .load(info.getIcon())
                        .placeholder(R.drawable.image_loading_ic)
                        .error(R.drawable.image_error_ic)
                        .centerCrop()
                        .into(mIconView);
                mNameView.setText(info.getName());
                mRemarkView.setText(info.getRemark());
                mCheckBox.setChecked(info.isSelect());
                // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not
                // shift when the mark moves to another album.
                mCheckBox.setVisibility(info.isSelect() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * One album: the path of its cover picture, its name, a line under the name (the item
     * count) and whether it is the album shown now.
     */
    public static class AlbumInfo {

        private final String icon;
        private final String name;
        private final String remark;
        /**
         * This is the only field that changes after construction; onItemClick rewrites it on every
         * item of the list.
         */
        private boolean select;

        public AlbumInfo(String icon, String name, String remark, boolean select) {
            this.icon = icon;
            this.name = name;
            this.remark = remark;
            this.select = select;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    public interface OnListener {

        /**
         * An album was chosen; position 0 is the "all" entry the pickers put first.
         */
        void onSelected(BaseDialog dialog, int position, AlbumInfo data);
    }
}
