/*
 * Shows the coupon payment page: the order price, a choice of WeChat or Alipay, and the largest
 * usable coupon applied to the price, then creates the order with or without a coupon. onCreate
 * reads PayParams from the intent, orders the pay options from UserConfig, binds listeners and
 * calls loadCoupons. loadCoupons queries coupons for the current pay method; onCouponsLoaded
 * splits and sorts them, selects the largest usable deduction and gives both lists to a
 * PopupBottomDialog, which reports the user's choice back through couponCallback. The confirm
 * button passes the pay type to makeOrder, where selectedCoupon decides between a plain order and
 * a coupon order.
 */
package com.q1.sdk.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.q1.sdk.R;
import com.q1.sdk.core.SdkManager;
import com.q1.sdk.callback.CallbackManager;
import com.q1.sdk.callback.CouponUseInfoCallback;
import com.q1.sdk.callback.DefaultPaymentCallback;
import com.q1.sdk.callback.InnerCallback;
import com.q1.sdk.constant.CommConstants;
import com.q1.sdk.constant.ReportConstants;
import com.q1.sdk.entity.CouponListEntity;
import com.q1.sdk.entity.PayParams;
import com.q1.sdk.config.UserConfig;
import com.q1.sdk.helper.CheckHelper;
import com.q1.sdk.helper.PayHelper;
import com.q1.sdk.helper.ReportHelper;
import com.q1.sdk.helper.ReportParamsBuilder;
import com.q1.sdk.ui.PopupBottomDialog;
import com.q1.sdk.utils.AntiShakeUtils;
import com.q1.common.util.CommLogUtils;
import com.q1.sdk.utils.Q1ToastUtils;
import com.q1.sdk.utils.Q1Utils;
import com.q1.sdk.utils.ResUtils;
import com.q1.sdk.utils.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 代金卷的支付界面
 *
 */
public class CouponPayActivity extends Activity {
    /**
     * start puts the PayParams under this key and onCreate reads them back from it.
     */
    private static final String PARAMS_EXTRA_KEY = "payParams";
    public static final String CURRENCY_SYMBOL = "￥";
    /**
     * reportAction prefixes its scene code with this, so "01" tracks "PY01"; bindListeners also
     * reports it alone.
     */
    private static final String PAY_SCENE_CODE = "PY";
    public static final String FRAGMENT_TAG = "CouponPayFragment";
    private RelativeLayout wechatLayout, alipayLayout, couponLayout;
    private RadioButton wechatRadio, alipayRadio;
    private Button confirmButton;
    private TextView couponUseView, orderPriceView, wechatRecommendView, priceView, alipayRecommendView;
    private ImageView closeView;

    private UserConfig payConfig;
    private PayParams payParams;
    /**
     * Whole currency units parsed from payParams.money; coupon amounts are in hundredths, so this
     * is multiplied by 100 before the coupon query and the discounted price.
     */
    private int totalAmount = 0;

    private DefaultPaymentCallback paymentCallback;
    private List<CouponListEntity> usableCoupons = new ArrayList<>();
    private List<CouponListEntity> unusableCoupons = new ArrayList<>();
    /**
     * Null means makeOrder creates a plain order; each coupon load clears it before picking the
     * top usable coupon again.
     */
    private CouponListEntity selectedCoupon;
    private PopupBottomDialog couponDialog;
    /**
     * Sent with each coupon query, which is why switching pay method reloads coupons; bindViews
     * replaces the initial "0" before the first query in onCreate.
     */
    private String payMethod = "0";//1 支付宝 2 微信
    /**
     * Static and weak so finishActivity can close the newest instance from outside without keeping
     * a destroyed one alive.
     */
    private static WeakReference<Activity> activityRef;

    /**
     * Does nothing when no instance has been created or the referenced one has been collected.
     */
    public static void finishActivity() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finish();
        }
    }

    /**
     * payType is 1 for WeChat and 2 for Alipay, as onConfirmClick passes them; nothing is ordered
     * when CheckHelper.canPay returns false.
     */
    private void makeOrder(int payType, boolean isH5Pay) {
        CommLogUtils.d("makeOrder() : type = [" + payType + "], support = [" + isH5Pay + "]");
        if (!CheckHelper.canPay()) {
            return;
        }
        if (selectedCoupon == null) {
            // A plain order gets a fresh callback with no order callbacks set, so no coupon
            // reports are sent for it.
            PayHelper.createOrder(payType, payParams.serverId, payParams.roleId, payParams.userId, payParams.money, payParams.orderItem, payParams.orderNo,
                    payParams.orderSign, payParams.developerPayload, payParams.notifyurl, new DefaultPaymentCallback(this, payParams, isH5Pay, payType));
        } else {
            // Each coupon order gets its own callback, with this order's pay type, and its reports
            // name the coupon that the order was made with.
            final CouponListEntity coupon = selectedCoupon;
            paymentCallback = new DefaultPaymentCallback(this, payParams, isH5Pay, payType);
            paymentCallback.setOrderCallBack(new DefaultPaymentCallback.OrderCallBack() {
                @Override
                public void onRefreshOrder() {
                    // Reloads coupons so the page shows the list as it stands after the order.
                    loadCoupons();
                }

                @Override
                public void onOrderFailure(String msg) {
                    ReportHelper.report(ReportConstants.PREVENT_USE_PAY_COUPONS_FAILED, ReportParamsBuilder.create()
                            .put(ReportConstants.COUPON_ID, coupon.getCouponID())
                            .put(ReportConstants.DEDUCTION_AMOUNT, coupon.getDeductionAmount())
                            .put(ReportConstants.MSG,msg).build());
                }

                @Override
                public void onOrderSuccess() {
                    ReportHelper.report(ReportConstants.PREVENT_USE_PAY_COUPONS_SUC, ReportParamsBuilder.create()
                            .put(ReportConstants.COUPON_ID, coupon.getCouponID())
                            .put(ReportConstants.DEDUCTION_AMOUNT, coupon.getDeductionAmount()).build());
                }
            });
            // The coupon id and deduction sent are read from selectedCoupon when the order is
            // made.
            PayHelper.createCouponOrder(payType, payParams.serverId, payParams.roleId, payParams.userId, payParams.money, payParams.orderItem, payParams.orderNo,
                    payParams.orderSign, payParams.developerPayload, payParams.notifyurl,
                    selectedCoupon.getCouponID(), selectedCoupon.getDeductionAmount(), paymentCallback);
        }
    }

    public static void start(Activity activity, PayParams params) {
        Intent couponIntent = new Intent(activity, CouponPayActivity.class);
        couponIntent.putExtra(PARAMS_EXTRA_KEY, params);
        activity.startActivity(couponIntent);
    }

    /**
     * Pay type follows the checked radio, and the matching Q1Utils support check becomes isH5Pay;
     * AntiShakeUtils drops repeated taps so one press makes one order.
     */
    private void onConfirmClick(View button) {
        if (wechatRadio.isChecked()) {
            boolean isH5Pay = Q1Utils.supportWechat();
            if (!AntiShakeUtils.isInvalidClick(button)) {
                makeOrder(1, isH5Pay);
            }
        } else {
            boolean isH5Pay = Q1Utils.supportAlipay();
            if (!AntiShakeUtils.isInvalidClick(button)) {
                makeOrder(2, isH5Pay);
            }
        }
    }

    private void reportAction(String sceneCode) {
        SdkManager.getActionTracker().track(PAY_SCENE_CODE + sceneCode);
        SdkManager.getActionTracker().track(CommConstants.USER_ACTION_CODE);
    }

    /**
     * Each load starts from empty lists and no selection, so coupons from an earlier pay method
     * never linger; canUse 1 marks a usable coupon.
     */
    private void onCouponsLoaded(List<CouponListEntity> list) {
        usableCoupons.clear();
        unusableCoupons.clear();
        selectedCoupon = null;
        for (CouponListEntity entity : list) {
            if (entity.getCanUse() == 1) {
                usableCoupons.add(entity);
            } else {
                unusableCoupons.add(entity);
            }
        }
        // Sorts by deduction, largest first: comparing 300 with 500 gives 200, so 500 comes before
        // 300.
        Collections.sort(usableCoupons, new Comparator<CouponListEntity>() {
            @Override
            public int compare(CouponListEntity p1, CouponListEntity p2) {
                return p2.getDeductionAmount() - p1.getDeductionAmount();
            }
        });
        Collections.sort(unusableCoupons, new Comparator<CouponListEntity>() {
            @Override
            public int compare(CouponListEntity p1, CouponListEntity p2) {
                return p2.getDeductionAmount() - p1.getDeductionAmount();
            }
        });
        // The count label is set first; when a usable coupon exists, couponDeductionAmount then
        // replaces it with the deduction text.
        updateCouponView(usableCoupons.size());
        if (usableCoupons.size() > 0) {
            selectedCoupon = usableCoupons.get(0);
            // Applies the largest deduction at once: with totalAmount 30 and a 500 deduction, the
            // price shows ￥25.0 from (3000 - 500) / 100.0.
            couponCallback.couponDeductionAmount(selectedCoupon);
        }
        // A new dialog is built on each load with the current lists; the coupon row shows it.
        couponDialog = new PopupBottomDialog(this, usableCoupons, unusableCoupons, couponCallback, payParams.userId);
    }

    private CouponUseInfoCallback couponCallback = new CouponUseInfoCallback() {
        @Override
        public void couponUseNumber(int couponSize) {
            updateCouponView(couponSize);
            priceView.setText(CURRENCY_SYMBOL + (totalAmount));
            selectedCoupon = null;
        }

        @Override
        public void couponDeductionAmount(CouponListEntity couponListEntity) {
            selectedCoupon = couponListEntity;
            // A zero deduction still becomes the selection but leaves the label and price
            // unchanged.
            if (couponListEntity.getDeductionAmount() > 0) {
                couponUseView.setText("-" + couponListEntity.getDeductionAmount() / 100.0 + ResUtils.getString(R.string.q1_currency_china));
                priceView.setText(CURRENCY_SYMBOL + ((totalAmount * 100 - couponListEntity.getDeductionAmount()) / 100.0));
            }
            couponUseView.setTextColor(Color.RED);
            couponUseView.setBackgroundResource(R.color.white);
        }

        @Override
        public void refresh() {
            CommLogUtils.d("refresh 刷新界面");
            loadCoupons();
        }
    };

    private void loadCoupons() {
        // With coupons turned off the row is hidden and selectedCoupon stays null, so every order
        // is plain.
        if (!SdkManager.getConfig().isCouponEnabled()) {
            couponLayout.setVisibility(View.GONE);
            return;
        }
        if (payParams == null) {
            return;
        }
        // userId and roleId go through stringTransitionLong, and the amount is sent in hundredths,
        // e.g. 30 as 3000.
        PayHelper.queryCoupons(Q1Utils.stringTransitionLong(payParams.userId), Q1Utils.stringTransitionLong(payParams.roleId), totalAmount * 100, payMethod, new InnerCallback<List<CouponListEntity>>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed query keeps the lists, dialog and selection from the previous load.
                ReportHelper.report(ReportConstants.REQUEST_QUERY_COUPONS_FAILED, ReportHelper.createParams(msg, 0));
                Q1ToastUtils.showTips(ResUtils.getString(R.string.q1_get_coupon_fail) + "[" + msg + "]");
            }

            @Override
            public void onSuccess(List<CouponListEntity> couponListEntities, String msg) {
                handleCoupons(couponListEntities,msg);
            }

            public void handleCoupons(List<CouponListEntity> couponListEntities, String msg) {
                ReportHelper.report(ReportConstants.REQUEST_QUERY_COUPONS_SUC, ReportHelper.createParams(msg, 0));
                // A null list leaves the previous state in place after the success report.
                if (couponListEntities != null) {
                    onCouponsLoaded(couponListEntities);
                }
            }
        });
    }

    /**
     * Stacks the preferred pay option on top by placing the other one below it, checks its radio
     * and sets payMethod before onCreate's first loadCoupons.
     */
    private void bindViews() {
        wechatLayout = findViewById(R.id.ll_wechat_bc_py03);
        alipayLayout = findViewById(R.id.ll_alipay_bc_py04);
        wechatRadio = findViewById(R.id.rb_wechat);
        alipayRadio = findViewById(R.id.rb_alipay);
        confirmButton = findViewById(R.id.btn_confirm_pay_bc_py05);
        couponLayout = findViewById(R.id.rv_coupon_use_bc_py02);
        couponUseView = findViewById(R.id.tv_coupon_use);

        priceView = findViewById(R.id.tv_price);
        closeView = findViewById(R.id.iv_close);
        orderPriceView = findViewById(R.id.tv_order_price);
        wechatRecommendView = findViewById(R.id.tv_wechat_recommend);
        alipayRecommendView = findViewById(R.id.tv_alipay_recommend);
        // Both labels start at the full price until a coupon is applied.
        priceView.setText(CURRENCY_SYMBOL + (totalAmount));
        orderPriceView.setText(CURRENCY_SYMBOL + (totalAmount));
        if (payConfig.isWechatPayFirst()) {
            ((RelativeLayout.LayoutParams) alipayLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ll_wechat_bc_py03);
            wechatRadio.setChecked(true);
            alipayRadio.setChecked(false);
            payMethod = "2";
            if (payConfig.isShowRecommend()) {
                wechatRecommendView.setVisibility(View.VISIBLE);
                alipayRecommendView.setVisibility(View.GONE);
            }
        } else {
            ((RelativeLayout.LayoutParams) wechatLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ll_alipay_bc_py04);
            alipayRadio.setChecked(true);
            wechatRadio.setChecked(false);
            payMethod = "1";
            if (payConfig.isShowRecommend()) {
                alipayRecommendView.setVisibility(View.VISIBLE);
                wechatRecommendView.setVisibility(View.GONE);
            }
        }
    }

    private void bindListeners() {
        // Tapping the option already checked does nothing; switching reloads coupons for the new
        // method.
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!wechatRadio.isChecked()) {
                    wechatRadio.setChecked(true);
                    alipayRadio.setChecked(false);
                    payMethod = "2";
                    loadCoupons();
                }
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alipayRadio.isChecked()) {
                    alipayRadio.setChecked(true);
                    wechatRadio.setChecked(false);
                    payMethod = "1";
                    loadCoupons();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(v);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports code 1001 with the cancel message, the same as a back press.
                CouponPayActivity.this.finish();
                CallbackManager.getInstance().dispatchFreeResult(1001, ResUtils.getString(R.string.q1_pay_cancel));
            }
        });
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog exists only after a successful load; until then a tap retries the
                // load.
                if (couponDialog != null) {
                    couponDialog.show();
                } else {
                    loadCoupons();
                }
            }
        });
        PayHelper.reportScene(PAY_SCENE_CODE);
    }

    /**
     * With 0 it shows the no-coupon text in grey and the full price; otherwise the count with the
     * coupon badge background and white text.
     */
    public void updateCouponView(int couponNumber) {
        if (couponNumber == 0) {
            couponUseView.setText(ResUtils.getString(R.string.q1_not_coupon));
            priceView.setText(CURRENCY_SYMBOL + (totalAmount));
            couponUseView.setBackgroundResource(R.color.white);
            couponUseView.setTextColor(ContextCompat.getColor(this, R.color.color_b1));
        } else {
            couponUseView.setText(couponNumber + ResUtils.getString(R.string.q1_use_coupon));
            couponUseView.setBackgroundResource(R.drawable.drawable_use_coupon_bg);
            couponUseView.setTextColor(Color.WHITE);
        }
    }

    /**
     * True only when the configured game name equals one of the two fixed names below.
     */
    public boolean isSpecialChannel() {
        UserConfig config = SdkManager.getConfig();
        return config.getGameName().equals("千阳")
                || config.getGameName().equals("屠龙");
    }

    @Override
    public void onBackPressed() {
        // Back finishes the page and reports code 1001 with the cancel message.
        super.onBackPressed();
        CallbackManager.getInstance().dispatchFreeResult(1001, ResUtils.getString(R.string.q1_pay_cancel));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_coupon);
        reportAction("01");
        // Set on every create so finishActivity targets the newest instance.
        activityRef = new WeakReference<>(this);
        Intent intent = getIntent();
        if (intent != null) {
            payParams = intent.getParcelableExtra(PARAMS_EXTRA_KEY);
            if (payParams != null) {
                // money has to be a whole-number string: "30" gives 30, while "30.5" makes
                // parseInt throw NumberFormatException.
                totalAmount = Integer.parseInt(payParams.money);
            }
        }
        // Read before bindViews, which uses it to order the pay options.
        payConfig = SdkManager.getConfig();
        bindViews();
        bindListeners();
        loadCoupons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports scene "99" through reportAction when the page is destroyed.
        reportAction("99");
    }
}
