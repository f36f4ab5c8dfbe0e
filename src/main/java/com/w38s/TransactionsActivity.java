/*
 * Shows the user's transactions in tabs, one list per status, all built from a single filter read
 * out of the launching intent's extras. A bottom-sheet form edits that filter in place through
 * text watchers, an account dropdown and calendar dialogs. Apply or Reset then relaunches the
 * activity with the filter values written back into the intent, so onCreate rebuilds every tab
 * with them. The bottom navigation menu can be hidden, toggled from the options menu (also by
 * relaunch) or replaced by a layout kept in preferences. Without a stored username and token, the
 * screen hands over to login.
 */
package com.w38s;

import app.dialog.DialogBuilder;

import app.config.Invoice;
import app.config.ListItem;
import app.config.Metadata;

import app.data.BottomMenuBuilder;
import app.data.ItemNavigator;
import app.data.ToastUtil;

import app.screens.TransactionListFragment;
import app.ui.adapter.TabPagerAdapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsActivity extends AppBaseActivity {

    /**
     * Shared mutable filter state: the filter sheet's watchers and listeners write to it, the date
     * dialogs read it, and each tab fragment receives this same instance at creation.
     */
    Metadata filter;

    BottomNavigationView bottomNav;
    /**
     * Holds ListItem entries from the configured products; the account dropdown puts an extra
     * "All" entry in front, so dropdown position i maps to index i - 1 here.
     */
    ArrayList accounts;

    /**
     * Intent extra keys for the filter. As final fields initialised with literals they are
     * compile-time constants, which is what lets FilterTextWatcher use them as switch case labels.
     */
    final String keyExtra = "s_key";
    final String nameExtra = "s_name";
    final String sidExtra = "s_sid";
    final String fromDateExtra = "s_from_date";
    final String toDateExtra = "s_to_date";

    public void menuClickListener(MenuItem item) {
        ItemNavigator.navigateByMenuItem(this, item);
    }

    /**
     * Opens a calendar dialog for one date field; the title decides whether it acts as the
     * from-date picker or the to-date picker.
     */
    class DatePickerClickListener implements View.OnClickListener {

        TextInputEditText textField;
        String title;

        DatePickerClickListener(TextInputEditText textField, String title) {
            this.textField = textField;
            this.title = title;
        }

        /**
         * CalendarView reports a zero-based month, hence month + 1. Day and month are padded to
         * two digits: dayOfMonth 5 and month 2 become "05" and "03". The year is written as-is,
         * giving the dd-MM-yyyy form that parseDate expects.
         */
        private void onDateSet(DialogInterface dialog, CalendarView view, int dayOfMonth, int month, int year) {
            String shortYear = String.valueOf(year);
            String shortMonth = String.valueOf(month + 1);
            String shortDayOfMonth = String.valueOf(dayOfMonth);
            textField.setText((shortDayOfMonth.length() == 1 ? "0" + shortDayOfMonth : shortDayOfMonth) + "-" + (shortMonth.length() == 1 ? "0" + shortMonth : shortMonth) + "-" + shortYear);
            dialog.dismiss();
        }

        private void attachDateListener(CalendarView calendarView, DialogInterface dialog) {
            // Installed once the dialog is showing, so that tapping a day immediately fills the
            // field and closes the dialog.
            calendarView.setOnDateChangeListener((changedView, year, month, dayOfMonth) -> onDateSet(dialog, changedView, dayOfMonth, month, year));
        }

        @Override
        public void onClick(View view) {

            // Clearing the field fires its FilterTextWatcher, which empties the matching filter
            // value before the branches below read the filter. Closing the dialog without picking
            // therefore leaves that bound empty.
            textField.setText("");

            Calendar calendar = Calendar.getInstance();

            CalendarView calendarView = new CalendarView(context);
            calendarView.setMaxDate(calendar.getTimeInMillis());

            long date;

            // The title string is the only signal of which field this listener serves, so titles
            // passed in must match the from_date resource exactly for the from-date branch.
            if(title.equals(getResources().getString(R.string.from_date))) {

                if(!filter.getFromDate().isEmpty()) {
                    date = parseDate(filter.getFromDate());
                    if(date != 0) {
                        calendarView.setDate(date);
                    }
                }

            }
            else {

                // For the to-date picker, the from date becomes the lower limit. An empty or
                // unparseable from date yields 0, and then no minimum is set.
                date = parseDate(filter.getFromDate());
                if(date != 0) {
                    calendarView.setMinDate(date);
                }

                if(!filter.getToDate().isEmpty()) {
                    date = parseDate(filter.getToDate());
                    if(date != 0) {
                        calendarView.setDate(date);
                    }
                }

            }

            Dialog dialog = new DialogBuilder(context)
                    .setTitle(title)
                    .setView(calendarView)
                    .create();
            dialog.setOnShowListener(dialogInterface -> attachDateListener(calendarView, dialogInterface));
            dialog.show();

        }

    }

    /**
     * Parses a dd-MM-yyyy string in the configuration locale into epoch milliseconds. It returns 0
     * when the text cannot be parsed (including an empty string), and callers treat 0 as "no
     * date".
     */
    private long parseDate(String time) {
        String pattern = "dd-MM-yyyy";
        DateFormat dateFormat = new SimpleDateFormat(pattern, getResources().getConfiguration().locale);
        Date date;
        try {
            date = dateFormat.parse(time);
            Objects.requireNonNull(date);
            return date.getTime();
        } catch (ParseException ex) {
            return 0;
        }
    }

    /**
     * Copies each edit in one filter form field into the shared filter; fieldName is one of the
     * extra-key constants and selects which setter runs.
     */
    class FilterTextWatcher implements TextWatcher {

        String fieldName;

        FilterTextWatcher(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i1) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i1) {}

        @Override
        public void afterTextChanged(Editable editable) {

            switch (fieldName) {

                case nameExtra:

                    // Choosing the "All" dropdown entry stores an empty name, the same value Reset
                    // uses for no account filter.
                    if(editable.toString().equals(getResources().getString(R.string.all))) {
                        filter.setName("");
                    }
                    else {
                        filter.setName(editable.toString());
                    }

                    break;

                case sidExtra:

                    filter.setSid(editable.toString());

                    break;

                case fromDateExtra:

                    filter.setFromDate(editable.toString());

                    break;

                case toDateExtra:

                    filter.setToDate(editable.toString());

                    break;
            }

        }

    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Order matters here: the back handler is registered first, the login check may end the
     * activity, and the filter must exist before the tabs are built from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transactions);

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Zero transition resources suppress the exit animation when the screen closes.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // With no session, the screen finishes and opens login; the return stops the rest of setup
        // from running against missing credentials.
        if(appConfig.getUsername().isEmpty() || appConfig.getToken().isEmpty()) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        overridePendingTransition(0, 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        accounts = appConfig.getProducts();

        filter = new Metadata();
        // On a first launch these extras may be absent, in which case getStringExtra supplies
        // null.
        filter.setKey(getIntent().getStringExtra(keyExtra));
        filter.setName(getIntent().getStringExtra(nameExtra));
        filter.setSid(getIntent().getStringExtra(sidExtra));
        filter.setFromDate(getIntent().getStringExtra(fromDateExtra));
        filter.setToDate(getIntent().getStringExtra(toDateExtra));

        bottomNav = findViewById(R.id.bottom_navigation_view);

        // The config lookup defaults to false, so the bottom menu is shown unless the option is
        // explicitly set.
        if(!(boolean) appConfig.getConfigValue("hide_bottom_menu", false)) {

            Menu menu = bottomNav.getMenu();
            menu.findItem(R.id.menu_transactions).setChecked(true);

            String customBottomMenu = appConfig.getPrefs().getString("custom_bottom_menu", null);
            if(customBottomMenu != null) {

                try {
                    // A stored menu that is not valid JSON is ignored, and the layout's own menu
                    // stays in place.
                    BottomMenuBuilder.apply(context, bottomNav, new JSONObject(appConfig.getPrefs().getString("custom_bottom_menu", "{}")));
                }
                catch (JSONException ignored) { }

            }

            // Fonts are applied after any custom menu has been applied, so they also cover items
            // that menu produced.
            for(int i = 0; i < menu.size(); i++) {
                applyFontToMenuItem(menu.getItem(i));
            }

        }
        else {
            // With the bottom menu hidden, the toolbar's up arrow takes its place and routes
            // through the back dispatcher to the callback above. The container's bottom padding
            // reserved for the menu is removed.
            toolbar.setNavigationOnClickListener(this::onBackClick);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            findViewById(R.id.container).setPadding(0, 0, 0, 0);
            bottomNav.setVisibility(View.GONE);
        }

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        TabPagerAdapter adapter = new TabPagerAdapter(this);
        // Every tab gets the same filter plus a status code; only the first, the all-transactions
        // tab, passes true.
        adapter.addFragment(TransactionListFragment.newInstance("all", filter, true), getString(R.string.all_transactions));
        adapter.addFragment(TransactionListFragment.newInstance("ok", filter, false), getString(R.string.approved_transactions));
        adapter.addFragment(TransactionListFragment.newInstance("ip", filter, false), getString(R.string.in_progress_transactions));

        // For one specific server host, the waiting-price tab is left out, so later tabs shift
        // left: the cancelled tab sits at position 3 instead of 4.
        if(!appConfig.getServerHost().equals("partner-shop.example")) {
            adapter.addFragment(TransactionListFragment.newInstance("wp", filter, false), getString(R.string.waiting_price));
        }

        adapter.addFragment(TransactionListFragment.newInstance("cl", filter, false), getString(R.string.cancelled_transactions));

        // Keeps one page on each side of the current page alive, so neighbouring lists are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        // The mediator asks for each tab's label by position, so titles follow the order of the
        // addFragment calls above.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(adapter, tab, position))
                .attach();

    }

    /**
     * The custom view is set after the text; the tab_item layout is expected to show the tab's
     * text.
     */
    private static void configureTab(TabPagerAdapter adapter, TabLayout.Tab tab, int position) {
        tab.setText(adapter.getTitle(position));
        tab.setCustomView(R.layout.tab_item);
    }

    private void onFilterClick(View view) {
        showFilterSheet();
    }

    /**
     * Stores the new menu setting, then relaunches with the current intent, extras and filter
     * included, so onCreate rebuilds the layout with the menu shown.
     */
    private boolean onEnableOption(MenuItem item) {

        appConfig.setHideBottomMenu(false);

        ToastUtil.makeToast(context, getString(R.string.menu_is_enabled), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT)
                .show();

        Intent intent = getIntent();
        intent.putExtra("animation", "");
        startActivity(intent);
        finish();

        return true;
    }

    private boolean onDisableOption(MenuItem item) {
        appConfig.setHideBottomMenu(true);
        ToastUtil.makeToast(context, getString(R.string.menu_is_disabled), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT)
                .show();
        Intent intent = getIntent();
        intent.putExtra("animation", "");
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The filter action's dot marks an active filter and is hidden when name, sid and both
        // dates are empty; the account key is not part of this check.
        MenuItem filterItem = menu.add(R.string.filter);
        filterItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        View filterView = View.inflate(context, R.layout.menu_item_filter, null);

        if(filter.getName().isEmpty() && filter.getSid().isEmpty() && filter.getFromDate().isEmpty() && filter.getToDate().isEmpty()) {
            filterView.findViewById(R.id.dot).setVisibility(View.GONE);
        }

        filterItem.setActionView(filterView);

        filterView.setOnClickListener(this::onFilterClick);

        // Only one toggle entry is added, labelled for the opposite of the current state.
        if(appConfig.canToggleBottomMenu()) {

            if(appConfig.isBottomMenuHidden()) {
                MenuItem enableItem = menu.add(getString(R.string.enable_menu));
                enableItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                enableItem.setOnMenuItemClickListener(this::onEnableOption);
            }
            else {
                MenuItem disableItem = menu.add(getString(R.string.disable_menu));
                disableItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                disableItem.setOnMenuItemClickListener(this::onDisableOption);
            }

        }

        return true;
    }

    private void onAccountSelected(AdapterView adapterView, View view, int i, long l) {
        // Position 0 is the "All" entry and clears the key; position 2, for example, selects
        // accounts.get(1).
        filter.setKey(i == 0 ? "" : ((ListItem) accounts.get(i - 1)).getId());
    }

    /**
     * Only the first value from the date picker is put into the field; month and day are not used.
     */
    private void onAccountDatePicked(TextInputEditText textField, String year, String month, String day) {
        setTextKeepingCursor(textField, year);
    }

    private void onDateIconClick(TextInputEditText textField, View view) {
        showDatePicker(textField, (year, month, day) -> onAccountDatePicked(textField, year, month, day));
    }

    /**
     * Runs from the sheet's on-show listener, so the inflated view already has its measured
     * height.
     */
    private void initFilterDialog(View view, DialogInterface dialog) {

        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);

        if(bottomSheet != null) {
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height equal to the full content height makes the sheet open fully rather
            // than partly collapsed.
            bottomSheetBehavior.setPeekHeight(view.getHeight());
        }

        AutoCompleteTextView accountSelect = view.findViewById(R.id.account_name_select); // Choose Account
        TextInputEditText tin = view.findViewById(R.id.tin);
        TextInputEditText fromDate = view.findViewById(R.id.from_date); // From Date
        TextInputEditText toDate = view.findViewById(R.id.to_date); // To Date

        // The end icon belongs to the TextInputLayout two parents above the field, so the icon,
        // not the field itself, opens the picker.
        TextInputLayout dateSelect = (TextInputLayout) tin.getParent().getParent();
        dateSelect.setEndIconOnClickListener(view1 -> onDateIconClick(tin, view1));

        // The fields are prefilled before the watchers are attached further down, so filling them
        // does not write back into the filter.
        accountSelect.setText(filter.getName());
        tin.setText(filter.getSid());
        fromDate.setText(filter.getFromDate());
        toDate.setText(filter.getToDate());

        if(!accounts.isEmpty()) {

            // The list is one longer than accounts because index 0 holds the localised "All"
            // label.
            String[] list = new String[accounts.size() + 1];

            list[0] = getString(R.string.all);

            for(int i = 0; i < accounts.size(); i++) {
                list[i + 1] = ((ListItem) accounts.get(i)).getName();
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, list);
            accountSelect.setAdapter(arrayAdapter);

            accountSelect.setOnItemClickListener((adapterView, view1, i, l) -> onAccountSelected(adapterView, view1, i, l));
        }
        else {
            ((LinearLayout) accountSelect.getParent().getParent().getParent()).setVisibility(View.GONE);
        }

        fromDate.setOnClickListener(new DatePickerClickListener(fromDate, getResources().getString(R.string.from_date)));
        toDate.setOnClickListener(new DatePickerClickListener(toDate, getResources().getString(R.string.to_date)));

        // Apply button click
        view.findViewById(R.id.apply).setOnClickListener(v -> onApplyFilter(dialog, v));

        // Reset button click
        view.findViewById(R.id.reset).setOnClickListener(v -> onResetFilter(dialog, v));

        // Attached last, so only user edits from here on update the shared filter.
        accountSelect.addTextChangedListener(new FilterTextWatcher(nameExtra));
        tin.addTextChangedListener(new FilterTextWatcher(sidExtra));
        fromDate.addTextChangedListener(new FilterTextWatcher(fromDateExtra));
        toDate.addTextChangedListener(new FilterTextWatcher(toDateExtra));

    }

    /**
     * The filter is applied by restarting the activity: its values go into the current intent's
     * extras, and onCreate builds a new filter and new tabs from them.
     */
    private void onApplyFilter(DialogInterface dialog, View v) {
        dialog.dismiss();

        Intent intent = getIntent();
        intent.putExtra("animation", "");
        intent.putExtra(keyExtra, filter.getKey());
        intent.putExtra(nameExtra, filter.getName());
        intent.putExtra(sidExtra, filter.getSid());
        intent.putExtra(fromDateExtra, filter.getFromDate());
        intent.putExtra(toDateExtra, filter.getToDate());

        startActivity(intent);
        finish();
    }

    /**
     * Empty strings for every extra give the same result as a first launch with the filter cleared
     * and no dot on the filter action.
     */
    private void onResetFilter(DialogInterface dialog, View v) {
        dialog.dismiss();

        Intent intent = getIntent();
        intent.putExtra("animation", "");
        intent.putExtra(keyExtra, "");
        intent.putExtra(nameExtra, "");
        intent.putExtra(sidExtra, "");
        intent.putExtra(fromDateExtra, "");
        intent.putExtra(toDateExtra, "");

        startActivity(intent);
        finish();
    }

    /**
     * A new sheet is inflated on each open; the field setup waits for the on-show callback in
     * initFilterDialog.
     */
    private void showFilterSheet() {

        View bottomSheetLayout = View.inflate(context, R.layout.layout_filter, null);

        TextView title = bottomSheetLayout.findViewById(R.id.title);
        title.setText(R.string.filter);

        BottomSheetDialog bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(bottomSheetLayout);
        bottomSheet.setOnShowListener(dialogInterface -> initFilterDialog(bottomSheetLayout, dialogInterface));
        bottomSheet.show();

    }

    /**
     * Updates the bottom menu from a JSON response. On success with a successful bottom_menu
     * section, its results are saved to preferences for later launches and applied now. On a
     * top-level success without that, the saved menu is removed. A missing key or bad JSON raises
     * JSONException, which is ignored and leaves everything unchanged.
     */
    public void applyCustomBottomMenu(String result) {
        try {

            JSONObject returnedData = new JSONObject(result);

            if(returnedData.getBoolean("success")) {

                if(returnedData.has("bottom_menu") && returnedData.getJSONObject("bottom_menu").getBoolean("success")) {

                    JSONObject bottomMenu = returnedData.getJSONObject("bottom_menu").getJSONObject("results");

                    appConfig.getPrefs().edit().putString("custom_bottom_menu", bottomMenu.toString()).apply();

                    BottomMenuBuilder.apply(context, bottomNav, bottomMenu);

                }
                else {
                    appConfig.getPrefs().edit().remove("custom_bottom_menu").apply();
                }

            }

        }
        catch (JSONException ignored) {}
    }

    /**
     * Opens the details screen using only the invoice id, started from the clicked view's context.
     */
    public void openTransactionDetails(View view, Invoice invoice) {
        Intent intent = new Intent(view.getContext(), TransactionDetailsActivity.class);
        intent.putExtra("id", invoice.getId());
        view.getContext().startActivity(intent);
    }

}
