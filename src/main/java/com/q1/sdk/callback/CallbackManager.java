/*
 * Shared relay for pay results: onFreeResult first closes the coupon pay screen on code 0, then
 * hands the result to the listener, if one is set.
 */
package com.q1.sdk.callback;

import com.q1.sdk.bo.FreeBo;
import com.q1.sdk.free.CouponPayActivity;

/**
 * Hands pay results to the one listener that the game registers.
 */
public class CallbackManager {
    private static final CallbackManager sManager = new CallbackManager();
    /**
     * Holds only one listener; a later setFreeListener replaces it, and null stops delivery.
     */
    private FreeListener freeListener;

    public interface FreeListener {
        void onFreeResult(FreeBo freeBo);
    }

    public static CallbackManager getInstance() {
        return sManager;
    }

    public void setFreeListener(FreeListener freeListener) {
        this.freeListener = freeListener;
    }

    public void onFreeResult(FreeBo freeBo) {
        // A paid order also closes the coupon pay screen.
        if (freeBo.code == 0) {
            CouponPayActivity.finishActivity();
        }
        if (freeListener != null) {
            freeListener.onFreeResult(freeBo);
        }
    }

    /**
     * Builds a FreeBo from code and msg; for example, (1001, msg) reaches the listener without
     * closing the screen.
     */
    public void dispatchFreeResult(int code, String msg) {
        FreeBo freeBo = new FreeBo();
        freeBo.code = code;
        freeBo.message = msg;
        onFreeResult(freeBo);
    }
}
