/*
 * Runs a two-step PIN setup in bottom sheets and sends the result to the server. show opens the
 * first sheet with an empty pin argument. When the OTP view reports completion, or Done is pressed
 * with at least four digits, the entry is checked. In the first step the entry becomes the pin
 * argument of a new confirm sheet; in the second it must equal that pin, or the boxes flash red
 * and clear. A matching pair goes to submitPin, which posts it through ApiClient and on success
 * restarts at StartupActivity. The dialog field holds the sheet opened most recently and is shared
 * by the handlers.
 */
package app.dialog;

import app.config.AppPrefs;

import app.data.ApiClient;
import app.data.ToastUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.w38s.R;
import com.w38s.StartupActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.widget.LoadingDialog;

public class PinDialogHelper {
    private final Activity activity;
    private final AppPrefs prefs;
    /**
     * pin and confirmPin hold the prompt texts for the first and confirm steps, read from config.
     * The entered PIN travels as a method parameter instead.
     */
    String pin;
    String confirmPin;
    private ApiClient.ApiCallback callback;
    BottomSheetDialog dialog;

    public PinDialogHelper(Activity activity) {
        this.activity = activity;
        this.prefs = AppPrefs.getInstance(activity);

        try {
            // The config value is expected to be a JSON array of two strings. If either is
            // missing, getString throws and both prompts fall back to empty, which leaves the
            // prompt text view unset.
            JSONArray msg = (JSONArray) prefs.getConfigValue("create_pin_dialog_msg", new JSONArray());
            this.pin = msg.getString(0);
            this.confirmPin = msg.getString(1);
        } catch (JSONException ex) {
            this.pin = "";
            this.confirmPin = "";
        }
    }

    /**
     * Builds and shows one step of the flow. pin is empty for the first step and holds the first
     * entry for the confirm step, and the lambdas below capture it so each check knows which step
     * it belongs to.
     */
    private void showCreatePinDialog(String pin) {
        dialog = new BottomSheetDialog(this.activity);
        dialog.setCancelable(true);

        View view = View.inflate(this.activity, R.layout.layout_dialog_create_pin, null);
        view.findViewById(R.id.message_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.action_reset).setVisibility(View.GONE);
        view.findViewById(R.id.action_close).setVisibility(View.GONE);
        TextView textView = view.findViewById(R.id.text);
        // The confirm step shows the confirmPin prompt and the first step shows the pin prompt. An
        // empty prompt leaves the text view at its layout visibility.
        if (!pin.isEmpty()) {
            if (!confirmPin.isEmpty()) {
                textView.setText(confirmPin);
                textView.setVisibility(View.VISIBLE);
            }
        } else if (!this.pin.isEmpty()) {
            textView.setText(this.pin);
            textView.setVisibility(View.VISIBLE);
        }
        OtpView otpView = view.findViewById(R.id.otp_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            otpView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        otpView.setItemCount(prefs.getMaxPinLength());
        otpView.requestFocus();

        // Completion verifies through delayedVerify 300 ms later, while pressing Done verifies at
        // once through onPinEntered.
        otpView.setOtpCompletionListener((otp -> delayedVerify(pin, view, otpView, otp)));

        otpView.setOnEditorActionListener((v, actionId, event) -> onPinEntered(otpView, pin, view, v, actionId, event));

        MaterialButton btnReset = view.findViewById(R.id.btn_show_password);
        btnReset.setOnClickListener(v -> this.togglePinVisibility(btnReset, otpView, v));
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setAllCaps(false);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setCompoundDrawables(null, null, null, null);
        // In the confirm step, performClick runs togglePinVisibility once, flipping the masking
        // from its layout default. The cancel button also becomes a reset that restarts from the
        // first step; the first step hides that button.
        if (!pin.isEmpty()) {
            ((TextView) view.findViewById(R.id.title)).setText("Konfirmasi PIN");
            btnReset.performClick();
            btnCancel.setText(R.string.action_reset);
            btnCancel.setOnClickListener(this::onRetryClick);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText("Buat PIN");
            btnCancel.setVisibility(View.GONE);
        }

        dialog.setContentView(view);
        // The window setup runs on show because the peek height needs the measured view height.
        dialog.setOnShowListener((dialogInterface) -> configureDialogWindow(view, dialogInterface));
        dialog.show();
    }

    /**
     * Shows a non-cancelable loading dialog, adds the settings fields to the common request
     * parameters and posts them to the API url built for "get".
     */
    private void submitPin(String pin) {
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(activity).setMessage(activity.getString(R.string.please_wait)).setCancelable(false).build();
        loadingDialog.show();
        Map map = prefs.buildRequestParams();
        map.put("requests[settings][action]", "set");
        map.put("requests[settings][key]", "create_pin");
        // The PIN is sent as a colon-prefixed string in Base64 with the DEFAULT flags, which end
        // the output with a newline. For example, 1234 becomes ":1234" and then OjEyMzQ= followed
        // by a newline.
        map.put("requests[settings][value]", Base64.encodeToString((":" + pin).getBytes(), Base64.DEFAULT));
        ApiClient apiClient = new ApiClient(activity);
        // A non-null callback replaces the built-in response handler below.
        apiClient.request(prefs.buildApiUrl("get"), map, this.callback == null ? new ApiClient.ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();
                ToastUtil.makeToast(activity, errorMessage, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            }

            @Override
            public void onSuccess(String responseData) {
                loadingDialog.dismiss();
                try {

                    // A false top-level success shows its message, and a missing settings object
                    // ends quietly. A successful settings result shows an optional message, closes
                    // the sheet and restarts at StartupActivity. A failed one shows its message
                    // only when that message is non-empty.
                    JSONObject rspObj = new JSONObject(responseData);
                    Toast toast;
                    if (rspObj.getBoolean("success")) {
                        if (!rspObj.has("settings")) {
                            return;
                        }
                        if (rspObj.getJSONObject("settings").getBoolean("success")) {
                            if (rspObj.getJSONObject("settings").has("message") && !rspObj.getJSONObject("settings").getString("message").isEmpty()) {
                                ToastUtil.makeToast(activity, rspObj.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
                            }
                            dialog.dismiss();
                            // finish removes the current activity, so the restarted flow replaces
                            // it rather than sitting on top of it.
                            activity.startActivity(new Intent(activity, StartupActivity.class));
                            activity.finish();
                            return;
                        }
                        if (!rspObj.getJSONObject("settings").has("message") || rspObj.getJSONObject("settings").getString("message").isEmpty()) {
                            return;
                        }
                        toast = ToastUtil.makeToast(activity, rspObj.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR);
                    } else {
                        toast = ToastUtil.makeToast(activity, rspObj.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR);
                    }

                    toast.show();
                } catch (JSONException ex) {
                    ToastUtil.makeToast(activity, ex.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                }
            }
        } : callback);
    }

    /**
     * Returns the boxes to their empty, normal look after a mismatch.
     */
    private void resetOtp(OtpView otpView) {
        otpView.setText("");
        otpView.setTextColor(activity.getResources().getColor(R.color.black));
        otpView.setItemBackground(ContextCompat.getDrawable(activity, R.drawable.shape_rectangle));
    }

    private static void hideErrorView(TextView errorView) {
        errorView.clearAnimation();
        errorView.setVisibility(View.GONE);
    }

    /**
     * A non-empty pin means the confirm step. There a mismatch marks the boxes red, clears them
     * after 500 ms and shows a shaking error for 1500 ms while the sheet stays open, and a match
     * closes the sheet and submits. An empty pin means the first step, and the entry reopens the
     * sheet as the confirm step.
     */
    private void verifyPin(String pin, String text, View view, OtpView otpView) {
        if (!pin.isEmpty()) {
            if (!pin.equals(text)) {
                TextView errorView = view.findViewById(R.id.error_view);
                otpView.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
                otpView.setItemBackground(ContextCompat.getDrawable(activity, R.drawable.shape_rectangle_error));
                // A Handler made without a Looper binds to the calling thread's looper, here the
                // UI thread that delivered the input event, so the delayed resets run on that
                // thread.
                new Handler().postDelayed(() -> resetOtp(otpView), 500);
                errorView.setText(R.string.msg_pin_mismatch);
                errorView.setVisibility(View.VISIBLE);
                errorView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_error));
                new Handler().postDelayed(() -> hideErrorView(errorView), 1500);
                return;
            }
            dialog.dismiss();
            submitPin(pin);
            return;
        }

        dialog.dismiss();
        showCreatePinDialog(text);
    }

    private void delayedVerify(String pin, View view, OtpView otpView, String text) {
        new Handler().postDelayed(() -> verifyPin(pin, text, view, otpView), 300);
    }

    private void resetOtpInput(OtpView otpView) {
        otpView.setText("");
        otpView.setTextColor(activity.getResources().getColor(R.color.black));
        otpView.setItemBackground(ContextCompat.getDrawable(activity, R.drawable.shape_rectangle));
    }

    private static void hideAlertView(TextView errorView) {
        errorView.clearAnimation();
        errorView.setVisibility(View.GONE);
    }

    /**
     * Makes the same checks as verifyPin, but runs them at once when Done is pressed with at least
     * four digits. Returning true consumes the action. Any other action, or a shorter entry,
     * returns false and is left to the default handling.
     */
    private boolean onPinEntered(OtpView otpView, String pin, View view, TextView v, int actionId, KeyEvent event) {
        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE && otpView.getText() != null && otpView.getText().length() >= 4) {
            String text = otpView.getText().toString();
            if (!pin.isEmpty()) {

                if (!pin.equals(text)) {
                    TextView errorView = view.findViewById(R.id.error_view);
                    otpView.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
                    otpView.setItemBackground(ContextCompat.getDrawable(activity, R.drawable.shape_rectangle_error));
                    new Handler().postDelayed(() -> resetOtpInput(otpView), 500);
                    errorView.setText(R.string.msg_pin_mismatch);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_error));
                    new Handler().postDelayed(() -> hideAlertView(errorView), 1500);
                } else {
                    dialog.dismiss();
                    submitPin(pin);
                }
            } else {
                dialog.dismiss();
                showCreatePinDialog(text);

            }
            return true;
        }
        return false;
    }

    private void togglePinVisibility(MaterialButton btnReset, OtpView otpView, View view) {
        // The current state is read from the button label. When the label matches the show_pin
        // text, the mask is removed and the label switches to hide; otherwise the mask character
        // is restored.
        if (btnReset.getText().toString().equalsIgnoreCase(activity.getString(R.string.show_pin))) {
            otpView.setMaskingChar(null);
            btnReset.setText(R.string.action_hide);
        } else {
            otpView.setMaskingChar("\u25cf");
            btnReset.setText(R.string.show_pin);
        }
    }

    /**
     * Drops the first entry and starts over with an empty pin argument.
     */
    private void onRetryClick(View v) {
        dialog.dismiss();
        showCreatePinDialog("");
    }

    /**
     * The peek height equals the content height, so the collapsed sheet shows everything. The
     * background is not dimmed, and the keyboard is kept open with the window resized above it.
     */
    private static void configureDialogWindow(View view, DialogInterface dialogInterface) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setPeekHeight(view.getHeight());

        }
        if (bottomSheetDialog.getWindow() != null) {
            bottomSheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
    }

    /**
     * Each call starts a new first step.
     */
    public void show() {
        showCreatePinDialog("");
    }
}
