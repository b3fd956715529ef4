/*
 * Binds friend applications into list rows showing the avatar, the sender's nickname, a fixed
 * request message, VIP badges and a status area. The avatar is either a loaded face image or a
 * text circle built from the nickname, and the two views are toggled so one shows. VIP badges come
 * from parsing the application's ex JSON into EX. They appear only when init info exists with a
 * status other than 1; otherwise they are hidden and the avatar margins are reset. The handle
 * result chooses between an add button and a status text.
 */
package com.gardera.daxin.ui_im.adapter.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.models.FriendApplicationInfo;
import com.gardera.daxin.http.model.ModelHelpers;

public final class ApplyAdapter extends AppAdapter<FriendApplicationInfo> {

    public ApplyAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All view types share one row layout.
        return new ViewHolder();
    }


    /**
     * The row's views are looked up once in the constructor, so each bind only changes their
     * content, visibility and layout margins.
     */
    public final class ViewHolder extends AppViewHolder {
        private final ImageView iv_apply_item_headPic;
        private final CircleTextImage civ_apply_item_headPic;
        private final TextView tv_apply_item_name;
        private final TextView tv_apply_item_esc;

        private final ImageView iv_vip_image;
        private final TextView tv_level;
        private final ShapeButton sb_apply_item_refuse;
        private final ShapeButton sb_apply_item_add;

        private final TextView tv_apply_item_status;
        private final TextView tv_apply_item_level;


        public ViewHolder() {
            super(R.layout.item_apply);

            iv_apply_item_headPic = findViewById(R.id.iv_apply_item_headPic);
            civ_apply_item_headPic = findViewById(R.id.civ_apply_item_headPic);
            tv_apply_item_name = findViewById(R.id.tv_apply_item_name);
            tv_apply_item_esc = findViewById(R.id.tv_apply_item_esc);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_level = findViewById(R.id.tv_level);
            sb_apply_item_refuse = findViewById(R.id.sb_apply_item_refuse);
            sb_apply_item_add = findViewById(R.id.sb_apply_item_add);
            tv_apply_item_status = findViewById(R.id.tv_apply_item_status);
            tv_apply_item_level = findViewById(R.id.tv_apply_item_level);

        }

        @Override
        public void onBindView(int position) {

            String fromFaceURL = getItem(position).getFromFaceURL();
            // An empty or null face URL shows the nickname circle instead of the image. Both
            // avatar views are set on every bind, so exactly one stays visible on a recycled row.
            if (TextUtils.isEmpty(fromFaceURL)) {
                civ_apply_item_headPic.setVisibility(View.VISIBLE);
                iv_apply_item_headPic.setVisibility(View.GONE);
                civ_apply_item_headPic.setText4CircleImage(getItem(position).getFromNickname());
            } else {
                civ_apply_item_headPic.setVisibility(View.GONE);
                iv_apply_item_headPic.setVisibility(View.VISIBLE);
                // Glide center-crops and then circle-crops the face image. If loading fails, the
                // default avatar drawable is shown in its place.
                GlideApp.with(getContext())
                        .load(getItem(position).getFromFaceURL())
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .error(R.drawable.icon_default_avatar)
                        .into(iv_apply_item_headPic);
            }

            tv_apply_item_name.setText(getItem(position).getFromNickname());
            // The description line is always the same string resource and does not come from the
            // application data.
            tv_apply_item_esc.setText(getString(R.string.s_search_result_add_friend_message));

            String ex = getItem(position).getEx();


            // An empty ex, or JSON that parses to null, takes the branch that hides the badges and
            // resets the avatar margins, so a recycled row does not keep them.
                EX safeExParse = TextUtils.isEmpty(ex) ? null : (EX) GsonUtils.fromJson(ex, EX.class);
                InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
                // Badges need all four conditions: a parsed EX, non-null init info, an init status
                // other than 1, and a current or original VIP above zero. For example, vip 0 and
                // originalVip 2 with status 0 shows badges in the gray style below, while status 1
                // hides them whatever the VIP values.
                if (safeExParse != null && initInfoBean != null && initInfoBean.getStatus() != 1
                        && (safeExParse.getVip() > 0 || safeExParse.getOriginalVip() > 0)) {
                    iv_vip_image.setVisibility(View.VISIBLE);
                    tv_level.setVisibility(View.VISIBLE);
                    tv_apply_item_level.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams headLayoutParams = (ViewGroup.MarginLayoutParams) iv_apply_item_headPic.getLayoutParams();
                    // When badges show, both avatar views get 3dp side margins and a 9dp top
                    // margin. The params are set back on each view so the new margins take effect.
                    headLayoutParams.setMargins(dpToPx(3), dpToPx(9), dpToPx(3), 0);
                    iv_apply_item_headPic.setLayoutParams(headLayoutParams);

                    ViewGroup.MarginLayoutParams headCircleLayoutParams = (ViewGroup.MarginLayoutParams) civ_apply_item_headPic.getLayoutParams();
                    headCircleLayoutParams.setMargins(dpToPx(3), dpToPx(9), dpToPx(3), 0);
                    civ_apply_item_headPic.setLayoutParams(headCircleLayoutParams);

                    // The gray style is used only when the current VIP is 0 and an original VIP
                    // exists. Any positive current VIP uses the gold style, even if an original
                    // VIP is also set. Each label gets its own fresh "V" builder from
                    // ModelHelpers, so the two texts are built independently.
                    if (safeExParse.getVip() == 0 && safeExParse.getOriginalVip() > 0) {
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                        ModelHelpers.appendOriginalVipToView(safeExParse, new StringBuilder("V"), tv_level);
                        tv_level.setTextColor(getColor(R.color.im_textColor_CCCCCC));
                        tv_apply_item_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        ModelHelpers.appendOriginalVipToView(safeExParse, new StringBuilder("V"), tv_apply_item_level);
                        tv_apply_item_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));

                    } else {
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                        ModelHelpers.appendVipToView(safeExParse, new StringBuilder("V"), tv_level);
                        tv_level.setTextColor(getColor(com.hjq.base.R.color.white));
                        tv_apply_item_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        ModelHelpers.appendVipToView(safeExParse, new StringBuilder("V"), tv_apply_item_level);
                        tv_apply_item_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                } else {
                    // Hiding all three badge views and zeroing the margins undoes the badge layout
                    // a recycled row may carry from an earlier VIP item.
                    iv_vip_image.setVisibility(View.GONE);
                    tv_level.setVisibility(View.GONE);
                    tv_apply_item_level.setVisibility(View.GONE);

                    ViewGroup.MarginLayoutParams headLayoutParams = (ViewGroup.MarginLayoutParams) iv_apply_item_headPic.getLayoutParams();
                    headLayoutParams.setMargins(0, 0, 0, 0);
                    iv_apply_item_headPic.setLayoutParams(headLayoutParams);

                    ViewGroup.MarginLayoutParams headCircleLayoutParams = (ViewGroup.MarginLayoutParams) civ_apply_item_headPic.getLayoutParams();
                    headCircleLayoutParams.setMargins(0, 0, 0, 0);
                    civ_apply_item_headPic.setLayoutParams(headCircleLayoutParams);
                }

            // Only the results 0, 1 and -1 are handled. For any other value, the status text and
            // both buttons keep whatever the previous bind on this holder set. The refuse button
            // is hidden in every handled case, including pending.
            switch (getItem(position).getHandleResult()) {
                // While an application is pending, only the add button shows and the status text
                // is hidden.
                case 0: //wait
                    tv_apply_item_status.setVisibility(View.GONE);
                    sb_apply_item_add.setVisibility(View.VISIBLE);
                    sb_apply_item_refuse.setVisibility(View.GONE);
                    break;
                case 1: //success
                    // An accepted application hides both buttons and shows the added status text
                    // instead.
                    tv_apply_item_status.setText(R.string.s_contact_apply_status_added);
                    tv_apply_item_status.setVisibility(View.VISIBLE);
                    sb_apply_item_add.setVisibility(View.GONE);
                    sb_apply_item_refuse.setVisibility(View.GONE);
                    break;
                case -1:  //refuse
                    // A refused application hides both buttons and shows the refused status text.
                    tv_apply_item_status.setText(R.string.s_contact_apply_status_refuse);
                    tv_apply_item_status.setVisibility(View.VISIBLE);
                    sb_apply_item_add.setVisibility(View.GONE);
                    sb_apply_item_refuse.setVisibility(View.GONE);
                    break;

            }


        }
    }


}
