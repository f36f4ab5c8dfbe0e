/*
 * Shows the signed-in user's account screen: a collapsing toolbar, an optional background image, a
 * bottom navigation bar that is either hidden or rebuilt from a cached menu, and a two-tab pager
 * with a dashboard page and a profile page. onCreate sets up all views first and then calls
 * loadAccountData. That method fetches five datasets in one request and, on success, fills the
 * toolbar titles and fragmentState. The two fragments can be registered before or after the
 * response arrives. The update methods only push data once both the fragment and its data exist,
 * so whichever arrives second triggers the push.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;
import app.dialog.LogoutDialog;

import app.config.UserAccount;

import app.data.ApiClient;
import app.data.BottomMenuBuilder;
import app.data.ItemNavigator;

import app.ui.adapter.TabPagerAdapter;

import fragment.AccountFragment;
import fragment.ProfileFragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {
    ApiClient requestClient;

    /**
     * Stays null until a successful response, so the menu actions below may start their activities
     * without an "account" extra.
     */
    UserAccount account;
    CollapsingToolbarLayout collapsingToolbar;
    TextView titleView;
    TextView subtitleView;
    BottomNavigationView bottomNavigation;
    AccountFragment accountFragment;
    ProfileFragment profileFragment;
    /**
     * Null until the response is parsed; updateAccountFragment uses this as its readiness guard.
     */
    AccountFragment.AccountFragmentState fragmentState;

    /**
     * Bundles five indexed keys, requests[0] to requests[4], into one call to the "get" endpoint;
     * the response holds one object per key.
     */
    private void loadAccountData() {
        Map<String, String> params = appSession.buildRequestParams();
        params.put("requests[0]", "account_details");
        params.put("requests[1]", "account_menu");
        params.put("requests[2]", "unread_notification_count");
        params.put("requests[3]", "bottom_menu");
        params.put("requests[4]", "settings");
        requestClient.request(appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject responseJSON = new JSONObject(responseString);
                    boolean success = responseJSON.getBoolean("success");
                    if (success) {
                        // getJSONObject throws JSONException when a key is absent, so a response
                        // missing account_details goes to the catch below and nothing on screen
                        // changes.
                        account = UserAccount.parse(responseJSON.getJSONObject("account_details").getJSONObject("results"));

                        final Toolbar toolbar = findViewById(R.id.toolbar);
                        toolbar.setTitle(account.getName());
                        setSupportActionBar(toolbar);

                        // Only when the bottom bar is hidden does the toolbar get an up arrow; it
                        // routes through the back dispatcher, which reaches the callback
                        // registered in onCreate.
                        if ((Boolean) appSession.getConfigValue("hide_bottom_menu", false)) {
                            toolbar.setNavigationOnClickListener(this::onNavigationBack);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            }
                        }
                        collapsingToolbar.setTitle(account.getName());

                        fragmentState = new AccountFragment.AccountFragmentState();
                        fragmentState.account = account;
                        // Without a successful settings result, the default sections are used
                        fragmentState.settings = responseJSON.has("settings")
                                ? (responseJSON.getJSONObject("settings").getBoolean("success")
                                    ? responseJSON.getJSONObject("settings").getJSONArray("results").toString()
                                    : new JSONArray().put("display").put("pin").put("print").put("security").toString())
                                : new JSONArray().put("display").put("pin").put("print").put("security").toString();
                        fragmentState.subtitle = account.getBalanceStr();
                        fragmentState.badge = account.getType();
                        // Unlike settings and the unread count, account_menu is read without a
                        // has() check; if it is missing, the catch below skips the titles, bottom
                        // menu and profile update.
                        fragmentState.menu = responseJSON.getJSONObject("account_menu").getJSONArray("results");

                        // If the key is absent, unreadCount keeps the default of
                        // AccountFragmentState.
                        if (responseJSON.has("unread_notification_count")) {
                            fragmentState.unreadCount = responseJSON.getJSONObject("unread_notification_count").getInt("result");
                        }

                        // Pushes the state now if the dashboard fragment is already registered;
                        // otherwise setAccountFragment pushes it later.
                        updateAccountFragment();

                        titleView.setText(account.getName());
                        subtitleView.setText(account.getPhone());

                        // The menu is rebuilt only when its JSON differs from the cached string.
                        // For example, on the first launch the cache is "", so the menu is saved
                        // and applied. On a later launch the strings match, because onCreate
                        // already applied the cached copy. On failure the cache is cleared, which
                        // only affects the next onCreate; the current bar is left as it is.
                        if (responseJSON.has("bottom_menu") && responseJSON.getJSONObject("bottom_menu").getBoolean("success")) {
                            JSONObject bottomMenu = responseJSON.getJSONObject("bottom_menu").getJSONObject("results");
                            String bottomMenuPreference = appSession.getPrefs().getString("custom_bottom_menu", "");
                            if (!bottomMenuPreference.equals(bottomMenu.toString())) {
                                appSession.getPrefs().edit().putString("custom_bottom_menu", bottomMenu.toString()).apply();
                                BottomMenuBuilder.apply(context, bottomNavigation, bottomMenu);
                            }
                        } else {
                            appSession.getPrefs().edit().remove("custom_bottom_menu").apply();
                        }

                        updateProfileFragment();
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, responseJSON.getString("message"), true);
                    }
                } catch (JSONException e) {
                    // requireNonNull throws NullPointerException if the exception carries no
                    // message.
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Null error messages are dropped without showing anything.
                if (errorMessage != null) {
                    ErrorDialogHelper.showErrorDialog(context, errorMessage, false);
                }
            }

            // Referenced as a method reference from onSuccess, so it lives inside the callback
            // object.
            private void onNavigationBack(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    private AccountFragment createAccountFragment() {
        return AccountFragment.newInstance();
    }

    /**
     * Tab text comes from the adapter's title at that position, and the tab uses the menu_item
     * layout as its custom view.
     */
    private static void configureTab(TabPagerAdapter adapter, TabLayout.Tab tab, int position) {
        tab.setText(adapter.getTitle(position));
        tab.setCustomView(R.layout.menu_item);
    }

    /**
     * Covers the case where the fragment registers after the response; the update call is a no-op
     * if the data has not arrived yet.
     */
    public void setAccountFragment(AccountFragment fragment) {
        this.accountFragment = fragment;
        updateAccountFragment();
    }

    public void setProfileFragment(ProfileFragment fragment) {
        this.profileFragment = fragment;
        updateProfileFragment();
    }

    /**
     * Copies every field of fragmentState into the fragment; it needs both the fragment and the
     * state.
     */
    public void updateAccountFragment() {
        if (accountFragment != null && fragmentState != null) {
            accountFragment.setAccount(account);
            accountFragment.setSettingsData(fragmentState.settings);
            accountFragment.setBadge(fragmentState.badge);
            accountFragment.setSubtitle(fragmentState.subtitle);
            accountFragment.setUnreadCount(fragmentState.unreadCount);
            accountFragment.setMenuItems(fragmentState.menu);
        }
    }

    /**
     * Only the account is needed here, so it is not tied to fragmentState.
     */
    public void updateProfileFragment() {
        if (profileFragment != null && account != null) {
            profileFragment.setAccount(account);
        }
    }

    /**
     * Delegates menu item navigation to ItemNavigator with this activity as context.
     */
    public void menuClickListener(MenuItem item) {
        ItemNavigator.navigateByMenuItem(this, item);
    }

    /**
     * Returning true consumes the click, so the menu does no further handling.
     */
    private boolean openEditProfile(MenuItem item) {
        final Intent intent = new Intent(context, EditProfileActivity.class);

        if (account != null) {
            intent.putExtra("account", account);
        }
        startActivity(intent);
        return true;
    }

    private boolean openSettings(MenuItem item) {
        final Intent intent = new Intent(context, SettingsActivity.class);

        if (account != null) {
            intent.putExtra("account", account);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Only asks for confirmation; this method does not clear any session itself.
     */
    private boolean logOut(MenuItem item) {
        LogoutDialog.showConfirmation(context);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_account);

        // Back closes the activity with no exit animation, matching the zero transition used on
        // entry.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(0, 0);
            }
        };

        getOnBackPressedDispatcher().addCallback(callback);

        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        collapsingToolbar.setTitle(getString(R.string.my_account));
        collapsingToolbar.setCollapsedTitleTypeface(getCustomTypeface());
        collapsingToolbar.setExpandedTitleTypeface(getCustomTypeface());
        // A transparent expanded title means the toolbar title only becomes visible once the
        // layout collapses.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);

        overridePendingTransition(0, 0);

        // Created before loadAccountData, which uses it at the end of onCreate.
        requestClient = new ApiClient(this);

        final String profileBgImage = (String) appSession.getConfigValue("profile_bg_image", "");
        if (!profileBgImage.isEmpty()) {
            final RelativeLayout background = findViewById(R.id.bg_image);
            // Picasso holds a Target only weakly, so the background's tag keeps this one.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // On failure or before loading, the layout keeps its existing background,
                    // because the other two callbacks do nothing.
                    background.setBackground(new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            background.setTag(target);
            Picasso.get().load(profileBgImage).into(target);
        }

        // Assigned in onCreate before the response callback can use it in BottomMenuBuilder.apply.
        bottomNavigation = findViewById(R.id.bottom_navigation);

        if (!(Boolean) appSession.getConfigValue("hide_bottom_menu", false)) {
            Menu menu = bottomNavigation.getMenu();
            menu.findItem(R.id.menu_account).setChecked(true);

            // Reapplies the cached menu from the previous response; malformed JSON is ignored and
            // the bar keeps its default items.
            if (appSession.getPrefs().getString("custom_bottom_menu", null) != null) {
                try {
                    JSONObject bmObject = new JSONObject(appSession.getPrefs().getString("custom_bottom_menu", "{}"));
                    BottomMenuBuilder.apply(context, bottomNavigation, bmObject);
                } catch (JSONException ignored) {
                }
            }

            // Runs after the custom menu is applied, so items added by BottomMenuBuilder also get
            // the font.
            for (int i = 0; i < menu.size(); i++) {
                applyFontToMenuItem(menu.getItem(i));
            }
        } else {
            // With the bar gone, the container's padding is removed so content fills the freed
            // space.
            findViewById(R.id.container).setPadding(0, 0, 0, 0);
            bottomNavigation.setVisibility(android.view.View.GONE);
        }

        ViewPager2 viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        AccountFragment accountFragment = createAccountFragment();

        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);

        TabPagerAdapter adapter = new TabPagerAdapter(this);

        // The dashboard tab is added only for a non-null fragment; the profile tab is always
        // added.
        if (accountFragment != null) {
            adapter.addFragmentWithSubtitle(accountFragment, null, getResources().getString(R.string.tabTitleDashboard));
        }
        adapter.addFragmentWithSubtitle(ProfileFragment.newInstance(), null, getResources().getString(R.string.tabTitleProfile));

        // Keeps the neighbouring page created and retained, so with two pages both fragments exist
        // while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(adapter, tab, position)).attach();

        // With only the profile page present, the tab strip is hidden.
        if (accountFragment == null) {
            tabLayout.setVisibility(android.view.View.GONE);
        }

        // Called last, because its callback uses collapsingToolbar, titleView, subtitleView and
        // bottomNavigation, which are all assigned above.
        loadAccountData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds three toolbar actions that are always shown (edit profile, settings, logout), each
        // wired to a handler that returns true.
        menu.add(getString(R.string.edit_profile))
                .setIcon(R.drawable.edit)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener(this::openEditProfile);

        menu.add(getString(R.string.settings))
                .setIcon(R.drawable.settings)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener(this::openSettings);

        menu.add(getString(R.string.logout))
                .setIcon(R.drawable.logout)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener(this::logOut);

        return super.onCreateOptionsMenu(menu);
    }
}
