/*
 * Builds and shows a bottom-sheet PIN prompt whose digit count comes from AppPrefs, reporting
 * outcomes to a PinEntryListener. buildDialog wires input, buttons and cancel handling only if a
 * listener is already set, so setListener must come before buildDialog or the first show. A
 * completed PIN, or IME Done with at least four characters, reaches onPinSubmitted after a 300 ms
 * delay. Close, back or outside cancel, and a successful forgot-PIN flow all call onPinCancelled,
 * and the listener decides when to call dismissDialog.
 */
package app.dialog;

import app.config.AppPrefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.w38s.R;

public class PinEntryDialog {

    /**
     * Both callbacks receive this instance so the listener can call dismissDialog on it.
     */
    public interface PinEntryListener {
        void onPinSubmitted(PinEntryDialog dialog, String pin);
        void onPinCancelled(PinEntryDialog dialog);
    }

    /**
     * Package-private together with listener because ForgotPinResultListener reads both.
     */
    final Activity activity;
    private final AppPrefs appPrefs;
    private BottomSheetDialog dialog;

    PinEntryListener listener;

    public PinEntryDialog(Activity activity) {
        this.activity = activity;
        this.appPrefs = AppPrefs.getInstance(activity);
    }

    private void togglePinVisibility(MaterialButton showButton, OtpView pinView, View view) {
        // The state is read from the button label, compared case-insensitively with btnShow; a
        // null masking char reveals the digits and "●" hides them again.
        if (showButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.btnShow))) {
            pinView.setMaskingChar(null);
            showButton.setText(R.string.btnHide);
        } else {
            pinView.setMaskingChar("●");
            showButton.setText(R.string.btnShow);
        }
    }

    private void notifyPinEntered(String pin) {
        listener.onPinSubmitted(this, pin);
    }

    private void onPinCompleted(String pin) {
        // The Handler binds to the calling thread's looper, and the 300 ms delay lets the last
        // digit render before the PIN is handed over.
        new Handler().postDelayed(() -> notifyPinEntered(pin), 300);
    }

    private void submitPin(OtpView pinView) {
        listener.onPinSubmitted(this, pinView.getText().toString());
    }

    private boolean onEditorAction(OtpView pinView, TextView v, int actionId, KeyEvent event) {
        // Done submits only with at least four characters, even when the configured item count is
        // larger; returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE && pinView.getText() != null && pinView.getText().length() >= 4) {
            new Handler().postDelayed(() -> submitPin(pinView), 300);
            return true;
        }
        return false;
    }

    private void onCancelClicked(View view) {
        listener.onPinCancelled(this);
    }

    private void onForgotPinClicked(View view) {
        // ForgotPinResultListener shows errors as a toast; on success it cancels this prompt
        // through the listener and shows the PIN-edit toast.
        new ForgotPinDialog(activity)
                .setListener(new ForgotPinResultListener(this))
                .show();
    }

    private void onDialogCancelled(DialogInterface d) {
        listener.onPinCancelled(this);
    }

    /**
     * Runs on show because the layout height is only known then; it removes dimming, keeps the
     * keyboard up with resizing, and sets the peek height to the full content height so the whole
     * prompt is visible.
     */
    private static void setupBottomSheet(View layout, DialogInterface d) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) d;

        if (bottomSheetDialog.getWindow() != null) {
            bottomSheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(layout.getHeight());
        }
    }


    public PinEntryDialog buildDialog() {
        dialog = new BottomSheetDialog(activity);

        View layout = View.inflate(activity, R.layout.pin_entry, null);

        // The shared pin_entry layout also holds a change-PIN card, which this prompt hides.
        layout.findViewById(R.id.card_change_pin).setVisibility(View.GONE);
        layout.findViewById(R.id.pinlayout).setVisibility(View.VISIBLE);

        TextView mTextTitle  = layout.findViewById(R.id.mTextTitle);
        mTextTitle.setText(R.string.pin_payment);

        TextView mTextHelper = layout.findViewById(R.id.mTextHelper);
        mTextHelper.setText((String) appPrefs.getCustomMessage("pin_helper", activity.getString(R.string.pin_payment_message)));
        mTextHelper.setVisibility(View.VISIBLE);

        OtpView pinView = layout.findViewById(R.id.pinView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pinView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        pinView.setItemCount(appPrefs.getMaxPinLength());
        pinView.requestFocus();

        MaterialButton showButton = layout.findViewById(R.id.buttonShow);
        showButton.setOnClickListener(v -> togglePinVisibility(showButton, pinView, v));

        MaterialButton cancelButton    = layout.findViewById(R.id.buttonCancel);
        cancelButton.setText(R.string.btnClose);
        MaterialButton forgetPinButton = layout.findViewById(R.id.buttonForgetPin);

        // Without a listener, none of these handlers are attached, so completing or cancelling the
        // PIN reports nothing.
        if (listener != null) {
            pinView.setOtpCompletionListener(this::onPinCompleted);
            pinView.setOnEditorActionListener((v, actionId, event) -> onEditorAction(pinView, v, actionId, event));

            cancelButton.setOnClickListener(view -> onCancelClicked(view));
            forgetPinButton.setOnClickListener(view -> onForgotPinClicked(view));
            dialog.setOnCancelListener(this::onDialogCancelled);
        }

        // Cancelable means back or an outside tap triggers onDialogCancelled and so
        // onPinCancelled.
        dialog.setCancelable(true);
        dialog.setContentView(layout);
        dialog.setOnShowListener(d -> setupBottomSheet(layout, d));

        return this;
    }

    public void dismissDialog() {
        // Does nothing before buildDialog or once the dialog is already closed.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public PinEntryDialog setListener(PinEntryListener listener) {
        // Returns this for chaining; it only affects dialogs built after the call.
        this.listener = listener;
        return this;
    }

    public void show() {
        // The dialog is built lazily once, and later show calls reuse the same dialog and
        // handlers.
        if (dialog == null) buildDialog();
        dialog.show();
    }
}
