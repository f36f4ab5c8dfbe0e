/*
 * Runs a two-step verification for the type that getVerificationType returns, which a subclass can
 * override. onCreate shows the target taken from the verification_data extra and closes the screen
 * if that extra cannot be read. The send button calls sendVerification without a code, and success
 * reveals the OTP view. Completing the OTP calls it again with the code, and success then finishes
 * the activity. Both steps post to the same endpoint.
 */
package com.w38s;

import app.data.ApiClient;
import app.data.ToastUtil;
import app.dialog.ErrorDialogHelper;
import app.widget.LoadingDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mukesh.OtpView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the verification of the account's phone number (verification_data from
 * VerificationsActivity) through verification/send/phone, then sends the code the server issued,
 * typed into the OtpView, through the same call, as sign-in sends its OTP.
 */
public class PhoneVerificationActivity extends BaseActivity {
    OtpView otpView;

    protected String getVerificationType() {
        return "phone";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_send);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Only the "email" type gets the email title. Every other type gets the phone title.
            getSupportActionBar().setTitle(getVerificationType().equals("email") ? R.string.web_verify_email_title : R.string.web_verify_phone_title);
        }
        try {
            // Any JSON error or null along this path shows a toast and closes the screen before
            // the OTP view is wired.
            JSONObject data = new JSONObject(getIntent().getStringExtra("verification_data"));
            ((TextView) findViewById(R.id.verification_target)).setText(data.getJSONObject("verifications").getJSONObject(getVerificationType()).getString("data"));
        } catch (JSONException | NullPointerException e) {
            ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            finish();
            return;
        }
        otpView = findViewById(R.id.otp_view);
        // Five cells; filling the last one fires the completion listener.
        otpView.setItemCount(5);
        // Passes otpView itself as the view, so sendVerification can tell the code step from the
        // first send by identity.
        otpView.setOtpCompletionListener(otp -> sendVerification(otpView));
        findViewById(R.id.btn_send_verification).setOnClickListener(this::sendVerification);
    }

    private void sendVerification(View v) {
        LoadingDialog loading = new LoadingDialog.Builder(context).setMessage(getString(R.string.msgPleaseWait)).setCancelable(false).build();
        loading.show();
        Map<String, String> params = appSession.buildRequestParams();
        // Only the code step adds code. The button click sends the base parameters alone.
        if (v == otpView) params.put("code", otpView.getText().toString());
        new ApiClient(this).request(appSession.buildApiUrl("verification/send/" + getVerificationType()), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                loading.dismiss();
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.getBoolean("success")) {
                        ToastUtil.makeToast(context, json.optString("message", getString(R.string.web_verification_sent)), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
                        // An accepted code closes the screen. After the first send, the OTP view
                        // is shown for input.
                        if (v == otpView) finish();
                        else otpView.setVisibility(View.VISIBLE);
                    } else {
                        // A rejected attempt clears the typed code so it can be entered again.
                        otpView.setText("");
                        ErrorDialogHelper.showErrorDialog(context, json.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, e.getMessage(), false);
                }
            }

            @Override
            public void onError(String message) {
                loading.dismiss();
                ErrorDialogHelper.showErrorDialog(context, message, false);
            }
        });
    }
}
