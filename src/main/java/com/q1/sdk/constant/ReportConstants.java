/*
 * Holds the strings the report path sends: event names first, then the keys used in report params.
 */
package com.q1.sdk.constant;

/**
 * Event names and field names of the report server.
 */
public class ReportConstants {
    /**
     * Event name under which SdkManager.uploadAction reports every action code, with the code
     * stored under CODE.
     */
    public static final String USER_ACTION = "user_action";
    public static final String REQUEST_QUERY_COUPONS_SUC = "request_query_coupons_suc";
    public static final String REQUEST_QUERY_COUPONS_FAILED = "request_query_coupons_failed";
    public static final String PREVENT_USE_PAY_COUPONS_SUC = "prevent_use_pay_coupons_suc";
    public static final String PREVENT_USE_PAY_COUPONS_FAILED = "prevent_use_pay_coupons_failed";

    /**
     * The keys below name fields in a report's params, not events.
     */
    public static final String EVENT = "event";
    public static final String APP_ID = "appId";
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String COUPON_ID = "couponId";
    public static final String DEDUCTION_AMOUNT = "deductionAmount";
}
