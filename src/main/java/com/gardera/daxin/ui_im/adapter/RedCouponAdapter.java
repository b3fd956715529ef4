/*
 * Turns a list of coupon records into rows of the item_coupon_list layout and prepares that list
 * before display. processCouponData fills in missing coupon types 1, 2 and 5 with placeholder
 * records of status 4. It then orders the list by status priority, then by type, then by count
 * from high to low. Each ViewHolder styles its row by status. For status 0 and any status without
 * its own branch, the row shows the time left from the record's validTime in seconds, and when
 * less than a day is left it runs a one-second countdown runnable. That runnable is cancelled on
 * every rebind and on recycling, so it only ever tracks the record that is currently bound.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.redPacket.CouponListApi;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.dialog.RedCouponHelpDialog;
import com.gardera.daxin.utils.CurrencyFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses a single row layout for every record, and all state specific to a record lives in the
 * ViewHolder. The only state shared across rows is count, which goes to every help dialog.
 */
public final class RedCouponAdapter extends AppAdapter<CouponListApi.CouponsRecord> {

    /**
     * Read when the help icon is tapped, not when the row is bound. A value given to setCount
     * after binding still reaches dialogs opened later.
     */
    private int count = 0;

    public RedCouponAdapter(Context context) {
        super(context);
    }


    /**
     * Gives the sort rank of a status: 0 comes first, then 3, 4, 1 and 2. For example, a list with
     * statuses [2, 0, 1] sorts to [0, 1, 2] because their ranks are 4, 0 and 3.
     */
    private static int getStatusPriority(int status) {
        switch (status) {
            case 0: return 0;
            case 3: return 1;
            case 4: return 2;
            case 2: return 4;
            case 1: return 3;
            default: return 5; // 未知状态置后
        }
    }

    /**
     * Public wrapper so code outside this class can order records the same way processCouponData
     * does.
     */
    public static int sortPriorityOf(int status) {
        return getStatusPriority(status);
    }

    /**
     * Sorts the given list in place and appends to it, so the caller must pass a mutable list.
     * Collections.sort and add throw UnsupportedOperationException on an unmodifiable one. The
     * list returned is the same object that was passed in, or a new one when the argument was
     * null.
     */
    public static List<CouponListApi.CouponsRecord> processCouponData(List<CouponListApi.CouponsRecord> list) {
        // A null input becomes an empty list, so the result is then just the three placeholders
        // for types 1, 2 and 5, in that order.
        if (list == null) list = new ArrayList<>();

        // 1. 按类型优先，数量降序
        Collections.sort(list, new Comparator<CouponListApi.CouponsRecord>() {
            // First pass: orders by type from low to high, and within one type by couponNum from
            // high to low.
            @Override
            public int compare(CouponListApi.CouponsRecord o1, CouponListApi.CouponsRecord o2) {
                if (o1.getCouponType() != o2.getCouponType()) {
                    return Integer.compare(o1.getCouponType(), o2.getCouponType());
                }
                return Integer.compare(o2.getCouponNum(), o1.getCouponNum());
            }
        });

        // 2. 补齐缺失类型的占位优惠券
        Set<Integer> existedTypes = new HashSet<>();
        // Collects every type present, whatever its status, so a type already in the list never
        // gets a placeholder, even if that record has run out.
        for (CouponListApi.CouponsRecord coupon : list) {
            existedTypes.add(coupon.getCouponType());
        }
        // Only these three types are padded. Types 3 and 4 appear only when the server sends them.
        int[] requiredTypes = {1, 2, 5};
        for (int type : requiredTypes) {
            if (!existedTypes.contains(type)) {
                // The placeholder has status 4, so onBindView shows it with amount, unit and count
                // line hidden and with the s_list_redList_no label. Its validTime of 0 means it
                // never starts a countdown.
                CouponListApi.CouponsRecord empty = new CouponListApi.CouponsRecord();
                empty.setCouponType(type);
                empty.setCouponNum(0);
                empty.setAmount(0);
                empty.setStatus(4);
                empty.setValidTime(0L);
                list.add(empty);
            }
        }

        // 3. 按状态优先级，一级优先，按类型，同类型按数量降序
        Collections.sort(list, new Comparator<CouponListApi.CouponsRecord>() {
            // Final order, from the first key to the last: status rank, type, then couponNum from
            // high to low. Example: records (type 5, status 0), (type 1, status 1, num 3) and a
            // type 2 placeholder with status 4 end up as type 5, type 2, type 1, because their
            // ranks are 0, 2 and 3.
            @Override
            public int compare(CouponListApi.CouponsRecord o1, CouponListApi.CouponsRecord o2) {
                int status1 = sortPriorityOf(o1.getStatus());
                int status2 = sortPriorityOf(o2.getStatus());
                if (status1 != status2) return Integer.compare(status1, status2);
                if (o1.getCouponType() != o2.getCouponType()) {
                    return Integer.compare(o1.getCouponType(), o2.getCouponType());
                }
                return Integer.compare(o2.getCouponNum(), o1.getCouponNum());
            }
        });
        // Returned so callers can chain the call, but the list passed in has already been changed.
        return list;
    }


    /**
     * Stores the number passed to RedCouponHelpDialog.Builder.setBonusCount. It does not refresh
     * rows already on screen.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, because every row inflates the same layout.
        return new ViewHolder();
    }

    @Override
    public void onViewRecycled(@NonNull AppViewHolder holder) {
        // Cancels any countdown still posted on a holder that is leaving the screen, so its
        // runnable cannot keep rescheduling itself for a row that will be reused.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).stopTimer();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Holds one row's views plus the record it is bound to. The countdown runnable compares the
     * current record with that snapshot to detect rebinding.
     */
    public final class ViewHolder extends AppViewHolder {
        private final RelativeLayout rl_my_coupon;
        private final ImageView iv_coupon_tag;
        private final TextView tv_coupon_type;
        private final TextView tv_coupon_amount;
        private final TextView tv_coupon_unit;
        private final TextView tv_coupon_times;
        private final TextView tv_coupon_pieces;
        private final TextView tv_coupon_piece_unit;
        private final TextView tv_coupon_use_type;
        private final TextView tv_coupon_use_unlock;
        private final TextView tv_coupon_use_time;
        private final ImageView item_iv_help;
        private final ImageView item_iv_lock;
        private final LinearLayout ll_countdown;

        /**
         * Used by the countdown to check that the row still shows the record it was started for,
         * and to pick the text size when the coupon expires.
         */
        private CouponListApi.CouponsRecord mBoundItem;
        /**
         * validTime, in seconds, copied when the row is bound. The countdown stops itself if the
         * bound record's validTime no longer equals this value.
         */
        private long mBoundValidTimeSec = 0;
        /**
         * The runnable currently posted, or null when no countdown is running. stopTimer needs
         * this exact reference to remove it.
         */
        private Runnable mUpdateTimeRunnable = null;

        /**
         * Inflates item_coupon_list and looks up every view once. Each id must exist in that
         * layout for the final fields to be non-null.
         */
        public ViewHolder() {
            super(R.layout.item_coupon_list);

            rl_my_coupon = findViewById(R.id.rl_my_coupon);
            iv_coupon_tag = findViewById(R.id.iv_coupon_tag);
            tv_coupon_type = findViewById(R.id.tv_coupon_type);
            tv_coupon_amount = findViewById(R.id.tv_coupon_amount);
            tv_coupon_unit = findViewById(R.id.tv_coupon_unit);
            tv_coupon_times = findViewById(R.id.tv_coupon_times);
            tv_coupon_pieces = findViewById(R.id.tv_coupon_pieces);
            tv_coupon_piece_unit = findViewById(R.id.tv_coupon_piece_unit);
            tv_coupon_use_type = findViewById(R.id.tv_coupon_use_type);
            tv_coupon_use_unlock = findViewById(R.id.tv_coupon_use_unlock);
            tv_coupon_use_time = findViewById(R.id.tv_coupon_use_time);
            item_iv_help = findViewById(R.id.item_iv_help);
            ll_countdown = findViewById(R.id.ll_countdown);
            item_iv_lock = findViewById(R.id.item_iv_lock);
        }


        /**
         * Returns whole days for more than 24 hours, rounded down, and HH:MM:SS otherwise. For
         * example, 90,000,000 ms gives 1 day and 3,725,000 ms gives 01:02:05. Exactly 86,400,000
         * ms falls into the clock branch and shows 24:00:00.
         */
        private String formatRemainTime(long ms) {
            // Equals 86,400,000 ms. The int product does not overflow and is widened to long for
            // the comparison.
            if (ms > 24 * 60 * 60 * 1000) {
                int days = (int) (ms / (24 * 60 * 60 * 1000));
                return getString(R.string.s_coupon_use_time, String.valueOf(days));
            } else {
                // Any fraction of a second left over is dropped, so 999 ms shows as 00:00:00 while
                // it is still positive.
                long sec = ms / 1000;
                long h = sec / 3600;
                long m = (sec % 3600) / 60;
                long s = sec % 60;
                return String.format("%02d:%02d:%02d", h, m, s);
            }
        }

        @Override
        public void onBindView(int position) {
            // Branches below show or hide the same views in different ways. Each branch has to set
            // every view it cares about, because a recycled holder keeps its state from the
            // previous record.
            final CouponListApi.CouponsRecord item = getItem(position);
            // Cancels the previous record's countdown before the snapshot fields change, so an old
            // tick cannot write into this row.
            stopTimer();
            mBoundItem = item;
            // validTime is in seconds. Further down it is multiplied by 1000 to compare with
            // System.currentTimeMillis().
            mBoundValidTimeSec = item.getValidTime();

            // Status 0: active look with a countdown. The unlock label is hidden and the lock icon
            // is hidden.
            if (item.getStatus() == 0) {
                rl_my_coupon.setBackground(AppApplication.getInstance().getDrawable(R.drawable.bg_my_coupon));
                iv_coupon_tag.setVisibility(View.VISIBLE);
                tv_coupon_amount.setVisibility(View.VISIBLE);
                tv_coupon_unit.setVisibility(View.VISIBLE);
                tv_coupon_times.setVisibility(View.VISIBLE);
                tv_coupon_use_unlock.setVisibility(View.GONE);
                ll_countdown.setVisibility(View.VISIBLE);


                InitManager.getAcceptLanguage(AppApplication.getInstance());
                iv_coupon_tag.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_coupon_tag));


                tv_coupon_amount.setTextColor(getColor(R.color.im_textColor_222));
                tv_coupon_unit.setTextColor(getColor(R.color.im_textColor_222));
                tv_coupon_times.setTextColor(getColor(R.color.im_textColor_EC8561));
                tv_coupon_pieces.setTextColor(getColor(R.color.im_textColor_EC8561));
                tv_coupon_piece_unit.setTextColor(getColor(R.color.im_textColor_EC8561));
                tv_coupon_use_type.setTextColor(getColor(R.color.im_textColor_EC8561));
                // Type 5 labels carry the multiple and bonus text, so they use 9sp instead of
                // 12sp.
                if (item.getCouponType() == 5) {
                    tv_coupon_use_type.setTextSize(9);
                } else {
                    tv_coupon_use_type.setTextSize(12);
                }

                long now = System.currentTimeMillis();
                // Example: validTime 1,700,000,000 s and now 1,699,999,000,000 ms leave 1,000,000
                // ms, which shows as 00:16:40 and starts the timer.
                long msLeft = mBoundValidTimeSec * 1000 - now;
                if (msLeft > 0) {
                    tv_coupon_use_time.setText(formatRemainTime(msLeft));
                    // When more than a day is left, only the day count is shown and nothing ticks.
                    // The text updates only when the row is bound again.
                    if (msLeft <= 24 * 60 * 60 * 1000) {
                        startTimer();
                    }
                } else {
                    // A time already past shows the over label right away, with no countdown, even
                    // though the status is still 0.
                    tv_coupon_use_time.setText(getString(R.string.s_list_redList_over));
                    stopTimer();
                }
                item_iv_lock.setVisibility(View.GONE);
            } else if (item.getStatus() == 1) {
                // Status 1: greyed background and colours, with the s_coupon_used label in place
                // of the countdown.
                rl_my_coupon.setBackground(AppApplication.getInstance().getDrawable(R.drawable.bg_my_coupon_used));
                iv_coupon_tag.setVisibility(View.GONE);
                tv_coupon_amount.setVisibility(View.VISIBLE);
                tv_coupon_unit.setVisibility(View.VISIBLE);
                tv_coupon_times.setVisibility(View.VISIBLE);
                tv_coupon_use_unlock.setVisibility(View.VISIBLE);
                ll_countdown.setVisibility(View.GONE);

                tv_coupon_amount.setTextColor(getColor(R.color.im_textColor_A7A7A7));
                tv_coupon_unit.setTextColor(getColor(R.color.im_textColor_A7A7A7));
                tv_coupon_times.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_pieces.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_piece_unit.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_use_type.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                if (item.getCouponType() == 5) {
                    tv_coupon_use_type.setTextSize(9);
                } else {
                    tv_coupon_use_type.setTextSize(12);
                }

                tv_coupon_use_unlock.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_use_unlock.setText(getString(R.string.s_coupon_used));
                item_iv_lock.setVisibility(View.GONE);
            } else if (item.getStatus() == 2) {
                // Status 2: the same greyed look as status 1, but labelled s_list_redList_over.
                // The countdown's expiry step copies this look.
                rl_my_coupon.setBackground(AppApplication.getInstance().getDrawable(R.drawable.bg_my_coupon_used));
                iv_coupon_tag.setVisibility(View.GONE);
                tv_coupon_amount.setVisibility(View.VISIBLE);
                tv_coupon_unit.setVisibility(View.VISIBLE);
                tv_coupon_times.setVisibility(View.VISIBLE);
                tv_coupon_use_unlock.setVisibility(View.VISIBLE);
                ll_countdown.setVisibility(View.GONE);

                tv_coupon_amount.setTextColor(getColor(R.color.im_textColor_A7A7A7));
                tv_coupon_unit.setTextColor(getColor(R.color.im_textColor_A7A7A7));
                tv_coupon_times.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_pieces.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_piece_unit.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_use_type.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                if (item.getCouponType() == 5) {
                    tv_coupon_use_type.setTextSize(9);
                } else {
                    tv_coupon_use_type.setTextSize(12);
                }

                tv_coupon_use_unlock.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_use_unlock.setText(getString(R.string.s_list_redList_over));
                item_iv_lock.setVisibility(View.GONE);
            } else if (item.getStatus() == 4) {
                // Status 4, which is also what the placeholders use: amount, unit and count line
                // are hidden, so only the pieces and use-type text remain, with the
                // s_list_redList_no label.
                rl_my_coupon.setBackground(AppApplication.getInstance().getDrawable(R.drawable.bg_my_coupon_used));
                iv_coupon_tag.setVisibility(View.GONE);
                tv_coupon_amount.setVisibility(View.GONE);
                tv_coupon_unit.setVisibility(View.GONE);
                tv_coupon_times.setVisibility(View.GONE);
                tv_coupon_use_unlock.setVisibility(View.VISIBLE);
                ll_countdown.setVisibility(View.GONE);

                tv_coupon_pieces.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_piece_unit.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_use_type.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                // Only type 5 shows the lock icon in this state.
                if (item.getCouponType() == 5) {
                    tv_coupon_use_type.setTextSize(9);
                    item_iv_lock.setVisibility(View.VISIBLE);
                } else {
                    tv_coupon_use_type.setTextSize(12);
                    item_iv_lock.setVisibility(View.GONE);
                }

                tv_coupon_use_unlock.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                tv_coupon_use_unlock.setText(getString(R.string.s_list_redList_no));
            } else {
                // Status 3 and any unknown status: active look that shows both the unlock count
                // and a countdown, with the lock icon always visible.
                rl_my_coupon.setBackground(AppApplication.getInstance().getDrawable(R.drawable.bg_my_coupon));
                tv_coupon_amount.setTextColor(getColor(R.color.im_textColor_222));
                iv_coupon_tag.setVisibility(View.VISIBLE);
                tv_coupon_amount.setVisibility(View.VISIBLE);
                tv_coupon_unit.setVisibility(View.VISIBLE);
                tv_coupon_times.setVisibility(View.VISIBLE);
                tv_coupon_use_unlock.setVisibility(View.VISIBLE);
                ll_countdown.setVisibility(View.VISIBLE);


                tv_coupon_unit.setTextColor(getColor(R.color.im_textColor_222));

                tv_coupon_times.setTextColor(getColor(R.color.im_textColor_EC8561));
                tv_coupon_pieces.setTextColor(getColor(R.color.im_textColor_EC8561));
                tv_coupon_piece_unit.setTextColor(getColor(R.color.im_textColor_EC8561));
                tv_coupon_use_type.setTextColor(getColor(R.color.im_textColor_EC8561));
                // Always 9sp here, whatever the type, unlike the other branches.
                tv_coupon_use_type.setTextSize(9);
                // When unlockNum is empty, the text of tv_coupon_use_unlock is not set in this
                // branch.
                if (!TextUtils.isEmpty(item.getUnlockNum())){
                    tv_coupon_use_unlock.setTextColor(getColor(R.color.im_textColor_EC8561));
                    // Highlights the last place where unlockNum appears inside the formatted
                    // s_coupon_left_times string.
                    setSpText(tv_coupon_use_unlock, getString(R.string.s_coupon_left_times, item.getUnlockNum()), item.getUnlockNum());
                }

                InitManager.getAcceptLanguage(AppApplication.getInstance());
                iv_coupon_tag.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_coupon_tag));

                long now = System.currentTimeMillis();
                long msLeft = mBoundValidTimeSec * 1000 - now;
                if (msLeft > 0) {
                    tv_coupon_use_time.setText(formatRemainTime(msLeft));
                    if (msLeft <= 24 * 60 * 60 * 1000) {
                        startTimer();
                    }
                } else {
                    tv_coupon_use_time.setText(getString(R.string.s_list_redList_over));
                    stopTimer();
                }
                item_iv_lock.setVisibility(View.VISIBLE);
            }

            // Types 1 and 3 get the s_coupon_send heading. Every other type, including 2, 4 and 5,
            // gets s_coupon_grab.
            if (item.getCouponType() == 1 || item.getCouponType() == 3) {
                tv_coupon_type.setText(getString(R.string.s_coupon_send));
            } else {
                tv_coupon_type.setText(getString(R.string.s_coupon_grab));
            }

            // Placeholders have amount 0, but for status 4 this text view is hidden anyway.
            tv_coupon_amount.setText(CurrencyFormatter.formatPhpAmountNoUnit(item.getAmount(), true));
            tv_coupon_pieces.setText(String.valueOf(item.getCouponNum()));
            // Types 1 and 2 share one label, and so do types 3 and 4. Every other type, such as 5,
            // builds the label from multiple and the bonus title.
            if (item.getCouponType() == 1 || item.getCouponType() == 2) {
                tv_coupon_use_type.setText(getString(R.string.s_coupon_single_use));
            } else if (item.getCouponType() == 3 || item.getCouponType() == 4) {
                tv_coupon_use_type.setText(getString(R.string.s_coupon_single_use_lucky));
            } else {
                // Example: a multiple of "3" gives "3x " followed by the bonus title. An empty or
                // null multiple leaves only the title.
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(item.getMultiple())) {
                    sb.append(item.getMultiple());
                    sb.append("x ");
                }
                sb.append(getString(R.string.s_coupon_dialog_title_bonus));
                tv_coupon_use_type.setText(sb.toString());
            }

            // The lambda captures this bind's item, so a tap opens help for the record the row
            // shows now.
            item_iv_help.setOnClickListener(view -> showCouponHelp(item));
        }

        // Help dialog of a coupon row; also reached through HolderClickListener type 0.
        public void showCouponHelp(CouponListApi.CouponsRecord item) {
            // Shows the send area for types 1 and 3, the grab area for types 2 and 4, and the
            // bonus area for type 5. Type 3 therefore shows only the send area.
            new RedCouponHelpDialog.Builder(getContext())
                    .seeTitle(false)
                    .setBonusCount(count)
                    .seeSendArea(item.getCouponType() == 1 || item.getCouponType() == 3)
                    .seeGrabArea(item.getCouponType() == 2 || item.getCouponType() == 4)
                    .seeBonusArea(item.getCouponType() == 5)
                    .show();
        }

        //将最后一处匹配的文字设为红色、加粗
        private void setSpText(TextView textView, String txt, String spTxt) {
            // If the text or the target is empty, or the view is null, it sets plain text with no
            // styling. A null view makes it a no-op.
            if (TextUtils.isEmpty(txt) || textView == null || spTxt == null || spTxt.isEmpty()) {
                if (textView != null) textView.setText(txt);
                return;
            }
            SpannableString spannableString = new SpannableString(txt);
            // Pattern.quote makes spTxt match literally, so characters such as "." or "+" in
            // unlockNum are not treated as regex syntax.
            Pattern pattern = Pattern.compile(Pattern.quote(spTxt));
            Matcher matcher = pattern.matcher(txt);
            int start = -1;
            int end = -1;
            // Keeps only the last match. For "3 of 3 left" with spTxt "3", the span covers the
            // second "3", at offsets 5 to 6.
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }
            // No match leaves start at -1, and the string is set without styling.
            if (start >= 0 && end > start) {
                spannableString.setSpan(
                        new ForegroundColorSpan(getColor(R.color.im_textColor_E43010)),
                        start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // The true flag makes 12 a dip size, so it scales with screen density and not with
                // the user's font scale.
                spannableString.setSpan(
                        new AbsoluteSizeSpan(12, true),
                        start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            // Set in both cases, with or without spans, so the text is always replaced.
            textView.setText(spannableString);
        }

        /**
         * Starts a countdown that runs on the main thread through tv_coupon_use_time's message
         * queue and reschedules itself every second until the coupon runs out or the row is
         * rebound.
         */
        private void startTimer() {
            // Prevents two runnables running at once if startTimer is called again for the same
            // holder.
            stopTimer();
            mUpdateTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    // A detached view parks the tick until it is attached again instead of ticking
                    // off screen.
                    if (!tv_coupon_use_time.isAttachedToWindow()) {
                        tv_coupon_use_time.post(this);
                        return;
                    }
                    // A different validTime means the holder was rebound to another record, so
                    // this tick stops without touching the views.
                    if (mBoundItem == null || mBoundItem.getValidTime() != mBoundValidTimeSec) {
                        stopTimer();
                        return;
                    }
                    long now = System.currentTimeMillis();
                    long msLeft = mBoundValidTimeSec * 1000 - now;
                    if (msLeft > 0) {
                        tv_coupon_use_time.setText(formatRemainTime(msLeft));
                        // Rescheduled only while time remains. Each tick reads the clock again, so
                        // a delayed tick does not drift the displayed value.
                        tv_coupon_use_time.postDelayed(this, 1000);
                    } else {
                        // On expiry the row switches to the same look as a status 2 row without
                        // rebinding. The record's own status field is not changed.
                        rl_my_coupon.setBackground(AppApplication.getInstance().getDrawable(R.drawable.bg_my_coupon_used));
                        iv_coupon_tag.setVisibility(View.GONE);
                        tv_coupon_amount.setVisibility(View.VISIBLE);
                        tv_coupon_unit.setVisibility(View.VISIBLE);
                        tv_coupon_times.setVisibility(View.VISIBLE);
                        tv_coupon_use_unlock.setVisibility(View.VISIBLE);
                        ll_countdown.setVisibility(View.GONE);

                        tv_coupon_amount.setTextColor(getColor(R.color.im_textColor_A7A7A7));
                        tv_coupon_unit.setTextColor(getColor(R.color.im_textColor_A7A7A7));
                        tv_coupon_times.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                        tv_coupon_pieces.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                        tv_coupon_piece_unit.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                        tv_coupon_use_type.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                        if (mBoundItem.getCouponType() == 5) {
                            tv_coupon_use_type.setTextSize(9);
                        } else {
                            tv_coupon_use_type.setTextSize(12);
                        }

                        tv_coupon_use_unlock.setTextColor(getColor(R.color.im_textColor_F7CEC0));
                        tv_coupon_use_unlock.setText(getString(R.string.s_list_redList_over));
                        item_iv_lock.setVisibility(View.GONE);
                        // Clears mUpdateTimeRunnable so a later stopTimer or startTimer does not
                        // try to remove a runnable that has already finished.
                        stopTimer();
                    }
                }
            };
            // Posted right away, not after a delay, so the first tick follows the text that
            // onBindView has just set.
            tv_coupon_use_time.post(mUpdateTimeRunnable);
        }

        /**
         * Safe to call when no timer is running. onBindView, onViewRecycled and startTimer all
         * rely on that.
         */
        private void stopTimer() {
            if (mUpdateTimeRunnable != null) {
                // Removes only this holder's pending tick from the view's queue. Setting the field
                // to null then marks the holder as idle.
                tv_coupon_use_time.removeCallbacks(mUpdateTimeRunnable);
                mUpdateTimeRunnable = null;
            }
        }

    }
}
