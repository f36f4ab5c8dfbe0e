/*
 * Sends a feedback message to the "send-feedback" endpoint, optionally about a transaction passed
 * as a serializable "transaction" extra. When a transaction is present, its details are shown in a
 * card and prepended to the message by buildComplaintMessage. After a successful send, the time is
 * stored in appSession and the send button stays disabled for a cooldown counted down on its
 * label. onCreate resumes any cooldown still running from an earlier send. A non-cancelable
 * loading dialog covers the request, and both callbacks dismiss it.
 */
package com.w38s;

import app.config.Invoice;
import app.data.ApiClient;
import app.data.ToastUtil;
import app.dialog.ErrorDialogHelper;
import app.widget.LoadingDialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity {
    Invoice transaction;
    MaterialButton sendButton;
    /**
     * Holds the running countdown; onFinish sets it back to null.
     */
    CountDownTimer countDownTimer;
    /**
     * Cooldown length in seconds, used both for the countdown started after a send and for the
     * remaining time computed on startup.
     */
    int cooldownSeconds = 120;
    ApiClient apiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::closeScreen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Without the extra, transaction stays null, so the card is not shown and the message gets
        // no transaction header.
        if (getIntent().getSerializableExtra("transaction")
                != null) {
            transaction = (Invoice)
                    getIntent().getSerializableExtra("transaction");
        }
        apiClient = new ApiClient(this);
        if (transaction != null) {
            ImageView iv = findViewById(R.id.iv_product);
            // The product image loads only when the session allows product images and the
            // transaction has a non-empty image URL; otherwise the image view keeps its layout
            // visibility.
            if (appSession.isProductImageShown()
                    && !transaction.getImageUrl().isEmpty()) {
                Glide.with(context)
                        .load(appSession.ensureAbsoluteUrl(transaction.getImageUrl()))
                        .placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_fail).into(iv);
                iv.setVisibility(View.VISIBLE);
            }
            ((TextView)
                    findViewById(R.id.tv_title)).setText(transaction.getProductName());
            ((TextView)
                    findViewById(R.id.tv_description)).setText(transaction.getProviderName());
            ((TextView)
                    findViewById(R.id.tv_value))
                    .setText(transaction.getVoucherName());
            ((TextView)
                    findViewById(R.id.tv_count_instock))
                    .setText(getString(R.string.trx_id)
                            .replace("{ID}",
                                    String.valueOf(transaction.getId())));
            ((TextView)
                    findViewById(R.id.tv_status))
                    .setText(getString(R.string.status_info)
                            .replace("{STATUS}",
                                    transaction.getStatus()));
            MaterialCardView cardView = findViewById(R.id.card_view);
            cardView.setOnClickListener(this::goBack);
            cardView.setVisibility(View.VISIBLE);
        }
        TextInputEditText etMessage = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.btn_send);
        // Whole seconds since the epoch, the same unit stored through setLastSendFeedback.
        long nowSeconds = System.currentTimeMillis() / 1000L;
        // Resume the remaining cooldown if feedback was sent recently
        if (appSession.getLastSendFeedbackTime()
                > nowSeconds - cooldownSeconds) {
            // The remaining time is last send plus cooldown minus now. For example, a last send at
            // 1000, now at 1050 and a cooldown of 120 give 1000 - 930 = 70 seconds.
            startResendCountdown((int) (appSession.getLastSendFeedbackTime()
                    - (nowSeconds
                    - cooldownSeconds)));
        }
        sendButton.setOnClickListener(v -> submitMessageIfValid(etMessage, v));
    }

    private void closeScreen(View v) {
        onBackPressed();
    }

    private void goBack(View v) {
        onBackPressed();
    }

    private void submitMessageIfValid(TextInputEditText etMessage, View v) {
        // Text of 0 or 1 characters is ignored without feedback; at least two characters are
        // needed to send.
        if (etMessage.getText()
                != null && etMessage.getText().toString().length() > 1) {
            sendFeedback(etMessage.getText().toString());
        }
    }

    private void sendFeedback(String message) {
        StringBuilder complaintMessage =
                buildComplaintMessage(message);
        String urlContact =
                (String) appSession.getConfigValue(
                        "trx_help_wa", "");
        // The dialog cannot be cancelled, so the user waits until a callback dismisses it, which
        // each callback does first.
        LoadingDialog loadingDialog =
                new LoadingDialog.Builder(context).setMessage(
                                getString(R.string.please_wait))
                        .setCancelable(false).build();
        loadingDialog.show();
        Map<String, String> params = appSession.buildRequestParams();
        params.put("message",
                complaintMessage.toString());
        apiClient.request(
                appSession.buildApiUrl(
                        "send-feedback"),
                params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        loadingDialog.dismiss();
                        ErrorDialogHelper.showErrorDialog(context, errorMessage, false);
                    }

                    @Override
                    public void onSuccess(String response) {
                        loadingDialog.dismiss();
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getBoolean("success")) {
                                // The timestamp is stored only on success, so a failed send does
                                // not start a cooldown now or after a restart.
                                appSession.setLastSendFeedback(System.currentTimeMillis() / 1000L);
                                startResendCountdown(cooldownSeconds);
                                ToastUtil.makeToast(context,
                                        data.getString(
                                                "message"),
                                        Toast.LENGTH_LONG, ToastUtil.TYPE_SUCCESS).show();
                                onBackPressed();
                            } else {
                                ErrorDialogHelper
                                        .showErrorDialog(context,
                                                data.getString(
                                                        "message"),
                                                false);
                            }
                        } catch (
                                JSONException e) {
                            ErrorDialogHelper.showErrorDialog(context,
                                    Objects.requireNonNull(e.getMessage()), false);
                        }
                    }
                });
    }

    /**
     * Disables the send button and ticks once per second; multiplying by 1000L keeps the duration
     * in long arithmetic. onFinish restores the label and re-enables the button.
     */
    private void startResendCountdown(int seconds) {
        sendButton.setEnabled(false);
        countDownTimer = new CountDownTimer(
                seconds * 1000L, 1000) {
            public void onTick(
                    long millisUntilFinished) {
                // Whole seconds left, rounded down, shown in parentheses after the button label.
                long time = millisUntilFinished / 1000L;
                String buttonText =
                        getString(R.string.send_feedback)
                                + " " + "(" + time + ")";
                sendButton.setText(buttonText);
            }

            public void onFinish() {
                sendButton.setText(R.string.send_feedback);
                sendButton.setEnabled(true);
                countDownTimer = null;
            }
        }.start();
    }

    /**
     * Builds the text sent as the "message" parameter. With a transaction, it starts with a block
     * of id, product, provider, voucher, destination number and, if usable, customer id between
     * separator lines, followed by the user's text. Without one, it is just the user's text.
     */
    private StringBuilder buildComplaintMessage(String
                                                        userMessage) {
        StringBuilder builder = new StringBuilder();
        if (transaction != null) {
            builder.append("*Komplain Trx*")
                    .append("\n\n");
            builder.append("---------------------")
                    .append("\n");
            builder.append("ID Trx: ")
                    .append(transaction.getId())
                    .append("\n");
            builder.append("Jenis Produk: ")
                    .append(transaction.getProductName())
                    .append("\n");
            builder.append("Kategori: ")
                    .append(transaction.getProviderName())
                    .append("\n");
            builder.append("Nominal: ")
                    .append(transaction.getVoucherName())
                    .append("\n");
            builder.append("No Tujuan: ")
                    .append(transaction.getPhone())
                    .append("\n");
            // The customer id is added only when it is non-null, non-empty and not the literal
            // text "null".
            if (transaction.getCustomerId()
                    != null
                    && !transaction.getCustomerId().isEmpty()
                    && !transaction.getCustomerId().equals("null")) {
                builder.append("ID Pelanggan: ")
                        .append(transaction.getCustomerId())
                        .append("\n");
            }
            builder.append("---------------------")
                    .append("\n\n");
        }
        builder.append(userMessage);
        return builder;
    }
}
