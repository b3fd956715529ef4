/*
 * Sends a transfer of amount to toUserID, authorised by transPassWord, to user/transfer. Bean
 * carries the success message.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class TransferApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/transfer";
    }

    public static final class Bean implements Serializable {
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }

    /**
     * A double taken as given; no rounding happens here, and it stays 0.0 if setAmount is skipped.
     */
    private double amount;

    private int toUserID;

    private String transPassWord;

    public TransferApi setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public TransferApi setToUserID(int toUserID) {
        this.toUserID = toUserID;
        return this;
    }

    public TransferApi setTransPassWord(String transPassWord) {
        this.transPassWord = transPassWord;
        return this;
    }

}
