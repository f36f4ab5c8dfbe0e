/*
 * Shows a yes/no logout confirmation and, on yes, wipes the signed-in user's local state and
 * restarts at the login screen. Every member is static, so callers use showConfirmation(context)
 * without creating an instance. The wipe clears the stored tokens and PIN, removes cached profile
 * and preference keys, resets the regional list, empties three local tables and then launches
 * login as a fresh task.
 */
package app.dialog;

import app.config.AppPrefs;
import app.data.DatabaseHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.w38s.LoginActivity;
import com.w38s.R;

import org.json.JSONArray;

public abstract class LogoutDialog {

    private static void logout(Context context, DialogInterface dialog, int which) {
        // close dialog
        dialog.dismiss();

        // reset user data
        AppPrefs prefs = AppPrefs.getInstance(context);
        // Tokens and the PIN are overwritten with empty strings, while the cached keys below are
        // removed outright.
        prefs.setToken("");
        prefs.setPinApp("");
        prefs.setFcmToken("");
        prefs.getPrefs().edit().remove("balance_str")
                .remove("user_name")
                .remove("user_email")
                .remove("last_numbers")
                .remove("app_theme_id")
                .apply();
        prefs.setRegional(new JSONArray());

        // clear the user's saved tables
        SQLiteDatabase database = new DatabaseHelper(context).getReadableDatabase();
        database.delete("favorites", null, null);
        database.delete("shipping_address", null, null);
        database.delete("favorite_contacts", null, null);
        // Closed right after the deletes, so no database handle is left open once login starts.
        database.close();

        // back to login page
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every existing screen, so Back cannot return to
        // the signed-out session; NEW_TASK also lets a non-activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private static void cancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void showConfirmation(Context context) {
        Resources resources = context.getResources();

        new DialogBuilder(context)
                .setTitle(resources.getString(R.string.title_logout))
                .setMessage(resources.getString(R.string.msg_logout))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> logout(context, dialog, which))
                .setNegativeButton(android.R.string.no, (dialog, which) -> cancel(dialog, which))
                .show();
    }

}
