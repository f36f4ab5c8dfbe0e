/*
 * Shows the user's phone, email and ktp verification state, fetched from the server, and lets them
 * start the steps that are not yet done. onCreate sets the layout, the header text and a back
 * handler that restarts the app at StartupActivity, then calls loadVerifications; onResume calls
 * it again. A successful response is stored in results and handed to populateViews, which fills
 * the cards, attaches click listeners and builds the speed dial with the privacy and terms
 * dialogs. Card listeners that read results are attached only inside populateViews, so they never
 * run before results is set.
 */
package com.w38s;

import app.data.ApiClient;
import app.data.WebAppBridge;
import app.dialog.ErrorDialogHelper;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.TermsDialog;

import com.google.android.material.color.MaterialColors;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationsActivity extends BaseActivity {
    /**
     * Holds the "results" object from the latest successful response and stays null until then;
     * populateViews reads it, and the phone and email screens receive it serialized as an extra.
     */
    JSONObject results;
    private void loadVerifications() {
        // Posts the "my_verification" request with the session parameters; every failure path ends
        // in ErrorDialogHelper, with true passed for transport and server-reported errors and
        // false for JSON parse errors.
        new ApiClient(this).request(appSession.buildApiUrl("my_verification"), appSession.buildRequestParams(), new ApiClient.ApiCallback() {
            @Override public void onError(String err) { ErrorDialogHelper.showErrorDialog(context, err, true); }

            @Override public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing "success" key throws JSONException, which lands in the catch below
                    // rather than in either branch.
                    if (json.getBoolean("success")) {
                        results = json.getJSONObject("results");
                        // Runs on each success, so the views are filled again every time the
                        // request repeats from onResume.
                        populateViews();
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, json.getString("message"), true);
                    }
                } catch (JSONException e) {
                    // requireNonNull throws NullPointerException if the parse exception carries no
                    // message.
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }
        });
    }
    // Opens the terms or privacy dialog when a matching link in the text is touched.
    private boolean onLinkTouched(TextView textView, TermsDialog termsDialog, PrivacyPolicyDialog privacyDialog, View v, MotionEvent event) {
        Spanned spanText = (Spanned) textView.getText();
        // Converts the touch coordinates into a character index of the displayed text.
        int offset = appSession.getCharOffset(textView, event.getX(), event.getY());
        // Querying with equal start and end returns the spans that cover that single character.
        URLSpan[] clickableSpans = spanText.getSpans(offset, offset, URLSpan.class);
        if (clickableSpans.length > 0) {
            // "tos" and "privacy-policy" act as keys for the in-app dialogs; a span with any other
            // URL is ignored here.
            if (clickableSpans[0].getURL().equals("tos")) {
                termsDialog.show();
            } else if (clickableSpans[0].getURL().equals("privacy-policy")) {
                privacyDialog.show();
            }
            // Returns false when a link was hit, so the touch is not consumed and the view's own
            // handling still sees it; true consumes touches that miss every link.
            return false;
        }
        return true;
    }
    private void startPhoneVerification(View v) {
        // Passes the whole results object as a JSON string under "verification_data", including
        // both the "required" and "verifications" maps.
        startActivity(new Intent(context, PhoneVerificationActivity.class).putExtra("verification_data", results.toString()));
    }
    private void startEmailVerification(View v) {
        startActivity(new Intent(context, EmailVerificationActivity.class).putExtra("verification_data", results.toString()));
    }
    private void onKtpClicked(View v) {
        appSession.openLink(appSession.getKtpVerificationPath());
    }
    /**
     * Goes through the dispatcher so the callback registered in onCreate runs, which finishes this
     * screen and restarts at StartupActivity.
     */
    private void onBackClicked(View v) { getOnBackPressedDispatcher().onBackPressed(); }

    private static boolean onPrivacyActionSelected(SpeedDialView speedDial, PrivacyPolicyDialog privacyDialog, SpeedDialActionItem actionItem) {
        // The dial is closed with animation before the dialog appears over it.
        speedDial.close(true);
        privacyDialog.show();
        return true;
    }
    private static boolean onTosActionSelected(SpeedDialView speedDial, TermsDialog termsDialog, SpeedDialActionItem actionItem) {
        speedDial.close(true);
        termsDialog.show();
        return true;
    }
    private static void closeSpeedDial(SpeedDialView speedDial) {
        speedDial.close(true);
    }
    /**
     * Every getJSONObject, getString and getBoolean below throws JSONException if its key is
     * missing; loadVerifications catches it and shows an error dialog, leaving the loading
     * indicator in place.
     */
    private void populateViews() throws JSONException {
        ProgressBar pb = findViewById(R.id.loading_indicator);
        NestedScrollView scrollView = findViewById(R.id.content_scroll);
        MaterialCardView phoneCard = findViewById(R.id.verify_phone_card);
        TextView phoneNo = findViewById(R.id.verify_phone_no);
        TextView phoneStatus = findViewById(R.id.verify_phone_status);
        MaterialCardView emailCard = findViewById(R.id.verify_email_card);
        TextView emailAddr = findViewById(R.id.verify_email_addr);
        TextView emailStatus = findViewById(R.id.verify_email_status);
        MaterialCardView ktpCard = findViewById(R.id.verify_ktp_card);
        TextView ktpStatus = findViewById(R.id.verify_ktp_status);
        MaterialCardView ktpVideoCard = findViewById(R.id.verify_ktp_video_card);
        TextView ktpVideoStatus = findViewById(R.id.verify_ktp_video_status);

        // The config flag defaults to false, so the ktp card stays visible unless the app config
        // sets it.
        if ((boolean) appSession.getAppConfigValue("hide_ktp_verification_button", false)) {
            ktpCard.setVisibility(View.GONE);
        }
        JSONObject required = results.getJSONObject("required");
        JSONObject verifications = results.getJSONObject("verifications");
        phoneNo.setText(verifications.getJSONObject("phone").getString("data"));
        // For example, "required": {"phone": true} shows text_required; false shows text_optional.
        phoneStatus.setText(required.getBoolean("phone") ? getString(R.string.text_required) : getString(R.string.text_optional));
        // A verified item gets the check icon with its tint cleared so the drawable's own colors
        // show; only an unverified card gets a listener here.
        if (verifications.getJSONObject("phone").getBoolean("verified")) {
            ImageView checkIcon = findViewById(R.id.verify_phone_check_icon);
            checkIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_circle));
            checkIcon.setImageTintList(null);
        } else {
            phoneCard.setOnClickListener(this::startPhoneVerification);
        }
        emailAddr.setText(verifications.getJSONObject("email").getString("data"));
        emailStatus.setText(getString(required.getBoolean("email") ? R.string.text_required : R.string.text_optional));
        if (verifications.getJSONObject("email").getBoolean("verified")) {
            ImageView checkIcon = findViewById(R.id.verify_email_check_icon);
            checkIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_circle));
            checkIcon.setImageTintList(null);
        } else {
            emailCard.setOnClickListener(this::startEmailVerification);
        }
        // Three-way choice: required gives text_required; otherwise one specific server host gives
        // text_optional and every other host gives text_not_required.
        ktpStatus.setText(getString(required.getBoolean("ktp") ? R.string.text_required : (appSession.getServerHost().equals("arenakuota.com") ? R.string.text_optional : R.string.text_not_required)));
        if (verifications.getJSONObject("ktp").getBoolean("verified")) {
            ImageView checkIcon = findViewById(R.id.verify_ktp_check_icon);
            checkIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_circle));
            checkIcon.setImageTintList(null);
        }
        // Unlike phone and email, the ktp card is clickable even when verified, opening the path
        // from getKtpVerificationPath.
        ktpCard.setOnClickListener(this::onKtpClicked);
        // The ktp video card is hidden unconditionally.
        ktpVideoCard.setVisibility(View.GONE);
        // On these two server hosts the email and ktp cards are hidden whatever the config flag
        // says, leaving only the phone card.
        if (appSession.getServerHost().equals("digifast.id") || appSession.getServerHost().equals("ipulsaku.com")) {
            emailCard.setVisibility(View.GONE);
            ktpCard.setVisibility(View.GONE);
        }
        findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);
        // The indicator is swapped for the content only after every card is filled, so a parse
        // failure above leaves the indicator showing.
        pb.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        SpeedDialView speedDial = findViewById(R.id.speed_dial);
        speedDial.getMainFab().setSize(FloatingActionButton.SIZE_MINI);
        PrivacyPolicyDialog privacyDialog = new PrivacyPolicyDialog(this, true);
        // Declining opens the dial and closes it after 1000 ms to point back at the dialog
        // actions; accepting runs the back callback and then finishes.
        privacyDialog.setListener(new PrivacyPolicyDialog.PolicyListener() {
            @Override public void onDecline() {
                speedDial.open();
                new Handler().postDelayed(() -> closeDial(speedDial), 1000);
            }
            private static void closeDial(SpeedDialView speedDial) { speedDial.close(true); }
            @Override public void onAccept() {
                getOnBackPressedDispatcher().onBackPressed();
                finish();
    }});
        TermsDialog termDialog = new TermsDialog(this, true);
        termDialog.setListener(new TermsDialog.TermsListener() {
            @Override public void onDecline() {
                speedDial.open();
                new Handler().postDelayed(() -> closeDial(speedDial), 1000);
            }
            private static void closeDial(SpeedDialView speedDial) { speedDial.close(true); }
            @Override public void onAccept() {
                getOnBackPressedDispatcher().onBackPressed();
                finish();
        }});
        // Each action gets surface-colored fab and label backgrounds from theme attributes,
        // falling back to white and black, and a 16-pixel right margin on the fab.
        FabWithLabelView fab1 = speedDial.addActionItem(new SpeedDialActionItem.Builder(R.id.speed_dial_privacy, R.drawable.ic_tab_privacy_active)
                .setLabel(R.string.text_privacy_policy).setLabelClickable(false).setLabelClickable(true).setFabBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurface, Color.WHITE))
                .setLabelColor(MaterialColors.getColor(context, R.attr.colorOnSurface, Color.BLACK))
                .setLabelBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurface, Color.WHITE))
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.borderColor, getTheme()))
                .create());
        ((LinearLayout.LayoutParams) fab1.getFab().getLayoutParams()).setMargins(0, 0, 16, 0);
        // Each action closes the dial and then shows its dialog.
        fab1.setOnActionSelectedListener(actionItem -> onPrivacyActionSelected(speedDial, privacyDialog, actionItem));
        FabWithLabelView fab2 = speedDial.addActionItem(new SpeedDialActionItem.Builder(R.id.speed_dial_tos, R.drawable.ic_tab_tos_active)
                .setLabel(R.string.text_term).setLabelClickable(false).setLabelClickable(true).setFabBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurface, Color.WHITE))
                .setLabelColor(MaterialColors.getColor(context, R.attr.colorOnSurface, Color.BLACK))
                .setLabelBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurface, Color.WHITE))
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.borderColor, getTheme()))
                .create());
        ((LinearLayout.LayoutParams) fab2.getFab().getLayoutParams()).setMargins(0, 0, 16, 0);
        fab2.setOnActionSelectedListener(actionItem -> onTosActionSelected(speedDial, termDialog, actionItem));
        // Opens the dial and closes it 1000 ms later, briefly showing both actions when the
        // content first appears.
        speedDial.open();
        new Handler().postDelayed(() -> closeSpeedDial(speedDial), 1000);

        TextView bottomMessage = findViewById(R.id.verification_bottom_message);
        // An empty message, which is the default when none is configured, hides the bottom view.
        String message = (String) appSession.getCustomMessage("verification_bottom_message", "");
        int visibility;
        if (!message.isEmpty()) {
            visibility = View.VISIBLE;
            // The {APP_NAME} placeholder is replaced before HTML parsing, so "Welcome to
            // {APP_NAME}" shows the app_name string.
            message = message.replace("{APP_NAME}", getString(R.string.app_name));
            // API 24 and above uses the flagged fromHtml; older versions fall back to the
            // single-argument form.
            bottomMessage.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message));
            // Touches on the "tos" and "privacy-policy" links open the in-app dialogs.
            bottomMessage.setOnTouchListener((v, event) -> onLinkTouched(bottomMessage, termDialog, privacyDialog, v, event));
        } else visibility = View.GONE;
        bottomMessage.setVisibility(visibility);
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockHelper = new WebAppBridge(this);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_verifications);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Uses the "verification" custom message, falling back to the text_verification string,
        // and renders it as HTML.
        String s = (String) appSession.getCustomMessage("verification", getString(R.string.text_verification));
        TextView tv = findViewById(R.id.message_verification);
        tv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(s));
        // Replaces default back handling: this screen finishes and StartupActivity starts with
        // flags that clear the task, so back never returns to an earlier screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                finish();
                Intent i = new Intent(context, StartupActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);
        // Without LinkMovementMethod, links in the header text would render but not respond to
        // taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // onResume runs right after onCreate, so the first show sends this request twice.
        loadVerifications();
        String whatsapp = (String) appSession.getAppConfigValue("login_help_wa", "");
    }
    @Override protected void onResume() {
        super.onResume();
        // Refreshes the state when returning from the phone or email screen, so a newly verified
        // item shows its check icon.
        loadVerifications();
    }
}
