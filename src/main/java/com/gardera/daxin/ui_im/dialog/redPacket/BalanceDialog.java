package com.gardera.daxin.ui_im.dialog.redPacket;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.base.BaseDialog;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.ui_im.dialog.BaseStyleDialog;
import com.gardera.daxin.utils.CurrencyFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 余额提现：选择收款渠道，填写账户、姓名、CPF 与金额
 */
public final class BalanceDialog {

    /**
     * A withdrawal form that stays open until every check passes. It updates the net amount as the
     * user types or picks a channel.
     */
    public static class Builder
            extends BaseStyleDialog.Builder<Builder>
            implements TextWatcher, AdapterView.OnItemSelectedListener {

        /**
         * Keeps its own copy of the channels in order, so spinner positions always index into this
         * list.
         */
        private final List<PhoneLoginAPi.BankCfgList> mBanks = new ArrayList<>();
        /** Amount limits in cents; 0 means no limit. */
        private final int mMinAmount;
        private final int mMaxAmount;

        private final EditText mAccountView;
        private final EditText mNameView;
        private final EditText mCpfView;
        private final EditText mAmountView;
        private final TextView mReceiveView;

        @Nullable
        private PhoneLoginAPi.BankCfgList mSelectedBank;

        @Nullable
        private OnListener mListener;

        /**
         * @param banks      the payout channels to choose from; null or empty hides the choice
         * @param initInfo   the app config at the time the dialog opens
         * @param minAmount  the smallest amount in cents, 0 for none
         * @param maxAmount  the largest amount in cents, 0 for none
         * @param userId     the user's id, shown at the top
         * @param pixAccount the account used last time, filled in
         * @param pixName    the name used last time, filled in
         */
        public Builder(AppActivity activity, @Nullable List<PhoneLoginAPi.BankCfgList> banks,
                       @Nullable InitializeApi.Bean initInfo, int minAmount, int maxAmount,
                       String userId, String pixAccount, String pixName) {
            super(activity);
            setCustomView(R.layout.dialog_balance);
            setTitle(R.string.s_mine_item_withdraw);
            setCanceledOnTouchOutside(false);
            // A wrong field keeps the form open.
            setAutoDismiss(false);

            mMinAmount = minAmount;
            mMaxAmount = maxAmount;
            // A null list stays empty. The channel row is then hidden, mSelectedBank stays null
            // and the fee counts as 0.
            if (banks != null) {
                mBanks.addAll(banks);
            }

            TextView userIdView = findViewById(R.id.tv_balance_user_id);
            mAccountView = findViewById(R.id.et_balance_account);
            mNameView = findViewById(R.id.et_balance_name);
            mCpfView = findViewById(R.id.et_balance_cpf);
            mAmountView = findViewById(R.id.et_balance_amount);
            mReceiveView = findViewById(R.id.tv_balance_receive);

            userIdView.setText(getString(R.string.s_balance_user_id, userId));
            mAccountView.setText(pixAccount);
            mNameView.setText(pixName);
            mAmountView.addTextChangedListener(this);

            Spinner bankView = findViewById(R.id.sp_balance_bank);
            if (mBanks.isEmpty()) {
                findViewById(R.id.ll_balance_bank).setVisibility(View.GONE);
            } else {
                List<String> names = new ArrayList<>();
                for (PhoneLoginAPi.BankCfgList bank : mBanks) {
                    // A channel with no name gets a blank row instead of being skipped. This keeps
                    // one row per entry, so row positions match mBanks.
                    names.add(bank.getName() == null ? "" : bank.getName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bankView.setAdapter(adapter);
                bankView.setOnItemSelectedListener(this);
                // Preselects the first channel, which is the row a Spinner starts on, so the fee
                // applies before any selection event arrives.
                mSelectedBank = mBanks.get(0);
            }
            // The amount field starts empty, so this clears the receive line.
            updateReceive();
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.rl_base_confirm) {
                submit();
            } else if (viewId == R.id.dialog_close_iv || viewId == R.id.rl_base_cancel) {
                // Here the dialog closes before the listener runs, and it closes even when no
                // listener is set.
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }

        private void submit() {
            String account = mAccountView.getText().toString().trim();
            String name = mNameView.getText().toString().trim();
            float amount = readAmount();
            // An amount that is empty or not a number reads as 0 and fails here, like a missing
            // account or name.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name) || amount <= 0) {
                Toaster.b(R.string.s_balance_fill_hint);
                return;
            }
            // Pesos become cents by rounding to the nearest cent, so 12.345 gives 1235. Math.round
            // on a float returns an int, so amounts above 21,474,836.47 stop at Integer.MAX_VALUE
            // cents.
            long cents = Math.round(amount * 100);
            // The limit is compared in cents. With mMinAmount 10000, an entry of 99.99 (9999
            // cents) is refused.
            if (mMinAmount > 0 && cents < mMinAmount) {
                Toaster.d(getString(R.string.s_balance_amount_min, CurrencyFormatter.formatPhpAmount(mMinAmount)));
                return;
            }
            if (mMaxAmount > 0 && cents > mMaxAmount) {
                Toaster.d(getString(R.string.s_balance_amount_max, CurrencyFormatter.formatPhpAmount(mMaxAmount)));
                return;
            }
            float percent = feePercent();
            // When there is no channel, or the channel has no type, the listener gets an empty
            // string.
            String pixType = mSelectedBank == null || mSelectedBank.getType() == null ? "" : mSelectedBank.getType();
            // Closes only after every check has passed. The amount goes out in pesos as entered,
            // and the net amount goes out as formatted text.
            dismiss();
            if (mListener != null) {
                mListener.onConfirm(getDialog(), mSelectedBank, account, name, amount,
                        receiveText(amount, percent), pixType, percent, mCpfView.getText().toString().trim());
            }
        }

        /**
         * The entered amount in pesos, or 0 when it is not a number.
         */
        private float readAmount() {
            try {
                // Float keeps about seven significant digits, so long amounts lose their last
                // digits before the cent rounding.
                return Float.parseFloat(mAmountView.getText().toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private float feePercent() {
            return mSelectedBank == null ? 0 : mSelectedBank.getPercent();
        }

        /**
         * What reaches the account after the channel's fee, e.g. 100 with a 2 % fee gives ₱98.00.
         */
        private static String receiveText(float amount, float percent) {
            // percent is a whole percentage, and 0 passes the amount through unchanged. With 10.01
            // at 3 %, 1001 × 97 / 100 = 970.97, which rounds to 971 cents.
            long cents = Math.round(amount * 100 * (100 - percent) / 100);
            return CurrencyFormatter.formatPhpAmount(cents, true);
        }

        private void updateReceive() {
            float amount = readAmount();
            // An empty, non-numeric or zero amount clears the line instead of showing a zero.
            if (amount <= 0) {
                mReceiveView.setText("");
                return;
            }
            mReceiveView.setText(getString(R.string.s_balance_receive, receiveText(amount, feePercent())));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateReceive();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mBanks directly, because the adapter was built from it in the
            // same order.
            mSelectedBank = mBanks.get(position);
            updateReceive();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    public interface OnListener {

        /**
         * 提交提现
         *
         * @param bank              the chosen payout channel, null when there was none to choose
         * @param account           the account number
         * @param real              the account holder's real name
         * @param amount            the amount in pesos
         * @param withAmount        what reaches the account after the fee, formatted
         * @param pixType           the kind of account of the chosen channel
         * @param confiscatePercent the channel's fee in percent
         * @param cpf               the CPF entered
         */
        void onConfirm(BaseDialog dialog, PhoneLoginAPi.BankCfgList bank, String account, String real,
                       float amount, String withAmount, String pixType, float confiscatePercent, String cpf);

        /**
         * 点击关闭
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
