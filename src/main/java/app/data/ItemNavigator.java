/*
 * Routes taps to screens. openTarget chooses, for a ListItem, between a list dialog of its
 * children, SubcategoryActivity in list or grid mode, an order screen built from its product id,
 * and an external link. navigateByMenuItem handles bottom-navigation taps and picks a slide
 * direction from the tab order home, transactions, balance, favorites, account. For the account
 * tab it may instead show a bottom dialog of extra entries read from the stored custom_bottom_menu
 * JSON. Taps in that dialog dismiss it and go back through openItem.
 */
package app.data;

import app.dialog.DialogBuilder;

import app.dialog.ListDialog;

import app.config.AppPrefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.w38s.AccountActivity;
import com.w38s.BalanceActivity;
import com.w38s.FavoritesActivity;
import com.w38s.HomeActivity;
import com.w38s.R;
import com.w38s.SubcategoryActivity;
import com.w38s.TransactionsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ListItem;

import app.ui.adapter.ProductListAdapter;

abstract public class ItemNavigator {

    /**
     * The slide direction is left when coming from any of the four tabs before account; from any
     * other activity no animation extra is set.
     */
    private static void startAccountActivity(Context context, String activityName) {
        Intent accountIntent = new Intent(context, AccountActivity.class);

        if (activityName.equals(HomeActivity.class.getName()) ||
                activityName.equals(TransactionsActivity.class.getName()) ||
                activityName.equals(BalanceActivity.class.getName()) ||
                activityName.equals(FavoritesActivity.class.getName())) {
            accountIntent.putExtra("animation", "left");
        }

        context.startActivity(accountIntent);
    }

    /**
     * Dismisses the dialog before navigating. openItem then passes isCircleIcon as false, however
     * the dialog rendered its icons.
     */
    private static void onDialogItemClick(AlertDialog dlg, Activity activity, int position, ListItem item) {
        dlg.dismiss();
        openItem(activity, false, item);
    }

    private static void bindDialogClicks(ProductListAdapter adapter, AlertDialog dlg, Activity activity, DialogInterface d) {
        // Only the tapped item is used; the position is passed along but not acted on.
        adapter.setListener((pos, item) -> onDialogItemClick(dlg, activity, pos, item));
    }

    /**
     * Uses showListItem false, so the order screen receives no icon or title extras.
     */
    public static void openItem(Activity activity, boolean isCircleIcon, ListItem item) {
        openTarget(activity, isCircleIcon, item, false);
    }

    /**
     * The checks are ordered: child items win over categories, categories over grid categories,
     * and only an item with none of them reaches the url test.
     */
    public static void openTarget(Activity activity, boolean isCircleIcon, ListItem item, boolean showListItem) {
        if (item.getItems() != null && !item.getItems().isEmpty()) {
            // If we have items, we'll open a list dialog
            new ListDialog.Builder(activity, item.getName(), item.getItems(), isCircleIcon).create().show();
        } else {
            Intent subcategoriesIntent;

            if (item.getCategories() != null && !item.getCategories().isEmpty()) {
                // Step 1. If we have categories, we'll open a subcategory activity
                subcategoriesIntent = new Intent(activity, SubcategoryActivity.class);
                subcategoriesIntent.putExtra("title", item.getName());
                subcategoriesIntent.putExtra("categories", item.getCategories());
            } else if (item.getGridCategories() != null && !item.getGridCategories().isEmpty()) {
                // Step 2. If we have grid categories, we'll open a subcategory activity in
                // grid mode.
                subcategoriesIntent = new Intent(activity, SubcategoryActivity.class);
                subcategoriesIntent.putExtra("title", item.getName());
                subcategoriesIntent.putExtra("categories", item.getGridCategories());
                subcategoriesIntent.putExtra("type", "grid");
            } else {
                // Step 3. If we don't have a url (or categories, or grid categories),
                // we'll open a follow-up activity
                if (item.getUrl().isEmpty()) {
                    AppPrefs settings = AppPrefs.getInstance(activity);
                    // The order activity's intent comes from AppPrefs rather than a fixed class.
                    Intent intent = settings.newOrderIntent();

                    intent.putExtra("attr_circle_icon", isCircleIcon);

                    if (showListItem) {
                        intent.putExtra("attr_icon",  item.getIcon());
                        intent.putExtra("attr_title", item.getName());
                    }

                    if (item.getBackgroundColor() != null && !item.getBackgroundColor().isEmpty()) {
                        intent.putExtra("attr_background_color", item.getBackgroundColor());
                    }

                    // "12/3" gives product_id "12" and int provider_id 3, while "12/3;4" gives the
                    // string provider_ids "3;4". A second part without ';' that is not numeric
                    // makes parseInt throw NumberFormatException.
                    if (item.getProductId().contains("/")) {
                        String[] split = item.getProductId().split("/");
                        intent.putExtra("product_id", split[0]);

                        if (split[1].contains(";")) {
                            intent.putExtra("provider_ids", split[1]);
                        } else {
                            intent.putExtra("provider_id", Integer.parseInt(split[1]));
                        }
                    } else {
                        intent.putExtra("product_id", item.getProductId());
                    }

                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity
                    // and finishes the activities above it.
                    activity.startActivity(intent
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    return;
                } else {
                    AppPrefs settings = AppPrefs.getInstance(activity);
                    settings.openLink(item.getUrl());
                    return;
                }
            }

            // Step 4. If we have a subcategory activity, we'll start it.
            subcategoriesIntent.putExtra("circle_icon", isCircleIcon);
            subcategoriesIntent.putExtra("animation", "left");
            activity.startActivity(subcategoriesIntent);
        }
    }

    /**
     * Only entries from index 5 on become dialog items, and entry 4 supplies the title, so a menu
     * of five or fewer entries shows nothing. layout_type defaults to grid and span_count to 3.
     */
    private static void showMenuDialog(Activity activity, JSONObject config) throws JSONException {
        @SuppressLint("InflateParams") View dialogView = View.inflate(activity, R.layout.dialog_bottom_menu, null);
        JSONArray menu = config.getJSONArray("menu");

        if (menu.length() <= 5) {
            return;
        }

        String layoutType = config.has("layout_type") ? config.getString("layout_type") : "grid";
        int spanCount = config.has("span_count") ? config.getInt("span_count") : 3;

        RecyclerView rvMenu = dialogView.findViewById(R.id.rv_menu);

        if (layoutType.equals("list")) {
            rvMenu.setLayoutManager(new LinearLayoutManager(activity));
        } else {
            rvMenu.setLayoutManager(new GridLayoutManager(activity, spanCount));
        }

        rvMenu.setItemAnimator(new DefaultItemAnimator());

        ProductListAdapter adapter = new ProductListAdapter(layoutType, spanCount, AppPrefs.getInstance(activity).isDarkMode());
        rvMenu.setAdapter(adapter);

        String menuTitle = activity.getString(R.string.title_menu);

        for(int i = 0; i < menu.length(); i ++) {
            // With a 7-entry menu, entry 4's text replaces the title_menu default and entries 5
            // and 6 become the two items.
            if (i == 4) {
                menuTitle = menu.getJSONObject(i).getString("text");
            }

            if (i < 5) {
                continue;
            }

            adapter.addItem(ListItem.fromJson(menu.getJSONObject(i)));
        }

        TextView tvMenuTitle = dialogView.findViewById(R.id.tv_title);
        tvMenuTitle.setText(menuTitle);

        // The title is shown unless show_title is present and explicitly false.
        if (config.has("show_title") && !config.getBoolean("show_title")) {
            dialogView.findViewById(R.id.tv_title).setVisibility(View.GONE);
        } else {
            ((TextView) dialogView.findViewById(R.id.tv_title)).setText(menuTitle);
        }

        DialogBuilder builder = new DialogBuilder(activity);
        builder.setView(dialogView);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Anchors the dialog to the bottom of the screen. The window background is made
        // transparent further down, so only the inflated layout is drawn.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        // Click handling is attached once the dialog is shown, so that a tap can dismiss this
        // dialog instance.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                bindDialogClicks(adapter, dialog, activity, d);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * The animation is right when moving to an earlier tab and left when moving to a later one;
     * tapping the current tab sends no animation extra. The account branch never sets intent, so
     * the final block does nothing for it.
     */
    public static void navigateByMenuItem(Activity activity, MenuItem menuItem) {
        Intent intent = null;
        String className = activity.getClass().getName();

        if (menuItem.getItemId() == R.id.menu_home) {
            intent = new Intent(activity, HomeActivity.class);

            if (className.equals(TransactionsActivity.class.getName()) ||
                    className.equals(BalanceActivity.class.getName()) ||
                    className.equals(FavoritesActivity.class.getName()) ||
                    className.equals(AccountActivity.class.getName())) {
                intent.putExtra("animation", "right");
            }
        } else if (menuItem.getItemId() == R.id.menu_transactions) {
            intent = new Intent(activity, TransactionsActivity.class);

            if (className.equals(HomeActivity.class.getName())) {
                intent.putExtra("animation", "left");
            } else if(className.equals(BalanceActivity.class.getName()) ||
                    className.equals(FavoritesActivity.class.getName()) ||
                    className.equals(AccountActivity.class.getName())) {
                intent.putExtra("animation", "right");
            }
        } else if (menuItem.getItemId() == R.id.menu_balance) {
            intent = new Intent(activity, BalanceActivity.class);

            if (className.equals(AccountActivity.class.getName()) ||
                    className.equals(FavoritesActivity.class.getName())) {
                intent.putExtra("animation", "right");
            } else if (className.equals(HomeActivity.class.getName()) ||
                    className.equals(TransactionsActivity.class.getName()) ) {
                intent.putExtra("animation", "left");
            }
        } else if (menuItem.getItemId() == R.id.menu_favorites) {
            intent = new Intent(activity, FavoritesActivity.class);

            if (className.equals(AccountActivity.class.getName())) {
                intent.putExtra("animation", "right");
            } else if (className.equals(HomeActivity.class.getName()) ||
                    className.equals(TransactionsActivity.class.getName()) ||
                    className.equals(BalanceActivity.class.getName())) {
                intent.putExtra("animation", "left");
            }
        } else if (menuItem.getItemId() == R.id.menu_account) {
            // custom_bottom_menu takes over the account tab. With more than five entries it opens
            // the extra-menu dialog; otherwise the fifth entry's url is opened. A menu with fewer
            // than five entries, or with missing keys, throws JSONException; this is swallowed and
            // falls through to AccountActivity, as a missing config does.
            String rawConfig = AppPrefs.getInstance(activity).getPrefs().getString("custom_bottom_menu", null);

            if (rawConfig != null) {
                try {
                    JSONObject config = new JSONObject(rawConfig);
                    JSONArray menu = config.getJSONArray("menu");

                    if (menu.length() > 5) {
                        showMenuDialog(activity, config);
                    } else {
                        AppPrefs settings = AppPrefs.getInstance(activity);
                        settings.openLink(menu.getJSONObject(4).getString("url"));
                    }

                    return;
                } catch (JSONException ignored) {

                }
            }

            startAccountActivity(activity, className);
        }

        if (intent != null) {
            // The home screen is started without clearing the back stack
            if (menuItem.getItemId() != R.id.menu_home) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            activity.startActivity(intent);
        }
    }
}
