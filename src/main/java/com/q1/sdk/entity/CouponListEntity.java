/*
 * Gson fills the private fields by name from the coupon list JSON; with no setters, values stay as
 * parsed.
 */
package com.q1.sdk.entity;

/**
 * A coupon as the pay server lists it; deductionAmount is in cents, canUse 1 means usable.
 */
public class CouponListEntity {
    private String couponID;
    private int deductionAmount;
    private int canUse;

    public String getCouponID() {
        return couponID;
    }

    public int getDeductionAmount() {
        return deductionAmount;
    }

    public int getCanUse() {
        return canUse;
    }
}
