/*
 * Builds ordered parameter maps for the pay server's order, status and coupon calls, and sends
 * each one through the shared HttpHelper engine to a path appended to the configured server URL.
 * createOrder is createCouponOrder with no coupon. queryCoupons adapts the HTTP callback to the
 * two-argument InnerCallback form. reportScene sends nothing; it only records a code in
 * SdkManager. SdkManager must be initialised with a UserConfig before any method here runs,
 * because url and Q1Utils.getAppId both read that config.
 */
package com.q1.sdk.helper;

import com.q1.common.http.helper.HttpHelper;
import com.q1.sdk.callback.DefaultPaymentCallback;
import com.q1.sdk.callback.DefaultResponseCallback;
import com.q1.sdk.callback.InnerCallback;
import com.q1.sdk.core.SdkManager;
import com.q1.sdk.entity.CouponListEntity;
import com.q1.sdk.utils.Q1Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay server's requests, made against the server URL of the game's UserConfig.
 */
public class PayHelper {

    private static String url(String path) {
        return SdkManager.getConfig().getServerUrl() + path;
    }

    public static void createOrder(int payType, String serverId, String roleId, String userId, String money, String orderItem, String orderNo,
                                   String orderSign, String developerPayload, String notifyurl, DefaultPaymentCallback callback) {
        // The null couponId makes createCouponOrder leave out both coupon keys, so the 0 deduction
        // is never sent.
        createCouponOrder(payType, serverId, roleId, userId, money, orderItem, orderNo, orderSign, developerPayload, notifyurl, null, 0, callback);
    }

    /**
     * A null couponId orders at the full price. Until the answer arrives, CheckHelper.canPay is
     * false.
     */
    public static void createCouponOrder(int payType, String serverId, String roleId, String userId, String money, String orderItem, String orderNo,
                                         String orderSign, String developerPayload, String notifyurl,
                                         String couponId, int deductionAmount, DefaultPaymentCallback callback) {
        // LinkedHashMap keeps insertion order, so the fields reach the engine in the order they
        // are put below.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appId", Q1Utils.getAppId());
        params.put("payType", payType);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("userId", userId);
        params.put("money", money);
        params.put("orderItem", orderItem);
        params.put("orderNo", orderNo);
        params.put("orderSign", orderSign);
        params.put("developerPayload", developerPayload);
        params.put("notifyurl", notifyurl);
        // couponId and deductionAmount are sent together or not at all. A non-null coupon with a
        // deduction of 0 still sends both keys.
        if (couponId != null) {
            params.put("couponId", couponId);
            params.put("deductionAmount", deductionAmount);
        }
        // The flag is set before the request is queued, so it is already in place when any answer
        // reaches the callback.
        CheckHelper.setPaying(true);
        HttpHelper.getInstance().execute("post", url("/order/create"), params, null, callback);
    }

    /**
     * The callback gets 1 when the order is paid, 0 when not.
     */
    public static void queryOrderStatus(String appId, String orderId, DefaultResponseCallback<Integer> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("orderId", orderId);
        // Unlike the other calls, the appId comes from the caller and not from the config.
        HttpHelper.getInstance().execute("get", url("/order/status"), params, null, callback);
    }

    /**
     * amount is in cents; payMethod "1" is Alipay, "2" WeChat.
     */
    public static void queryCoupons(long userId, long roleId, int amount, String payMethod, final InnerCallback<List<CouponListEntity>> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appId", Q1Utils.getAppId());
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("amount", amount);
        params.put("payMethod", payMethod);
        // The anonymous callback converts the typed result for InnerCallback. On success the
        // message is always "success"; on failure it is the throwable's message, passed with the
        // engine's error code.
        HttpHelper.getInstance().execute("get", url("/coupon/list"), params, null, new DefaultResponseCallback<List<CouponListEntity>>() {
            @Override
            public void onSuccess(List<CouponListEntity> coupons) {
                callback.onSuccess(coupons, "success");
            }

            @Override
            public void onFailure(int errCode, Throwable throwable) {
                callback.onFailure(errCode, throwable.getMessage());
            }
        });
    }

    /**
     * The server's QR code image of a pay URL that is already URL-encoded.
     */
    public static String getQrCodeUrl(String encodedUrl) {
        // encodedUrl is appended after "url=" as is. An unencoded "&" inside it would therefore
        // split it into separate query parameters.
        return url("/qrcode?url=") + encodedUrl;
    }

    /**
     * The scene code, e.g. "PY", becomes the top activity id that a return to the game reports.
     */
    public static void reportScene(String code) {
        // Only in-memory state changes here; no request is made.
        SdkManager.getInstance().setTopActivityId(code);
    }
}
