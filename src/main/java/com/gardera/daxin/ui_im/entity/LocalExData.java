/*
 * Records a single grab as four mutable fields: grabber id, amount, time and an int type code.
 */
package com.gardera.daxin.ui_im.entity;

public class LocalExData {
    /**
     * Stored as a double, so summing amounts such as 0.1 and 0.2 carries binary rounding error.
     */
    private double grabAmount;
    private long grabTime;
    private int grabType;
    private String grabberId;

    public double getGrabAmount() {
        return this.grabAmount;
    }

    public long getGrabTime() {
        return this.grabTime;
    }

    public int getGrabType() {
        return this.grabType;
    }

    public String getGrabberId() {
        return this.grabberId;
    }

    public void setGrabAmount(double grabAmount) {
        this.grabAmount = grabAmount;
    }

    public void setGrabTime(long grabTime) {
        this.grabTime = grabTime;
    }

    public void setGrabType(int grabType) {
        this.grabType = grabType;
    }

    public void setGrabberId(String grabberId) {
        this.grabberId = grabberId;
    }
}
