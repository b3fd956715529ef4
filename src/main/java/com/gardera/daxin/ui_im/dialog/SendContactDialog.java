/*
 * Builds a cancelable dialog that shows two avatars, two names and two optional VIP badges, with a
 * cancel button and a send button. The chainable setters fill the views: the setToUser* methods
 * write the views whose ids contain chat_send, while setSend* and setVip write the views whose ids
 * contain content. Clicks on either button reach onClick. On the first click, onClick builds a
 * join point that holds an instance of the invoker class; that invoker calls back into the inner
 * handler. The inner handler reports the click to the optional OnListener and passes it the
 * dialog, and the builder itself never dismisses.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.gardera.daxin.R;
import com.gardera.daxin.http.glide.GlideApp;

public final class SendContactDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final ImageView iv_chat_send_avatar;
        private final ImageView iv_vip_image;
        private final ImageView iv_content_avatar;
        private final ImageView iv_content_vip_image;
        private final TextView tv_content_name;
        private final TextView tv_chat_send_name;
        private final TextView tv_chat_send_level;
        private final TextView tv_content_level;

        private final ShapeRelativeLayout rl_send_cancel;
        private final ShapeRelativeLayout rl_send_card;

        /**
         * Stays null until setListener is called, and a click with no listener does nothing, so
         * the dialog stays open.
         */
        @Nullable
        private OnListener mListener;

        /**
         * Volatile so that a thread which sees a non-null value also sees the join point fully
         * configured, as the double-checked locking in onClick needs.
         */
        private volatile AndroidAopJoinPoint onClick$$3955967861a839489d5a83017f9d6791$$AndroidAOPField;

        public Builder(Context context) {
            super(context);
            // Must come before the findViewById calls, because they look up ids in this layout.
            setContentView(R.layout.dialog_send_contact_card);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            iv_chat_send_avatar = findViewById(R.id.iv_chat_send_avatar);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            iv_content_avatar = findViewById(R.id.iv_content_avatar);
            iv_content_vip_image = findViewById(R.id.iv_content_vip_image);
            tv_content_name = findViewById(R.id.tv_content_name);
            tv_chat_send_name = findViewById(R.id.tv_chat_send_name);
            rl_send_cancel = findViewById(R.id.rl_send_cancel);
            rl_send_card = findViewById(R.id.rl_send_card);
            tv_chat_send_level = findViewById(R.id.tv_chat_send_level);
            tv_content_level = findViewById(R.id.tv_content_level);
            // Registers the builder as the click target for both buttons, which routes their taps
            // into onClick.
            setOnClickListener(rl_send_cancel, rl_send_card);
        }

        /**
         * Nothing changes when isHideVip is true or both levels are 0 or below, so the badge views
         * keep whatever visibility the layout gives them. With vipLevel 0 and sVipLevel 3, the
         * gray drawables are used and the text reads "V3". With vipLevel 2 and sVipLevel 5, the
         * else branch runs, so the vipLevel wins and the text reads "V2".
         */
        public Builder setToUserVip(int vipLevel, int sVipLevel, boolean isHideVip) {
            if (!isHideVip) {
                // 显示会员标识
                if (vipLevel > 0 || sVipLevel > 0) {

                    iv_vip_image.setVisibility(View.VISIBLE);
                    tv_chat_send_level.setVisibility(View.VISIBLE);

                    // 当灰色VIP等级大于0，普通VIP等级等于0时，显示灰色VIP
                    if (sVipLevel > 0 && vipLevel == 0) {
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                        tv_chat_send_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        tv_chat_send_level.setText("V" + sVipLevel);
                        tv_chat_send_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                    } else {
                        // 当VIP等级大于0时，显示正常VIP
                        tv_chat_send_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        tv_chat_send_level.setText("V" + vipLevel);
                        tv_chat_send_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                }
            }
            return this;
        }

        /**
         * Applies the same rules as setToUserVip, but to iv_content_vip_image and
         * tv_content_level. For example, vipLevel 0 and sVipLevel 1 give the gray "V1".
         */
        public Builder setVip(int vipLevel, int sVipLevel, boolean isHideVip) {
            if (!isHideVip) {
                // 显示会员标识
                if (vipLevel > 0 || sVipLevel > 0) {

                    iv_content_vip_image.setVisibility(View.VISIBLE);
                    tv_content_level.setVisibility(View.VISIBLE);

                    // 当灰色VIP等级大于0，普通VIP等级等于0时，显示灰色VIP
                    if (sVipLevel > 0 && vipLevel == 0) {
                        iv_content_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                        tv_content_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        tv_content_level.setText("V" + sVipLevel);
                        tv_content_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                    } else {
                        // 当VIP等级大于0时，显示正常VIP
                        tv_content_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        tv_content_level.setText("V" + vipLevel);
                        tv_content_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                }
            }
            return this;
        }

        /**
         * Writes tv_content_name, which belongs to the content group and not to the chat_send
         * group.
         */
        public Builder setSendName(String name) {
            tv_content_name.setText(name);
            return this;
        }


        /**
         * Writes tv_chat_send_name, which is the text view of the chat_send group.
         */
        public Builder setToUserName(String name) {
            tv_chat_send_name.setText(name);
            return this;
        }


        /**
         * The name argument is the model that Glide loads. The image is center-cropped to fill the
         * view first and then circle-cropped, and icon_default_avatar is shown if the load fails.
         */
        public Builder setSendAvatarUrl(String name) {

            // 加载头像
            GlideApp.with(getContext())
                    .load(name)
                    .transform(new MultiTransformation<>(
                            new CenterCrop(),
                            new CircleCrop()))
                    .error(R.drawable.icon_default_avatar)
                    .into(iv_content_avatar);

            return this;
        }

        /**
         * Uses the same load and transform chain as setSendAvatarUrl, but the target is
         * iv_chat_send_avatar.
         */
        public Builder setToUserAvatarUrl(String name) {

            // 加载头像
            GlideApp.with(getContext())
                    .load(name)
                    .transform(new MultiTransformation<>(
                            new CenterCrop(),
                            new CircleCrop()))
                    .error(R.drawable.icon_default_avatar)
                    .into(iv_chat_send_avatar);

            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        @AopKeep(keepName = "onClick")
        @SingleClick(1000L)
        public void onClick(View view) {
            // 点击经由 AOP 切点分发，以便 @SingleClick 防抖
            if (onClick$$3955967861a839489d5a83017f9d6791$$AndroidAOPField == null) {
                // The second null check inside the lock makes sure that two threads racing on the
                // first click still build only one join point.
                synchronized (this) {
                    if (onClick$$3955967861a839489d5a83017f9d6791$$AndroidAOPField == null) {
                        // The join point names the inner handler by its exact string, so renaming
                        // that method requires changing this string as well.
                        AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_SendContactDialog$Builder$Invoke546c03186afa2f45e5b8b7ef3142ae9a",
                                Builder.class, "onClick", "onClick$$3955967861a839489d5a83017f9d6791$$AndroidAOP", this);
                        point.k = new String[0];
                        point.c_3 = new Class[]{View.class};
                        point.e = new String[]{"view"};
                        point.d = void.class;
                        point.c(new SendContactDialog$Builder$Invoke546c03186afa2f45e5b8b7ef3142ae9a());
                        // The field is published only after every property and the invoker are
                        // set, so a reader never sees a half-configured point.
                        onClick$$3955967861a839489d5a83017f9d6791$$AndroidAOPField = point;
                    }
                }
            }
            // The view is wrapped as element 0 of the array because the invoker reads params[0]
            // and casts it to View.
            onClick$$3955967861a839489d5a83017f9d6791$$AndroidAOPField.b(new Object[]{view});
        }

        /**
         * The keepName matches the method-name string given to the join point in onClick.
         */
        @AopKeep(keepName = "onClick$$3955967861a839489d5a83017f9d6791$$AndroidAOP")
        public final void onClick$$3955967861a839489d5a83017f9d6791$$AndroidAOP(View view) {
            // Matches by reference against the two buttons, so clicks from any other view are
            // ignored.
            if (view == rl_send_cancel) {
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (view == rl_send_card) {
                if (mListener != null) {
                    mListener.onCompleted(getDialog());
                }
            }
        }
    }

    /**
     * Both callbacks are abstract, so every implementer must handle both cancel and send.
     */
    public interface OnListener {

        /**
         * 点击取消按钮回调
         */
        void onCancel(BaseDialog dialog);

        /**
         * 点击确定按钮回调
         */
        void onCompleted(BaseDialog dialog);
    }
}
