package com.w38s;

import app.config.AppPrefs;
import app.config.PermissionConfig;

import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.TermsDialog;

import app.widget.KeyboardObserver;

import app.data.BottomMenuBuilder;
import app.data.ItemNavigator;
import app.data.ToastUtil;
import app.data.WebAppBridge;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.canhub.cropper.CropImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the scanner's result handler: handleResult receives each decoded barcode while a
 * ZXingScannerView is started with this activity as its handler.
 */
public class WebViewActivity extends AppBaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Content URI that launchCamera builds for a new cache file and hands to the crop screen as
     * its output location; the cameraAction branch of onSettingsResult reports it to the page.
     */
    Uri cameraUri;
    WebView webView;
    Toolbar toolbar;
    ProgressBar progressBar;
    LinearLayout errorLayout;
    /**
     * The page's pending upload callback. It is held from onShowFileChooser until exactly one
     * result is delivered, then set to null. A newer chooser request first answers an older one
     * with null.
     */
    ValueCallback fileCallback;
    BottomNavigationView bottomNav;
    String homeHost, targetFieldId;
    /**
     * Shared by the location settings screen and the file chooser intent, so pendingAction must be
     * set before each launch for onSettingsResult to pick the right branch.
     */
    ActivityResultLauncher settingsLauncher;
    /**
     * Requests CAMERA and WRITE_EXTERNAL_STORAGE together for the upload camera flow; the grant
     * map arrives in onPermissionsResult.
     */
    ActivityResultLauncher permissionLauncher5;
    /**
     * Non-null only while a scanner sheet exists: onPause and onResume stop and restart its
     * camera, and dismissing the sheet sets it back to null.
     */
    ZXingScannerView scannerView;
    /**
     * The last scanner sheet shown; it is dismissed after a scan and on each in-page navigation,
     * but the field itself is never cleared.
     */
    BottomSheetDialog bottomSheetDialog;
    /**
     * autoLogin ends up true only when the "autologin" extra is true or absent and the session has
     * both a username and a token. hasError is set by onReceivedError, cleared in onPageStarted
     * and read in onPageFinished.
     */
    boolean autoLogin = false, hasError;
    /**
     * Tells the shared result callbacks which flow started them: the location settings screen, the
     * file chooser or the camera. It must be set before each launch, or onSettingsResult and
     * onPermissionsResult take the wrong branch.
     */
    int pendingAction = 0;
    /**
     * Created in onCreate and exposed to page scripts as "w38s" only when configureWebView runs.
     */
    BarcodeBridge barcodeBridge;
    /**
     * The bottom nav's original colour lists, read before any customising, so handleUrl can put
     * them back after replacing them with single colours.
     */
    ColorStateList navTextColor, navIconTint;
    /**
     * Parsed from the "custom_bottom_menu" preference. It stays null when the menu is hidden, the
     * preference is missing, or the JSON fails to parse, and handleUrl syncs the menu selection
     * only when it is set.
     */
    JSONObject customMenu;
    /**
     * Message texts and the WebView-page flag for the location flows; permissionMessages holds the
     * camera request and rejection texts.
     */
    PermissionConfig.LocationPermission locationMessages;
    PermissionConfig.Permission permissionMessages;
    /**
     * Registered in onCreate; each crop result goes to onCropResult.
     */
    protected ActivityResultLauncher cropLauncher;

    // possible actions
    final int locationSettingsAction, stateTwo, fileChooserAction, cameraAction;

    {
        // Distinct codes for pendingAction. Its initial value 0 matches none of them, so with 0
        // onSettingsResult does nothing and onPermissionsResult treats the result as a location
        // request.
        locationSettingsAction = 1;
        stateTwo = 2;
        fileChooserAction = 3;
        cameraAction = 4;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // back application
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back steps through WebView history first and closes the activity only when no
                // history is left. Many flows here dispatch back and so end up in this branch.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        //ambil messages permission
        permissionMessages = appSession.getPermissionChecker().getCameraPermission();
        locationMessages = appSession.getPermissionChecker().getLocationPermission();

        setContentView(R.layout.activity_webview);

        // set up Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The toolbar's up arrow runs the same back handling as the system back button.
            toolbar.setNavigationOnClickListener(this::onBackClick);
        }

        // register camera crop, to adjust image before upload it to the web server
        // ActivityResultContract: a type that takes in a custom input type I to a Activity for a result
        // ActivityResultCallback<O>: a type-safe callback to be called when an activity result is available
        cropLauncher = registerForActivityResult(new CropImageContract(), this::onCropResult);

        // register startActivityForResult
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

        // register permissionLauncher
        permissionLauncher5 = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

        progressBar = findViewById(R.id.progressBar);
        //ganti warna
        String s = (String) appSession.getAppConfigValue("webview_progress_bar_color", "");
        // An empty config value keeps the layout's tint. Any other value must be a colour string
        // Color.parseColor accepts, such as "#RRGGBB"; anything else throws
        // IllegalArgumentException during creation.
        if (!s.isEmpty()) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(s)));
        }

        homeHost = appSession.getServerHost();
        CookieManager cookieManager = CookieManager.getInstance();
        // Each creation of this screen wipes all WebView cookies before any page loads; removal is
        // asynchronous and its completion flag is ignored.
        cookieManager.removeAllCookies(WebViewActivity::onCookiesRemoved);
        cookieManager.setAcceptCookie(true);

        bottomNav = findViewById(R.id.bottom_navigation);

        // store colorStateList
        navTextColor = bottomNav.getItemTextColor();
        // Read before BottomMenuBuilder or handleUrl can touch the colours, so these are the
        // layout's own state lists.
        navIconTint = bottomNav.getItemIconTintList();

        // A missing extra counts as true; the session check below can still turn autoLogin off.
        if (getIntent().getBooleanExtra("autologin", true)) {
            autoLogin = true;
        }

        if (appSession.getUsername().isEmpty() || appSession.getToken().isEmpty()) {
            autoLogin = false;
        }

        boolean hide_menu = (Boolean) appSession.getConfigValue("hide_bottom_menu", false);

        // The bottom menu stays visible only when config doesn't hide it and autologin applies.
        // Otherwise the up arrow is turned off, the menu is gone, and the keyboard observer at the
        // end of onCreate is never attached.
        if (!hide_menu && autoLogin) {
            Menu menu = bottomNav.getMenu();
            //checked the default item
            menu.findItem(R.id.navigation_others).setChecked(true);

            // apply custom_bottom_menu
            if (appSession.getPrefs().getString("custom_bottom_menu", null) != null) {
                // If the stored JSON can't be parsed, customMenu stays null and handleUrl skips
                // menu syncing; a JSONException thrown by apply instead leaves customMenu set.
                try {
                    customMenu = new JSONObject(appSession.getPrefs().getString("custom_bottom_menu", "{}"));
                    BottomMenuBuilder.apply(context, bottomNav, customMenu);
                } catch (JSONException e) {
                }
            }

            // Covers every item present after the custom menu was applied.
            for (int i = 0; i < menu.size(); i++) {
                applyFontToMenuItem(menu.getItem(i));
            }
        } else {
            // Without the bottom menu, a navigation click still dispatches back, the same as
            // onBackClick.
            toolbar.setNavigationOnClickListener(this::onHomeNavClick);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            bottomNav.setVisibility(View.GONE);
        }

        // set up WebView
        webView = findViewById(R.id.webView);

        //buat objek javascript barcode reader
        barcodeBridge = new BarcodeBridge(this);
        // The bridge is given the WebView now; configureWebView later registers it for page
        // scripts.
        barcodeBridge.withWebView(webView);

        errorLayout = findViewById(R.id.errorLayout);

        String url = getIntent().getStringExtra("url");

        // No url extra: back is dispatched, and since the WebView has loaded nothing yet,
        // canGoBack is false and the activity finishes.
        if (null == url) {
            //kembali ke home page
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            // Any occurrence of this text in the URL hides the menu, and a menu hidden here also
            // skips the keyboard observer below.
            if (url.contains("hide_bottom_menu=1")) {
                bottomNav.setVisibility(View.GONE);
            }
            Uri uri = Uri.parse(url);

            // url resolver
            String lc2 = null;
            if (uri.getHost() != null) {
                lc2 = uri.getHost().toLowerCase().replaceFirst("^www\\.", "");
            }

            // don't open external link from this app
            if (lc2 == null) {
                // A URI without a host, such as a mailto: or tel: link, goes to an external app,
                // and this screen then backs out.
                openExternalUri(uri);
            } else {
                if (lc2.equals(homeHost) || Arrays.asList(AppPrefs.TRUSTED_HOSTS).contains(lc2)) {
                    // With autologin, the URL is wrapped by appSession.buildAutoLoginUrl unless
                    // its path already contains /api/v2/autologin (compared lowercased), so an
                    // autologin URL isn't wrapped twice; a null path is also wrapped.
                    String validUrl = (autoLogin && (uri.getPath() == null || !uri.getPath().toLowerCase().contains("/api/v2/autologin"))) ? appSession.buildAutoLoginUrl(url) : url;

                    // configure webview with it
                    configureWebView(validUrl);
                } else {
                    openExternalUri(uri);
                }
            }
        }

        if (bottomNav.getVisibility() == View.VISIBLE) {
            // The observer's boolean goes straight to setBottomNavHidden: true hides the menu and
            // false shows it again.
            KeyboardObserver.observe(this, v -> setBottomNavHidden(v));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // A home action always shown in the toolbar; it starts HomeActivity without finishing this
        // screen.
        MenuItem item = menu.add(R.string.home);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_home);
        item.setOnMenuItemClickListener(this::onHomeMenuClick);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scanner camera is released while paused and restarted in onResume, but only if a
        // scanner sheet still exists.
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again before restarting so decoded results keep coming to
        // handleResult.
        if (scannerView != null) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    public void menuClickListener(MenuItem item) {
        ItemNavigator.navigateByMenuItem(this, item);
    }

    // keeps only digits and dots
    @Override
    public String normalizeNumber(String value) {
        // Example: "+1 (234) 5.6" becomes "12345.6". An empty string is returned unchanged, and
        // null throws on isEmpty.
        return !value.isEmpty() ? value.replaceAll("[^\\d.]", "") : value;
    }

    /**
     * Called only from onCreate, for a URL whose host passed the home or trusted check. Clients,
     * settings, bridge and download listener are all set before loadUrl, so the first page already
     * uses them.
     */
    private void configureWebView(final String url) {
        webView.setWebViewClient(new PageClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Replaces the whole user agent with the literal "WebView" rather than adding to the
        // default one.
        webSettings.setUserAgentString("WebView");
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // bind JavascriptBridge 
        webView.addJavascriptInterface(barcodeBridge, "w38s");

        // kontrol download
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadStart(downloadUrl, userAgent, contentDisposition, mimetype, contentLength));

        // Light or undefined night mode allows algorithmic darkening from API 33 and turns
        // FORCE_DARK off below it. Dark mode allows darkening from API 33, changes nothing on API
        // 32, and turns FORCE_DARK on below 32.
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            // Masking with UI_MODE_NIGHT_MASK keeps only the night bits and drops the device-type
            // bits that uiMode also carries.
            int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            switch (nightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        try {
                            // Any exception from the API 33 setter is swallowed so the page still
                            // loads.
                            webView.getSettings().setAlgorithmicDarkeningAllowed(true);
                        } catch (Exception e) {
                        }
                    } else {
                        WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_OFF);
                    }
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                    if (Build.VERSION.SDK_INT >= 32) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            try {
                                webView.getSettings().setAlgorithmicDarkeningAllowed(true);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_ON);
                    }
                    break;
            }
        }

        webView.setWebChromeClient(new ChromeClient());
        // Loading starts only after both clients are in place, so the first navigation already
        // goes through PageClient and ChromeClient.
        webView.loadUrl(url);

        // A tap on the swipe-refresh layout reloads the page, or shows a check-connection toast
        // while the progress bar is still indeterminate.
        findViewById(R.id.swipe_refresh_layout).setOnClickListener(this::onReloadClick);
    }

    /**
     * Turning indeterminate off matters as well as hiding: onReloadClick reads isIndeterminate to
     * decide whether a reload is allowed.
     */
    private void hideProgress() {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
    }

    private void showTosDialog() {
        new TermsDialog(this, true).setListener(new TosDialogListener(this)).show();
    }

    private void showPrivacyDialog() {
        new PrivacyPolicyDialog(this, true).setListener(new PrivacyDialogListener(this)).show();
    }

    // opens the tos / privacy dialogs or other links tapped inside the message text
    private View.OnTouchListener createLinkTouchListener(TextView tv) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Finds the character under the touch and the URLSpans covering it. A span URL of
                // "tos" or "privacy-policy" opens that dialog, and any other URL goes to
                // appSession.openLink.
                CharSequence text = tv.getText();
                int index = appSession.getCharOffset(tv, event.getX(), event.getY());

                // The cast holds because each caller fills the TextView from Html.fromHtml, which
                // returns a Spanned.
                URLSpan[] sp = ((Spanned) text).getSpans(index, index, URLSpan.class);
                if (sp.length > 0) {
                    if (sp[0].getURL().equals("tos")) {
                        new TermsDialog(WebViewActivity.this, true).setListener(new TermsDialog.TermsListener() {
                            @Override
                            public void onDecline() {
                            }

                            @Override
                            public void onAccept() {
                                // Accepting calls ExitActivity.exitApp only when the last launched
                                // flow was the location settings one and the location config
                                // enables its WebView page.
                                if (pendingAction == locationSettingsAction && locationMessages.getWebviewPage().isEnabled()) {
                                    ExitActivity.exitApp(context);
                                }
                            }
                        }).show();
                    } else if (sp[0].getURL().equals("privacy-policy")) {
                        new PrivacyPolicyDialog(WebViewActivity.this, true).setListener(new PrivacyPolicyDialog.PolicyListener() {
                            @Override
                            public void onDecline() {
                            }

                            @Override
                            public void onAccept() {
                                // Same rule as for the terms dialog above.
                                if (pendingAction == locationSettingsAction && locationMessages.getWebviewPage().isEnabled()) {
                                    ExitActivity.exitApp(context);
                                }
                            }
                        }).show();
                    } else {
                        // Any other link is handed to appSession.openLink exactly as written in
                        // the span.
                        appSession.openLink(sp[0].getURL());
                    }

                    // false on a link leaves the touch to the TextView's normal handling; the true
                    // below consumes touches that hit no link.
                    return false;
                }
                return true;
            }
        };
    }

    // send javascript by pressing web page button or link, it will invoke this. or page redirect
    // should be in thread UI
    private class PageClient extends WebViewClient {

        // android API 24 and above
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // show progress bar
            progressBar.setIndeterminate(true);
            // Shown before handleUrl decides. The /tos and /privacy-policy branches hide it again
            // because no page load follows them.
            progressBar.setVisibility(View.VISIBLE);

            // dismiss bottomsheet
            if (bottomSheetDialog != null) {
                // An open scanner sheet is closed whenever the page navigates.
                bottomSheetDialog.dismiss();
            }

            // url resolver
            return handleUrl(request.getUrl());
        }

        // for android API lower than 24
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // url resolver
            return handleUrl(Uri.parse(url));
        }

        /**
         * Any description other than exactly "net::ERR_FAILED" marks the load as failed and puts
         * the text in the error layout; onPageFinished then swaps the WebView for that layout.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // tolak error listener
            if (!description.matches("net::ERR_FAILED")) {
                hasError = true;
                TextView textView = findViewById(R.id.textView);
                textView.setText(description);

                hideProgress();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // hasError is cleared at each page start, so an error only affects the load it came
            // from.
            super.onPageStarted(view, url, favicon);
            // reset hasError
            hasError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The toolbar shows the page title, or internet_error after a failed load.
            super.onPageFinished(view, url);

            // set page title
            if (hasError) {
                toolbar.setTitle(getString(R.string.internet_error));
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                toolbar.setTitle(view.getTitle());
            }

            hideProgress();

            // Undoes an earlier error view once a later load finishes cleanly, for example a
            // reload that works after a failure.
            if (!hasError && (errorLayout.getVisibility() == View.VISIBLE || webView.getVisibility() == View.GONE)) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ChromeClient extends WebChromeClient {
        // grant access GEOLOCATION
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Location is allowed only for the home host or a trusted host, and retain is false,
            // so the check runs again at each prompt.
            callback.invoke(origin, origin != null && isAppOrigin(Uri.parse(origin)), false);
        }

        // grant permission
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (isAppOrigin(request.getOrigin())) {
                // Grants every resource the page asked for, such as camera or microphone, when the
                // origin passes isAppOrigin; any other origin is denied.
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        private boolean isAppOrigin(Uri origin) {
            if (origin == null || origin.getHost() == null) {
                return false;
            }
            // Same host normalising as in onCreate and handleUrl.
            String host = origin.getHost().toLowerCase().replaceFirst("^www\\.", "");
            return host.equals(homeHost) || Arrays.asList(AppPrefs.TRUSTED_HOSTS).contains(host);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallbackL, FileChooserParams fileChooserParams) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();

            // Only chooser requests whose accept types include text/plain are handled. For any
            // other type, false is returned so WebView does not wait on that page callback.
            if (Arrays.asList(acceptTypes).contains("text/plain")) {

                // baru request loh
                if (fileCallback != null) {
                    // The earlier request is answered with null, which ends it with no file,
                    // before the new callback replaces it.
                    fileCallback.onReceiveValue(null);
                }

                fileCallback = filePathCallbackL;

                // A capture request goes straight to the camera when both camera and storage
                // permissions are held; otherwise a dialog explains the request, and its allow
                // button asks for them.
                if (fileChooserParams.isCaptureEnabled()) {

                    if (appSession.hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        launchCamera();
                    else
                        runOnUiThread(this::showCameraChooser);
                } else { // choser berkas
                    // The system chooser intent goes through settingsLauncher, with pendingAction
                    // set first so onSettingsResult takes the file chooser branch.
                    Intent in = fileChooserParams.createIntent();

                    try {
                        pendingAction = fileChooserAction;
                        settingsLauncher.launch(in);
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the chooser, the stored callback is dropped and
                        // false is returned, so WebView doesn't wait for an answer.
                        fileCallback = null;
                        return false;
                    }
                }
            } else {
                return false;
            }

            // true tells WebView that the callback will be answered later by onSettingsResult or
            // onCropResult.
            return true;
        }

        /**
         * The message is HTML from the camera permission config, parsed with the legacy
         * Html.fromHtml below API 24. The positive button, labelled cancel, does nothing; the
         * negative button, labelled allow, starts the permission request.
         */
        private void showCameraChooser() {
            String msg = permissionMessages.getRequest();

            View view = View.inflate(context, R.layout.dialog, null);
            TextView textView = view.findViewById(R.id.textView);

            textView.setText(android.os.Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
            textView.setOnTouchListener(createLinkTouchListener(textView));

            new DialogBuilder(context).setCancelable(false).setTitle(R.string.app_name).setView(view).setPositiveButton(R.string.dialog_button_cancel, ChromeClient::ignoreDialog).setNegativeButton(R.string.button_allow, this::onCameraChoiceConfirm).show();
        }

        /**
         * Sets cameraAction before requesting so onPermissionsResult takes the camera branch
         * rather than the location loop.
         */
        private void onCameraChoiceConfirm(final DialogInterface dialogInterface, final int i) {
            pendingAction = cameraAction;
            permissionLauncher5.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }

        private static void ignoreDialog(final DialogInterface dialogInterface, final int i) {
        }
    }

    // handles the result of the crop activity
    private void onCropResult(CropImageView.CropResult result) {
        // uri of cropped image
        if (result.isSuccessful()) {
            Uri uri = result.getUriContent();

            // A successful crop with no output URI ends the page request with null and shows an
            // error dialog; with no pending callback nothing happens.
            if (uri == null) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                    ErrorDialogHelper.showErrorDialog(context, "Terjadi kesalahan!", false);
                }
                return;
            }

            // A successful crop is dropped if fileCallback has already been cleared, for example
            // after the activity was recreated.
            if (fileCallback == null) {
                return;
            }
            // The page receives the single cropped image URI.
            fileCallback.onReceiveValue(new Uri[]{uri});

        } else {
            // failed
            if (fileCallback == null) {
                return;
            }
            // A failed or cancelled crop ends the page request with no file.
            fileCallback.onReceiveValue(null);
        }

        //fileCallback will accept value, again
        fileCallback = null;
    }

    /**
     * A null elementId keeps the previous targetFieldId. Each call builds a new scanner view and
     * sheet, and the camera starts only once the sheet is shown, in onScannerSheetShown.
     */
    public void showScannerSheet(final String elementId) {
        if (elementId != null) {
            targetFieldId = elementId;
        }

        // bottom sheet
        View view = View.inflate(context, R.layout.fragment_scan_sheet, null);
        ViewGroup viewGroup = view.findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(context);

        // set contentView
        viewGroup.addView(scannerView);
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setOnShowListener(this::onScannerSheetShown);
        bottomSheetDialog.setOnDismissListener(this::onScannerSheetDismissed);
        bottomSheetDialog.show();
    }

    // slide up/down bottom sheet
    private void onScannerSheetShown(final DialogInterface dialog) {
        // design_bottom_sheet is the Material sheet's container; if it isn't found, the peek
        // height stays unchanged and the camera isn't started.
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);

        if (bottomSheet != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height equal to the full screen height opens the sheet at its full height
            // rather than half way.
            bottomSheetBehavior.setPeekHeight(displayMetrics.heightPixels);

            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    /**
     * Stopping the camera and clearing scannerView keeps onPause and onResume from touching a
     * closed sheet's camera.
     */
    private void onScannerSheetDismissed(DialogInterface dialogInterface) {
        if (scannerView != null) {
            scannerView.stopCamera();
            scannerView = null;
        }
    }

    @Override
    public void handleResult(Result response) {
        String barcode = response.getText();
        // The id and the barcode both go through JSONObject.quote, so a barcode like ab"c becomes
        // the JS literal "ab\"c". The script sets the element's value and fires a change event so
        // page listeners react.
        webView.evaluateJavascript("(function(){var e = document.getElementById(" + JSONObject.quote(targetFieldId) + "); e.value = " + JSONObject.quote(barcode) + ";e.dispatchEvent(new Event('change'));})()", null);

        // close the scanner sheet
        if (bottomSheetDialog != null) {
            // Dismissing the sheet runs onScannerSheetDismissed, which stops the camera after one
            // scan.
            bottomSheetDialog.dismiss();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 2 is the one BarcodeBridge.requestCameraPermission uses; only the first result,
        // CAMERA, is read.
        if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Reopens the scanner for the field that onScanBarcode saved before the request.
                runOnUiThread(this::onScanPermissionGranted);
            } else {
                String msg = permissionMessages.getRejected();

                // An empty rejection message shows nothing at all.
                if (!msg.isEmpty()) {
                    View view = View.inflate(context, R.layout.dialog, null);
                    TextView textView = view.findViewById(R.id.textView);

                    textView.setText(android.os.Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                    textView.setOnTouchListener(createLinkTouchListener(textView));

                    // Cancel does nothing; the set button opens this app's details screen in
                    // system settings.
                    new DialogBuilder(context).setCancelable(false).setTitle(R.string.app_name).setView(view).setPositiveButton(R.string.dialog_button_cancel, WebViewActivity::onRationaleIgnored).setNegativeButton(R.string.button_set, this::openAppSettingsOnRationale).show();
                }
            }
        }
    }

    // result of the location settings screen or of the file chooser
    private void onSettingsResult(ActivityResult result) {
        // RESULT_OK from the location settings screen restarts this activity with the same intent;
        // any other result re-checks GPS and may show the disabled dialog again.
        if (pendingAction == locationSettingsAction) { // buka setting
            if (result.getResultCode() == Activity.RESULT_OK) {
                startActivity(getIntent());
                finish();
            } else {
                showLocationDisabledDialog();
            }
        } else if (pendingAction == fileChooserAction && fileCallback != null) {
            // Only an OK result with data and a URI gives a one-element array; a cancelled chooser
            // or a missing URI sends null, which ends the request with no file.
            Uri[] uris = null;

            if (result.getData() != null && result.getResultCode() == RESULT_OK) {
                Uri uri = result.getData().getData();
                if (uri != null) {
                    uris = new Uri[]{uri};
                }
            }

            fileCallback.onReceiveValue(uris);
            fileCallback = null;
        } else if (pendingAction == cameraAction) {
            if (fileCallback == null) {
                return;
            }

            // Sends cameraUri as the only file when it is set, otherwise null.
            fileCallback.onReceiveValue(cameraUri != null ? new Uri[]{cameraUri} : null);

            //dan me-null-kan fileCallback
            fileCallback = null;
        }
    }

    /**
     * Any result while pendingAction isn't cameraAction is read as a location request, and only
     * its ACCESS_FINE_LOCATION entry is acted on.
     */
    private void onPermissionsResult(Map<String, Boolean> permissions) {

        // pendingAction = 4, buat camera dan wfs
        if (pendingAction == cameraAction) {
            // With camera granted, API 30 and up needs no storage grant. Below that, a denied
            // storage grant opens the app details settings instead of the camera.
            if (Boolean.TRUE.equals(permissions.get(Manifest.permission.CAMERA))) {

                // android 11 up, no external storage
                if (Build.VERSION.SDK_INT >= 30 || Boolean.TRUE.equals(permissions.get(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    launchCamera();
                } else {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                }
            } else {
                String msg = permissionMessages.getRejected();

                if (!msg.isEmpty()) {
                    View view = View.inflate(context, R.layout.dialog, null);
                    TextView textView = view.findViewById(R.id.textView);

                    textView.setText(android.os.Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                    textView.setOnTouchListener(createLinkTouchListener(textView));

                    new DialogBuilder(context).setCancelable(false).setTitle(R.string.app_name).setView(view).setPositiveButton(R.string.dialog_button_cancel, WebViewActivity::onDialogIgnored).setNegativeButton(R.string.button_set, this::openAppSettingsForCamera).show();
                }
            }
        }
        // maps check permission granted
        else {
            // A granted fine-location entry goes on to the GPS check, which shows a dialog only
            // when the GPS provider is off.
            for (Map.Entry<String, Boolean> pair : permissions.entrySet()) {
                if (pair.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // granted: check whether GPS is on
                    if (pair.getValue()) {
                        showLocationDisabledDialog();
                    } else {
                        String msg = locationMessages.getRejected();

                        if (!msg.isEmpty()) {
                            View view = View.inflate(context, R.layout.dialog, null);
                            TextView textView = view.findViewById(R.id.textView);

                            textView.setText(android.os.Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                            textView.setOnTouchListener(createLinkTouchListener(textView));

                            new DialogBuilder(context).setCancelable(false).setTitle(R.string.app_name).setView(view).setPositiveButton(R.string.dialog_button_cancel, this::onLocationDialogCancel).setNegativeButton(R.string.button_set, this::openAppSettingsAndBack).show();
                        } else if (locationMessages.getWebviewPage().isEnabled()) {
                            getOnBackPressedDispatcher().onBackPressed();
                        }
                    }
                }
            }
        }
    }

    private static void onCookiesRemoved(Boolean aBoolean) {
    }

    /**
     * Downloads never run in the WebView. Back is dispatched first, which steps back or finishes
     * this screen, and then the URL is handed to whatever app handles ACTION_VIEW.
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        hideProgress();

        // goBack
        getOnBackPressedDispatcher().onBackPressed();

        // launch external app
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private static void onDialogIgnored(final DialogInterface dialogInterface, final int i) {
    }

    private static void onRationaleIgnored(final DialogInterface dialogInterface, final int i) {
    }

    private void onReloadClick(View v) {
        if (progressBar.isIndeterminate()) {
            ToastUtil.makeToast(context, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
        } else {
            webView.reload();
        }
    }

    /**
     * Bound to the GPS dialog's cancel button; it backs out only when the location config enables
     * its WebView page.
     */
    private void onLocationDialogConfirm(final DialogInterface dialogInterface, final int i) {
        if (locationMessages.getWebviewPage().isEnabled()) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Tags the launch as locationSettingsAction so that onSettingsResult restarts or re-checks
     * when the user returns.
     */
    private void openLocationSettings(final DialogInterface dialogInterface, final int i) {
        pendingAction = locationSettingsAction;
        settingsLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Cancel on the location rejection dialog; same rule as onLocationDialogConfirm.
     */
    private void onLocationDialogCancel(final DialogInterface dialogInterface, final int i) {
        if (locationMessages.getWebviewPage().isEnabled()) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Opens this app's details screen in a new task that isn't kept in history or in recents.
     */
    private void openAppSettingsForCamera(final DialogInterface dialogInterface, final int i) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(intent);
    }

    /**
     * Same settings intent; afterwards it dispatches back right away when the location config
     * enables its WebView page.
     */
    private void openAppSettingsAndBack(final DialogInterface dialogInterface, final int i) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(intent);

        if (locationMessages.getWebviewPage().isEnabled()) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Same settings intent, for a barcode camera rejection, with no back afterwards.
     */
    private void openAppSettingsOnRationale(final DialogInterface dialogInterface, final int i) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(intent);
    }

    private void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Set as the navigation click when the bottom menu is hidden; it behaves like onBackClick.
     */
    private void onHomeNavClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Starts HomeActivity on top and keeps this screen in the back stack; returning false lets
     * normal menu handling continue.
     */
    private boolean onHomeMenuClick(MenuItem it) {
        startActivity(new Intent(context, HomeActivity.class));
        return false;
    }

    /**
     * The dialog appears only when the GPS provider is off; with GPS on, or with no
     * LocationManager, nothing happens.
     */
    private void showLocationDisabledDialog() {
        LocationManager manager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

        // if Provider not enabled
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // bundle dialog builder
            final String msg = locationMessages.getGpsInactiveMessage();
            View view = View.inflate(context, R.layout.dialog, null);

            TextView textView = view.findViewById(R.id.textView);
            textView.setText(android.os.Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
            textView.setOnTouchListener(createLinkTouchListener(textView));

            // Cancel goes to onLocationDialogConfirm, and set goes to openLocationSettings.
            new DialogBuilder(context).setCancelable(false).setTitle(R.string.gps_inactive_title).setView(view).setPositiveButton(R.string.dialog_button_cancel, this::onLocationDialogConfirm).setNegativeButton(R.string.dialog_button_set, this::openLocationSettings).show();
        }
    }

    /**
     * Runs on the UI thread after the camera grant, using the field id stored before the request.
     */
    private void onScanPermissionGranted() {
        showScannerSheet(targetFieldId);
    }

    /**
     * Sets cameraAction and a new output URI, then starts the crop screen. The null source URI
     * passed to CropImageContractOptions leaves getting the image to the crop library.
     */
    private void launchCamera() {

        pendingAction = cameraAction;
        // The file comes from WebAppBridge.createUniqueJpegFile in the cache dir, named with the
        // current time. getUriForFile throws IllegalArgumentException unless the
        // "<package>.provider" FileProvider covers that path.
        cameraUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", WebAppBridge.createUniqueJpegFile(getCacheDir().getPath(), "Take-Picture-" + System.currentTimeMillis()));

        // api for crop image
        CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.guidelines = CropImageView.Guidelines.ON;
        cropImageOptions.allowFlipping = false;
        cropImageOptions.allowRotation = true;
        cropImageOptions.outputRequestWidth = -1;
        cropImageOptions.outputRequestHeight = -1;
        cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.JPEG;
        cropImageOptions.cropMenuCropButtonIcon = R.drawable._crop_image_menu_crop;
        cropImageOptions.showCropOverlay = true;
        cropImageOptions.showProgressBar = true;
        cropImageOptions.customOutputUri = cameraUri;

        // tampilkan camera
        cropLauncher.launch(new CropImageContractOptions(null, cropImageOptions));
    }

    /**
     * Decides each in-page navigation: true means it was handled here (external app, dialog, home
     * or native screen) and false lets the WebView load it. Menu syncing runs first for every URL,
     * even one that is then sent outside.
     */
    private boolean handleUrl(Uri url) {

        // custom bottom menu
        if (customMenu != null) {
            // A customMenu with no "menu" array throws here and leaves the nav as it was.
            try {
                int index = BottomMenuBuilder.findMenuItemIndex(context, WebViewActivity.class.getName(), url.toString(), customMenu.getJSONArray("menu"));
                MenuItem menuItem;

                // A match restores the saved colours and checks that item. No match flattens each
                // list to its default colour, so the checked state looks like any other, and
                // checks navigation_others.
                if (index > -1) {
                    //reset color
                    bottomNav.setItemIconTintList(navIconTint);
                    bottomNav.setItemTextColor(navTextColor);
                    menuItem = bottomNav.getMenu().getItem(index);
                } else {
                    // ganti warna
                    if (navIconTint != null)
                        bottomNav.setItemIconTintList(ColorStateList.valueOf(navIconTint.getDefaultColor()));
                    if (navTextColor != null)
                        bottomNav.setItemTextColor(ColorStateList.valueOf(navTextColor.getDefaultColor()));

                    menuItem = bottomNav.getMenu().findItem(R.id.navigation_others);
                }

                menuItem.setChecked(true);
            } catch (JSONException ignored) {
            }
        }

        String lc2 = url.getHost();

        // cek tautan external
        if (lc2 == null) {
            openExternalUri(url);
            return true;
        } else {
            lc2 = lc2.toLowerCase().replaceFirst("^www\\.", "");
        }

        // don't open external link from this app
        if (!lc2.equals(homeHost) && !Arrays.asList(AppPrefs.TRUSTED_HOSTS).contains(lc2)) {
            openExternalUri(url);
            return true;
        }

        // no path: return to the home screen
        if (url.getPath() == null) {
            // Back is dispatched before HomeActivity starts, so this screen steps back in history
            // or finishes underneath it.
            getOnBackPressedDispatcher().onBackPressed();
            startActivity(new Intent(context, HomeActivity.class));
            return true;
        } else if (url.getPath().equalsIgnoreCase("/tos")) {
            progressBar.setVisibility(View.GONE);
            runOnUiThread(this::showTosDialog);
            return true;
        } else if (url.getPath().equalsIgnoreCase("/privacy-policy")) {
            progressBar.setVisibility(View.GONE);
            runOnUiThread(this::showPrivacyDialog);
            return true;
        }

        // The path is passed lowercased. A non-null intent replaces this screen: it is started and
        // then this activity finishes.
        Intent intent = appSession.resolveIntent(url.toString(), url.getPath().toLowerCase());

        // resolve intent
        if (intent != null) {
            context.startActivity(intent);
            finish();
            return true;
        }

        // not handled so this webview should handle it
        return false;
    }

    // hides the bottom navigation while the keyboard is shown
    private void setBottomNavHidden(boolean hidden) {
        bottomNav.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * If no app handles the URI, ActivityNotFoundException skips the back dispatch and an error
     * dialog is shown instead.
     */
    private void openExternalUri(final Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            // messager launcher app
            startActivity(intent);

            // goBack
            getOnBackPressedDispatcher().onBackPressed();

        } catch (android.content.ActivityNotFoundException e) {
            ErrorDialogHelper.showErrorDialog(context, "No Activity found to handle Intent " + uri, false);
        }

    }

    // javascript bridge
    private class BarcodeBridge extends WebAppBridge {

        Activity activity;

        BarcodeBridge(final Activity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * WebView calls interface methods from page scripts on a background thread, so the work
         * moves to the UI thread before touching views.
         */
        @JavascriptInterface
        public void scanBarcode(final String elementId) {

            // run on the UI thread
            runOnUiThread(()-> onScanBarcode(elementId));
        }

        private void onScanBarcode(final String elementId) {
            // Stored before the permission check so onScanPermissionGranted can reopen the scanner
            // for the same field after a grant.
            targetFieldId = elementId;

            // Below API 23 permissions are granted at install, and the short-circuit keeps
            // checkSelfPermission from being called there.
            if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showScannerSheet(elementId);
            } else {
                String msg = htmlProvider.getRequest();
                View view = View.inflate(activity, R.layout.dialog, null);
                TextView textView = view.findViewById(R.id.textView);

                textView.setText(android.os.Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                textView.setOnTouchListener(createLinkTouchListener(textView));

                new DialogBuilder(activity).setCancelable(false).setTitle(R.string.app_name).setView(view).setPositiveButton(R.string.dialog_button_cancel, BarcodeBridge::ignoreDialog).setNegativeButton(R.string.button_allow, this::requestCameraPermission).show();
            }
        }

        private void requestCameraPermission(final DialogInterface dialogInterface, final int i) {
            // Uses the framework request with code 2, so the answer arrives in the activity's
            // onRequestPermissionsResult rather than in permissionLauncher5.
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
        }

        private static void ignoreDialog(final DialogInterface dialogInterface, final int i) {

        }
    }
}
