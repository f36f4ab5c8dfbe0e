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

    private static AppPrefs instance;
    private static final Object LOCK = new Object();
    private final Context context;
    private final SharedPreferences prefs;
    private String pinApp;
    private String token;
    private String username;
    private String cachedHost;
    private JSONArray validators;
    private ArrayList checkers;
    private PermissionConfig permissionChecker;
    private final HashMap productCache;

    public void configureWebView(final Activity activity, WebView webView, WebAppBridge webAppBridge) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setUserAgentString("WebView");
        if (webAppBridge == null) {
            webAppBridge = new WebAppBridge(activity, false);
        }
        webView.addJavascriptInterface(webAppBridge.withWebView(webView), "w38s");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                AppPrefs.openExternalDownload(activity, url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        // Mengikuti mode gelap sistem untuk konten WebView
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            int nightModeFlags = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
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

    private AppPrefs(final Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.productCache = new HashMap();
    }

    public Intent resolveIntent(String str, String path) {
        if (path != null) {
            if (path.startsWith("/in-app/")) {
                if (path.startsWith("/in-app/edit-profile")) {
                    return new Intent(context, EditProfileActivity.class);
                }
                if (path.startsWith("/in-app/convert-pulsa")) {
                    return new Intent(context, ConvertPulsaActivity.class);
                }
                if (path.startsWith("/in-app/order-page")) {
                    try {
                        Map params = parseQuery(new URL(ensureAbsoluteUrl(str)));
                        if (params.containsKey("product")) {
                            Intent intent = newOrderIntent();
                            intent.putExtra("product_id", (String) params.get("product"));
                            if (params.containsKey("provider_id")) {
                                String providerId = (String) params.get("provider_id");
                                Objects.requireNonNull(providerId);
                                intent.putExtra("provider_id", Integer.parseInt(providerId));
                            } else if (params.containsKey("provider_ids")) {
                                try {
                                    String providerIds = (String) params.get("provider_ids");
                                    Objects.requireNonNull(providerIds);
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
                        Map params2 = parseQuery(new URL(ensureAbsoluteUrl(str)));
                        if (params2.containsKey("base64img")) {
                            Intent intent2 = new Intent(context, ShareActivity.class);
                            intent2.putExtra("base64img", (String) params2.get("base64img"));
                            intent2.setType("text/plain");
                            return intent2;
                        }
                        if (params2.containsKey("text")) {
                            Intent intent3 = new Intent();
                            intent3.setAction("android.intent.action.SEND");
                            intent3.putExtra("android.intent.extra.TEXT", (String) params2.get("text"));
                            intent3.setType("text/plain");
                            return Intent.createChooser(intent3, params2.containsKey("title") ? (CharSequence) params2.get("title") : null);
                        }
                        if (params2.containsKey("message")) {
                            Intent intent4 = new Intent();
                            intent4.setAction("android.intent.action.SEND");
                            intent4.putExtra("android.intent.extra.TEXT", (String) params2.get("message"));
                            intent4.setType("text/plain");
                            return Intent.createChooser(intent4, params2.containsKey("title") ? (CharSequence) params2.get("title") : null);
                        }
                    } catch (UnsupportedEncodingException | MalformedURLException | NullPointerException e2) {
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
                    Matcher matcher = Pattern.compile("^/in-app/menu-list-page/([-a-z0-9]+)?$").matcher(path);
                    if (matcher.matches()) {
                        return new Intent(context, MenuListPageActivity.class).putExtra("id", matcher.group(1));
                    }
                    Matcher matcher2 = Pattern.compile("^/in-app/menu-tab-page/([-a-z0-9]+)?$").matcher(path);
                    if (matcher2.matches()) {
                        return new Intent(context, MenuTabPageActivity.class).putExtra("id", matcher2.group(1));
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
            if (path.equals("/akun/verifikasi")) {
                return new Intent(context, VerificationsActivity.class);
            }
            if (path.startsWith("/akun/profil")) {
                return new Intent(context, AccountActivity.class);
            }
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
            if (path.equals("/akun/deposit")) {
                if (getConfigValue("deposit_url", "").toString().isEmpty()) {
                    return newDepositIntent();
                }
                Intent intent5 = new Intent(context, WebViewActivity.class);
                intent5.putExtra("url", getConfigValue("deposit_url", "").toString());
                return intent5;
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
            if (path.startsWith("/blog")) {
                Matcher matcher3 = Pattern.compile("^/blog/([-a-z0-9]+)?$").matcher(path);
                if (matcher3.matches()) {
                    return new Intent(context, BlogSinglePostActivity.class).putExtra("slug", matcher3.group(1));
                }
                return new Intent(context, BlogActivity.class);
            }
            if (path.equals("/")) {
                return new Intent(context, HomeActivity.class);
            }
            if (path.matches("^/produk/([-a-z0-9_]+)/([-a-z0-9]+)/([-a-z0-9#]+)?$")) {
                String[] split = path.split("-");
                Intent intent6 = new Intent(context, ProductDetailsActivity.class);
                intent6.putExtra("id", Integer.valueOf(split[split.length - 1]));
                return intent6;
            }
        }
        return null;
    }

    private int lineForY(TextView tv, float y) {
        float clampedY = Math.max(0.0F, y - tv.getTotalPaddingTop());
        float scrolledY = Math.min(tv.getHeight() - tv.getTotalPaddingBottom() - 1, clampedY) + tv.getScrollY();
        return tv.getLayout().getLineForVertical((int) scrolledY);
    }

    private int offsetForX(TextView tv, int line, float x) {
        return tv.getLayout().getOffsetForHorizontal(line, toHorizontalPosition(tv, x));
    }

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

    private float toHorizontalPosition(TextView tv, float x) {
        float clampedX = Math.max(0.0F, x - tv.getTotalPaddingLeft());
        return Math.min(tv.getWidth() - tv.getTotalPaddingRight() - 1, clampedX) + tv.getScrollX();
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        int targetWidth = 252;
        int targetHeight = Math.round((float) targetWidth / ((float) bitmap.getWidth() / (float) bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
    }

    private static void openExternalDownload(Activity activity, String str, String str2, String str3, String str4, long j2) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(str));
        activity.startActivity(intent);
    }

    private String baseUrl() {
        return TextCodec.decode("c5b10a4f3804dcdf", "MTI8EZQiG1L4JdLuJANkPP5T8gQES+n0wpbLaSjVkSJ4BsyF0SifnmwQJ9t5PBX6").toString();
    }

    private void openUrlInWebView(String str) {
        openWebViewActivity(str, true);
    }

    private void openWebViewActivity(String str, boolean z) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", str);
        intent.putExtra("autologin", z);
        context.startActivity(intent);
    }

    public void saveRecentNumber(String product, String number) {
        String string = prefs.getString("last_numbers", "{}");
        try {
            JSONObject jSONObject = new JSONObject(string);
            JSONArray jSONArray = new JSONArray();
            jSONArray.put(number);
            if (jSONObject.has(product)) {
                JSONArray savedNumbers = jSONObject.getJSONArray(product);
                for (int i = 0; i < savedNumbers.length(); i++) {
                    if (jSONArray.length() < 10 && !savedNumbers.getString(i).equals(number)) {
                        jSONArray.put(savedNumbers.getString(i));
                    }
                }
            }
            jSONObject.put(product, jSONArray);
            prefs.edit().putString("last_numbers", jSONObject.toString()).apply();
        } catch (JSONException unused) {
        }
    }

    public void saveRecentNumbers(String product, ArrayList numbers) {
        String string = prefs.getString("last_numbers", "{}");
        try {
            JSONObject jSONObject = new JSONObject(string);
            JSONArray jSONArray = new JSONArray();
            for (String number : (ArrayList<String>) numbers) {
                jSONArray.put(number);
            }
            jSONObject.put(product, jSONArray);
            prefs.edit().putString("last_numbers", jSONObject.toString()).apply();
        } catch (JSONException unused) {
        }
    }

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

    public String getKtpVerificationPath() {
        String map = ((String) getConfigValue("ktp_verification_url", ""));
        if (map.isEmpty()) {
            map = "akun/verifikasi-ktp";
        }
        return map;
    }

    public void setLastSendFeedback(long j2) {
        prefs.edit().putString("last_send_feedback", String.valueOf(j2)).apply();
    }

    public long getLastConfirmPayment() {
        return Long.parseLong(prefs.getString("last_confirm_payment", "0"));
    }

    public void setMainPageBgColor(String mainPageBgColor) {
        if (mainPageBgColor == null) {
            prefs.edit().remove("main_page_bgcolor").apply();
        } else {
            prefs.edit().putString("main_page_bgcolor", mainPageBgColor).apply();
        }
    }

    public ArrayList getRecentNumbers(String product) {
        String string = prefs.getString("last_numbers", null);
        if (string != null) {
            try {
                JSONObject jSONObject = new JSONObject(string);
                if (jSONObject.has(product)) {
                    ArrayList arrayList = new ArrayList();
                    JSONArray savedNumbers = jSONObject.getJSONArray(product);
                    for (int i = 0; i < savedNumbers.length(); i++) {
                        arrayList.add(savedNumbers.getString(i));
                    }
                    return arrayList;
                }
            } catch (JSONException unused) {
            }
        }
        return null;
    }

    public void setMainPage(JSONArray jSONArray) {
        getPrefs().edit().putString("main_page", jSONArray.toString()).apply();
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

    public Bitmap getLogo(int resize) {
        String string = getPrefs().getString("logo", null);
        if (string != null) {
            if (resize == 1) {
                return scaleBitmap(BitmapUtil.decodeBase64Bitmap(string));
            }
            return BitmapUtil.decodeBase64Bitmap(string);
        }
        String string2 = getPrefs().getString("print_logo", null);
        if (string2 != null) {
            return BitmapUtil.decodeBase64Bitmap(string2);
        }
        return null;
    }

    public void setPinApp(String pinApp) {
        this.pinApp = pinApp;
        prefs.edit().putString("pin_app", pinApp).apply();
    }

    public String getMainPageBgColor() {
        return prefs.getString("main_page_bgcolor", null);
    }

    public void saveVouchers(String productName, JSONArray vouchers) {
        String string = getPrefs().getString("vouchers", null);
        try {
            JSONObject jSONObject = string == null ? new JSONObject() : new JSONObject(string);
            jSONObject.put(productName, vouchers);
            getPrefs().edit().putString("vouchers", jSONObject.toString()).apply();
        } catch (JSONException unused) {
        }
    }

    public String getMainPage() {
        return getPrefs().getString("main_page", "[]");
    }

    public void saveProductInfo(HashMap productInfo) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry<String, BannerStyle> entry : (Set<Map.Entry<String, BannerStyle>>) productInfo.entrySet()) {
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("background_color", entry.getValue().backgroundColor);
            jSONObject2.put("border_color", entry.getValue().borderColor);
            jSONObject2.put("text_color", entry.getValue().textColor);
            jSONObject2.put("message", entry.getValue().message);
            jSONObject.put(entry.getKey(), jSONObject2);
        }
        prefs.edit().putString("product_info", jSONObject.toString()).apply();
    }

    public void setProductLayout(String productLayout) {
        prefs.edit().putString("product_layout", productLayout).apply();
    }

    public int getCharOffset(TextView tv, float x, float y) {
        if (tv.getLayout() == null) {
            return -1;
        }
        return offsetForX(tv, lineForY(tv, y), x);
    }

    public void setRegional(JSONArray regional) {
        getPrefs().edit().putString("regional", regional.toString()).apply();
    }

    public Intent newOrderIntent() {
        return new Intent(context, OrderActivityV2.class);
    }

    public void setShowProductImage(boolean showProductImage) {
        getPrefs().edit().putBoolean("show_product_image", showProductImage).apply();
    }

    public int getMaxPinLength() {
        if (getServerHost().equals("vendor-a.example")) {
            return 6;
        }
        return ((Integer) getConfigValue("max_pin_length", 4));
    }

    public void saveVouchersDescription(Map vouchersDescription) {
        String string = getPrefs().getString("vouchers_description", "{}");
        try {
            JSONObject jSONObject = new JSONObject(string);
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) vouchersDescription.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());
                if (jSONObject.has(entry.getKey())) {
                    jSONObject.remove(entry.getKey());
                }
                jSONObject.put(entry.getKey(), entry.getValue());
            }
            getPrefs().edit().putString("vouchers_description", jSONObject.toString()).apply();
        } catch (JSONException unused) {
        }
    }

    public ArrayList getPayments() {
        ArrayList arrayList = new ArrayList();
        String string = getPrefs().getString("payments", "[]");
        try {
            JSONArray jSONArray = new JSONArray(string);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                PaymentMethod paymentMethod = new PaymentMethod();
                paymentMethod.setId(jSONObject.getString("id"));
                paymentMethod.setName(jSONObject.getString("name"));
                paymentMethod.setTemplate(jSONObject.getString("template"));
                paymentMethod.setRate(jSONObject.getInt("rate"));
                paymentMethod.setRound(jSONObject.getInt("round"));
                paymentMethod.setConfirmButton(!jSONObject.has("confirm_button") || jSONObject.getBoolean("confirm_button"));
                paymentMethod.setEnabled(!jSONObject.getBoolean("disabled"));
                arrayList.add(paymentMethod);
            }
        } catch (JSONException unused) {
        }
        return arrayList;
    }

    public void setSortEnabled(boolean sortEnabled) {
        prefs.edit().putBoolean("sort", sortEnabled).apply();
    }

    public PermissionConfig getPermissionChecker() {
        PermissionConfig permissionChecker = this.permissionChecker;
        if (permissionChecker != null) {
            return permissionChecker;
        }
        Context context = this.context;
        return this.permissionChecker = new PermissionConfig(context, (JSONObject) getInstance(context).getCustomMessage("permissions", new JSONObject()));
    }

    public void setToken(String token) {
        this.token = token;
        prefs.edit().putString("token", token).apply();
    }

    public String getPinApp() {
        String str = this.pinApp;
        if (str != null) {
            return str;
        }
        String string = prefs.getString("pin_app", "");
        this.pinApp = string;
        return string;
    }

    public void setUsername(String username) {
        this.username = username;
        prefs.edit().putString("username", username).apply();
    }

    public String[] getPaperWidths() {
        return new String[]{"58mm"};
    }

    public void setValidators(JSONArray validators) {
        this.validators = validators;
        getPrefs().edit().putString("validators", validators.toString()).apply();
    }

    public String getVoucherDescription(String productName, int providerId) {
        String string = getPrefs().getString("vouchers", "{}");
        try {
            JSONObject jSONObject = new JSONObject(string);
            if (jSONObject.has(productName)) {
                JSONArray jSONArray = jSONObject.getJSONArray(productName);
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    if (jSONObject2.getInt("id") == providerId && jSONObject2.has("description")) {
                        return jSONObject2.getString("description");
                    }
                }
            }
        } catch (JSONException unused) {
        }
        return getVoucherDescriptionById(providerId);
    }

    public HashMap getProductInfo() {
        HashMap map = new HashMap();
        try {
            JSONObject jSONObject = new JSONObject(prefs.getString("product_info", new JSONObject().toString()));
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, BannerStyle.fromJson(jSONObject.getJSONObject(key)));
            }
        } catch (JSONException unused) {
        }
        return map;
    }

    public void loadHtmlContent(Activity activity, WebView html, String content, WebAppBridge webAppBridge) {
        configureWebView(activity, html, webAppBridge);
        html.loadDataWithBaseURL("file:///android_asset/", "<!DOCTYPE html><html lang=\"en\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\"><link rel=\"stylesheet\" href=\"file:///android_asset/css/bootstrap.min.css\"><style type=\"text/css\">@font-face{font-family: 'OpenSans-Regular'; src: url('file:///android_asset/" + activity.getString(R.string.replace628_regex) + "');}*{font-family: 'OpenSans-Regular';}</style></head><body><div class=\"container\" style=\"padding-right:2px;padding-left:2px;\">" + content + "</div></body></html>", "text/html", "UTF-8", null);
    }

    public String getProductLayout() {
        return prefs.getString("product_layout", "list");
    }

    public GridLayoutManager createLayoutManager(boolean productHorizontal) {
        if (getProductLayout().equals("grid")) {
            if (productHorizontal) {
                return new GridLayoutManager(context, 2);
            }
            return new GridLayoutManager(context, 1);
        }
        return new GridLayoutManager(context, 1);
    }

    public ArrayList getVouchers(String product) {
        ArrayList arrayList = new ArrayList();
        String string = getPrefs().getString("vouchers", "{}");
        try {
            JSONObject jSONObject = new JSONObject(string);
            if (product == null || jSONObject.has(product)) {
                Iterator<String> iterator = jSONObject.keys();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    String next = iterator.next();
                    if (product == null || product.equals(next)) {
                        JSONArray jSONArray = jSONObject.getJSONArray(next);
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                            arrayList.add(Product.fromJson(context, jSONObject2));
                        }
                    }
                }
            }
        } catch (JSONException unused) {
        }
        return arrayList;
    }

    public ArrayList getFilteredVouchers(String str, LinkedHashMap linkedHashMap) {
        ArrayList vouchers = getVouchers(str);
        if (linkedHashMap == null) {
            return vouchers;
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < vouchers.size(); i++) {
            if (linkedHashMap.containsKey(String.valueOf(((Product) vouchers.get(i)).getProviderId()))) {
                arrayList.add((Product) vouchers.get(i));
            }
        }
        return arrayList;
    }

    public ArrayList getRegionals() {
        ArrayList arrayList = new ArrayList();
        String string = getPrefs().getString("regional", "[]");
        try {
            JSONArray jSONArray = new JSONArray(string);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                JSONArray jSONArray2 = jSONObject.getJSONArray("cities");
                ArrayList arrayList2 = new ArrayList();
                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i2);
                    City city = new City();
                    city.setId(jSONObject2.getInt("id"));
                    city.setName(jSONObject2.getString("name"));
                    city.setPostalCode(jSONObject2.getInt("postal_code"));
                    arrayList2.add(city);
                }
                Region region = new Region();
                region.setId(jSONObject.getInt("id"));
                region.setName(jSONObject.getString("name"));
                region.setItems(arrayList2);
                arrayList.add(region);
            }
        } catch (JSONException unused) {
        }
        return arrayList;
    }

    public String getVoucherDescriptionById(int providerId) {
        String string = getPrefs().getString("vouchers_description", "{}");
        try {
            String valueOf = String.valueOf(providerId);
            JSONObject jSONObject = new JSONObject(string);
            if (jSONObject.has(valueOf)) {
                return jSONObject.getString(valueOf);
            }
            return null;
        } catch (JSONException unused) {
            return null;
        }
    }

    public String toAbsoluteUrl(String url) {
        if (url != null) {
            if (url.startsWith("/")) {
                return baseUrl() + url;
            }
            return baseUrl() + "/" + url;
        }
        return baseUrl();
    }

    public String appendUiMode(String tracingData) {
        StringBuilder append = new StringBuilder().append("ui_mode=");
        String string = isDarkMode() ? "dark" : "light";
        String string2 = append.append(string).toString();
        if (tracingData.contains(string2)) {
            return tracingData;
        }
        if (tracingData.contains("?")) {
            return tracingData + "&" + string2;
        }
        return tracingData + "?" + string2;
    }

    public String getToken() {
        String str = this.token;
        if (str != null) {
            return str;
        }
        String string = prefs.getString("token", "");
        this.token = string;
        return string;
    }

    public void clearProducts() {
        getPrefs().edit().remove("products").apply();
    }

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
        String str = this.username;
        if (str != null) {
            return str;
        }
        String string = prefs.getString("username", "");
        this.username = string;
        return string;
    }

    public void clearVouchersDescription() {
        getPrefs().edit().remove("vouchers_description").apply();
    }

    public JSONArray getValidators() {
        JSONArray jSONArray = this.validators;
        if (jSONArray != null) {
            return jSONArray;
        }
        String string = getPrefs().getString("validators", "[]");
        try {
            this.validators = new JSONArray(string);
        } catch (JSONException unused) {
            this.validators = new JSONArray();
        }
        return this.validators;
    }

    public void clearValidators() {
        this.validators = null;
        getPrefs().edit().remove("validators").apply();
    }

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
        return isSystemDark(context);
    }

    public boolean isSystemDark(Context context) {
        return false;
    }

    public String formatCurrency(double amount) {
        return NumberFormat.getCurrencyInstance(new Locale("in", "ID")).format(amount).replace(",00", "");
    }

    public boolean isProductImageButtonShown() {
        return (Boolean) getConfigValue("show_hide_product_image_button", true);
    }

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
        try (SQLiteOpenHelper helper = new DatabaseHelper(context)) {
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "favorites", "voucher_id=" + voucherId, null) != 0L;
        }
    }

    public Object getAppConfigValue(String str, Object defaultValue) {
        try {
            JSONObject jSONObject = new JSONObject(prefs.getString("app_config", new JSONObject().toString()));
            if (jSONObject.has(str)) {
                return jSONObject.get(str);
            }
        } catch (JSONException unused) {
        }
        return defaultValue;
    }

    public boolean isProductImageShown() {
        if (((Boolean) getConfigValue("show_product_image", true)).booleanValue()) {
            return prefs.getBoolean("show_product_image", true);
        }
        return false;
    }

    public String buildAutoLoginUrl(String redirect) {
        return buildApiUrl("autologin?auth_username=" + getUsername() + "&auth_token=" + getToken() + "&redirect="
                + Base64.encodeToString(ensureAbsoluteUrl(redirect).getBytes(), Base64.DEFAULT));
    }

    public boolean isSortEnabled() {
        return prefs.getBoolean("sort", true);
    }

    public ArrayList getProducts() {
        ArrayList arrayList = new ArrayList();
        String string = getPrefs().getString("products", null);
        if (string == null) {
            return arrayList;
        }
        try {
            JSONArray jSONArray = new JSONArray(string);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                JSONObject jSONObject2 = jSONObject.getJSONObject("labels");
                ListItem product = new ListItem();
                product.setId(jSONObject.getString("id"));
                product.setName(jSONObject.getString("name"));
                product.setIcon(jSONObject.getString("image"));
                product.setProvider(jSONObject2.getString("provider"));
                product.setVoucher(jSONObject2.getString("voucher"));
                if (jSONObject.has("payments")) {
                    ArrayList arrayList2 = new ArrayList();
                    JSONArray jSONArray2 = jSONObject.getJSONArray("payments");
                    for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                        arrayList2.add(jSONArray2.getString(i2));
                    }
                    product.setPayments(arrayList2);
                }
                product.setUsePhoneNumber(!jSONObject.has("use_phone_number") || jSONObject.getBoolean("use_phone_number"));
                if (jSONObject2.has("phone_number")) {
                    product.setPhoneNumber(jSONObject2.getString("phone_number"));
                }
                if (jSONObject2.has("customer_id")) {
                    product.setCustomerId(jSONObject2.getString("customer_id"));
                }
                if (jSONObject.has("input_types")) {
                    if (jSONObject.getJSONObject("input_types").has("phone_number")) {
                        product.setPhoneInputType(jSONObject.getJSONObject("input_types").getString("phone_number"));
                    }
                    if (jSONObject.getJSONObject("input_types").has("customer_id")) {
                        product.setCustomerInputType(jSONObject.getJSONObject("input_types").getString("customer_id"));
                    }
                }
                product.setReplace628(!jSONObject.has("replace628") || jSONObject.getBoolean("replace628"));
                product.setShowCustomerIdButtons(!jSONObject.has("show_customer_id_buttons") || jSONObject.getBoolean("show_customer_id_buttons"));
                product.setShowPhoneNumberButtons(!jSONObject.has("show_phone_number_buttons") || jSONObject.getBoolean("show_phone_number_buttons"));
                arrayList.add(product);
            }
        } catch (JSONException unused) {
        }
        return arrayList;
    }

    public boolean isSpecialHost() {
        return getServerHost().equals("vendor-b.example") || getServerHost().equals("vendor-c.example") || getServerHost().equals("app.vendor-c.example");
    }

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
        String string = (String) getConfigValue("checker_request_name", "customer_info");
        JSONArray jSONArray = new JSONArray();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            try {
                JSONArray jSONArray2 = jSONArray.getJSONArray(i);
                arrayList.add(new BillingInfo()
                    .setKey(string)
                    .setId(jSONArray2.getString(0))
                    .setProviderId(jSONArray2.getInt(1))
                    .setVoucherId(jSONArray2.getInt(2))
                    .setTemplate(jSONArray2.length() > 3 ? jSONArray2.getString(3) : null));
            } catch (JSONException unused) {
            }
        }
        checkers = arrayList;
        return arrayList;
    }

    public Object getConfigValue(String key, Object defaultValue) {
        try {
            JSONObject jSONObject = new JSONObject(prefs.getString("config", new JSONObject().toString()));
            if (jSONObject.has(key)) {
                return jSONObject.get(key);
            }
        } catch (JSONException ignored) {
        }
        return defaultValue;
    }

    public String md5Hex(String string) {
        if (string.isEmpty()) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b2 : digest) {
                builder.append(Integer.toHexString(b2 & 0xff | 0x100).substring(1, 3));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException unused) {
            return null;
        }
    }

    public Object getCustomMessage(String key, Object def) {
        JSONObject customMessages = (JSONObject) getAppConfigValue("custom_messages", new JSONObject());
        if (customMessages.has(key)) {
            try {
                return customMessages.get(key);
            } catch (JSONException ignored) {}
        }
        return def;
    }

    public void openLink(String link) {
        String processedLink = ensureAbsoluteUrl(link);
        try {
            URI uri = new URI(processedLink.toLowerCase());
            String host = uri.getHost();
            Intent intent;
            // Domain yang di-trust (atau sama dengan host utama) → navigasi lewat WebViewActivity
            if (host != null && (stripWwwPrefix(host).equals(getServerHost()) ||
                    Arrays.asList(TRUSTED_HOSTS).contains(stripWwwPrefix(host)))) {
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
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(processedLink));
            context.startActivity(intent);
        }
    }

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
        return new JSONArray("[{\"title\":\"Kategori Produk\",\"contents\":[{\"id\":\"pulsa\",\"title\":\"Telkomsel\",\"background_color\":\"#fe0022\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/telkomsel.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Indosat\",\"background_color\":\"#fed500\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/indosat.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"XL Axiata\",\"background_color\":\"#1c3771\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/xl.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"AXIS\",\"background_color\":\"#712c92\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/axis.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Three\",\"background_color\":\"#b02e7f\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/three.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Smartfren\",\"background_color\":\"#ff0f57\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/smartfren.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Token PLN\",\"background_color\":\"#006492\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/pln.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Gojek\",\"background_color\":\"#00ac0b\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/gojek.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"OVO\",\"background_color\":\"#4d2ca1\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/ovo.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"DANA\",\"background_color\":\"#339fed\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/dana.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"ShopeePay\",\"background_color\":\"#ee4b2b\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/shopeepay.png\",\"link\":\"\"},{\"id\":\"pulsa\",\"title\":\"Maxim\",\"background_color\":\"#ffcd00\",\"icon\":\"file:\\/\\/\\/android_asset\\/products\\/maxim.png\",\"link\":\"\"}]}]");
    }

    public void setProducts(JSONArray products) {
        getPrefs().edit().putString("products", products.toString()).apply();
    }

    public String getFcmToken() {
        return prefs.getString("fcm_token", "");
    }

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
        JSONObject o = new JSONObject().put("custom_contact_list", false);
        getPrefs().edit().putString("config", o.toString()).apply();
        setMainPageBgColor(null);
    }

    public Intent newForgotPassIntent() {
        return new Intent(context, ForgotPassActivity.class);
    }

    public void setFcmToken(String fcmToken) {
        prefs.edit().putString("fcm_token", fcmToken).apply();
    }

    public String getHttpFailureMessage(String key, String def) {
        JSONObject msg = (JSONObject) getAppConfigValue("http_failure_messages", new JSONObject());
        try {
            if (msg.has(key)) {
                return msg.getString(key);
            }
        } catch (JSONException ignored) {}
        return def;
    }

    public void setLastConfirmPayment(long lastConfirmPayment) {
        this.prefs.edit().putString("last_confirm_payment", String.valueOf(lastConfirmPayment)).apply();
    }

    public boolean canToggleBottomMenu() {
        return (boolean) getConfigValue("can_toggle_bottom_menu", false);
    }

    public boolean isBottomMenuHidden() {
        return (boolean) getConfigValue("hide_bottom_menu", false);
    }

    public void setHideBottomMenu(boolean hide) {
        try {
            JSONObject config = new JSONObject(prefs.getString("config", new JSONObject().toString()));
            prefs.edit().putString("config", config.put("hide_bottom_menu", hide).toString()).apply();
        } catch (JSONException ignored) {
        }
    }
}
