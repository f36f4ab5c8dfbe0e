/*
 * Shows the user's saved favorite vouchers. Their ids are read from a local SQLite table, and the
 * vouchers are fetched from the server ten at a time as the page is scrolled to its end. onCreate
 * reads every id with loadFavoriteIds, then loadNextPage requests each slice and feeds the
 * adapter. onPageScrolled advances page and uses the shared loading flag so a new page is not
 * requested while one is in flight. A swiped row leaves the adapter at once, but its table row is
 * deleted only when the undo snackbar closes, through pendingDeleteId.
 */
package com.w38s;

import app.dialog.CheckoutController;
import app.dialog.ErrorDialogHelper;
import app.dialog.DialogBuilder;

import app.config.ListItem;
import app.config.Product;

import app.data.ApiClient;
import app.data.BottomMenuBuilder;
import app.data.DatabaseHelper;
import app.data.ItemNavigator;
import app.data.SwipeDecorator;
import app.data.ToastUtil;

import app.ui.adapter.VoucherListAdapter;
import theme.VoucherCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends AppBaseActivity {


    RecyclerView recyclerView;

    ApiClient api;
    ProgressBar progressBar;


    VoucherListAdapter favoritesAdapter;
    BottomNavigationView bottomMenu;
    GridLayoutManager layoutManager;
    SQLiteDatabase database;
    /**
     * Voucher id whose table row is deleted when the undo snackbar is dismissed; 0 means the
     * removal was undone or nothing is pending.
     */
    int pendingDeleteId;
    /**
     * Every favorite voucher id, in the order the favorites query returns them; pages are cut from
     * this list by position.
     */
    ArrayList voucherIds = new ArrayList();
    /**
     * Ids sent in the most recent page request; its last entry marks where the next page starts,
     * and the server response is checked against it.
     */
    ArrayList loadedIds = new ArrayList();
    /**
     * pageCount is the number of pages needed for all stored favorites, and page is the highest
     * page requested so far, starting at 1 for the first load.
     */
    int pageSize = 10;
    int page = 1;
    int pageCount = 0;
    /**
     * Set while a page request is in flight so scrolling cannot start another one; both request
     * callbacks reset it.
     */
    boolean loading = false;
    int prefetchThreshold = 1;
    /**
     * firstVisible is assigned the adapter's item count, not a position; it is compared with
     * lastVisible plus prefetchThreshold when deciding whether to load more.
     */
    int firstVisible = 0;
    int lastVisible = 0;

    private void initSwipeToDelete() {
        // Drag flags are 0, so rows cannot be reordered; swipe flags 12 combine
        // ItemTouchHelper.LEFT (4) and RIGHT (8), so a row can be swiped either way.
        ItemTouchHelper.SimpleCallback swipeTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, 12) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position is read at swipe time, so it matches the row's current
                // place after earlier removals or undos.
                FavoritesActivity.this.removeFavorite(viewHolder.getAdapterPosition(), viewHolder.itemView);
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView rv, RecyclerView.ViewHolder vh, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Paints the delete-colored background and trash icon behind the row before the
                // default drawing translates the row by dX.
                new SwipeDecorator.Builder(FavoritesActivity.this.context, canvas, rv, vh, dX, dY, actionState, isCurrentlyActive).setBackgroundColor(androidx.core.content.ContextCompat.getColor(FavoritesActivity.this.context, R.color.deleteColor)).setIconRes(R.drawable.ic_delete).build().draw();
                super.onChildDraw(canvas, rv, vh, dX, dY, actionState, isCurrentlyActive);
            }
        };
        new ItemTouchHelper(swipeTouchHelperCallback).attachToRecyclerView(this.recyclerView);
    }

    private void showClearDialog() {
        new DialogBuilder(this.context).setTitle(R.string.clear_all).setMessage(getString(R.string.clear_confirm)).setNegativeButton(R.string.cancel, (dialog, which) -> ignoreDialog(dialog, which)).setPositiveButton(R.string.confirm, (dialog, which) -> clearAllFavorites(dialog, which)).show();
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    /**
     * Deletes every row of the favorites table, then restarts this activity from its own intent so
     * the screen rebuilds from the now empty table.
     */
    private void clearAllFavorites(DialogInterface dialog, int which) {
        this.database.delete("favorites", null, null);
        ToastUtil.makeToast(this.context, getString(R.string.clear_success_message), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
        // The empty "animation" extra is added to the launching intent before the screen reopens
        // itself.
        startActivity(getIntent().putExtra("animation", ""));
        finish();
    }

    private void onNavigateBack(View v) {
        onBackPressed();
    }


    /**
     * Used by the swipe-to-refresh gesture: the activity reopens itself, so ids, pages and the
     * adapter are all rebuilt from scratch.
     */
    private void reloadFavorites() {
        startActivity(getIntent().putExtra("animation", ""));
        finish();
    }

    private void loadFavoriteIds() {
        // Rows are sorted by last_order first, and ties by newest id, which fixes the order in
        // which pages are fetched.
        Cursor cursor = this.database.rawQuery("select * from favorites order by last_order, id desc", null);
        int count = cursor.getCount();
        cursor.moveToFirst();
        // The loop is bounded by the cursor's row count, so an empty table adds nothing and leaves
        // voucherIds empty.
        for (int i = 0; i < count; i++) {
            this.voucherIds.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("voucher_id"))));
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void loadNextPage() {
        // Returns at once when there are no ids. Otherwise it picks the next slice of up to
        // pageSize ids and requests those vouchers by id. The reply's vouchers are appended to the
        // adapter.
        int startIndex = 0;
        if (this.voucherIds.isEmpty()) {
            return;
        }
        // Continue after the last id of the previous page
        if (!this.loadedIds.isEmpty()) {
            // For example, with 25 ids and a previous page of positions 0 to 9, the last loaded id
            // is at 9, so this page starts at 10.
            startIndex = this.voucherIds.indexOf(this.loadedIds.get(this.loadedIds.size() - 1)) + 1;
            this.loadedIds.clear();
        }
        int count = this.voucherIds.size();
        StringBuilder ids = new StringBuilder();
        // The loop stops at pageSize ids or at the end of the list; with 25 ids the third page
        // takes positions 20 to 24, only five ids.
        for (int i = startIndex; i < this.pageSize + startIndex; i++) {
            if (i >= count) {
                break;
            }
            if (this.loadedIds.size() >= this.pageSize) {
                break;
            }
            this.loadedIds.add((Integer) this.voucherIds.get(i));
            // Each id is prefixed by a comma, so three ids 5, 8 and 12 give the string ",5,8,12".
            ids.append(",").append(this.voucherIds.get(i));
        }
        Map params = this.appSession.buildRequestParams();

        params.put("requests[vouchers_by_id][id]", ids.toString());
        this.api.request(this.appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // The shimmer placeholder covers only the first page; later pages show the small
                // progress bar instead.
                if (FavoritesActivity.this.page == 1) {
                    ShimmerFrameLayout shimmerFl = FavoritesActivity.this.findViewById(R.id.shimmer_fl);
                    shimmerFl.stopShimmer();
                    shimmerFl.setVisibility(View.GONE);
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // The reply has two success flags: one for the whole request and one inside
                    // the vouchers_by_id section. A failure at either level shows that level's
                    // message.
                    if (json.getBoolean("success")) {
                        if (json.getJSONObject("vouchers_by_id").getBoolean("success")) {
                            JSONArray data = json.getJSONObject("vouchers_by_id").getJSONArray("results");
                            Map loadedProductsDesc = new HashMap();
                            for (int i2 = 0; i2 < data.length(); i2++) {
                                JSONObject item = data.getJSONObject(i2);
                                // A returned voucher whose id was not among the ids just requested
                                // has its row removed from the favorites table; it is still added
                                // to the list below.
                                if (!FavoritesActivity.this.loadedIds.contains(item.getInt("id"))) {
                                    FavoritesActivity.this.database.delete("favorites", "voucher_id=" + item.getInt("id"), null);
                                }
                                // Descriptions of this page are collected by id and stored in one
                                // call after the loop, and only if at least one item carried one.
                                if (item.has("description")) {
                                    loadedProductsDesc.put(String.valueOf(item.getInt("id")), item.getString("description"));
                                }
                                FavoritesActivity.this.favoritesAdapter.addVoucher(Product.fromJson(FavoritesActivity.this.context, item));
                            }
                            if (!loadedProductsDesc.isEmpty()) {
                                FavoritesActivity.this.appSession.saveVouchersDescription(loadedProductsDesc);
                            }
                        } else {
                            ErrorDialogHelper.showErrorDialog(FavoritesActivity.this.context, json.getJSONObject("vouchers_by_id").getString("message"), false);
                        }
                    } else {
                        ErrorDialogHelper.showErrorDialog(FavoritesActivity.this.context, json.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(FavoritesActivity.this.context, Objects.requireNonNull(e.getMessage()), false);
                }
                // Runs after every success path, including error dialogs and parse failures, so
                // scrolling can trigger the next page and the bottom menu slides back.
                FavoritesActivity.this.loading = false;
                FavoritesActivity.this.bottomMenu.animate().translationY(0.0f).alpha(1.0f).setListener(null);
                FavoritesActivity.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                if (FavoritesActivity.this.page == 1) {
                    ShimmerFrameLayout shimmerFl = FavoritesActivity.this.findViewById(R.id.shimmer_fl);
                    shimmerFl.stopShimmer();
                    shimmerFl.setVisibility(View.GONE);
                }
                ErrorDialogHelper.showErrorDialog(FavoritesActivity.this.context, error, false);
                FavoritesActivity.this.loading = false;
                FavoritesActivity.this.bottomMenu.animate().translationY(0.0f).alpha(1.0f).setListener(null);
                FavoritesActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
    }

    // Loads the next page once the content is scrolled to its end
    private void onPageScrolled(NestedScrollView nsv, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // True only when the scroll position equals the child's height minus the view's height,
        // that is, at the very end of the content.
        if (scrollY == nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight()) {
            this.firstVisible = this.layoutManager.getItemCount();
            this.lastVisible = this.layoutManager.findLastVisibleItemPosition();
            int i = this.page;
            // A page is fetched only if pages remain, none is loading and the list end is near.
            // For example, 10 items with last visible position 9 and threshold 1 pass, since 10 <=
            // 10.
            if (i < this.pageCount && !this.loading && this.firstVisible <= this.lastVisible + this.prefetchThreshold) {
                this.loading = true;
                // page is advanced before the request, so the callbacks see page above 1 and leave
                // the shimmer untouched.
                this.page = i + 1;
                loadNextPage();
                this.progressBar.setVisibility(View.VISIBLE);
                // Slides the bottom menu down by its own height while the page loads; the request
                // callbacks slide it back to 0.
                this.bottomMenu.animate().translationY(this.bottomMenu.getHeight()).alpha(1.0f).setListener(null);
            }
        }
    }

    /**
     * Called with the tapped "grid" item first, so that item is hidden and the "list" item shown.
     * The choice is saved in the session, and the list is rebuilt with a grid layout manager.
     */
    private boolean showGridLayout(MenuItem listItem, MenuItem gridItem, MenuItem i) {
        listItem.setVisible(false);
        gridItem.setVisible(true);
        this.appSession.setShowProductImage(true);
        ToastUtil.makeToast(this.context, getString(R.string.enabled_grid_view_message), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
        this.layoutManager = this.appSession.createLayoutManager(true);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.favoritesAdapter.setGridMode(true);
        return true;
    }

    /**
     * Mirror of showGridLayout: the tapped "list" item is hidden, the "grid" item shown, and the
     * list switches back to a single-column manager.
     */
    private boolean showListLayout(MenuItem gridItem, MenuItem listItem, MenuItem j) {
        gridItem.setVisible(false);
        listItem.setVisible(true);
        this.appSession.setShowProductImage(false);
        ToastUtil.makeToast(this.context, getString(R.string.enabled_list_view_message), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
        this.layoutManager = this.appSession.createLayoutManager(false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.favoritesAdapter.setGridMode(false);
        return true;
    }

    private boolean onClearMenuClicked(MenuItem i) {
        showClearDialog();
        return true;
    }

    /**
     * Clearing pendingDeleteId first stops the snackbar's dismiss callback from deleting the row.
     * The product is then put back at its old position.
     */
    private void undoRemove(int removedPosition, Product removedItem, View q) {
        this.pendingDeleteId = 0;
        this.favoritesAdapter.insertVoucher(removedPosition, removedItem);
    }

    /**
     * The row leaves the adapter at once, while the database row stays until the snackbar is
     * dismissed, so the undo action can restore it without touching the table.
     */
    private void removeFavorite(int removedPosition, View v) {
        final Product removedItem = this.favoritesAdapter.getVoucher(removedPosition);
        this.favoritesAdapter.removeVoucher(removedPosition);
        Snackbar snackbar = Snackbar.make(v, R.string.removed_from_favorites_message, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.undo, view -> undoRemove(removedPosition, removedItem, view));
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                // The id to delete is recorded only once the snackbar is on screen, and the bottom
                // menu is moved out of its way.
                FavoritesActivity.this.pendingDeleteId = removedItem.getId();
                FavoritesActivity.this.bottomMenu.animate().translationY(FavoritesActivity.this.bottomMenu.getHeight()).alpha(1.0f).setListener(null);
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // A pending id of 0 means the removal was undone
                if (FavoritesActivity.this.pendingDeleteId != 0) {
                    FavoritesActivity.this.database.delete("favorites", "voucher_id=" + FavoritesActivity.this.pendingDeleteId, null);
                    // When the last favorite is gone, the empty placeholder is shown; the list
                    // area itself is left as it is.
                    if (DatabaseUtils.queryNumEntries(FavoritesActivity.this.database, "favorites") == 0) {
                        FavoritesActivity.this.findViewById(R.id.empty_place_layout).setVisibility(View.VISIBLE);
                    }
                }
                FavoritesActivity.this.bottomMenu.animate().translationY(0.0f).alpha(1.0f).setListener(null);
            }
        });
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_favorites);

        // Without a stored username and token, the screen closes and opens the login screen, and
        // nothing below runs.
        if (this.appSession.getUsername().isEmpty() || this.appSession.getToken().isEmpty()) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        this.api = new ApiClient(this);
        overridePendingTransition(0, 0);
        Toolbar toolbar = findViewById(R.id.toolbar_favorite);
        setSupportActionBar(toolbar);
        DatabaseHelper dbHelper = new DatabaseHelper(this.context);
        // The page count is derived from the row count. For example, 23 favorites with pageSize 10
        // give ceil(2.3) = 3 pages.
        this.database = dbHelper.getReadableDatabase();
        long p = DatabaseUtils.queryNumEntries(this.database, "favorites");
        this.pageCount = (int) Math.ceil((double) p / this.pageSize);
        // With no favorites, the empty placeholder replaces the scrolling content. The first page
        // request still runs but returns early on the empty id list.
        if (p == 0) {
            findViewById(R.id.empty_place_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.main_content_holder).setVisibility(View.GONE);
        }
        this.bottomMenu = findViewById(R.id.bottom_navigation);
        // The bottom menu is used unless the config hides it. In that case the toolbar shows an up
        // arrow that acts as back, and the menu view is hidden.
        if (!(boolean) this.appSession.getConfigValue("hide_bottom_menu", false)) {
            final Menu menu = this.bottomMenu.getMenu();
            menu.findItem(R.id.menu_favorites).setChecked(true);
            // A menu layout cached in preferences by an earlier request is applied; if its JSON
            // cannot be parsed, the default menu is kept.
            if (this.appSession.getPrefs().getString("custom_bottom_menu", null) != null) {
                try {
                    BottomMenuBuilder.apply(this.context, this.bottomMenu, new JSONObject(this.appSession.getPrefs().getString("custom_bottom_menu", "{}")));
                } catch (JSONException ignored) {} }
            for (int m = 0; m < menu.size(); m++) {
                applyFontToMenuItem(menu.getItem(m));
            }
        } else {
            toolbar.setNavigationOnClickListener(this::onNavigateBack);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            this.bottomMenu.setVisibility(View.GONE);
        }
        this.progressBar = findViewById(R.id.progress_bar);
        SwipeRefreshLayout sr = findViewById(R.id.swipeRefreshLayout);
        sr.setOnRefreshListener(this::reloadFavorites);
        NestedScrollView nsv = findViewById(R.id.main_content_holder);
        this.recyclerView = findViewById(R.id.recyclerView);
        // The starting layout follows the saved choice of whether product images are shown, which
        // the grid and list menu items change.
        this.layoutManager = this.appSession.createLayoutManager(this.appSession.isProductImageShown());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        this.favoritesAdapter = new VoucherListAdapter(this);
        this.favoritesAdapter.setSelectionEnabled(true);
        this.favoritesAdapter.setCallback(new VoucherCallback(this));
        this.favoritesAdapter.setListener(new VoucherListAdapter.OnItemActionListener() {
            @Override
            public void onItemSelected(int i) {
                // Tapping a row opens the detail screen with that row's Product passed in the
                // intent.
                FavoritesActivity.this.startActivity(new Intent(FavoritesActivity.this.context, ProductDetailsActivity.class)
                        .putExtra("productModel", FavoritesActivity.this.favoritesAdapter.getVoucher(i)));
            }

            @Override
            public void onActionPerformed(int i) {
                // The row's action button starts checkout for that product, with phone and
                // customer id left null.
                final Product product = FavoritesActivity.this.favoritesAdapter.getVoucher(i);
                final CheckoutController checkout = new CheckoutController(FavoritesActivity.this);
                checkout.setCheckoutItem(product);
                checkout.setPhone(null);
                checkout.setCustomerId(null);
                checkout.setCheckoutListener(new CheckoutController.CheckoutListener() {
                    @Override
                    public void onTransactionComplete(int i, String jsonData) {
                        Intent i2 = new Intent(FavoritesActivity.this.context, TransactionDetailsActivity.class);
                        i2.putExtra("id", i);
                        if (jsonData != null) {
                            i2.putExtra("data", jsonData);
                        }
                        FavoritesActivity.this.startActivity(i2);
                        FavoritesActivity.this.finish();
                    }

                    @Override
                    public void clearNameField(TextInputEditText nameInput) {
                        // Opens the contact picker for the field; the picked value comes back
                        // through restoreNameText.
                        FavoritesActivity.this.startContactPicker(nameInput, (phone, name, label) -> restoreNameText(nameInput, phone, name, label));
                    }

                    @Override
                    public void onError(String error) {
                        ErrorDialogHelper.showErrorDialog(FavoritesActivity.this.context, error, false);
                    }

                    @Override
                    public void clearEmailField(TextInputEditText emailInput) {
                        FavoritesActivity.this.startContactPicker(emailInput, (phone, name, label) -> restoreEmailText(emailInput, phone, name, label));
                    }

                    @Override
                    public void onSubmitOrder(CheckoutController c, Map fields) {
                        c.placeOrder(fields);
                    }

                    // Both restore helpers write the picked phone value into their field; name and
                    // label are not used.
                    private void restoreNameText(TextInputEditText nameInput, String phone, String name, String label) {
                        FavoritesActivity.this.setTextKeepingCursor(nameInput, phone);
                    }

                    private void restoreEmailText(TextInputEditText emailInput, String phone, String name, String label) {
                        FavoritesActivity.this.setTextKeepingCursor(emailInput, phone);
                    }
                });
                checkout.startCheckout();
            }
        });
        this.recyclerView.setAdapter(this.favoritesAdapter);
        initSwipeToDelete();
        nsv.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onPageScrolled);
        // The ids must be in voucherIds before the first page is requested, and loading is set so
        // scrolling cannot start a second load meanwhile.
        this.loadFavoriteIds();
        this.loading = true;
        this.loadNextPage();
        Map params = this.appSession.buildRequestParams();
        // A separate request fetches the server's bottom menu layout. A successful one is cached
        // in preferences and applied at once; a reply without it clears the cache, and errors are
        // ignored.
        params.put("requests[1]", "bottom_menu");
        this.api.request(this.appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        if (json.has("bottom_menu") && json.getJSONObject("bottom_menu").getBoolean("success")) {
                            JSONObject data = json.getJSONObject("bottom_menu").getJSONObject("results");
                            FavoritesActivity.this.appSession.getPrefs().edit().putString("custom_bottom_menu", data.toString()).apply();
                            BottomMenuBuilder.apply(FavoritesActivity.this.context, FavoritesActivity.this.bottomMenu, data);
                        } else {
                            FavoritesActivity.this.appSession.getPrefs().edit().remove("custom_bottom_menu").apply();
                        }
                    }
                } catch (JSONException ignored) {}
            }

            @Override
            public void onError(String error) {}
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The grid and list entries are added only when the session allows switching, and the one
        // matching the current mode is hidden. "Clear all" is always added.
        if (this.appSession.isProductImageButtonShown()) {
            MenuItem gridMenuItem = menu.add(getString(R.string.grid_layout));
            gridMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            MenuItem listMenuItem = menu.add(getString(R.string.list_layout));
            listMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            // Each listener passes its own item first, which the layout methods hide while showing
            // the other.
            gridMenuItem.setOnMenuItemClickListener(menuItem -> showGridLayout(gridMenuItem, listMenuItem, menuItem));
            listMenuItem.setOnMenuItemClickListener(menuItem -> showListLayout(listMenuItem, gridMenuItem, menuItem));
            if (this.appSession.isProductImageShown()) {
                gridMenuItem.setVisible(false);
            } else {
                listMenuItem.setVisible(false);
            }
        }
        menu.add(getString(R.string.clear_all)).setOnMenuItemClickListener(this::onClearMenuClicked);
        return true;
    }

    public void menuClickListener(MenuItem item) {
        // Hands the tapped item to ItemNavigator to open the matching screen.
        ItemNavigator.navigateByMenuItem(this, item);
    }
}
