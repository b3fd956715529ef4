/*
 * Gets the current user's coupons through a request that carries no fields, only the path. Bean
 * gives two counts and the record list. CouponsRecord holds each coupon, along with int constants
 * for its type and status codes. CouponsRecord is static and declared beside Bean, so it can be
 * built and changed through its setters without any Bean.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

/**
 *  优惠券列表
 *
 */
public final class CouponListApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/getCouponList";
    }

    public static final class Bean implements Serializable {
       /**
        * canUseCount and totalUnfreezingCount are read as sent, next to records. Nothing here
        * recomputes them from the list.
        */
       private int canUseCount;
       private int totalUnfreezingCount;
       private List<CouponsRecord> records;

        public int getCanUseCount() {
            return canUseCount;
        }

        public List<CouponsRecord> getRecords() {
            return records;
        }

        public int getTotalUnfreezingCount() {
            return totalUnfreezingCount;
        }
    }

    public static final class CouponsRecord {
        private int amount;
        private int couponNum;
        /**
         * unlockNum and multiple are Strings, while amount, couponNum and couponCount are ints.
         */
        private String unlockNum;
        private int status;
        /**
         * usageTime and validTime are longs, and their unit is not fixed here.
         */
        private long usageTime;
        private long validTime;
        private int couponCount;
        private String multiple;

        public int getCouponNum() {
            return couponNum;
        }

        public void setCouponNum(int couponNum) {
            this.couponNum = couponNum;
        }

        public int getAmount() {
            return amount;
        }

        public void setUnlockNum(String unlockNum) {
            this.unlockNum = unlockNum;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getUsageTime() {
            return usageTime;
        }

        public void setUsageTime(long usageTime) {
            this.usageTime = usageTime;
        }

        public long getValidTime() {
            return validTime;
        }

        public void setValidTime(long validTime) {
            this.validTime = validTime;
        }

        /**
         * couponType sits below the accessors but is an ordinary instance field, parsed like the
         * others.
         */
        private int couponType;

        public int getCouponType() {
            return couponType;
        }

        public void setCouponType(int couponType) {
            this.couponType = couponType;
        }

        public String getUnlockNum() {
            return unlockNum;
        }

        /**
         * couponCount has a getter but no setter, unlike couponNum.
         */
        public int getCouponCount() {
            return couponCount;
        }

        public String getMultiple() {
            return multiple;
        }

        public void setMultiple(String multiple) {
            this.multiple = multiple;
        }

        // 优惠券类型
        public static final int TYPE_MINE_SEND = 1;
        /**
         * The type codes run from 1 to 5 with no 0. A record whose couponType was never set reads
         * 0 and so matches none of them.
         */
        public static final int TYPE_MINE_GRAB = 2;
        public static final int TYPE_SIZE_SEND = 3;
        public static final int TYPE_SIZE_GRAB = 4;
        public static final int TYPE_MINE_DOUBLE = 5;

        // 状态
        // 待使用
        public static final int STATUS_PENDING = 0;
        // 已使用
        public static final int STATUS_USED = 1;
        // 已过期
        public static final int STATUS_EXPIRED = 2;
        // 解冻中
        public static final int STATUS_UNLOCK = 3;
        /**
         * The status codes run from 0 to 4. A record with no status set reads 0, which equals
         * STATUS_PENDING, not STATUS_EMPTY.
         */
        public static final int STATUS_EMPTY = 4;
    }
}
