/*
 * Asks the user to confirm a forgotten transaction PIN request and, on confirmation, posts a
 * settings request that asks the server to send a PIN verification code. show() opens the prompt
 * only when a listener has been set, because PinRequestCallback reports every outcome through that
 * listener. The send button puts up a non-cancelable loading dialog, and the callback dismisses it
 * when the server answers.
 */
package app.dialog;

import app.config.AppPrefs;
import app.data.ApiClient;
import app.data.ToastUtil;
import app.widget.LoadingDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.w38s.R;

import java.util.Map;

public class ForgotPinDialog {

    public interface ForgotPinListener {
        void onError(String message);

        void onSuccess(String message);
    }

    /**
     * Package-private so PinRequestCallback can call it; show() refuses to open the prompt while
     * it is null.
     */
    ForgotPinListener listener;
    private final Activity activity;

    public ForgotPinDialog(Activity activity) {
        this.activity = activity;
    }

    private void sendVerificationCode(DialogInterface dialog, int id) {
        LoadingDialog loadingDialog = new LoadingDialog.Builder(activity)
                .setMessage(activity.getString(R.string.sending_code))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        AppPrefs prefs = AppPrefs.getInstance(activity);
        // Starts from the shared base request parameters and adds a settings write whose key names
        // the verification-code request; the empty value and a refresh of 0 are sent as they are.
        Map<String, String> params = prefs.buildRequestParams();
        params.put("requests[settings][action]", "set");
        params.put("requests[settings][key]", "request_pin_verification_code");
        params.put("requests[settings][value]", "");
        params.put("requests[settings][refresh]", "0");

        ApiClient client = new ApiClient(activity);
        // From here the callback owns the loading dialog and dismisses it on either outcome.
        client.request(prefs.buildApiUrl("get"), params, new PinRequestCallback(this, loadingDialog));
    }

    private static void cancel(DialogInterface dialog, int id) {

    }

    public ForgotPinDialog setListener(ForgotPinListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        if (listener != null) {
            // The prompt text comes from the config key forgot_pin_message, with the bundled
            // string passed as the default.
            new DialogBuilder(activity)
                    .setTitle(R.string.forgot_transaction_pin)
                    .setMessage((String) AppPrefs.getInstance(activity)
                            .getConfigValue("forgot_pin_message", activity.getString(R.string.forgot_pin_message)))
                    .setPositiveButton(R.string.send, (dialog, id) -> sendVerificationCode(dialog, id))
                    .setNegativeButton(R.string.cancel, (dialog, id) -> cancel(dialog, id))
                    .show();
        } else {
            ToastUtil.makeToast(activity, "Event listener is required!", Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
        }
    }
}
