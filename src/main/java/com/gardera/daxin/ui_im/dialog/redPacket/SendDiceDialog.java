/*
 * Builds a bottom dialog for sending a dice game packet, where the user picks an amount from a
 * two-column grid and sets a player count. The constructor wires views and click handlers, then
 * setData fills the grid from the stored login and init data. The adapter callback and onClick
 * update the shared selectAmount and landNumber fields, and the submit button passes them to
 * OnListener.onConfirm.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.ui_im.adapter.SendRedPacketLLSelectAdapter;
import com.gardera.daxin.ui_im.bean.SendRedPacketMoney;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  骰子
 */
public final class SendDiceDialog {

    /**
     * Holds the view references and the selection state (selectAmount, landNumber, maxCount) that
     * the constructor, setData and onClick read and write.
     */
    public static class Builder
            extends BaseDialog.Builder<Builder> implements ClickAction {

        // 接口回调
        @Nullable
        private OnListener mListener;
        private TextView tv_sendRedPacket_tip_money;
        private RecyclerView rv_sendRedPacket_list;
        private AppCompatImageView iv_send_close;
        private RelativeLayout rl_dice_use_coupon;
        private TextView tv_sendRedPacket_use_coupon;
        private TextView tv_players_number;
        private TextView tv_sendRedPacket_point;
        private ImageView iv_players_minus;
        private ImageView iv_players_add;
        private ShapeButton sb_sendRedPacket_submit;
        private RelativeLayout rl_players_add;
        private RelativeLayout rl_players_minus;
        private TextView tv_hint1;
        private SendRedPacketLLSelectAdapter mAdapter;
        /**
         * Player count shown in tv_players_number; onClick keeps it between 1 and maxCount and it
         * starts at 1.
         */
        private int landNumber = 1;
        /**
         * Grid position chosen when the data loads; nothing shown here changes it from 0, so
         * setData selects the first amount.
         */
        private int selectIndex = 0;
        /**
         * Amount string sent on submit; setData sets it from the list and the adapter callback
         * replaces it when the user taps another cell.
         */
        private String selectAmount = "";
        private List<Integer> amountList = new ArrayList<>();
        /**
         * First game config with type 6 from the init data, or null when none matches.
         */
        private InitializeApi.IMConfig redPacketConfig = null;
        /**
         * Upper limit for landNumber; stays 10 unless setData finds a type 6 config and uses its
         * people count.
         */
        private int maxCount = 10;



        /**
         * Views must be looked up after setContentView, and setData runs last because it uses
         * mAdapter and the text views found here.
         */
        public Builder(Context context, List<Integer> amountList, String pointText) {
            super(context);

            setContentView(R.layout.dialog_send_dice_packet);
            setAnimStyle(AnimAction.ANIM_IOS);
            this.amountList = amountList;
            tv_sendRedPacket_tip_money = findViewById(R.id.tv_sendRedPacket_tip_money);
            rv_sendRedPacket_list = findViewById(R.id.rv_sendRedPacket_list);
            iv_send_close = findViewById(R.id.iv_send_close);
            rl_dice_use_coupon = findViewById(R.id.rl_dice_use_coupon);
            tv_sendRedPacket_use_coupon = findViewById(R.id.tv_sendRedPacket_use_coupon);
            tv_players_number = findViewById(R.id.tv_players_number);
            tv_sendRedPacket_point = findViewById(R.id.tv_sendRedPacket_point);
            iv_players_minus = findViewById(R.id.iv_players_minus);
            iv_players_add = findViewById(R.id.iv_players_add);
            sb_sendRedPacket_submit = findViewById(R.id.sb_sendRedPacket_submit);
            rl_players_add = findViewById(R.id.rl_players_add);
            rl_players_minus = findViewById(R.id.rl_players_minus);
            tv_hint1 = findViewById(R.id.tv_hint1);



            setOnClickListener(
                    rl_players_minus,
                    rl_players_add,
                    sb_sendRedPacket_submit,
                    iv_send_close);
            // Two columns, so the at most four amounts from setData fill two rows.
            rv_sendRedPacket_list.setLayoutManager(new GridLayoutManager(context, 2));
            mAdapter = new SendRedPacketLLSelectAdapter(context);
            mAdapter.setOnAmountCountListener(new SendRedPacketLLSelectAdapter.OnAmountCountListener() {
                @Override
                public void onAmountCount(String amount) {
                    // Keeps the submit value in step with the cell the user taps in the adapter.
                    selectAmount = amount;
                }

            });
            rv_sendRedPacket_list.setAdapter(mAdapter);
            //提示点数
            tv_sendRedPacket_point.setText(pointText);

            // Fills balance, amount cells, coupon total and player limit; if the login or init
            // data is missing it stops early and those views keep their layout defaults.
            setData();
        }
        //设置文本
        private void setColorText(String allText,String changeText,TextView tv){
            // Styles the last place changeText occurs in allText with the 222 text color, 24dp
            // size and bold.
            SpannableString spannableString = new SpannableString(allText);

            //不能为空
            if (TextUtils.isEmpty(changeText)) {
                // Returns before setText, so on empty changeText the TextView keeps whatever text
                // it had.
                return;
            }
            //找到需要修改的文字
            Pattern pattern = Pattern.compile(Pattern.quote(changeText));
            Matcher matcher = pattern.matcher(allText);
            int start = -1;
            int end = -1;
            // Each find overwrites start and end, so only the last match is styled; for "10 of 10"
            // with changeText "10" the span covers 6 to 8.
            while (matcher.find()) {
                start = matcher.start(); //获取文本开始
                end = matcher.end();    //获取文本结束
            }
            // Stays -1 when there is no match, so the plain text is set without spans.
            if (start >= 0 && end > start) {
                //修改颜色
                spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.im_textColor_222)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //修改尺寸
                spannableString.setSpan(new AbsoluteSizeSpan(24, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //加粗
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(spannableString);
        }

        private void setData(){
            List<SendRedPacketMoney> list = new ArrayList<>();
            PhoneLoginAPi.Bean userInfoBean = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
            // Both the user info and the init info are needed; without either nothing below runs.
            if (userInfoBean == null || initInfoBean == null){
                return;
            }

            tv_sendRedPacket_tip_money.setText(getString(R.string.s_sendRedPacket_balance
                    ,CurrencyFormatter.formatPhpAmount(Long.parseLong(userInfoBean.getPublicBalance()),false)));

            if (amountList == null || amountList.isEmpty()) {
                return;
            }

            // Caps the grid at four amounts; a list of six shows only the first four.
            int size = Math.min(amountList.size(), 4);
            //可用优惠券总张数
            int use_coupon = 0;
            //对每个额度对应的优惠券张数
            for (int i = 0; i < size; i++) {
                SendRedPacketMoney redPacketMoney = new SendRedPacketMoney();
                redPacketMoney.setMoney(String.valueOf(amountList.get(i)));
                redPacketMoney.setUseCoupon(userInfoBean.getUseCoupon());
                redPacketMoney.setCouponCount(0);
                // For each amount, the first coupon record of type 3 with the same amount gives
                // that cell's coupon count and adds it to the total; amounts with no match keep 0.
                if (userInfoBean.getCouponArr() != null && !userInfoBean.getCouponArr().isEmpty()) {
                    for (PhoneLoginAPi.CouponsRecord couponsRecord : userInfoBean.getCouponArr()) {
                        if (couponsRecord.getType() == 3 && couponsRecord.getAmount() == amountList.get(i)) {
                            redPacketMoney.setCouponCount(couponsRecord.getCouponCount());
                            use_coupon += couponsRecord.getCouponCount();
                            break;
                        }
                    }
                }
                list.add(redPacketMoney);
            }

            //显示金额按钮,优惠券确定
            if (selectIndex < size) {
                mAdapter.setSelectedPosition(selectIndex);
                selectAmount = String.valueOf(amountList.get(selectIndex));
            } else {
                mAdapter.setSelectedPosition(0);
                selectAmount = String.valueOf(amountList.get(0));
            }
            tv_sendRedPacket_use_coupon.setText(getString(R.string.s_sendRedPacket_use_coupon, String.valueOf(use_coupon)));
            // The selected position is set before the list, so the adapter gets both together.
            mAdapter.setData(list);


            // Stops at the first type 6 entry; later entries of that type are ignored.
            for (InitializeApi.IMConfig imConfig : initInfoBean.getGames()) {
                if (imConfig.getType() == 6){
                    redPacketConfig = imConfig;
                    break;
                }
            }

            if (redPacketConfig != null){
                maxCount = redPacketConfig.getPeopleCount();
                // Hint shows the same limit that onClick enforces.
                tv_hint1.setText(getString(R.string.s_sendRedPacket_dice_player_hint,String.valueOf(maxCount)));
            }


        }

        @Override
        public void onClick(View view) {
            if (view == iv_send_close){
                // Dismisses without calling the listener, so onCancel is not called from here.
                dismiss();
            }
            else if (view == sb_sendRedPacket_submit){
                if (mListener != null) {
                    // The dialog is not dismissed here; the listener receives it along with the
                    // amount and the player count and decides what to do.
                    mListener.onConfirm(getDialog(), selectAmount, landNumber);
                }
            }else if (view == rl_players_minus){
                // Minus does nothing at 1, so the count never drops below one player.
                if (landNumber == 1){
                    return;
                }
                landNumber-=1;
                tv_players_number.setText(String.valueOf(landNumber));

            }else if (view == rl_players_add){
                // Plus stops when the count equals maxCount; with the default of 10, taps beyond
                // 10 do nothing.
                if (landNumber == maxCount){
                    return;
                }
                landNumber+=1;
                tv_players_number.setText(String.valueOf(landNumber));
            }

        }


        /**
         * Returns the builder so calls can be chained; without a listener, submit does nothing.
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

    }

    /**
     * Receives the dialog's result; onConfirm gets the chosen amount string and player count, and
     * onCancel defaults to doing nothing.
     */
    public interface OnListener {

        /**
         * 选择完成
         */
        void onConfirm(BaseDialog dialog, String amount, int landNumber);

        /**
         * 取消选择
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
