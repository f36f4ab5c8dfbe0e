/*
 * Closes itself at creation through its own back callback, which finishes without a transition
 * animation. Its options menu asks the server for the account and adds the balance to the toolbar
 * when the reply arrives, after onCreateOptionsMenu has returned. With all three toolbar colors
 * stored in preferences, the balance appears as a colored chip; otherwise as a plain text item.
 * Request errors and JSON errors add nothing.
 */
package com.w38s;

import app.data.ApiClient;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;

import com.google.android.material.chip.Chip;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivityV3 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the dispatch below, so that back press runs this callback instead of
        // the default handling.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                // Passing 0 for both animations closes the screen with no transition.
                overridePendingTransition(0, 0);
            }
        });
        getOnBackPressedDispatcher().onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Map params = appSession.buildRequestParams();
        params.put("requests[0]", "account");
        new ApiClient(this).request(appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success") && jsonObject.has("account")) {
                        // An empty value for any of the three keys selects the plain item below.
                        String themeBbgcolor = appSession.getPrefs().getString("tb_bg_c", "");
                        String themeStrokeColor = appSession.getPrefs().getString("tb_stroke_c", "");
                        String themeTextColor = appSession.getPrefs().getString("tb_text_c", "");
                        // Show the balance as a themed chip when toolbar colors are configured
                        if (!themeBbgcolor.isEmpty() && !themeTextColor.isEmpty() && !themeStrokeColor.isEmpty()) {
                            MenuItem menuItem = menu.add(R.string.balance);
                            menuItem.setActionView(R.layout.balance_chip);
                            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            Chip chip = menuItem.getActionView().findViewById(R.id.customView);
                            chip.setText(jsonObject.getJSONObject("account").getJSONObject("results").getString("balance_str"));
                            int appTextColor;
                            // In dark mode the stored colors are ignored and app color resources
                            // set the background, stroke and text.
                            if (!appSession.isDarkMode()) {
                                chip.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor(themeBbgcolor)));
                                chip.setChipStrokeColor(ColorStateList.valueOf(Color.parseColor(themeStrokeColor)));
                                appTextColor = Color.parseColor(themeTextColor);
                            } else {
                                chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.css_content_bg)));
                                chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.bg_ctr6)));
                                appTextColor = getResources().getColor(R.color.bg_ctr6);
                            }
                            chip.setTextColor(appTextColor);
                        } else {
                            // The plain item takes balance_str from a "balance" object in the
                            // reply.
                            MenuItem balanceItem = menu.add(jsonObject.getJSONObject("balance").getJSONObject("results").getString("balance_str"));
                            balanceItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            balanceItem.setCheckable(false);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
        // Returns before the request ends; items are added to the same menu later.
        return super.onCreateOptionsMenu(menu);
    }
}
