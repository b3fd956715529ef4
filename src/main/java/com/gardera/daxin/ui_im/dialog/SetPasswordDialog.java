/*
 * Shows a centered, cancelable dialog with a go-setting button and a cancel button, and reports
 * taps on go-setting through OnListener.onConfirm. Each time the dialog is shown, it may add a
 * newbie guide overlay that highlights ll_ui_container. The overlay appears only when the init
 * info has newbieGuide equal to 1 and the per-user preferences have need_send_guide set to true
 * and need_send_guide_step equal to 7. Moving on from the guide stores step 8 and then runs the
 * same path as tapping go-setting. Skipping the guide clears need_send_guide instead.
 */
package com.gardera.daxin.ui_im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.GuideView;

public final class SetPasswordDialog {

    public static class Builder
            extends BaseDialog.Builder<Builder>
            implements ClickAction {

        private final ShapeRelativeLayout rl_base_cancel;
        private final View view_line;
        private final ShapeRelativeLayout rl_go_setting;
        private final LinearLayout ll_ui_container;
        /**
         * A per-user preference store named "sp_userid_" plus the user id. The guide flags live in
         * this store, so they differ from one account to another.
         */
        private SPUtils spUtils;
        /**
         * Non-null while an overlay exists. Each guide callback resets it to null, which lets a
         * later showGuide call build a new one.
         */
        private GuideView guideView;

        @Nullable
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_set_pay_password);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);
            setCancelable(true);
            rl_go_setting = findViewById(R.id.rl_go_setting);
            ll_ui_container = findViewById(R.id.ll_ui_container);
            rl_base_cancel = findViewById(R.id.rl_base_cancel);
            view_line = findViewById(R.id.view_line);
            setOnClickListener(rl_go_setting, rl_base_cancel);

            // The init bean is captured once, when the builder is constructed. A null bean means
            // the guide is never shown.
            InitializeApi.Bean bean = LoginLogic.getInitInfoBean();
            spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
            // The guide is created after the dialog is showing, because showGuide needs the
            // content view's screen position and the dialog window. For example, with newbieGuide
            // 1, need_send_guide true and step 7 the guide appears, and with step 8 it does not.
            addOnShowListener(new BaseDialog.OnShowListener() {
                @Override
                public void onShow(BaseDialog dialog) {
                    if (bean != null && 1 == bean.getNewbieGuide()) {
                        if (spUtils.getBoolean("need_send_guide", false)) {
                            if (spUtils.getInt("need_send_guide_step", 0) == 7) {
                                showGuide();
                            }
                        }
                    }
                }
            });
        }

        /**
         * Hides the cancel button and its divider only when the argument is true; passing false
         * leaves both as they are.
         */
        public Builder setNoCancel(boolean noCancel){
            if (noCancel){
                rl_base_cancel.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
            }
            return this;
        }


        @Override
        public void onClick(View view) {
            // Cancel dismisses the dialog without calling onCancel. Go-setting calls onConfirm but
            // leaves dismissing to the listener.
            if (view == rl_base_cancel) {
                dismiss();
            } else if (view == rl_go_setting) {
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            }
        }

        /**
         * 设置监听
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Returns early if an overlay already exists, so repeated show events do not stack guides.
         */
        public void showGuide() {
            if (guideView != null) {
                LogUtil.e("GuideView", "guideView已经存在");
                return;
            }

            // The content view's on-screen y position is passed to the guide as its vertical
            // offset, while the horizontal offset is 0.
            int[] location = new int[2];
            getDialog().getContentView().getLocationOnScreen(location);
            float offset_Y = (float) location[1];
            guideView = new GuideView(getContext(), ll_ui_container);
            guideView.setOffset(0, offset_Y)
                    .setHintText(getString(R.string.s_guide_set_password))
                    .setHintPosition(GuideView.HintPosition.BELOW)
                    .setRippleEnabled(false)
                    .setShowFingerOnHole(true)
                    .setFingerPosition(GuideView.FingerPosition.BOTTOM_CENTER)
                    .showNextButton(false)
                    .setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void onNext() {
                            // 点击下一步
                            LogUtil.e("GuideView", "点击了下一步");
                            // Clears the overlay first, then records step 8 so that the check for
                            // step 7 fails on later shows, and then acts as a tap on go-setting.
                            // The false flag makes SPUtils write with apply rather than commit.
                            guideView.dismiss();
                            guideView = null;

                            if (spUtils != null) {
                                spUtils.put("need_send_guide_step", 8, false);
                            }
                            onClick(rl_go_setting);
                        }

                        @Override
                        public void onSkip() {
                            // 点击跳过，清除所有引导
                            LogUtil.e("GuideView", "点击了跳过");
                            // Clearing need_send_guide disables the guide on future shows,
                            // whatever the step is, and the setting action is not triggered.
                            guideView.dismiss();
                            guideView = null;
                            if (spUtils != null) {
                                spUtils.put("need_send_guide", false, false);
                            }
                        }

                        @Override
                        public void onTargetClick() {
                            // 点击高亮区域，直接进入下一步
                            LogUtil.e("GuideView", "点击了高亮区域");
                            // Behaves like onNext: it stores step 8 and then performs the
                            // go-setting action.
                            guideView.dismiss();
                            guideView = null;
                            if (spUtils != null) {
                                spUtils.put("need_send_guide_step", 8, false);
                            }
                            onClick(rl_go_setting);
                        }
                    });

            // 获取Dialog，并在Dialog窗口添加GuideView的容器DecorView
            final Dialog dialog = getDialog();
            // The overlay is attached to the dialog window's decor view, so it covers the whole
            // dialog window.
            if (dialog != null && dialog.getWindow() != null) {
                ViewGroup dialogDecorView = (ViewGroup) dialog.getWindow().getDecorView();
                dialogDecorView.addView(guideView);
                LogUtil.d("GuideView", "GuideView已添加到Dialog的DecorView，child count: " + dialogDecorView.getChildCount());
                LogUtil.d("GuideView", "GuideView已添加，child count: " + dialogDecorView.getChildCount());
            }

        }
    }

    public interface OnListener {

        /**
         * 点击确定按钮回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消按钮回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
