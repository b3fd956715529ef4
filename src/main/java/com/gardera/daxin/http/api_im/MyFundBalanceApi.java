/*
 * Requests the user's revenue figures from "user/getRevenueFunds". The request carries no fields,
 * and the reply is read into a Bean of five long amounts.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class MyFundBalanceApi implements IRequestApi {
    @Override
    @NonNull
    public String getApi() {
        return "user/getRevenueFunds";
    }

    public static final class Bean implements Serializable {
        /**
         * All five amounts are long and default to 0 when the response omits them, so a 0 cannot
         * be told apart from a missing value.
         */
        private long packetRevenue; //红包收入
        private long balance; //当前余额
        private long commission; //佣金
        private long grade;
        private long progressRedPacketAmount;

        public long getBalance() {
            return balance;
        }

        public long getCommission() {
            return commission;
        }

        public long getGrade() {
            return grade;
        }

        public long getPacketRevenue() {
            return packetRevenue;
        }

        public long getProgressRedPacketAmount() {
            return progressRedPacketAmount;
        }
    }
}
