/*
 * Fills the coupon sheet's list from the coupon lookup response started by CheckoutController.
 * Views are touched only while the sheet is still showing, so a late reply after dismissal is
 * ignored. On success, the loading layout hides, each returned coupon is added to the adapter, and
 * the list title appears when there is at least one.
 */
package app.dialog;

import app.data.ApiClient;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.adapter.CouponAdapter;

class CouponCallback implements ApiClient.ApiCallback {
    final CheckoutController controller;
    final DialogInterface dialog;
    final LinearLayout layout;
    final TextView couponView;
    final CouponAdapter adapter;

    CouponCallback(CheckoutController controller, DialogInterface dialog, LinearLayout layout, TextView couponView, CouponAdapter adapter) {
        this.controller = controller;
        this.dialog = dialog;
        this.layout = layout;
        this.couponView = couponView;
        this.adapter = adapter;
    }

    @Override
    public void onError(String errorMessage) {
        // A failed request only hides the loading layout, and only if the sheet is still open.
        if (((BottomSheetDialog)dialog).isShowing()) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String json) {
        if (((BottomSheetDialog)dialog).isShowing()) {
            try {
                final JSONObject response = new JSONObject(json);
                // The loading layout is hidden as soon as the response parses, before any success
                // flags are checked.
                layout.setVisibility(View.GONE);
                if (response.getBoolean("success")) {
                    if (response.has("coupon")) {
                        final JSONObject couponResponse = response.getJSONObject("coupon");
                        // Both the outer success flag and the nested "coupon" success flag must be
                        // true before any coupon is added.
                        if (couponResponse.getBoolean("success")) {
                            final JSONArray coupons = couponResponse.getJSONArray("results");
                            if (coupons.length() > 0) {
                                // The title is revealed only when at least one coupon came back.
                                couponView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < coupons.length(); i++) {
                                    final JSONObject couponData = coupons.getJSONObject(i);
                                    // Each coupon is built from the response fields. Its enabled
                                    // flag comes from the server rather than being assumed true.
                                    adapter.addCoupon(new CouponAdapter.Coupon()
                                            .setCode(couponData.getString("code"))
                                            .setRefId(couponData.getString("ref_id"))
                                            .setTitle(couponData.getString("name"))
                                            .setSubtitle(couponData.getString("description"))
                                            .setEnabled(couponData.getBoolean("enabled")));
                                }
                            }
                        }
                    } else if (((BottomSheetDialog)dialog).isShowing()) {
                        layout.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                // A malformed response also hides the loading layout, leaving the list as it was.
                layout.setVisibility(View.GONE);
            }
        }
    }
}
