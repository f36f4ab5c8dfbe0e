/*
 * Shows a non-cancelable error alert for any non-null message and tailors it for two specific
 * server messages. showErrorDialog picks the title and button text, may swap the blocked-account
 * text for a configured one, and wires the positive button to openVerificationOrLogin. That method
 * opens VerificationsActivity or LoginActivity depending on the message. A null error shows
 * nothing.
 */
package app.dialog;

import app.config.AppPrefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.w38s.LoginActivity;
import com.w38s.R;
import com.w38s.VerificationsActivity;

import androidx.core.content.ContextCompat;

public abstract class ErrorDialogHelper {

    /**
     * Routes on the message text passed from the positive button: VerificationsActivity when it
     * still carries the same phrase tested in showErrorDialog, otherwise LoginActivity.
     */
    private static void openVerificationOrLogin(String error, Context context, DialogInterface dialogInterface, int id) {

        Intent intent;
        if(error.contains("verifikasi akun kamu terlebih dahulu")) {
            intent = new Intent(context, VerificationsActivity.class);
        } else {
            intent = new Intent(context, LoginActivity.class);
        }
        context.startActivity(intent);
    }

    private static void noOpClick(DialogInterface dialogInterface, int id) {
        // do nothing
    }


    public static void showErrorDialog(Context context, String error, boolean showButton) {
        if (error != null) {

            String errorButton = context.getString(R.string.dismiss);
            String errorTitle = context.getString(R.string.error);

            // The verification message forces the positive button on even when the caller passed
            // showButton false, so the user can always reach VerificationsActivity from it.
            if(error.contains("verifikasi akun kamu terlebih dahulu")) {
                errorButton = context.getString(R.string.verification_exists);
                showButton  = true;
            }
            // Exact match only; an empty configured value keeps the original text, while the title
            // changes either way.
            if(error.equals("Akun anda diblokir")) {
                String accountBlockedMessage = (String) AppPrefs.getInstance(context).getConfigValue("account_blocked_message", "");
                if (!accountBlockedMessage.isEmpty()) error = accountBlockedMessage;
                errorTitle = "Pemblokiran";
            }

            DialogBuilder builder = new DialogBuilder(context);
            builder.setIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_icon2));
            builder.setTitle(errorTitle);
            builder.setMessage(error);
            builder.setCancelable(false);

            // The lambda needs an effectively final copy because error may have been reassigned
            // above.
            String finalError = error;
            if(showButton) builder.setPositiveButton(errorButton, (dialogInterface, id) -> openVerificationOrLogin(finalError, context, dialogInterface, id));
            // The neutral button is always added, so the non-cancelable dialog can be closed even
            // without the positive button.
            builder.setNeutralButton(R.string.dismiss2, (dialogInterface, id) -> noOpClick(dialogInterface, id));

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
