/*
 * onCreate first sends signed-out users to login and transfer requests onward, finishing itself in
 * both cases. Otherwise it sets the toolbar, then either fills the bottom bar from the cached
 * custom menu, checks the balance item and applies the menu font, or hides the bar and shows an up
 * arrow. It then builds three tabs that share one Metadata filter. applyBottomMenu later refreshes
 * that cache from a server reply.
 */
package com.w38s;

import app.config.Metadata;
import app.data.BottomMenuBuilder;
import app.data.ItemNavigator;
import app.screens.BalanceHistoryFragment;
import app.ui.adapter.TabPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Balance history (/akun/riwayat-saldo): the current balance in balance_text and one
 * BalanceHistoryFragment tab per mutation type, with the bottom menu as on the transactions
 * screen. With the extra transfer (/akun/transfer-saldo) it opens the transfer screen, SMActivity,
 * in its place.
 */
public class BalanceActivity extends AppBaseActivity {
    /**
     * Null until onCreate reaches the layout lookup; applyBottomMenu relies on it being set by
     * then.
     */
    BottomNavigationView bottomNav;

    /**
     * Hands each tapped bottom item to ItemNavigator, which picks where to go.
     */
    public void menuClickListener(MenuItem item) {
        ItemNavigator.navigateByMenuItem(this, item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        // An empty username or token means no session. The return stops layout setup on an
        // activity that is finishing.
        if (appConfig.getUsername().isEmpty() || appConfig.getToken().isEmpty()) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Checked before any view setup, so a transfer request never shows this screen.
        if (getIntent().getBooleanExtra("transfer", false)) {
            finish();
            startActivity(new Intent(this, SMActivity.class));
            return;
        }
        setSupportActionBar(findViewById(R.id.toolbar));

        bottomNav = findViewById(R.id.bottom_navigation_view);
        // The flag defaults to false, so the bar shows unless the config hides it.
        if (!(boolean) appConfig.getConfigValue("hide_bottom_menu", false)) {
            Menu menu = bottomNav.getMenu();
            menu.findItem(R.id.menu_balance).setChecked(true);
            try {
                // Uses the menu cached from the last reply. With no cache, "{}" has no "menu"
                // array, so apply catches the error and leaves the XML entries in place.
                BottomMenuBuilder.apply(context, bottomNav, new JSONObject(appConfig.getPrefs().getString("custom_bottom_menu", "{}")));
            } catch (JSONException ignored) {
            }
            // Runs after apply has replaced the titles, so custom titles get the font too.
            for (int i = 0; i < menu.size(); i++) {
                applyFontToMenuItem(menu.getItem(i));
            }
        } else {
            // With the bar hidden, the up arrow is the way back, and onSupportNavigateUp finishes.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            bottomNav.setVisibility(View.GONE);
        }

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // One filter object is shared by all three tabs.
        Metadata filter = new Metadata();
        TabPagerAdapter adapter = new TabPagerAdapter(this);
        // Only the first tab asks for the bottom menu
        adapter.addFragment(BalanceHistoryFragment.newInstance("all", filter, true), getString(R.string.all));
        adapter.addFragment(BalanceHistoryFragment.newInstance("kredit", filter, false), getString(R.string.balance_in));
        adapter.addFragment(BalanceHistoryFragment.newInstance("debet", filter, false), getString(R.string.balance_out));
        viewPager.setAdapter(adapter);
        // Tab titles come from the adapter in the order the fragments were added.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(adapter.getTitle(position))).attach();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Caches and applies the bottom menu of a reply that asked for it; a reply without one clears
     * the cache.
     */
    public void applyBottomMenu(String result) {
        // A reply that is not JSON or lacks "success" throws and is ignored, leaving the cache and
        // the bar as they were.
        try {
            JSONObject returnedData = new JSONObject(result);
            // A false success changes nothing; only a successful reply may set or clear the cache.
            if (returnedData.getBoolean("success")) {
                if (returnedData.has("bottom_menu") && returnedData.getJSONObject("bottom_menu").getBoolean("success")) {
                    JSONObject bottomMenu = returnedData.getJSONObject("bottom_menu").getJSONObject("results");
                    // Cached before applying, so the next onCreate shows the same menu.
                    appConfig.getPrefs().edit().putString("custom_bottom_menu", bottomMenu.toString()).apply();
                    BottomMenuBuilder.apply(context, bottomNav, bottomMenu);
                } else {
                    // The next onCreate then keeps the built-in entries, but the bar already on
                    // screen is not reset.
                    appConfig.getPrefs().edit().remove("custom_bottom_menu").apply();
                }
            }
        } catch (JSONException ignored) {
        }
    }
}
