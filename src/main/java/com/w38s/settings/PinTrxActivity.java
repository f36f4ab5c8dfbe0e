/*
 * Changes the transaction PIN on the server instead of storing it locally. onCreate builds the
 * same screen layout as the app PIN screen, sizes the PIN field from the configured server host,
 * and sends both the keyboard Done action and the set button into submitPin. That method refuses
 * the demo account and checks the length. It then shows a non-cancelable loading dialog and posts
 * the PIN together with the shared request parameters. In either callback the dialog is dismissed
 * before success or the server's message is reported.
 */
package com.w38s.settings;

import app.dialog.ErrorDialogHelper;

import app.data.ApiClient;
import app.data.ToastUtil;

import app.widget.LoadingDialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.w38s.BaseActivity;
import com.w38s.R;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PinTrxActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_item_pin_agt_device);

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        toolbar.setNavigationOnClickListener(this::navigateBack);

        String helperText = (String) config.getConfigValue("pin_trx_helper", "");
        if (!helperText.isEmpty()) {
            TextView helper = findViewById(R.id.layoutPinCommon);
            helper.setText(helperText);
        } else {
            TextView helper = findViewById(R.id.layoutPinCommon);
            helper.setText(R.string.helper_pin_transaction);
        }

        MaterialButton btnSetPin = findViewById(R.id.btnSetPin);
        btnSetPin.setEnabled(false);

        OtpView otpPin = findViewById(R.id.opiUserPin);

        // One domain uses 6 digits, all others use 4
        boolean s = config.getServerHost().equals("client.example");
        // Four cells unless the host equals the single fixed value; any other host gives 4.
        otpPin.setItemCount(s ? 6 : 4);

        otpPin.requestFocus();
        otpPin.setOnEditorActionListener((v, actionId, event) -> onEditorAction(btnSetPin, otpPin, v, actionId, event)
        );
        otpPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only the minimum of 4 is checked here; the upper bound of 6 is enforced in
                // submitPin.
                btnSetPin.setEnabled(s.toString().length() >= 4);
            }
        });

        // Mask PIN
        MaterialButton btnMaskPin = findViewById(R.id.btnMaskPin);
        btnMaskPin.setOnClickListener((v) -> toggleMaskVisibility(btnMaskPin, otpPin, v));
        btnSetPin.setOnClickListener((v) -> onSubmitClicked(otpPin, v));
    }

    private void navigateBack(android.view.View v) {
        onBackPressed();
    }

    /**
     * Done goes through submitPin only while the button is enabled; returning false lets the
     * default editor handling still run.
     */
    private boolean onEditorAction(MaterialButton btnSetPin, OtpView otpPin, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (btnSetPin.isEnabled()) {
                submitPin(otpPin.getText() != null ? otpPin.getText().toString() : "");
            }
        }
        return false;
    }

    private void toggleMaskVisibility(MaterialButton btnMaskPin, OtpView otpPin, android.view.View v) {
        // The label text is the toggle state: if it reads the mask label, masking is cleared and
        // the label changes; any other label puts the dot mask back.
        if (btnMaskPin.getText().toString().equalsIgnoreCase(getString(R.string.pin_mask))) {
            otpPin.setMaskingChar(null);
            btnMaskPin.setText(R.string.DISPLAY);
        } else {
            otpPin.setMaskingChar("●");
            btnMaskPin.setText(R.string.pin_mask);
        }
    }

    private void onSubmitClicked(OtpView otpPin, android.view.View v) {
        submitPin(otpPin.getText() != null ? otpPin.getText().toString() : "");
    }

    private void submitPin(String pin) {
        // The demo account is refused before validation, so its request never reaches the server.
        if (config.getUsername().equals("demo")) {
            ToastUtil.makeToast(
                    context,
                    getString(R.string.demo_not_allowed_password),
                    Toast.LENGTH_SHORT,
                    ToastUtil.TYPE_ERROR
            ).show();

            return;
        }

        // Validate PIN
        if (pin == null || pin.length() < 4 || pin.length() > 6) {
            ToastUtil.makeToast(
                    context,
                    getString(R.string.toast_pin_invalid),
                    Toast.LENGTH_SHORT,
                    ToastUtil.TYPE_ERROR
            ).show();

            return;
        }

        // Show loading dialog
        final LoadingDialog dialog = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.please_wait))
                .setCancelable(false)
                .build();
        dialog.show();

        // Prepare API call
        String url = config.buildApiUrl("change-pin");

        // Starts from the config's common request parameters and adds the new PIN under the
        // pin_sms key.
        Map<String, String> postData = config.buildRequestParams();
        postData.put("pin_sms", pin);

        ApiClient apiClient = new ApiClient(this);
        apiClient.request(url, postData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed first so that every outcome, including a parse error, leaves no dialog
                // open.
                dialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getBoolean throws JSONException when success is missing or not a boolean,
                    // which leads to the catch block and an error dialog with the exception
                    // message.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        ToastUtil.makeToast(
                                context,
                                getString(R.string.toast_config_changed),
                                Toast.LENGTH_SHORT,
                                ToastUtil.TYPE_SUCCESS
                        ).show();

                        // The screen closes only on success; a failed change keeps the entered PIN
                        // so the user can try again.
                        onBackPressed();
                    } else {
                        String message = jsonObject.getString("message");

                        ErrorDialogHelper.showErrorDialog(context, message, false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override
            public void onError(String errorMessage) {
                dialog.dismiss();

                // A null error message gives no feedback beyond the dismissed dialog.
                if (errorMessage != null) {
                    ErrorDialogHelper.showErrorDialog(context, errorMessage, false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The exit slide is set after super so that it applies to the finishing transition.
        super.onBackPressed();

        // Apply the exit animation
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
