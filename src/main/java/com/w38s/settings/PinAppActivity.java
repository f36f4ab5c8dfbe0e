/*
 * Lets the user set or clear a local PIN of four to six digits, which is stored through the config
 * object inherited from BaseActivity. onCreate sets up the toolbar, the helper text and a six-cell
 * PIN field. Typing enables or disables the set button, and both the keyboard Done action and the
 * button lead into submitPin, which checks the length again, saves the PIN and closes the screen.
 * Reset only empties the stored value and makes no network call.
 */
package com.w38s.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.data.ToastUtil;

import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.w38s.BaseActivity;
import com.w38s.R;

public class PinAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout is used by the transaction PIN screen, so both screens find their views
        // by the same ids.
        setContentView(R.layout.layout_item_pin_agt_device);

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Entry slide animation; onBackPressed below plays the mirrored pair on exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        toolbar.setNavigationOnClickListener(this::navigateBack);

        // A non-empty configured helper text overrides the bundled string; the cast assumes the
        // stored value is a String.
        String helperText = (String) config.getConfigValue("pin_app_helper", "");
        if (!helperText.isEmpty()) {
            TextView helper = findViewById(R.id.layoutPinCommon);
            helper.setText(helperText);
        } else {
            TextView helper = findViewById(R.id.layoutPinCommon);
            helper.setText(R.string.helper_pin_transaction_open_app);
        }

        MaterialButton btnSetPin = findViewById(R.id.btnSetPin);
        // Starts disabled because the field is empty; the text watcher below turns it on.
        btnSetPin.setEnabled(false);
        MaterialButton btnResetPin = findViewById(R.id.btnResetPin);

        OtpView otpPin = findViewById(R.id.opiUserPin);
        // Six cells are shown, matching the six-digit upper bound checked by the watcher and by
        // submitPin.
        otpPin.setItemCount(6);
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
                // Enabled only for 4 to 6 characters; for example, 3 digits keep it off and 4
                // digits turn it on.
                btnSetPin.setEnabled(s.toString().length() >= 4 && s.toString().length() <= 6);
            }
        });

        // Mask PIN
        MaterialButton btnMaskPin = findViewById(R.id.btnMaskPin);
        btnMaskPin.setOnClickListener((v) -> toggleMaskVisibility(btnMaskPin, otpPin, v));
        btnSetPin.setOnClickListener((v) -> onSubmitClicked(otpPin, v));

        // Reset PIN
        if (!config.getPinApp().isEmpty()) {
            btnResetPin.setVisibility(View.VISIBLE);
        }
        btnResetPin.setOnClickListener((v) -> onResetClicked(otpPin, btnResetPin, v));
    }

    private void navigateBack(android.view.View v) {
        onBackPressed();
    }

    /**
     * Done submits only while the button is enabled, so the keyboard path follows the same length
     * gate; returning false lets the view still run its default Done handling.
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
        // The button label holds the toggle state: if it reads the mask label, masking is cleared
        // and the label changes to the display text; otherwise the dot mask is restored.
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

    private void onResetClicked(OtpView otpPin, MaterialButton btnResetPin, android.view.View v) {
        // Clears the stored PIN and the field together, then hides the button because nothing is
        // left to reset.
        config.setPinApp("");
        otpPin.setText("");
        btnResetPin.setVisibility(View.GONE);

        ToastUtil.makeToast(
                context,
                getString(R.string.pin_has_been_reset),
                Toast.LENGTH_SHORT,
                ToastUtil.TYPE_SUCCESS
        ).show();
    }

    /**
     * Checks the 4-to-6 length again because two paths reach this method; on success the PIN is
     * saved locally and the screen closes, otherwise an error toast keeps the user here.
     */
    private void submitPin(String pin) {
        if (pin.length() >= 4 && pin.length() <= 6) {
            config.setPinApp(pin);

            ToastUtil.makeToast(
                    context,
                    getString(R.string.toast_config_changed),
                    Toast.LENGTH_SHORT,
                    ToastUtil.TYPE_SUCCESS
            ).show();

            onBackPressed();
        } else {
            ToastUtil.makeToast(
                    context,
                    getString(R.string.toast_pin_invalid),
                    Toast.LENGTH_SHORT,
                    ToastUtil.TYPE_ERROR
            ).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit animation follows super so that it applies to the finishing transition.
        super.onBackPressed();

        // Apply the exit animation
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
