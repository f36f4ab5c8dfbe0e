/*
 * Holds one pending multi-select change while the PIN dialog is open, then finishes it. Submitting
 * dismisses the dialog and passes the entered PIN, with the joined selection, to the fragment's
 * saveSetting. Cancelling resets the selection to the item's comma-separated defaultValue through
 * applyItemValues, then dismisses.
 */
package app.screens;

import app.dialog.PinEntryDialog;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import org.json.JSONException;
import org.json.JSONObject;

class MultiSelectVerifyCallback implements PinEntryDialog.PinEntryListener {

    final PrintSettingsFragment fragment;
    final MultiSelectListPreference preference;
    final String key;
    final JSONObject item;
    /**
     * Already the comma-joined selection built by onMultiSelectChanged, e.g. "a,b", not the raw
     * set.
     */
    final Object value;
    final boolean refresh;
    final Preference target;

    MultiSelectVerifyCallback(PrintSettingsFragment fragment, MultiSelectListPreference preference, String key, JSONObject item, Object value, boolean refresh, Preference target) {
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
