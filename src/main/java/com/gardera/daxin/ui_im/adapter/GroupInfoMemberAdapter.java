/*
 * Shows a grid of member images, four per row. Each cell loads one string from the adapter data as
 * a bitmap through Glide.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.glide.GlideApp;

import java.util.List;

public final class GroupInfoMemberAdapter extends AppAdapter<String> {
    private final List<String> mSelectImages;
    public GroupInfoMemberAdapter(Context context, List<String> selectImages) {
        super(context);
        mSelectImages = selectImages;
    }

    @Override
    public RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // The grid has four columns when the adapter supplies its default layout manager.
        return new GridLayoutManager(context, 4);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<String>.AppViewHolder {
        private final ImageView mImageView = findViewById(R.id.iv_gimItem_select_image);

        ViewHolder() {
            super(R.layout.item_group_member);
        }

        @Override
        public void onBindView(int position) {
            // Each item string goes straight to Glide's load as the image source. Binding a
            // recycled cell starts a new request on the same ImageView, which replaces any request
            // still pending there.
            String info = getItem(position);
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(info)
                    .into(mImageView);
        }
    }
}
