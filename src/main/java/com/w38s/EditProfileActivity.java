/*
 * Shows a profile form for the user's account, prefills it, and posts the edited name, gender and
 * address back to the server. The account comes either from the "account" intent extra or from a
 * "get" request for account details, and populateFields runs only after one of those has set it.
 * populateFields splits the single stored address string into address, district, city, postal code
 * and country fields, and wires debounced watchers so that picking a country resets the city and
 * picking a city resets the district suggestions. submitProfile validates every field and joins
 * them back into the same single-string format before sending.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;

import app.config.City;
import app.config.Region;
import app.config.UserAccount;

import app.data.ApiClient;
import app.data.ToastUtil;

import app.widget.LoadingDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity {

    /**
     * Set in onCreate, either from the intent extra or from the fetched response, and read by
     * populateFields and submitProfile, so neither may run before it is assigned.
     */
    UserAccount account;

    /**
     * Region objects from appUtils. Position i here matches position i in cityNames, which is what
     * lets selectedRegionIndex index both lists.
     */
    ArrayList regions;
    /**
     * Names of the regions, in the same order as regions. Used as the city suggestions and looked
     * up with indexOf to find the selected region.
     */
    ArrayList cityNames;

    /**
     * Localized male and female labels. They serve as the gender dropdown items and as the only
     * values submitProfile accepts.
     */
    private String[] genderOptions;

    /**
     * One debounce timer shared by the country and city watchers. A text change in either field
     * cancels whatever task is still pending from the other.
     */
    Timer delayTimer;

    TextInputEditText nameInput;
    TextInputEditText emailInput;
    TextInputEditText phoneInput;
    AutoCompleteTextView genderInput;
    AutoCompleteTextView countryInput;
    AutoCompleteTextView cityInput;
    AutoCompleteTextView districtInput;
    TextInputEditText postalCodeInput;
    TextInputEditText addressInput;

    /**
     * Index into regions and cityNames for the current city, or -1 when the city is not in the
     * list or the country is not "Indonesia". It decides whether district suggestions exist.
     */
    int selectedRegionIndex = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-slide animation on the way out, mirroring the left-slide animation
        // started in onCreate.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without an account extra, the activity blocks on a non-cancelable loading dialog and
        // fetches the account details before it fills any field.
        if (getIntent().getSerializableExtra("account") == null) {
            LoadingDialog loading = new LoadingDialog.Builder(context)
                    .setMessage(getString(R.string.loading_account))
                    .setCancelable(false)
                    .build();
            loading.show();

            Map params = appUtils.buildRequestParams();
            // Asks the generic "get" endpoint for the single "account_details" block, which the
            // response nests under account_details.results.
            params.put("requests[0]", "account_details");

            ApiClient client = new ApiClient(this);
            client.request(appUtils.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    loading.dismiss();

                    try {
                        // Every key below is read with a strict getter, so any missing or mistyped
                        // field throws JSONException and lands in the catch. That path shows a
                        // toast and leaves the screen instead of showing a partial form.
                        JSONObject respObj = new JSONObject(response);
                        if (respObj.getBoolean("success")) {
                            JSONObject userObj = respObj.getJSONObject("account_details").getJSONObject("results");

                            account = new UserAccount();
                            account.setId(userObj.getInt("id"));
                            account.setUsername(userObj.getString("username"));
                            account.setName(userObj.getString("name"));
                            account.setEmail(userObj.getString("email"));
                            account.setGender(userObj.getString("gender"));
                            account.setPhone(userObj.getString("phone"));
                            account.setAddress(userObj.getString("address"));
                            account.setBalance(userObj.getInt("balance"));
                            account.setBalanceStr(userObj.getString("balance_str"));
                            account.setStatus(userObj.getString("status"));
                            account.setType(userObj.getString("type"));

                            // The verification flags live in a nested "data" object and are copied
                            // into a separate AccountVerification attached to the account.
                            JSONObject verificationObj = userObj.getJSONObject("data");
                            UserAccount.AccountVerification verification = new UserAccount.AccountVerification();
                            verification.setPhoneVerified(verificationObj.getBoolean("phone_verified"));
                            verification.setEmailVerified(verificationObj.getBoolean("email_verified"));
                            verification.setKtpVerified(verificationObj.getBoolean("ktp_verified"));
                            verification.setOtp(verificationObj.getString("otp"));
                            verification.setLoginNotify(verificationObj.getBoolean("login_notify"));
                            verification.setOrderVerifyPassword(verificationObj.getBoolean("order_verify_password"));
                            account.setVerification(verification);

                            account.setTotalTrx(userObj.getInt("total_trx"));
                            account.setRegDate(userObj.getString("reg_date"));

                            populateFields();
                        } else {
                            ToastUtil.makeToast(context, respObj.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                            // When the server reports failure, its message is shown and the
                            // activity closes, because the form cannot be filled without an
                            // account.
                            onBackPressed();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                        onBackPressed();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    loading.dismiss();

                    ToastUtil.makeToast(context, errorMessage, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                    onBackPressed();
                }
            });
        } else {
            // The caller already has the account, so no request is made and the form is filled at
            // once.
            account = (UserAccount) getIntent().getSerializableExtra("account");
            populateFields();
        }
    }

    private void populateFields() {
        regions = appUtils.getRegionals();
        cityNames = new ArrayList<>();
        genderOptions = new String[]{
                getString(R.string.male),
                getString(R.string.female)
        };

        // Builds cityNames in region order so that positions line up with regions.
        for (int i = 0; i < regions.size(); i++) {
            cityNames.add(((Region) regions.get(i)).getName());
        }

        nameInput = findViewById(R.id.t_profile_name);
        emailInput = findViewById(R.id.t_profile_email);
        phoneInput = findViewById(R.id.t_profile_phone);
        genderInput = findViewById(R.id.t_profile_gender);
        countryInput = findViewById(R.id.t_profile_country);
        cityInput = findViewById(R.id.t_profile_city);
        districtInput = findViewById(R.id.t_profile_district);
        postalCodeInput = findViewById(R.id.t_profile_postal_code);
        addressInput = findViewById(R.id.t_profile_address);

        nameInput.setText(account.getName());
        // Puts the cursor at the end of the prefilled name.
        nameInput.setSelection(account.getName().length());
        emailInput.setText(account.getEmail());
        phoneInput.setText(account.getPhone());
        ((ImageView) findViewById(R.id.iv_phone)).setImageResource(R.drawable.ic_phone);
        ((TextInputLayout) phoneInput.getParent().getParent()).setHint(R.string.phone_number_short);
        // The name field is made read-only when the configured server host equals this exact
        // value. Other fields stay editable.
        if (appUtils.getServerHost().equals("shop.example")) {
            nameInput.setFocusable(false);
            nameInput.setEnabled(false);
            nameInput.setCursorVisible(false);
        }
        genderInput.setText(account.getGender());
        // Stored as "address, district, city postal - country"
        String[] address = account.getAddress().split(",");

        // Only an address with exactly three comma-separated parts is parsed. Any other shape
        // leaves address, district, city, postal code and country empty.
        if (address.length == 3) {
            addressInput.setText(address[0].trim());
            districtInput.setText(address[1].trim());

            // Example: " Jakarta 12345 - Indonesia" splits on "-" into " Jakarta 12345 " and "
            // Indonesia".
            String[] tmp = address[2].split("-");

            // The part before "-" must hold at least six characters, because the last six are cut
            // off below.
            if (tmp.length == 2 && tmp[0].length() >= 6) {
                countryInput.setText(tmp[1].trim());

                // The city is everything before the last six characters of the part before "-".
                // Those six characters are the space plus the five-digit postal code, e.g.
                // "Jakarta 12345 " minus its trailing space gives "Jakarta 12345", so the city is
                // "Jakarta". A part shorter than six characters is not parsed.
                String cityName = tmp[0].substring(0, tmp[0].length() - 6).trim();
                // A city that is not in cityNames gives -1, so updateDistrictAdapter then offers
                // no district suggestions.
                selectedRegionIndex = cityNames.indexOf(cityName);
                cityInput.setText(cityName);
                updateCityAdapter();

                // Takes the same six trailing characters that were removed when the city name was
                // derived.
                String postalCode = tmp[0].substring(tmp[0].length() - 6);
                postalCodeInput.setText(postalCode);
                updateDistrictAdapter();
            }
        }

        // The watchers and listeners are attached only after the prefill. If they were attached
        // first, the setText calls above would start the debounced resets and clear the prefilled
        // city and district 500 ms later.
        View.OnFocusChangeListener listener = (view, hasFocus) -> onFieldFocusChanged(view, hasFocus);
        nameInput.setOnFocusChangeListener(listener);
        genderInput.setOnFocusChangeListener(listener);
        countryInput.setOnFocusChangeListener(listener);
        cityInput.setOnFocusChangeListener(listener);
        districtInput.setOnFocusChangeListener(listener);
        addressInput.setOnFocusChangeListener(listener);
        postalCodeInput.setOnFocusChangeListener(listener);

        // When the country changes, the city is cleared after 500 ms without further typing, and
        // city suggestions are offered only for the exact text "Indonesia".
        countryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Cancels the pending task so that only the last keystroke within the 500 ms
                // window takes effect.
                if (delayTimer != null) {
                    delayTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                delayTimer = new Timer();
                delayTimer.schedule(new TimerTask() {
                    private void applyChange(Editable editable) {
                        // Clearing the city here triggers the city watcher, which in turn clears
                        // the district, so a country change resets both.
                        cityInput.setText("");

                        if (editable.toString().equals("Indonesia")) {
                            updateCityAdapter();
                        } else {
                            cityInput.setAdapter(null);
                        }
                    }

                    @Override
                    public void run() {
                        // Timer tasks run on a background thread, and views may only be touched on
                        // the UI thread, so the change is posted there.
                        runOnUiThread(() -> applyChange(editable));
                    }
                }, 500);
            }
        });

        // When the city changes, the district is cleared after 500 ms, and for Indonesia the
        // matching region's districts become the suggestions.
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (delayTimer != null) {
                    delayTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                delayTimer = new Timer();
                delayTimer.schedule(new TimerTask() {
                    private void applyChange(Editable editable) {
                        districtInput.setText("");
                        districtInput.setAdapter(null);

                        if (countryInput.getText().toString().equals("Indonesia")) {
                            // Exact, case-sensitive match against the region names. Free-typed
                            // text that differs gives -1.
                            selectedRegionIndex = cityNames.indexOf(editable.toString());
                            updateDistrictAdapter();
                        } else {
                            selectedRegionIndex = -1;
                        }
                    }

                    @Override
                    public void run() {
                        runOnUiThread(() -> applyChange(editable));
                    }
                }, 500);
            }
        });

        // The country dropdown offers a single entry, matching the only country for which the city
        // and district lists exist.
        countryInput.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, new String[]{
                "Indonesia"
        }));
        genderInput.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, genderOptions));

        // The save button is wired last, after every input field is found and prefilled.
        findViewById(R.id.b_save_profile).setOnClickListener(view -> onSaveClicked(view));
    }

    /**
     * Focus changes in either direction clear the field's error. The cast assumes each field sits
     * two levels inside its TextInputLayout, as the Material layout places it.
     */
    private static void onFieldFocusChanged(View view, boolean focused) {
        ((TextInputLayout) view.getParent().getParent()).setErrorEnabled(false);
    }

    private void onSaveClicked(View view) {
        submitProfile();
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    private void submitProfile() {
        // The demo account may not change its profile and gets an error toast instead of a
        // request.
        if (appUtils.getUsername().equals("demo")) {
            ToastUtil.makeToast(context, getString(R.string.only_demo_available), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            return;
        }

        String name = Objects.requireNonNull(nameInput.getText()).toString();
        // Every field is checked even after a failure, so all errors appear at once and the
        // request is sent only when none occurred.
        boolean error = false;

        // Names must be 3 to 32 characters long. Unlike the address parts, commas in the name are
        // left as they are.
        if (name.length() < 3 || name.length() > 32) {
            error = true;
            TextInputLayout parent = (TextInputLayout) nameInput.getParent().getParent();
            parent.setErrorEnabled(true);
            parent.setError(getString(R.string.name_field_error));
        }

        String gender = genderInput.getText().toString();

        // Only the two localized labels are accepted, so free text typed into the dropdown field
        // fails.
        if (!Arrays.asList(genderOptions).contains(gender)) {
            error = true;
            TextInputLayout parent = (TextInputLayout) genderInput.getParent().getParent();
            parent.setErrorEnabled(true);
            parent.setError(getString(R.string.gender_field_error));
        }

        String country = countryInput.getText().toString().trim();

        if (country.length() < 3 || country.length() > 32) {
            error = true;
            TextInputLayout parent = (TextInputLayout) countryInput.getParent().getParent();
            parent.setErrorEnabled(true);
            parent.setError(getString(R.string.country_field_error));
        }

        // Commas in the city, district, postal code and address become spaces, so the joined
        // string always splits back into exactly three comma parts in populateFields.
        String city = cityInput.getText().toString().trim().replace(",", " ");

        if (city.length() < 3 || city.length() > 32) {
            error = true;
            TextInputLayout parent = (TextInputLayout) cityInput.getParent().getParent();
            parent.setErrorEnabled(true);
            parent.setError(getString(R.string.city_field_error));
        }

        String district = districtInput.getText().toString().trim().replace(",", " ");

        if (district.length() < 3 || district.length() > 32) {
            error = true;
            TextInputLayout parent = (TextInputLayout) districtInput.getParent().getParent();
            parent.setErrorEnabled(true);
            parent.setError(getString(R.string.district_field_error));
        }

        String postalCode = Objects.requireNonNull(postalCodeInput.getText()).toString().trim().replace(",", " ");

        // Only the length is checked: exactly five characters, with no test that they are digits.
        if (postalCode.length() != 5) {
            error = true;
            TextInputLayout parent = (TextInputLayout) postalCodeInput.getParent().getParent();
            parent.setErrorEnabled(true);
            parent.setError(getString(R.string.postal_code_field_error));
        }

        String address = Objects.requireNonNull(addressInput.getText()).toString().trim().replace(",", " ");

        if (address.length() < 3 || address.length() > 32) {
            error = true;
            TextInputLayout parent = (TextInputLayout) addressInput.getParent().getParent();
            parent.setErrorEnabled(true);
            parent.setError(getString(R.string.address_field_error));
        }

        if (!error) {
            Map params = appUtils.buildRequestParams();
            params.put("nama", name);
            // Validation above guarantees one of the two labels, so anything other than the male
            // label is sent as "female".
            params.put("jenis_kelamin", gender.equals(getString(R.string.male)) ? "male" : "female");
            // Joins the fields as "address, district, city postal - country". Hyphens in city and
            // country become spaces so that the later split on "-" yields two parts. Example: "Jl
            // Merdeka 1", "Menteng", "Jakarta", "12345", "Indonesia" gives "Jl Merdeka 1, Menteng,
            // Jakarta 12345 - Indonesia".
            params.put("alamat", (address + ", " + district + ", " + city.replace("-", " ") + " " + postalCode + " - " + country.replace("-", " ")).trim());
            // The phone number is sent unchanged from the loaded account. The phone field's text
            // is not read.
            params.put("nomor_hp", account.getPhone());

            LoadingDialog loading = new LoadingDialog.Builder(context)
                    .setMessage(getString(R.string.loading))
                    .setCancelable(false)
                    .build();
            loading.show();

            ApiClient client = new ApiClient(this);
            client.request(appUtils.buildApiUrl("update-profile"), params, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    loading.dismiss();

                    try {
                        JSONObject respObj = new JSONObject(response);

                        if (respObj.getBoolean("success")) {
                            ToastUtil.makeToast(context, getString(R.string.profile_updated_success), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();

                            // CLEAR_TOP brings an existing account screen to the front and removes
                            // the activities above it. finish also closes this screen, so the user
                            // returns to refreshed account data.
                            Intent intent = new Intent(context, AccountActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            ErrorDialogHelper.showErrorDialog(context, respObj.getString("message"), false);
                        }
                    } catch (JSONException e) {
                        ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    loading.dismiss();
                    // A null error message only dismisses the loading dialog, with no dialog
                    // shown.
                    if (errorMessage != null) {
                        ErrorDialogHelper.showErrorDialog(context, errorMessage, false);
                    }
                }
            });
        }
    }

    private void updateDistrictAdapter() {
        districtInput.setAdapter(null);

        // Returns with no suggestions when no region is selected. The adapter was already cleared,
        // so stale districts from an earlier city never remain.
        if ((selectedRegionIndex < 0) || cityNames.get(selectedRegionIndex) == null) {
            return;
        }

        // A region's items are City objects, and their names become the district suggestions.
        ArrayList districts = ((Region) regions.get(selectedRegionIndex)).getItems();
        ArrayList districtNames = new ArrayList<>();

        for (int i = 0; i < districts.size(); i++) {
            districtNames.add(((City) districts.get(i)).getName());
        }

        districtInput.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, districtNames));
    }

    private void updateCityAdapter() {
        cityInput.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, cityNames));
    }

}
