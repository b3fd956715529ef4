/*
 * Builds the wallet menu inside the shared titled frame and turns a tap on either of its two
 * entries into a cash or a charge callback. Each click first goes through performClickDismiss and
 * then reaches the listener if one is set.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    desc   : 聊天输入 "#" 时弹出的钱包菜单：提现或充值
 */
public final class ChatChargeDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        @Nullable
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_chat_charge);
            setTitle(R.string.s_chat_charge_title);
            // setCustomView also hooks up the frame's confirm, cancel and close buttons. Their
            // clicks only dismiss, because no branch below matches them.
            setOnClickListener(R.id.tv_chat_charge_cash, R.id.tv_chat_charge_charge);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // This runs before the null check, so the menu closes on a tap even when no listener
            // is set.
            performClickDismiss();
            if (mListener == null) {
                return;
            }
            int viewId = view.getId();
            if (viewId == R.id.tv_chat_charge_cash) {
                mListener.onCash(getDialog());
            } else if (viewId == R.id.tv_chat_charge_charge) {
                mListener.onCharge(getDialog());
            }
        }
    }

    /**
     * Holds only the two actions; callers' anonymous listeners reach their outer class for
     * everything else, so no other member may be added here.
     */
    public interface OnListener {

        /**
         * 点击提现
         */
        void onCash(BaseDialog dialog);

        /**
         * 点击充值
         */
        void onCharge(BaseDialog dialog);
    }
}
