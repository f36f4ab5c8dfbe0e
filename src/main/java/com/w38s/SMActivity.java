/*
 * Hosts a three-tab money transfer screen and routes events between its fragments. onCreate builds
 * the toolbar and creates the transfer, send money and config fragments. It wires the transfer
 * fragment's listener so balances go to the toolbar menu item, limits loaded from the server fill
 * the config fragment, and a finished transfer switches to the send money tab and refreshes it.
 * The balance menu item is created in onCreateOptionsMenu and may still be null when a balance
 * arrives, so each write to it checks for null first. Entering and leaving use paired slide
 * animations.
 */
package com.w38s;

import app.printer.ConfigFragment;
import app.printer.SendMoneyFragment;
import app.printer.TransferFragment;

import app.data.ToastUtil;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.ui.adapter.TabPagerAdapter;

public class SMActivity extends ContactPickerActivity {
    TabLayout tabLayout;
    /**
     * Balance item added to the options menu; it stays null until onCreateOptionsMenu runs, which
     * can come after a fragment has already reported a balance.
     */
    MenuItem actionMenuItem;
    private void onNavigationClick(android.view.View view) {
        this.onBackPressed();
    }

    private void setMenuTitle(String str) {
        if (this.actionMenuItem != null) {
            this.actionMenuItem.setTitle(str);
        }
    }

    /**
     * Labels each tab with the adapter's title for its position and sets the shared custom tab
     * view; TabLayoutMediator calls this once per page.
     */
    private static void configureTab(TabPagerAdapter fragment, TabLayout.Tab tab, int position) {
        tab.setText(fragment.getTitle(position));
        tab.setCustomView(R.layout.authSubtitleStyle);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the exit uses the slide-out pair that mirrors
        // the slide-in set in onCreate; the toolbar's navigation button also comes through here.
        overridePendingTransition(R.anim.appSlideOut,R.anim.appSlideDown);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            this.onNavigationClick(view);
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.appSlideIn,R.anim.appSlideUp);

        ViewPager2 simpleViewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        SendMoneyFragment fragment = new SendMoneyFragment(this);
        // The send money tab reports balances through the same null-checked menu title setter.
        fragment.setBalanceListener(balance -> this.setMenuTitle(balance));

        ConfigFragment configFragment = new ConfigFragment(this);
        TransferFragment transferFragment = new TransferFragment(this);
        transferFragment.setTransferListener(new TransferFragment.TransferListener() {
            @Override
            public void onBalanceLoaded(String balance) {
                if (actionMenuItem != null)
                    actionMenuItem.setTitle(balance);
            }

            @Override
            public void onTransferSucceeded(int type, String message) {
                ToastUtil.makeToast(context, message, Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
                // Tab index 1 is the send money fragment, because it is added second to the
                // adapter below; it is refreshed so its state reflects the completed transfer.
                tabLayout.selectTab(tabLayout.getTabAt(1));
                fragment.refresh();
            }

            @Override
            public void onTransferLimitsLoaded(org.json.JSONObject settings) {
                // All eight keys are required. The first missing or mistyped one throws, the
                // setters after it are skipped and populate is never called, so the config tab
                // keeps whatever it showed before.
                try {
                    configFragment.setBanks(settings.getJSONObject("banks"));
                    configFragment.setMinAmount(settings.getLong("min"));
                    configFragment.setMaxAmount(settings.getLong("max"));
                    configFragment.setAdminFee(settings.getLong("fee"));
                    configFragment.setAmountLimit(settings.getString("amount_limit"));
                    configFragment.setAccountLimit(settings.getString("account_limit"));
                    configFragment.setOperationalTime(settings.getJSONObject("operational_time"));
                    configFragment.setTerms(settings.getJSONObject("tos"));
                    configFragment.populate();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAccountInputRequested(com.google.android.material.textfield.TextInputEditText input) {
                // Only the picked number, the callback's first value, goes into the field.
                startContactPicker(input, (phone, name, label) -> setAccountText(input, phone, name, label));
            }

            // The contact's name and label are dropped here; only the phone value reaches the
            // field.
            private void setAccountText(com.google.android.material.textfield.TextInputEditText input, String phone, String name, String label) {
                setTextKeepingCursor(input, phone);
            }
        });

        // The order of adding sets the tab positions: 0 transfer, 1 send money, 2 config.
        // onTransferSucceeded depends on position 1.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(this);
        pagerAdapter.addFragmentWithSubtitle(transferFragment, null, getString(R.string.startActivityNew));
        pagerAdapter.addFragmentWithSubtitle(fragment, null, getString(R.string.menuSend));
        pagerAdapter.addFragmentWithSubtitle(configFragment, null, getString(R.string.closedUntilContinue));
        // Keeps one page on each side of the visible one alive, so with three tabs the neighbours
        // of the current tab stay created.
        simpleViewPager.setOffscreenPageLimit(1);
        simpleViewPager.setAdapter(pagerAdapter);
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, simpleViewPager, (tab, position) -> {
            configureTab(pagerAdapter, tab, position);
        }).attach();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added without an id and pinned to the bar; its title is later replaced by the balance
        // text.
        actionMenuItem = menu.add(R.string.lblBalance);
        actionMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        actionMenuItem.setCheckable(false);
        return super.onCreateOptionsMenu(menu);
    }
}
