/*
 * A static flag that canPay reports; DefaultPaymentCallback.onFinish clears it with
 * setPaying(false).
 */
package com.q1.sdk.helper;

/**
 * Keeps a second confirm from creating another order while one is being created.
 */
public class CheckHelper {
    private static boolean sPaying;

    public static boolean canPay() {
        return !sPaying;
    }

    public static void setPaying(boolean paying) {
        sPaying = paying;
    }
}
