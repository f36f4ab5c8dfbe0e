/*
 * Lets the user make a deposit: it shows a form, checks the amount against terms fetched from the
 * server, submits it, and lists past deposits page by page under the form. loadData sends one
 * "get" request that always carries a history page; the first call also asks for deposit terms and
 * balance, which fill depositTerms, the payment dropdown and the toolbar balance. page, totalPages
 * and loading are shared by both scroll listeners and the request callbacks, so a page is
 * requested only after the previous request ends. Pull to refresh restarts the activity.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;
import app.config.DepositItemMapper;
import app.config.DepositTerms;
import app.config.PaymentMethod;
import app.data.ApiClient;
import app.ui.adapter.DepositAdapter;

import app.widget.LoadingDialog;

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
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity extends BaseActivity {
    TextInputEditText amountInput;
    AutoCompleteTextView paymentInput;
    MaterialButton submitButton;
    SwipeRefreshLayout refreshLayout;
    ProgressBar loadingBar;
    DepositAdapter historyAdapter;
    MenuItem balanceItem;
    String balanceText;
    ApiClient apiClient;
    DepositTerms depositTerms;
    int balance;
    /**
     * Index into both paymentNames and depositTerms' payment list; they line up because
     * populatePayments adds names in payment order. Stays 0 until the user picks from the
     * dropdown.
     */
    int selectedPosition = 0;
    ArrayList paymentNames;
    /**
     * page is the last history page requested, starting at 1; totalPages is set from each history
     * reply, so while it is 0 the scroll checks never ask for more.
     */
    int page = 1;
    int totalPages = 0;

    /**
     * Starts true so neither scroll listener requests a page before the first load ends; set true
     * when a page is requested and false when its reply or error arrives.
     */
    boolean loading = true;
    /**
     * Extra items past the last visible position that still count as reaching the end of the list
     * in onScrollChanged.
     */
    int prefetchThreshold = 1;
    /**
     * firstVisibleItem holds the adapter's item count, not a position; both are refreshed each
     * time the bottom is reached.
     */
    int firstVisibleItem = 0, lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An external deposit page replaces this screen when configured
        String url = (String) appSession.getConfigValue("deposit_url", "");
        if (!url.isEmpty()) {
            // finish and return stop onCreate before setContentView, so none of the view fields
            // are assigned on this path.
            appSession.openLink(url);
            finish();
            return;
        }
        setContentView(R.layout.deposit_v3);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        amountInput = findViewById(R.id.amount_input_edittext);
        // The watcher regroups the digits on every edit.
        amountInput.addTextChangedListener(createAmountWatcher());
        paymentInput = findViewById(R.id.payments_actv);
        submitButton = findViewById(R.id.btn_deposit);
        loadingBar = findViewById(R.id.loadingBar);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A pull restarts the activity instead of reloading in place.
        refreshLayout.setOnRefreshListener(this::reloadActivity);
        paymentNames = new ArrayList<>();
        apiClient = new ApiClient(this);
        historyAdapter = new DepositAdapter();
        NestedScrollView nestedScrollView = findViewById(R.id.scrollview);
        RecyclerView recyclerView = findViewById(R.id.recyclervew);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(historyAdapter);
        // The RecyclerView sits inside the NestedScrollView, so reaching the end of the list is
        // detected from the outer view's scroll events.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(layoutManager, nestedScrollView, v, scrollX, scrollY, oldScrollX, oldScrollY));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load more while the list is too short to fill the scroll view
                if (page < totalPages && !loading) {
                    if (recyclerView.getHeight() <= nestedScrollView.getHeight()) {
                        // loading is set before the post so later scroll events do not queue a
                        // second fetch for the same page.
                        loading = true;
                        loadingBar.setVisibility(View.VISIBLE);
                        loadingBar.post(() -> loadNextPage(nestedScrollView));
                    }
                }
            }
        });
        // First call: page is 1 and depositTerms is null, so terms, balance and history page 1 are
        // all requested.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If the balance reply came before the menu was built, its text is used at once; otherwise
        // a placeholder title is shown and loadData sets it later.
        balanceItem = balanceText != null ? menu.add(balanceText) : menu.add(R.string.balance);
        balanceItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        balanceItem.setCheckable(false);
        return super.onCreateOptionsMenu(menu);
    }

    private void onScrollChanged(LinearLayoutManager layoutManager, NestedScrollView nestedScrollView, NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Reached the bottom of the scroll view
        if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
            firstVisibleItem = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (page < totalPages && !loading) {
                // Example: with 10 items and item 9 last visible, 10 <= 9 + 1 holds and the next
                // page loads; with item 7 last visible, 10 <= 8 fails.
                if (firstVisibleItem <= (lastVisibleItem + prefetchThreshold)) {
                    loading = true;
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.post(() -> loadNextPage(nestedScrollView));
                }
            }
        }
    }

    private TextWatcher createAmountWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detach while reformatting so setText does not re-trigger this watcher
                amountInput.removeTextChangedListener(this);
                try {
                    // Every non-digit is dropped, so adding a 6 to "12.345" gives "12.3456",
                    // reduced to "123456", which the Indonesian locale groups with dots as
                    // "123.456".
                    String numericValue = s.toString().replaceAll("\\D", "");
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(new Locale("in", "ID"));
                    formatter.applyPattern("#,##0.###");
                    // An emptied field gives "", parseLong throws and the catch leaves the text
                    // unchanged; a digit string beyond the long range ends the same way.
                    String formatted = formatter.format(Long.parseLong(numericValue));
                    amountInput.setText(formatted);
                    if (amountInput.getText() != null) {
                        // setText puts the cursor at the start, so it is moved back to the end for
                        // the next keystroke.
                        amountInput.setSelection(amountInput.getText().length());
                    }
                } catch (NumberFormatException e) {
                }
                // Reattached after every edit, including when parsing failed.
                amountInput.addTextChangedListener(this);
            }
        };
    }

    private void onSubmitClicked(View view) {
        submitDeposit();
    }

    /**
     * Checks run in a fixed order; each failure shows one dialog and returns: deposits allowed,
     * payments present, amount entered, payment chosen, amount parses, overall min and max, step
     * multiple, then the chosen method's own limits. depositTerms is set here because the button
     * gets its listener only in populatePayments.
     */
    private void submitDeposit() {
        if (!depositTerms.isAllowDeposit()) {
            String message = (String) appSession.getConfigValue("deposit_closed_message", getString(R.string.deposit_info_close));
            // A configured but empty closed message falls back to the built-in text.
            ErrorDialogHelper.showErrorDialog(context, message.isEmpty() ? getString(R.string.deposit_info_close) : message, false);
            return;
        }
        if (paymentNames.isEmpty()) {
            ErrorDialogHelper.showErrorDialog(context, getString(R.string.please_contact_admin), false);
            return;
        }
        if (amountInput.getText() == null || amountInput.getText().length() == 0) {
            ErrorDialogHelper.showErrorDialog(context, getString(R.string.deposit_min_max).replace("{MIN}", appSession.formatCurrency(depositTerms.getMin())).replace("{MAX}", appSession.formatCurrency(depositTerms.getMax())), false);
            return;
        }
        if (paymentInput.getText() == null || paymentInput.getText().toString().isEmpty()) {
            ErrorDialogHelper.showErrorDialog(context, "Silakan pilih pembayaran.", false);
            return;
        }
        // Keeps only digits, undoing the watcher's grouping; this digit string is what gets sent
        // as the amount.
        String amountText = amountInput.getText().toString().replaceAll("\\D", "");
        long amount;
        try {
            amount = Long.parseLong(amountText);
        } catch (NumberFormatException e) {
            ErrorDialogHelper.showErrorDialog(context, getString(R.string.deposit_min_max).replace("{MIN}", appSession.formatCurrency(depositTerms.getMin())).replace("{MAX}", appSession.formatCurrency(depositTerms.getMax())), false);
            return;
        }
        if (amount < depositTerms.getMin() || amount > depositTerms.getMax()) {
            ErrorDialogHelper.showErrorDialog(context, getString(R.string.deposit_min_max).replace("{MIN}", appSession.formatCurrency(depositTerms.getMin())).replace("{MAX}", appSession.formatCurrency(depositTerms.getMax())), false);
            return;
        }
        // The amount must be a multiple of the configured step
        if ((amount / depositTerms.getMultiple()) * depositTerms.getMultiple() != amount) {
            // Example: with a step of 1000, 25500 / 1000 is 25 in integer division, 25 * 1000 is
            // 25000, not 25500, so this dialog shows.
            ErrorDialogHelper.showErrorDialog(context, getString(R.string.deposit_multiple).replace("{AMOUNT}", appSession.formatCurrency(depositTerms.getMultiple())), false);
            return;
        }
        // If the user never picked from the list, this is the first method.
        PaymentMethod payment = (PaymentMethod) depositTerms.getPayments().get(selectedPosition);
        // A payment maximum of 0 means no upper limit
        if (amount < payment.getMin() || (amount > payment.getMax() && payment.getMax() != 0)) {
            // With no upper limit the message variant without a maximum is chosen.
            int stringRes = payment.getMax() == 0 ? R.string.deposit_payment_min_max_infinity : R.string.deposit_payment_min_max;
            ErrorDialogHelper.showErrorDialog(context, getString(stringRes).replace("{PAYMENT}", payment.getName()).replace("{MIN}", appSession.formatCurrency(payment.getMin())).replace("{MAX}", appSession.formatCurrency(payment.getMax())), false);
            return;
        }
        // Not cancelable, so the form stays blocked until the request ends; both callbacks dismiss
        // it first.
        LoadingDialog dialog = new LoadingDialog.Builder(context).setMessage(getString(R.string.loading_deposit_submit)).setCancelable(false).build();
        dialog.show();
        Map params = appSession.buildRequestParams();
        // The amount goes as the digits-only string and the payment as the method's id, not its
        // name.
        params.put("amount", amountText);
        params.put("payment", payment.getId());
        apiClient.request(appSession.buildApiUrl("deposit"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // success false shows the message with the helper's flag true; success true
                    // but status false shows it with the flag false; only both true continue.
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getBoolean("status")) {
                            Intent intent = new Intent(context, DepositDetailsActivity.class);
                            // The new deposit's id from results is passed as the "id" extra; this
                            // activity is not finished and stays on the back stack.
                            intent.putExtra("id", jsonObject.getJSONObject("results").getInt("id"));
                            startActivity(intent);
                        } else {
                            ErrorDialogHelper.showErrorDialog(context, jsonObject.getString("message"), false);
                        }
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, jsonObject.getString("message"), true);
                    }
                } catch (JSONException e) {
                    // A reply missing any read key, or not JSON, shows the parser's message.
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override
            public void onError(String errorMessage) {
                dialog.dismiss();
                ErrorDialogHelper.showErrorDialog(context, errorMessage, false);
            }
        });
    }

    /**
     * Called whenever a reply carries deposit_terms, which loadData requests only while
     * depositTerms is null; until it runs the submit button has no listener.
     */
    private void populatePayments() {
        for (int i = 0; i < depositTerms.getPayments().size(); i++) {
            paymentNames.add(((PaymentMethod) depositTerms.getPayments().get(i)).getName());
        }
        paymentInput.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, paymentNames));
        paymentInput.setOnItemClickListener((parent, view, position, id) -> onPaymentSelected(parent, view, position, id));
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
    }

    private void onPaymentSelected(AdapterView parent, View view, int position, long id) {
        // position counts rows of the list as currently filtered by the typed text, so indexOf
        // maps the clicked name back to its place in the full list; two methods with the same name
        // both map to the first.
        selectedPosition = paymentNames.indexOf(paymentInput.getAdapter().getItem(position));
    }

    private void loadData() {
        // Disabled during the request; both callbacks enable it again.
        refreshLayout.setEnabled(false);
        Map params = appSession.buildRequestParams();
        // Terms and balance are only fetched on the first load
        if (depositTerms == null) {
            params.put("requests[0]", "deposit_terms");
            params.put("requests[1]", "balance");
        }
        // Every call asks for one history page, the current value of page.
        params.put("requests[deposit_history][page]", String.valueOf(page));
        apiClient.request(appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The shimmer placeholder covers only the first page; later pages show loadingBar.
                if (page == 1) {
                    ((ShimmerFrameLayout) findViewById(R.id.shimmerFrameLayout)).stopShimmer();
                    findViewById(R.id.shimmerViewContainer).setVisibility(View.GONE);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // Present only when it was requested; any missing key in it throws
                        // JSONException, which the catch below reports, leaving depositTerms
                        // partly filled.
                        if (jsonObject.has("deposit_terms")) {
                            JSONObject termsObject = jsonObject.getJSONObject("deposit_terms").getJSONObject("results");
                            depositTerms = new DepositTerms();
                            depositTerms.setAllowDeposit(termsObject.getBoolean("allow_deposit"));
                            depositTerms.setMin(termsObject.getLong("min"));
                            depositTerms.setMax(termsObject.getLong("max"));
                            depositTerms.setMultiple(termsObject.getLong("multiple"));
                            JSONObject daysObject = termsObject.getJSONObject("days");
                            DepositTerms.DepositDays days = new DepositTerms.DepositDays();
                            days.setSunday(daysObject.getString("sun"));
                            days.setMonday(daysObject.getString("mon"));
                            days.setTuesday(daysObject.getString("tue"));
                            days.setWednesday(daysObject.getString("wed"));
                            days.setThursday(daysObject.getString("thu"));
                            days.setFriday(daysObject.getString("fri"));
                            days.setSaturday(daysObject.getString("sat"));
                            depositTerms.setDays(days);
                            JSONArray paymentsArray = termsObject.getJSONArray("payments");
                            ArrayList paymentsList = new ArrayList();
                            // Kept in server order, which selectedPosition relies on.
                            for (int i = 0; i < paymentsArray.length(); i++) {
                                JSONObject paymentObject = paymentsArray.getJSONObject(i);
                                PaymentMethod paymentMethod = new PaymentMethod();
                                paymentMethod.setId(paymentObject.getString("id"));
                                paymentMethod.setName(paymentObject.getString("name"));
                                paymentMethod.setRate(paymentObject.getInt("rate"));
                                paymentMethod.setRound(paymentObject.getInt("round"));
                                paymentMethod.setMin(paymentObject.getInt("min"));
                                paymentMethod.setMax(paymentObject.getInt("max"));
                                paymentMethod.setTemplate(paymentObject.getString("template"));
                                paymentsList.add(paymentMethod);
                            }
                            depositTerms.setPayments(paymentsList);
                            populatePayments();
                        }
                        if (jsonObject.has("balance")) {
                            // The numeric balance and its preformatted text are read from the same
                            // results object.
                            balance = jsonObject.getJSONObject("balance").getJSONObject("results").getInt("balance");
                            // balanceItem comes from onCreateOptionsMenu; a reply that comes
                            // before the menu is kept for it.
                            balanceText = jsonObject.getJSONObject("balance").getJSONObject("results").getString("balance_str");
                            if (balanceItem != null) balanceItem.setTitle(balanceText);
                        }
                        JSONObject depositHistory = jsonObject.getJSONObject("deposit_history");
                        // Refreshed on every page, so the scroll checks always use the latest
                        // count.
                        totalPages = depositHistory.getInt("pages");
                        JSONArray resultsArray = depositHistory.getJSONArray("results");
                        for (int i = 0; i < resultsArray.length(); i++) {
                            // Items are appended, never replaced, so the list grows in page order.
                            historyAdapter.addDeposit(DepositItemMapper.fromJson(context, resultsArray.getJSONObject(i)));
                        }
                        // The empty notice appears only when the first page has no items.
                        if (page == 1 && resultsArray.length() == 0) {
                            findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
                        }
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, jsonObject.getString("message"), true);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
                // Reached after success or a handled failure; clearing loading lets the next
                // scroll fetch a page.
                refreshLayout.setEnabled(true);
                loading = false;
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMessage) {
                // Both the first load and later pages clear loading, so scrolling can retry.
                loading = false;
                refreshLayout.setEnabled(true);
                if (page == 1) {
                    ((ShimmerFrameLayout) findViewById(R.id.shimmerFrameLayout)).stopShimmer();
                    findViewById(R.id.shimmerViewContainer).setVisibility(View.GONE);
                } else {
                    // The failed page is asked for again on the next scroll.
                    page--;
                }
                loadingBar.setVisibility(View.GONE);
                ErrorDialogHelper.showErrorDialog(context, errorMessage, false);
            }
        });
    }

    private void reloadActivity() {
        // Relaunching with the same intent rebuilds the screen from page 1 with fresh terms and
        // balance.
        startActivity(getIntent());
        finish();
    }

    private void loadNextPage(NestedScrollView nestedScrollView) {
        nestedScrollView.fullScroll(View.FOCUS_DOWN);
        // page is raised before loadData reads it; onError lowers it again if that request fails.
        page++;
        loadData();
    }
}
