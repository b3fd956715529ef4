/*
 * Shows a non-cancelable dialog that lists coupon records and can offer a newbie-group entry and a
 * two-variant newbie guide. The constructor binds the views and then calls setData. setData parses
 * the cached login profile, opens a preference store keyed by the user id, fetches a group id when
 * it is "0", and writes guide flags derived from the coupon types. The constructor then reads
 * those flags, together with the init info's newbieGuide value, to pick guide mode (guideType 0 or
 * 1) or normal mode with a close icon. When the top activity is BrowserActivity the guide is
 * suppressed and guideType becomes -1. Once the dialog is shown, startCountdown either keeps the
 * countdown hidden, shows the first coupon's title, or plays a one-shot Lottie countdown that
 * dismisses the dialog when it ends. Clicks write guide step or skip flags to the same store and
 * forward to OnListener.
 */
package com.gardera.daxin.ui_im.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.group.JoinNewbieGroupApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.adapter.DialogCouponAdapter;
import com.gardera.daxin.ui_im.logic.LoginLogic;

import java.util.List;

/**
 * desc  : 优惠券提示弹窗
 */
public final class CouponHintDialog {

    public static class Builder extends BaseDialog.Builder<Builder> implements ClickAction {

        private final ImageView iv_dialog_head;
        private final WrapRecyclerView rv_coupon_list;
        private final TextView tv_coupon_hint;
        private final TextView tv_coupon_hint2;
        private final ShapeRelativeLayout rl_go_join_group;
        private final AppCompatImageView dialog_close_iv;
        private final LinearLayout ll_guide;
        private final TextView tv_guide_hint;
        private final ShapeButton sb_guide_next;
        private final ShapeButton sb_guide_skip;
        private final AppCompatImageView iv_finger;
        private FrameLayout flCountdown;
        private LottieAnimationView lottieCountdown;
        private final TextView tv_coupon_receive;
        private final TextView tv_countdown_bg;

        private DialogCouponAdapter mAdapter;

        private List<PhoneLoginAPi.CouponsRecord> couponArr;
        private PhoneLoginAPi.Bean loginInfo;

        /**
         * 0 means the full guide (need_guide), 1 means the send guide (need_send_guide), and -1
         * means the guide is suppressed under BrowserActivity. Normal mode leaves the default 0.
         */
        private int guideType = 0;
        private boolean hasBombSend = false;
        private boolean hasBombGrab = false;
        private boolean hasLuckySend = false;
        private boolean hasLuckyGrab = false;
        /**
         * Derived in setData from the coupon types: 3 when both type 1 and type 2 are present, 1
         * when only type 1 is present, otherwise 2. For example, [1,2] gives 3, [1] gives 1, and
         * [2] or [3,5] gives 2.
         */
        private int couponFlag = 0;
        /**
         * "0" means no group is known yet; the join tap refetches in that case instead of
         * reporting the group.
         */
        private String groupId = "0";

        /**
         * Set by setData from the first coupon's title. It chooses between showing that title and
         * playing the countdown animation, and it stops the countdown's end callback from
         * dismissing the dialog.
         */
        private boolean hasCouponTitle = false;
        private boolean showCloseButton = true; // 是否显示关闭按钮

        /**
         * Stays null when no login profile is cached, because setData returns before assigning it.
         */
        private SPUtils spUtils;

        @Nullable
        private OnListener mListener;

        public Builder(BaseActivity activity, boolean showGroupEntry, List<PhoneLoginAPi.CouponsRecord> couponRecords) {
            super(activity);
            setContentView(R.layout.dialog_coupon_hint);
            setAnimStyle(AnimAction.ANIM_IOS);
            // Back presses and outside taps cannot close this dialog; it closes through the close
            // icon, the end of the countdown, or the caller's listener.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            this.couponArr = couponRecords;
            iv_dialog_head = findViewById(R.id.iv_dialog_head);
            rv_coupon_list = findViewById(R.id.rv_coupon_list);
            tv_coupon_hint = findViewById(R.id.tv_coupon_hint);
            tv_coupon_hint2 = findViewById(R.id.tv_coupon_hint2);
            rl_go_join_group = findViewById(R.id.rl_go_join_group);
            dialog_close_iv = findViewById(R.id.dialog_close_iv);
            ll_guide = findViewById(R.id.ll_guide);
            tv_guide_hint = findViewById(R.id.tv_guide_hint);
            sb_guide_next = findViewById(R.id.sb_guide_next);
            sb_guide_skip = findViewById(R.id.sb_guide_skip);
            iv_finger = findViewById(R.id.iv_finger);
            flCountdown = findViewById(R.id.fl_countdown);
            lottieCountdown = findViewById(R.id.lottie_countdown);
            tv_coupon_receive = findViewById(R.id.tv_coupon_receive);
            tv_countdown_bg = findViewById(R.id.tv_countdown_bg);

            setOnClickListener(rl_go_join_group, dialog_close_iv, sb_guide_next, sb_guide_skip);
            // Guide mode hides this entry again further down, whatever the caller passed.
            if (showGroupEntry) {
                rl_go_join_group.setVisibility(View.VISIBLE);
            } else {
                rl_go_join_group.setVisibility(View.GONE);
            }

            mAdapter = new DialogCouponAdapter(activity);
            rv_coupon_list.setLayoutManager(new LinearLayoutManager(activity));
            rv_coupon_list.setAdapter(mAdapter); // 设置适配器

            InitManager.getAcceptLanguage(AppApplication.getInstance());
            iv_dialog_head.setImageDrawable(getResources().getDrawable(R.drawable.bg_dialog_coupon));

            // Must run before the guide block below, because it assigns loginInfo and spUtils and
            // writes the need_guide and need_send_guide flags that the block reads immediately
            // afterwards.
            setData(activity);

            // 优惠券教程
            InitializeApi.Bean initRes = LoginLogic.getInitInfoBean();
            // Under BrowserActivity the guide never shows, and guideType -1 makes the next and
            // skip handlers write no flags.
            if (ActivityManager.getInstance().getTopActivity() instanceof BrowserActivity) {
                ll_guide.setVisibility(View.GONE);
                iv_finger.setVisibility(View.GONE);
                sb_guide_skip.setVisibility(View.GONE);
                dialog_close_iv.setVisibility(View.VISIBLE);
                showCloseButton = true;
                guideType = -1;
            } else {
                if (loginInfo != null) {
                    // spUtils is non-null here because setData assigns it whenever loginInfo is
                    // non-null. need_guide is tested first, so it wins when both flags are set.
                    if (initRes != null && initRes.getNewbieGuide() == 1 && spUtils.getBoolean("need_guide", false)) {
                        ll_guide.setVisibility(View.VISIBLE);
                        iv_finger.setVisibility(View.VISIBLE);
                        sb_guide_skip.setVisibility(View.VISIBLE);
                        dialog_close_iv.setVisibility(View.GONE);
                        rl_go_join_group.setVisibility(View.GONE);
                        // Overrides the showCloseButton = true that setData may have set for a
                        // titled coupon, so in guide mode the close icon stays hidden.
                        showCloseButton = false;

                        GlideApp.with(this.getContext())
                                .load(this.getContext().getDrawable(R.drawable.icon_guide_click))
                                .into(iv_finger);

                        guideType = 0;
                    } else if (initRes != null && initRes.getNewbieGuide() == 1 && spUtils.getBoolean("need_send_guide", false)) {
                        ll_guide.setVisibility(View.VISIBLE);
                        iv_finger.setVisibility(View.VISIBLE);
                        sb_guide_skip.setVisibility(View.VISIBLE);
                        dialog_close_iv.setVisibility(View.GONE);
                        rl_go_join_group.setVisibility(View.GONE);
                        showCloseButton = false;

                        tv_guide_hint.setText(this.getString(R.string.s_guide_send_red));

                        GlideApp.with(this.getContext())
                                .load(this.getContext().getDrawable(R.drawable.icon_guide_click))
                                .into(iv_finger);

                        guideType = 1;
                    } else {//正常
                        ll_guide.setVisibility(View.GONE);
                        iv_finger.setVisibility(View.GONE);
                        sb_guide_skip.setVisibility(View.GONE);
                        dialog_close_iv.setVisibility(View.VISIBLE);
                        showCloseButton = true;
                    }
                } else {//正常
                    ll_guide.setVisibility(View.GONE);
                    iv_finger.setVisibility(View.GONE);
                    sb_guide_skip.setVisibility(View.GONE);
                    dialog_close_iv.setVisibility(View.VISIBLE);
                    showCloseButton = true;
                }
            }
            // Clears the new-coupon marker by storing an empty string; this is skipped when no
            // user store exists.
            if (spUtils != null) {
                spUtils.put("has_new_coupon", "");
            }

            // 在适配器设置完成后调整RecyclerView高度
            rv_coupon_list.post(new Runnable() {
                @Override
                public void run() {
                    adjustRecyclerViewHeight();
                }
            });

            // 添加显示监听器，确保在Dialog显示后再启动动画
            addOnShowListener(new BaseDialog.OnShowListener() {
                @Override
                public void onShow(BaseDialog dialog) {
                    startCountdown();
                }
            });

            // Cancelling and removing listeners on dismiss keeps the end callback from firing
            // against a closed dialog.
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
         * 动态调整RecyclerView高度
         */
        private void adjustRecyclerViewHeight() {
            int itemCount = mAdapter.getItemCount();
            // The cast requires the RecyclerView's parent to be a LinearLayout; any other parent
            // would throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rv_coupon_list.getLayoutParams();

            if (itemCount > 2) {
                // 超过2个item时高度固定为2个item的高度
                // 每个item高度60dp + 间距4dp = 64dp，两个item就是128dp
                float density = getResources().getDisplayMetrics().density;
                int rvPadding = (int) (density * 8); // 8dp
                // The cast applies before doubling. At density 2.625, (int)157.5 = 157 gives 314
                // px, plus (int)21.0 = 21 px of padding, for a height of 335 px.
                int itemHeight = (int) (60 * density) * 2;
                params.height = itemHeight + rvPadding;
                rv_coupon_list.setLayoutParams(params);
                // 启用滚动
                rv_coupon_list.setNestedScrollingEnabled(true);
            } else {
                // 2个或更少item时高度自适应内容
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                rv_coupon_list.setLayoutParams(params);
                // 禁用滚动
                rv_coupon_list.setNestedScrollingEnabled(false);
            }
        }

        /**
         * Runs asynchronously, so groupId stays "0" until the response arrives. A network failure
         * is silent, and only a 200 code with data replaces groupId.
         */
        private void getNewbieGroup() {
            EasyHttp.post(AppApplication.getInstance()).api(new JoinNewbieGroupApi())
                    .request(new OnHttpListener<HttpData<JoinNewbieGroupApi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<JoinNewbieGroupApi.Bean> result) {
                            if (result.getCode() == 200 && result.getData() != null) {
                                groupId = result.getData().getGroupID();
                            } else {
                                Toaster.d(result.getMessage());
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable e) {

                        }
                    });
        }

        private void setData(BaseActivity activity) {
            // Yields null when nothing is cached, and then every later step of this method is
            // skipped.
            loginInfo = (PhoneLoginAPi.Bean) GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            if (loginInfo == null) {
                return;
            }
            // The store name includes the user id, so guide flags are kept per account.
            spUtils = SPUtils.getInstance("sp_userid_" + loginInfo.getId());
            // 获取或创建新手群
            groupId = loginInfo.getGroupID();
            if ("0".equals(groupId)) {
                // The join tap also retries this fetch if it has not yet produced an id.
                getNewbieGroup();
            }

            // With no coupons the method returns before writing any guide flags, and
            // hasCouponTitle stays false, so the countdown plays on show.
            if (couponArr == null || couponArr.isEmpty()) {
                return;
            }

            // 设置数据到适配器
            mAdapter.clearData();
            mAdapter.setData(couponArr);

            // Stays true only when every record is type 5. For example, [5,5] clears need_guide
            // and returns, skipping the title check as well.
            boolean hasAllFiveType = true;
            for (PhoneLoginAPi.CouponsRecord record : couponArr) {
                int type = record.getType();
                if (type == 1) {
                    hasBombSend = true;
                } else if (type == 2) {
                    hasBombGrab = true;
                }

                // 检查item.type是不是全部都是type===5
                if (type != 5) {
                    hasAllFiveType = false;
                }
            }

            // 如果item.type都是type=5，那就把need_guide设置成false
            if (hasAllFiveType) {
                // The third argument false makes SPUtils apply the change asynchronously instead
                // of committing it.
                spUtils.put("need_guide", false, false);
                return;
            }

            // The guide flags and step 0 are written only the first time for each user; later
            // dialogs just recompute couponFlag. For example, on a first open [1] sets
            // need_send_guide, while [2] or [1,2] sets need_guide.
            if (!spUtils.getBoolean("has_opened_coupon_guide", false)) {
                if (hasBombSend && hasBombGrab) {
                    couponFlag = 3;
                    spUtils.put("need_guide", true, false);
                    spUtils.put("need_guide_step", 0, false);
                } else {
                    if (hasBombSend) {
                        couponFlag = 1;
                        spUtils.put("need_send_guide", true, false);
                        spUtils.put("need_send_guide_step", 0, false);
                    } else {
                        // Also reached when neither type 1 nor type 2 is present, for example [3],
                        // which still enables need_guide.
                        couponFlag = 2;
                        spUtils.put("need_guide", true, false);
                        spUtils.put("need_guide_step", 0, false);
                    }
                }
                spUtils.put("has_opened_coupon_guide", true, false);
            } else {
                if (hasBombSend && hasBombGrab) {
                    couponFlag = 3;
                } else if (hasBombSend) {
                    couponFlag = 1;
                } else {
                    couponFlag = 2;
                }
            }
            // 检查第一条优惠券是否有标题
            if (couponArr != null && !couponArr.isEmpty()) {
                PhoneLoginAPi.CouponsRecord firstCoupon = couponArr.get(0);
                if (firstCoupon.getTitle() != null && !firstCoupon.getTitle().isEmpty()) {
                    // 有标题，显示标题并隐藏动画
                    tv_coupon_receive.setText(firstCoupon.getTitle());
                    tv_coupon_receive.setVisibility(View.VISIBLE);
                    hasCouponTitle = true;
                    // The constructor's guide block runs after this and can set showCloseButton
                    // back to false.
                    showCloseButton = true;
                    dialog_close_iv.setVisibility(View.VISIBLE);
                    if (lottieCountdown != null) {
                        lottieCountdown.setVisibility(View.GONE);
                    }
                } else {
                    // 没有标题，显示动画
                    hasCouponTitle = false;
                    if (lottieCountdown != null) {
                        lottieCountdown.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Three outcomes in order: a visible guide hides the countdown frame; a titled coupon
         * shows the frame only when the close button is allowed; otherwise the Lottie countdown
         * plays.
         */
        private void startCountdown() {
            // 如果新手引导可见，隐藏countdown动画并直接返回
            if (ll_guide != null && ll_guide.getVisibility() == View.VISIBLE) {
                // The guide check comes first, so a titled coupon in guide mode never shows the
                // countdown frame.
                flCountdown.setVisibility(View.GONE);
                return;
            }

            // 如果有标题，隐藏动画，直接根据showCloseButton设置关闭按钮
            if (hasCouponTitle) {
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                    lottieCountdown.removeAllAnimatorListeners();
                    lottieCountdown.setVisibility(View.GONE);
                }
                if (flCountdown != null) {
                    // 有标题时按showCloseButton决定flCountdown是否可见
                    flCountdown.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
                }
                if (showCloseButton && dialog_close_iv != null) {
                    tv_countdown_bg.setVisibility(View.VISIBLE);
                    dialog_close_iv.setVisibility(View.VISIBLE);
                }
                return;
            }

            // 确保countdown布局可见
            flCountdown.setVisibility(View.VISIBLE);

            if (lottieCountdown != null) {
                lottieCountdown.setVisibility(View.VISIBLE);
                lottieCountdown.setAnimation(R.raw.countdown);
                // Zero repeats means one playthrough, so the end callback fires only once.
                lottieCountdown.setRepeatCount(0);
                // Clears any listener left from an earlier show so dismiss listeners do not stack
                // up.
                lottieCountdown.removeAllAnimatorListeners();

                // 监听动画结束
                lottieCountdown.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 动画结束后关闭对话框
                        if (!hasCouponTitle && isShowing()) {
                            dismiss();
                        }
                    }
                });
                lottieCountdown.playAnimation();
            }
        }

        @Override
        public void onClick(View v) {
            if (v == dialog_close_iv) {
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                }
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (v == rl_go_join_group) {
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                }
                // When no group id is known, the user sees a toast and must tap again after the
                // refetch; the dialog is not dismissed here.
                if ("0".equals(groupId)) {
                    Toaster.d(this.getString(R.string.s_hint_group_error));
                    getNewbieGroup();
                    return;
                }
                if (mListener != null) {
                    mListener.onConfirm(getDialog(), groupId);
                }
            } else if (v == sb_guide_next) {
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                }
                if (spUtils != null) {
                    if (guideType == 0) {
                        spUtils.put("need_guide_step", 1, false);
                    } else if (guideType == 1) {
                        spUtils.put("need_send_guide_step", 1, false);
                    }
                }
                if (mListener != null) {
                    mListener.onNext(getDialog(), guideType);
                }
            } else if (v == sb_guide_skip) {
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                }
                if (spUtils != null) {
                    if (guideType == 0) {
                        spUtils.put("need_guide", false, false);
                    } else if (guideType == 1) {
                        spUtils.put("need_send_guide", false, false);
                    }
                }
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }

    /**
     * onConfirm carries the newbie group id, and onNext carries the guideType that was active when
     * next was tapped. Only onCancel has a default.
     */
    public interface OnListener {
        void onConfirm(BaseDialog dialog, String groupId);

        default void onCancel(BaseDialog dialog) {
        }

        void onNext(BaseDialog dialog, int guideType);
    }
}
