/*
 * Runs the login screen. It validates the username and password, posts them to the login endpoint,
 * and routes the JSON reply to one of three outcomes: storing the token and opening
 * StartupActivity, opening a five-digit OTP bottom sheet, or showing a share dialog that waits for
 * a token broadcast. The OTP sheet and the broadcast both put a value in pendingPassword and then
 * tap the login button in code, so proses sends that value once in place of the typed password. A
 * location branch checks the GPS provider before calling proses, and the login-page required flag
 * decides whether declining exits the app.
 */
package com.w38s;

import app.config.PermissionConfig;
import app.data.ApiClient;
import app.data.WebAppBridge;
import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.ShareDialog;
import app.dialog.TermsDialog;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import app.widget.LoadingDialog;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
  private TextInputEditText usernameInput, passwordInput;
  /**
   * Both layouts are found in onCreate as the grandparent of their edit text, and proses and the
   * focus listeners clear their errors.
   */
  private TextInputLayout usernameLayout, passwordLayout;

  /**
   * Every branch ends in a dialog, proses or an exit. If GPS is off, a non-cancelable dialog
   * offers retry or settings. If GPS is on, a loading dialog runs proses once it is dismissed. If
   * there is no location service, login goes ahead at once.
   */
  private void cekLokasiAktif() {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager != null) {
      if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        String messages = permissionMessages.getGpsInactiveMessage();
        View view = View.inflate(context, R.layout.showinfo, null);
        TextView textView = view.findViewById(R.id.info);
        // The flagged Html.fromHtml overload exists from API 24 (N); older devices use the
        // one-argument form. The same choice appears wherever HTML is rendered here.
        textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(messages, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(messages));
        // Lets "tos" and "privacy-policy" links inside the message open in-app dialogs rather than
        // plain link handling.
        textView.setOnTouchListener(createLinkTouchListener(textView));
        new DialogBuilder(context)
            .setCancelable(false)
            .setTitle(R.string.location_find)
            .setView(view)
            .setNegativeButton(R.string.btn_retry, this::onLocationRetry)
            .setPositiveButton(R.string.btn_set, this::openLocationSettings).show();
      } else {
        LoadingDialog dialog = new LoadingDialog.Builder(context)
            .setOwner(this, true)
            .build();
        // proses is tied to dismissal, not to show, so login waits until this loading dialog goes
        // away.
        dialog.setOnDismissListener(this::onLocationDismissed);
        dialog.show();
      }
    } else {
      proses();
    }
  }

  /**
   * The retry button does not recheck GPS. When the login page marks location as required the app
   * exits; otherwise login proceeds without it.
   */
  private void onLocationRetry(DialogInterface dialog, int whichButton) {
    if (permissionMessages.getLoginPage().isRequired()) {
      ExitActivity.exitApp(context);
    } else {
      proses();
    }
  }

  /**
   * Marker that onLocationSettingsResult compares with startMode_ to know the settings screen was
   * opened from the GPS dialog.
   */
  final int startMode = 1;

  /**
   * Sets the marker before launching, so returning from settings reruns cekLokasiAktif, which
   * shows the dialog again if GPS is still off.
   */
  private void openLocationSettings(DialogInterface dialog, int whichButton) {
    startMode_ = startMode;
    locationSettingsLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  private void onLocationDismissed(DialogInterface dialog) {
    proses();
  }

  /**
   * Registered in onCreate, because registerForActivityResult has to be called before the activity
   * reaches the started state.
   */
  ActivityResultLauncher locationSettingsLauncher;
  final int retryMode = 2;
  /**
   * Starts at 0 and is set only by openLocationSettings; it is not reset afterwards, so any later
   * result from this launcher also rechecks GPS.
   */
  int startMode_ = 0;

  /**
   * The result code is ignored; the GPS state is read again directly.
   */
  private void onLocationSettingsResult(ActivityResult result) {
    if (startMode_ == startMode) {
      cekLokasiAktif();
    }
  }

  /**
   * Loaded in onCreate; each decline path reads getLoginPage().isRequired() from it to choose
   * between exiting and continuing.
   */
  PermissionConfig.LocationPermission permissionMessages;
  ActivityResultLauncher permissionLauncher;

  /**
   * Acts only on the ACCESS_FINE_LOCATION entry and ignores other keys. If that key is missing,
   * nothing runs and login does not start. Granted leads to the GPS check. Denied shows the
   * rejected-message dialog, or, when that message is empty, exits or proceeds straight away.
   */
  private void handlePermissionResult(Map<String, Boolean> permissions) {
    for (Map.Entry<String, Boolean> permission : permissions.entrySet()) {
      if (permission.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
        if (permission.getValue()) {
          cekLokasiAktif();
        } else {
          String message = permissionMessages.getRejected();
          if (!message.isEmpty()) {
            View v = View.inflate(context, R.layout.showinfo, null);
            TextView info = v.findViewById(R.id.info);
            info.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message));
            info.setOnTouchListener(createLinkTouchListener(info));
            new DialogBuilder(context)
                .setCancelable(false)
                .setTitle(R.string.permission_location)
                .setView(v)
                .setNegativeButton(R.string.btn_retry, this::onPermissionRetry)
                .setPositiveButton(R.string.btn_settings, this::openAppSettings).show();
          } else {
            if (permissionMessages.getLoginPage().isRequired()) {
              ExitActivity.exitApp(context);
            } else {
              proses();
            }
          }
        }
      }
    }
  }

  /**
   * Same outcome as onLocationRetry: exit when location is required, otherwise log in.
   */
  private void onPermissionRetry(DialogInterface dialog, int whichButton) {
    if (permissionMessages.getLoginPage().isRequired()) {
      ExitActivity.exitApp(context);
    } else {
      proses();
    }
  }

  /**
   * Opens this app's own details page via a "package:" URI in a new task that stays out of history
   * and recents. When location is required the app exits right after, so the user comes back by
   * relaunching.
   */
  private void openAppSettings(DialogInterface dialog, int whichButton) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setData(Uri.parse("package:" + context.getPackageName()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    context.startActivity(intent);
    if (permissionMessages.getLoginPage().isRequired()) {
      ExitActivity.exitApp(context);
    }
  }

  /**
   * One-shot value (an OTP code or a decoded broadcast token) that replaces the typed password on
   * the next proses. While it is set, validateInputs skips the password length check.
   */
  private String pendingPassword;

    /**
     * requireNonNull throws if either edit text returns null text; the error states are cleared
     * first so stale messages don't stay next to a new attempt.
     */
    private void proses() {

    usernameLayout.setErrorEnabled(false);
    passwordLayout.setErrorEnabled(false);

    String username, password;

    // Consumed here, so if an OTP attempt fails, the next manual tap sends the typed password
    // again.
    if (pendingPassword != null) {
      password = pendingPassword;
      pendingPassword = null;
    } else {
      password = Objects.requireNonNull(passwordInput.getText()).toString();
    }

    username = Objects.requireNonNull(usernameInput.getText()).toString();

    login(username, password);

  }

  /**
   * Created and registered in onCreate. The success path unregisters it and sets it to null, so it
   * is unregistered at most once there.
   */
  BroadcastReceiver tokenReceiver;

  /**
   * Reuses one loading dialog across attempts. It copies the session's request params, removes
   * auth_username and auth_token, and adds the raw username and password before posting to the
   * "login" API URL.
   */
  private void login(String username, String password) {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog.Builder(context).setMessage(getString(R.string.meg_login)).setCancelable(false).build();
    }
    // Guarded so that an automatic retry while the dialog is already up does not show it a second
    // time.
    if (!loadingDialog.isShowing())
      loadingDialog.show();
    Map<String, String> data = appSession.buildRequestParams();
    data.remove("auth_username");
    data.remove("auth_token");
    data.put("username", username);
    data.put("password", password);
    new ApiClient(this).request(
        appSession.buildApiUrl("login"),
        data,
        new ApiClient.ApiCallback() {
          @Override
          public void onError(String response) {
            // On a transport or API error the OTP sheet, if open, stays as it is and only the
            // error dialog appears.
            loadingDialog.dismiss();
            showError(response);
          }

          @Override
          public void onSuccess(String response) {
            loadingDialog.dismiss();
            try {
              JSONObject responseJSON = new JSONObject(response);
              if (responseJSON.getBoolean("success")) {
                appSession.setUsername(username);
                // A center_number in the reply switches to the share dialog: type 0, channel from
                // center_type or "whatsapp", and timeout read as minutes. If message,
                // help_messages or timeout is missing, getString/getInt throw, and the catch below
                // shows the exception text. The early return skips token handling.
                if (responseJSON.has("center_number")) {
                  ShareDialog.ShareInfo info = new ShareDialog.ShareInfo();
                  info.type = 0;
                  info.phone = responseJSON.getString("center_number");
                  info.channel = responseJSON.has("center_type") ? responseJSON.getString("center_type") : "whatsapp";
                  info.message = responseJSON.getString("message");
                  info.titleHtml = responseJSON.getJSONObject("help_messages").getString("top");
                  info.bodyHtml = responseJSON.getJSONObject("help_messages").getString("bottom");
                  info.expiryMinutes = responseJSON.getInt("timeout");
                  showCenterDialog(info);
                  return;
                }
                // An empty results.otp means login is complete. A non-empty value names the OTP
                // cause and is used as the key into the "otp" config.
                JSONObject result = responseJSON.getJSONObject("results");
                String otp = result.getString("otp");
                String otpValue = result.has("otp_value") ? result.getString("otp_value") : null;
                if (otp.isEmpty()) {
                  // Cached account values (PIN setting, fingerprint, balance, recent numbers and
                  // so on) are removed before the new token is stored, so nothing from an earlier
                  // session carries into StartupActivity.
                  SharedPreferences preferences = appSession.getPrefs();
                  preferences.edit()
                      .remove("pref_use_pin_app")
                      .remove("pref_fingerprint")
                      .remove("show_privacy_policy")
                      .remove("qrcode_url")
                      .remove("balance_str")
                      .remove("user_name")
                      .remove("user_email")
                      .remove("last_numbers")
                      .apply();
                  appSession.setToken(result.getString("token"));
                  appSession.setPinApp("");
                  if (otpDialog != null && otpDialog.isShowing())
                    otpDialog.dismiss();
                  // Unregistering here, before finish, stops the registered receiver from
                  // outliving the activity on this path.
                  if (tokenReceiver != null) {
                    unregisterReceiver(tokenReceiver);
                    tokenReceiver = null;
                  }
                  startActivity(new Intent(context, StartupActivity.class));
                  finish();
                } else if (otpView == null) {
                  showOtpDialog(otp, otpValue);
                } else {
                  showOtpError(getString(R.string.invalid_otp));
                }
              } else {
                String message = responseJSON.getString("message");
                // The check is a case-sensitive substring test. For example, "Invalid OTP" opens
                // the sheet or flags the code, while "invalid otp" falls through to the branches
                // below.
                if (message.contains("OTP")) {
                  if (otpView == null)
                    showOtpDialog(null, null);
                  else
                    showOtpError(getString(R.string.invalid_otp));
                } else if (otpView != null) {
                  // While the sheet is open, any other failure message is replaced by the generic
                  // invalid-OTP text in the chip.
                  showOtpError(getString(R.string.invalid_otp));
                } else {
                  showError(message);
                }
              }
            } catch (JSONException e) {
              // Parse failures, including missing keys, surface the JSONException message in the
              // error dialog.
              showError(e.getMessage());
            }
          }
        });
  }

  /**
   * Built lazily by the first login call and reused for later attempts.
   */
  LoadingDialog loadingDialog;

  private void showError(String message) {
    ErrorDialogHelper.showErrorDialog(context, message, false);
  }

  BottomSheetDialog otpDialog;

  Chip otpChip;

  /**
   * Together with otpChip, a non-null otpView is the "OTP sheet is open" flag that login and the
   * delayed handlers check. closeOtpDialog sets both to null.
   */
  OtpView otpView;
  /**
   * Help text: a null otp gives the generic invalid text. With otpValue, msg_otp has {SOURCE}
   * replaced, and a matching "otp" config entry overrides it, with {EMAIL} and {PHONE_NUMBER} both
   * set to otpValue. For example, otp "email", otpValue "a@b" and entry "Sent to {EMAIL}" give
   * "Sent to a@b". Otherwise msg_otp_cause gets {SOURCE}=otp.
   */
  private void showOtpDialog(String otp, String otpValue) {
    String helpText;
    if (otp == null) {
      helpText = getString(R.string.msg_otp_invalid);
    } else if (otpValue != null) {
      helpText = getString(R.string.msg_otp).replace("{SOURCE}", otpValue);
      JSONObject causes = (JSONObject) appSession.getConfigValue("otp", new JSONObject());
      if (causes.has(otp)) {
        try {
          helpText = causes.getString(otp).replace("{EMAIL}", otpValue).replace("{PHONE_NUMBER}", otpValue);
        } catch (JSONException e) {
          // If the config entry can't be read as a string, helpText keeps the msg_otp value set
          // above.
          e.getStackTrace();
        }
      }
    } else {
      helpText = getString(R.string.msg_otp_cause).replace("{SOURCE}", otp);
    }

    // A new sheet is built on each call, and the field points to the newest one.
    otpDialog = new BottomSheetDialog(context);
    View view = View.inflate(context, R.layout.otp, null);
    view.findViewById(R.id.group_otp).setVisibility(View.VISIBLE);
    view.findViewById(R.id.state).setVisibility(View.GONE);
    ((TextView) view.findViewById(R.id.title)).setText(R.string.msg_otp_info);
    TextView help = view.findViewById(R.id.info);
    help.setText(helpText);
    help.setVisibility(View.VISIBLE);
    otpChip = view.findViewById(R.id.errorText);
    otpView = view.findViewById(R.id.otp_view);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      otpView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    // Five cells; the completion listener fires only once all five are filled.
    otpView.setItemCount(5);
    otpView.requestFocus();
    otpView.setOtpCompletionListener(this::onOtpCompleted);
    MaterialButton toggle_text = view.findViewById(R.id.show);
    toggle_text.setOnClickListener(v -> toggleOtpMask(toggle_text, v));
    TextView clear_btn = view.findViewById(R.id.close);
    clear_btn.setVisibility(View.VISIBLE);
    clear_btn.setOnClickListener(this::closeOtpDialog);
    // Non-cancelable, so leaving goes through the close button, which also clears the open-sheet
    // flag.
    otpDialog.setCancelable(false);
    otpDialog.setContentView(view);
    // The peek height needs the content's measured height, which exists only once the dialog is
    // showing.
    otpDialog.setOnShowListener(dialog -> setupBottomSheet(view, dialog));
    otpDialog.show();
  }

  /**
   * Sets the peek height to the content height so the sheet opens fully, removes the background
   * dim, and keeps the keyboard visible with the window resized around it.
   */
  private static void setupBottomSheet(View view, DialogInterface dialog) {
    BottomSheetDialog d = (BottomSheetDialog) dialog;
    FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
    if (bottomSheet != null) {
      BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
      behavior.setPeekHeight(view.getHeight());
    }
    if (d.getWindow() != null) {
      d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }

  /**
   * The references are cleared before dismissing, so pending clearOtpInput/hideOtpError calls
   * return early, and the next OTP reply opens a fresh sheet.
   */
  private void closeOtpDialog(View v) {
    otpView = null;
    otpChip = null;
    otpDialog.dismiss();
  }

  private void toggleOtpMask(MaterialButton toggle_text, View v) {
    if (toggle_text.getText().toString().equalsIgnoreCase(getString(R.string.show))) {
      otpView.setMaskingChar(null);
      toggle_text.setText(R.string.hide);
    } else {
      otpView.setMaskingChar("\u25cf");
      toggle_text.setText(R.string.show);
    }
  }

  private void onOtpCompleted(String otp) {
    // Sent through the button tap, so onLoginClick validation still runs. The password check is
    // skipped because pendingPassword is set, but the username must still be 4 to 16 characters.
    pendingPassword = otp;
    new Handler().postDelayed(this::clickLoginButton, 200);
  }

  private void clickLoginButton() {
    // performClick runs exactly the same path as a user tap on the login button.
    findViewById(R.id.login).performClick();
  }

  private void hideOtpError() {
    // The OTP dialog may have been closed while the error was shown
    if (otpChip == null) {
      return;
    }
    otpChip.clearAnimation();
    otpChip.setVisibility(View.GONE);
  }

  /**
   * Marks the code red, clears it after 500 ms, and blinks the chip until it hides at 1500 ms. It
   * does nothing once the sheet has been closed.
   */
  private void showOtpError(String err) {
    if (otpChip == null || otpView == null) {
      return;
    }
    otpView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
    otpView.setItemBackground(ContextCompat.getDrawable(context, R.drawable.bg_form_invalid));
    new Handler().postDelayed(this::clearOtpInput, 500);
    otpChip.setText(err);
    otpChip.setVisibility(View.VISIBLE);
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.blink);
    otpChip.startAnimation(animation);
    new Handler().postDelayed(this::hideOtpError, 1500);
  }

  /**
   * Undoes the red styling from showOtpError and refocuses for a new code.
   */
  private void clearOtpInput() {
    // The OTP dialog may have been closed while the error was shown
    if (otpView == null) {
      return;
    }
    otpView.setText("");
    otpView.requestFocus();
    otpView.setTextColor(getResources().getColor(R.color.colorPrimary));
    otpView.setItemBackground(ContextCompat.getDrawable(context, R.drawable.bg_form));
  }

  /**
   * finish removes the login screen from the back stack after opening the forgot-password screen.
   */
  private void onHelpClick(View v) {
    startActivity(appSession.newForgotPassIntent());
    finish();
  }

  /**
   * tokenReceiver acts only while this dialog is showing.
   */
  ShareDialog centerDialog;

  private void showCenterDialog(ShareDialog.ShareInfo info) {
    centerDialog = new ShareDialog(this, info);
    centerDialog.show();
  }

  private void onLoginClick(View v) {
    if (validateInputs()) {
      proses();
    }
  }

  /**
   * Hides the keyboard, then checks the username length (4 to 16) and the password length (5 to
   * 32, skipped while pendingPassword is set). Both errors can show at once. For example, "abc"
   * fails with err_username.
   */
  private boolean validateInputs() {
    View view = getCurrentFocus();

    if (view != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      if (imm != null) {
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
      }
    }

    CharSequence username = usernameInput.getText();
    CharSequence password = passwordInput.getText();
    boolean hasError = false;

    if (username == null || username.length() < 4 || username.length() > 16) {
      usernameLayout.setErrorEnabled(true);
      usernameLayout.setError(getString(R.string.err_username));
      hasError = true;
    }

    if (pendingPassword == null && (password == null || password.length() < 5 || password.length() > 32)) {
      passwordLayout.setErrorEnabled(true);
      passwordLayout.setError(getString(R.string.err_password));
      hasError = true;
    }

    return !hasError;
  }

  /**
   * Gaining or losing focus both clear the error, so it disappears once the user moves between
   * fields.
   */
  private void onUsernameFocusChanged(View v, boolean hasFocus) {
    usernameLayout.setErrorEnabled(false);
  }

  private void onPasswordFocusChanged(View v, boolean hasFocus) {
    passwordLayout.setErrorEnabled(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back closes the screen with a fade instead of the default transition.
    getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }
    });
    // Runs before the layout is set, so a saved session skips straight to StartupActivity.
    redirectIfLoggedIn();
    setContentView(R.layout.login);
    permissionMessages = appSession.getPermissionChecker().getLocationPermission();
    lockHelper = new WebAppBridge(this);
    if (getSupportActionBar() != null)
      getSupportActionBar().hide();

    locationSettingsLauncher = registerForActivityResult(new StartActivityForResult(),
        this::onLocationSettingsResult);

    permissionLauncher = registerForActivityResult(new RequestMultiplePermissions(),
        this::handlePermissionResult);

    // While the center dialog is open, a broadcast token is used as the password and login is retried
    tokenReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Only intents that carry a "token" extra act, and they are ignored unless the center
        // dialog is showing.
        String token = intent.getStringExtra("token");
        if (token != null) {
          if (centerDialog == null || !centerDialog.isShowing())
            return;
          centerDialog.dismiss();
          runOnUiThread(() -> saveTokenAndLogin(token));
        }
      }

      private void saveTokenAndLogin(String token) {
        // The token extra is Base64-decoded with DEFAULT flags, and the resulting text is sent as
        // the password on the next login.
        pendingPassword = new String(Base64.decode(token.getBytes(), Base64.DEFAULT));
        // Uses the same 200 ms delayed tap as the OTP path, so validation and proses consume
        // pendingPassword.
        new Handler().postDelayed(this::clickLoginButton, 200);
      }

      private void clickLoginButton() {
        findViewById(R.id.login).performClick();
      }
    };
    // Registered as not exported, so broadcasts from other apps are not delivered to it.
    context.registerReceiver(tokenReceiver, new IntentFilter("com.w38s.TOKEN_RECEIVER"),
        Context.RECEIVER_NOT_EXPORTED);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    usernameInput = findViewById(R.id.username);
    // In a Material text field the edit text sits in a frame inside the TextInputLayout; the cast
    // fails if that nesting changes.
    usernameLayout = (TextInputLayout) usernameInput.getParent().getParent();
    passwordInput = findViewById(R.id.password);
    passwordLayout = (TextInputLayout) passwordInput.getParent().getParent();
    if (!appSession.getUsername().isEmpty()) {
      usernameInput.setText(appSession.getUsername());
    }
    usernameInput.setOnFocusChangeListener(this::onUsernameFocusChanged);
    passwordInput.setOnFocusChangeListener(this::onPasswordFocusChanged);
    MaterialButton loginButton = findViewById(R.id.login);
    loginButton.setOnClickListener(this::onLoginClick);
    findViewById(R.id.help).setOnClickListener(this::onHelpClick);
    MaterialButton register_btn = findViewById(R.id.btn_reg);
    register_btn.setOnClickListener(this::openRegister);
    // For one specific server host, the footer text changes, the register button is hidden, and a
    // partners button that taps the hidden register button is shown.
    if (appSession.getServerHost().equals("sinardata.example")) {
      ((TextView) findViewById(R.id.last_text)).setText("Belum jadi Mitra Sinar Data?");
      findViewById(R.id.btn_reg).setVisibility(View.GONE);
      MaterialButton btn = findViewById(R.id.btn_partners);
      btn.setVisibility(View.VISIBLE);
      btn.setOnClickListener(v -> clickButton(register_btn, v));
    }
    // Both extras are required. The fields are filled, and a two-second loading dialog taps login
    // when it is dismissed.
    if (getIntent().getStringExtra("username") != null && getIntent().getStringExtra("password") != null) {
      String username = getIntent().getStringExtra("username");
      String password = getIntent().getStringExtra("password");
      usernameInput.setText(username);
      passwordInput.setText(password);
      LoadingDialog dialog = new LoadingDialog.Builder(this).setMessage(getString(R.string.msg_loading)).setCancelable(false).build();
      dialog.setOnDismissListener(d -> clickButtonOnDismiss(loginButton, d));
      dialog.show();
      new Handler().postDelayed(dialog::dismiss, 2000);
    }
    String helpText = (String) appSession.getConfigValue("login_help_wa", "");
    PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this, true);
    // Accepting presses back and then finishes; declining does nothing.
    privacyPolicyDialog.setListener(new PrivacyPolicyDialog.PolicyListener() {
      @Override
      public void onDecline() {
      }

      @Override
      public void onAccept() {
        getOnBackPressedDispatcher().onBackPressed();
        finish();
      }
    });
    TermsDialog termsDialog = new TermsDialog(this, true);
    termsDialog.setListener(new TermsDialog.TermsListener() {
      @Override
      public void onDecline() {

      }

      @Override
      public void onAccept() {
        getOnBackPressedDispatcher().onBackPressed();
        finish();
      }
    });
    TextView textMessage = findViewById(R.id.bottom_message);
    String messages = (String) appSession.getConfigValue("login_bottom_message", "");
    if (!messages.isEmpty()) {
      // {APP_NAME} is replaced before the HTML is parsed, so it can also appear inside link text.
      messages = messages.replace("{APP_NAME}", getString(R.string.app_name));
      textMessage.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(messages, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(messages));
      textMessage.setVisibility(View.VISIBLE);
      textMessage.setOnTouchListener((v, event) -> onBottomMessageTouched(textMessage, termsDialog, privacyPolicyDialog, v, event));
    } else {
      textMessage.setVisibility(View.GONE);
    }
  }

  /**
   * Adapts the click-listener signature; v is unused.
   */
  private static void clickButton(MaterialButton regBtn, View v) {
    regBtn.performClick();
  }

  private static void clickButtonOnDismiss(MaterialButton v, DialogInterface d) {
    v.performClick();
  }

  /**
   * Maps the touch point to a character offset and looks for a URLSpan there: "tos" opens the
   * terms, "privacy-policy" opens the policy, and any other URL goes to openLink. It returns false
   * after handling a link and true when no link was hit.
   */
  private boolean onBottomMessageTouched(TextView textMessage, TermsDialog termsDialog, PrivacyPolicyDialog privacyPolicyDialog, View v, MotionEvent event) {
    CharSequence text = textMessage.getText();
    int offset = appSession.getCharOffset(textMessage, event.getX(), event.getY());
    URLSpan[] spans = ((Spanned) text).getSpans(offset, offset, URLSpan.class);
    if (spans.length > 0) {
      if (spans[0].getURL().equals("tos")) {
        termsDialog.show();
      } else if (spans[0].getURL().equals("privacy-policy")) {
        privacyPolicyDialog.show();
      } else {
        appSession.openLink(spans[0].getURL());
      }
      return false;
    }
    return true;
  }

  /**
   * finish keeps the register and login screens from stacking.
   */
  private void openRegister(View v) {
    startActivity(new Intent(context, RegisterActivity.class));
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rechecked on each resume, so a session saved elsewhere sends the user on.
    redirectIfLoggedIn();
  }

  /**
   * Redirects only when the username, the token and "web_last_reg" are all non-empty.
   * "web_last_reg" is removed with the other cached values, so the redirect fires once until it is
   * set again.
   */
  private void redirectIfLoggedIn() {
    if (!appSession.getUsername().isEmpty() && !appSession.getToken().isEmpty() &&
        !appSession.getPrefs().getString("web_last_reg", "").isEmpty()) {
      SharedPreferences preferences = appSession.getPrefs();
      preferences.edit()
          .remove("pref_use_pin_app")
          .remove("pref_fingerprint")
          .remove("show_privacy_policy")
          .remove("web_last_reg")
          .remove("qrcode_url")
          .remove("pref_fingerprint")
          .remove("balance_str")
          .remove("user_name")
          .remove("user_email")
          .remove("last_numbers")
          .apply();
      finish();
      startActivity(new Intent(context, StartupActivity.class));
    }
  }

  /**
   * Works like onBottomMessageTouched, but builds a new dialog on each touch, and accepting exits
   * the app when location is required.
   */
  private View.OnTouchListener createLinkTouchListener(TextView textView) {
    return new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        CharSequence text = textView.getText();
        int offset = appSession.getCharOffset(textView, motionEvent.getX(), motionEvent.getY());
        URLSpan[] spans = ((Spanned) text).getSpans(offset, offset, URLSpan.class);
        if (spans.length > 0) {
          Dialog dialog = null;
          if (spans[0].getURL().equals("tos")) {
            dialog = new TermsDialog(LoginActivity.this, true).setListener(new TermsDialog.TermsListener() {
              @Override
              public void onDecline() {

              }

              @Override
              public void onAccept() {
                if (permissionMessages.getLoginPage().isRequired()) {
                  ExitActivity.exitApp(context);
                }
              }
            });
          } else if (spans[0].getURL().equals("privacy-policy")) {
            dialog = new PrivacyPolicyDialog(LoginActivity.this, true).setListener(new PrivacyPolicyDialog.PolicyListener() {
              @Override
              public void onDecline() {

              }

              @Override
              public void onAccept() {
                if (permissionMessages.getLoginPage().isRequired()) {
                  ExitActivity.exitApp(context);
                }
              }
            });
          } else {
            appSession.openLink(spans[0].getURL());
            // External links return immediately, because there is no dialog to show.
            return false;
          }
          dialog.show();
          return false;
        }
        return true;
      }
    };
  }
}
