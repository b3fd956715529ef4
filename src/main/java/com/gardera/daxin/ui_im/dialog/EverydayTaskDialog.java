/*
 * Shows a panel with three hint lines, a target line and a finish line, plus buttons to go VIP or
 * learn more. Showing the dialog starts a one-shot Lottie countdown; if it ends while the dialog
 * is still up, the dialog dismisses itself and reports onCancel. A click on the close icon,
 * backdrop, VIP button or learn-more text first cancels that countdown, but only close and
 * backdrop dismiss. The dismiss listener stops the animation and drops its listeners, so a later
 * show starts clean. setFinish highlights the last occurrence of a given substring in red, bold,
 * larger text.
 */
package com.gardera.daxin.ui_im.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *    desc   : VIP专享-每日签到
 */
public final class EverydayTaskDialog {

    /**
     * onConfirm and onDesc must be implemented; onCancel defaults to nothing and is called for
     * close, backdrop and countdown expiry.
     */
    public interface OnListener {

        /**
         * 点击确定
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击关于
         */
        void onDesc(BaseDialog dialog);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}

    }

    public static class Builder
            extends BaseDialog.Builder<Builder>
            implements ClickAction {

        private final FrameLayout bg_mask;
        private final TextView tv_everyday_hint1;
        private final TextView tv_everyday_hint2;
        private final TextView tv_everyday_hint3;
        private final TextView tv_target_amount;
        private final TextView tv_finish_amount;
        private final ShapeButton dialog_go_vip;
        private final TextView tv_learn_more;
        private final AppCompatImageView dialog_close_iv;

        /**
         * Assigned only in the constructor; startCountdown uses flCountdown without a null check,
         * so the layout must contain fl_countdown.
         */
        private FrameLayout flCountdown;
        private LottieAnimationView lottieCountdown;

        @Nullable
        private OnListener mListener;

        public Builder(BaseActivity activity) {
            super(activity);

            setContentView(R.layout.dialog_vip_everyday);

            setAnimStyle(AnimAction.ANIM_IOS);
            // Back press and outside taps can also close the dialog; only the click and countdown
            // paths call the listener's onCancel.
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            bg_mask = findViewById(R.id.bg_mask);
            tv_everyday_hint1 = findViewById(R.id.tv_everyday_hint1);
            tv_everyday_hint2 = findViewById(R.id.tv_everyday_hint2);
            tv_everyday_hint3 = findViewById(R.id.tv_everyday_hint3);
            tv_target_amount = findViewById(R.id.tv_target_amount);
            tv_finish_amount = findViewById(R.id.tv_finish_amount);
            dialog_go_vip = findViewById(R.id.dialog_go_vip);
            tv_learn_more = findViewById(R.id.tv_learn_more);
            dialog_close_iv = findViewById(R.id.dialog_close_iv);

            flCountdown = findViewById(R.id.fl_countdown);
            lottieCountdown = findViewById(R.id.lottie_countdown);

            // 背景点击事件
            setOnClickListener(dialog_go_vip, dialog_close_iv, tv_learn_more, bg_mask);
            // Each show restarts the countdown from the beginning.
            addOnShowListener(new BaseDialog.OnShowListener() {
                @Override
                public void onShow(BaseDialog dialog) {
                   startCountdown();
                }
            });

            // startCountdown adds a new end listener on every show; removing them here keeps a
            // re-shown dialog from stacking callbacks and dismissing or reporting onCancel more
            // than once.
            addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    if (lottieCountdown != null) {
                        lottieCountdown.cancelAnimation();
                        lottieCountdown.removeAllAnimatorListeners();
                    }
                }
            });

        }

        /**
         * Example: hint "3 of 5 done, 3 left" with redText "3" matches twice; the loop keeps the
         * last match, start 13 and end 14, so only the second 3 is styled.
         */
        private void setRedText(String hint, String redText, TextView tv_finish_amount) {
            SpannableString ssb= new SpannableString(hint);
            // Empty or null redText sets the plain text with no styling.
            if (TextUtils.isEmpty(redText)) {
                tv_finish_amount.setText(ssb);
                return;
            }

            // Quoting makes the highlight match literally, so characters such as . or + in it are
            // not treated as regex syntax.
            String pattern = Pattern.quote(redText);
            Matcher matcher = Pattern.compile(pattern).matcher(hint);

            int start = -1;
            int end = -1;

            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }

            // With no match, start stays -1 and the text is set unstyled.
            if (start >= 0 && end > start) {
                ssb.setSpan(new ForegroundColorSpan(getColor(R.color.im_textColor_EA3131)), start, end,  ssb.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The size is 18 in dp because of the true flag.
                ssb.setSpan(new AbsoluteSizeSpan(18, true), start, end, ssb.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, ssb.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_finish_amount.setText(ssb);
        }

        private void startCountdown() {
            flCountdown.setVisibility(View.VISIBLE);
            if (lottieCountdown != null) {
                lottieCountdown.setAnimation(R.raw.countdown);
                // A repeat count of 0 plays the countdown once, so the end callback fires once per
                // show.
                lottieCountdown.setRepeatCount(0);//设置动画重复次数
                lottieCountdown.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The isShowing guard stops an end callback that arrives after the dialog
                        // has already closed from dismissing again or reporting onCancel twice.
                        if (isShowing()) {
                            dismiss();
                            if (mListener != null) {
                                mListener.onCancel(getDialog());
                            }
                        }
                    }
                });
                lottieCountdown.playAnimation();
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // For the close icon and the backdrop: stop the countdown, dismiss, then notify.
            if (id == R.id.dialog_close_iv || id == R.id.bg_mask) {
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                }
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }else if (id == R.id.dialog_go_vip) {
                // The VIP and learn-more paths stop the countdown but leave the dialog open; the
                // listener decides whether to close it.
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                }
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            }  else if (id == R.id.tv_learn_more) {
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                }
                if (mListener != null) {
                    mListener.onDesc(getDialog());
                }
            }

        }

        public Builder setButtonText(String text) {
            dialog_go_vip.setText(text);
            return this;
        }

        public Builder setFinish(String finish, String highlight) {
            setRedText(finish, highlight, tv_finish_amount);
            return this;
        }

        public Builder setHint1(String hint1) {
            tv_everyday_hint1.setText(hint1);
            return this;
        }

        public Builder setHint2(String hint2) {
            tv_everyday_hint2.setText(hint2);
            return this;
        }

        public Builder setHint3(String hint3) {
            tv_everyday_hint3.setText(hint3);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setTarget(String target) {
            tv_target_amount.setText(target);
            return this;
        }

        /**
         * These show methods only hide: false sets GONE and true changes nothing, so a view hidden
         * earlier stays hidden. showButton(false) hides both buttons, which covers what
         * showDetail(false) does.
         */
        public Builder showButton(boolean showButton) {
            if (!showButton) {
                tv_learn_more.setVisibility(View.GONE);
                dialog_go_vip.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder showDetail(boolean showDetail) {
            if (!showDetail) {
                tv_learn_more.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder showFinish(boolean showFinish) {
            if (!showFinish) {
                tv_finish_amount.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder showHint2(boolean showHint2) {
            if (!showHint2) {
                tv_everyday_hint2.setVisibility(View.GONE);
            }
            return this;
        }
    }
}
