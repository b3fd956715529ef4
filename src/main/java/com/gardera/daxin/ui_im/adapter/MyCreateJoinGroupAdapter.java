/*
 * Lists groups, and each row shows an avatar, the group name, the formatted last-message time and
 * a tag icon for the kind of group. Extra group fields are parsed from the GroupInfo into an EX
 * object. Its group type and search-and-join flag choose both the fallback avatar and the tag. A
 * group with a face URL gets that image cropped to a circle.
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
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.models.GroupInfo;

public final class MyCreateJoinGroupAdapter extends AppAdapter<GroupInfo> {

    public MyCreateJoinGroupAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppAdapter<GroupInfo>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<GroupInfo>.AppViewHolder {

        private final ImageView iv_my_croup_headPic;
        private final CircleTextImage civ_my_croup_headPic;
        private final TextView tv_my_croup_name;
        private final TextView tv_my_croup_desc;
        private final ImageView iv_my_croup_tag;

        private ViewHolder() {
            super(R.layout.item_my_group);
            iv_my_croup_headPic = findViewById(R.id.iv_my_croup_headPic);
            civ_my_croup_headPic = findViewById(R.id.civ_my_croup_headPic);
            tv_my_croup_name = findViewById(R.id.tv_my_croup_name);
            tv_my_croup_desc = findViewById(R.id.tv_my_croup_desc);
            iv_my_croup_tag = findViewById(R.id.iv_my_croup_tag);
        }

        @Override
        public void onBindView(int position) {
            GroupInfo item = getItem(position);

            // ex is used below without a null check, so this parse must return an object for every
            // group.
            EX ex = JsonParserUtil.safeExParseFromGroupInfo(item);

            if (TextUtils.isEmpty(item.getFaceURL())) {
                // With no face URL, a type 2 group whose search-and-join flag is the string "2"
                // gets the fixed newbie-group picture, and any other group gets a lettered circle
                // from its name. For example, type 2 with flag "1" or an empty flag falls to the
                // lettered circle.
                if (ex.getGroupType() == 2 && !TextUtils.isEmpty(ex.getIsSearchAndJoin()) && ex.getIsSearchAndJoin().equals("2")) {
                    civ_my_croup_headPic.setVisibility(View.GONE);
                    iv_my_croup_headPic.setVisibility(View.VISIBLE);
                    // Clearing cancels any Glide load still pending for this recycled view from an
                    // earlier item. Without it, that load could finish later and replace the fixed
                    // picture.
                    GlideApp.with(getContext()).clear(iv_my_croup_headPic);
                    iv_my_croup_headPic.setImageDrawable(getDrawable(R.drawable.icon_default_newbie_group));
                } else {
                    civ_my_croup_headPic.setVisibility(View.VISIBLE);
                    iv_my_croup_headPic.setVisibility(View.GONE);
                    civ_my_croup_headPic.setText4CircleImage(item.getGroupName());
                }
            } else {
                civ_my_croup_headPic.setVisibility(View.GONE);
                iv_my_croup_headPic.setVisibility(View.VISIBLE);
                // No placeholder or error image is set here, so the view may still show its
                // previous content while the new image loads.
                GlideApp.with(getContext()).load(item.getFaceURL())
                        .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new CircleCrop()))  // 居中剪切内切圆
                        .into(iv_my_croup_headPic);
            }
            tv_my_croup_name.setText(item.getGroupName());
            // The time line comes only from the last-message time in the parsed extra fields, not
            // from any GroupInfo field.
            tv_my_croup_desc.setText(IMTimeUtils.formatLastMessageTime(ex.getLastMsgTime()));
            // The tag uses the same test as the avatar: type 2 with flag "2" is newbie, type 2
            // with any other flag is public, and every other type is private.
            if (ex.getGroupType() == 2) {
                if (!TextUtils.isEmpty(ex.getIsSearchAndJoin()) && ex.getIsSearchAndJoin().equals("2")) {
                    iv_my_croup_tag.setImageDrawable(getDrawable(R.drawable.icon_group_newbie));
                } else {
                    iv_my_croup_tag.setImageDrawable(getDrawable(R.drawable.icon_group_public));
                }
            } else {
                iv_my_croup_tag.setImageDrawable(getDrawable(R.drawable.icon_group_private));
            }
        }
    }
}
