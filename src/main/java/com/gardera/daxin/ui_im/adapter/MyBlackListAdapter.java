/*
 * Lists blocked users, and each row shows an avatar, the nickname and a delete control. A user
 * with no face URL gets a lettered circle built from the nickname, and a user with a face URL gets
 * that image loaded by Glide and cropped to a circle. Tapping delete only reports the row's
 * position to the listener that was set. The adapter does not change its own data.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.models.UserInfo;

public final class MyBlackListAdapter extends AppAdapter<UserInfo> {

    /**
     * Null until setOnBlacklistOffListener is called, and while it is null, taps on delete do
     * nothing.
     */
    private OnBlacklistOffListener mListener;

    public MyBlackListAdapter(Context context) {
        super(context);
    }

    /**
     * Receives the adapter position of the row whose delete control was tapped; removing the user
     * and refreshing the list are left to the implementer.
     */
    public interface OnBlacklistOffListener {
        void onBlacklistOff(int position);
    }

    public void setOnBlacklistOffListener(OnBlacklistOffListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public AppAdapter<UserInfo>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<UserInfo>.AppViewHolder {

        private final ImageView iv_black_list_avatar;
        private final CircleTextImage civ_black_list_avatar;
        private final TextView tv_black_list_name;
        private final TextView tv_black_list_delete;

        private ViewHolder() {
            super(R.layout.item_my_blacklist);

            iv_black_list_avatar = findViewById(R.id.iv_black_list_avatar);
            civ_black_list_avatar = findViewById(R.id.civ_black_list_avatar);
            tv_black_list_name = findViewById(R.id.tv_black_list_name);
            tv_black_list_delete = findViewById(R.id.tv_black_list_delete);
        }

        @Override
        public void onBindView(int position) {

            // Only one of the two avatar views is visible in each row. Both branches set both
            // visibilities because a recycled holder may still be in the other branch's state.
            if (TextUtils.isEmpty(getItem(position).getFaceURL())) {
                iv_black_list_avatar.setVisibility(View.GONE);
                civ_black_list_avatar.setVisibility(View.VISIBLE);
                civ_black_list_avatar.setText4CircleImage(getItem(position).getNickname());
            } else {
                civ_black_list_avatar.setVisibility(View.GONE);
                iv_black_list_avatar.setVisibility(View.VISIBLE);
                // The default avatar is shown while the image loads and stays if the load fails.
                GlideApp.with(getContext()).load(getItem(position).getFaceURL())
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new CircleCrop()))  // 居中剪切内切圆
                        .into(iv_black_list_avatar);
            }
            tv_black_list_name.setText(getItem(position).getNickname());
            // A fresh listener is set on every bind and captures the position passed to that bind,
            // so it reports that number until the row is bound again.
            tv_black_list_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) mListener.onBlacklistOff(position);
                }
            });
        }
    }
}
