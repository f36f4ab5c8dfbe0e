/*
 * Shows the print settings screen for the current account. It takes the account and the settings
 * list from the launching intent or saved state, and fetches both from the server when either is
 * missing. The fragment is built only when both values are set; loadAccountDetails fills them and
 * then shows it, or leaves the screen on any error. Both values are written to the instance state
 * so a recreated activity can skip the request. Error exits and the toolbar button go through the
 * back dispatcher, whose registered callback plays the slide-out animation and finishes.
 */
package com.w38s;

import app.config.UserAccount;
import app.widget.LoadingDialog;
import app.screens.PrintSettingsFragment;

import app.data.ApiClient;
import app.data.ToastUtil;

import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {
    UserAccount account;
    /**
     * JSON array text handed to the settings fragment, listing the settings sections to show.
     */
    String settingsData;
    /**
     * replace rather than add keeps a single fragment in the container even if this runs more than
     * once.
     */
    private void showSettingsFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.itemsContainer, PrintSettingsFragment.newInstance(account, settingsData)).commit();
    }

    private void loadAccountDetails() {
        // Not cancelable, so the user cannot act while the request runs; both callbacks dismiss it
        // before doing anything else.
        final LoadingDialog dialog = new LoadingDialog.Builder(context).setMessage(getString(R.string.msgPleaseWait)).setCancelable(false).build();
        dialog.show();
        java.util.Map<String, String> params = appConfig.buildRequestParams();
        // One call carries two sub-requests: the account details and a settings get. Each is
        // answered under its own key in the response.
        params.put("requests[0]", "account_details");
        params.put("requests[settings][action]", "get");
        new ApiClient(this).request(appConfig.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        account = UserAccount.parse(json.getJSONObject("account_details").getJSONObject("results"));
                        // Default used when the settings sub-response is absent or unsuccessful:
                        // the text ["display","pin","print","security"]. Server results replace it
                        // on the next lines.
                        settingsData = new JSONArray().put("display").put("pin").put("print").put("security").toString();
                        if (json.has("settings") && json.getJSONObject("settings").getBoolean("success")) {
                            settingsData = json.getJSONObject("settings").getJSONArray("results").toString();
                        }
                        showSettingsFragment();
                    } else {
                        ToastUtil.makeToast(context, json.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                        // Dispatching back runs the callback registered in onCreate, which
                        // finishes with the slide-out animation.
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                } catch (JSONException e) {
                    ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }

            @Override
            public void onError(String error) {
                dialog.dismiss();
                ToastUtil.makeToast(context, error, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }
    private void onNavigationClick(android.view.View view) {
        this.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingsLayout);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabled from the start, so system back presses and the toolbar button both finish with
        // the same exit animation.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                overridePendingTransition(R.anim.appSlideOut,R.anim.appSlideDown);
                finish();
            }
        });
        java.io.Serializable rawAccount = getIntent().getSerializableExtra("account");
        if (rawAccount != null)
            account = (UserAccount) rawAccount;
        settingsData = getIntent().getStringExtra("settings");
        // For any key it contains, saved state takes precedence over the intent extras.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("account"))
                account = (UserAccount) savedInstanceState.getSerializable("account");
            if (savedInstanceState.containsKey("settings"))
                settingsData = savedInstanceState.getString("settings");
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.appSlideIn,R.anim.appSlideUp);
        toolbar.setNavigationOnClickListener(view -> {
            this.onNavigationClick(view);
        });
        // Both values are needed to build the fragment; if either is missing, both are fetched
        // again.
        if (account != null && settingsData != null) {
            showSettingsFragment();
        } else {
            loadAccountDetails();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null account or settings is stored too. On restore containsKey is then true and null
        // is read back, which leads onCreate to fetch again.
        outState.putSerializable("account", account);
        outState.putString("settings", settingsData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and re-reads the same keys; by then onCreate has already shown the
        // fragment or started the fetch.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("account"))
            account = (UserAccount) savedInstanceState.getSerializable("account");
        if (savedInstanceState.containsKey("settings"))
            settingsData = savedInstanceState.getString("settings");
    }
}
