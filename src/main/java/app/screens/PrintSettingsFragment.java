/*
 * Builds a settings screen from a JSON array passed in its arguments. The screen mixes built-in
 * PIN, print and security sections with server-described groups of check boxes, lists, switches,
 * text fields and links. A change to a server-backed widget shows at once and is sent to the "get"
 * endpoint, sometimes after a PIN dialog whose callback classes call back into saveSetting or
 * applyItemValues. A successful save can replace the results array and rebuild the whole screen,
 * and a refused one resets the widget to its JSON defaultValue. Security toggles go to a separate
 * "update-security" endpoint, and a picked image is scaled and stored as a Base64 logo.
 */
package app.screens;

import com.w38s.R;
import app.dialog.PinEntryDialog;

import app.config.AppPrefs;
import app.config.UserAccount;

import app.data.ApiClient;
import app.data.ToastUtil;

import app.util.StringUtils;
import app.widget.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.Base64;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.w38s.settings.PasswordActivity;
import com.w38s.settings.PinAppActivity;
import com.w38s.settings.PinTrxActivity;
import com.w38s.utils.ImagePreference;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintSettingsFragment extends PreferenceFragmentCompat {

    UserAccount account;
    /**
     * App preference store; it also supplies the base request parameters and builds the API URLs.
     */
    AppPrefs session;
    ApiClient network;
    Activity activity;
    /**
     * Opens the system content picker; the chosen Uri arrives in applyLogoImage.
     */
    ActivityResultLauncher imagePicker;
    ImagePreference logoPreference;
    /**
     * Layout spec for the screen. String entries name built-in sections and object entries
     * describe server groups. It is parsed from the arguments and replaced by the server's results
     * after a successful save.
     */
    JSONArray results;
    /**
     * Shared by the print header and footer fields so that their summary follows the text.
     */
    Preference.OnPreferenceChangeListener summaryListener = (preference, value) -> PrintSettingsFragment.this.updateSummary(preference, value);

    /**
     * settings must be a JSON array string; if it is missing or cannot be parsed,
     * onCreatePreferences shows an error and navigates back.
     */
    public static PrintSettingsFragment newInstance(UserAccount account, String settings) {
        Bundle args = new Bundle();
        args.putSerializable("account", account);
        args.putString("settings", settings);
        PrintSettingsFragment fragment = new PrintSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        activity = requireActivity();
        session = AppPrefs.getInstance(getContext());
        network = new ApiClient(activity);

        Bundle args = getArguments();
        if (args != null) {
            account = (UserAccount) args.getSerializable("account");
            String settingsJson = args.getString("settings");

            // A parse failure is swallowed here and leaves results null, which sends control to
            // the error branch below.
            if (settingsJson != null) {
                try {
                    results = new JSONArray(settingsJson);
                } catch (JSONException ignored) {
                }
            }
        }

        if (results != null && account != null) {
            // Registered during creation because the activity-result API requires registration
            // before the fragment starts.
            imagePicker = registerForActivityResult(new ActivityResultContracts.GetContent(),
                    result -> applyLogoImage(result));
            // Anything the XML adds is cleared by buildPreferences, which keeps only the root
            // screen.
            setPreferencesFromResource(R.xml.settings_preferences, str);
            try {
                buildPreferences();
            } catch (JSONException e) {
                ToastUtil.makeToast(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                // Any missing or malformed key in the spec aborts the whole screen: an error toast
                // with the JSON message, then back navigation.
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        } else {
            // Reached when the arguments, the account or a parsable settings array are absent.
            ToastUtil.makeToast(activity, "Pengaturan tidak ditemukan", Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Rebuilds the whole screen from results, so calling it again after a save replaces the
     * widgets instead of duplicating them. Entries are added in array order, and built-in sections
     * the array does not mention are appended at the end.
     */
    public void buildPreferences() throws JSONException {
        if (results == null) {
            // Fallback spec used when no results array is present.
            results = new JSONArray().put("display").put("pin").put("print").put("security");
        }

        PreferenceScreen screen = getPreferenceScreen();
        screen.removeAll();

        // Records every string entry so the built-in sections it names are not appended again
        // after the loop.
        ArrayList seen = new ArrayList();
        int i = 0;
        while (i < results.length()) {
            if (results.get(i) instanceof String) {
                seen.add(results.getString(i));

                // Names with no case are only recorded. This is how "_pin", "_print" or
                // "_security" hide a section: for example, ["_pin", {group}] gives the group, then
                // print and security, and no PIN section.
                switch (results.getString(i)) {
                    case "pin":
                        addPinCategory(screen);
                        break;
                    case "security":
                        addSecurityCategory(screen);
                        break;
                    case "print":
                        addPrintCategory(screen);
                        break;
                }
            } else if (results.get(i) instanceof JSONObject) {
                // Group objects must have title, enable and items keys. Each item's type picks its
                // widget builder, and unknown types are skipped.
                JSONObject group = results.getJSONObject(i);
                PreferenceCategory category = new PreferenceCategory(activity);
                category.setTitle(group.getString("title"));
                category.setEnabled(group.getBoolean("enable"));
                category.setIconSpaceReserved(false);
                screen.addPreference(category);
                JSONArray groupItems = group.getJSONArray("items");
                for (int j = 0; j < groupItems.length(); j++) {
                    JSONObject entry = groupItems.getJSONObject(j);
                    String string = entry.getString("type");
                    switch (string) {
                        case "checkbox":
                            addCheckBoxPreference(category, entry);
                            break;
                        case "dropDown":
                            addDropDownPreference(category, entry);
                            break;
                        case "list":
                            addListPreference(category, entry);
                            break;
                        case "multiSelectList":
                            addMultiSelectPreference(category, entry);
                            break;
                        case "editText":
                            addEditTextPreference(category, entry);
                            break;
                        case "switch":
                            addSwitchPreference(category, entry);
                            break;
                        case "url":
                            addUrlPreference(category, entry);
                            break;
                    }
                }
            }
            i++;
        }

        // Built-in sections that the server did not list (plainly or with a leading "_") are appended
        if (!seen.contains("pin") && !seen.contains("_pin")) {
            addPinCategory(screen);
        }
        if (!seen.contains("print") && !seen.contains("_print")) {
            addPrintCategory(screen);
        }
        if (!seen.contains("security") && !seen.contains("_security")) {
            addSecurityCategory(screen);
        }
    }

    /**
     * Adds two rows that open the transaction PIN and app PIN activities; neither row stores a
     * value.
     */
    private void buildPinCategory(PreferenceScreen screen) {
        PreferenceCategory category = new PreferenceCategory(activity);
        category.setTitle(R.string.pref_pin_category);
        category.setIconSpaceReserved(false);
        screen.addPreference(category);

        Preference transactionsPref = new Preference(activity);
        transactionsPref.setTitle(R.string.pref_pin_transaction);
        transactionsPref.setIconSpaceReserved(false);
        transactionsPref.setOnPreferenceClickListener(pref -> openPinSettings(pref));
        category.addPreference(transactionsPref);

        Preference changePublicPinPref = new Preference(activity);
        changePublicPinPref.setTitle(R.string.pref_pin_app);
        changePublicPinPref.setIconSpaceReserved(false);
        changePublicPinPref.setOnPreferenceClickListener(pref -> openPinAppSettings(pref));
        category.addPreference(changePublicPinPref);
    }

    private void addPrintCategory(PreferenceScreen screen) {
        PreferenceCategory category = new PreferenceCategory(activity);
        category.setTitle(R.string.pref_print_category);
        category.setIconSpaceReserved(false);
        screen.addPreference(category);

        ListPreference printSizePref = new ListPreference(activity);
        printSizePref.setKey("print_size");
        printSizePref.setTitle(R.string.pref_print_size);
        // Falls back to "58mm" when nothing is stored, and the summary shows the stored width
        // itself.
        String printSize = session.getPrefs().getString("print_size", "58mm");
        printSizePref.setSummary(printSize);
        printSizePref.setEntries(session.getPaperWidths());
        printSizePref.setEntryValues(session.getPaperWidths());
        printSizePref.setDialogTitle(R.string.pref_print_size);
        // A stored "58mm" selects the first paper width; any other stored value selects the
        // second.
        printSizePref.setValueIndex(!printSize.equals("58mm") ? 1 : 0);
        printSizePref.setIconSpaceReserved(false);
        category.addPreference(printSizePref);

        EditTextPreference printHeaderPref = new EditTextPreference(activity);
        printHeaderPref.setKey("print_header");
        printHeaderPref.setTitle(R.string.pref_print_header);
        printHeaderPref.setDialogTitle(R.string.pref_print_header);
        printHeaderPref.setSummary(session.getPrefs().getString("print_header", ""));
        printHeaderPref.setIconSpaceReserved(false);
        // Overwrites the summary set just above with the value held in the default shared
        // preferences.
        bindSummaryListener(printHeaderPref);
        category.addPreference(printHeaderPref);

        EditTextPreference printFooterPref = new EditTextPreference(activity);
        printFooterPref.setKey("print_footer");
        printFooterPref.setDialogTitle(getString(R.string.pref_print_footer));
        printFooterPref.setTitle(getString(R.string.pref_print_footer));
        printFooterPref.setSummary(session.getPrefs().getString("print_footer", ""));
        printFooterPref.setIconSpaceReserved(false);
        bindSummaryListener(printFooterPref);
        category.addPreference(printFooterPref);

        // This switch has no change listener, so the framework persists it under print_show_form
        // on its own.
        Preference showFormPref = new SwitchPreferenceCompat(activity);
        showFormPref.setKey("print_show_form");
        showFormPref.setTitle(getString(R.string.pref_print_show_form));
        showFormPref.setSummary(getString(R.string.pref_print_show_form_summary));
        showFormPref.setIconSpaceReserved(false);
        category.addPreference(showFormPref);
    }

    private void addSecurityCategory(PreferenceScreen screen) {
        PreferenceCategory category = new PreferenceCategory(activity);
        category.setTitle(R.string.pref_security_category);
        category.setIconSpaceReserved(false);
        screen.addPreference(category);

        Preference passwordPref = new Preference(activity);
        passwordPref.setTitle(R.string.pref_password);
        passwordPref.setSummary(R.string.pref_password_summary);
        passwordPref.setIconSpaceReserved(false);
        passwordPref.setOnPreferenceClickListener(pref -> openPasswordSettings(pref));
        category.addPreference(passwordPref);

        String sms = getString(R.string.otp_sms);

        // On the host named below, the SMS label has its "SMS" text reworded.
        if (session.getServerHost().equals("reseller.example")) {
            sms = sms.replace("SMS", "WhatsApp");
        }

        // Labels and values are index-aligned: for example, value "sms" at index 1 maps to the
        // second label.
        String[] otpLabels = new String[]{getString(R.string.otp_email), sms, getString(R.string.otp_none)};
        String[] otpValues = new String[]{"email", "sms", "none"};

        ListPreference otpPref = new ListPreference(activity);
        otpPref.setKey("pref_otp");
        otpPref.setTitle(R.string.pref_otp);
        otpPref.setDialogTitle(R.string.pref_otp);
        // A null or empty OTP method on the account is shown as "none".
        otpPref.setValue(account.getVerification().getOtp() != null && !account.getVerification().getOtp().isEmpty() ? account.getVerification().getOtp() : "none");
        // The account's value must be one of the three otpValues for indexOf to find its label.
        otpPref.setSummary(otpLabels[Arrays.asList(otpValues).indexOf(otpPref.getValue())]);
        otpPref.setIconSpaceReserved(false);
        otpPref.setEntries(otpLabels);
        otpPref.setEntryValues(otpValues);
        category.addPreference(otpPref);

        SwitchPreference loginNotifyPref = new SwitchPreference(activity);
        loginNotifyPref.setKey("pref_login_notify");
        loginNotifyPref.setTitle(R.string.pref_login_notify);
        loginNotifyPref.setIconSpaceReserved(false);
        loginNotifyPref.setSummary(R.string.pref_login_notify_summary);
        loginNotifyPref.setDefaultValue(account.getVerification().isLoginNotify());
        loginNotifyPref.setChecked(loginNotifyPref.isChecked());
        category.addPreference(loginNotifyPref);

        SwitchPreference orderVerifyPref = new SwitchPreference(activity);
        orderVerifyPref.setKey("pref_order_verify");
        orderVerifyPref.setTitle(R.string.pref_order_verify);
        orderVerifyPref.setIconSpaceReserved(false);
        orderVerifyPref.setSummary(R.string.pref_order_verify_summary);
        orderVerifyPref.setDefaultValue(account.getVerification().isOrderVerifyPassword());
        orderVerifyPref.setChecked(orderVerifyPref.isChecked());
        category.addPreference(orderVerifyPref);

        // Every security listener returns false so the framework stores nothing. Each one sets the
        // widget itself, clears any stored copy of its key, and sends all three current settings
        // together through updateSecurity.
        otpPref.setOnPreferenceChangeListener((preference, value)
                -> onOtpMethodChanged(otpPref, otpLabels, otpValues, loginNotifyPref, orderVerifyPref, preference, value));

        loginNotifyPref.setOnPreferenceChangeListener((preference, value) -> {

            loginNotifyPref.setChecked((boolean) value);
            // Removing the key leaves no stored copy of the switch; the widget and the request
            // carry the state.
            session.getPrefs().edit().remove(loginNotifyPref.getKey()).apply();
            updateSecurity(loginNotifyPref, otpPref.getValue(), loginNotifyPref.isChecked(), orderVerifyPref.isChecked());
            return false;
        });

        orderVerifyPref.setOnPreferenceChangeListener((preference, value) -> {

            orderVerifyPref.setChecked((boolean) value);
            session.getPrefs().edit().remove(orderVerifyPref.getKey()).apply();
            updateSecurity(orderVerifyPref, otpPref.getValue(), loginNotifyPref.isChecked(), orderVerifyPref.isChecked());
            return false;
        });
    }

    /**
     * Disables the changed widget while the request runs and re-enables it on either outcome,
     * without changing its value. For example, otp "email" with login notify on and order verify
     * off sends otp=email, login_notify=1, password_verify=no.
     */
    private void updateSecurity(Preference pref, String otpMethod, boolean enableOtpLogin, boolean enableOtpOrder) {
        pref.setEnabled(false);
        Map map = session.buildRequestParams();
        map.put("otp", otpMethod);
        map.put("login_notify", enableOtpLogin ? "1" : "0");
        map.put("password_verify", enableOtpOrder ? "yes" : "no");
        network.request(session.buildApiUrl("update-security"), map, new ApiClient.ApiCallback() {
            @Override
            public void onError(String str) {
                pref.setEnabled(true);
                ToastUtil.makeToast(getContext(), str, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            }

            @Override
            public void onSuccess(String str) {
                pref.setEnabled(true);
                try {
                    JSONObject response = new JSONObject(str);
                    // A reply whose success flag is false shows the server's message; a reply
                    // without that key ends in the JSONException toast.
                    if (!response.getBoolean("success")) {
                        ToastUtil.makeToast(getContext(), response.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                    }
                } catch (JSONException e) {
                    ToastUtil.makeToast(getContext(), e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                }
            }
        });
    }

    /**
     * Puts a widget back to the state its JSON item describes; it is used when building and to
     * undo a refused or cancelled change. A null item leaves the widget untouched, and missing
     * keys throw JSONException to the caller.
     */
    final void applyItemValues(Preference preference, JSONObject item) throws JSONException {
        if (item == null) {
            return;
        }
        // Drop-downs are tested first because DropDownPreference extends ListPreference and would
        // otherwise fall into the list branch.
        if (!(preference instanceof DropDownPreference)) {
            if (preference instanceof SwitchPreference) {
                SwitchPreference switchPref = (SwitchPreference) preference;
                switchPref.setDefaultValue(item.getBoolean("defaultValue"));
                switchPref.setChecked(item.getBoolean("defaultValue"));
                return;
            } else if (preference instanceof CheckBoxPreference) {
                CheckBoxPreference cbPref = (CheckBoxPreference) preference;
                cbPref.setDefaultValue(item.getBoolean("defaultValue"));
                cbPref.setChecked(item.getBoolean("defaultValue"));
                return;
            } else if (preference instanceof ListPreference) {
                ListPreference listPref = (ListPreference) preference;
                JSONArray items = item.getJSONArray("items");
                // An empty items array keeps the current entries and value.
                if (items.length() <= 0) {
                    return;
                }
                String[] labels = new String[items.length()];
                String[] values = new String[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemObj = items.getJSONObject(i);
                    labels[i] = itemObj.getString("label");
                    values[i] = itemObj.getString("value");
                }
                listPref.setEntries(labels);
                listPref.setEntryValues(values);
                listPref.setValue(item.getString("defaultValue"));
                return;
            } else if (preference instanceof MultiSelectListPreference) {
                MultiSelectListPreference msPref = (MultiSelectListPreference) preference;
                JSONArray items = item.getJSONArray("items");
                // defaultValue is comma-separated, so "a,b" becomes the set {a, b}. This branch
                // does not check for an empty items array.
                HashSet defaultSet = new HashSet(Arrays.asList(item.getString("defaultValue").split(",")));
                String[] labels = new String[items.length()];
                String[] values = new String[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemObj = items.getJSONObject(i);
                    labels[i] = itemObj.getString("label");
                    values[i] = itemObj.getString("value");
                }
                msPref.setEntries(labels);
                msPref.setEntryValues(values);
                msPref.setValues(defaultSet);
                return;
            } else if (preference instanceof EditTextPreference) {
                EditTextPreference etPref = (EditTextPreference) preference;
                etPref.setText(item.getString("defaultValue"));
                return;
            } else {
                return;
            }
        }
        DropDownPreference ddPref = (DropDownPreference) preference;
        JSONArray items = item.getJSONArray("items");
        if (items.length() == 0) {
            return;
        }
        String[] labels = new String[items.length()];
        String[] values = new String[items.length()];
        for (int i = 0; i < items.length(); i++) {
            JSONObject itemObj = items.getJSONObject(i);
            labels[i] = itemObj.getString("label");
            values[i] = itemObj.getString("value");
        }
        ddPref.setEntries(labels);
        ddPref.setEntryValues(values);
        ddPref.setValue(item.getString("defaultValue"));
    }

    /**
     * Sends one server-backed setting as requests[settings][...] fields, using the bare key. enc
     * is the PIN from the dialog, or empty when no check is required. With refresh set, a
     * non-cancelable loading dialog blocks the screen; otherwise only the widget is disabled, and
     * a null preference disables nothing.
     */
    final void saveSetting(Preference preference, String key, JSONObject item, String value, String enc, boolean refresh, SaveCallback callback) {
        LoadingDialog loading = new LoadingDialog.Builder(getContext()).setMessage(getString(R.string.loading_information)).setCancelable(false).build();
        if (refresh) {
            loading.show();
        } else if (preference != null) {
            preference.setEnabled(false);
        }
        Map map = session.buildRequestParams();
        map.put("requests[settings][action]", "set");
        map.put("requests[settings][key]", key);
        map.put("requests[settings][value]", value);
        map.put("requests[settings][pin]", enc);
        map.put("requests[settings][refresh]", refresh ? "1" : "0");
        network.request(session.buildApiUrl("get"), map, new ApiClient.ApiCallback() {
            @Override
            public void onError(String str) {
                // The stored custom_set_ copy is dropped on both outcomes, so no local copy of the
                // setting outlives the request.
                session.getPrefs().edit().remove("custom_set_" + key).apply();
                if (refresh) {
                    loading.dismiss();
                } else if (preference != null) {
                    preference.setEnabled(true);
                }
                ToastUtil.makeToast(getContext(), str, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            }

            @Override
            public void onSuccess(String str) {
                session.getPrefs().edit().remove("custom_set_" + key).apply();
                if (refresh) {
                    loading.dismiss();
                } else if (preference != null) {
                    preference.setEnabled(true);
                }
                try {
                    JSONObject response = new JSONObject(str);
                    // Three outcomes are possible. If both the outer and settings flags succeed,
                    // the new value stays and results may be replaced. If the settings flag fails,
                    // the widget resets to the item's defaults. If the outer flag fails, only the
                    // message is shown.
                    if (response.getBoolean("success")) {
                        if (response.has("settings")) {
                            if (response.getJSONObject("settings").getBoolean("success")) {
                                if (response.getJSONObject("settings").has("results")) {
                                    // Replaced only when the server sends results; the rebuild
                                    // below then uses the new layout.
                                    results = response.getJSONObject("settings").getJSONArray("results");
                                }
                                if (response.getJSONObject("settings").has("message") && !response.getJSONObject("settings").getString("message").isEmpty()) {
                                    ToastUtil.makeToast(getContext(), response.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
                                }
                            } else {
                                if (preference != null) {
                                    // The server refused the change, so the widget goes back to
                                    // the item's defaultValue.
                                    applyItemValues(preference, item);
                                }
                                if (response.getJSONObject("settings").has("message") && !response.getJSONObject("settings").getString("message").isEmpty()) {
                                    ToastUtil.makeToast(getContext(), response.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                                }
                            }
                        }
                        // Rebuilds whenever refresh is set and the outer call succeeded, even when
                        // the settings flag failed, using whichever results array is current.
                        if (refresh) {
                            buildPreferences();
                        }
                    } else {
                        ToastUtil.makeToast(getContext(), response.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key shows the exception text; the widget was
                    // already re-enabled above.
                    ToastUtil.makeToast(getContext(), e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                }
            }
        });
    }

    /**
     * Applies the chosen method to the widget and its summary directly and returns false, so the
     * framework persists nothing. The stored key is then removed and the change is sent with both
     * switch states.
     */
    private boolean onOtpMethodChanged(ListPreference pref, String[] otpLabels, String[] otpValues, SwitchPreference loginNotifyPref, SwitchPreference orderVerifyPref, Preference preference, Object value) {
        pref.setValue(value.toString());
        pref.setSummary(otpLabels[Arrays.asList(otpValues).indexOf(value.toString())]);
        session.getPrefs()
                .edit()
                .remove(pref.getKey())
                .apply();
        updateSecurity(pref, pref.getValue(), loginNotifyPref.isChecked(), orderVerifyPref.isChecked());
        return false;
    }

    /**
     * Each launcher returns false, leaving the framework's remaining click handling in place.
     */
    private boolean openPinSettings(Preference preference) {
        activity.startActivity(new Intent(activity, PinTrxActivity.class));
        return false;
    }

    private boolean openPinAppSettings(Preference preference) {
        activity.startActivity(new Intent(activity, PinAppActivity.class));
        return false;
    }

    private boolean openPasswordSettings(Preference preference) {
        activity.startActivity(new Intent(activity, PasswordActivity.class));
        return false;
    }

    private void addPinCategory(PreferenceScreen screen) {
        buildPinCategory(screen);
    }

    /**
     * Fires the listener once with the value in the default shared preferences, so the summary is
     * filled before any change; a missing key gives an empty string.
     */
    private void bindSummaryListener(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(activity).getString(preference.getKey(), ""));
    }

    /**
     * A list shows the label for its value, or empty text when the value is not among the entries.
     * A text field shows the raw text, and any other type keeps its summary. Returning true lets
     * the framework store the new value.
     */
    private static boolean updateSummary(Preference preference, Object value) {
        String str = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            int index = listPref.findIndexOfValue(str);
            str = index >= 0 ? listPref.getEntries()[index].toString() : "";
        } else if (!(preference instanceof EditTextPreference)) {
            return true;
        }
        preference.setSummary(str);
        return true;
    }

    private void applyLogoImage(Uri uri) {
        // A cancelled picker delivers null and changes nothing.
        if (uri == null) {
            return;
        }
        // An unreadable image leaves the stored logo and the preview unchanged, because the
        // IOException is swallowed.
        try {
            Bitmap original = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            // Both copies keep the aspect ratio. For example, a 1000×500 image has ratio 2.0,
            // giving 252×126 for the preview and 320×160 for the stored logo.
            float ratio = (float) original.getWidth() / (float) original.getHeight();
            Bitmap small = Bitmap.createScaledBitmap(original, 252, Math.round(252 / ratio), false);
            Bitmap large = Bitmap.createScaledBitmap(original, 320, Math.round(320 / ratio), false);
            // Only the larger copy is stored, and the logo flag is switched on in the same edit.
            session.getPrefs()
                    .edit()
                    .putBoolean("print_use_logo", true)
                    .putString("logo", encodeBitmapBase64(large))
                    .apply();
            logoPreference.setSpannableSummary(
                    SpannableString.valueOf(getString(R.string.pref_logo_selected)), true
            );
            logoPreference.setImage(small, true);
        } catch (IOException e) {
        }
    }

    private String encodeBitmapBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; Base64.DEFAULT output contains
        // line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Builds a list row from an item with key, title, summary, enable and items keys; an empty
     * items array adds no row. The stored key gets a custom_set_ prefix, while requests use the
     * bare key.
     */
    private void addListPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        JSONArray items = item.getJSONArray("items");
        if (items.length() == 0) {
            return;
        }

        ListPreference pref = new ListPreference(activity);
        String key = item.getString("key");
        pref.setKey("custom_set_" + key);
        pref.setTitle(item.getString("title"));
        pref.setDialogTitle(pref.getTitle());
        // An empty summary string leaves the summary unset.
        if (!item.getString("summary").isEmpty()) {
            pref.setSummary(item.getString("summary"));
        }
        pref.setEnabled(item.getBoolean("enable"));
        applyItemValues(pref, item);
        pref.setIconSpaceReserved(false);
        // Each click removes the row's custom_set_ entry from the app preferences.
        pref.setOnPreferenceClickListener(p -> onListClick(pref, p));

        // Both flags are false when the item omits them.
        final boolean verification = item.has("pinVerification") && item.getBoolean("pinVerification");
        final boolean refresh = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        pref.setOnPreferenceChangeListener((preference, value) -> onListChanged(pref, verification, key, item, refresh, preference, value));

        category.addPreference(pref);
    }

    private boolean onListClick(ListPreference pref, Preference preference) {
        session.getPrefs()
                .edit()
                .remove(pref.getKey())
                .apply();
        return false;
    }

    /**
     * Shows the new value at once and returns false, so the framework persists nothing. The save
     * then goes straight to saveSetting, or waits for the PIN dialog, whose callback either saves
     * with the PIN or resets the widget.
     */
    private boolean onListChanged(ListPreference pref, boolean requireVerification, String key, JSONObject item, boolean refresh, Preference preference, Object value) {
        pref.setValue(value.toString());
        if (requireVerification) {
            new PinEntryDialog(activity)
                    .setListener(new ListVerifyCallback(this, pref, key, item, value, refresh, preference))
                    .show();
        } else {
            // An empty PIN string marks a save without verification.
            saveSetting(pref, key, item, value.toString(), "", refresh, null);
        }
        return false;
    }

    /**
     * Builds a check box that follows the same key prefix, click clearing and PIN-or-direct save
     * flow as the list builder, with no items array.
     */
    private void addCheckBoxPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        CheckBoxPreference pref = new CheckBoxPreference(activity);
        String key = item.getString("key");
        pref.setKey("custom_set_" + key);
        pref.setTitle(item.getString("title"));
        pref.setEnabled(item.getBoolean("enable"));
        if (!item.getString("summary").isEmpty()) {
            pref.setSummary(item.getString("summary"));
        }
        applyItemValues(pref, item);
        pref.setIconSpaceReserved(false);
        pref.setOnPreferenceClickListener(p -> onCheckBoxClick(pref, p));

        final boolean verification = item.has("pinVerification") && item.getBoolean("pinVerification");
        final boolean refresh = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        pref.setOnPreferenceChangeListener((preference, value) -> onCheckBoxChanged(pref, verification, key, item, refresh, preference, value));

        category.addPreference(pref);
    }

    private boolean onCheckBoxClick(CheckBoxPreference pref, Preference preference) {
        session.getPrefs()
                .edit()
                .remove(pref.getKey())
                .apply();
        return false;
    }

    private boolean onCheckBoxChanged(CheckBoxPreference pref, boolean requireVerification, String key, JSONObject item, boolean refresh, Preference preference, Object value) {
        // The boolean is sent as "true" or "false".
        pref.setChecked((boolean) value);
        if (requireVerification) {
            new PinEntryDialog(activity)
                    .setListener(new CheckBoxVerifyCallback(this, pref, key, item, value, refresh, preference))
                    .show();
        } else {
            saveSetting(pref, key, item, value.toString(), "", refresh, null);
        }
        return false;
    }

    /**
     * Same as the list builder; an empty items array adds no row.
     */
    private void addDropDownPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        JSONArray items = item.getJSONArray("items");
        if (items.length() == 0) {
            return;
        }

        DropDownPreference pref = new DropDownPreference(activity);
        String key = item.getString("key");
        pref.setKey("custom_set_" + key);
        pref.setTitle(item.getString("title"));
        pref.setDialogTitle(pref.getTitle());
        if (!item.getString("summary").isEmpty()) {
            pref.setSummary(item.getString("summary"));
        }
        pref.setEnabled(item.getBoolean("enable"));
        applyItemValues(pref, item);
        pref.setIconSpaceReserved(false);
        pref.setOnPreferenceClickListener(p -> onDropDownClick(pref, p));

        final boolean verification = item.has("pinVerification") && item.getBoolean("pinVerification");
        final boolean refresh = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        pref.setOnPreferenceChangeListener((preference, value) -> onDropDownChanged(pref, verification, key, item, refresh, preference, value));

        category.addPreference(pref);
    }

    private boolean onDropDownClick(DropDownPreference pref, Preference preference) {
        session.getPrefs()
                .edit()
                .remove(pref.getKey())
                .apply();
        return false;
    }

    private boolean onDropDownChanged(DropDownPreference pref, boolean requireVerification, String key, JSONObject item, boolean refresh, Preference preference, Object value) {
        pref.setValue(value.toString());
        if (requireVerification) {
            new PinEntryDialog(activity)
                    .setListener(new DropDownVerifyCallback(this, pref, key, item, value, refresh, preference))
                    .show();
        } else {
            saveSetting(pref, key, item, value.toString(), "", refresh, null);
        }
        return false;
    }

    /**
     * A text field needs no items array; applyItemValues fills its text from defaultValue.
     */
    private void addEditTextPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        EditTextPreference pref = new EditTextPreference(activity);
        String key = item.getString("key");
        pref.setKey("custom_set_" + key);
        pref.setTitle(item.getString("title"));
        pref.setDialogTitle(item.getString("title"));
        pref.setEnabled(item.getBoolean("enable"));
        if (!item.getString("summary").isEmpty()) {
            pref.setSummary(item.getString("summary"));
        }
        applyItemValues(pref, item);
        pref.setIconSpaceReserved(false);
        pref.setOnPreferenceClickListener(p -> onEditTextClick(pref, p));

        final boolean verification = item.has("pinVerification") && item.getBoolean("pinVerification");
        final boolean refresh = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        pref.setOnPreferenceChangeListener((preference, value) -> onEditTextChanged(pref, verification, key, item, refresh, preference, value));

        category.addPreference(pref);
    }

    private boolean onEditTextClick(EditTextPreference pref, Preference preference) {
        session.getPrefs()
                .edit()
                .remove(pref.getKey())
                .apply();
        return false;
    }

    private boolean onEditTextChanged(EditTextPreference pref, boolean requireVerification, String key, JSONObject item, boolean refresh, Preference preference, Object value) {
        // The typed text is sent exactly as entered.
        pref.setText(value.toString());
        if (requireVerification) {
            new PinEntryDialog(activity)
                    .setListener(new EditTextVerifyCallback(this, pref, key, item, value, refresh, preference))
                    .show();
        } else {
            saveSetting(pref, key, item, value.toString(), "", refresh, null);
        }
        return false;
    }

    /**
     * Builds a link row: defaultValue holds the address opened on click, and the row has no key
     * and is never saved.
     */
    private void addUrlPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        Preference pref = new Preference(activity);
        pref.setTitle(item.getString("title"));
        pref.setEnabled(item.getBoolean("enable"));
        if (!item.getString("summary").isEmpty()) {
            pref.setSummary(item.getString("summary"));
        }
        pref.setIconSpaceReserved(false);
        String url = item.getString("defaultValue");
        pref.setOnPreferenceClickListener(p -> onUrlClick(url, p));

        category.addPreference(pref);
    }

    private boolean onUrlClick(String url, Preference preference) {
        session.openLink(url);
        return false;
    }

    /**
     * Builds a switch that follows the same key prefix, click clearing and PIN-or-direct save flow
     * as the check box.
     */
    private void addSwitchPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        SwitchPreference pref = new SwitchPreference(activity);
        String key = item.getString("key");
        pref.setKey("custom_set_" + key);
        pref.setTitle(item.getString("title"));
        pref.setEnabled(item.getBoolean("enable"));
        if (!item.getString("summary").isEmpty()) {
            pref.setSummary(item.getString("summary"));
        }
        applyItemValues(pref, item);
        pref.setIconSpaceReserved(false);
        pref.setOnPreferenceClickListener(p -> onSwitchClick(pref, p));

        final boolean verification = item.has("pinVerification") && item.getBoolean("pinVerification");
        final boolean refresh = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        pref.setOnPreferenceChangeListener((preference, value) -> onSwitchChanged(pref, verification, key, item, refresh, preference, value));

        category.addPreference(pref);
    }

    private boolean onSwitchClick(SwitchPreference pref, Preference preference) {
        session.getPrefs()
                .edit()
                .remove(pref.getKey())
                .apply();
        return false;
    }

    private boolean onSwitchChanged(SwitchPreference pref, boolean requireVerification, String key, JSONObject item, boolean refresh, Preference preference, Object value) {
        // The boolean is sent as "true" or "false".
        pref.setChecked((boolean) value);
        if (requireVerification) {
            new PinEntryDialog(activity)
                    .setListener(new SwitchVerifyCallback(this, pref, key, item, value, refresh, preference))
                    .show();
        } else {
            saveSetting(pref, key, item, value.toString(), "", refresh, null);
        }
        return false;
    }

    /**
     * Builds a multi-select row. Unlike the single-choice lists, an empty items array still adds
     * the row.
     */
    private void addMultiSelectPreference(PreferenceCategory category, JSONObject item) throws JSONException {
        MultiSelectListPreference pref = new MultiSelectListPreference(activity);
        String key = item.getString("key");
        pref.setKey("custom_set_" + key);
        pref.setTitle(item.getString("title"));
        pref.setDialogTitle(pref.getTitle());
        if (!item.getString("summary").isEmpty()) {
            pref.setSummary(item.getString("summary"));
        }
        pref.setEnabled(item.getBoolean("enable"));
        applyItemValues(pref, item);
        pref.setIconSpaceReserved(false);
        pref.setOnPreferenceClickListener(p -> onMultiSelectClick(pref, p));

        final boolean verification = item.has("pinVerification") && item.getBoolean("pinVerification");
        final boolean refresh = item.has("refreshOnChange") && item.getBoolean("refreshOnChange");
        pref.setOnPreferenceChangeListener((preference, value) -> onMultiSelectChanged(pref, verification, key, item, refresh, preference, value));

        category.addPreference(pref);
    }

    private boolean onMultiSelectClick(MultiSelectListPreference pref, Preference preference) {
        session.getPrefs()
                .edit()
                .remove(pref.getKey())
                .apply();
        return false;
    }

    private boolean onMultiSelectChanged(MultiSelectListPreference pref, boolean requireVerification, String key, JSONObject item, boolean refresh, Preference preference, Object value) {
        // The selection set is joined with commas, so {a, b} gives "a,b" in the set's iteration
        // order; applyItemValues splits defaultValue back apart the same way.
        Set selected = (Set) value;
        pref.setValues(selected);
        String[] values = new String[selected.size()];
        int i = 0;
        for (Object v : selected) {
            values[i] = (String) v;
            i++;
        }
        if (requireVerification) {
            new PinEntryDialog(activity)
                    .setListener(new MultiSelectVerifyCallback(this, pref, key, item, StringUtils.join(values, ","), refresh, preference))
                    .show();
        } else {
            saveSetting(pref, key, item, StringUtils.join(values, ","), "", refresh, null);
        }
        return false;
    }

    /**
     * Empty type accepted by saveSetting; every call in this class passes null.
     */
    interface SaveCallback {
    }
}
