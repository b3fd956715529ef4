/*
 * Serializable entry that pairs a money amount kept as text with a coupon count, a useCoupon int
 * and a selected flag, all set through setters.
 */
package com.gardera.daxin.ui_im.bean;

import java.io.Serializable;

public class SendRedPacketMoney implements Serializable {

    private int couponCount;
    private String money;
    private int useCoupon;
    /**
     * Starts false; setSelected assigns it directly, so any toggling is left to the caller.
     */
    private boolean isSelected;

    public int getCouponCount() {
        return couponCount;
    }

    public String getMoney() {
        return money;
    }

    public int getUseCoupon() {
        return useCoupon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setUseCoupon(int useCoupon) {
        this.useCoupon = useCoupon;
    }
}
