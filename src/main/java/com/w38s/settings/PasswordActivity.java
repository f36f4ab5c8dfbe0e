/*
 * Validates the three fields locally, in order: demo user, required fields, then matching
 * confirmation. Only then does it show a blocking loading dialog and post the config's base
 * request params plus the three passwords. The JSON reply either closes the screen with a success
 * toast or shows the server's message in an error dialog; transport errors show the same dialog.
 */
package com.w38s.settings;

import app.dialog.ErrorDialogHelper;

import app.data.ApiClient;
import app.data.ToastUtil;

import app.widget.LoadingDialog;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.w38s.BaseActivity;
import com.w38s.R;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen that changes the account password: the current one, the new one and its
 * repetition go to the change-password endpoint.
 */
public class PasswordActivity extends BaseActivity {
    TextInputEditText currentInput;
    TextInputEditText newInput;
    TextInputEditText confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        currentInput = findViewById(R.id.current_password);
        newInput = findViewById(R.id.new_password);
        confirmInput = findViewById(R.id.confirm_password);
        findViewById(R.id.btn_save).setOnClickListener(v -> submitPassword());
    }

    /**
     * Returns "" for a null Editable, so the checks and request params never get null.
     */
    private String textOf(TextInputEditText input) {
        return input.getText() != null ? input.getText().toString() : "";
    }

    private void submitPassword() {
        // The demo account is refused before any field is checked or a request is made.
        if (config.getUsername().equals("demo")) {
            ToastUtil.makeToast(context, getString(R.string.demo_not_allowed_password), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            return;
        }
        if (textOf(currentInput).isEmpty() || textOf(newInput).isEmpty()) {
            ToastUtil.makeToast(context, getString(R.string.password_required), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            return;
        }
        // Also catches an empty confirmation whenever the new password is not empty.
        if (!textOf(newInput).equals(textOf(confirmInput))) {
            ToastUtil.makeToast(context, getString(R.string.password_not_match), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            return;
        }

        // Not cancelable, so the dialog stays up until a callback dismisses it.
        final LoadingDialog dialog = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.please_wait))
                .setCancelable(false)
                .build();
        dialog.show();

        // Adds to the config's shared request params, such as account identifiers.
        Map<String, String> postData = config.buildRequestParams();
        postData.put("password", textOf(currentInput));
        postData.put("new_password", textOf(newInput));
        postData.put("confirm_password", textOf(confirmInput));

        new ApiClient(this).request(config.buildApiUrl("change-password"), postData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing success key throws JSONException and falls into the catch below.
                    if (jsonObject.getBoolean("success")) {
                        ToastUtil.makeToast(context, getString(R.string.toast_config_changed), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
                        // Leaves the screen only on success; on failure the fields stay filled for
                        // another try.
                        onBackPressed();
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, jsonObject.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Dismissed in both callbacks so the blocking dialog never outlives the request.
                dialog.dismiss();
                ErrorDialogHelper.showErrorDialog(context, errorMessage, false);
            }
        });
    }
}
