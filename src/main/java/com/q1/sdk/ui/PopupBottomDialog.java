/*
 * The constructor does all the work. It sets up an untitled, full-width window anchored at the
 * bottom, and merges the two coupon lists into one adapter list with the usable ones first. It
 * then wires three actions to the callback: a usable row reports the picked coupon, "no coupon"
 * reports how many are usable, and refresh asks for a reload; each of these also dismisses the
 * dialog. The index usableCoupons.size() is the boundary between the two groups, for both row
 * labels and clicks.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.q1.sdk.R;
import com.q1.sdk.adapter.viewholder.ViewHolderHelper;
import com.q1.sdk.analytics.SdkBizDataApi;
import com.q1.sdk.callback.CouponUseInfoCallback;
import com.q1.sdk.entity.CouponListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom dialog that lists the usable coupons, which a tap applies, then the unusable ones,
 * shown but not selectable, with a "no coupon" choice and a refresh.
 */
public class PopupBottomDialog extends Dialog {

    public PopupBottomDialog(Activity activity, final List<CouponListEntity> usableCoupons, List<CouponListEntity> unusableCoupons,
                             final CouponUseInfoCallback callback, String userId) {
        super(activity);
        // The window feature must be requested before setContentView; Android throws if content is
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_coupon);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The merged copy is what the adapter shows. The boundary, however, is still read from the
        // caller's usableCoupons at every bind and click, so that list must keep its size while
        // the dialog is open.
        final List<CouponListEntity> coupons = new ArrayList<>(usableCoupons);
        coupons.addAll(unusableCoupons);
        ListView listView = findViewById(R.id.lv_coupon);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return coupons.size();
            }

            @Override
            public Object getItem(int position) {
                return coupons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is; a row is inflated only when none is passed in.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_coupon, parent, false);
                }
                CouponListEntity coupon = coupons.get(position);
                // Amounts are in cents and divided as doubles: 500 becomes "-5.0" and 9000 becomes
                // "-90.0", each followed by the currency string.
                ViewHolderHelper.getInstance()
                        .setText(convertView, R.id.tv_coupon_amount, "-" + coupon.getDeductionAmount() / 100.0 + getContext().getString(R.string.q1_currency_china))
                        .setText(convertView, R.id.tv_coupon_state, position < usableCoupons.size() ? R.string.q1_coupon_usable : R.string.q1_coupon_unusable);
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tracking runs for every row, including unusable ones, before the usable check.
                SdkBizDataApi.trackAdapterView(parent, view, position);
                // A tap on an unusable row neither calls back nor closes, so the dialog stays
                // open.
                if (position < usableCoupons.size()) {
                    callback.couponDeductionAmount(coupons.get(position));
                    dismiss();
                }
            }
        });
        findViewById(R.id.tv_no_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count, not a coupon, is reported. PayTest shows the screen then displaying
                // the number of usable coupons in place of an amount.
                callback.couponUseNumber(usableCoupons.size());
                dismiss();
            }
        });
        findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload request goes out before the dialog closes, so a new dialog from the
                // refreshed list is not dismissed by this one.
                callback.refresh();
                dismiss();
            }
        });
    }
}
