/*
 * Shows a paged list of vouchers whose ids arrive in the "product" extra, fetching their details
 * from the "get" endpoint at most pageSize ids per request. onCreate parses the ids, computes the
 * page count and loads the first page. Later pages load when the nested scroll view reaches its
 * bottom; isLoading, currentPage and lastLoadedIndex track progress, and the error path rolls them
 * back so the same batch can be retried. Tapping an item opens its details, and its action runs a
 * CheckoutController whose listener places the order, fills fields from the contact picker and
 * opens the finished transaction. A menu switches between grid and list and stores the choice in
 * the session.
 */
package com.w38s;

import app.dialog.CheckoutController;
import app.dialog.ErrorDialogHelper;

import app.config.Product;

import app.data.ApiClient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.adapter.VoucherListAdapter;

/**
 * User will see list of products and can view details of a product as well as place order.
 */
public class ProductChoicesActivity extends ContactPickerActivity {
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    VoucherListAdapter adapter;
    ApiClient apiClient;
    /**
     * Id strings parsed from the "product" extra, in display order; slices of this list define
     * each request.
     */
    List voucherIds;

    /**
     * Number of ids in the latest request; the error path subtracts it to move lastLoadedIndex
     * back.
     */
    int batchCount = 0;
    /**
     * Index of the last id sent. The next batch starts right after it, but a value of 0 or less
     * makes the next batch start at index 0.
     */
    int lastLoadedIndex = 0;
    int pageSize = 10;
    /**
     * 1-based number of the latest requested page; incremented before a scroll-triggered load and
     * decremented if that load fails.
     */
    int currentPage = 1;
    int pageCount = 0;
    boolean isLoading = false;
    /**
     * Loads start once the adapter's item count is at most the last visible position plus this
     * value.
     */
    int prefetchThreshold = 1;
    /**
     * onScrollChanged assigns the adapter's item count to firstVisibleItem and the last visible
     * position to lastVisibleItem.
     */
    int firstVisibleItem = 0, lastVisibleItem = 0;

    private static void scrollNestedViewDown(NestedScrollView nestedScrollView) {
        nestedScrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void onScrollChanged(NestedScrollView nestedScrollView, NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // True only when the scroll view is at its very bottom: scrollY equals content height
        // minus viewport height.
        if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
            firstVisibleItem = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Example: with 10 items loaded and position 9 visible, 10 <= 9 + 1 holds. Then, if
            // more pages remain and no request is in flight, the next page loads.
            if (currentPage < pageCount && !isLoading && firstVisibleItem <= lastVisibleItem + prefetchThreshold) {
                // Set before the request so further scroll events cannot start a second load; both
                // callbacks clear it.
                isLoading = true;
                currentPage++;

                ProgressBar progressBar = findViewById(R.id.progressProductChoices);
                progressBar.setVisibility(View.VISIBLE);
                // Posted so the scroll runs after the progress bar is laid out, leaving it visible
                // at the bottom.
                progressBar.post(() -> scrollNestedViewDown(nestedScrollView));

                loadVouchers();
            }
        }
    }

    private boolean showGridLayout(MenuItem showList, MenuItem showGrid, MenuItem item) {
        // The choice is stored in the session, so onCreate and onCreateOptionsMenu read it back
        // through isProductImageShown.
        appSession.setShowProductImage(true);
        // A new layout manager replaces the field, so later scroll checks query the one currently
        // attached.
        layoutManager = appSession.createLayoutManager(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setGridMode(true);
        showList.setVisible(true);
        showGrid.setVisible(false);
        return true;
    }

    private boolean showListLayout(MenuItem showList, MenuItem showGrid, MenuItem item) {
        appSession.setShowProductImage(false);
        layoutManager = appSession.createLayoutManager(false);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setGridMode(false);
        showList.setVisible(false);
        showGrid.setVisible(true);
        return true;
    }

    private void loadVouchers() {
        // Reset per call, so after the loop it holds only this batch's size.
        batchCount = 0;

        if (voucherIds.size() == 0) return;

        // Example with 25 ids and pageSize 10: calls cover indices 0 to 9, then 10 to 19, then 20
        // to 24.
        int startIndex = (lastLoadedIndex > 0 ? lastLoadedIndex + 1 : 0);
        int endIndex = startIndex + pageSize;
        int voucherIdsSize = voucherIds.size();
        StringBuilder vouchers = new StringBuilder();

        // Stops at pageSize ids or at the end of the list, whichever comes first.
        for (int i = startIndex; i < endIndex && i < voucherIdsSize && batchCount < pageSize; i++) {
            batchCount++;
            lastLoadedIndex = i;
            // Builds a comma-joined id string with a leading comma, for example ",7,8,9".
            vouchers.append(",").append(voucherIds.get(i));
        }

        Map<String, String> params = appSession.buildRequestParams();
        params.put("requests[vouchers_by_id][id]", vouchers.toString());

        apiClient.request(appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getBoolean("success")) {
                        if (jsonResponse.getJSONObject("vouchers_by_id").getBoolean("success")) {
                            JSONArray results = jsonResponse.getJSONObject("vouchers_by_id").getJSONArray("results");
                            // Descriptions keyed by the voucher id as a string; only results that
                            // carry "description" are added.
                            Map<String, String> voucherDesc = new HashMap<>();

                            for (int i = 0; i < results.length(); i++) {
                                JSONObject productModel = results.getJSONObject(i);

                                if (productModel.has("description")) {
                                    voucherDesc.put(String.valueOf(productModel.getInt("id")), productModel.getString("description"));
                                }

                                // Each result becomes a Product appended to the adapter, so pages
                                // accumulate in order below earlier ones.
                                Product item = Product.fromJson(context, productModel);
                                adapter.addVoucher(item);
                            }

                            // Saved once per batch, and only when at least one result had a
                            // description.
                            if (voucherDesc.size() > 0) {
                                appSession.saveVouchersDescription(voucherDesc);
                            }
                        } else {
                            ErrorDialogHelper.showErrorDialog(context, jsonResponse.getJSONObject("vouchers_by_id").getString("message"), false);
                        }
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, jsonResponse.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }

                // Runs after the try/catch, so a parse error also clears isLoading and hides the
                // progress bar.
                isLoading = false;
                // The shimmer placeholder covers only the first load, so it is hidden only for
                // page 1.
                if (currentPage == 1) {
                    ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.shimmerLayoutProduct);
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                }
                findViewById(R.id.progressProductChoices).setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                // Rolls back this batch: after loading 10 to 19 (lastLoadedIndex 19, batchCount
                // 10) it returns to 9, so a retry resends 10 to 19.
                lastLoadedIndex = lastLoadedIndex - batchCount;

                if (currentPage == 1) {
                    ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.shimmerLayoutProduct);
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                }
                // Undoes the increment made in onScrollChanged, so the same page is requested on
                // the next bottom scroll.
                currentPage--;

                ErrorDialogHelper.showErrorDialog(context, error, false);
                isLoading = false;
                findViewById(R.id.progressProductChoices).setVisibility(View.GONE);
            }
        });
    }

    private void reloadActivity() {
        // Pull-to-refresh restarts the screen with the same extras, so paging state and the list
        // start over.
        startActivity(getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are needed: "title" for the toolbar and "product" for the ids.
        if (getIntent().getStringExtra("title") != null && getIntent().getStringExtra("product") != null) {
            // We have everything we need to show product page and place order.
            setContentView(R.layout.activity_product_choices);

            Toolbar toolbar = findViewById(R.id.toolbar_top_bar);
            toolbar.setTitle(getIntent().getStringExtra("title"));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            String product = getIntent().getStringExtra("product");
            // The extra holds a list in "[a, b, c]" form; strip the brackets and split it into ids.
            voucherIds = Arrays.asList(product.substring(1, product.length() - 1).split(", "));
            // Rounded up so a partial last page counts: 25 ids at 10 per page gives 3.
            pageCount = (int) Math.ceil((double) voucherIds.size() / pageSize);
            apiClient = new ApiClient(this);

            SwipeRefreshLayout swipe_layout = findViewById(R.id.swipe_layout);
            // The swipe layout is never told to stop refreshing because the activity is replaced
            // instead.
            swipe_layout.setOnRefreshListener(this::reloadActivity);

            NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
            recyclerView = findViewById(R.id.listProductChoices);
            layoutManager = appSession.createLayoutManager(appSession.isProductImageShown());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new VoucherListAdapter(this);
            adapter.setListener(new VoucherListAdapter.OnItemActionListener() {
                @Override
                public void onItemSelected(int position) {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    // The selected Product object itself is passed to the details screen.
                    intent.putExtra("productModel", adapter.getVoucher(position));
                    startActivity(intent);
                }

                @Override
                public void onActionPerformed(int position) {
                    // Each tap builds a new controller for the tapped voucher; phone and customer
                    // id start as null.
                    CheckoutController checkoutController = new CheckoutController(ProductChoicesActivity.this);
                    checkoutController.setCheckoutItem(adapter.getVoucher(position));
                    checkoutController.setPhone(null);
                    checkoutController.setCustomerId(null);

                    checkoutController.setCheckoutListener(new CheckoutController.CheckoutListener() {
                        @Override
                        public void onError(String message) {
                            ErrorDialogHelper.showErrorDialog(context, message, false);
                        }

                        @Override
                        public void onTransactionComplete(int transactionId, String data) {
                            // After a completed order the transaction screen opens with the id and
                            // optional data, and this list closes.
                            Intent intent = new Intent(context, TransactionDetailsActivity.class);
                            intent.putExtra("id", transactionId);
                            if (data != null) {
                                intent.putExtra("data", data);
                            }
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onSubmitOrder(CheckoutController checkoutController, Map params) {
                            // The controller hands the collected order parameters back, and this
                            // listener sends them through the same controller.
                            checkoutController.placeOrder(params);
                        }

                        @Override
                        public void clearEmailField(TextInputEditText textInput) {
                            // Opens the contact picker for this field and writes the picked
                            // contact's phone into it.
                            startContactPicker(textInput, (phone, name, label) -> applyEmailSuggestion(textInput, phone, name, label));
                        }

                        @Override
                        public void clearNameField(TextInputEditText textInput) {
                            // Like clearEmailField, this writes the picked phone value, not the
                            // name, into the field.
                            startContactPicker(textInput, (phone, name, label) -> applyNameSuggestion(textInput, phone, name, label));
                        }

                        private void applyEmailSuggestion(TextInputEditText textInput, String phone, String name, String label) {
                            setTextKeepingCursor(textInput, phone);
                        }

                        private void applyNameSuggestion(TextInputEditText textInput, String phone, String name, String label) {
                            setTextKeepingCursor(textInput, phone);
                        }
                    });

                    checkoutController.startCheckout();
                }
            });
            recyclerView.setAdapter(adapter);

            // Auto load vouchers when need!
            nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(nestedScrollView, v, scrollX, scrollY, oldScrollX, oldScrollY));

            // Load vouchers!
            loadVouchers();
        } else {
            // Without the extras no layout is set and the screen is left at once.
            onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The List and Grid items are added only when the session allows the switch, and only the
        // one for the other layout is visible.
        if (appSession.isProductImageButtonShown()) {
            MenuItem showList = menu.add(getString(R.string.list));
            showList.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

            MenuItem showGrid = menu.add(getString(R.string.grid));
            showGrid.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

            if (appSession.isProductImageShown()) { // Hide 'List'
                showList.setVisible(false);
            } else { // Hide 'Grid'
                showGrid.setVisible(false);
            }

            // Each handler gets the items as (grid item, list item); the first parameter is shown
            // and the second hidden, so a tap hides the tapped item and shows the other one.
            showList.setOnMenuItemClickListener(item -> showGridLayout(showGrid, showList, item));
            showGrid.setOnMenuItemClickListener(item -> showListLayout(showGrid, showList, item));
        }

        return super.onCreateOptionsMenu(menu);
    }
}
