/*
 * Holds one pending switch change while the PIN dialog is open, then finishes it. Submitting
 * dismisses the dialog and passes the entered PIN, with the new value as text, to the fragment's
 * saveSetting. Cancelling resets target to the JSON item's defaultValue through applyItemValues,
 * then dismisses.
 */
package app.screens;

import app.dialog.PinEntryDialog;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import org.json.JSONException;
import org.json.JSONObject;

class SwitchVerifyCallback implements PinEntryDialog.PinEntryListener {

    final PrintSettingsFragment fragment;
    final SwitchPreference preference;
    final String key;
    final JSONObject item;
    /**
     * The new checked state from the change listener; toString turns it into "true" or "false".
     */
    final Object value;
    final boolean refresh;
    final Preference target;

    SwitchVerifyCallback(PrintSettingsFragment fragment, SwitchPreference preference, String key, JSONObject item, Object value, boolean refresh, Preference target) {
        this.fragment = fragment;
        this.preference = preference;
        this.key = key;
        this.item = item;
        this.value = value;
        this.refresh = refresh;
        this.target = target;
    }

    @Override
    public void onPinSubmitted(PinEntryDialog pinEntryDialog, String str) {
        pinEntryDialog.dismissDialog();
        fragment.saveSetting(preference, key, item, value.toString(), str, refresh, null);
    }

    @Override
    public void onPinCancelled(PinEntryDialog pinEntryDialog) {
        // A JSON error in the item is swallowed, but the dialog still closes.
        try {
            fragment.applyItemValues(target, item);
        } catch (JSONException ignored) {
        }
        pinEntryDialog.dismissDialog();
    }
}
