/*
 * Runs the home screen, made up of a side drawer, a bottom navigation bar and a vertical list of
 * sections that SectionRenderer draws from a main page layout cached in preferences. onCreate
 * wires up the views and result launchers. loadHomeContent then renders the cached layout and
 * refreshes account data, or fetches the full home data when the cache is empty or unreadable;
 * that fetch stores the new layout and calls loadHomeContent again. loadTopMenu adds the header
 * section before the other sections are rendered, so later refreshes replace index 0. The
 * pendingRequest field tells the shared result callbacks which request they are answering.
 */
package com.w38s;

import app.config.ActionSection;
import app.config.PermissionConfig;

import app.data.ApiClient;
import app.data.BottomMenuBuilder;
import app.data.ItemNavigator;
import app.data.ToastUtil;
import app.data.WebAppBridge;

import app.dialog.CheckoutController;
import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;
import app.dialog.PinDialogHelper;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.TermsDialog;
import app.dialog.WebPageDialog;

import app.home.AccountMenu;
import app.home.BannerSection;
import app.home.BannerSlider;
import app.home.GridSection;
import app.home.HeaderBinder;
import app.home.HomeLayout;

import app.ui.adapter.SectionRenderer;

import app.widget.LoadingDialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the drawer's fixed items itself. Links added by buildNavigationMenu consume
 * their own clicks and so bypass this listener.
 */
public class HomeActivity extends ContactPickerActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The first back press sets this flag and resetExitFlag clears it 2000 ms later. A second
     * press while it is true exits the app.
     */
    boolean exitPending = false;
    /**
     * Holds notificationRequestCode (0) while the notification permission request runs and
     * LOCATION_REQUEST_CODE (21) after location settings are opened; it starts at -1.
     * handlePermissionResults and onLocationPermissionResult branch on it.
     */
    int pendingRequest = -1;
    /**
     * This item is created hidden in onCreateOptionsMenu, with a custom action view.
     */
    MenuItem actionMenuItem;

    ActivityResultLauncher<Intent> locationSettingsLauncher;
    Toolbar toolbar;
    AppBarLayout appBar;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout toolbarContainer;
    ApiClient requestClient;
    /**
     * Seeded from cached preferences in onCreate and overwritten by AccountRefreshCallback after
     * each successful refresh.
     */
    TextView userNameView;
    TextView userEmailView;
    ActivityResultLauncher<String[]> notificationPermissionLauncher;
    /**
     * loadHomeContent replaces this with a fresh renderer on each call, so section indexes start
     * again at 0 every time.
     */
    SectionRenderer contentBuilder;
    /**
     * Read once from config in onCreate. When true, every onResume except the first one after
     * creation reloads account data.
     */
    boolean autoRefresh;
    /**
     * This is set before super.onCreate so that the onResume right after creation skips the
     * account fetch, which loadHomeContent has already sent.
     */
    boolean skipNextResume;
    /**
     * Location rules from the permission checker: the message for GPS being off, the message for a
     * denied permission, and whether the home page requires location. When it is required,
     * declining exits the app.
     */
    PermissionConfig.LocationPermission settingsHolder;
    private void setupHeader() {
    }
    /**
     * True when a background image from preferences was drawn. It is passed to the account header
     * as its transparent flag.
     */
    boolean hasBackgroundImage = false;
    /**
     * The drawer's menu, kept so that buildNavigationMenu can add and remove links after creation.
     */
    Menu navigationMenu;
    final int LOCATION_REQUEST_CODE = 21;
    final int SETTINGS_REQUEST_CODE = 22;
    BottomNavigationView bottomNavigation;
    /**
     * Rebuilds the section list from scratch by clearing the container and creating a new
     * renderer. The top menu section is added first, and then either the cached main page is
     * rendered or a full fetch is started. fetchHomeData calls this method again once it has
     * stored a non-empty layout.
     */
    private void loadHomeContent() {
        LinearLayout contentLayout = findViewById(R.id.fl_content);
        contentLayout.removeAllViews();
        // This listener receives events from checkout forms inside rendered sections. It lets them
        // fill fields from the contact picker, report errors and open the transaction result.
        contentBuilder = new SectionRenderer(HomeActivity.this, contentLayout, new CheckoutController.CheckoutListener() {
            @Override
            public void clearNameField(TextInputEditText nameField) {
                startContactPicker(nameField, (phone, name, label) -> clearName(nameField, phone, name, label));
            }

            @Override
            public void clearEmailField(TextInputEditText emailField) {
                startContactPicker(emailField, (phone, name, label) -> clearEmail(emailField, phone, name, label));
            }

            @Override
            public void onError(String errorMessage) {
                ErrorDialogHelper.showErrorDialog(context, errorMessage, false);
            }

            @Override
            public void onTransactionComplete(int transactionId, String error) {
                // The transaction id is always passed on. The error text goes in the data extra
                // only when it is non-null.
                Intent intent = new Intent(context, TransactionDetailsActivity.class);
                intent.putExtra("id", transactionId);
                if (error != null) {
                    intent.putExtra("data", error);
                }
                startActivity(intent);
                // Finishing here means that pressing back from the details screen does not return
                // to this instance of the home screen.
                finish();
            }

            @Override
            public void onSubmitOrder(CheckoutController controller, Map params) {
                controller.placeOrder(params);
            }

            // For both the name and the email field, the phone number from the picked contact is
            // written into the field, and the cursor position is kept.
            private void clearName(TextInputEditText editText, String phone, String name, String label) {
                setTextKeepingCursor(editText, phone);
            }

            private void clearEmail(TextInputEditText editText, String phone, String name, String label) {
                setTextKeepingCursor(editText, phone);
            }
        });
        // The renderer must be created before the top menu is loaded, because loadTopMenu adds its
        // section through contentBuilder.
        contentBuilder.setListener(webAppBridge);
        // Added before renderSections so the header occupies index 0, which is the index that
        // loadTopMenu(true) later replaces.
        loadTopMenu(false);
        try {
            // Examples: a cached "[]" triggers a full fetch, and unparseable text goes through the
            // catch block to the same fetch. A non-empty array is drawn immediately and only the
            // account data is refreshed.
            JSONArray sections = new JSONArray(appPrefs.getMainPage());
            if (sections.length() == 0) {
                fetchHomeData();
            } else {
                contentBuilder.renderSections(sections);
                // Passing false marks this as a fresh load, so the request may include the
                // privacy_policy and payments sections.
                fetchAccountData(false);
            }
        } catch (JSONException ignored) {
            fetchHomeData();
        }
    }

    /**
     * Checks whether the GPS provider is on. If it is, the page that reports location is loaded.
     * If it is off, a non-cancelable dialog offers settings; returning from settings re-runs this
     * check through onLocationPermissionResult, so the dialog returns until GPS is on or the user
     * cancels.
     */
    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service this method does nothing, so neither the dialog nor the
        // location page appears.
        if (locationManager != null) {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                String locationPopup = settingsHolder.getGpsInactiveMessage();
                View layout = View.inflate(context, R.layout.layout_location, null);
                TextView time = layout.findViewById(R.id.time);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // FROM_HTML_MODE_LEGACY is only available from API 24; older devices use the
                    // single-argument form.
                    time.setText(Html.fromHtml(locationPopup, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    time.setText(Html.fromHtml(locationPopup));
                }
                // Taps on links inside the message are routed through createLinkTouchListener.
                time.setOnTouchListener(createLinkTouchListener(time));
                new DialogBuilder(context)
                        .setCancelable(false)
                        .setTitle(R.string.alert)
                        .setView(layout)
                        .setNegativeButton(R.string.cancel, (di, which) -> exitOnCancel(di, which))
                        .setPositiveButton(R.string.pengaturan, (di, which) -> openLocationSettings(di, which))
                        .show();
            } else {
                loadLocationWebView();
            }
        }
    }

    /**
     * Requests products, the main page layout, both menus and config in one call, then caches each
     * part. The request keys use sparse indexes (0, 1, 4, 7, 8), which the server receives as
     * named slots. This method also serves pull-to-refresh, so both outcomes stop the refresh
     * spinner.
     */
    private void fetchHomeData() {
        Map<String, String> params = appPrefs.buildRequestParams();
        params.put("requests[0]", "products");
        params.put("requests[1]", "main_page");
        params.put("requests[4]", "bottom_menu");
        params.put("requests[7]", "top_menu_v5");
        params.put("requests[8]", "config");
        requestClient.request(
                appPrefs.buildApiUrl("get"),
                params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String result) {
                        swipeRefresh.setRefreshing(false);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getBoolean("success")) {
                                // config and products are stored before the menus, so later steps
                                // read the refreshed values.
                                appPrefs.saveConfig(json);
                                JSONArray products = json.getJSONObject("products").getJSONArray("results");
                                appPrefs.setProducts(products);
                                if (json.has("other_menu")) {
                                    appPrefs.getPrefs().edit().putString("other_menu", json.getJSONObject("other_menu").getJSONArray("results").toString()).apply();
                                }
                                if (!json.has("top_menu_v5") || !json.getJSONObject("top_menu_v5").getBoolean("success")) {
                                    appPrefs.getPrefs().edit().remove("custom_top_menu_v5").apply();
                                } else {
                                    appPrefs.getPrefs().edit().putString("custom_top_menu_v5", json.getJSONObject("top_menu_v5").getJSONObject("results").toString()).apply();
                                }
                                appPrefs.getPrefs().edit().remove("custom_top_menu_v4").apply();
                                appPrefs.getPrefs().edit().remove("custom_top_menu_v3").apply();
                                appPrefs.getPrefs().edit().remove("custom_top_menu_v2").apply();
                                appPrefs.getPrefs().edit().remove("custom_top_menu").apply();
                                // This mirrors AccountRefreshCallback: a missing or failed
                                // bottom_menu only clears the cache, and the bar is redrawn only
                                // when the menu JSON has changed.
                                if (!json.has("bottom_menu") || !json.getJSONObject("bottom_menu").getBoolean("success")) {
                                    appPrefs.getPrefs().edit().remove("custom_bottom_menu").apply();
                                } else {
                                    JSONObject menu = json.getJSONObject("bottom_menu").getJSONObject("results");
                                    if (!appPrefs.getPrefs().getString("custom_bottom_menu", "").equals(menu.toString())) {
                                        appPrefs.getPrefs().edit().putString("custom_bottom_menu", menu.toString()).apply();
                                        BottomMenuBuilder.apply(context, findViewById(R.id.bottom_navigation), menu);
                                    }
                                }
                                JSONArray mainPageArray = json.getJSONObject("main_page").getJSONArray("results");
                                // An empty main_page result keeps the current screen and its
                                // cached layout instead of drawing an empty list.
                                if (mainPageArray.length() > 0) {
                                    appPrefs.setMainPage(json.getJSONObject("main_page").getJSONArray("results"));
                                    loadHomeContent();
                                }
                            } else {
                                // When the server reports failure, its own message is shown. A
                                // parse error shows the exception text, or the internal error
                                // string when that text is null.
                                ErrorDialogHelper.showErrorDialog(context, json.getString("message"), true);
                            }
                        } catch (JSONException e) {
                            ErrorDialogHelper.showErrorDialog(context, e.getMessage() != null ? e.getMessage() : getString(R.string.internal_error), false);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        swipeRefresh.setRefreshing(false);
                        ErrorDialogHelper.showErrorDialog(context, errorMessage != null ? errorMessage : getString(R.string.internal_error), false);
                    }
                });
    }

    /**
     * Wraps the given view in a non-cancelable bottom sheet, so back and outside taps do not close
     * it. Only the sheet's own buttons can dismiss it.
     */
    private BottomSheetDialog createBottomSheet(View view) {
        BottomSheetDialog bsd = new BottomSheetDialog(context);
        bsd.setContentView(view);
        bsd.setCancelable(false);
        // The buttons and peek height are set once the dialog is showing, because the view's
        // measured height is only known after layout.
        bsd.setOnShowListener(dialogInterface ->
                setupBottomSheetButtons(view, dialogInterface));
        return bsd;
    }

    /**
     * Fetches the privacy policy and shows it in the web dialog with its close option. The
     * configured privacy_url is opened instead when the reply has no policy, cannot be parsed or
     * the request fails; a reply whose success flag is false shows nothing.
     */
    private void showPrivacyPolicy() {
        Map<String, String> params = appPrefs.buildRequestParams();
        LoadingDialog loadingDialog = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.please_wait))
                .setCancelable(false)
                .build();
        params.put("requests[0]", "privacy_policy");
        loadingDialog.show();
        requestClient.request(
                appPrefs.buildApiUrl("get"),
                params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String result) {
                        loadingDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getBoolean("success")) {
                                if (json.has("privacy_policy")) {
                                    showWebDialog(json.getJSONObject("privacy_policy").getString("content"), false);
                                } else {
                                    appPrefs.openLink(appPrefs.getConfigValue("privacy_url", "privacy-policy").toString());
                                }
                            }
                        } catch (JSONException e) {
                            appPrefs.openLink(appPrefs.getConfigValue("privacy_url", "privacy-policy").toString());
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        loadingDialog.dismiss();
                        appPrefs.openLink(appPrefs.getConfigValue("privacy_url", "privacy-policy").toString());
                    }
                });
    }

    /**
     * Records the request before launching, so onLocationPermissionResult knows to re-check GPS
     * when the settings screen returns.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        pendingRequest = LOCATION_REQUEST_CODE;
        locationSettingsLauncher.launch(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Cancelling the GPS dialog exits the app only when the home page requires location; otherwise
     * the dialog simply closes.
     */
    private void exitOnCancel(DialogInterface dialog, int which) {
        if (settingsHolder.getHomePage().isRequired()) {
            ExitActivity.exitApp(context);
        }
    }

    private void dismissAndExit(DialogInterface dialog, View v) {
        dialog.dismiss();
        ExitActivity.exitApp(context);
    }

    /**
     * Agreeing stops future account requests from asking for privacy_policy and payments, because
     * fetchAccountData checks this flag.
     */
    private void dismissAndHidePrivacy(DialogInterface dialog, View v) {
        dialog.dismiss();
        appPrefs.getPrefs().edit().putBoolean("show_privacy_policy", false).apply();
    }

    /**
     * The cancel button exits the app and the agree button records consent. Clearing
     * FLAG_DIM_BEHIND keeps the screen behind undimmed, and setting the peek height to the content
     * height opens the sheet at full content height.
     */
    private void setupBottomSheetButtons(View view, DialogInterface dialogInterface) {
        view.findViewById(R.id.cancel_button)
                .setOnClickListener(v -> dismissAndExit(dialogInterface, v));
        view.findViewById(R.id.agree_button)
                .setOnClickListener(v -> dismissAndHidePrivacy(dialogInterface, v));
        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
        if (d.getWindow() != null) {
            d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet)
                    .setPeekHeight(view.getHeight());
        }
    }

    private void resetExitFlag() {
        exitPending = false;
    }

    /**
     * The activity result itself is ignored. Only the pending request code decides whether GPS is
     * checked again.
     */
    private void onLocationPermissionResult(ActivityResult result) {
        if (pendingRequest == LOCATION_REQUEST_CODE) {
            checkGpsEnabled();
        }
    }

    /**
     * Opens this app's notification settings in a new task. The package is given both as the plain
     * app_package extra and as Settings.EXTRA_APP_PACKAGE, and the uid as app_uid.
     */
    private void openNotificationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    /**
     * While the notification prompt is showing, the screen is kept on at full brightness.
     * requireNonNull throws if the dialog has no window.
     */
    private static void configureDialogWindow(androidx.appcompat.app.AlertDialog dialog, DialogInterface di) {
        Objects.requireNonNull(dialog.getWindow()).addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.screenBrightness = 1.0f;
        dialog.getWindow().setAttributes(lp);
    }

    private void exitOnLocationCancel(DialogInterface dialog, int which) {
        if (settingsHolder.getHomePage().isRequired()) {
            ExitActivity.exitApp(context);
        }
    }

    /**
     * Opens this app's details page in settings, kept out of history and recents. When location is
     * required the app then exits at once, so the user comes back through a fresh start.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        if (settingsHolder.getHomePage().isRequired()) {
            ExitActivity.exitApp(context);
        }
    }

    /**
     * Handles every result from the shared permission launcher. When pendingRequest equals
     * notificationRequestCode, a denied notification permission leads to a settings prompt.
     * Otherwise the result for ACCESS_FINE_LOCATION is processed: a grant goes on to the GPS
     * check, and a denial shows the rejection message or exits when location is required.
     */
    private void handlePermissionResults(Map permissions) {
        if (pendingRequest == notificationRequestCode) {
            // Boolean.FALSE.equals is false for a missing key, so a result without the
            // notification permission shows no dialog.
            if (Boolean.FALSE.equals(permissions.get(Manifest.permission.POST_NOTIFICATIONS))) {
                DialogBuilder dialog = new DialogBuilder(context);
                dialog.setTitle(getString(R.string.notification_permission_title));
                dialog.setCancelable(false);
                // The {APP_NAME} placeholder in the message is replaced with the app's label.
                dialog.setMessage(getString(R.string.notification_permission_message).replace("{APP_NAME}", getString(R.string.app_name)));
                dialog.setNegativeButton(R.string.pengaturan, (di, which) -> openNotificationSettings(di, which));
                dialog.setPositiveButton(R.string.lewati, (di, which) -> ignoreDialog(di, which));
                androidx.appcompat.app.AlertDialog createdDialog = dialog.create();
                createdDialog.setOnShowListener(di -> configureDialogWindow(createdDialog, di));
                createdDialog.show();
            }
        } else {
            // Entries for permissions other than fine location are skipped.
            for (Map.Entry<String, Boolean> entry : ((Set<Map.Entry<String, Boolean>>) permissions.entrySet())) {
                if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (!entry.getValue()) {
                        String locationAlert = settingsHolder.getRejected();
                        // When the rejection message is empty, no dialog appears: the app exits if
                        // location is required and otherwise carries on.
                        if (!locationAlert.isEmpty()) {
                            View layout = View.inflate(context, R.layout.layout_location, null);
                            TextView time = layout.findViewById(R.id.time);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                time.setText(Html.fromHtml(locationAlert, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                time.setText(Html.fromHtml(locationAlert));
                            }
                            time.setOnTouchListener(createLinkTouchListener(time));
                            new DialogBuilder(context)
                                    .setCancelable(false)
                                    .setTitle(R.string.location_disabled)
                                    .setView(layout)
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> exitOnLocationCancel(dialog, which))
                                    .setPositiveButton(R.string.settings, (dialog, which) -> openAppSettings(dialog, which))
                                    .show();
                        } else if (settingsHolder.getHomePage().isRequired()) {
                            ExitActivity.exitApp(context);
                        }
                    } else {
                        checkGpsEnabled();
                    }
                }
            }
        }
    }

    /**
     * Returning true consumes the click, so onNavigationItemSelected does not run for this item.
     * The drawer therefore has to be closed here.
     */
    private boolean onMenuUrlClicked(String url, MenuItem item) {
        appPrefs.openLink(appPrefs.ensureAbsoluteUrl(url));
        DrawerLayout drawerLayout0 = findViewById(R.id.drawer);
        drawerLayout0.closeDrawer(8388611);
        return true;
    }

    /**
     * This works the same way for links added to the other_menu group.
     */
    private boolean onDrawerUrlClicked(String url, MenuItem item) {
        appPrefs.openLink(appPrefs.ensureAbsoluteUrl(url));
        DrawerLayout drawerLayout0 = findViewById(R.id.drawer);
        drawerLayout0.closeDrawer(8388611);
        return true;
    }

    /**
     * Shows server-supplied HTML in a non-cancelable bottom sheet. With disableClose true, both
     * buttons stay: cancel exits the app and agree records consent. With false, only a full-width
     * agree button labelled with R.string.lewati remains. The agree button becomes enabled only
     * after the page finishes loading.
     */
    final void showWebDialog(String html, boolean disableClose) {
        View view = View.inflate(context, R.layout.bottomsheet_portrait, null);
        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.terms_of_services);
        WebView webView = view.findViewById(R.id.wv);
        if (!disableClose) {
            view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
            MaterialButton bt = view.findViewById(R.id.agree_button);
            bt.setText(R.string.lewati);
            bt.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
        }
        view.findViewById(R.id.reload).setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true blocks every navigation, so links inside the policy page do not
                // load in this view.
                return true;
            }

            @Override
            public void onPageFinished(WebView loadedView, String url) {
                view.findViewById(R.id.agree_button).setEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On a load error of the page itself the WebView is hidden. The agree button stays
                // disabled unless onPageFinished still runs.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.GONE);
                }
            }
        });
        webView.getSettings().setUserAgentString("WebView");
        appPrefs.loadHtmlContent(this, webView, html, webAppBridge);
        // The button starts disabled so consent cannot be given before onPageFinished runs.
        view.findViewById(R.id.agree_button).setEnabled(false);
        BottomSheetDialog bsd = createBottomSheet(view);
        bsd.show();
    }

    /**
     * Shared by all instances and compared with pendingRequest. Its value 0 differs from the
     * initial -1 and from 21.
     */
    static int notificationRequestCode = 0;

    /**
     * Adds server-defined links to the drawer. An empty array leaves the drawer untouched.
     * Otherwise earlier dynamic links are removed first, so repeated refreshes do not duplicate
     * them. An item labelled like the contact entry re-targets the existing contact item to its
     * URL instead of adding a new one. A JSONException stops the loop and keeps the items added so
     * far.
     */
    final void buildNavigationMenu(JSONArray menuItems) {
        if (menuItems.length() > 0) {
            navigationMenu.removeGroup(R.id.other_menu);
            try {
                BottomMenuBuilder bmb = new BottomMenuBuilder(context);
                for (int i = 0; i < menuItems.length(); i++) {
                    JSONObject item = menuItems.getJSONObject(i);
                    String sRef = item.getString("url");
                    String sLabel = item.getString("label");
                    if (sLabel.equals(getString(R.string.contact_us))) {
                        MenuItem contactItem = navigationMenu.findItem(R.id.menu_nav_ca);
                        contactItem.setOnMenuItemClickListener(clickedItem -> onMenuUrlClicked(sRef, clickedItem));
                        applyFontToMenuItem(contactItem);
                    } else {
                        MenuItem sm = navigationMenu.add(R.id.other_menu, Menu.NONE, Menu.NONE, sLabel);
                        // The icon is looked up by the label text, not by the URL.
                        sm.setIcon(bmb.getIcon(sLabel));
                        sm.setOnMenuItemClickListener(clickedItem -> onDrawerUrlClicked(sRef, clickedItem));
                        applyFontToMenuItem(sm);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    final void refreshDrawerHeader() {
        ActionSection.refresh(context);
    }

    /**
     * The v5 header is preferred. When there is no cached v5 entry or it cannot be used, the
     * simple account header is shown in the same slot.
     */
    final void loadTopMenu(boolean replace) {
        boolean v5Loaded = applyTopMenuV5(replace);
        if (!v5Loaded) {
            updateAccountHeader(replace);
        }
    }

    /**
     * Builds the header section from the cached top_menu_v5 JSON and returns true once it is
     * added. It returns false without adding anything when the cache is missing, when content.menu
     * is not an object, or after a JSONException, which also shows an error toast. The default app
     * bar is made visible first, so every false path leaves the standard toolbar in place.
     */
    private boolean applyTopMenuV5(boolean replace) {
        appBar.setVisibility(View.VISIBLE);
        toolbarContainer.setVisibility(View.GONE);
        if (!appPrefs.getPrefs().contains("custom_top_menu_v5")) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(appPrefs.getPrefs().getString("custom_top_menu_v5", "{}"));
            HomeLayout.HomeData res = new HomeLayout.HomeData();
            JSONObject contentObject = json.getJSONObject("content");
            // A content.menu that is missing or not an object rejects the whole v5 layout. A
            // missing content key throws and takes the catch path.
            if (!contentObject.has("menu") || (!(contentObject.get("menu") instanceof JSONObject))) {
                return false;
            }
            res.cardSection.listSection = GridSection.GridData.fromJson(contentObject.get("menu"));
            if (json.has("toolbar")) {
                if (!(json.get("toolbar") instanceof JSONObject)) {
                    res.header = null;
                } else {
                    JSONObject toolbar = json.getJSONObject("toolbar");
                    res.header.root = toolbarContainer;
                    res.header.backgroundColor = toolbar.getString("background_color");
                    res.header.backgroundImageUrl = toolbar.getString("logo");
                    res.header.title.text = toolbar.getJSONObject("title").getString("text");
                    res.header.title.textColor = toolbar.getJSONObject("title").getString("text_color");
                    res.header.subtitle.text = toolbar.getJSONObject("subtitle").getString("text");
                    res.header.subtitle.textColor = toolbar.getJSONObject("subtitle").getString("text_color");
                    // A button array becomes icon buttons with no text button. A single object
                    // becomes one text button. Any other value clears both. A missing key clears
                    // only the icon buttons.
                    if (!toolbar.has("button")) {
                        res.header.buttons = null;
                    } else if (toolbar.get("button") instanceof JSONArray) {
                        JSONArray btnArray = toolbar.getJSONArray("button");
                        for (int j = 0; j < btnArray.length(); j++) {
                            HeaderBinder.HeaderData.HeaderButton btn = new HeaderBinder.HeaderData.HeaderButton();
                            btn.iconUrl = btnArray.getJSONObject(j).getString("icon");
                            btn.link = btnArray.getJSONObject(j).getString("url");
                            btn.visible = btnArray.getJSONObject(j).getBoolean("show_badge");
                            btn.buttonColor = btnArray.getJSONObject(j).getString("background_color");
                            btn.iconColor = btnArray.getJSONObject(j).getString("badge_color");
                            res.header.buttons.add(btn);
                        }
                        res.header.textButton = null;
                    } else if (toolbar.get("button") instanceof JSONObject) {
                        res.header.buttons = null;
                        JSONObject btn = toolbar.getJSONObject("button");
                        res.header.textButton.text = btn.getString("label");
                        res.header.textButton.link = btn.getString("url");
                        res.header.textButton.iconUrl = btn.getString("icon");
                        res.header.textButton.iconPosition = btn.getString("icon_position");
                        if (btn.has("colors")) {
                            JSONObject colors = btn.getJSONObject("colors");
                            // Color keys that are absent become empty strings rather than staying
                            // unset.
                            res.header.textButton.colors.backgroundColor = colors.has("background") ? colors.getString("background") : "";
                            res.header.textButton.colors.strokeColor = colors.has("stroke") ? colors.getString("stroke") : "";
                            res.header.textButton.colors.textColor = colors.has("text") ? colors.getString("text") : "";
                        }
                    } else {
                        res.header.buttons = null;
                        res.header.textButton = null;
                    }
                    appBar.setVisibility(View.GONE);
                    toolbarContainer.setVisibility(View.VISIBLE);
                }
            } else {
                res.header = null;
            }
            // A top-level banner takes precedence and has no menu. Otherwise a top_content object
            // supplies an optional background color, banner and menu. Anything else leaves both
            // null.
            if (json.has("banner")) {
                res.bannerSection.bannerData = BannerSlider.BannerConfig.fromJson(json.getJSONObject("banner"));
                res.bannerSection.listSection = null;
            } else if ((!json.has("top_content")) || (!(json.get("top_content") instanceof JSONObject))) {
                res.bannerSection.bannerData = null;
                res.bannerSection.listSection = null;
            } else {
                JSONObject topContent = json.getJSONObject("top_content");
                if (topContent.has("background_color")) {
                    res.bannerSection.backgroundColor = topContent.getString("background_color");
                }
                res.bannerSection.bannerData = topContent.has("banner") && (topContent.get("banner") instanceof JSONObject) ? BannerSlider.BannerConfig.fromJson(topContent.getJSONObject("banner")) : null;
                if (topContent.has("menu") && (topContent.get("menu") instanceof JSONObject)) {
                    res.bannerSection.listSection = GridSection.GridData.fromJson(topContent.get("menu"));
                } else {
                    res.bannerSection.listSection = null;
                }
            }
            if (contentObject.has("background_color")) {
                res.cardSection.cardBackgroundColor = contentObject.getString("background_color");
            }
            if (contentObject.has("border_color")) {
                res.cardSection.strokeColor = contentObject.getString("border_color");
            }
            if (contentObject.has("divider_color")) {
                res.cardSection.dividerColor = contentObject.getString("divider_color");
            }
            // The first object among headline, top_menu and headline_menu is used. For example,
            // content holding top_menu and headline_menu objects uses top_menu.
            JSONObject menuCardObject = contentObject.has("headline") && (contentObject.get("headline") instanceof JSONObject)
                    ? contentObject.getJSONObject("headline")
                    : (contentObject.has("top_menu") && (contentObject.get("top_menu") instanceof JSONObject)
                    ? contentObject.getJSONObject("top_menu")
                    : (contentObject.has("headline_menu") && (contentObject.get("headline_menu") instanceof JSONObject)
                    ? contentObject.getJSONObject("headline_menu") : null));
            if (menuCardObject != null) {
                res.cardSection.menu = HomeLayout.HomeData.CardSection.MenuSection.fromJson(menuCardObject);
            } else {
                res.cardSection.menu = null;
            }
            if (contentObject.has("flash_info") && (contentObject.get("flash_info") instanceof JSONObject)) {
                res.cardSection.promo = BannerSection.BannerData.fromJson(contentObject.getJSONObject("flash_info"));
            } else {
                res.cardSection.promo = null;
            }
            // Replacing index 0 relies on loadHomeContent having added this section before the
            // others.
            if (replace) {
                contentBuilder.replaceSectionView(0, res);
            } else {
                contentBuilder.addSectionView(res);
            }
            return true;
        } catch (JSONException ignored) {
            ToastUtil.makeToast(context, "Top Menu V5 Error!", Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
        }
        return false;
    }

    /**
     * The fallback header takes its title from the cached balance string, or the login prompt
     * before any refresh has cached one. The cached unread notification count goes into the
     * balance slot and is 0 until AccountRefreshCallback stores one.
     */
    private void updateAccountHeader(boolean replace) {
        AccountMenu.AccountMenuData res = new AccountMenu.AccountMenuData();
        res.transparent = hasBackgroundImage;
        res.title = appPrefs.getPrefs().getString("balance_str", getString(R.string.login_required));
        res.balance = appPrefs.getPrefs().getInt("notification_count", 0);
        if (replace) {
            contentBuilder.replaceSectionView(0, res);
        } else {
            contentBuilder.addSectionView(res);
        }
    }

    /**
     * Shows the location WebView and loads a script that reads the device position. On success it
     * passes latitude and longitude to the page's w38s object; failure is ignored, so no
     * coordinates are sent.
     */
    private void loadLocationWebView() {
        WebView webview = findViewById(R.id.wv);
        webview.setVisibility(View.VISIBLE);
        appPrefs.configureWebView(this, webview, webAppBridge);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(
                    String origin,
                    android.webkit.GeolocationPermissions.Callback callback) {
                // Geolocation is allowed for the requesting origin without keeping the decision,
                // so the prompt runs again on the next load.
                callback.invoke(origin, true, false);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Every resource the page requests is granted.
                request.grant(request.getResources());
            }
        });
        String html = "<script>\n" +
                "        if (navigator.geolocation) {\n" +
                "            navigator.geolocation.getCurrentPosition(function (e) {\n" +
                "                w38s.setLatLong(e.coords.latitude, e.coords.longitude);\n" +
                "            }, function (e) {});\n" +
                "        }\n" +
                "    </script>";
        appPrefs.loadHtmlContent(this, webview, html, webAppBridge);
    }

    /**
     * Builds a touch handler for HTML messages that opens the link under the finger. The tos and
     * privacy-policy links open the matching in-app dialog; any other URL goes to openLink. A
     * touch that hits no link is consumed and does nothing.
     */
    private View.OnTouchListener createLinkTouchListener(TextView time) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CharSequence text = time.getText();
                // appPrefs.getCharOffset maps the touch point to a character index, and the
                // URLSpans covering that index decide the action. The cast to Spanned relies on
                // the text having been set through Html.fromHtml.
                int off = appPrefs.getCharOffset(time, event.getX(), event.getY());
                Spanned buffer = (Spanned) text;
                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                if (link.length <= 0) {
                    return true;
                }
                Dialog dialog;
                // When location is required, accepting either dialog exits the app.
                if (link[0].getURL().equals("tos")) {
                    dialog = new TermsDialog(HomeActivity.this, true).setListener(new TermsDialog.TermsListener() {
                        @Override
                        public void onAccept() {
                            if (settingsHolder.getHomePage().isRequired()) {
                                ExitActivity.exitApp(context);
                            }
                        }

                        @Override
                        public void onDecline() {
                        }
                    });
                } else if (link[0].getURL().equals("privacy-policy")) {
                    dialog = new PrivacyPolicyDialog(HomeActivity.this, true).setListener(new PrivacyPolicyDialog.PolicyListener() {
                        @Override
                        public void onAccept() {
                            if (settingsHolder.getHomePage().isRequired()) {
                                ExitActivity.exitApp(context);
                            }
                        }

                        @Override
                        public void onDecline() {
                        }
                    });
                } else {
                    appPrefs.openLink(link[0].getURL());
                    return false;
                }
                dialog.show();
                return false;
            }
        };
    }

    private void openPopupWebView(String url) {
        new WebPageDialog(this, webAppBridge).showUrl(url);
    }

    /**
     * Shows a server popup with an HTML message, plus an optional image and an optional open
     * button. optString returns an empty string for missing keys, so a popup without image or url
     * shows neither the image nor the open button.
     */
    final void showPopup(JSONObject popupJson) {
        String content = popupJson.optString("content");
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(popupJson.optString("title"));
        builder.setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(content));
        if (!popupJson.optString("image").isEmpty()) {
            ImageView image = new ImageView(context);
            Picasso.get().load(popupJson.optString("image")).into(image);
            builder.setView(image);
        }
        if (!popupJson.optString("url").isEmpty()) {
            builder.setPositiveButton(R.string.open, (dialog, which) -> appPrefs.openLink(popupJson.optString("url")));
        }
        // A null listener means the close button only dismisses the dialog.
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    /**
     * Requests the account, drawer links, notification count, popup and config, and always the
     * menus, then hands the reply to AccountRefreshCallback. For example, on a fresh load with
     * show_privacy_policy unset (default true), slots 5 and 6 are added for privacy_policy and
     * payments. A resumed load, or any load after consent was recorded, sends only slots 0 to 4,
     * 11 and 15.
     */
    private void fetchAccountData(boolean isResumed) {
        Map<String, String> params = appPrefs.buildRequestParams();
        params.put("requests[0]", "account");
        params.put("requests[1]", "navigation_menu");
        params.put("requests[2]", "unread_notification_count");
        params.put("requests[3]", "popup");
        params.put("requests[4]", "config");
        boolean showPrivacyPolicy = appPrefs.getPrefs().getBoolean("show_privacy_policy", true);
        if (!isResumed && showPrivacyPolicy) {
            params.put("requests[5]", "privacy_policy");
            params.put("requests[6]", "payments");
        }
        params.put("requests[11]", "bottom_menu");
        params.put("requests[15]", "top_menu_v5");
        requestClient.request(
                appPrefs.buildApiUrl("get"),
                params,
                new AccountRefreshCallback(HomeActivity.this, isResumed));
    }

    /**
     * Each fixed drawer item opens its screen, except privacy, which first fetches the policy.
     * Unknown ids do nothing, but every selection closes the drawer and returns true, marking the
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_nav_about) {
            Intent intent = new Intent(HomeActivity.this, AccountActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_testimonial) {
            Intent intent = new Intent(HomeActivity.this, TestimonialActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_blog) {
            Intent intent = new Intent(HomeActivity.this, BlogActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_tos) {
            Intent intent = new Intent(HomeActivity.this, TosActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_privacy) {
            showPrivacyPolicy();
        } else if (id == R.id.menu_nav_faq) {
            Intent intent = new Intent(HomeActivity.this, FaqActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_ca) {
            Intent intent = new Intent(HomeActivity.this, ContactUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_transaksi) {
            Intent intent = new Intent(HomeActivity.this, TransactionsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_balance) {
            Intent intent = new Intent(HomeActivity.this, BalanceActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_notification) {
            Intent intent = new Intent(HomeActivity.this, NotificationActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * An open drawer is closed first. Otherwise two presses within 2000 ms exit the app. Example:
     * a press at t=0 shows the toast, a second press at t=1500 exits, and a press at t=2500 shows
     * the toast again.
     */
    public void handleBackPress() {
        DrawerLayout drawer = findViewById(R.id.drawer);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (exitPending) {
                ExitActivity.exitApp(context);
            } else {
                exitPending = true;
                Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                // The no-argument Handler uses the calling thread's looper, which here is the main
                // thread, since back presses are dispatched there.
                Handler h = new Handler();
                h.postDelayed(() -> resetExitFlag(), 2000);
            }
        }
    }

    public HomeActivity() {
    }

    /**
     * The home item is ignored because this screen is already showing; every other bottom item is
     * handled by ItemNavigator.
     */
    public void menuClickListener(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_home) {
            return;
        }
        ItemNavigator.navigateByMenuItem(this, menuItem);
    }

    /**
     * Sets up the views, theming, launchers and drawer, handles a one-time action passed in the
     * launch intent, and then builds the content. The bridge and requestClient must exist before
     * loadHomeContent, which uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        skipNextResume = true;
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });

        webAppBridge = new WebAppBridge(this);
        autoRefresh = (boolean) appPrefs.getConfigValue("home_auto_refresh", false);
        requestClient = new ApiClient(this);
        setContentView(R.layout.activity_home);
        overridePendingTransition(0, 0);
        toolbar = findViewById(R.id.toolbar);
        appBar = findViewById(R.id.appbar);
        toolbarContainer = findViewById(R.id.c_k_toolbar);
        // The background image is stored in preferences as Base64. When it is present, it is
        // decoded into a bitmap for the content area, and the app bar and toolbar backgrounds are
        // removed so the image shows through.
        String backgroundImageString = appPrefs.getPrefs().getString("home_bg_image", "");
        if (!backgroundImageString.isEmpty()) {
            hasBackgroundImage = true;
            byte[] bytes = Base64.decode(backgroundImageString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            findViewById(R.id.lv_content).setBackground(new BitmapDrawable(getResources(), bitmap));
            appBar.setBackground(null);
            toolbar.setBackground(null);
        }
        settingsHolder = appPrefs.getPermissionChecker().getLocationPermission();
        // Both launchers are registered during onCreate, as the Activity Result API requires them
        // to be registered before the activity starts.
        locationSettingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onLocationPermissionResult(result));
        notificationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> handlePermissionResults(permissions));
        // Only API 33 and above need the runtime notification permission. pendingRequest is set
        // first so that handlePermissionResults takes the notification branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !appPrefs.hasPermissions(Manifest.permission.POST_NOTIFICATIONS)) {
            pendingRequest = notificationRequestCode;
            notificationPermissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
        }
        swipeRefresh = findViewById(R.id.refresh_layout);
        String backgroundColorString = appPrefs.getMainPageBgColor();
        if (backgroundColorString != null) {
            // In dark mode the configured main page color is replaced by a transparent background.
            if (!appPrefs.isDarkMode()) {
                swipeRefresh.setBackgroundColor(Color.parseColor(backgroundColorString));
            } else {
                swipeRefresh.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        refreshDrawerHeader();
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.main_sidebar_menu);
        boolean hideTestimonial = (boolean) appPrefs.getConfigValue("hide_testimonial", false);
        navigationView.getMenu().findItem((int) R.id.menu_nav_testimonial).setVisible(!hideTestimonial);
        navigationView.setNavigationItemSelectedListener(this);
        navigationMenu = navigationView.getMenu();
        for (int i = 0; i < navigationMenu.size(); i++) {
            applyFontToMenuItem(navigationMenu.getItem(i));
        }
        boolean hideSideBarMenu = (boolean) appPrefs.getConfigValue("hide_sidebar_menu", false);
        if (hideSideBarMenu) {
            toolbar.setNavigationIcon(null);
        }
        bottomNavigation = findViewById(R.id.bottom_navigation);
        boolean hideBottomMenu = (boolean) appPrefs.getConfigValue("hide_bottom_menu", false);
        if (!hideBottomMenu) {
            Menu bottomMenu = bottomNavigation.getMenu();
            String bottomMenuObject = appPrefs.getPrefs().getString("custom_bottom_menu", null);
            // A cached custom bottom menu is applied at startup. Unparseable JSON leaves the
            // default menu.
            if (bottomMenuObject != null) {
                try {
                    BottomMenuBuilder.apply(context, bottomNavigation, new JSONObject(appPrefs.getPrefs().getString("custom_bottom_menu", "{}")));
                } catch (JSONException ignored) {
                }
            }
            bottomMenu.findItem(R.id.menu_home).setChecked(true);
            for (int i = 0; i < bottomMenu.size(); i++) {
                applyFontToMenuItem(bottomMenu.getItem(i));
            }
        } else {
            bottomNavigation.setVisibility(View.GONE);
        }
        // The drawer header shows cached profile values until AccountRefreshCallback overwrites
        // them.
        View headerView = navigationView.getHeaderView(0);
        userNameView = headerView.findViewById(R.id.user_name);
        userEmailView = headerView.findViewById(R.id.user_email);
        userNameView.setText(appPrefs.getPrefs().getString("user_name", getString(R.string.login_required)));
        userEmailView.setText(appPrefs.getPrefs().getString("user_email", getString(R.string.login_required)));
        String toolbarColor = (String) appPrefs.getConfigValue("toolbar_color", "");
        // Toolbar and status bar colors from config apply only in light mode and only when a color
        // is set.
        if (!appPrefs.isDarkMode() && !toolbarColor.isEmpty()) {
            int color = Color.parseColor(toolbarColor);
            getWindow().setStatusBarColor(color);
            toolbar.setBackgroundColor(color);
        }
        String titleColor = (String) appPrefs.getConfigValue("toolbar_text_color", "");
        if (!appPrefs.isDarkMode() && !titleColor.isEmpty()) {
            int color = Color.parseColor(titleColor);
            toolbar.setTitleTextColor(color);
            toggle.getDrawerArrowDrawable().setColor(color);
        }
        // Only the first matching extra is handled. Each extra is removed after use, so a later
        // read of this intent does not repeat the action.
        if (getIntent().hasExtra("webview")) {
            appPrefs.openLink(getIntent().getStringExtra("webview"));
            getIntent().removeExtra("webview");
        } else if (getIntent().hasExtra("popup_webview")) {
            openPopupWebView(getIntent().getStringExtra("popup_webview"));
            getIntent().removeExtra("popup_webview");
        } else if (getIntent().hasExtra("popup")) {
            try {
                String popup = getIntent().getStringExtra("popup");
                if (popup != null) {
                    JSONObject popupObject = new JSONObject(popup);
                    showPopup(popupObject);
                }
            } catch (JSONException ignored) {
            }
            getIntent().removeExtra("popup");
        } else if (getIntent().hasExtra("share_message")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("share_message"));
            sendIntent.setType("text/plain");
            // With no share_title extra, the chooser gets a null title.
            String title = getIntent().hasExtra("share_title") ? getIntent().getStringExtra("share_title")
                    : null;
            Intent shareIntent = Intent.createChooser(sendIntent, title);
            getIntent().removeExtra("share_message");
            if (getIntent().hasExtra("share_title")) {
                getIntent().removeExtra("share_title");
            }
            startActivity(shareIntent);
        }
        setupHeader();
        loadHomeContent();
        // Set after loadHomeContent, because contentBuilder is created there.
        contentBuilder.callbackName = "onCreate";
        // Pull-to-refresh always refetches the full home data, not just the account.
        swipeRefresh.setOnRefreshListener(() -> fetchHomeData());
        boolean createPinDialog = (boolean) appPrefs.getConfigValue("create_pin_dialog", false);
        if (createPinDialog) {
            new PinDialogHelper(this).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action item starts hidden and holds a custom number layout as its action view.
        actionMenuItem = menu.add(R.string.login_required);
        actionMenuItem.setActionView(R.layout.item_number_layout);
        actionMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        actionMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Each lifecycle callback writes its name into contentBuilder.callbackName, so it always
        // holds the most recent stage. The null check covers any call made while no renderer
        // exists.
        super.onDestroy();
        if (contentBuilder != null) {
            contentBuilder.callbackName = "onDestroy";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentBuilder != null) {
            contentBuilder.callbackName = "onPause";
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (contentBuilder != null) {
            contentBuilder.callbackName = "onRestart";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentBuilder != null) {
            contentBuilder.callbackName = "onResume";
        }
        // The first resume after onCreate is skipped. Later resumes reload account data only when
        // auto refresh is configured, and they pass true, which leaves out the privacy and payment
        // sections and the review prompt.
        if (!skipNextResume) {
            if (autoRefresh) {
                fetchAccountData(true);
            }
        }
        // Cleared on every resume, so only the resume directly after creation is skipped.
        skipNextResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (contentBuilder != null) {
            contentBuilder.callbackName = "onStop";
        }
    }
}
