/*
 * Answers the checkout controller's callbacks for the transaction details screen. It prefills form
 * fields from the current transaction, passes orders straight on and reports errors in a dialog.
 */
package com.w38s;

import app.dialog.CheckoutController;
import app.dialog.ErrorDialogHelper;

import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

class TransactionFormListener implements CheckoutController.CheckoutListener
{
    final TransactionDetailsActivity activity;

    @Override
    public void onTransactionComplete(final int id, final String text) {
        // A completed order opens a new details screen for the returned id and finishes this one,
        // so only the newest transaction's screen stays open.
        final Intent intent = new Intent(this.activity.context, TransactionDetailsActivity.class);
        intent.putExtra("id", id);

        if (text != null) {
            intent.putExtra("data", text);
        }

        this.activity.startActivity(intent);
        this.activity.finish();
    }

    @Override
    public void clearEmailField(final TextInputEditText emailInputEditText) {
        // Resets the field to the transaction's stored phone value rather than clearing it to
        // blank text.
        emailInputEditText.setText(this.activity.transaction.getPhone());
    }

    @Override
    public void clearNameField(final TextInputEditText nameInputEditText) {
        // Likewise puts the transaction's customer id into the field.
        nameInputEditText.setText(this.activity.transaction.getCustomerId());
    }

    @Override
    public void onError(final String message) {
        ErrorDialogHelper.showErrorDialog(this.activity.context, message, false);
    }

    @Override
    public void onSubmitOrder(final CheckoutController controller, final Map requestBody) {
        controller.placeOrder(requestBody);
    }

    TransactionFormListener(TransactionDetailsActivity activity) {
        this.activity = activity;
    }
}
