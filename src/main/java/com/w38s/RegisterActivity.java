/*
 * Runs the sign-up screen: it binds the form fields, checks their input, and posts them to the
 * "register" endpoint, then opens LoginActivity with the new credentials on success. The register
 * button calls validateForm, then submitForm, then submitWithoutToken, then submitWithToken, then
 * submitRegister. A broadcast receiver can carry a verification code and token to preRegister.
 * That call verifies a phone number or email with the server, stores the returned token and locks
 * that field, and the token is later sent with the registration. A separate location path checks
 * permission and GPS, and every outcome of it ends either in submitWithoutToken or in leaving the
 * screen, depending on whether the config marks location as required.
 */
package com.w38s;

import app.config.PermissionConfig;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.data.ApiClient;
import app.data.ToastUtil;
import app.data.WebAppBridge;
import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.ShareDialog;
import app.dialog.TermsDialog;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import app.widget.LoadingDialog;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * View that is shaken when the terms box is unchecked, and cleared again by stopShake.
     */
    private RelativeLayout shakeLayout;

    /**
     * Single entry from a valid form into the submit chain.
     */
    private void submitForm() {
            submitWithoutToken();
    }

    /**
     * Submits with an empty token only when termsState is null or empty. termsState is only ever
     * assigned "" in this class, so the check passes in every shown case.
     */
    private void submitWithoutToken() {
        if (termsState == null || termsState.isEmpty()) {
            submitWithToken("");
        }
    }

    /**
     * Forwards the token unchanged. The only caller passes "", so the "token" request parameter is
     * empty on this path.
     */
    private void submitWithToken(String token) {
        submitRegister(token);
    }

    /**
     * Must be ticked for validateForm to submit.
     */
    MaterialCheckBox termsCheckBox;

    /**
     * Each layout below is the grandparent of its input, as found in onCreate, and carries that
     * field's error text and hint.
     */
    TextInputLayout usernameLayout;
    TextInputLayout addressLayout;
    TextInputLayout pinLayout;
    TextInputLayout emailLayout;
    TextInputLayout phoneLayout;
    TextInputLayout passwordLayout;
    TextInputLayout referralLayout;
    TextInputEditText usernameInput;
    TextInputEditText addressInput;
    TextInputEditText pinInput;
    TextInputEditText emailInput;
    TextInputEditText phoneInput;
    TextInputEditText passwordInput;
    TextInputEditText referralInput;
    MaterialButton registerButton;

    /**
     * Sets the screen up as the registration form. It is called once from onCreate and again after
     * each successful preRegister, and each call adds another error-clearing watcher to every
     * input.
     */
    private void showRegisterForm() {
        ((TextView) findViewById(R.id.title)).setText(R.string.register_title);
        usernameLayout.setVisibility(View.VISIBLE);
        phoneLayout.setHint(R.string.phone_hint);
        phoneLayout.setStartIconDrawable(R.drawable.com_facebook_button_icon_white);
        ((TextView) findViewById(R.id.html)).setText((String) appSession.getCustomMessage("register", getString(R.string.register_subtitle)));
        registerButton.setText(R.string.register_button);
        phoneLayout.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        // Address stays hidden, so it is normally sent empty unless filled some other way.
        addressLayout.setVisibility(View.GONE);
        referralLayout.setVisibility(View.GONE);
        // A preset email is filled in and disabled so the user cannot change the address that was
        // supplied.
        if (presetEmail != null && !presetEmail.isEmpty()) {
            emailInput.setText(presetEmail);
            emailInput.setEnabled(false);
        }
        // Referral ends up visible even though it was hidden a few lines above; this later call
        // decides the final state.
        referralLayout.setVisibility(View.VISIBLE);
        usernameInput.addTextChangedListener(createErrorClearingWatcher(usernameLayout));
        emailInput.addTextChangedListener(createErrorClearingWatcher(emailLayout));
        phoneInput.addTextChangedListener(createErrorClearingWatcher(phoneLayout));
        passwordInput.addTextChangedListener(createErrorClearingWatcher(passwordLayout));
        addressInput.addTextChangedListener(createErrorClearingWatcher(addressLayout));
        pinInput.addTextChangedListener(createErrorClearingWatcher(pinLayout));
        referralInput.addTextChangedListener(createErrorClearingWatcher(referralLayout));
        // The click only validates; submission happens inside validateForm when every check
        // passes.
        registerButton.setOnClickListener(
                v ->
                        validateForm(v));
        // Referral input is forced to upper case and capped at 20 characters as typed, so "ab12"
        // becomes "AB12".
        referralInput.setFilters(
                new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(20)});
    }

    /**
     * Builds a watcher that removes a layout's error as soon as its text changes, so an error
     * shown by validateForm disappears on the next edit.
     */
    private TextWatcher createErrorClearingWatcher(final TextInputLayout layout) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the text and then disabling the error area also collapses the space the
                // error line took.
                layout.setError("");
                layout.setErrorEnabled(false);
            }
        };
    }

    /**
     * Runs every check rather than stopping at the first failure, so all invalid fields show their
     * errors at once. A 3-character username, for example, fails the 4–32 range even if everything
     * else passes.
     */
    private void validateForm(View view) {
        boolean valid = true;
        if (usernameInput.getText() == null
                || (usernameInput.getText().length() < 4)
                || (usernameInput.getText().length() > 32)) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError(getString(R.string.error_username));
            valid = false;
        }
        // Email and phone are only checked for a length of at least 4. No format check is made
        // here.
        if (emailInput.getText() == null || (emailInput.getText().length() < 4)) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.error_email));
            valid = false;
        }
        if (phoneInput.getText() == null || (phoneInput.getText().length() < 4)) {
            phoneLayout.setErrorEnabled(true);
            phoneLayout.setError(getString(R.string.error_phone));
            valid = false;
        }
        // Password must be 6 to 32 characters; a 5-character password sets the error and blocks
        // submission.
        if (passwordInput.getText() == null
                || (passwordInput.getText().length() < 6)
                || (passwordInput.getText().length() > 32)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.error_password));
            valid = false;
        }
        // An empty referral is allowed. Because the input filter already caps it at 20, this
        // branch is only reached if text gets in past that filter.
        if (referralInput.getText() != null
                && !referralInput.getText().toString().isEmpty()
                && (referralInput.getText().length() > 20)) {
            referralLayout.setErrorEnabled(true);
            referralLayout.setError(getString(R.string.error_referral));
            valid = false;
        }
        // An unticked terms box blocks submission silently, with only the shake as feedback, which
        // stopShake cancels after 500 ms.
        if (!termsCheckBox.isChecked()) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            shakeLayout.startAnimation(shake);
            new Handler().postDelayed(() -> stopShake(), 500);
            valid = false;
        }
        if (valid) {
            submitForm();
        }
    }

    private void stopShake() {
        shakeLayout.clearAnimation();
    }

    /**
     * Location settings from the app config. Its register-page flag decides whether refusing
     * location leaves the screen or still registers.
     */
    PermissionConfig.LocationPermission permissionHelper;
    /**
     * Opens system location settings; the result comes back through onSettingsResult.
     */
    ActivityResultLauncher settingsLauncher;
    /**
     * Requests runtime permissions; the result map comes back through onPermissionResult.
     */
    ActivityResultLauncher permissionLauncher;
    final int urlRedirectId = 1;
    final int appSettingsId = 2;
    /**
     * Set to 1 when the user is sent to location settings, so returning from there re-runs the GPS
     * check.
     */
    int locationState = 0;

    /**
     * Checks that the GPS provider is on. If it is off, it shows an HTML dialog offering skip or
     * settings. If it is on, it shows a loading dialog whose dismissal triggers submission. If the
     * system returns no LocationManager, it submits directly.
     */
    private void requireLocation() {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                String message = permissionHelper.getGpsInactiveMessage();
                View htmlParent = View.inflate(context, R.layout.html, null);
                TextView html = htmlParent.findViewById(R.id.html);
                // Uses the flag-based Html.fromHtml on API 24 and later and the single-argument
                // form on older versions.
                html.setText(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                                : Html.fromHtml(message));
                // Lets links inside the message open the terms, privacy or external pages instead
                // of being plain text.
                html.setOnTouchListener(createLinkTouchListener(html));
                // Not cancelable, so the user must choose skip or settings; a back press or
                // outside tap cannot close it.
                new DialogBuilder(context)
                        .setCancelable(false)
                        .setTitle(R.string.gps_disabled_title)
                        .setView(htmlParent)
                        .setPositiveButton(R.string.skip, this::onLocationSkip)
                        .setNegativeButton(R.string.open_location_settings, this::openLocationSettings)
                        .show();
            } else {
                LoadingDialog progressDialog =
                        new LoadingDialog.Builder(context)
                                .setOwner(this, true)
                                .build();
                // Submission starts only when this dialog is dismissed, however that happens.
                progressDialog.setOnDismissListener(this::onLocationDialogDismissed);
                progressDialog.show();
            }
        } else {
            submitWithoutToken();
        }
    }

    /**
     * When location is required, skipping leaves the screen. Dispatching back runs the callback
     * from onCreate, which finishes with a fade. Otherwise registration goes ahead without
     * location.
     */
    private void onLocationSkip(DialogInterface dialog, int which) {
        if (permissionHelper.getRegisterPage().isRequired()) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();
        } else {
            submitWithoutToken();
        }
    }

    /**
     * The state flag must be set before launching so that onSettingsResult knows to check again.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        locationState = 1;
        settingsLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void onLocationDialogDismissed(DialogInterface dialog) {
        submitWithoutToken();
    }

    /**
     * The result code is ignored; GPS is checked again, which shows the dialog again if it is
     * still off.
     */
    private void onSettingsResult(ActivityResult result) {
        if (locationState == 1) {
            requireLocation();
        }
    }

    /**
     * Same outcome as onLocationSkip, for the permission-denied dialog.
     */
    private void onPermissionSkip(DialogInterface dialog, int which) {
        if (permissionHelper.getRegisterPage().isRequired()) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();
        } else {
            submitWithoutToken();
        }
    }

    /**
     * Opens this app's system details page in a new task that keeps no history and stays out of
     * recents. If location is required, the register screen also closes, so the user comes back to
     * the earlier screen.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        if (permissionHelper.getRegisterPage().isRequired()) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();
        }
    }

    /**
     * Only the fine-location entry is acted on; other entries in the map are ignored. If it is
     * granted, the GPS check runs. If it is denied, the config's rejection message is shown, or
     * the required/optional rule is applied directly when that message is empty.
     */
    private void onPermissionResult(Map<String, Boolean> permissions) {
        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
            String permission = entry.getKey();
            Boolean isGranted = entry.getValue();
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (isGranted) {
                    requireLocation();
                } else {
                    String message = permissionHelper.getRejected();
                    // An empty rejection message skips the dialog and goes straight to the
                    // required/optional decision.
                    if (!message.isEmpty()) {
                        View htmlParent = View.inflate(context, R.layout.html, null);
                        TextView html = htmlParent.findViewById(R.id.html);
                        html.setText(
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                        ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                                        : Html.fromHtml(message));
                        html.setOnTouchListener(createLinkTouchListener(html));
                        new DialogBuilder(context)
                                .setCancelable(false)
                                .setTitle(R.string.permission_denied_title)
                                .setView(htmlParent)
                                .setPositiveButton(R.string.skip, this::onPermissionSkip)
                                .setNegativeButton(R.string.open_app_settings, this::openAppSettings)
                                .show();
                    } else {
                        if (permissionHelper.getRegisterPage().isRequired()) {
                            getOnBackPressedDispatcher().onBackPressed();
                            finish();
                        } else {
                            submitWithoutToken();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a touch on the terms text to the character under it and shows the terms or privacy
     * dialog for the "tos" or "privacy-policy" link spans. It returns false on any link so the
     * TextView still handles the event, and true elsewhere, which consumes the touch.
     */
    private boolean onTermsTouch(
            TextView terms,
            TermsDialog termsDialog,
            PrivacyPolicyDialog privacyDialog,
            View v,
            MotionEvent event) {
        CharSequence text = terms.getText();
        int position = appSession.getCharOffset(terms, event.getX(), event.getY());
        // The cast relies on the text having been set from Html.fromHtml, which yields a Spanned.
        URLSpan[] spans = ((Spanned) text).getSpans(position, position, URLSpan.class);
        if (spans.length > 0) {
            if (spans[0].getURL().equals("tos")) {
                termsDialog.show();
            } else if (spans[0].getURL().equals("privacy-policy")) {
                privacyDialog.show();
            }
            return false;
        }
        return true;
    }

    /**
     * The "right" extra is passed to LoginActivity, and this screen finishes so back does not
     * return to it.
     */
    private void goToLogin(View v) {
        startActivity(new Intent(context, LoginActivity.class).putExtra("animation", "right"));
        finish();
    }

    /**
     * Clears the shake before hiding so the chip does not keep animating while gone.
     */
    private void hideErrorChip() {
        errorChip.clearAnimation();
        errorChip.setVisibility(View.GONE);
    }

    ShareDialog otpDialog;
    Chip errorChip;

    /**
     * Restores the OTP field after an error: empty text, focus back, normal text colour and normal
     * item background.
     */
    private void resetOtpView() {
        otpView.setText("");
        otpView.requestFocus();
        otpView.setTextColor(getResources().getColor(R.color.com_facebook_blue));
        otpView.setItemBackground(
                ContextCompat.getDrawable(context, R.drawable.otpview));
    }

    /**
     * Receives the code and token broadcast used for phone verification; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver tokenReceiver;
    OtpView otpView;

    ApiClient apiClient;

    /**
     * Disables the button first so repeated taps cannot send duplicate requests. It is re-enabled
     * only on the failure paths, because success leaves the screen.
     */
    private void submitRegister(String reCaptchaToken) {
        registerButton.setEnabled(false);
        // Reuses an existing progress dialog, for example one built by preRegister, and shows it
        // only if it is not already visible.
        if (progressDialog == null) {
            progressDialog =
                    new LoadingDialog.Builder(context)
                            .setMessage(getString(R.string.please_wait))
                            .setCancelable(false)
                            .build();
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The shared base parameters come first; the form fields are added on top and override any
        // keys with the same name.
        Map<String, String> params = appSession.buildRequestParams();
        params.put(
                "username", usernameInput.getText() != null ? usernameInput.getText().toString() : "");
        params.put("email", emailInput.getText() != null ? emailInput.getText().toString() : "");
        // Phone is normalized before sending, so "+62 812-345" goes out as "0812345".
        params.put(
                "phone",
                normalizePhone(
                        phoneInput.getText() != null ? phoneInput.getText().toString() : ""));
        params.put(
                "password",
                passwordInput.getText() != null ? passwordInput.getText().toString() : "");
        params.put("address", addressInput.getText() != null ? addressInput.getText().toString() : "");
        params.put("pin", pinInput.getText() != null ? pinInput.getText().toString() : "");
        params.put("ref", referralInput.getText() != null ? referralInput.getText().toString() : "");
        // Each verification token is sent under two key names, and as "" when that channel was
        // never verified.
        params.put("etoken", emailToken != null ? emailToken : "");
        params.put("email_token", emailToken != null ? emailToken : "");
        params.put("ptoken", whatsappToken != null ? whatsappToken : "");
        params.put("phone_token", whatsappToken != null ? whatsappToken : "");
        params.put("token", reCaptchaToken);
        apiClient.request(
                appSession.buildApiUrl("register"),
                params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        progressDialog.dismiss();
                        try {
                            JSONObject response = new JSONObject(responseBody);
                            // A body without a boolean "success" throws JSONException and goes to
                            // the catch below rather than to this branch.
                            if (response.getBoolean("success")) {
                                // Removes the stored privacy-policy flag once an account is
                                // created.
                                appSession.getPrefs().edit().remove("show_privacy_policy").apply();
                                ToastUtil.makeToast(
                                                context,
                                                getString(R.string.register_success),
                                                Toast.LENGTH_SHORT,
                                                ToastUtil.TYPE_SUCCESS)
                                        .show();
                                Intent intent = new Intent(context, LoginActivity.class);
                                // Passes the submitted credentials to LoginActivity, taken from
                                // the same map that was sent.
                                intent.putExtra("username", params.get("username"));
                                intent.putExtra("password", params.get("password"));
                                startActivity(intent);
                                finish();
                            } else {
                                registerButton.setEnabled(true);
                                String message = response.getString("message");
                                ErrorDialogHelper.showErrorDialog(context, message, false);
                            }
                        } catch (JSONException e) {
                            registerButton.setEnabled(true);
                            // Shows the parser's message when there is one, otherwise a generic
                            // error string.
                            String message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_generic);
                            ErrorDialogHelper.showErrorDialog(context, message, false);
                        }
                    }

                    @Override
                    public void onError(String e) {
                        progressDialog.dismiss();
                        registerButton.setEnabled(true);
                        ErrorDialogHelper.showErrorDialog(context, e, false);
                    }
                });
    }

    /**
     * Does nothing unless both the chip and the OTP view exist. Otherwise it turns the OTP field
     * red, resets it after 500 ms, and shows a shaking error chip that hides after 1500 ms.
     */
    private void showOtpError(String message) {
        if (errorChip != null && otpView != null) {
            otpView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            otpView.setItemBackground(
                    ContextCompat.getDrawable(
                            context, R.drawable.otpview_error));
            new Handler().postDelayed(() -> resetOtpView(), 500);
            errorChip.setText(message);
            errorChip.setVisibility(View.VISIBLE);
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            errorChip.startAnimation(shake);
            new Handler().postDelayed(() -> hideErrorChip(), 1500);
        }
    }

    /**
     * Verifies a code for one channel. "whatsapp" sends the value as "phone", and any other
     * channel sends it as "email". On success it keeps the server's token and value, locks that
     * input, closes the bottom sheet and redraws the form.
     */
    private void preRegister(final String channel, String source, String ptoken, String code) {
        // Always builds a new progress dialog and overwrites the field, which submitRegister later
        // reuses.
        progressDialog =
                new LoadingDialog.Builder(context)
                        .setMessage(getString(R.string.please_wait))
                        .setCancelable(false)
                        .build();
        progressDialog.show();
        Map<String, String> params = appSession.buildRequestParams();
        // Login credentials in the shared parameters are dropped because the user has no account
        // yet.
        params.remove("auth_username");
        params.remove("auth_token");
        params.put(channel.equals("whatsapp") ? "phone" : "email", source);
        params.put("token", ptoken);
        params.put("code", code);
        apiClient.request(
                appSession.buildApiUrl("pre-register"),
                params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        progressDialog.dismiss();
                        try {
                            JSONObject response = new JSONObject(responseBody);
                            if (response.getBoolean("success")) {
                                if (channel.equals("whatsapp")) {
                                    // The server's normalized phone replaces what was typed, and
                                    // the field is made non-editable so the verified value cannot
                                    // change before registering.
                                    whatsappToken = response.getJSONObject("results").getString("token");
                                    phoneInput.setText(response.getJSONObject("results").getString("phone"));
                                    phoneInput.clearFocus();
                                    phoneInput.setClickable(false);
                                    phoneInput.setFocusable(false);
                                    phoneInput.setFocusableInTouchMode(false);
                                    phoneInput.setEnabled(false);
                                } else {
                                    emailToken = response.getJSONObject("results").getString("token");
                                    emailInput.setText(response.getJSONObject("results").getString("email"));
                                    emailInput.clearFocus();
                                    emailInput.setClickable(false);
                                    emailInput.setFocusable(false);
                                    emailInput.setFocusableInTouchMode(false);
                                    emailInput.setEnabled(false);
                                }
                                if (bottomSheet != null) {
                                    bottomSheet.dismiss();
                                }
                                showRegisterForm();
                            } else {
                                // Each failure path, whether a false result, bad JSON or a network
                                // error, gives the same invalid-code feedback: inline on the OTP
                                // view if it exists, or as a toast otherwise.
                                if (otpView != null) {
                                    showOtpError(getString(R.string.invalid_code));
                                } else {
                                    ToastUtil.makeToast(
                                                    context,
                                                    getString(R.string.invalid_code),
                                                    Toast.LENGTH_SHORT,
                                                    ToastUtil.TYPE_ERROR)
                                            .show();
                                }
                            }
                        } catch (JSONException e) {
                            if (otpView != null) {
                                showOtpError(getString(R.string.invalid_code));
                            } else {
                                ToastUtil.makeToast(
                                                context,
                                                getString(R.string.invalid_code),
                                                Toast.LENGTH_SHORT,
                                                ToastUtil.TYPE_ERROR)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onError(String e) {
                        progressDialog.dismiss();
                        if (otpView != null) {
                            showOtpError(getString(R.string.invalid_code));
                        } else {
                            ToastUtil.makeToast(
                                            context, getString(R.string.invalid_code), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Like onTermsTouch, but its dialogs exit the whole app on accept when location is required,
     * and any other link is opened through appSession.openLink. It returns false on a link and
     * true elsewhere.
     */
    private View.OnTouchListener createLinkTouchListener(final TextView actionView) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CharSequence text = actionView.getText();
                int offset = appSession.getCharOffset(actionView, event.getX(), event.getY());
                URLSpan[] spans = ((Spanned) text).getSpans(offset, offset, URLSpan.class);
                if (spans.length > 0) {
                    Dialog dialog;
                    if (spans[0].getURL().equals("tos")) {
                        dialog = new TermsDialog(RegisterActivity.this, true)
                                .setListener(
                                        new TermsDialog.TermsListener() {
                                            @Override
                                            public void onDecline() {
                                                // Do nothing
                                            }

                                            @Override
                                            public void onAccept() {
                                                if (permissionHelper.getRegisterPage().isRequired()) {
                                                    ExitActivity.exitApp(context);
                                                }
                                            }
                                        });
                    } else if (spans[0].getURL().equals("privacy-policy")) {
                        dialog = new PrivacyPolicyDialog(RegisterActivity.this, true)
                                .setListener(
                                        new PrivacyPolicyDialog.PolicyListener() {
                                            @Override
                                            public void onDecline() {
                                                // Do nothing
                                            }

                                            @Override
                                            public void onAccept() {
                                                if (permissionHelper.getRegisterPage().isRequired()) {
                                                    ExitActivity.exitApp(context);
                                                }
                                            }
                                        });
                    } else {
                        appSession.openLink(spans[0].getURL());
                        return false;
                    }
                    dialog.show();
                    return false;
                }
                return true;
            }
        };
    }

    // Strips everything but digits and dots and turns a leading "628" into "08"
    public String normalizePhone(String phone) {
        // Empty input is returned as is; callers pass "" instead of null, which would throw here.
        if (!phone.isEmpty()) {
            phone = phone.replaceAll("[^\\d.]", "");
            // Only a prefix of exactly "628" is rewritten, so "62812" becomes "0812" while "6221"
            // is left alone.
            if (phone.length() >= 3 && phone.startsWith("628")) {
                phone = "08" + phone.substring(3);
            }
        }
        return phone;
    }

    BottomSheetDialog bottomSheet;

    /**
     * Set to "" once the register-terms response parses; it stays null if that request fails or
     * returns bad JSON.
     */
    String termsState;
    /**
     * Tokens returned by preRegister for each channel; submitRegister sends them.
     */
    String emailToken;
    String whatsappToken;
    LoadingDialog progressDialog;
    /**
     * When set before showRegisterForm runs, this email is prefilled and locked.
     */
    String presetEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces default back handling so that leaving this screen always finishes it with a
        // fade transition.
        getOnBackPressedDispatcher()
                .addCallback(
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                finish();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
        permissionHelper = appSession.getPermissionChecker().getLocationPermission();
        // Both launchers are registered here during creation, as the activity result API requires
        // before the activity starts.
        settingsLauncher =
                registerForActivityResult(
                        new StartActivityForResult(), result -> onSettingsResult(result));
        permissionLauncher =
                registerForActivityResult(
                        new RequestMultiplePermissions(), permissions -> onPermissionResult(permissions));
        lockHelper = new WebAppBridge(this);
        apiClient = new ApiClient(this);
        tokenReceiver =
                new BroadcastReceiver() {
                    private void submitToken(String[] parts) {
                        preRegister(
                                "whatsapp", phoneInput.getText().toString(), parts[1], parts[0]);
                    }

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Acts only while the OTP dialog is open, and dismisses it before handling
                        // the token.
                        String encoded = intent.getStringExtra("token");
                        if (encoded != null) {
                            if (otpDialog != null && otpDialog.isShowing()) {
                                otpDialog.dismiss();
                                byte[] data = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
                                // The decoded extra must split on ":" into exactly two parts, code
                                // first and token second, so "123456:abc" sends code "123456" with
                                // token "abc"; any other shape is ignored.
                                String[] parts = (new String(data)).split(":");
                                if (parts.length == 2 && phoneInput != null && phoneInput.getText() != null) {
                                    // Runs the request on the main thread because preRegister
                                    // touches views and dialogs.
                                    runOnUiThread(
                                            () -> {
                                                submitToken(parts);
                                            });
                                }
                            }
                        }
                    }
                };
        // Listens for the app's token broadcast action for the lifetime of the activity; onDestroy
        // unregisters it.
        context.registerReceiver(tokenReceiver, new IntentFilter("com.w38s.TOKEN_RECEIVER"), 2);
        setContentView(R.layout.login_alternate);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Accepting either dialog opened from the terms text moves on to LoginActivity and closes
        // this screen; declining keeps the user here.
        final PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this, true);
        privacyPolicyDialog.setListener(
                new PrivacyPolicyDialog.PolicyListener() {
                    @Override
                    public void onDecline() {
                        // Do nothing
                    }

                    @Override
                    public void onAccept() {
                        startActivity(
                                new Intent(context, LoginActivity.class).putExtra("animation", "right"));
                        finish();
                    }
                });
        final TermsDialog termsDialog = new TermsDialog(this, true);
        termsDialog.setListener(
                new TermsDialog.TermsListener() {
                    @Override
                    public void onDecline() {
                        // Do nothing
                    }

                    @Override
                    public void onAccept() {
                        startActivity(
                                new Intent(context, LoginActivity.class).putExtra("animation", "right"));
                        finish();
                    }
                });
        TextView terms = findViewById(R.id.terms);
        terms.setText(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? Html.fromHtml(
                        getString(R.string.terms_agreement), Html.FROM_HTML_MODE_LEGACY)
                        : Html.fromHtml(getString(R.string.terms_agreement)));
        shakeLayout = findViewById(R.id.shake_layout);
        termsCheckBox = findViewById(R.id.terms_checkbox);
        terms.setOnTouchListener(
                ((v, event) ->
                        onTermsTouch(terms, termsDialog, privacyPolicyDialog, v, event)));
        usernameInput = findViewById(R.id.username_input);
        // Trims leading and trailing spaces on every edit, so "  bob " becomes "bob". The watcher
        // removes itself while calling setText so that its own change does not trigger it again.
        // It then moves the cursor to the end and adds itself back.
        usernameInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        usernameInput.removeTextChangedListener(this);
                        usernameInput.setText(editable.toString().trim());
                        if (usernameInput.getText() != null) {
                            usernameInput.setSelection(usernameInput.getText().length());
                        }
                        usernameInput.addTextChangedListener(this);
                    }
                });
        // Relies on each input's grandparent being its TextInputLayout; any other nesting throws
        // ClassCastException on these casts.
        usernameLayout = (TextInputLayout) usernameInput.getParent().getParent();
        addressInput = findViewById(R.id.address_input);
        addressLayout = (TextInputLayout) addressInput.getParent().getParent();
        pinInput = findViewById(R.id.pin_input);
        pinLayout = (TextInputLayout) pinInput.getParent().getParent();
        phoneInput = findViewById(R.id.phone_input);
        phoneLayout = (TextInputLayout) phoneInput.getParent().getParent();
        emailInput = findViewById(R.id.email_input);
        emailLayout = (TextInputLayout) emailInput.getParent().getParent();
        passwordInput = findViewById(R.id.password_input);
        passwordLayout = (TextInputLayout) passwordInput.getParent().getParent();
        referralInput = findViewById(R.id.referral_input);
        referralLayout = (TextInputLayout) referralInput.getParent().getParent();
        registerButton = findViewById(R.id.button_next);
        // One specific server host gets its own username hint, and another gets a referral hint
        // marked as optional.
        if (appSession.getServerHost().equals("reseller-one.example")) {
            usernameLayout.setHint("Nama (Tanpa Spasi & Simbol)");
        }
        if (appSession.getServerHost().equals("reseller-two.example")) {
            referralLayout.setHint("Referral (Opsional)");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            phoneInput.setDefaultFocusHighlightEnabled(false);
            passwordInput.setDefaultFocusHighlightEnabled(false);
        }

                // Fetches the registration terms in the background. Success hides the terms
                // dialog's loading view and, if the body is valid JSON, sets termsState to "".
                // Errors are ignored, so submission is not blocked in either case.
                apiClient.request(
                        appSession.buildApiUrl("register-terms"), appSession.buildRequestParams(),
                        new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(String responseBody) {
                                termsDialog.getView().findViewById(R.id.loading).setVisibility(View.GONE);
                                try {
                                    JSONObject response = new JSONObject(responseBody);
                                    termsState = "";
                                } catch (JSONException e) {
                                    // Do nothing
                                }
                            }

                            @Override
                            public void onError(String error) {

                            }
                        });
        String helpLink = (String) appSession.getConfigValue("login_help_wa", "");
        findViewById(R.id.button_sign_in).setOnClickListener(v -> goToLogin(v));
        // The layout is shared with the login screen, so the privacy toggle is shown and the
        // sign-in section is hidden for registration.
        findViewById(R.id.privacy_toggle).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_in_section).setVisibility(View.GONE);
        showRegisterForm();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only once and clears the field, so a second call cannot unregister the same
        // receiver again.
        if (tokenReceiver != null) {
            context.unregisterReceiver(tokenReceiver);
            tokenReceiver = null;
        }
        super.onDestroy();
    }

}
