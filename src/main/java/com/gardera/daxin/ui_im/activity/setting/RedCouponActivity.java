/*
 * Shows the user's red-packet coupons in a pull-to-refresh list, with a header line that
 * highlights the usable-coupon count and a drop-down popup for choosing whether coupons or balance
 * are used first. initView binds the views, wires the adapter and refresh listener, and builds the
 * popup. initData then calls autoRefresh, whose onRefresh callback posts CouponListApi. The
 * success callback closes the spinner, fills the header, stores the unfreezing total for the
 * adapter and help dialog, and switches between the list and the empty view. shiftUse is shared
 * between the popup's item clicks and onClick, which reads it to mark the current choice each time
 * the popup opens.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.redPacket.CouponListApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.adapter.RedCouponAdapter;
import com.gardera.daxin.ui_im.dialog.RedCouponHelpDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the refresh/load-more listener so the SmartRefreshLayout calls back into onRefresh
 * and onLoadMore.
 */
public class RedCouponActivity extends com.gardera.daxin.app.AppActivity
        implements com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener {

    private ImageView iv_coupon_back;
    private com.scwang.smart.refresh.layout.SmartRefreshLayout rl_coupon_refresh;
    private WrapRecyclerView rv_coupon_list;
    private android.widget.RelativeLayout rl_no_result;

    private SettingBar sb_choose_use, sb_my_coupon;
    private android.widget.LinearLayout ll_use_coupon_shift;
    private TextView tv_use_coupon_shift, tv_my_coupon;
    private ImageView iv_use_coupon_shift, iv_red_ask;

    /**
     * Created once in setUpPopup and reused for every opening; the item views below belong to its
     * content view.
     */
    private android.widget.PopupWindow window;
    private android.widget.ImageView iv_first_coupon, iv_first_balance;
    private android.widget.RelativeLayout mCoupon, mBalance;

    private RedCouponAdapter mAdapter;

    /**
     * page starts at 1; onRefresh resets it and onLoadMore advances it.
     */
    private int page = 1, size = 100;

    /**
     * Tells the response callbacks which indicator to close, the load-more footer or the refresh
     * header.
     */
    private boolean isLoadMore = false;

    /**
     * shiftUse is 0 for coupon-first and 1 for balance-first, and is set by the popup items. count
     * holds the total unfreezing count from the last successful response and stays 0 until one
     * arrives.
     */
    private int shiftUse = 0, count = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_red_coupon;
    }

    @Override
    public void initView() {
        iv_coupon_back = findViewById(R.id.iv_coupon_back);
        rl_coupon_refresh = findViewById(R.id.rl_coupon_refresh);
        rv_coupon_list = findViewById(R.id.rv_coupon_list);
        rl_no_result = findViewById(R.id.rl_no_result);
        sb_choose_use = findViewById(R.id.sb_choose_use);
        sb_my_coupon = findViewById(R.id.sb_my_coupon);
        ll_use_coupon_shift = findViewById(R.id.ll_use_coupon_shift);
        tv_use_coupon_shift = findViewById(R.id.tv_use_coupon_shift);
        iv_use_coupon_shift = findViewById(R.id.iv_use_coupon_shift);
        tv_my_coupon = findViewById(R.id.tv_my_coupon);
        iv_red_ask = findViewById(R.id.iv_red_ask);
        setOnClickListener(iv_coupon_back, ll_use_coupon_shift, iv_red_ask);
        mAdapter = new RedCouponAdapter(getContext());
        rv_coupon_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_coupon_list.setAdapter(mAdapter);
        // Load more is disabled on the next line, so in practice only pull-to-refresh or
        // autoRefresh reaches onRefresh.
        rl_coupon_refresh.setOnRefreshLoadMoreListener(this);
        rl_coupon_refresh.setEnableLoadMore(false);
        // Runs after sb_choose_use is bound, because setUpPopup measures that bar's on-screen
        // position to size the popup.
        setUpPopup();
    }

    @Override
    public void initData() {
        com.gardera.daxin.manager.ChargeHintManager.getInstance(this)
                .tryShowChargeHint("activity_coupon");
        // 主动请求刷新
        rl_coupon_refresh.autoRefresh();
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Resets paging and clears isLoadMore so the callback finishes the refresh header rather
        // than the footer.
        page = 1;
        isLoadMore = false;
        getCouponInfo();
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        page++;
        isLoadMore = true;
    }

    private void getCouponInfo() {
        EasyHttp.post(this)
                .api(new CouponListApi())
                .request(new HttpCallbackProxy<HttpData<CouponListApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CouponListApi.Bean> result) {
                        // The indicator is closed before the result is checked, so an error code
                        // still stops the spinner.
                        if (isLoadMore) rl_coupon_refresh.finishLoadMore();
                        else rl_coupon_refresh.finishRefresh();
                        // Only code 200 with a body updates the screen; otherwise the server
                        // message is toasted and the current list stays as it is.
                        if (result.getCode() == 200 && result.getData() != null) {
                            // The count string both fills the template and is the substring
                            // setRedText styles; for example, a count of 3 fills the template and
                            // then that "3" is colored and bolded.
                            setRedText(getString(R.string.s_coupon_can_use, String.valueOf(result.getData().getCanUseCount())),
                                    String.valueOf(result.getData().getCanUseCount()),
                                    tv_my_coupon);
                            List<CouponListApi.CouponsRecord> data = result.getData().getRecords();
                            count = result.getData().getTotalUnfreezingCount();
                            mAdapter.setCount(count);
                            // Records are passed through processCouponData first, and the
                            // emptiness check applies to the processed list.
                            data = RedCouponAdapter.processCouponData(data);
                            if (!data.isEmpty()) {
                                rv_coupon_list.setVisibility(View.VISIBLE);
                                rl_no_result.setVisibility(View.GONE);
                                // Clearing before setData replaces the list instead of appending
                                // to it.
                                mAdapter.clearData();
                                mAdapter.setData(data);
                            } else {
                                // An empty result hides the list and shows the no-result
                                // placeholder.
                                rv_coupon_list.setVisibility(View.GONE);
                                rl_no_result.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toaster.d(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        if (isLoadMore) rl_coupon_refresh.finishLoadMore();
                        else rl_coupon_refresh.finishRefresh();
                        throwable.fillInStackTrace();
                    }
                });
    }

    /**
     * Styles the last literal occurrence of red inside text with the accent color, 16sp and bold,
     * then sets it on textView; an empty red returns before textView is touched.
     */
    private void setRedText(String text, String red, TextView textView) {
        SpannableString spannableString = new SpannableString(text);
        if (TextUtils.isEmpty(red)) {
            return;
        }
        // Pattern.quote makes red match literally, so digits or symbols in it are not read as
        // regex syntax.
        Pattern pattern = Pattern.compile(Pattern.quote(red));
        Matcher matcher = pattern.matcher(text);
        int start = -1, end = -1;
        // The loop keeps only the last match; for text "3 of 3" and red "3", start ends at 5 and
        // end at 6, so only the second "3" is styled.
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }

        // With no match, start stays -1 and the text is set without styling.
        if (start >= 0 && end > start) {
            // 将指定范围设置为红色
            spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.im_textColor_FC5B10)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 将指定范围的字体大小设置为 16sp
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 加粗指定范围
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    /**
     * Inflates the first-use menu, sizes the popup to fill the screen below sb_choose_use, and
     * wires the item and background clicks.
     */
    private void setUpPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.window_coupon_menu, null);

        mCoupon = popupView.findViewById(R.id.rl_first_coupon);
        mBalance = popupView.findViewById(R.id.rl_first_balance);
        iv_first_coupon = popupView.findViewById(R.id.iv_first_coupon);
        iv_first_balance = popupView.findViewById(R.id.iv_first_balance);

        View bg = popupView.findViewById(R.id.ll_bg_popup);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 2000px screen with the bar's bottom at 400px gives a popup height of 1600px,
        // reaching from the bar to the bottom of the screen.
        int screenHeight = displayMetrics.heightPixels;
        // 获取控件的位置
        int[] location = new int[2];
        sb_choose_use.getLocationOnScreen(location);

        // 控件的底部高度
        int controlBottom = location[1] + sb_choose_use.getHeight();

        // 计算剩余高度
        int remainingHeight = screenHeight - controlBottom;


        // Full width and the remaining height; the half-transparent black background dims the list
        // behind the menu.
        window = new android.widget.PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, remainingHeight);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));

        // Outside-touchable and focusable let an outside tap or the back key dismiss the popup,
        // which runs the dismiss listener.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal resets the selector arrow to point right.
                iv_use_coupon_shift.setImageDrawable(getDrawable(R.drawable.icon_right_arrow_black));
            }
        });

        mCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_use_coupon_shift.setText(getString(R.string.s_coupon_first_coupon_menu));
                iv_use_coupon_shift.setImageDrawable(getDrawable(R.drawable.icon_right_arrow_black));
                // Records the choice so the next opening marks the coupon row as selected.
                shiftUse = 0;
                window.dismiss();
            }
        });

        mBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_use_coupon_shift.setText(getString(R.string.s_coupon_first_balance_menu));
                iv_use_coupon_shift.setImageDrawable(getDrawable(R.drawable.icon_right_arrow_black));
                // Records the choice so the next opening marks the balance row as selected.
                shiftUse = 1;
                window.dismiss();
            }
        });

        // Taps on the dimmed area of the popup's own content close it.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_use_coupon_shift.setImageDrawable(getDrawable(R.drawable.icon_recommend_arrow_right));
                window.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == iv_coupon_back) {
            finish();
        } else if (view == ll_use_coupon_shift) {
            // The selector row toggles the popup: a second tap closes it and restores the right
            // arrow.
            if (window.isShowing()) {
                window.dismiss();
                iv_use_coupon_shift.setImageDrawable(getDrawable(R.drawable.icon_right_arrow_black));
            } else {
                iv_use_coupon_shift.setImageDrawable(getDrawable(R.drawable.icon_down_arrow_black));
                // Shows the check mark on the row matching the last choice before the popup
                // appears.
                if (shiftUse == 0) {
                    iv_first_coupon.setVisibility(View.VISIBLE);
                    iv_first_balance.setVisibility(View.INVISIBLE);
                } else {
                    iv_first_coupon.setVisibility(View.INVISIBLE);
                    iv_first_balance.setVisibility(View.VISIBLE);
                }
                // Anchored under sb_choose_use, which matches the height computed from that bar in
                // setUpPopup.
                window.showAsDropDown(sb_choose_use);
            }
        } else if (view == iv_red_ask) {
            // The help dialog receives count from the last successful load, or 0 before any.
            new RedCouponHelpDialog.Builder(this)
                    .seeTitle(true)
                    .setBonusCount(count)
                    .seeSendArea(true)
                    .seeGrabArea(true)
                    .seeBonusArea(true)
                    .show();
        }
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, which Android requires to
     * start an activity outside an existing task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RedCouponActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
