/*
 * Handles the server's reply to a transaction delete request. The loading dialog is closed in
 * every case. A reply flagged as success shows its message as a toast and moves on to the
 * transactions list, and anything else shows an error dialog.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;

import app.data.ApiClient;
import app.data.ToastUtil;

import android.content.Intent;
import android.widget.Toast;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.widget.LoadingDialog;

class TransactionDeleteCallback implements ApiClient.ApiCallback
{
    final TransactionDetailsActivity activity;
    final LoadingDialog loadingDialog;

    TransactionDeleteCallback(TransactionDetailsActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onError(final String message) {
        this.loadingDialog.dismiss();
        ErrorDialogHelper.showErrorDialog(this.activity.context, message, false);
    }

    @Override
    public void onSuccess(final String responseJson) {
        this.loadingDialog.dismiss();

        try {
            final JSONObject jsonResponse = new JSONObject(responseJson);
            if (jsonResponse.getBoolean("success")) {
                ToastUtil.makeToast(this.activity.context, jsonResponse.getString("message"), Toast.LENGTH_LONG, ToastUtil.TYPE_SUCCESS).show();
                // Finishing after starting the list removes this details screen, so pressing back
                // does not return to the deleted transaction.
                this.activity.startActivity(new Intent(this.activity.context, TransactionsActivity.class));
                this.activity.finish();
            } else {
                ErrorDialogHelper.showErrorDialog(this.activity.context, jsonResponse.getString("message"), false);
            }
        } catch (final JSONException exception) {
            // A reply that is missing "success" or "message", or is not JSON at all, lands here
            // and shows the parser's message.
            ErrorDialogHelper.showErrorDialog(this.activity.context, Objects.requireNonNull(exception.getMessage()), false);
        }
    }
}
