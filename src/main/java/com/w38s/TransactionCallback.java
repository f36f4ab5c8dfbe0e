/*
 * Routes checkout dialog events back to ProductDetailsActivity: a finished transaction opens its
 * details screen, field taps open the contact picker, errors show a dialog, and submitted orders
 * go back to the controller.
 */
package com.w38s;

import app.dialog.CheckoutController;
import app.dialog.ErrorDialogHelper;

import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

class TransactionCallback implements CheckoutController.CheckoutListener {

    /**
     * Supplies the context, the contact picker and navigation.
     */
    final ProductDetailsActivity activity;

    @Override
    public void onTransactionComplete(int transactionId, String data) {
        Intent detailIntent = new Intent(activity.context, TransactionDetailsActivity.class);
        detailIntent.putExtra("id", transactionId);
        // Data is optional and only added when present.
        if (data != null) detailIntent.putExtra("data", data);
        activity.startActivity(detailIntent);
        // Finishing removes the product screen, so going back from the details screen does not
        // return to it.
        activity.finish();
    }

    @Override
    public void clearEmailField(TextInputEditText email) {
        // Only the picked number, the callback's first value, is written into the field.
        activity.startContactPicker(email, (phone, name, label) -> applySecondField(email, phone, name, label));
    }

    @Override
    public void clearNameField(TextInputEditText fullName) {
        // As with the email field, only the picked number is written.
        activity.startContactPicker(fullName, (phone, name, label) -> applyFirstField(fullName, phone, name, label));
    }

    @Override
    public void onError(String message) {
        ErrorDialogHelper.showErrorDialog(activity.context, message, false);
    }

    @Override
    public void onSubmitOrder(CheckoutController checkoutController, Map queries) {
        // The queries pass through unchanged to place the order.
        checkoutController.placeOrder(queries);
    }

    private void applySecondField(TextInputEditText field, String phone, String name, String label) {
        activity.setTextKeepingCursor(field, phone);
    }

    private void applyFirstField(TextInputEditText field, String phone, String name, String label) {
        activity.setTextKeepingCursor(field, phone);
    }

    TransactionCallback(ProductDetailsActivity _aktivitasProductDetails) {
        activity = _aktivitasProductDetails;
    }
}
