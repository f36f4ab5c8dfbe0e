/*
 * Applies the reply to the combined account request that HomeActivity.fetchAccountData sends,
 * writing its parts into the host activity and the host's shared preferences. A reply whose
 * success flag is false is dropped. Otherwise each optional section is applied in order: header
 * texts, notification count, bottom menu, popup, cached profile strings, top menu, drawer links
 * and payment lists, and then either a privacy notice or a review prompt. The handler ends by
 * rebuilding the first home section from the refreshed cache. A JSONException stops the remaining
 * steps silently, and any preference writes made before it stay in place.
 */
package com.w38s;

import app.config.ActionSection;
import app.data.ApiClient;
import app.data.BottomMenuBuilder;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

class AccountRefreshCallback implements ApiClient.ApiCallback {
    final HomeActivity host;
    /**
     * True when onResume sent the request. Such requests leave out the privacy_policy and payments
     * sections, and this flag also suppresses the review prompt below.
     */
    final boolean fromResume;

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (!json.getBoolean("success")) {
                return;
            }
            host.appPrefs.saveConfig(json);
            JSONObject profile = json.getJSONObject("account").getJSONObject("results");
            host.userNameView.setText(profile.getString("name"));
            // The second header line is filled from the profile's phone field. The email field is
            // cached separately further down.
            host.userEmailView.setText(profile.getString("phone"));
            JSONObject accountPayload = new JSONObject()
                    .put("title", "Hai, " + profile.getString("name"));
            JSONObject config = new JSONObject();
            // The account section gets a greeting title built from the profile name and an empty
            // config object.
            ActionSection.update(host.context, accountPayload, config);
            host.refreshDrawerHeader();
            if (json.has("unread_notification_count")) {
                host.appPrefs.getPrefs().edit().putInt("notification_count",
                        json.getJSONObject("unread_notification_count").getInt("result")).apply();
            }
            if (json.has("bottom_menu") && json.getJSONObject("bottom_menu").getBoolean("success")) {
                JSONObject menu = json.getJSONObject("bottom_menu").getJSONObject("results");
                // The bottom navigation is rebuilt only when the menu JSON differs from the cached
                // string, so an unchanged menu causes no redraw. When the section is absent or
                // failed, only the cache is cleared and the current bar stays as it is.
                if (!host.appPrefs.getPrefs().getString("custom_bottom_menu", "").equals(menu.toString())) {
                    host.appPrefs.getPrefs().edit().putString("custom_bottom_menu", menu.toString()).apply();
                    BottomMenuBuilder.apply(host.context, host.bottomNavigation, menu);
                }
            } else {
                host.appPrefs.getPrefs().edit().remove("custom_bottom_menu").apply();
            }
            if (json.has("popup")
                    && (json.get("popup") instanceof JSONObject)
                    && json.getJSONObject("popup").getBoolean("success")) {
                host.showPopup(json.getJSONObject("popup").getJSONObject("results"));
            }
            // The next HomeActivity.onCreate and updateAccountHeader read these cached strings
            // back, so the header has text before any network reply arrives.
            host.appPrefs.getPrefs().edit()
                    .putString("balance_str", profile.getString("balance_str"))
                    .putString("user_name", profile.getString("name"))
                    .putString("user_email", profile.getString("email"))
                    .putString("user_phone", profile.getString("phone"))
                    .apply();
            if (!json.has("top_menu_v5") || !json.getJSONObject("top_menu_v5").getBoolean("success")) {
                host.appPrefs.getPrefs().edit().remove("custom_top_menu_v5").apply();
            } else {
                host.appPrefs.getPrefs().edit().putString(
                        "custom_top_menu_v5",
                        json.getJSONObject("top_menu_v5").getJSONObject("results").toString()
                ).apply();
            }
            // These older top menu keys are cleared on every successful refresh, so only the v5
            // entry can remain.
            host.appPrefs.getPrefs().edit().remove("custom_top_menu_v4").apply();
            host.appPrefs.getPrefs().edit().remove("custom_top_menu_v3").apply();
            host.appPrefs.getPrefs().edit().remove("custom_top_menu_v2").apply();
            host.appPrefs.getPrefs().edit().remove("custom_top_menu").apply();
            if (json.has("navigation_menu") && json.getJSONObject("navigation_menu").getBoolean("success")) {
                boolean override = json.getJSONObject("navigation_menu").has("override")
                        && json.getJSONObject("navigation_menu").getBoolean("override");
                host.buildNavigationMenu(json.getJSONObject("navigation_menu").getJSONArray("results"));
            }
            if (json.has("payments")) {
                host.appPrefs.setPayments(json.getJSONObject("payments").getJSONArray("results"));
            }
            if (json.has("payment_group")) {
                host.appPrefs.setPaymentGroup(json.getJSONObject("payment_group").getJSONObject("results"));
            }
            // A privacy_policy section takes priority over the review prompt and is shown with its
            // cancel button kept. The review flow runs only on a refresh that did not come from
            // onResume and only when the balance is positive; for example, a balance of 0 skips
            // it.
            if (json.has("privacy_policy")) {
                host.showWebDialog(json.getJSONObject("privacy_policy").getString("content"), true);
            } else if (!fromResume && profile.getLong("balance") > 0) {
                ReviewManager provider = ReviewManagerFactory.create(host);
                provider.requestReviewFlow().addOnSuccessListener(info -> provider.launchReviewFlow(host, (ReviewInfo) info).addOnSuccessListener(ignored -> {
                }));
            }
            // Section 0 is replaced in place from the top menu cache written above.
            host.loadTopMenu(true);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onError(String errorMessage) {
    }

    AccountRefreshCallback(HomeActivity host, boolean fromResume) {
        this.host = host;
        this.fromResume = fromResume;
    }
}
