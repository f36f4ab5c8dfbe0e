/*
 * Stores and reads the app's settings and server-supplied data (config, products, vouchers,
 * payments, regions, recent numbers, credentials) as JSON or plain strings in the default
 * SharedPreferences, through one lazily created instance. It also turns links into navigation:
 * openLink decides whether a link stays in the app, and resolveIntent maps known paths to
 * activities or to share and order intents. API URLs and the shared request parameters come from
 * the decoded base URL, the stored credentials and the app version. Token, username, PIN,
 * validators, host, checkers, permission config and products are cached in fields after their
 * first read, so writes should go through the matching setters to keep each cache and its stored
 * value in step.
 */
package app.config;

import app.data.ApiClient;
import app.data.BitmapUtil;
import app.data.DatabaseHelper;
import app.data.TextCodec;
import app.data.WebAppBridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.w38s.AccountActivity;
import com.w38s.BalanceActivity;
import com.w38s.BlogActivity;
import com.w38s.BlogSinglePostActivity;
import com.w38s.ContactUsActivity;
import com.w38s.ConvertPulsaActivity;
import com.w38s.DepositActivity;
import com.w38s.EditProfileActivity;
import com.w38s.FaqActivity;
import com.w38s.FavoritesActivity;
import com.w38s.ForgotPassActivity;
import com.w38s.HomeActivity;
import com.w38s.LoginActivity;
import com.w38s.MenuListPageActivity;
import com.w38s.MenuTabPageActivity;
import com.w38s.NotificationActivity;
import com.w38s.OrderActivityV2;
import com.w38s.ProductDetailsActivity;
import com.w38s.R;
import com.w38s.SettingsActivity;
import com.w38s.ShareActivity;
import com.w38s.ShippingAddressActivity;
import com.w38s.TestimonialActivity;
import com.w38s.TransactionsActivity;
import com.w38s.VerificationsActivity;
import com.w38s.WebViewActivity;
import com.w38s.settings.EditPinActivity;
import com.w38s.settings.PasswordActivity;
import com.w38s.settings.PinAppActivity;
import com.w38s.settings.PinTrxActivity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {
    // Host yang link-nya ditangani di dalam aplikasi, bukan dibuka di browser
    public static final String[] TRUSTED_HOSTS = {"t.me", "telegram.org", "partner.store.example"};

    /**
     * Created on the first getInstance call and reused for the life of the process; LOCK guards
     * the check-and-create.
     */
    private static AppPrefs instance;
    private static final Object LOCK = new Object();
    /**
     * Whatever context the first getInstance caller passed; later callers share it for starting
     * activities, reading packages and opening the database.
     */
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * pinApp, token and username are in-memory copies filled on first get and replaced on set; an
     * empty string read from prefs is cached too, so later reads skip prefs.
     */
    private String pinApp;
    private String token;
    private String username;
    /**
     * Filled once by getServerHost; it stays null if the base URL fails to parse, so the next call
     * tries again.
     */
    private String cachedHost;
    /**
     * Cached parse of the "validators" pref; clearValidators resets it to null so the next get
     * reads prefs again.
     */
    private JSONArray validators;
    /**
     * Raw list of BillingInfo, built on the first findChecker call and then reused.
     */
    private ArrayList checkers;
    /**
     * Built once from the "permissions" custom message; app config saved after that is not seen by
     * this object.
     */
    private PermissionConfig permissionChecker;
    /**
     * Maps product id to ListItem; findProduct fills it from the stored product list on a cache
     * miss.
     */
    private final HashMap productCache;

    /**
     * Prepares a WebView for server pages: JavaScript on, wide viewport, a fixed user agent, the
     * JS bridge, external handling of downloads and dark mode that follows the system night
     * setting. loadHtmlContent calls this before loading its HTML.
     */
    public void configureWebView(final Activity activity, WebView webView, WebAppBridge webAppBridge) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setUserAgentString("WebView");
        // Callers may pass null; a bridge is then made for this activity with its second argument
        // false.
        if (webAppBridge == null) {
            webAppBridge = new WebAppBridge(activity, false);
        }
        // JavaScript sees the object returned by withWebView under the given name, so the bridge
        // knows which WebView it serves.
        webView.addJavascriptInterface(webAppBridge.withWebView(webView), "w38s");
        // Every download is handed to openExternalDownload, which opens the URL with ACTION_VIEW;
        // the user agent, disposition, MIME type and length are not used there.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                AppPrefs.openExternalDownload(activity, url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        // Mengikuti mode gelap sistem untuk konten WebView
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            // Keeps only the night bits of uiMode: 0 is undefined, 16 is UI_MODE_NIGHT_NO and 32
            // is UI_MODE_NIGHT_YES.
            int nightModeFlags = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // In night mode (32): API 33 and up allows algorithmic darkening, API 29 to 32 sets
            // nothing here, and below 29 force dark is set to 2, FORCE_DARK_ON. Any other
            // non-zero, non-16 value changes nothing.
            if (nightModeFlags != 0 && nightModeFlags != 16) {
                if (nightModeFlags == 32) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            settings.setAlgorithmicDarkeningAllowed(true);
                        }
                    } else {
                        WebSettingsCompat.setForceDark(settings, 2);
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 29) {
                if (Build.VERSION.SDK_INT >= 33) {
                    settings.setAlgorithmicDarkeningAllowed(false);
                }
            } else {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF);
            }
        }
    }

    /**
     * Only reachable through getInstance.
     */
    private AppPrefs(final Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.productCache = new HashMap();
    }

    /**
     * Maps a lowercased URL path to an Intent, reading query values from the full url (original
     * case). Returns null when nothing matches, and openLink then loads the page in the WebView.
     * Checks run in order, so a longer prefix must come before a shorter one that also matches it,
     * as "/in-app/settings/pin-app" does before "/in-app/settings".
     */
    public Intent resolveIntent(String url, String path) {
        if (path != null) {
            // An "/in-app/" path that matches nothing in this block falls through to the checks
            // below, matches none of them and ends as null.
            if (path.startsWith("/in-app/")) {
                if (path.startsWith("/in-app/edit-profile")) {
                    return new Intent(context, EditProfileActivity.class);
                }
                if (path.startsWith("/in-app/convert-pulsa")) {
                    return new Intent(context, ConvertPulsaActivity.class);
                }
                if (path.startsWith("/in-app/order-page")) {
                    // The order page needs a query string: with no query, parseQuery throws
                    // NullPointerException, which the catch below absorbs, and the method returns
                    // null.
                    try {
                        Map params = parseQuery(new URL(ensureAbsoluteUrl(url)));
                        // Without "product" no order intent is made and the method returns null.
                        if (params.containsKey("product")) {
                            Intent intent = newOrderIntent();
                            intent.putExtra("product_id", (String) params.get("product"));
                            if (params.containsKey("provider_id")) {
                                // provider_id must parse as an int. provider_ids is read only when
                                // provider_id is absent.
                                String providerId = (String) params.get("provider_id");
                                Objects.requireNonNull(providerId);
                                intent.putExtra("provider_id", Integer.parseInt(providerId));
                            } else if (params.containsKey("provider_ids")) {
                                try {
                                    String providerIds = (String) params.get("provider_ids");
                                    Objects.requireNonNull(providerIds);
                                    // parseQuery has already decoded the value once, and this
                                    // decodes it again: "1%252C2" becomes "1%2C2" and then "1,2".
                                    intent.putExtra("provider_ids", URLDecoder.decode(providerIds, StandardCharsets.UTF_8.name()));
                                } catch (UnsupportedEncodingException e) {
                                    String providerIds = (String) params.get("provider_ids");
                                    Objects.requireNonNull(providerIds);
                                    intent.putExtra("provider_ids", providerIds);
                                }
                            }
                            if (params.containsKey("phone")) {
                                intent.putExtra("phone", (String) params.get("phone"));
                            }
                            if (params.containsKey("customer_id")) {
                                intent.putExtra("customer_id", (String) params.get("customer_id"));
                            }
                            if (params.containsKey("voucher_id")) {
                                intent.putExtra("voucher_id", (String) params.get("voucher_id"));
                            }
                            if (params.containsKey("background_color")) {
                                intent.putExtra("attr_background_color", (String) params.get("background_color"));
                            }
                            if (params.containsKey("icon")) {
                                intent.putExtra("attr_icon", (String) params.get("icon"));
                            }
                            if (params.containsKey("circle_icon")) {
                                // True for any value except "0" and "false", so "1", "yes" or an
                                // empty value all give true; show_icon below follows the same
                                // rule.
                                intent.putExtra("attr_circle_icon", !Objects.equals(params.get("circle_icon"), "0") && !Objects.equals(params.get("circle_icon"), "false"));
                            }
                            if (params.containsKey("show_icon")) {
                                intent.putExtra("attr_show_icon", (Objects.equals(params.get("show_icon"), "0") || Objects.equals(params.get("show_icon"), "false")) ? false : true);
                            }
                            if (params.containsKey("title")) {
                                intent.putExtra("attr_title", (String) params.get("title"));
                            }
                            return intent;
                        }
                    } catch (UnsupportedEncodingException | MalformedURLException | NullPointerException e) {
                    }
                } else if (path.startsWith("/in-app/share")) {
                    try {
                        Map shareParams = parseQuery(new URL(ensureAbsoluteUrl(url)));
                        // Only one share form is used, in this order: base64img opens
                        // ShareActivity, then text, then message go to the system share chooser.
                        if (shareParams.containsKey("base64img")) {
                            Intent shareIntent = new Intent(context, ShareActivity.class);
                            shareIntent.putExtra("base64img", (String) shareParams.get("base64img"));
                            shareIntent.setType("text/plain");
                            return shareIntent;
                        }
                        if (shareParams.containsKey("text")) {
                            Intent textIntent = new Intent();
                            textIntent.setAction("android.intent.action.SEND");
                            textIntent.putExtra("android.intent.extra.TEXT", (String) shareParams.get("text"));
                            textIntent.setType("text/plain");
                            // The chooser title is the "title" parameter, or null when it is
                            // absent, which leaves the system default.
                            return Intent.createChooser(textIntent, shareParams.containsKey("title") ? (CharSequence) shareParams.get("title") : null);
                        }
                        if (shareParams.containsKey("message")) {
                            Intent messageIntent = new Intent();
                            messageIntent.setAction("android.intent.action.SEND");
                            messageIntent.putExtra("android.intent.extra.TEXT", (String) shareParams.get("message"));
                            messageIntent.setType("text/plain");
                            return Intent.createChooser(messageIntent, shareParams.containsKey("title") ? (CharSequence) shareParams.get("title") : null);
                        }
                    } catch (UnsupportedEncodingException | MalformedURLException | NullPointerException e) {
                    }
                } else {
                    if (path.startsWith("/in-app/favorites")) {
                        return new Intent(context, FavoritesActivity.class);
                    }
                    if (path.startsWith("/in-app/shipping-address")) {
                        return new Intent(context, ShippingAddressActivity.class);
                    }
                    if (path.startsWith("/in-app/settings/change-password")) {
                        return new Intent(context, PasswordActivity.class);
                    }
                    if (path.startsWith("/in-app/settings/pin-app")) {
                        return new Intent(context, PinAppActivity.class).putExtra("action", "pin-app");
                    }
                    if (path.startsWith("/in-app/settings/pin-trx")) {
                        return new Intent(context, PinTrxActivity.class).putExtra("action", "pin-trx");
                    }
                    if (path.startsWith("/in-app/settings/edit-pin")) {
                        return new Intent(context, EditPinActivity.class).putExtra("action", "edit-pin");
                    }
                    if (path.startsWith("/in-app/settings")) {
                        return new Intent(context, SettingsActivity.class);
                    }
                    // The id segment is optional, so "/in-app/menu-list-page/" matches and sends a
                    // null id; only lowercase letters, digits and '-' are accepted, which suits
                    // the lowercased path from openLink.
                    Matcher matcher = Pattern.compile("^/in-app/menu-list-page/([-a-z0-9]+)?$").matcher(path);
                    if (matcher.matches()) {
                        return new Intent(context, MenuListPageActivity.class).putExtra("id", matcher.group(1));
                    }
                    Matcher tabPageMatcher = Pattern.compile("^/in-app/menu-tab-page/([-a-z0-9]+)?$").matcher(path);
                    if (tabPageMatcher.matches()) {
                        return new Intent(context, MenuTabPageActivity.class).putExtra("id", tabPageMatcher.group(1));
                    }
                }
            } else if (path.startsWith("/user/login")) {
                return new Intent(context, LoginActivity.class);
            }
            if (path.startsWith("/user/forgot-password")) {
                return newForgotPassIntent();
            }
            if (path.startsWith("/faq")) {
                return new Intent(context, FaqActivity.class);
            }
            // Exact match, unlike the prefix checks around it, so "/akun/verifikasi-ktp" does not
            // open this screen.
            if (path.equals("/akun/verifikasi")) {
                return new Intent(context, VerificationsActivity.class);
            }
            if (path.startsWith("/akun/profil")) {
                return new Intent(context, AccountActivity.class);
            }
            // Logout opens the account screen and not a separate logout flow.
            if (path.startsWith("/user/logout")) {
                return new Intent(context, AccountActivity.class);
            }
            if (path.startsWith("/akun/riwayat-saldo")) {
                return new Intent(context, BalanceActivity.class);
            }
            if (path.startsWith("/akun/notifikasi")) {
                return new Intent(context, NotificationActivity.class);
            }
            if (path.startsWith("/akun/transfer-saldo")) {
                return new Intent(context, BalanceActivity.class).putExtra("transfer", true);
            }
            // With an empty or missing "deposit_url" config value the native deposit screen opens;
            // otherwise that URL loads in WebViewActivity.
            if (path.equals("/akun/deposit")) {
                if (getConfigValue("deposit_url", "").toString().isEmpty()) {
                    return newDepositIntent();
                }
                Intent depositIntent = new Intent(context, WebViewActivity.class);
                depositIntent.putExtra("url", getConfigValue("deposit_url", "").toString());
                return depositIntent;
            }
            if (path.equals("/akun/riwayat-transaksi")) {
                return new Intent(context, TransactionsActivity.class).putExtra("transfer", true);
            }
            if (path.startsWith("/akun/pengaturan")) {
                return new Intent(context, SettingsActivity.class);
            }
            if (path.startsWith("/akun/contact-us")) {
                return new Intent(context, ContactUsActivity.class);
            }
            if (path.startsWith("/testimonial")) {
                return new Intent(context, TestimonialActivity.class);
            }
            // "/blog/some-slug" opens the single post. "/blog/" also matches, with a null slug.
            // "/blog" and deeper paths open the blog list.
            if (path.startsWith("/blog")) {
                Matcher blogPostMatcher = Pattern.compile("^/blog/([-a-z0-9]+)?$").matcher(path);
                if (blogPostMatcher.matches()) {
                    return new Intent(context, BlogSinglePostActivity.class).putExtra("slug", blogPostMatcher.group(1));
                }
                return new Intent(context, BlogActivity.class);
            }
            if (path.equals("/")) {
                return new Intent(context, HomeActivity.class);
            }
            // Expects "/produk/<a>/<b>/<name-...-id>"; the id is the text after the last '-' in
            // the whole path, so "/produk/pulsa/x/paket-10gb-123" gives 123. That last piece must
            // be an integer.
            if (path.matches("^/produk/([-a-z0-9_]+)/([-a-z0-9]+)/([-a-z0-9#]+)?$")) {
                String[] pathParts = path.split("-");
                Intent productIntent = new Intent(context, ProductDetailsActivity.class);
                productIntent.putExtra("id", Integer.valueOf(pathParts[pathParts.length - 1]));
                return productIntent;
            }
        }
        return null;
    }

    /**
     * Converts a touch y into a layout line: remove the top padding, clamp to 0 up to the last
     * pixel above the bottom padding, then add the vertical scroll. With top padding 10 and y = 5,
     * the clamped value is 0, the first visible pixel.
     */
    private int lineForY(TextView tv, float y) {
        float clampedY = Math.max(0.0F, y - tv.getTotalPaddingTop());
        float scrolledY = Math.min(tv.getHeight() - tv.getTotalPaddingBottom() - 1, clampedY) + tv.getScrollY();
        return tv.getLayout().getLineForVertical((int) scrolledY);
    }

    /**
     * The line from lineForY plus the x converted the same way gives the character offset on that
     * line.
     */
    private int offsetForX(TextView tv, int line, float x) {
        return tv.getLayout().getOffsetForHorizontal(line, toHorizontalPosition(tv, x));
    }

    /**
     * Splits the query on '&' and URL-decodes keys and values as UTF-8 into an insertion-ordered
     * map. The first occurrence of a key wins, and a pair without '=' keeps its raw key with an
     * empty value: "a=1&a=2&b" gives {a=1, b=""}. A URL with no query makes url.getQuery() null
     * and throws NullPointerException; resolveIntent catches it.
     */
    public static Map parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (String pair : url.getQuery().split("&")) {
            int separator = pair.indexOf("=");
            String key;
            if (separator > 0) {
                key = URLDecoder.decode(pair.substring(0, separator), "UTF-8");
            } else {
                key = pair;
            }
            if (!parameters.containsKey(key)) {
                parameters.put(key, separator > 0 && pair.length() > separator + 1
                        ? URLDecoder.decode(pair.substring(separator + 1), "UTF-8") : "");
            }
        }
        return parameters;
    }

    /**
     * Horizontal match of lineForY: remove the left padding, clamp inside the right padding, add
     * the horizontal scroll.
     */
    private float toHorizontalPosition(TextView tv, float x) {
        float clampedX = Math.max(0.0F, x - tv.getTotalPaddingLeft());
        return Math.min(tv.getWidth() - tv.getTotalPaddingRight() - 1, clampedX) + tv.getScrollX();
    }

    /**
     * Scales to a width of 252 and keeps the aspect ratio: a 504x200 bitmap has ratio 2.52, so its
     * height becomes round(252 / 2.52) = 100.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int targetWidth = 252;
        int targetHeight = Math.round((float) targetWidth / ((float) bitmap.getWidth() / (float) bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
    }

    /**
     * Lets another app (browser or download handler) take the URL; only url is used.
     */
    private static void openExternalDownload(Activity activity, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * The base URL is decoded by TextCodec on every call. getServerHost caches only the host,
     * while toAbsoluteUrl and buildApiUrl decode it again each time.
     */
    private String baseUrl() {
        return TextCodec.decode("c5b10a4f3804dcdf", "MTI9KFGdJ5J5IoHbCKIrDO7N0mAPT+t6osbSdOsXlDN9PxdV2YjpjriSE3t9YFV4").toString();
    }

    private void openUrlInWebView(String url) {
        // Server pages opened from links always request auto-login.
        openWebViewActivity(url, true);
    }

    /**
     * Starts WebViewActivity with the URL and auto-login flag as extras, using the singleton's
     * context.
     */
    private void openWebViewActivity(String url, boolean autoLogin) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("autologin", autoLogin);
        context.startActivity(intent);
    }

    /**
     * Keeps a most-recent-first list of up to 10 numbers per product in the "last_numbers" JSON
     * object. The new number goes first, and saved ones follow in order without duplicates of it:
     * saved [a, b, c] plus b gives [b, a, c]. If the stored JSON cannot be parsed, nothing is
     * saved.
     */
    public void saveRecentNumber(String product, String number) {
        String lastNumbersJson = prefs.getString("last_numbers", "{}");
        try {
            JSONObject lastNumbers = new JSONObject(lastNumbersJson);
            JSONArray recentNumbers = new JSONArray();
            recentNumbers.put(number);
            if (lastNumbers.has(product)) {
                JSONArray savedNumbers = lastNumbers.getJSONArray(product);
                for (int i = 0; i < savedNumbers.length(); i++) {
                    // The list starts with the new number, so at most nine older numbers are kept.
                    if (recentNumbers.length() < 10 && !savedNumbers.getString(i).equals(number)) {
                        recentNumbers.put(savedNumbers.getString(i));
                    }
                }
            }
            lastNumbers.put(product, recentNumbers);
            prefs.edit().putString("last_numbers", lastNumbers.toString()).apply();
        } catch (JSONException unused) {
        }
    }

    /**
     * Replaces the product's list with the given numbers as they are, with no de-duplication and
     * no limit of 10.
     */
    public void saveRecentNumbers(String product, ArrayList numbers) {
        String lastNumbersJson = prefs.getString("last_numbers", "{}");
        try {
            JSONObject lastNumbers = new JSONObject(lastNumbersJson);
            JSONArray recentNumbers = new JSONArray();
            for (String number : (ArrayList<String>) numbers) {
                recentNumbers.put(number);
            }
            lastNumbers.put(product, recentNumbers);
            prefs.edit().putString("last_numbers", lastNumbers.toString()).apply();
        } catch (JSONException unused) {
        }
    }

    /**
     * The context passed on the first call is kept; contexts from later calls are ignored.
     */
    public static AppPrefs getInstance(Context context) {
        AppPrefs instance;
        synchronized (LOCK) {
            if (AppPrefs.instance == null) {
                AppPrefs.instance = new AppPrefs(context);
            }
            instance = AppPrefs.instance;
        }
        return instance;
    }

    /**
     * The default is relative with no leading slash; toAbsoluteUrl adds the slash when it joins it
     * to the base URL.
     */
    public String getKtpVerificationPath() {
        String path = ((String) getConfigValue("ktp_verification_url", ""));
        if (path.isEmpty()) {
            path = "akun/verifikasi-ktp";
        }
        return path;
    }

    public void setLastSendFeedback(long lastSendFeedback) {
        // Stored as a decimal string and read back with Long.parseLong in getLastSendFeedbackTime,
        // which defaults to "0".
        prefs.edit().putString("last_send_feedback", String.valueOf(lastSendFeedback)).apply();
    }

    public long getLastConfirmPayment() {
        // Reads the string written by setLastConfirmPayment; 0 means no payment has been confirmed
        // yet.
        return Long.parseLong(prefs.getString("last_confirm_payment", "0"));
    }

    public void setMainPageBgColor(String mainPageBgColor) {
        // null removes the key so getMainPageBgColor returns null again; saveConfig relies on this
        // when the server sends no color.
        if (mainPageBgColor == null) {
            prefs.edit().remove("main_page_bgcolor").apply();
        } else {
            prefs.edit().putString("main_page_bgcolor", mainPageBgColor).apply();
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored, the product has no entry or the
     * JSON fails to parse, so callers must check for null.
     */
    public ArrayList getRecentNumbers(String product) {
        String lastNumbersJson = prefs.getString("last_numbers", null);
        if (lastNumbersJson != null) {
            try {
                JSONObject lastNumbers = new JSONObject(lastNumbersJson);
                if (lastNumbers.has(product)) {
                    ArrayList numbers = new ArrayList();
                    JSONArray savedNumbers = lastNumbers.getJSONArray(product);
                    for (int i = 0; i < savedNumbers.length(); i++) {
                        numbers.add(savedNumbers.getString(i));
                    }
                    return numbers;
                }
            } catch (JSONException unused) {
            }
        }
        return null;
    }

    public void setMainPage(JSONArray mainPage) {
        // Stored as its JSON text; getMainPage returns that text, with "[]" by default.
        getPrefs().edit().putString("main_page", mainPage.toString()).apply();
    }

    public long getLastSendFeedbackTime() {
        return Long.parseLong(prefs.getString("last_send_feedback", "0"));
    }

    public void setPaymentGroup(JSONObject paymentGroup) {
        getPrefs().edit().putString("payment_group", paymentGroup.toString()).apply();
    }

    public void setPayments(JSONArray payments) {
        getPrefs().edit().putString("payments", payments.toString()).apply();
    }

    /**
     * Prefers the "logo" pref, scaled to width 252 when resize is 1. If there is no logo it falls
     * back to "print_logo", unscaled whatever resize is; with neither it returns null.
     */
    public Bitmap getLogo(int resize) {
        String logo = getPrefs().getString("logo", null);
        if (logo != null) {
            if (resize == 1) {
                return scaleBitmap(BitmapUtil.decodeBase64Bitmap(logo));
            }
            return BitmapUtil.decodeBase64Bitmap(logo);
        }
        String printLogo = getPrefs().getString("print_logo", null);
        if (printLogo != null) {
            return BitmapUtil.decodeBase64Bitmap(printLogo);
        }
        return null;
    }

    public void setPinApp(String pinApp) {
        // Updates the cached copy and the pref together so getPinApp never returns an older value.
        this.pinApp = pinApp;
        prefs.edit().putString("pin_app", pinApp).apply();
    }

    public String getMainPageBgColor() {
        return prefs.getString("main_page_bgcolor", null);
    }

    /**
     * Replaces the voucher array for one product and keeps the other products. Unparseable stored
     * JSON means nothing is saved.
     */
    public void saveVouchers(String productName, JSONArray vouchers) {
        String vouchersJson = getPrefs().getString("vouchers", null);
        try {
            JSONObject allVouchers = vouchersJson == null ? new JSONObject() : new JSONObject(vouchersJson);
            allVouchers.put(productName, vouchers);
            getPrefs().edit().putString("vouchers", allVouchers.toString()).apply();
        } catch (JSONException unused) {
        }
    }

    public String getMainPage() {
        return getPrefs().getString("main_page", "[]");
    }

    /**
     * Every map value must be a BannerStyle, since each one is cast during the loop. Its four
     * fields are written under fixed keys that getProductInfo reads back through
     * BannerStyle.fromJson.
     */
    public void saveProductInfo(HashMap productInfo) throws JSONException {
        JSONObject productInfoJson = new JSONObject();
        for (Map.Entry<String, BannerStyle> entry : (Set<Map.Entry<String, BannerStyle>>) productInfo.entrySet()) {
            JSONObject style = new JSONObject();
            style.put("background_color", entry.getValue().backgroundColor);
            style.put("border_color", entry.getValue().borderColor);
            style.put("text_color", entry.getValue().textColor);
            style.put("message", entry.getValue().message);
            productInfoJson.put(entry.getKey(), style);
        }
        prefs.edit().putString("product_info", productInfoJson.toString()).apply();
    }

    public void setProductLayout(String productLayout) {
        prefs.edit().putString("product_layout", productLayout).apply();
    }

    /**
     * Returns -1 before the TextView has a layout; otherwise finds the line for y first, then the
     * offset for x within it.
     */
    public int getCharOffset(TextView tv, float x, float y) {
        if (tv.getLayout() == null) {
            return -1;
        }
        return offsetForX(tv, lineForY(tv, y), x);
    }

    public void setRegional(JSONArray regional) {
        getPrefs().edit().putString("regional", regional.toString()).apply();
    }

    /**
     * Base intent for the order screen; resolveIntent adds the product and display extras to it.
     */
    public Intent newOrderIntent() {
        return new Intent(context, OrderActivityV2.class);
    }

    public void setShowProductImage(boolean showProductImage) {
        getPrefs().edit().putBoolean("show_product_image", showProductImage).apply();
    }

    /**
     * One hard-coded server host always gets 6. Otherwise "max_pin_length" from config, default 4,
     * which must be stored as a JSON integer because of the cast.
     */
    public int getMaxPinLength() {
        if (getServerHost().equals("vendor-a.example")) {
            return 6;
        }
        return ((Integer) getConfigValue("max_pin_length", 4));
    }

    /**
     * Merges id-to-description pairs into the "vouchers_description" object, overwriting existing
     * keys; getVoucherDescriptionById reads it.
     */
    public void saveVouchersDescription(Map vouchersDescription) {
        String descriptionsJson = getPrefs().getString("vouchers_description", "{}");
        try {
            JSONObject descriptions = new JSONObject(descriptionsJson);
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) vouchersDescription.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());
                if (descriptions.has(entry.getKey())) {
                    descriptions.remove(entry.getKey());
                }
                descriptions.put(entry.getKey(), entry.getValue());
            }
            getPrefs().edit().putString("vouchers_description", descriptions.toString()).apply();
        } catch (JSONException unused) {
        }
    }

    /**
     * Rebuilds payment methods from the "payments" JSON. id, name, template, rate, round and
     * disabled are required; a missing field stops the loop and returns the methods parsed before
     * it. confirm_button defaults to true when absent.
     */
    public ArrayList getPayments() {
        ArrayList payments = new ArrayList();
        String paymentsJson = getPrefs().getString("payments", "[]");
        try {
            JSONArray paymentArray = new JSONArray(paymentsJson);
            for (int i = 0; i < paymentArray.length(); i++) {
                JSONObject payment = paymentArray.getJSONObject(i);
                PaymentMethod paymentMethod = new PaymentMethod();
                paymentMethod.setId(payment.getString("id"));
                paymentMethod.setName(payment.getString("name"));
                paymentMethod.setTemplate(payment.getString("template"));
                paymentMethod.setRate(payment.getInt("rate"));
                paymentMethod.setRound(payment.getInt("round"));
                paymentMethod.setConfirmButton(!payment.has("confirm_button") || payment.getBoolean("confirm_button"));
                paymentMethod.setEnabled(!payment.getBoolean("disabled"));
                payments.add(paymentMethod);
            }
        } catch (JSONException unused) {
        }
        return payments;
    }

    public void setSortEnabled(boolean sortEnabled) {
        prefs.edit().putBoolean("sort", sortEnabled).apply();
    }

    public PermissionConfig getPermissionChecker() {
        // Built on first use from the "permissions" entry of the custom messages, or an empty
        // object, and then reused.
        if (this.permissionChecker != null) {
            return this.permissionChecker;
        }
        return this.permissionChecker = new PermissionConfig(context, (JSONObject) getInstance(context).getCustomMessage("permissions", new JSONObject()));
    }

    public void setToken(String token) {
        // Cache and pref are written together; buildRequestParams and buildAutoLoginUrl read the
        // token through getToken.
        this.token = token;
        prefs.edit().putString("token", token).apply();
    }

    public String getPinApp() {
        // Reads "pin_app" once; an empty string means no PIN has been set.
        if (this.pinApp != null) {
            return this.pinApp;
        }
        String savedPin = prefs.getString("pin_app", "");
        this.pinApp = savedPin;
        return savedPin;
    }

    public void setUsername(String username) {
        // Same cache-and-store pattern as setToken; the username is sent as auth_username.
        this.username = username;
        prefs.edit().putString("username", username).apply();
    }

    public String[] getPaperWidths() {
        // Only one paper width is offered.
        return new String[]{"58mm"};
    }

    public void setValidators(JSONArray validators) {
        // Replaces the cached array with the caller's object and stores its JSON text.
        this.validators = validators;
        getPrefs().edit().putString("validators", validators.toString()).apply();
    }

    /**
     * Looks first in the product's voucher list for an entry whose "id" equals providerId and that
     * has a description. If none matches, or parsing fails, it falls back to the id-keyed
     * "vouchers_description" map.
     */
    public String getVoucherDescription(String productName, int providerId) {
        String vouchersJson = getPrefs().getString("vouchers", "{}");
        try {
            JSONObject allVouchers = new JSONObject(vouchersJson);
            if (allVouchers.has(productName)) {
                JSONArray vouchers = allVouchers.getJSONArray(productName);
                for (int i = 0; i < vouchers.length(); i++) {
                    JSONObject voucher = vouchers.getJSONObject(i);
                    if (voucher.getInt("id") == providerId && voucher.has("description")) {
                        return voucher.getString("description");
                    }
                }
            }
        } catch (JSONException unused) {
        }
        return getVoucherDescriptionById(providerId);
    }

    /**
     * Rebuilds the map written by saveProductInfo; a malformed entry ends the loop, and the
     * entries read before it are returned.
     */
    public HashMap getProductInfo() {
        HashMap productInfo = new HashMap();
        try {
            JSONObject productInfoJson = new JSONObject(prefs.getString("product_info", new JSONObject().toString()));
            Iterator<String> keys = productInfoJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                productInfo.put(key, BannerStyle.fromJson(productInfoJson.getJSONObject(key)));
            }
        } catch (JSONException unused) {
        }
        return productInfo;
    }

    public void loadHtmlContent(Activity activity, WebView html, String content, WebAppBridge webAppBridge) {
        configureWebView(activity, html, webAppBridge);
        html.loadDataWithBaseURL("file:///android_asset/", "<!DOCTYPE html><html lang=\"en\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\"><link rel=\"stylesheet\" href=\"file:///android_asset/css/bootstrap.min.css\"><style type=\"text/css\">@font-face{font-family: 'OpenSans-Regular'; src: url('file:///android_asset/" + activity.getString(R.string.replace628_regex) + "');}*{font-family: 'OpenSans-Regular';}</style></head><body><div class=\"container\" style=\"padding-right:2px;padding-left:2px;\">" + content + "</div></body></html>", "text/html", "UTF-8", null);
    }

    public String getProductLayout() {
        return prefs.getString("product_layout", "list");
    }

    /**
     * Two columns only when the stored layout is "grid" and productHorizontal is true; every other
     * case gives one column.
     */
    public GridLayoutManager createLayoutManager(boolean productHorizontal) {
        if (getProductLayout().equals("grid")) {
            if (productHorizontal) {
                return new GridLayoutManager(context, 2);
            }
            return new GridLayoutManager(context, 1);
        }
        return new GridLayoutManager(context, 1);
    }

    /**
     * A null product collects the vouchers of every stored product. A product name that is not
     * stored gives an empty list. Each entry becomes a Product through Product.fromJson; a JSON
     * error returns what was collected so far.
     */
    public ArrayList getVouchers(String product) {
        ArrayList vouchers = new ArrayList();
        String vouchersJson = getPrefs().getString("vouchers", "{}");
        try {
            JSONObject allVouchers = new JSONObject(vouchersJson);
            if (product == null || allVouchers.has(product)) {
                Iterator<String> iterator = allVouchers.keys();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    String productName = iterator.next();
                    if (product == null || product.equals(productName)) {
                        JSONArray productVouchers = allVouchers.getJSONArray(productName);
                        for (int i = 0; i < productVouchers.length(); i++) {
                            JSONObject voucher = productVouchers.getJSONObject(i);
                            vouchers.add(Product.fromJson(context, voucher));
                        }
                    }
                }
            }
        } catch (JSONException unused) {
        }
        return vouchers;
    }

    /**
     * Keeps the vouchers whose provider id, as a decimal string, is a key of providerFilter. A
     * null filter returns everything, and an empty filter returns an empty list.
     */
    public ArrayList getFilteredVouchers(String product, LinkedHashMap providerFilter) {
        ArrayList vouchers = getVouchers(product);
        if (providerFilter == null) {
            return vouchers;
        }
        ArrayList filtered = new ArrayList();
        for (int i = 0; i < vouchers.size(); i++) {
            if (providerFilter.containsKey(String.valueOf(((Product) vouchers.get(i)).getProviderId()))) {
                filtered.add((Product) vouchers.get(i));
            }
        }
        return filtered;
    }

    /**
     * Each stored region needs id, name and a "cities" array with id, name and numeric
     * postal_code. A malformed entry stops parsing, and the regions completed before it are
     * returned.
     */
    public ArrayList getRegionals() {
        ArrayList regions = new ArrayList();
        String regionalJson = getPrefs().getString("regional", "[]");
        try {
            JSONArray regionArray = new JSONArray(regionalJson);
            for (int i = 0; i < regionArray.length(); i++) {
                JSONObject regionJson = regionArray.getJSONObject(i);
                JSONArray cityArray = regionJson.getJSONArray("cities");
                ArrayList cities = new ArrayList();
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityJson = cityArray.getJSONObject(j);
                    City city = new City();
                    city.setId(cityJson.getInt("id"));
                    city.setName(cityJson.getString("name"));
                    city.setPostalCode(cityJson.getInt("postal_code"));
                    cities.add(city);
                }
                Region region = new Region();
                region.setId(regionJson.getInt("id"));
                region.setName(regionJson.getString("name"));
                region.setItems(cities);
                regions.add(region);
            }
        } catch (JSONException unused) {
        }
        return regions;
    }

    /**
     * Key is the id as a decimal string; returns null when it is absent or the JSON fails to
     * parse.
     */
    public String getVoucherDescriptionById(int providerId) {
        String descriptionsJson = getPrefs().getString("vouchers_description", "{}");
        try {
            String key = String.valueOf(providerId);
            JSONObject descriptions = new JSONObject(descriptionsJson);
            if (descriptions.has(key)) {
                return descriptions.getString(key);
            }
            return null;
        } catch (JSONException unused) {
            return null;
        }
    }

    /**
     * Joins a relative link to the base URL with exactly one slash: "/faq" and "faq" both become
     * base + "/faq", and null returns the bare base URL.
     */
    public String toAbsoluteUrl(String url) {
        if (url != null) {
            if (url.startsWith("/")) {
                return baseUrl() + url;
            }
            return baseUrl() + "/" + url;
        }
        return baseUrl();
    }

    /**
     * Adds "ui_mode=light" or "ui_mode=dark" for the current mode, using '&' when the URL already
     * has '?': "p?x=1" becomes "p?x=1&ui_mode=light". It adds nothing if that exact pair is
     * already present.
     */
    public String appendUiMode(String url) {
        StringBuilder builder = new StringBuilder().append("ui_mode=");
        String uiMode = isDarkMode() ? "dark" : "light";
        String uiModeParam = builder.append(uiMode).toString();
        if (url.contains(uiModeParam)) {
            return url;
        }
        if (url.contains("?")) {
            return url + "&" + uiModeParam;
        }
        return url + "?" + uiModeParam;
    }

    public String getToken() {
        // Reads the stored token once and caches it, including an empty string when none is
        // stored.
        if (this.token != null) {
            return this.token;
        }
        String savedToken = prefs.getString("token", "");
        this.token = savedToken;
        return savedToken;
    }

    public void clearProducts() {
        // Only the stored JSON is removed; findProduct still answers from productCache for ids it
        // has already loaded.
        getPrefs().edit().remove("products").apply();
    }

    /**
     * Sends one combined request to the "get" endpoint: the standard parameters, four numbered
     * data requests, and testimonial and transaction-detail requests for the given transaction id.
     */
    public void requestTransaction(ApiClient apiClient, int transactionId, ApiClient.ApiCallback httpCallback) {
        Map data = buildRequestParams();
        data.put("requests[0]", "recaptcha_key");
        data.put("requests[1]", "account");
        data.put("requests[2]", "print_logo");
        data.put("requests[3]", "payments");
        data.put("requests[testimonial][transaction_id]", String.valueOf(transactionId));
        data.put("requests[transaction_details][id]", String.valueOf(transactionId));
        data.put("requests[transaction_details][product_choices_support]", "1");
        apiClient.request(buildApiUrl("get"), data, httpCallback);
    }

    public void clearVouchers() {
        getPrefs().edit().remove("vouchers").apply();
    }

    public String getUsername() {
        // Reads the stored username once and caches it, including an empty string when none is
        // stored.
        if (this.username != null) {
            return this.username;
        }
        String savedUsername = prefs.getString("username", "");
        this.username = savedUsername;
        return savedUsername;
    }

    public void clearVouchersDescription() {
        getPrefs().edit().remove("vouchers_description").apply();
    }

    /**
     * Parses once and caches. Unparseable JSON gives an empty array, which is cached, so it is not
     * read again until clearValidators or setValidators.
     */
    public JSONArray getValidators() {
        if (this.validators != null) {
            return this.validators;
        }
        String validatorsJson = getPrefs().getString("validators", "[]");
        try {
            this.validators = new JSONArray(validatorsJson);
        } catch (JSONException unused) {
            this.validators = new JSONArray();
        }
        return this.validators;
    }

    public void clearValidators() {
        // Resetting the cache first makes the next getValidators read the now-missing pref and
        // return an empty array.
        this.validators = null;
        getPrefs().edit().remove("validators").apply();
    }

    /**
     * True only if every permission returns 0 (PERMISSION_GRANTED). An empty list, a null list or
     * a null context also give true.
     */
    public boolean hasPermissions(String... perms) {
        if (context != null && perms != null) {
            for (String perm : perms) {
                int granted = ContextCompat.checkSelfPermission(context, perm);
                if (granted != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isDarkMode() {
        // appendUiMode and buildRequestParams both send this result as the ui_mode value.
        return isSystemDark(context);
    }

    public boolean isSystemDark(Context context) {
        return false;
    }

    /**
     * Uses the Indonesian locale currency format and removes ",00", so whole amounts show no
     * decimal part; any other fraction stays.
     */
    public String formatCurrency(double amount) {
        return NumberFormat.getCurrencyInstance(new Locale("in", "ID")).format(amount).replace(",00", "");
    }

    public boolean isProductImageButtonShown() {
        // The config value must be a JSON boolean because of the cast; it defaults to true when
        // absent.
        return (Boolean) getConfigValue("show_hide_product_image_button", true);
    }

    /**
     * Puts "/api/v2" after the base URL and joins the path with one slash: "get" and "/get" both
     * become base + "/api/v2/get". The path may carry a query string, as buildAutoLoginUrl does.
     */
    public String buildApiUrl(String path) {
        if (path != null) {
            if (path.startsWith("/")) {
                return baseUrl() + "/api/v2" + path;
            }
            return baseUrl() + "/api/v2/" + path;
        }
        return baseUrl() + "/api/v2";
    }

    public boolean isFavorite(int voucherId) {
        // Opens a database helper for each call and closes it through try-with-resources; the
        // result is whether any "favorites" row has this voucher_id.
        try (SQLiteOpenHelper helper = new DatabaseHelper(context)) {
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "favorites", "voucher_id=" + voucherId, null) != 0L;
        }
    }

    /**
     * Reads the "app_config" JSON, which is separate from the "config" read by getConfigValue, and
     * parses it again on every call. A missing key or unparseable JSON returns defaultValue.
     */
    public Object getAppConfigValue(String key, Object defaultValue) {
        try {
            JSONObject appConfig = new JSONObject(prefs.getString("app_config", new JSONObject().toString()));
            if (appConfig.has(key)) {
                return appConfig.get(key);
            }
        } catch (JSONException unused) {
        }
        return defaultValue;
    }

    public boolean isProductImageShown() {
        // The image shows only if server config allows it and the user's own pref, default true,
        // is on.
        if (((Boolean) getConfigValue("show_product_image", true)).booleanValue()) {
            return prefs.getBoolean("show_product_image", true);
        }
        return false;
    }

    /**
     * The redirect is made absolute and Base64-encoded, then username, token and redirect become
     * the query of the API "autologin" path.
     */
    public String buildAutoLoginUrl(String redirect) {
        return buildApiUrl("autologin?auth_username=" + getUsername() + "&auth_token=" + getToken() + "&redirect="
                + Base64.encodeToString(ensureAbsoluteUrl(redirect).getBytes(), Base64.DEFAULT));
    }

    public boolean isSortEnabled() {
        // Defaults to true when the user has never changed the sort pref.
        return prefs.getBoolean("sort", true);
    }

    /**
     * Parses the stored product list into ListItems. id, name, image and the labels provider and
     * voucher are required. The flags use_phone_number, replace628 and the two button flags
     * default to true when absent. A malformed product stops parsing, and the products read before
     * it are returned.
     */
    public ArrayList getProducts() {
        ArrayList products = new ArrayList();
        String productsJson = getPrefs().getString("products", null);
        if (productsJson == null) {
            return products;
        }
        try {
            JSONArray productArray = new JSONArray(productsJson);
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject productJson = productArray.getJSONObject(i);
                JSONObject labels = productJson.getJSONObject("labels");
                ListItem product = new ListItem();
                product.setId(productJson.getString("id"));
                product.setName(productJson.getString("name"));
                product.setIcon(productJson.getString("image"));
                product.setProvider(labels.getString("provider"));
                product.setVoucher(labels.getString("voucher"));
                if (productJson.has("payments")) {
                    ArrayList payments = new ArrayList();
                    JSONArray paymentArray = productJson.getJSONArray("payments");
                    for (int j = 0; j < paymentArray.length(); j++) {
                        payments.add(paymentArray.getString(j));
                    }
                    product.setPayments(payments);
                }
                product.setUsePhoneNumber(!productJson.has("use_phone_number") || productJson.getBoolean("use_phone_number"));
                if (labels.has("phone_number")) {
                    product.setPhoneNumber(labels.getString("phone_number"));
                }
                if (labels.has("customer_id")) {
                    product.setCustomerId(labels.getString("customer_id"));
                }
                if (productJson.has("input_types")) {
                    // Input types are optional per field; a field with no entry keeps whatever
                    // ListItem sets by default.
                    if (productJson.getJSONObject("input_types").has("phone_number")) {
                        product.setPhoneInputType(productJson.getJSONObject("input_types").getString("phone_number"));
                    }
                    if (productJson.getJSONObject("input_types").has("customer_id")) {
                        product.setCustomerInputType(productJson.getJSONObject("input_types").getString("customer_id"));
                    }
                }
                product.setReplace628(!productJson.has("replace628") || productJson.getBoolean("replace628"));
                product.setShowCustomerIdButtons(!productJson.has("show_customer_id_buttons") || productJson.getBoolean("show_customer_id_buttons"));
                product.setShowPhoneNumberButtons(!productJson.has("show_phone_number_buttons") || productJson.getBoolean("show_phone_number_buttons"));
                products.add(product);
            }
        } catch (JSONException unused) {
        }
        return products;
    }

    public boolean isSpecialHost() {
        // True when the server host is one of three hard-coded hosts.
        return getServerHost().equals("vendor-b.example") || getServerHost().equals("vendor-c.example") || getServerHost().equals("app.vendor-c.example");
    }

    /**
     * On a miss, loads every stored product into the cache and tries again; returns null if the id
     * is still unknown. Each lookup of an unknown id parses the whole list again.
     */
    public ListItem findProduct(String productId) {
        if (!productCache.containsKey(productId)) {
            ArrayList products = getProducts();
            for (int i = 0; i < products.size(); i++) {
                ListItem product = (ListItem) products.get(i);
                productCache.put(product.getId(), product);
            }
            if (!productCache.containsKey(productId)) {
                return null;
            }
        }
        return (ListItem) productCache.get(productId);
    }

    public boolean isLegacyMode() {
        return false;
    }

    /**
     * Returns the first checker whose provider id equals type or whose voucher id equals code, so
     * list order decides when several match; null if none.
     */
    public BillingInfo findChecker(int type, int code) {
        if (checkers == null) {
            checkers = buildCheckers();
        }
        Iterator it = checkers.iterator();
        while (it.hasNext()) {
            BillingInfo productChecker = (BillingInfo) it.next();
            if (type == productChecker.getProviderId() || code == productChecker.getVoucherId()) {
                return productChecker;
            }
        }
        return null;
    }

    public boolean isDebugMode() {
        return false;
    }

    public ArrayList buildCheckers() {
        // The config value becomes the key of every checker built here, "customer_info" by
        // default.
        String requestName = (String) getConfigValue("checker_request_name", "customer_info");
        JSONArray entries = new JSONArray();
        ArrayList newCheckers = new ArrayList();
        for (int i = 0; i < entries.length(); i++) {
            try {
                // Each entry is an array of id, provider id, voucher id and an optional template
                // at index 3. A malformed entry is skipped without stopping the loop.
                JSONArray entry = entries.getJSONArray(i);
                newCheckers.add(new BillingInfo()
                    .setKey(requestName)
                    .setId(entry.getString(0))
                    .setProviderId(entry.getInt(1))
                    .setVoucherId(entry.getInt(2))
                    .setTemplate(entry.length() > 3 ? entry.getString(3) : null));
            } catch (JSONException unused) {
            }
        }
        // Also stored in the field, so direct callers refresh the cache used by findChecker.
        checkers = newCheckers;
        return newCheckers;
    }

    /**
     * Parses the stored "config" JSON on every call and returns the raw JSON value. Callers cast
     * it, so a key stored with another type throws ClassCastException.
     */
    public Object getConfigValue(String key, Object defaultValue) {
        try {
            JSONObject config = new JSONObject(prefs.getString("config", new JSONObject().toString()));
            if (config.has(key)) {
                return config.get(key);
            }
        } catch (JSONException ignored) {
        }
        return defaultValue;
    }

    /**
     * Returns null for empty input, otherwise the MD5 of the platform-default bytes as lowercase
     * hex.
     */
    public String md5Hex(String input) {
        if (input.isEmpty()) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte digestByte : digest) {
                // OR-ing with 0x100 forces three hex digits so that characters 1 and 2 are always
                // two digits: byte 0x0a becomes "10a" and then "0a".
                builder.append(Integer.toHexString(digestByte & 0xff | 0x100).substring(1, 3));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException unused) {
            return null;
        }
    }

    public Object getCustomMessage(String key, Object def) {
        // Messages sit in the "custom_messages" object inside app config; a missing key returns
        // def.
        JSONObject customMessages = (JSONObject) getAppConfigValue("custom_messages", new JSONObject());
        if (customMessages.has(key)) {
            try {
                return customMessages.get(key);
            } catch (JSONException ignored) {}
        }
        return def;
    }

    public void openLink(String link) {
        // The link is made absolute first, so relative links resolve against the server host.
        String processedLink = ensureAbsoluteUrl(link);
        try {
            // Lowercased only to read host and path; processedLink keeps its case so query values
            // reach resolveIntent and the WebView unchanged.
            URI uri = new URI(processedLink.toLowerCase());
            String host = uri.getHost();
            Intent intent;
            // Domain yang di-trust (atau sama dengan host utama) → navigasi lewat WebViewActivity
            if (host != null && (stripWwwPrefix(host).equals(getServerHost()) ||
                    Arrays.asList(TRUSTED_HOSTS).contains(stripWwwPrefix(host)))) {
                // Server or listed host: no path loads the page in the WebView with auto-login, a
                // known path opens its screen, and an unknown path also loads in the WebView.
                if (uri.getPath() == null) {
                    openUrlInWebView(processedLink);
                    return;
                }
                intent = resolveIntent(processedLink, uri.getPath().toLowerCase());
                if (intent == null) {
                    openUrlInWebView(processedLink);
                    return;
                }
            } else {
                // Domain eksternal → buka langsung di browser atau app yang sesuai
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(processedLink));
            }
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            // A link that is not a valid URI is still handed to the system with ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(processedLink));
            context.startActivity(intent);
        }
    }

    /**
     * Standard fields for API requests: credentials, app version, messaging token, last stored
     * location with its update time, UI mode and a fixed set of flags. If the package lookup
     * fails, both version fields are empty strings.
     */
    public Map buildRequestParams() {
        String name = "";
        String code = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = String.valueOf(pInfo.versionCode);
            name = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        HashMap params = new HashMap();
        params.put("auth_username", getUsername());
        params.put("auth_token", getToken());
        params.put("app_version_code", code);
        params.put("app_version_name", name);
        params.put("app_reg_id", getFcmToken());
        params.put("longitude", prefs.getString("longitude", ""));
        params.put("latitude", prefs.getString("latitude", ""));
        params.put("location_updated", String.valueOf(prefs.getLong("location_updated", 0L)));
        params.put("ui_mode", isDarkMode() ? "dark" : "light");
        params.put("c_rswa", "0");
        params.put("c_rswe", "0");
        params.put("c_rswa_e", "0");
        params.put("c_gg", "0");
        params.put("c_rc", "1");
        params.put("c_pn", "0");
        params.put("c_h2w", "0");
        params.put("vss", "1");
        return params;
    }

    public Intent newDepositIntent() {
        return new Intent(context, DepositActivity.class);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getServerHost() {
        if (cachedHost != null) {
            return cachedHost;
        }
        try {
            cachedHost = stripWwwPrefix(new URI(baseUrl()).getHost().toLowerCase());
        } catch (URISyntaxException ignored) {
        }
        return cachedHost;
    }

    private static String stripWwwPrefix(String host) {
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    public String ensureAbsoluteUrl(String link) {
        boolean hasScheme = link.contains("http://") || link.contains("https://");
        return hasScheme ? link : toAbsoluteUrl(link);
    }

    public JSONArray getDefaultCategories() throws JSONException {
        // Fixed fallback: one section titled "Kategori Produk" with twelve entries, all with id
        // "pulsa", an empty link, a background color and an icon from the app's assets.
        return new JSONArray("[{\"title\":\"Kategori Produk\",\"contents\":[{\"id\":\"pulsa\",\"title\":\"Telkomsel\",\"background_color\":\"#fe0022\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/telkomsel.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Indosat\",\"background_color\":\"#fed500\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/indosat.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"XL Axiata\",\"background_color\":\"#1c3771\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/xl.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"AXIS\",\"background_color\":\"#712c92\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/axis.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Three\",\"background_color\":\"#b02e7f\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/three.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Smartfren\",\"background_color\":\"#ff0f57\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/smartfren.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Token PLN\",\"background_color\":\"#006492\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/pln.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Gojek\",\"background_color\":\"#00ac0b\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/gojek.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"OVO\",\"background_color\":\"#4d2ca1\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/ovo.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"DANA\",\"background_color\":\"#339fed\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/dana.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"ShopeePay\",\"background_color\":\"#ee4b2b\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/shopeepay.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Maxim\",\"background_color\":\"#ffcd00\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/maxim.png\",\"link\":\"\"}]}]");
    }

    public void setProducts(JSONArray products) {
        // Stores the JSON text read by getProducts; productCache is not updated here.
        getPrefs().edit().putString("products", products.toString()).apply();
    }

    public String getFcmToken() {
        // Empty until setFcmToken runs; sent as app_reg_id in every request.
        return prefs.getString("fcm_token", "");
    }

    /**
     * With a "config" key, stores config.results (adding custom_contact_list = false when absent),
     * copies a non-empty main_page_bgcolor to its own pref or clears it, and sets pref_use_pin_trx
     * to false. Without one, stores a config holding only custom_contact_list = false and clears
     * the color. A "config" without "results" throws to the caller.
     */
    public void saveConfig(JSONObject response) throws JSONException {
        if (response.has("config")) {
            JSONObject configResults = response.getJSONObject("config").getJSONObject("results");
            if (!configResults.has("custom_contact_list")) {
                configResults.put("custom_contact_list", false);
            }
            getPrefs().edit().putString("config", configResults.toString()).apply();
            if (configResults.has("main_page_bgcolor") && !configResults.getString("main_page_bgcolor").isEmpty()) {
                setMainPageBgColor(configResults.getString("main_page_bgcolor"));
            } else {
                setMainPageBgColor(null);
            }
            getPrefs().edit().putBoolean("pref_use_pin_trx", false).apply();
            return;
        }
        JSONObject defaultConfig = new JSONObject().put("custom_contact_list", false);
        getPrefs().edit().putString("config", defaultConfig.toString()).apply();
        setMainPageBgColor(null);
    }

    public Intent newForgotPassIntent() {
        return new Intent(context, ForgotPassActivity.class);
    }

    public void setFcmToken(String fcmToken) {
        prefs.edit().putString("fcm_token", fcmToken).apply();
    }

    public String getHttpFailureMessage(String key, String def) {
        // Messages sit in the "http_failure_messages" object inside app config; a missing key or a
        // non-string value returns def.
        JSONObject msg = (JSONObject) getAppConfigValue("http_failure_messages", new JSONObject());
        try {
            if (msg.has(key)) {
                return msg.getString(key);
            }
        } catch (JSONException ignored) {}
        return def;
    }

    public void setLastConfirmPayment(long lastConfirmPayment) {
        // Stored as a decimal string to match how getLastConfirmPayment reads it back.
        this.prefs.edit().putString("last_confirm_payment", String.valueOf(lastConfirmPayment)).apply();
    }

    public boolean canToggleBottomMenu() {
        // Both bottom-menu flags are read from server config and must be JSON booleans because of
        // the casts.
        return (boolean) getConfigValue("can_toggle_bottom_menu", false);
    }

    public boolean isBottomMenuHidden() {
        return (boolean) getConfigValue("hide_bottom_menu", false);
    }

    /**
     * Writes the flag into the stored config so isBottomMenuHidden sees it. The next saveConfig
     * replaces the whole config, so the value is then whatever the server sends.
     */
    public void setHideBottomMenu(boolean hide) {
        try {
            JSONObject config = new JSONObject(prefs.getString("config", new JSONObject().toString()));
            prefs.edit().putString("config", config.put("hide_bottom_menu", hide).toString()).apply();
        } catch (JSONException ignored) {
        }
    }
}
