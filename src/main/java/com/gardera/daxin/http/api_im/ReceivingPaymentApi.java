/*
 * Sends one transfer ID to "user/receivingPayment" and reads back a success message.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class ReceivingPaymentApi implements IRequestApi {
    /**
     * Stays 0 unless setTransferId is called.
     */
    private int transferId;

    @Override
    @NonNull
    public String getApi() {
        return "user/receivingPayment";
    }

    public ReceivingPaymentApi setTransferId(int transferId) {
        this.transferId = transferId;
        return this;
    }

    public static final class Bean implements Serializable {
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }
}
