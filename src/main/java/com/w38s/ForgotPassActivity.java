/*
 * Lets a user request a password reset by entering a username or email. The text is posted to the
 * forgot-password endpoint with the session's auth fields removed. On success the screen moves to
 * login or back to the caller, depending on the referrer extra. A speed dial offers privacy policy
 * and terms dialogs; it opens on start and whenever either dialog is declined, then closes itself
 * after one second. System back, and accepting either dialog, finish the activity with a fade.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.TermsDialog;

import app.data.ApiClient;
import app.data.ToastUtil;
import app.data.WebAppBridge;

import app.widget.LoadingDialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassActivity extends BaseActivity {
    /**
     * Taken from the launching intent. When present, it hides the login link and decides where a
     * successful request leads.
     */
    private String referrer;
    private TextInputEditText emailInput;
    private TextInputLayout emailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        lockHelper = new WebAppBridge(this);
        // Back presses finish the screen with the same fade used on entry; the dialogs' accept
        // paths also go through this callback.
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
        getOnBackPressedDispatcher().addCallback(backCallback);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        emailInput = findViewById(R.id.email_input);
        // The edit text sits inside the TextInputLayout's inner frame, so its grandparent is the
        // layout that can show an error.
        emailLayout = (TextInputLayout) emailInput.getParent().getParent();
        referrer = getIntent().getStringExtra("referrer");
        if (referrer != null) {
            findViewById(R.id.login_link_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.submit_button).setOnClickListener(this::onSubmitClicked);
        findViewById(R.id.go_to_login_button).setOnClickListener(this::onLoginClicked);
        SpeedDialView speedDial = findViewById(R.id.speed_dial);
        speedDial.getMainFab().setSize(FloatingActionButton.SIZE_MINI);

        PrivacyPolicyDialog privacyDialog = new PrivacyPolicyDialog(this, true);
        privacyDialog.setListener(new PrivacyPolicyDialog.PolicyListener() {
            private void closeDial(SpeedDialView view) {
                view.close(true);
            }

            @Override
            public void onDecline() {
                // A declined policy reopens the speed dial to point back at the links, and it
                // closes again after 1000 ms.
                speedDial.open();
                new Handler().postDelayed(() -> closeDial(speedDial), 1000);
            }

            @Override
            public void onAccept() {
                // Accepting triggers the back dispatcher, which runs the callback above and
                // finishes the activity.
                getOnBackPressedDispatcher().onBackPressed();
                finish();
            }
        });

        TermsDialog termsDialog = new TermsDialog(this, true);
        termsDialog.setListener(new TermsDialog.TermsListener() {
            private void closeDial(SpeedDialView view) {
                view.close(true);
            }

            @Override
            public void onDecline() {
                speedDial.open();
                new Handler().postDelayed(() -> closeDial(speedDial), 1000);
            }

            @Override
            public void onAccept() {
                getOnBackPressedDispatcher().onBackPressed();
                finish();
            }
        });

        // The later setLabelClickable(true) call overrides the earlier false, so tapping the label
        // also selects the action.
        com.leinardi.android.speeddial.FabWithLabelView privacyPolicyItem = speedDial.addActionItem(new com.leinardi.android.speeddial.SpeedDialActionItem.Builder(R.id.privacy_policy_fab, R.drawable.ic_privacy)
                .setLabel(R.string.privacy_policy)
                .setLabelClickable(false)
                .setLabelClickable(true)
                .setLabelBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurface, Color.WHITE))
                .setLabelColor(MaterialColors.getColor(context, R.attr.colorOnSurface, Color.BLACK))
                .setFabBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurface, Color.WHITE))
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.colorGray, getTheme()))
                .create());
        LinearLayout.LayoutParams privacyPolicyLayoutParams = (LinearLayout.LayoutParams) privacyPolicyItem.getFab().getLayoutParams();
        // Adds a 16 pixel right margin to the action's button.
        privacyPolicyLayoutParams.setMargins(0, 0, 16, 0);
        privacyPolicyItem.setOnActionSelectedListener(actionItem -> onFirstActionSelected(speedDial, privacyDialog, actionItem));

        com.leinardi.android.speeddial.FabWithLabelView termsItem = speedDial.addActionItem(new com.leinardi.android.speeddial.SpeedDialActionItem.Builder(R.id.submit_button, R.drawable.ic_terms)
                .setLabel(R.string.terms_and_conditions)
                .setLabelClickable(false)
                .setLabelClickable(true)
                .setLabelBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurface, Color.WHITE))
                .setLabelColor(MaterialColors.getColor(context, R.attr.colorOnSurface, Color.BLACK))
                .setFabBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurface, Color.WHITE))
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.colorGray, getTheme()))
                .create());
        LinearLayout.LayoutParams termsLayoutParams = (LinearLayout.LayoutParams) termsItem.getFab().getLayoutParams();
        termsLayoutParams.setMargins(0, 0, 16, 0);
        termsItem.setOnActionSelectedListener(actionItem -> onSecondActionSelected(speedDial, termsDialog, actionItem));

        // The dial opens on start to show the two links, then a delayed close shuts it after one
        // second.
        speedDial.open();
        new Handler().postDelayed(() -> closeSpeedDial(speedDial), 1000);
    }

    private void onSubmitClicked(View view) {
        submitForgotPassword();
    }

    private void onLoginClicked(View view) {
        // Going to login replaces this screen with a right-hand transition hint passed as the
        // "animation" extra.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("animation", "right");
        startActivity(intent);
        finish();
    }

    /**
     * Closes the dial before showing the dialog, and returns true to mark the selection as
     * handled.
     */
    private static boolean onFirstActionSelected(SpeedDialView speedDial, PrivacyPolicyDialog dialog, com.leinardi.android.speeddial.SpeedDialActionItem actionItem) {
        speedDial.close(true);
        dialog.show();
        return true;
    }

    private static boolean onSecondActionSelected(SpeedDialView speedDial, TermsDialog dialog, com.leinardi.android.speeddial.SpeedDialActionItem actionItem) {
        speedDial.close(true);
        dialog.show();
        return true;
    }

    private static void closeSpeedDial(SpeedDialView speedDial) {
        speedDial.close(true);
    }

    /**
     * Runs three checks in order: a demo session is refused with a warning, input under 4
     * characters marks the field as invalid, and anything else is sent.
     */
    private void submitForgotPassword() {
        Editable usernameInput = emailInput.getText();
        Objects.requireNonNull(usernameInput);
        String usernameText = usernameInput.toString();
        if (appSession.getUsername().equals("demo")) {
            ToastUtil.makeToast(context, getString(R.string.disabled_for_demo_message), Toast.LENGTH_SHORT, ToastUtil.TYPE_WARNING).show();
        } else if (usernameText.length() < 4) {
            emailLayout.setError(getString(R.string.email_invalid_message));
            emailLayout.setErrorEnabled(true);
        } else {
            // The loading dialog cannot be cancelled, so the user waits for one of the two
            // callbacks, which both dismiss it.
            LoadingDialog loadingDialog = new LoadingDialog.Builder(context).setMessage(getString(R.string.submitting)).setCancelable(false).build();
            loadingDialog.show();
            Map params = appSession.buildRequestParams();
            // The reset request is built from the usual parameters without the auth fields, and
            // the entered text goes under "user".
            params.remove("auth_username");
            params.remove("auth_token");
            params.put("user", usernameText);
            ApiClient api = new ApiClient(this);
            api.request(appSession.buildApiUrl("forgot-password"), params, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String result) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getBoolean("success")) {
                            String message = json.getString("message");
                            ToastUtil.makeToast(context, message, Toast.LENGTH_LONG, ToastUtil.TYPE_SUCCESS).show();
                            // With no referrer, the user is taken to login. With
                            // "forgot_password", the screen returns to the caller through back.
                            // Any other referrer stays here after the success toast.
                            if (referrer == null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("animation", "right");
                                startActivity(intent);
                                finish();
                            } else if (referrer.equals("forgot_password")) {
                                getOnBackPressedDispatcher().onBackPressed();
                                finish();
                            }
                        } else {
                            // A reply with success false shows the server's message in an error
                            // dialog; parse failures and network errors go the same way.
                            showMessage(json.getString("message"));
                        }
                    } catch (JSONException e) {
                        showMessage(e.getMessage());
                    }
                }

                @Override
                public void onError(String error) {
                    loadingDialog.dismiss();
                    showMessage(error);
                }
            });
        }
    }

    /**
     * Shows the message through the shared error dialog helper.
     */
    private void showMessage(String msg) {
        ErrorDialogHelper.showErrorDialog(context, msg, false);
    }
}
