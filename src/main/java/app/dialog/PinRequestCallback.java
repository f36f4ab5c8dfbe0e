/*
 * Turns the server's reply to a PIN verification-code request into exactly one call on the owning
 * ForgotPinDialog's listener. The loading dialog is dismissed first on every path. onSuccess fires
 * only when both the top-level and the settings success flags are true; every other reply, and any
 * JSON parse error, goes to onError.
 */
package app.dialog;

import app.data.ApiClient;
import app.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

class PinRequestCallback implements ApiClient.ApiCallback {

    private final LoadingDialog loadingDialog;
    final ForgotPinDialog dialog;

    PinRequestCallback(ForgotPinDialog dialog, LoadingDialog loadingDialog) {
        this.dialog = dialog;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onError(String message) {
        loadingDialog.dismiss();

        dialog.listener.onError(message);
    }

    @Override
    public void onSuccess(String response) {
        loadingDialog.dismiss();

        try {
            JSONObject json = new JSONObject(response);
            // Error message rules: a top-level failure uses its message, a reply without settings
            // uses a fixed text, and a failed settings result uses its own message or stays empty.
            String message = "";

            // request pin verification code
            if (json.getBoolean("success")) {
                if (json.has("settings")) {
                    if (json.getJSONObject("settings").getBoolean("success")) {
                        // A fixed prompt is used when the server sends no message.
                        if (json.getJSONObject("settings").has("message")) {
                            message = json.getJSONObject("settings").getString("message");
                        } else {
                            message = "Silakan masukkan kode verifikasi yang telah kami kirim ke email kamu.";
                        }
                        dialog.listener.onSuccess(message);
                        return;
                    } else {
                        if (json.getJSONObject("settings").has("message")) {
                            message = json.getJSONObject("settings").getString("message");
                        }
                    }
                } else {
                    message = "No configuration file!";
                }
            } else {
                message = json.getString("message");
            }

            // send error
            dialog.listener.onError(message);
        } catch (JSONException e) {
            dialog.listener.onError(e.getMessage());
        }
    }
}
