/*
 * Handles the server's reply to a payment confirmation. The loading dialog always closes. A
 * successful reply also closes the confirmation dialog, records the confirmation time on the
 * session and shows a success toast. Failures show an error dialog and leave the confirmation
 * dialog open.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;

import app.data.ApiClient;
import app.data.ToastUtil;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.widget.LoadingDialog;

class TransactionPaidCallback implements ApiClient.ApiCallback
{
    final TransactionDetailsActivity activity;
    final LoadingDialog loadingDialog;
    final DialogInterface dialog;

    TransactionPaidCallback(TransactionDetailsActivity activity, LoadingDialog loadingDialog, DialogInterface dialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.dialog = dialog;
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
                this.dialog.dismiss();
                // Timestamp in seconds
                this.activity.appSession.setLastConfirmPayment(System.currentTimeMillis() / 1000L);
                ToastUtil.makeToast(this.activity.context, jsonResponse.getString("message"), Toast.LENGTH_LONG, ToastUtil.TYPE_SUCCESS).show();
            } else {
                ErrorDialogHelper.showErrorDialog(this.activity.context, jsonResponse.getString("message"), false);
            }
        } catch (final JSONException exception) {
            // Reached when the body is not JSON or lacks "success" or "message"; the confirmation
            // dialog stays open here too.
            ErrorDialogHelper.showErrorDialog(this.activity.context, Objects.requireNonNull(exception.getMessage()), false);
        }
    }
}
