/*
 * Runs the app's start-up sequence. It gets a push token if none is stored, refreshes the app
 * configuration, may lock the screen behind a PIN, then downloads the main data set into the
 * session preferences and opens the home screen or a deep-linked screen. Control passes through
 * chained callbacks: onCreate, fetchAppConfig, setupStartScreen, the PIN check,
 * waitForLayoutThenFetch, fetchMainData, loadHomeBackground and finally launchNextScreen. The
 * action and data fields, set once in onCreate, decide in launchNextScreen where the app goes. The
 * finished flag lets only the first of the background-image callbacks and its timer launch the
 * next screen, and the nested SplashLoader reports through SplashCallback when a server splash
 * image is shown.
 */
package com.w38s;

import app.dialog.DialogBuilder;

import app.config.ActionSection;

import app.data.ApiClient;
import app.data.ToastUtil;

import app.widget.LoadingDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mukesh.OtpView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.w38s.services.W38sService;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All stored state, requests and dialogs go through appSession and context, which this class does
 * not declare and takes from BaseActivity.
 */
public class StartupActivity extends BaseActivity {

    ProgressBar loadingBar;
    RelativeLayout pinLayout, splashLayout;
    ImageView splashImage;
    LinearLayout rootLayout;
    /**
     * Deep-link target taken from the launch intent. Both this and data must be non-null for
     * launchNextScreen to route anywhere other than the splash or home.
     */
    String action;
    String data;
    /**
     * Set at the start of launchNextScreen. The background-image success and failure callbacks and
     * the 10-second timer all check it, so whichever of them fires first navigates and the later
     * ones do nothing.
     */
    boolean finished = false;
    /**
     * Kept for as long as the splash request runs.
     */
    SplashLoader splashLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        loadingBar = findViewById(R.id.loading);
        splashLayout = findViewById(R.id.layout_splash);
        pinLayout = findViewById(R.id.layout_pin);
        splashImage = findViewById(R.id.image);
        rootLayout = findViewById(R.id.layout_root);

        // getIdentifier returns 0 when the package has no drawable named splash. In that case the
        // spinner and the inflated layout are left as they are.
        int splashDrawableId = getResources().getIdentifier("splash", "drawable", getPackageName());
        if (splashDrawableId != 0) {
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, splashDrawableId);
            splashImage.setImageDrawable(drawable);
            loadingBar.setVisibility(View.GONE);
            splashLayout.setVisibility(View.VISIBLE);
        }

        // Explicit action and data extras take priority. The fallback below only runs when no
        // action extra was sent.
        action = getIntent().getStringExtra("action");
        data = getIntent().getStringExtra("data");

        // Runs on every start: it sets two flags (pin_locked to false) and removes three keys, so
        // nothing from the previous run survives under them.
        appSession.getPrefs().edit().putBoolean("share_location_rejected", true).putBoolean("pin_locked", false).remove("disabled_restart").remove("testimonial_alert").remove("contact_list").apply();


        // Turns a payload without an action into one. The keys are tested in this order and the
        // first one present wins, so an intent carrying both transaction_id and deposit_id opens
        // transaction details. If none matches, action stays null.
        if (action == null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("transaction_id")) {
                action = "transaction_details";
                data = getIntent().getStringExtra("transaction_id");
            } else if (getIntent().hasExtra("deposit_id")) {
                action = "deposit_details";
                data = getIntent().getStringExtra("deposit_id");
            } else if (getIntent().hasExtra("webview")) {
                action = "webview";
                data = getIntent().getStringExtra("webview");
            } else if (getIntent().hasExtra("popup_webview")) {
                action = "popup_webview";
                data = getIntent().getStringExtra("popup_webview");
            } else if (getIntent().hasExtra("popup")) {
                action = "popup";
                data = getIntent().getStringExtra("popup");
            }
        }

        // A token is requested only when none is stored. On success or failure fetchAppConfig runs
        // next, so a token error never blocks start-up.
        if (appSession.getFcmToken().isEmpty()) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> saveTokenAndFetchConfig(token))
                    .addOnFailureListener(e -> onTokenFailure(e));
        } else {
            fetchAppConfig();
        }
    }

    /**
     * Persists the token first, then continues the normal start-up chain.
     */
    private void saveTokenAndFetchConfig(String token) {
        appSession.setFcmToken(token);
        fetchAppConfig();
    }

    /**
     * The cause is ignored and start-up continues without a token. The stored token stays empty,
     * so the next launch asks again.
     */
    private void onTokenFailure(Exception e) {
        fetchAppConfig();
    }

    /**
     * Stores the results object under app_config only when the success flag is true. A false flag,
     * a JSON error or a network error still reaches setupStartScreen, and in those cases the
     * previously stored app_config stays untouched.
     */
    private void fetchAppConfig() {
        Map<String, String> params = appSession.buildRequestParams();

        new ApiClient(this).request(appSession.buildApiUrl("get-app-config"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // getBoolean throws when success is missing, and the catch sends that case to
                    // the same setupStartScreen fallback.
                    JSONObject apiResponse = new JSONObject(response);
                    if (apiResponse.getBoolean("success")) {
                        JSONObject results = apiResponse.getJSONObject("results");
                        appSession.getPrefs().edit()
                                .putString("app_config", results.toString())
                                .apply();
                    }
                    setupStartScreen();
                } catch (JSONException e) {
                    setupStartScreen();
                }
            }

            @Override
            public void onError(String errorMessage) {
                setupStartScreen();
            }
        });
    }


    /**
     * Chooses the next step. A missing username or token sends the user to login. Legacy mode
     * shows a PIN pad checked by the server through validatePin. A stored PIN shows a pad checked
     * on the device. An empty stored PIN skips straight to the main data fetch.
     */
    private void setupStartScreen() {
        String storedPin = appSession.getPinApp();

        if (appSession.getUsername().isEmpty() || appSession.getToken().isEmpty()) {
            goToLogin();
            return;
        }

        // Server-checked PIN: the pad length comes from getMaxPinLength, because no stored PIN
        // exists to measure.
        if (appSession.isLegacyMode()) {
            loadingBar.setVisibility(View.GONE);
            splashLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);

            TextView pinTitleDialog = findViewById(R.id.pin_title_dialog);
            pinTitleDialog.setText(R.string.start_pin_title);

            TextView tvEnterPin = findViewById(R.id.pin_enter_tv);
            // The server's pin_helper message, when present, replaces the built-in pin_notes text.
            tvEnterPin.setText((String) appSession.getCustomMessage("pin_helper", getString(R.string.pin_notes)));
            tvEnterPin.setVisibility(View.VISIBLE);

            OtpView otpView = findViewById(R.id.pinview);
            otpView.setItemCount(appSession.getMaxPinLength());
            otpView.requestFocus();
            // Completion fires once every item is filled. The Done key below also submits a
            // shorter entry of at least 4 characters, for example 5 characters on a 6-item pad.
            otpView.setOtpCompletionListener(pin -> validatePin(otpView, pin));
            otpView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE && otpView.getText() != null && otpView.getText().length() >= 4) {
                    validatePin(otpView, otpView.getText().toString());
                }
                // Returning false lets the keyboard's own Done handling still run.
                return false;
            });

            MaterialButton forgotPinButton = findViewById(R.id.forgot_pin_button);
            forgotPinButton.setOnClickListener(v -> {
                // The button's label is the toggle state: while it reads show_pin the PIN is
                // masked, so a click clears the masking character and relabels the button to
                // hide_pin.
                if (forgotPinButton.getText().toString().equalsIgnoreCase(getString(R.string.show_pin))) {
                    otpView.setMaskingChar(null);
                    forgotPinButton.setText(R.string.hide_pin);
                } else {
                    otpView.setMaskingChar("\u25cf");
                    forgotPinButton.setText(R.string.show_pin);
                }
            });

            // Keeps the keyboard open and resizes the window so the pad and its buttons stay above
            // it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            View exitButton = findViewById(R.id.exit_button);
            exitButton.setOnClickListener(v -> ExitActivity.exitApp(context));

            View loginButton = findViewById(R.id.login_button);
            // This button logs out. After confirmation the screen closes and login opens, and
            // nothing in this handler clears the stored session.
            loginButton.setOnClickListener(v -> new DialogBuilder(context)
                    .setTitle(R.string.logout_dialog_title)
                    .setMessage(getString(R.string.logout_dialog_description))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        finish();
                        startActivity(new Intent(context, LoginActivity.class));
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {})
                    .show());

            // Start-up stops here until validatePin succeeds and resumes the chain.
            return;
        }

        // No stored PIN means no lock screen.
        if (storedPin.isEmpty()) {
            waitForLayoutThenFetch();
            return;
        }

        loadingBar.setVisibility(View.GONE);
        splashLayout.setVisibility(View.GONE);
        pinLayout.setVisibility(View.VISIBLE);

        TextView tvErr = findViewById(R.id.tv_error);
        OtpView otpView = findViewById(R.id.pinview);
        // The pad has as many items as the stored PIN has characters, so a 6-character PIN
        // completes on the sixth entry.
        otpView.setItemCount(storedPin.length());
        otpView.requestFocus();
        otpView.setOtpCompletionListener(enteredPin -> {
            if (enteredPin.equals(storedPin)) {
                // Hides the keyboard so it does not stay open over the loading view.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(otpView.getWindowToken(), 0);

                // The 200 ms delay lets the keyboard close before the spinner appears and the
                // fetch starts.
                new Handler().postDelayed(() -> {
                    loadingBar.setVisibility(View.VISIBLE);
                    splashLayout.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.GONE);

                    waitForLayoutThenFetch();
                }, 200);
            } else {
                // Wrong PIN: the pad turns red and is cleared after 500 ms for another try, while
                // the error text fades in and hides after 1500 ms. This path sets no limit on
                // attempts.
                otpView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                otpView.setItemBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.pinview_bg_error));
                new Handler().postDelayed(() -> {
                    otpView.setText("");
                    otpView.setTextColor(getResources().getColor(R.color.textPrimary));
                    otpView.setItemBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.pinview_bg));
                }, 500);
                tvErr.setVisibility(View.VISIBLE);
                tvErr.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_in));

                new Handler().postDelayed(() -> {
                    tvErr.clearAnimation();
                    tvErr.setVisibility(View.GONE);
                }, 1500);
            }
        });

        MaterialButton forgotPinButton = findViewById(R.id.forgot_pin_button);
        forgotPinButton.setOnClickListener(v -> {
            if (forgotPinButton.getText().toString().equalsIgnoreCase(getString(R.string.show_pin))) {
                otpView.setMaskingChar(null);
                forgotPinButton.setText(R.string.hide_pin);
            } else {
                otpView.setMaskingChar("\u25cf");
                forgotPinButton.setText(R.string.show_pin);
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View exitButton = findViewById(R.id.exit_button);
        exitButton.setOnClickListener(v -> ExitActivity.exitApp(context));

        View loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(v -> new DialogBuilder(context)
                .setTitle(R.string.logout_dialog_title)
                .setMessage(getString(R.string.logout_dialog_description))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    finish();
                    startActivity(new Intent(context, LoginActivity.class));
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {})
                .show());
    }

    /**
     * Sends the typed PIN to validate-pin behind a loading dialog that cannot be cancelled.
     * Success starts the main data fetch. A false flag shows the server's message with the same
     * red flash and timers as the local check. A JSON or network error only clears the pad and
     * shows a toast.
     */
    private void validatePin(OtpView otpView, String enteredPin) {
        LoadingDialog loadingDialog = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.verify_pin_notes))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = appSession.buildRequestParams();
        params.put("pin", enteredPin);

        new ApiClient(this).request(appSession.buildApiUrl("validate-pin"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed first on every reply path so the dialog never stays up after an
                // answer.
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        loadingBar.setVisibility(View.VISIBLE);
                        splashLayout.setVisibility(View.GONE);
                        pinLayout.setVisibility(View.GONE);
                        waitForLayoutThenFetch();
                    } else {
                        TextView tvErr = findViewById(R.id.tv_error);
                        otpView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        otpView.setItemBackground(androidx.core.content.ContextCompat.getDrawable(StartupActivity.this, R.drawable.pinview_bg_error));
                        new Handler().postDelayed(() -> resetPin(otpView), 500);
                        // The server's message replaces the default text of tv_error.
                        tvErr.setText(json.getString("message"));
                        tvErr.setVisibility(View.VISIBLE);
                        tvErr.startAnimation(AnimationUtils.loadAnimation(StartupActivity.this, R.anim.anim_fade_in));
                        new Handler().postDelayed(() -> hideError(tvErr), 1500);
                    }
                } catch (JSONException e) {
                    otpView.setText("");
                    ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();
                otpView.setText("");
                ToastUtil.makeToast(context, errorMessage, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            }

            // Empties the pad and restores its normal colours 500 ms after a rejection.
            private void resetPin(OtpView otpView) {
                otpView.setText("");
                otpView.setTextColor(getResources().getColor(R.color.textPrimary));
                otpView.setItemBackground(androidx.core.content.ContextCompat.getDrawable(StartupActivity.this, R.drawable.pinview_bg));
            }

            // Hides the error text again 1500 ms after it fades in.
            private static void hideError(TextView tvErr) {
                tvErr.clearAnimation();
                tvErr.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Waits for rootLayout to have a real size, because its width and height are sent with the
     * splash request. A width of 0 means layout has not happened yet. In that case a global-layout
     * listener waits for the first pass with a non-zero width, removes itself so the fetch starts
     * only once from it, and passes the measured size.
     */
    private void waitForLayoutThenFetch() {
        int deviceWidth = rootLayout.getWidth();
        int deviceHeight = rootLayout.getHeight();

        if (deviceWidth != 0) {
            fetchMainData(deviceWidth, deviceHeight);
            return;
        }
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootLayout.getWidth() != 0) {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fetchMainData(rootLayout.getWidth(), rootLayout.getHeight());
                }
            }
        });
    }

    /**
     * Builds one batched get request in which each requests[n] value names a section. The reply is
     * read by those section names, not by the indexes.
     */
    private void fetchMainData(int deviceWidth, int deviceHeight) {
        Map<String, String> params = appSession.buildRequestParams();

        params.put("requests[0]", "products");
        params.put("requests[1]", "main_page");

        // Regional data is requested only when none is cached, which is why the reply is checked
        // with has("regional") further down.
        if (appSession.getRegionals().isEmpty()) {
            params.put("requests[2]", "regional");
        }

        params.put("requests[3]", "product_layout");
        params.put("requests[4]", "payments");
        params.put("requests[6]", "max_cart_item");
        params.put("requests[7]", "config");
        params.put("requests[11]", "bottom_menu");
        params.put("requests[17]", "top_menu_v5");
        params.put("requests[18]", "account");

        // The splash section is keyed by name and carries the measured size, for example
        // screen_width=1080 and screen_height=2220.
        params.put("requests[splash_screen][screen_width]", String.valueOf(deviceWidth));
        params.put("requests[splash_screen][screen_height]", String.valueOf(deviceHeight));

        new ApiClient(this).request(appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Cached vouchers, validators, voucher descriptions, products and product_info are
                // cleared before parsing, even when the reply turns out to be unsuccessful or
                // malformed.
                appSession.clearVouchers();
                appSession.clearValidators();
                appSession.clearVouchersDescription();
                appSession.clearProducts();
                appSession.getPrefs().edit().remove("product_info").apply();

                try {
                    JSONObject apiResponse = new JSONObject(response);
                    if (apiResponse.getBoolean("success")) {
                        // account details
                        JSONObject accountResults = apiResponse.getJSONObject("account").getJSONObject("results");
                        appSession.getPrefs().edit()
                                .putString("balance_str", accountResults.getString("balance_str"))
                                .putString("user_name", accountResults.getString("name"))
                                .putString("user_email", accountResults.getString("email"))
                                .putString("user_phone", accountResults.getString("phone"))
                                .apply();

                        appSession.setMainPage(apiResponse.getJSONObject("main_page").getJSONArray("results"));
                        appSession.setProducts(apiResponse.getJSONObject("products").getJSONArray("results"));
                        if (apiResponse.has("regional")) {
                            appSession.setRegional(apiResponse.getJSONObject("regional").getJSONArray("results"));
                        }

                        if (apiResponse.has("other_menu")) {
                            appSession.getPrefs().edit().putString("other_menu", apiResponse.getJSONObject("other_menu").getJSONArray("results").toString()).apply();
                        }

                        // top menu (v5 only)
                        if (apiResponse.has("top_menu_v5") && apiResponse.getJSONObject("top_menu_v5").getBoolean("success")) {
                            appSession.getPrefs().edit().putString("custom_top_menu_v5", apiResponse.getJSONObject("top_menu_v5").getJSONObject("results").toString()).apply();
                        } else {
                            appSession.getPrefs().edit().remove("custom_top_menu_v5").apply();
                        }
                        // remove older top menu versions
                        appSession.getPrefs().edit().remove("custom_top_menu_v4").apply();
                        appSession.getPrefs().edit().remove("custom_top_menu_v3").apply();
                        appSession.getPrefs().edit().remove("custom_top_menu_v2").apply();
                        appSession.getPrefs().edit().remove("custom_top_menu").apply();

                        // bottom menu
                        if (apiResponse.has("bottom_menu") && apiResponse.getJSONObject("bottom_menu").getBoolean("success")) {
                            appSession.getPrefs().edit().putString("custom_bottom_menu", apiResponse.getJSONObject("bottom_menu").getJSONObject("results").toString()).apply();
                        } else {
                            appSession.getPrefs().edit().remove("custom_bottom_menu").apply();
                        }

                        appSession.saveConfig(apiResponse);

                        // Below API 24 the layout is always list, whatever the server sends. From
                        // API 24 the server's result is used, falling back to list when the
                        // section is missing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (apiResponse.has("product_layout")) appSession.setProductLayout(apiResponse.getJSONObject("product_layout").getString("result"));
                            else appSession.setProductLayout("list");
                        } else {
                            appSession.setProductLayout("list");
                        }

                        JSONObject params = new JSONObject();
                        JSONObject actionParams = new JSONObject();

                        ActionSection.update(context, params, actionParams);

                        // Stays null when the splash section is missing or unsuccessful, and then
                        // launchNextScreen skips the splash.
                        SplashConfig splashConfig = null;
                        if (apiResponse.has("splash_screen") && apiResponse.getJSONObject("splash_screen").getBoolean("success")) {
                            JSONObject splashResult = apiResponse.getJSONObject("splash_screen").getJSONObject("results");
                            splashConfig = new SplashConfig();
                            // The mode is appended to an address only: an empty one stays empty, so that
                            // SplashLoader.load skips it.
                            String imageUrl = splashResult.getString("image_url");
                            splashConfig.setImageUrl(imageUrl.isEmpty() ? imageUrl : appSession.appendUiMode(imageUrl));
                            // timeout is in seconds. expired is compared with the current time in
                            // epoch seconds in SplashLoader.load.
                            splashConfig.setTimeout(splashResult.getInt("timeout"));
                            splashConfig.setExpiry(splashResult.getInt("expired"));
                        }

                        // payments
                        appSession.setPayments(apiResponse.getJSONObject("payments").getJSONArray("results"));
                        if (apiResponse.has("payment_group")) {
                            appSession.setPaymentGroup(apiResponse.getJSONObject("payment_group").getJSONObject("results"));
                        }

                        // Only this success path and the JSON-error path continue to the
                        // background image. The other outcomes below leave or wait on a dialog.
                        loadHomeBackground(splashConfig);
                    } else {
                        // check for verification error
                        if (apiResponse.has("error_code") && apiResponse.getString("error_code").equals("unverified")) {
                            ToastUtil.makeToast(context, apiResponse.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_WARNING).show();
                            startActivity(new Intent(context, VerificationsActivity.class));
                        } else if (apiResponse.getString("message").startsWith("Token tidak benar")) {
                            appSession.setPinApp("");
                            goToLogin();
                        } else {
                            // Any other failure shows a dialog that cannot be cancelled: Quit
                            // exits the app and OK goes to login.
                            new DialogBuilder(context)
                                    .setMessage(apiResponse.getString("message"))
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.quit, (dialog, which) -> ExitActivity.exitApp(context))
                                    .setPositiveButton(R.string.ok, (dialog, which) -> goToLogin())
                                    .setTitle(R.string.error_title)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                    loadHomeBackground(null);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // On network failure a Retry button is added only when regionals are cached. It
                // continues to loadHomeBackground without a splash rather than repeating the
                // request. Without it, Quit is the only way out.
                DialogBuilder dialogBuilder = new DialogBuilder(context);
                dialogBuilder.setTitle(R.string.error_title);
                dialogBuilder.setMessage(errorMessage);
                dialogBuilder.setNegativeButton(R.string.quit, (dialog, which) -> ExitActivity.exitApp(context));
                if (!appSession.getRegionals().isEmpty()) {
                    dialogBuilder.setPositiveButton(R.string.retry, (dialog, which) -> loadHomeBackground(null));
                }
                dialogBuilder.setCancelable(false);
                dialogBuilder.create().show();
            }
        });
    }

    /**
     * Drops any stored background first. If the config has home_bg_image_url, it downloads that
     * image as a bitmap and stores it Base64-encoded under home_bg_image. Load success, load
     * failure and a 10-second timer each try to launch, and the finished flag lets only the first
     * through. With no URL it launches at once.
     */
    private void loadHomeBackground(SplashConfig splashConfig) {
        appSession.getPrefs().edit().remove("home_bg_image").apply();

        String bgImageUrl = (String) appSession.getConfigValue("home_bg_image_url", "");

        if (!bgImageUrl.isEmpty()) {
            RequestBuilder<Bitmap> bgBuilder = Glide.with(context)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

            bgBuilder.load(appSession.ensureAbsoluteUrl(bgImageUrl))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            saveBitmap(resource, transition);
                        }

                        public void saveBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Base64 makes the stored string about four thirds of the JPEG's size,
                            // so a 300 KB JPEG becomes roughly 400 KB of text in the preferences.
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                            appSession.getPrefs().edit().putString("home_bg_image", imageBase64).apply();
                            // If the timer has already launched, the image is still saved for
                            // later screens, but no second launch happens.
                            if (!finished) launchNextScreen(splashConfig);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // A failed load leaves no background stored.
                            appSession.getPrefs().edit().remove("home_bg_image").apply();
                            if (!finished) launchNextScreen(splashConfig);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });

            // Caps the wait for the image at 10000 ms, so a slow download holds up start-up no
            // longer than that.
            new Handler().postDelayed(() -> onBackgroundTimeout(splashConfig), 10000);
        } else {
            launchNextScreen(splashConfig);
        }
    }

    private void onBackgroundTimeout(SplashConfig splashConfig) {
        if (!finished) launchNextScreen(splashConfig);
    }

    /**
     * Marks start-up finished, starts W38sService when the custom_contact_list config flag is
     * true, then routes. A deep-link action with data comes first, then the server splash when
     * configured, otherwise home with the task cleared.
     */
    private void launchNextScreen(SplashConfig splashConfig) {
        finished = true;
        // The config value is cast to Boolean. FALSE is the default when the key is missing.
        if ((Boolean) appSession.getConfigValue("custom_contact_list", Boolean.FALSE)) {
            startService(new Intent(context, W38sService.class));
        }

        Intent intent;
        // Both must be set. An action without data falls through to the splash or home.
        if (action != null && data != null) {
            switch (action) {
                case "deposit_details":
                    finish();
                    // data must be a decimal integer string, for example "42" becomes extra id=42.
                    // Integer.parseInt throws on anything else.
                    intent = new Intent(context, DepositDetailsActivity.class).putExtra("id", Integer.parseInt(data));
                    break;
                case "transaction_details":
                    finish();
                    intent = new Intent(context, TransactionDetailsActivity.class).putExtra("id", Integer.parseInt(data));
                    break;
                case "webview":
                    // The three HomeActivity routes pass data on under the same key as the action,
                    // and return early because they start their own intent.
                    startActivity(new Intent(context, HomeActivity.class).putExtra("startup", true).putExtra("webview", data));
                    finish();
                    return;
                case "popup_webview":
                    startActivity(new Intent(context, HomeActivity.class).putExtra("startup", true).putExtra("popup_webview", data));
                    finish();
                    return;
                case "popup":
                    startActivity(new Intent(context, HomeActivity.class).putExtra("startup", true).putExtra("popup", data));
                    finish();
                    return;
                // An unknown action opens home without FLAG_ACTIVITY_CLEAR_TASK, unlike the two
                // routes below that have no action.
                default:
                    finish();
                    intent = new Intent(context, HomeActivity.class).putExtra("startup", true);
                    break;
            }
        } else if (splashConfig != null) {
            // Kept in a field, with its Target, since Picasso holds a Target only weakly.
            splashLoader = new SplashLoader(splashConfig).withCallback(new SplashCallback() {
                @Override
                public void onShown(Bitmap bitmap, int timeout, long expiry) {
                    // Swaps the spinner for the splash image, which fades to full opacity over 300
                    // ms.
                    splashImage.setImageBitmap(bitmap);
                    splashLayout.setBackgroundColor(getResources().getColor(R.color.textPrimary));
                    splashLayout.setVisibility(View.VISIBLE);
                    splashImage.animate().setDuration(300).alpha(1f).start();
                    loadingBar.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.GONE);
                    // The timeout is in seconds, so a value of 3 keeps the splash up for 3000 ms
                    // before home.
                    new Handler().postDelayed(this::goHome, (long) timeout * 1000);
                }

                @Override
                public void onSkip() { goHome(); }

                private void goHome() {
                    finish();
                    startActivity(new Intent(context, HomeActivity.class).putExtra("startup", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            });
            splashLoader.load();
            return;
        } else {
            finish();
            intent = new Intent(context, HomeActivity.class).putExtra("startup", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    /**
     * Finishes first so pressing back from login does not return to this screen.
     */
    private void goToLogin() {
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    // Splash loading

    private static class SplashConfig {
        /**
         * Empty means no splash, and SplashLoader.load skips at once.
         */
        private String imageUrl;
        private int timeout;
        /**
         * Epoch seconds, where 0 means the splash never expires. The int read from the reply is
         * widened to long by setExpiry.
         */
        private long expiry;

        long getExpiry() { return expiry; }
        void setExpiry(long expiry) { this.expiry = expiry; }
        String getImageUrl() { return imageUrl; }
        void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        int getTimeout() { return timeout; }
        void setTimeout(int timeout) { this.timeout = timeout; }
    }

    /**
     * Loads the splash image with Picasso and reports the result. It calls onShown with the
     * bitmap, or onSkip when the URL is empty, the expiry has passed or loading fails.
     * withCallback must be called before load, because every path of load uses the callback.
     */
    static class SplashLoader {

        private final SplashConfig config;

        SplashLoader(SplashConfig config) {
            this.config = config;
        }

        private SplashCallback callback;
        /**
         * Holds the Picasso target strongly for as long as this loader lives.
         */
        private Target target;

        SplashLoader withCallback(SplashCallback callback) {
            this.callback = callback;
            return this;
        }

        void load() {
            if (config.getImageUrl().isEmpty()) {
                callback.onSkip();
                return;
            }

            // now is in seconds to match the expiry. For example, an expiry of 1000 with now at
            // 2000 skips, while an expiry of 0 never skips.
            long now = System.currentTimeMillis() / 1000;
            if (config.getExpiry() != 0 && config.getExpiry() < now) {
                callback.onSkip();
                return;
            }

            target = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolder) {}

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    callback.onShown(bitmap, config.getTimeout(), config.getExpiry());
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    callback.onSkip();
                }
            };
            Picasso.get().load(config.getImageUrl()).into(target);
        }
    }

    /**
     * After a load, onShown follows a decoded image and onSkip follows every other outcome.
     */
    interface SplashCallback {
        void onShown(Bitmap bitmap, int timeout, long expiry);
        void onSkip();
    }
}
