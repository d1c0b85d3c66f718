/*
 * Lets the coupon dialog report to the pay screen: the chosen coupon, how many coupons are usable,
 * or a request to reload.
 */
package com.q1.sdk.callback;

import com.q1.sdk.entity.CouponListEntity;

/**
 * What the coupon dialog tells the pay screen.
 */
public interface CouponUseInfoCallback {
    /**
     * No coupon is used; couponSize coupons could be.
     */
    void couponUseNumber(int couponSize);

    void couponDeductionAmount(CouponListEntity couponListEntity);

    void refresh();
}
