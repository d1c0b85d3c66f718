/*
 * A runnable walkthrough with no assertions; its printed output is the point. It starts the local
 * PayServer with two coupons for user 10001 and initialises SdkManager with coupons on and WeChat
 * first. After registering a result listener, it starts CouponPayActivity from a plain activity
 * for a 30 yuan order, then waits until a coupon is applied. Finally it prints the title, price
 * and coupon, taps close and prints what the listener got.
 */
package com.q1.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.q1.Waits;
import com.q1.sdk.callback.CallbackManager;
import com.q1.sdk.config.UserConfig;
import com.q1.sdk.core.SdkManager;
import com.q1.sdk.entity.PayParams;
import com.q1.sdk.free.CouponPayActivity;
import com.q1.stub.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part: init the SDK, open the coupon pay screen for an order, close it. Run it with
 * mvn -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    @Test
    public void payWithCoupon() {
        PayServer server = PayServer.start();
        // As PayTest's setup shows, the arguments are the user, the coupon id, the deduction in
        // cents, a minimum order in cents (0 for none) and the pay method it is limited to (null
        // for any).
        server.addCoupon("10001", "c500", 500, 0, null);
        server.addCoupon("10001", "c1000", 1000, 0, null);

        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new UserConfig("demo-app", "demo", server.baseUrl()).setWechatPayFirst(true).setShowRecommend(true).setCouponEnabled(true));
        final List<String> results = new ArrayList<>();
        CallbackManager.getInstance().setFreeListener(freeBo -> results.add(freeBo.code + " " + freeBo.message));

        Activity game = Robolectric.setupActivity(Activity.class);
        PayParams order = new PayParams();
        order.serverId = "1";
        order.roleId = "20001";
        order.userId = "10001";
        order.money = "30";
        order.orderItem = "60 gems";
        order.orderNo = "game-order-1";
        order.orderSign = "sign";
        order.developerPayload = "";
        // The notify URL points at the same local server.
        order.notifyurl = server.baseUrl() + "/notify";
        CouponPayActivity.start(game, order);

        // Robolectric only records the started intent; the screen is built from that intent and
        // run through create, start and resume.
        CouponPayActivity screen = Robolectric.buildActivity(CouponPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        TextView coupon = screen.findViewById(R.id.tv_coupon_use);
        // The coupon query is asynchronous; the line starts with "-" once a deduction has been
        // applied.
        Waits.until(() -> coupon.getText().toString().startsWith("-"));
        System.out.println("title:  " + ((TextView) screen.findViewById(R.id.tv_title)).getText());
        System.out.println("price:  " + ((TextView) screen.findViewById(R.id.tv_price)).getText());
        System.out.println("coupon: " + coupon.getText());

        // PayTest shows that a close delivers the result at once with code 1001, so the list is
        // already filled when it is printed.
        screen.findViewById(R.id.iv_close).performClick();
        System.out.println("result: " + results);
        server.stop();
    }
}
