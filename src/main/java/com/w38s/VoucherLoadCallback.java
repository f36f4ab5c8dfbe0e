/*
 * Loads the voucher list from the server, starts checkout for the voucher this transaction refers
 * to and caches every voucher description on the session. A reply counts as usable only when both
 * the outer "success" and the nested "vouchers_by_id" "success" are true. Otherwise each level
 * reports its own message.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;

import app.config.Product;
import app.data.ApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.widget.LoadingDialog;

class VoucherLoadCallback implements ApiClient.ApiCallback
{
    final TransactionDetailsActivity activity;
    final LoadingDialog loadingDialog;

    VoucherLoadCallback(TransactionDetailsActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onError(final String message) {
        // Errors only close the loading dialog; no message is shown and no checkout starts.
        this.loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(final String responseJson) {
        this.loadingDialog.dismiss();

        try {
            final JSONObject jsonResponse = new JSONObject(responseJson);
            if (jsonResponse.getBoolean("success")) {
                if (jsonResponse.getJSONObject("vouchers_by_id").getBoolean("success")) {
                    final JSONArray categories = jsonResponse.getJSONObject("vouchers_by_id").getJSONArray("results");
                    final Map<String, String> productDescriptions = new HashMap<>();

                    // The loop keeps going after a match, so descriptions are gathered from all
                    // entries; an entry whose "id" is missing or not a number throws and stops the
                    // loop, skipping the save below.
                    for (int i = 0; i < categories.length(); i++) {
                        final JSONObject category = categories.getJSONObject(i);

                        if (this.activity.transaction.getVoucherId() == category.getInt("id")) {
                            Product product = Product.fromJson(this.activity.context, category);
                            // Checkout starts once for each entry whose id equals the
                            // transaction's voucher id.
                            this.activity.createPaymentDialog(product).startCheckout();
                        }

                        if (category.has("description")) {
                            // Keys are the id as text, so id 42 is stored under "42".
                            productDescriptions.put(String.valueOf(category.getInt("id")), category.getString("description"));
                        }
                    }

                    // The session is only written when at least one entry had a description.
                    if (!productDescriptions.isEmpty()) {
                        this.activity.appSession.saveVouchersDescription(productDescriptions);
                    }
                } else {
                    ErrorDialogHelper.showErrorDialog(this.activity.context, jsonResponse.getJSONObject("vouchers_by_id").getString("message"), false);
                }
            } else {
                ErrorDialogHelper.showErrorDialog(this.activity.context, jsonResponse.getString("message"), false);
            }
        } catch (final JSONException exception) {
            ErrorDialogHelper.showErrorDialog(this.activity.context, Objects.requireNonNull(exception.getMessage()), false);
        }
    }
}
