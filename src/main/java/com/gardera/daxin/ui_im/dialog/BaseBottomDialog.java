/*
 * Builds a bottom-anchored dialog with a text title or an avatar, content, an optional menu row
 * and cancel/confirm buttons. Each setter changes one bound view and returns the builder for
 * chaining. Taps on cancel, confirm and menu are forwarded to the OnListener. The dialog never
 * dismisses itself on these taps, so the listener decides whether to close it.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.widget.CircleTextImage;

/**
 *    底部提示框
 */
public final class BaseBottomDialog {

    /**
     * All views are bound in the constructor, so every setter may be called in any order before
     * show.
     */
    public static class Builder  extends BaseDialog.Builder<Builder> {

        private final TextView mTitleView;
        private final TextView mContentView;
        private final TextView mMenuView;
        private final View mMenuLine;
        private final ShapeButton mCancelView;
        private final TextView mConfirmView;
        private final CircleTextImage mImgTitle;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_bottom_base);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.BOTTOM);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            mTitleView = findViewById(R.id.tv_dialog_title);
            mImgTitle = findViewById(R.id.iv_dialog_title);
            mContentView = findViewById(R.id.tv_dialog_content);

            mMenuView = findViewById(R.id.tv_dialog_menu);
            mMenuLine = findViewById(R.id.menu_line);

            mCancelView = findViewById(R.id.sb_cancel);
            mConfirmView = findViewById(R.id.tv_dialog_confirm);

            // Only these three views reach onClick; the title, avatar and content views are not
            // clickable through this builder.
            setOnClickListener(mCancelView, mConfirmView, mMenuView);

        }

        public Builder setTitle(CharSequence text){
            mTitleView.setText(text);
            return this;
        }
        public Builder setContent(CharSequence id){
            mContentView.setText(id);
            return this;
        }
        public Builder setCancel(CharSequence cancel){
            mCancelView.setText(cancel);
            return this;
        }

        public Builder setConfirm(CharSequence confirm){
            mConfirmView.setText(confirm);
            return this;
        }

        /**
         * Passing true hides the cancel button; false leaves its current visibility unchanged and
         * cannot bring it back once hidden.
         */
        public Builder setNoCancel(boolean isCancel){
            if(isCancel){
                mCancelView.setVisibility(View.GONE);
            }
            return this;
        }

        //设置头像
        public Builder setImageTitle(boolean isCircleImage, String imageUrl, String userNick){
            // With isCircleImage false the call changes nothing. With it true, the text title is
            // hidden in favour of the avatar view.
            if(isCircleImage){
                mTitleView.setVisibility(View.GONE);
                mImgTitle.setVisibility(View.VISIBLE);
                // With no image URL, the avatar shows text derived from the user nick instead of a
                // picture.
                if(TextUtils.isEmpty(imageUrl)){
                    mImgTitle.setText4CircleImage(userNick);
                }else{
                    // The image is center-cropped first and then circle-cropped, so non-square
                    // photos fill the circle. On a load failure the default avatar drawable is
                    // shown.
                    GlideApp.with(getContext())
                            .load(imageUrl)
                            .error(getDrawable(R.drawable.icon_default_avatar))
                            .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                            .into(mImgTitle);
                }
            }
            return this;
        }

        public Builder setMenuButton(String text){
            // Null or empty text leaves both the menu view and its divider as the layout defines
            // them; otherwise both are made visible together.
            if(!TextUtils.isEmpty(text)){
                mMenuView.setVisibility(View.VISIBLE);
                mMenuLine.setVisibility(View.VISIBLE);
                mMenuView.setText(text);
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * With no listener set, every tap is ignored, and because nothing here dismisses the
         * dialog, it stays open.
         */
        @Override
        public void onClick(View view) {
            if(view == mCancelView){
                if(mListener != null){
                    mListener.onCancel(getDialog());
                }
            }else if(view == mConfirmView){
                if(mListener != null){
                    mListener.onConfirm(getDialog());
                }
            }else if(view == mMenuView){
                if(mListener != null){
                    mListener.onMenu(getDialog());
                }
            }
        }
    }

    /**
     * onConfirm and onMenu must both be implemented; only onCancel has an empty default.
     */
    public interface OnListener {

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击菜单时回调
         */
        void onMenu(BaseDialog dialog);

    }
}
