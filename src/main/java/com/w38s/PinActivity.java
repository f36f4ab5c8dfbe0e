/*
 * Blocks the app behind a PIN passed in the "pin" extra, and the activity finishes itself only
 * when the typed code matches it. The OTP field has one box per PIN character and calls checkPin
 * once every box is filled. A match hides the keyboard and finishes 200 ms later. A miss turns the
 * boxes red, clears them after 500 ms and flashes an error chip for 1.5 s. Back does not leave the
 * screen: it refocuses the field and forces the keyboard open, so the exit, show/hide and
 * forgot-PIN buttons are the other controls.
 */
package com.w38s;

import app.dialog.DialogBuilder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.mukesh.OtpView;

public class PinActivity extends BaseActivity {
    /**
     * Assigned only in the PIN branch of onCreate; it stays null when the activity finishes early,
     * which is why onBackPressed checks it.
     */
    OtpView otpView;

    /**
     * Undoes checkPin's red styling: empty text, primary color and the normal line background.
     */
    private void clearPin() {
        otpView.setText("");
        otpView.setTextColor(getResources().getColor(R.color.colorPrimary));
        otpView.setItemBackground(ContextCompat.getDrawable(context, R.drawable.otpview_line_selector));
    }

    private static void hideChip(Chip chip) {
        // Stops the flicker started in checkPin before the chip is hidden.
        chip.clearAnimation();
        chip.setVisibility(View.GONE);
    }

    private void checkPin(String pin, Chip chipErrorMsg, String inputPin) {
        // Exact, case-sensitive comparison of the whole entered string with the extra.
        if (inputPin.equals(pin)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
            }
            // finish runs 200 ms after the keyboard hide request.
            new Handler().postDelayed(this::finish, 200);
        } else {
            otpView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            otpView.setItemBackground(ContextCompat.getDrawable(context, R.drawable.otpview_line_wrong));
            // Every wrong entry posts its own delayed callbacks on a new Handler, and none are
            // cancelled, so each miss gets its own 500 ms reset and 1500 ms chip hide.
            new Handler().postDelayed(this::clearPin, 500);

            chipErrorMsg.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.ink_flicker);
            chipErrorMsg.startAnimation(animation);
            new Handler().postDelayed(() -> hideChip(chipErrorMsg), 1500);
        }
    }

    private void togglePinVisibility(MaterialButton b, View v) {
        // The current state is read from the button label, ignoring case: a "show" label means the
        // PIN is masked now.
        if (b.getText().toString().equalsIgnoreCase(getString(R.string.button_show_pin))) {
            // A null masking character shows the real digits.
            otpView.setMaskingChar(null);
            b.setText(R.string.button_hide_pin);
        } else {
            otpView.setMaskingChar("●");
            b.setText(R.string.button_show_pin);
        }
    }

    private void onExitClicked(View v) {
        ExitActivity.exitApp(context);
    }

    private void onLoginClicked(DialogInterface dialog, int which) {
        startActivity(new Intent(context, LoginActivity.class));
    }

    private static void onForgotPinCancel(DialogInterface dialog, int which) {
    }

    private void onForgotPinClicked(View v) {
        new DialogBuilder(context)
                .setTitle(R.string.forgot_pin)
                .setMessage(getString(R.string.forgot_pin_desc))
                .setPositiveButton(R.string.button_login, this::onLoginClicked)
                .setNegativeButton(R.string.cancel, PinActivity::onForgotPinCancel)
                .show();
    }

    @Override
    public void onBackPressed() {
        if (otpView != null) {
            otpView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_FORCED brings the keyboard back up; super is never called, so Back does not
                // close this screen.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pin = getIntent().getStringExtra("pin");

        // With no PIN extra no layout is set. There is nothing to check, so the screen closes.
        if (pin == null || pin.isEmpty()) {
            finish();
        } else {
            setContentView(R.layout.activity_pin);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            View uText = findViewById(R.id.text_pin);
            uText.setVisibility(View.VISIBLE);

            Chip chipErrorMsg = findViewById(R.id.chip_error);
            otpView = findViewById(R.id.otpView);
            // One box per PIN character: a 4-digit PIN gives 4 boxes, and completion fires after
            // the 4th.
            otpView.setItemCount(pin.length());
            otpView.requestFocus();
            otpView.setOtpCompletionListener(inputPin -> checkPin(pin, chipErrorMsg, inputPin));

            MaterialButton btnShowHidePin = findViewById(R.id.btn_show_hide_pin);
            btnShowHidePin.setOnClickListener(v -> togglePinVisibility(btnShowHidePin, v));

            findViewById(R.id.btn_exit).setOnClickListener(this::onExitClicked);
            findViewById(R.id.btn_forgot_pin).setOnClickListener(this::onForgotPinClicked);
        }
    }
}
