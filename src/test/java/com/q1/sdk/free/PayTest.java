/*
 * End-to-end tests of the coupon pay screen, its coupon dialog and the scan pay screen, run
 * against the local PayServer under Robolectric. init seeds four coupons for user 10001,
 * initialises the SDK with coupons on and WeChat first, and collects every code the game's
 * listener receives. open starts the screen for a 30 yuan order and builds it from the recorded
 * intent. Tests drive the UI by clicks and wait with Waits for asynchronous answers. They check
 * prices, dialog rows, started intents, toasts and the reports the server recorded.
 */
package com.q1.sdk.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.q1.Waits;
import com.q1.common.http.entity.HttpResponse;
import com.q1.common.http.helper.HttpHelper;
import com.q1.sdk.R;
import com.q1.sdk.callback.CallbackManager;
import com.q1.sdk.config.UserConfig;
import com.q1.sdk.core.SdkManager;
import com.q1.sdk.entity.PayParams;
import com.q1.stub.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Codes in arrival order; the tests see 0 for paid, and 1001 or 1002 for closes without
     * payment.
     */
    private final List<Integer> results = new ArrayList<>();
    private PayServer server;
    private Activity game;
    private CouponPayActivity screen;

    @Before
    public void init() {
        server = PayServer.start();
        // For 30 yuan paid by WeChat: 10 and 5 yuan usable; 20 yuan only by Alipay; 90 yuan from 100.
        server.addCoupon("10001", "c500", 500, 0, null);
        server.addCoupon("10001", "c1000", 1000, 0, null);
        server.addCoupon("10001", "c2000", 2000, 0, "1");
        server.addCoupon("10001", "c9000", 9000, 10000, null);
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new UserConfig("app1", "屠龙", server.baseUrl()).setWechatPayFirst(true).setShowRecommend(true).setCouponEnabled(true));
        CallbackManager.getInstance().setFreeListener(freeBo -> results.add(freeBo.code));
        game = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    private CouponPayActivity open() {
        PayParams params = new PayParams();
        params.serverId = "1";
        params.roleId = "20001";
        params.userId = "10001";
        params.money = "30";
        CouponPayActivity.start(game, params);
        // Robolectric only records the start, so the screen is built from the intent that start
        // left behind.
        return Robolectric.buildActivity(CouponPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view's text equals the expected string exactly.
     */
    private void waitForText(int id, String text) {
        Waits.until(() -> text.equals(text(screen, id)));
    }

    private CodePayActivity openCodePay(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CodePayActivity.class, intent).setup().get();
    }

    @Test
    public void couponScreenAppliesTheLargestCouponAndReloadsOnMethodSwitch() {
        screen = open();
        // Under WeChat the largest usable coupon is the 10 yuan one: 30 − 10 = 20. The 20 yuan
        // coupon is limited to Alipay, and the 90 yuan one needs a 100 yuan order.
        waitForText(R.id.tv_price, "￥20.0");
        assertEquals("-10.0元", text(screen, R.id.tv_coupon_use));
        assertEquals("￥30", text(screen, R.id.tv_order_price));
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_wechat)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_wechat_recommend).getVisibility());
        assertTrue(screen.isSpecialChannel());

        // Switching to Alipay reloads the coupons for that method, which makes the 20 yuan coupon
        // usable: 30 − 20 = 10.
        screen.findViewById(R.id.ll_alipay_bc_py04).performClick();
        waitForText(R.id.tv_price, "￥10.0");
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_alipay)).isChecked());

        screen.findViewById(R.id.iv_close).performClick();
        // Closing without paying delivers 1001 synchronously.
        assertEquals(List.of(1001), results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void couponDialogAppliesAPickedCouponOrNone() {
        screen = open();
        waitForText(R.id.tv_price, "￥20.0");
        screen.findViewById(R.id.rv_coupon_use_bc_py02).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_coupon);
        // Under WeChat there are four rows, two usable followed by two unusable.
        assertEquals(4, list.getAdapter().getCount());
        // Row 2, the first unusable one, is the 9000-cent coupon shown as -90.0.
        View unusable = list.getAdapter().getView(2, null, list);
        assertEquals("-90.0元", text(unusable, R.id.tv_coupon_amount));
        assertEquals("不可用", text(unusable, R.id.tv_coupon_state));
        // Clicking an unusable row leaves the dialog open and the price unchanged.
        list.performItemClick(unusable, 2, 2);
        assertTrue(dialog.isShowing());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("可使用", text(row, R.id.tv_coupon_state));
        // Row 1 is the 5 yuan coupon, so the price becomes 30 − 5 = 25 without a server round
        // trip.
        list.performItemClick(row, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals("￥25.0", text(screen, R.id.tv_price));
        assertEquals("-5.0元", text(screen, R.id.tv_coupon_use));

        screen.findViewById(R.id.rv_coupon_use_bc_py02).performClick();
        // With no coupon the price returns to the undiscounted "￥30", and the coupon line shows
        // the count of usable coupons, 2.
        dialog.findViewById(R.id.tv_no_coupon).performClick();
        assertEquals("￥30", text(screen, R.id.tv_price));
        assertEquals("2张可用", text(screen, R.id.tv_coupon_use));

        screen.findViewById(R.id.rv_coupon_use_bc_py02).performClick();
        // Refresh queries the server again and reapplies the largest coupon, which gives 20 again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refresh).performClick();
        waitForText(R.id.tv_price, "￥20.0");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void couponOrderOpensScanPayWhichPollsUntilPaid() {
        screen = open();
        waitForText(R.id.tv_price, "￥20.0");
        View confirm = screen.findViewById(R.id.btn_confirm_pay_bc_py05);
        confirm.performClick();
        // The second click comes well within a second of the first, so AntiShakeUtils drops it and
        // only one order is made.
        confirm.performClick();
        // The order used the 10 yuan coupon, so the reload applies the 5 yuan one.
        waitForText(R.id.tv_price, "￥25.0");
        // openCodePay takes the intent that the screen started.
        CodePayActivity codePay = openCodePay(screen);
        assertNull("a quick second click makes no order", shadowOf(screen).getNextStartedActivity());
        // A successful coupon order is reported with the success event and the app id.
        assertTrue(server.reports().toString().contains("event=prevent_use_pay_coupons_suc, appId=app1}"));

        // A second coupon order, by Alipay, while the user picks no coupon.
        screen.findViewById(R.id.ll_alipay_bc_py04).performClick();
        waitForText(R.id.tv_price, "￥10.0");
        // Advancing the main looper clock also advances elapsedRealtime, so the next click falls
        // outside the one-second debounce window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        confirm.performClick();
        screen.findViewById(R.id.rv_coupon_use_bc_py02).performClick();
        // The user picks no coupon while the order is still in flight. The awaited report shows
        // that the order kept c2000, the coupon applied at click time.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no_coupon).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The scan pay screen is started with type 2, the same type that
        // closingScanPayUnpaidGives1002 opens with its other title.
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("type", 0));
        Waits.until(() -> server.reports().toString().contains("couponId=c2000, deductionAmount=2000, event=prevent_use_pay_coupons_suc"));

        // The first scan pay screen belongs to the WeChat order made earlier.
        assertEquals("微信扫码支付", text(codePay, R.id.tv_title));
        assertEquals("请使用微信扫码支付", text(codePay, R.id.tv_tip));
        // The QR code image loads asynchronously.
        Waits.until(() -> ((ImageView) codePay.findViewById(R.id.iv_code)).getDrawable() != null);
        // The screen's polling picks up the paid status: it then shows the back-to-game button and
        // hides the code.
        server.markPaid(codePay.getIntent().getStringExtra("orderid"));
        Waits.until(() -> codePay.findViewById(R.id.tv_back_game).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, codePay.findViewById(R.id.iv_code).getVisibility());

        // Advancing 6 seconds lets the screen's delayed return run, after which the listener gets
        // 0, result code 1123 is set and both screens finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Waits.until(() -> !results.isEmpty());
        assertEquals(List.of(0), results);
        assertEquals(1123, shadowOf(codePay).getResultCode());
        assertTrue(codePay.isFinishing());
        assertTrue(screen.isFinishing());
    }

    /** An order made on the pay server outside the screens. */
    private HttpResponse order(int payType, String couponId) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("payType", payType);
        order.put("userId", "10001");
        order.put("money", "30");
        if (couponId != null) {
            order.put("couponId", couponId);
        }
        return HttpHelper.getInstance().request(server.baseUrl() + "/order/create", order, "post");
    }

    @Test
    public void closingScanPayUnpaidGives1002() {
        // The regular expression keeps only the orderId value from the JSON body.
        String orderId = order(2, null).body.replaceAll(".*\"orderId\":\"([^\"]+)\".*", "$1");
        CodePayActivity.start(game, "pay-url", 2, orderId);
        CodePayActivity codePay = openCodePay(game);
        assertEquals("支付宝扫码支付", text(codePay, R.id.tv_title));
        // Closing before any paid status arrives gives 1002.
        codePay.findViewById(R.id.iv_close).performClick();
        Waits.until(() -> !results.isEmpty());
        assertEquals(List.of(1002), results);
        assertTrue(codePay.isFinishing());
    }

    @Test
    public void closingScanPayWhileAPaidStatusIsOnItsWay() {
        String orderId = order(2, null).body.replaceAll(".*\"orderId\":\"([^\"]+)\".*", "$1");
        // The order is already paid before the screen opens, so the first poll's answer says paid.
        server.markPaid(orderId);
        CodePayActivity.start(game, "pay-url", 2, orderId);
        // The screen is only created, so the test steps the looper by hand.
        ActivityController<CodePayActivity> controller = Robolectric.buildActivity(CodePayActivity.class, shadowOf(game).getNextStartedActivity()).create();
        CodePayActivity codePay = controller.get();
        // Runs tasks one at a time until the first poll has sent its query, whose answer then waits.
        while (codePay.pollCount == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The close and the destroy happen while that answer is still pending. The late paid
        // answer still marks the screen paid and yields 0, not 1002.
        codePay.findViewById(R.id.iv_close).performClick();
        controller.destroy();
        Waits.until(() -> codePay.paid && !results.isEmpty());
        assertEquals(List.of(0), results);
    }

    @Test
    public void installedPayAppOpensThePayUrlForAnOrderWithoutCoupon() {
        // Re-initialising without coupons hides the coupon row.
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), new UserConfig("app1", "demo", server.baseUrl()).setWechatPayFirst(true));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With the WeChat package installed, Q1Utils.supportWechat is true, so the order opens its
        // pay URL in a VIEW intent instead of scan pay.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.rv_coupon_use_bc_py02).getVisibility());
        screen.findViewById(R.id.btn_confirm_pay_bc_py05).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The server's first order gets the pay URL ending in "/pay/order1".
        assertEquals(server.baseUrl() + "/pay/order1", intent.getDataString());
    }

    @Test
    public void failedCouponQueryShowsATip() {
        // With the server stopped, the coupon query fails. The screen shows a toast and keeps the
        // full price, which is written without decimals.
        server.stop();
        screen = open();
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取代金券失败["));
        assertEquals("￥30", text(screen, R.id.tv_price));
    }

    @Test
    public void refusedCouponOrderShowsTheReasonAndReportsIt() {
        screen = open();
        waitForText(R.id.tv_price, "￥20.0");
        // Ordering with c1000 outside the screen uses that coupon up, so the server refuses the
        // screen's own order that carries it.
        assertEquals(200, order(1, "c1000").code);

        screen.findViewById(R.id.btn_confirm_pay_bc_py05).performClick();
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal message is shown verbatim and reported as msg with the failure
        // event; no further screen is started.
        assertEquals("coupon not usable", ShadowToast.getTextOfLatestToast());
        Waits.until(() -> server.reports().toString().contains("msg=coupon not usable, event=prevent_use_pay_coupons_failed"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
