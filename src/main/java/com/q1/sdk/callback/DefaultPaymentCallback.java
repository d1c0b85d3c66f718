/*
 * Handles the create-order reply on the main thread. On success it tells the listener, opens the
 * pay step, then asks for a refresh; on failure it shows the message and forwards it. onFinish
 * clears CheckHelper's paying flag, so a new order can be made.
 */
package com.q1.sdk.callback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.q1.sdk.entity.PayParams;
import com.q1.sdk.free.CodePayActivity;
import com.q1.sdk.helper.CheckHelper;
import com.q1.sdk.utils.Q1ToastUtils;

import java.util.Map;

/**
 * Gets the created order ({"orderId", "payUrl"}) and opens its pay step: the pay URL in the pay
 * app when it is installed (H5 pay), else the scan-to-pay screen.
 */
public class DefaultPaymentCallback extends DefaultResponseCallback<Map<String, String>> {
    private final Activity activity;
    private final boolean isH5Pay;
    private final int payType;
    /**
     * Optional listener; every use checks it for null first.
     */
    private OrderCallBack orderCallBack;

    public interface OrderCallBack {
        void onRefreshOrder();

        void onOrderFailure(String msg);

        void onOrderSuccess();
    }

    public DefaultPaymentCallback(Activity activity, PayParams payParams, boolean isH5Pay, int payType) {
        this.activity = activity;
        this.isH5Pay = isH5Pay;
        this.payType = payType;
    }

    public void setOrderCallBack(OrderCallBack orderCallBack) {
        this.orderCallBack = orderCallBack;
    }

    @Override
    public void onSuccess(Map<String, String> order) {
        if (orderCallBack != null) {
            orderCallBack.onOrderSuccess();
        }
        if (isH5Pay) {
            // Hands payUrl to whichever installed app handles ACTION_VIEW for that URL.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.get("payUrl"))));
        } else {
            // The scan screen gets payUrl, payType and orderId, all read from the same order map.
            CodePayActivity.start(activity, order.get("payUrl"), payType, order.get("orderId"));
        }
        // The order has used its coupon, so the pay screen reloads them.
        if (orderCallBack != null) {
            orderCallBack.onRefreshOrder();
        }
    }

    @Override
    public void onFailure(int errCode, Throwable throwable) {
        // The message is the response body or the failure text that HttpExecute put in the
        // exception.
        Q1ToastUtils.showTips(throwable.getMessage());
        if (orderCallBack != null) {
            orderCallBack.onOrderFailure(throwable.getMessage());
        }
    }

    @Override
    public void onFinish() {
        // Called after success or failure, so the flag is cleared whichever way the order ended.
        CheckHelper.setPaying(false);
    }
}
