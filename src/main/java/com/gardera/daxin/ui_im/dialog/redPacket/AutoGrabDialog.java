/*
 * Lets the user choose an amount and a count for one group, shows the resulting total, and posts
 * the choice through AutoGrabApi. The amount comes from a two-column grid and the count from three
 * preset tabs or a typed number. The constructor wires the views and then calls setData. setData
 * loads the user's info over HTTP, which supplies the ratio, max return and preset counts. It then
 * loads the group's info from the OpenIM SDK to fill the grid. Selection state lives in the
 * Builder fields selectAmount, selectCount and selectIndex, and each change feeds calTotal;
 * confirming runs startTask, which reports back through OnListener.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.toast.Toaster;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.redPacket.AutoGrabApi;
import com.gardera.daxin.http.api_im.redPacket.RedPacketListApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.adapter.AutoGrabAdapter;
import com.gardera.daxin.ui_im.bean.SendRedPacketMoney;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.AvatarGenerator;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;


import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.GroupInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds only the listener interface and the Builder; all state and behavior live in Builder.
 */
public final class AutoGrabDialog {

    /**
     * Callbacks for the host. Nothing in the Builder dismisses the dialog, so closing it on cancel
     * or after a successful request is left to these methods.
     */
    public interface OnListener {

        /**
         * 点击取消
         */
        void onCancel(BaseDialog dialog);

        /**
         * 点击确定
         */
        void onConfirm(BaseDialog dialog);
    }

    /**
     * Builds the dialog and owns its selection state; the constructor registers the confirm,
     * cancel and three count-tab views for onClick.
     */
    public static class Builder
            extends BaseDialog.Builder<Builder> implements ClickAction {

        /**
         * Index 0 to 2 of the selected count tab. setData also uses it as the first selected
         * position in the amount grid, so both start on their first entry.
         */
        private int selectIndex = 0;
        /**
         * Count sent as the custody count. It comes from the selected tab's hostList value or,
         * when the custom field has text, from that number. It starts at 0, so a total computed
         * before a tab is applied is zero.
         */
        private long selectCount = 0;
        /**
         * Chosen amount as a decimal string; it stays empty until setData or the adapter provides
         * one, and startTask sends nothing while it is empty.
         */
        private String selectAmount = "";
        private String groupId = "";
        /**
         * Fed only from the group callback in setData; its selection callback writes selectAmount.
         */
        private AutoGrabAdapter mAdapter;
        private RecyclerView rv_amount_list;
        private ShapeLinearLayout ll_number_item1;
        private ShapeLinearLayout ll_number_item2;
        private ShapeLinearLayout ll_number_item3;
        private TextView tv_number_item1;
        private TextView tv_number_item2;
        private TextView tv_number_item3;
        private ClearEditText et_custom_number;
        private TextView tv_total_amount;
        private ShapeRelativeLayout rl_auto_cancel;
        private ShapeRelativeLayout rl_auto_confirm;
        /**
         * Funding ratio and max return from the user info, kept as strings; while one is empty,
         * calTotal skips that factor.
         */
        private String Ratio = "";
        private String maxReturn = "";
        // 总金额
        private BigDecimal total ;
        /**
         * First entry in the init info's games whose type is 1; its max limits fill the grid when
         * the group defines no amounts.
         */
        private InitializeApi.IMConfig redPacketConfig = null;
        /**
         * User info loaded by setData. While it is null, the custom-count watcher ignores typed
         * numbers and reapplies the selected tab instead.
         */
        private PhoneLoginAPi.Bean bean;
        /**
         * Amounts parsed from the group's ex data; when this list is non-empty it takes precedence
         * over redPacketConfig.
         */
        private List<Integer> amountList = null;

        private List<SendRedPacketMoney> moneyList = new ArrayList<>();
        /**
         * Preset counts split from the user's hosted number string. It is empty until setData
         * succeeds, so setClickTab does nothing before then.
         */
        private List<String> hostList = new ArrayList<>();
        private final AtomicBoolean isRequesting = new AtomicBoolean(false);
        /**
         * Preferences scoped to the logged-in user's id; startTask stores the last confirmed count
         * here.
         */
        private final SPUtils spUtils;
        @Nullable
        private OnListener mListener;

        /**
         * groupId must be a numeric string, because startTask parses it as an int and setData
         * matches it against OpenIM group ids. The view lookups follow setContentView, and setData
         * runs last so the adapter exists before its data arrives.
         */
        public Builder(Context context, String groupId) {
            super(context);
            this.groupId = groupId;
            setContentView(R.layout.dialog_auto_ready);
            setAnimStyle(AnimAction.ANIM_IOS);
            setCancelable(true);


            rv_amount_list = findViewById(R.id.rv_amount_list);
            ll_number_item1 = findViewById(R.id.ll_number_item1);
            ll_number_item2 = findViewById(R.id.ll_number_item2);
            ll_number_item3 = findViewById(R.id.ll_number_item3);
            tv_number_item1 = findViewById(R.id.tv_number_item1);
            tv_number_item2 = findViewById(R.id.tv_number_item2);
            tv_number_item3 = findViewById(R.id.tv_number_item3);
            et_custom_number = findViewById(R.id.et_custom_number);
            tv_total_amount = findViewById(R.id.tv_total_amount);
            rl_auto_cancel = findViewById(R.id.rl_auto_cancel);
            rl_auto_confirm = findViewById(R.id.rl_auto_confirm);
            setOnClickListener(rl_auto_cancel, rl_auto_confirm, ll_number_item1, ll_number_item2, ll_number_item3);

            // The file name embeds the user id, so each account keeps its own saved count.
            spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());

            et_custom_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {

                    // Each change schedules its own check 300 ms later. An empty field, or one
                    // typed before the user info has loaded, falls back to the selected tab's
                    // count; otherwise the number becomes the count directly. Example: typing 12
                    // with amount 5 gives count 12 and a base of 5 × 12 = 60 before the ratio and
                    // max return apply.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bean != null && !TextUtils.isEmpty(s)) {
                                // Typed digits replace the tab's count; the tab highlight stays,
                                // but the total follows the typed number.
                                selectCount = Long.parseLong(s.toString());
                                calTotal(selectAmount, s.toString());
                            } else {
                                setClickTab();
                            }
                        }
                    }, 300);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // 设置 2 列的网格布局
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            // Two columns means the grid has half the item count in rows, rounded up;
            // adjustRecyclerViewHeight relies on this.
            rv_amount_list.setLayoutManager(layoutManager);

            // 设置适配器
            mAdapter = new AutoGrabAdapter(context);

            // 设置金额选择的监听
            mAdapter.setOnAmountCountListener(new AutoGrabAdapter.OnAmountCountListener() {
                @Override
                public void onAmountCount(String amount) {
                    // Tapping an amount replaces selectAmount and recomputes with the current
                    // count, which is still 0 if no tab has been applied yet.
                    selectAmount = amount;
                    calTotal(selectAmount, String.valueOf(selectCount));
                }
            });

            rv_amount_list.setAdapter(mAdapter);
            // Starts the user-info request; the grid stays empty until both that request and the
            // group lookup succeed.
            setData();
        }

        /**
         * Sizes the grid after its data is set. Up to six items wrap their content and scroll with
         * the page, while seven or more get a fixed height of three 54 dp rows. Example: 7 items
         * give ceil(7 / 2.0) = 4 rows, and min(4, 3) × 54 = 162 dp. With 5 items the computed
         * height goes unused and the list wraps.
         */
        private void adjustRecyclerViewHeight() {
            int itemCount = mAdapter.getItemCount();

            // 没有数据时隐藏列表
            if (itemCount == 0) {
                rv_amount_list.setVisibility(View.GONE);
                return;
            }

            // 显示 RecyclerView
            rv_amount_list.setVisibility(View.VISIBLE);

            // 计算总行数
            int rows = (int) Math.ceil(itemCount / 2.0);

            // 根据行数计算高度：每行54dp，最多3行（162dp）
            int heightDp = Math.min(rows, 3) * 54;
            // 转换为像素
            int heightPx = AvatarGenerator.dpToPx(getContext(), heightDp);

            // 调整 RecyclerView 高度
            ViewGroup.LayoutParams params = rv_amount_list.getLayoutParams();

            if (itemCount <= 6) {
                // 0~6条：高度自适应，避免出现滚动条
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // 嵌套全局滚动
                rv_amount_list.setNestedScrollingEnabled(false);
            } else {
                // 7条及以上：设置固定高度实现滚动
                params.height = heightPx;
                // 允许独立滚动
                rv_amount_list.setNestedScrollingEnabled(true);
            }

            rv_amount_list.setLayoutParams(params);

            // 请求重新布局
            rv_amount_list.requestLayout();
        }

        /**
         * Computes amount × count, then multiplies by Ratio and by maxReturn when each is
         * non-empty. Example: amount 10, count 5, Ratio 1.5 and maxReturn 2 give 50, then 75, then
         * 150. If either input is empty it returns without touching the label.
         */
        private void calTotal(String amount, String count) {
            if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(count)){
                return;
            }
            // Both strings must be decimal numbers; BigDecimal throws NumberFormatException
            // otherwise.
            BigDecimal amountB = new BigDecimal(amount);
            BigDecimal countB = new BigDecimal(count);

            BigDecimal ratioB = TextUtils.isEmpty(Ratio) ? null : new BigDecimal(Ratio);
            BigDecimal maxReturnB = TextUtils.isEmpty(maxReturn) ? null : new BigDecimal(maxReturn);

            total = amountB.multiply(countB);
            if (ratioB != null) {
                total = total.multiply(ratioB);
            }
            if (maxReturnB != null) {
                total = total.multiply(maxReturnB);
            }
            // The BigDecimal is converted to a float before it reaches the formatter.
            tv_total_amount.setText(CurrencyFormatter.formatPhpAmount(total.floatValue(), false));
        }

        /**
         * Applies the tab at selectIndex. It takes that tab's count from hostList, clears the
         * custom field, and gives the tab the accent fill, stroke, shadow and white text. The
         * other two tabs are reset to plain white with dark text, and the total is recomputed. If
         * the field held text, clearing it fires the watcher, which then calls setClickTab again
         * after 300 ms.
         */
        private void setClickTab() {
            // Does nothing until hostList holds at least selectIndex + 1 values.
            if (hostList.size() <= selectIndex) {
                return;
            }
            // hostList entries must parse as whole numbers, or Long.parseLong throws.
            selectCount = Long.parseLong(hostList.get(selectIndex));
            et_custom_number.setText("");
            // Any index other than 0 or 1 is treated as the third tab.
            if (selectIndex == 0) {
                ll_number_item1.getShapeDrawableBuilder()
                        .setSolidColor(getColor(R.color.im_bg_FC8122))
                        .setStrokeSize(AvatarGenerator.dpToPx(getContext(), 1))
                        .setStrokeColor(getColor(R.color.im_strokeColor_FFE5A1))
                        .setShadowColor(getColor(R.color.im_strokeColor_FC8122))
                        .setShadowOffsetY(AvatarGenerator.dpToPx(getContext(), 1))
                        .setShadowSize(AvatarGenerator.dpToPx(getContext(), 1))
                        .intoBackground();

                ll_number_item2.getShapeDrawableBuilder()
                        .setSolidColor(getColor(com.hjq.base.R.color.white))
                        .setStrokeSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .setStrokeColor(getColor(com.hjq.base.R.color.white))
                        .setShadowColor(getColor(com.hjq.base.R.color.white))
                        .setShadowOffsetY(AvatarGenerator.dpToPx(getContext(), 0))
                        .setShadowSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .intoBackground();
                ll_number_item3.getShapeDrawableBuilder()
                        .setSolidColor(getColor(com.hjq.base.R.color.white))
                        .setStrokeSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .setStrokeColor(getColor(com.hjq.base.R.color.white))
                        .setShadowColor(getColor(com.hjq.base.R.color.white))
                        .setShadowOffsetY(AvatarGenerator.dpToPx(getContext(), 0))
                        .setShadowSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .intoBackground();
                tv_number_item1.setTextColor(Color.WHITE);
                tv_number_item2.setTextColor(getColor(R.color.im_textColor_222));
                tv_number_item3.setTextColor(getColor(R.color.im_textColor_222));


            } else if (selectIndex == 1) {
                ll_number_item2.getShapeDrawableBuilder()
                        .setSolidColor(getColor(R.color.im_bg_FC8122))
                        .setStrokeSize(AvatarGenerator.dpToPx(getContext(), 1))
                        .setStrokeColor(getColor(R.color.im_strokeColor_FFE5A1))
                        .setShadowColor(getColor(R.color.im_strokeColor_FC8122))
                        .setShadowOffsetY(AvatarGenerator.dpToPx(getContext(), 1))
                        .setShadowSize(AvatarGenerator.dpToPx(getContext(), 1))
                        .intoBackground();
                ll_number_item1.getShapeDrawableBuilder()
                        .setSolidColor(getColor(com.hjq.base.R.color.white))
                        .setStrokeSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .setStrokeColor(getColor(com.hjq.base.R.color.white))
                        .setShadowColor(getColor(com.hjq.base.R.color.white))
                        .setShadowOffsetY(AvatarGenerator.dpToPx(getContext(), 0))
                        .setShadowSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .intoBackground();
                ll_number_item3.getShapeDrawableBuilder()
                        .setSolidColor(getColor(com.hjq.base.R.color.white))
                        .setStrokeSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .setStrokeColor(getColor(com.hjq.base.R.color.white))
                        .setShadowColor(getColor(com.hjq.base.R.color.white))
                        .setShadowOffsetY(AvatarGenerator.dpToPx(getContext(), 0))
                        .setShadowSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .intoBackground();
                tv_number_item1.setTextColor(getColor(R.color.im_textColor_222));
                tv_number_item2.setTextColor(Color.WHITE);
                tv_number_item3.setTextColor(getColor(R.color.im_textColor_222));


            } else {
                ll_number_item3.getShapeDrawableBuilder()
                        .setSolidColor(getColor(R.color.im_bg_FC8122))
                        .setStrokeSize(AvatarGenerator.dpToPx(getContext(), 1))
                        .setStrokeColor(getColor(R.color.im_strokeColor_FFE5A1))
                        .setShadowColor(getColor(R.color.im_strokeColor_FC8122))
                        .setShadowOffsetY(AvatarGenerator.dpToPx(getContext(), 1))
                        .setShadowSize(AvatarGenerator.dpToPx(getContext(), 1))
                        .intoBackground();

                ll_number_item1.getShapeDrawableBuilder()
                        .setSolidColor(getColor(com.hjq.base.R.color.white))
                        .setStrokeSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .setStrokeColor(getColor(com.hjq.base.R.color.white))
                        .setShadowColor(getColor(com.hjq.base.R.color.white))
                        .setShadowOffsetY(AvatarGenerator.dpToPx(getContext(), 0))
                        .setShadowSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .intoBackground();
                ll_number_item2.getShapeDrawableBuilder()
                        .setSolidColor(getColor(com.hjq.base.R.color.white))
                        .setStrokeSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .setStrokeColor(getColor(com.hjq.base.R.color.white))
                        .setShadowColor(getColor(com.hjq.base.R.color.white))
                        .setShadowOffsetY(AvatarGenerator.dpToPx(getContext(), 0))
                        .setShadowSize(AvatarGenerator.dpToPx(getContext(), 0))
                        .intoBackground();

                tv_number_item1.setTextColor(getColor(R.color.im_textColor_222));
                tv_number_item2.setTextColor(getColor(R.color.im_textColor_222));
                tv_number_item3.setTextColor(Color.WHITE);


            }
            // selectAmount is already a String, so String.valueOf leaves it as it is; an empty
            // amount makes calTotal return without changes.
            calTotal(String.valueOf(selectAmount), String.valueOf(selectCount));

        }

        /**
         * Runs two chained lookups: the user-info request supplies the ratio, max return and
         * preset counts. Then, if init info is cached, the OpenIM group lookup supplies the
         * amounts. Only the group callback fills the grid and applies a tab. So if the request
         * fails or no init info exists, the grid stays empty and no tab is applied.
         */
        private void setData() {
            ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(AppApplication.getInstance())))
                    .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> data) {
                            if (data.getCode() == 200 &&
                                    data.getData() != null) {
                                // Also saves the refreshed user info as JSON through LoginLogic.
                                bean = data.getData();
                                LoginLogic.saveUserLoginInfo(GsonUtils.toJson(bean));
                                // These are stored through String.valueOf, so calTotal later
                                // parses whatever text these values print as.
                                Ratio = String.valueOf(bean.getFundingRatio());
                                maxReturn = String.valueOf(bean.getMaxReturn());
                                if (!TextUtils.isEmpty(bean.getHostedNum())) {
                                    // The three tab labels come from the first three entries, so
                                    // the hosted string is expected to hold at least three
                                    // comma-separated values. selectIndex is reset so that the
                                    // first tab is applied once the group info arrives.
                                    hostList = Arrays.asList(bean.getHostedNum().split(","));
                                    tv_number_item1.setText(hostList.get(0));
                                    tv_number_item2.setText(hostList.get(1));
                                    tv_number_item3.setText(hostList.get(2));
                                    selectIndex = 0;
                                }

                                // Filled later inside the group callback, which captures it, so it
                                // must stay effectively final.
                                List<SendRedPacketMoney> list = new ArrayList<>();

                                InitializeApi.Bean initBean = LoginLogic.getInitInfoBean();
                                // Without cached init info there is no fallback amount config, so
                                // the method stops before the group lookup.
                                if (initBean == null) {
                                    return;
                                }

                                // Takes the first matching game; if no game has type 1,
                                // redPacketConfig keeps its earlier value.
                                for (InitializeApi.IMConfig game : initBean.getGames()) {
                                    if (game.getType() == 1) {
                                        redPacketConfig = game;
                                        break;
                                    }
                                }


                                List<String> groupIdList = new ArrayList<>();
                                groupIdList.add(groupId);
                                // The group lookup asks only for this dialog's group id, and its
                                // result arrives in a later callback.
                                OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
                                    @Override
                                    public void onError(int code, String error) {
                                        // Failures are only logged, and the grid stays empty.
                                        ModelHelpers.logConcatenated(code, "群信息失败|", "|", error, LogUtil.IM);
                                    }

                                    @Override
                                    public void onSuccess(List<GroupInfo> data) {
                                        int dataSize = data.size();
                                        // 判断传回来的列表是否有数据
                                        if (dataSize > 0) {
                                            for (int i = 0; i < dataSize; i++) {
                                                // Only the entry whose id equals groupId is used,
                                                // and the loop stops after it.
                                                if (groupId.equals(data.get(i).getGroupID())) {
                                                    LogUtil.e(LogUtil.IM, "得到群信息：" + GsonUtils.toJson(data.get(i)));
                                                    // 从群信息中解析金额列表
                                                    GroupInfo info = data.get(i);
                                                    // The amounts come from the group's ex data; if
                                                    // parsing yields null, the list stays empty and only
                                                    // the tab is applied.
                                                    EX ex = JsonParserUtil.safeExParseFromGroupInfo(info);
                                                    if (ex != null) {
                                                        amountList = ex.getGroupAmountArr();
                                                        if ((amountList != null && !amountList.isEmpty())) {
                                                            for (int k = 0; k < amountList.size(); k++) {
                                                                // This local bean is a SendRedPacketMoney and hides
                                                                // the user-info field only within this loop; each
                                                                // coupon count starts at 0.
                                                                SendRedPacketMoney bean = new SendRedPacketMoney();
                                                                bean.setMoney(String.valueOf(amountList.get(k)));
                                                                bean.setCouponCount(0);
                                                                list.add(bean);
                                                            }
                                                            // Preselects the grid position given by selectIndex,
                                                            // otherwise the first amount. selectIndex is 0 here
                                                            // unless a tab was clicked before this callback.
                                                            if (selectIndex < dataSize) {
                                                                mAdapter.setSelectedPosition(selectIndex);
                                                                selectAmount = String.valueOf(amountList.get(selectIndex));
                                                            } else {
                                                                mAdapter.setSelectedPosition(0);
                                                                selectAmount = String.valueOf(amountList.get(0));
                                                            }
                                                        } else {
                                                            // Fallback when the group defines no amounts: the
                                                            // amounts come from redPacketConfig's max limits,
                                                            // with the same preselection rule.
                                                            for (int k = 0; k < redPacketConfig.getMaxLimit().size(); k++) {
                                                                SendRedPacketMoney bean = new SendRedPacketMoney();
                                                                bean.setMoney(
                                                                        String.valueOf(redPacketConfig.getMaxLimit().get(k))
                                                                );
                                                                bean.setCouponCount(0);
                                                                list.add(bean);
                                                            }
                                                            if (selectIndex < redPacketConfig.getMaxLimit().size()) {
                                                                mAdapter.setSelectedPosition(selectIndex);
                                                                selectAmount = String.valueOf(redPacketConfig.getMaxLimit().get(selectIndex));
                                                            } else {
                                                                mAdapter.setSelectedPosition(0);
                                                                selectAmount = String.valueOf(redPacketConfig.getMaxLimit().get(0));
                                                            }
                                                        }
                                                    }
                                                    // Applying the tab now sets the count and computes
                                                    // the first total, since selectAmount and the ratios
                                                    // are known. The list then goes to the adapter, and
                                                    // the grid is sized to it.
                                                    setClickTab();
                                                    mAdapter.setData(list);

                                                    // 动态调整高度
                                                    adjustRecyclerViewHeight();

                                                    break;
                                                }
                                            }
                                        }

                                    }
                                }, groupIdList);

                            } else {
                                // A non-200 code or missing data shows the server's message and
                                // leaves the state unchanged.
                                Toaster.d(data.getMessage());
                            }
                        }

                        @Override
                        public void onHttpFail(Throwable e) {
                            // A network failure shows a generic error, and no retry is made.
                            Toaster.b(R.string.http_network_error);

                        }
                    });
        }

        /**
         * Confirm starts the request and cancel only notifies the listener. Each count tab sets
         * selectIndex before setClickTab applies it.
         */
        @Override
        public void onClick(View v) {
            if (v == rl_auto_confirm) {
                startTask();
            }else if (v == rl_auto_cancel){
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
            else if (v == ll_number_item1){
                selectIndex = 0;
                setClickTab();
            }
            else if (v == ll_number_item2){
                selectIndex = 1;
                setClickTab();
            }
            else if (v == ll_number_item3){
                selectIndex = 2;
                setClickTab();
            }

        }

        private void startTask() {
            // A non-empty custom field overrides the tab's count when confirming, even if the 300
            // ms watcher has not yet run.
            if (!TextUtils.isEmpty(et_custom_number.getText())) {
                selectCount = Long.parseLong(et_custom_number.getText().toString());
            }
            // compareAndSet allows only one request at a time. The flag is cleared in both the
            // success and failure callbacks. groupId must parse as an int and selectAmount as a
            // long, or the parse throws before the request is built. Nothing is sent while no
            // amount is selected.
            if (TextUtils.isEmpty(selectAmount)) {
                return;
            }
            if (!isRequesting.compareAndSet(false, true)){
                return;
            }

            ((PostRequest) EasyHttp.post(AppApplication.getInstance())
                    .api(new AutoGrabApi()
                            .setGroupID(Integer.parseInt(groupId))
                            .setCustodyAmount(Long.parseLong(selectAmount))
                            .setCustodyCount(selectCount)
                    ))
                    .request(new OnHttpListener<HttpData<RedPacketListApi.Bean>>() {
                        // The response is typed as a RedPacketListApi.Bean, but only its code and
                        // non-null data are checked before the listener is told.
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<RedPacketListApi.Bean> data) {
                            isRequesting.set(false);
                            if (data.getCode() == 200 &&
                                    data.getData() != null) {

                                // Only a confirmed count is saved, under the key
                                // user_get_custody_count in this user's preferences.
                                spUtils.put("user_get_custody_count", selectCount);
                                if (mListener != null) {
                                    mListener.onConfirm(getDialog());
                                }

                            } else {
                                // When the server refuses, the dialog stays open and the user can
                                // confirm again.
                                Toaster.d(data.getMessage());
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable e) {
                            // Network failures only release the flag; no message is shown.
                            isRequesting.set(false);

                        }
                    });
        }

        /**
         * Returns the builder for chaining; without a listener, cancel and confirm results go
         * unreported.
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }
}
