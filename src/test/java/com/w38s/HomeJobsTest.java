/*
 * Robolectric tests that drive the home screen, its drawer and menus, and the account screen
 * against a stub server, checking what each screen shows and which intent each tap starts. Views
 * are found by their visible text through recursive walks that skip anything not VISIBLE. A tap
 * goes to the nearest ancestor that has a click listener, as a finger would. Started screens are
 * read back with AppHost.nextScreen and built with Robolectric only when a test goes on into them.
 * Work that finishes asynchronously is awaited with AppHost.runUntil. Each test gets its own
 * server, started before it and stopped after it.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The home screen, its menus and the account screen, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Replaced before every test and stopped after it, so accounts and credits added in one test
     * never carry into the next.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs budi in with Rp 50.000 and runs the cold start; then Rp 25.000 more arrives and Home opens with the intent Startup built. */
    private HomeActivity openHome() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        // The balance is 50.000 when start-up runs.
        server.credit("budi", 50000, "Deposit");
        AppHost.signIn(server, "budi");
        // setup() runs the launcher's whole cold start; nextScreen hands back the intent it
        // started, which must name HomeActivity and carry the "startup" flag.
        Intent intent = AppHost.nextScreen(Robolectric.buildActivity(StartupActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("startup", false));
        // Credited after start-up has finished but before Home opens, so the Rp 75.000 awaited
        // later (50.000 + 25.000) can only come from a balance Home fetches itself.
        server.credit("budi", 25000, "Deposit");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Builds whichever activity the intent's component names, looking the class up by name; if the
     * caller's variable has a different type, the mismatch fails at the caller's assignment.
     */
    private static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped together with everything under it, so the list holds
        // only text a person could see.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields extend TextView, so their text is collected too; order is
        // depth-first, each parent before its children.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static View find(View view, String text) {
        // Same visibility rule as collect: a match under an invisible parent is not found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly; the first match depth-first wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the first shown text as a person would: the nearest view around it that takes clicks. */
    private static void click(View root, String text) {
        View view = find(root, text);
        // A missing text fails here with the text in the message rather than with a null
        // dereference.
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The home section (a child of the content list) whose title is shown. */
    private static View section(HomeActivity home, String title) {
        View view = find(home.findViewById(R.id.fl_content), title);
        assertNotNull("no section " + title, view);
        while (view.getParent() != home.findViewById(R.id.fl_content)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void homeShowsMainPageAndRefreshUpdatesBalance() throws Exception {
        HomeActivity home = openHome();
        // Read straight after setup, before any refresh has finished, so all of these must come
        // from the first render.
        List<String> shown = texts(home);
        // top menu v5, the main_page sections, the bottom bar
        for (String text : new String[]{"Pulsa Kita", "Isi Saldo", "Selamat datang! Isi pulsa, token PLN dan voucher game 24 jam.",
                "Produk", "Pulsa Terlaris", "Telkomsel 5.000", "Token dan Voucher", "86 Diamond", "Kupon HEMAT5", "Beranda", "Akun"}) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }

        // runUntil returns whether the condition came true in time; the stored string must reach
        // 50.000 + 25.000 formatted as "Rp 75.000".
        assertTrue(AppHost.runUntil(() -> "Rp 75.000".equals(home.appPrefs.getPrefs().getString("balance_str", ""))));
        // The view named for the email holds the phone number; the assertion follows what is
        // shown.
        assertEquals("081234567890", home.userEmailView.getText().toString());
        assertEquals("Hai, budi", ((TextView) home.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void categoryTapsOpenTheScreenTheyRouteTo() throws Exception {
        HomeActivity home = openHome();
        View root = section(home, "Produk");

        // This category goes straight to the order screen; product and provider ids come from the
        // category's route.
        click(root, "Token PLN");
        Intent order = AppHost.nextScreen(home);
        assertEquals(home.appPrefs.newOrderIntent().getComponent(), order.getComponent());
        assertEquals("pln", order.getStringExtra("product_id"));
        assertEquals(3, order.getIntExtra("provider_id", 0));

        click(root, "Pulsa");
        // This category opens a picker dialog instead; its entries load asynchronously, so the
        // test waits for one before tapping it.
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        AppHost.runUntil(() -> find(list.getWindow().getDecorView(), "Indosat") != null);
        click(list.getWindow().getDecorView(), "Indosat");
        order = AppHost.nextScreen(home);
        assertEquals("pulsa", order.getStringExtra("product_id"));
        assertEquals(2, order.getIntExtra("provider_id", 0));

        click(root, "Tagihan");
        Intent sub = AppHost.nextScreen(home);
        assertEquals(SubcategoryActivity.class.getName(), sub.getComponent().getClassName());
        SubcategoryActivity subcategories = open(sub);
        assertTrue(texts(subcategories).contains("Token PLN"));
        ((EditText) subcategories.findViewById(R.id.input)).setText("voucher");
        // Typing filters the list asynchronously; runUntil waits for the earlier entry to go, and
        // the assert below fails if it never does.
        AppHost.runUntil(() -> !texts(subcategories).contains("Token PLN"));
        assertFalse(texts(subcategories).contains("Token PLN"));
        click(subcategories.getWindow().getDecorView(), "Voucher Game");
        order = AppHost.nextScreen(subcategories);
        assertEquals("voucher_game", order.getStringExtra("product_id"));
        assertEquals(4, order.getIntExtra("provider_id", 0));
    }

    @Test
    public void accountItemOpensAccountWithNameBalanceAndMenu() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.menu_account).performClick();
        Intent next = AppHost.nextScreen(home);
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());

        AccountActivity account = open(next);
        // The last menu entry to appear marks the account data as loaded, so the checks below see
        // it all.
        assertTrue(AppHost.runUntil(() -> texts(account).contains("Hubungi Kami")));
        List<String> shown = texts(account);
        for (String text : new String[]{"budi", "081234567890", "Rp 75.000", "Deposit Saldo", "Transfer Saldo", "Verifikasi Akun"}) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
        // A height above zero shows the tabs were laid out, not merely added.
        for (String tab : new String[]{"Dasbor", "Profil"}) assertTrue(tab, find(account.findViewById(R.id.tab_layout), tab).getHeight() > 0);
        click(account.getWindow().getDecorView(), "Riwayat Saldo");
        assertEquals(BalanceActivity.class.getName(), AppHost.nextScreen(account).getComponent().getClassName());
    }

    @Test
    public void menuPagesListTheirItems() throws Exception {
        HomeActivity home = openHome();
        // A top-menu item that opens a list page rather than an order.
        click(home.getWindow().getDecorView(), "Pulsa & Data");
        Intent next = AppHost.nextScreen(home);
        assertEquals(MenuListPageActivity.class.getName(), next.getComponent().getClassName());
        MenuListPageActivity listPage = open(next);
        assertTrue(AppHost.runUntil(() -> texts(listPage).contains("Token PLN")));
        assertTrue(texts(listPage).contains("Pulsa"));
        click(listPage.getWindow().getDecorView(), "Token PLN");
        assertEquals("pln", AppHost.nextScreen(listPage).getStringExtra("product_id"));

        // the drawer entry the account refresh adds
        NavigationView drawer = home.findViewById(R.id.main_sidebar_menu);
        // The entry is absent at first; it appears only once the refresh has run.
        assertTrue(AppHost.runUntil(() -> findItem(drawer, "Game") != null));
        ((MenuBuilder) drawer.getMenu()).performItemAction(findItem(drawer, "Game"), 0);
        next = AppHost.nextScreen(home);
        assertEquals(MenuTabPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("games", next.getStringExtra("id"));
        MenuTabPageActivity tabPage = open(next);
        assertTrue(AppHost.runUntil(() -> texts(tabPage).contains("Voucher Game")));
        assertTrue(texts(tabPage).contains("Voucher"));
    }

    @Test
    public void drawerPageOpensSignedInOnTheServer() throws Exception {
        HomeActivity home = openHome();
        NavigationView drawer = home.findViewById(R.id.main_sidebar_menu);
        assertTrue(AppHost.runUntil(() -> findItem(drawer, "Info Layanan") != null));
        ((MenuBuilder) drawer.getMenu()).performItemAction(findItem(drawer, "Info Layanan"), 0);
        WebViewActivity page = open(AppHost.nextScreen(home));
        // The address the page's WebView was asked to load, which carries the sign-in token.
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // Fetched from the running stub server, so the page must really open signed in, not merely
        // be built.
        assertTrue(url, fetch(url).contains("Informasi layanan."));
        // The same address with the token swapped for a wrong one must be refused, showing the
        // server checks the token; the pattern expects a hex token.
        assertTrue(fetch(url.replaceFirst("auth_token=[0-9a-f]+", "auth_token=salah")).contains("Token tidak benar"));
    }

    /** What the page's engine gets for an address (the line break that ends the app's base64 sent escaped). */
    private static String fetch(String url) throws Exception {
        // openStream sends a GET; try-with-resources closes the stream even when reading throws.
        try (InputStream in = new URL(url.replace("\n", "%0A")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static MenuItem findItem(NavigationView drawer, String title) {
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            // contentEquals because getTitle returns a CharSequence; only top-level items are
            // searched, not items inside submenus.
            if (title.contentEquals(drawer.getMenu().getItem(i).getTitle())) return drawer.getMenu().getItem(i);
        }
        return null;
    }

    /** The latest showing dialog that shows the text. */
    private static Dialog shownDialog(String text) {
        // Walks from newest to oldest and skips dismissed dialogs, so an earlier dialog with the
        // same text cannot be returned.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) return dialog;
        }
        return null;
    }

    @Test
    public void unknownMenuPageShowsServerMessageAndOnlyCloses() throws Exception {
        HomeActivity home = openHome();
        // A menu-list page name the server does not know.
        home.appPrefs.openLink("/in-app/menu-list-page/promo");
        MenuListPageActivity page = open(AppHost.nextScreen(home));
        assertTrue(AppHost.runUntil(() -> shownDialog("Halaman tidak ditemukan") != null));
        AlertDialog error = (AlertDialog) shownDialog("Halaman tidak ditemukan");
        // The list stays empty when the server answers with an error.
        assertFalse(texts(page).contains("Pulsa"));
        // The positive button is hidden, so the neutral button is the only way out of the dialog.
        assertEquals(View.GONE, error.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppHost.runUntil(() -> !error.isShowing()));
    }

    @Test
    public void notificationPopupsShowOnHome() throws Exception {
        // No openHome here: each pop-up comes from a launcher intent with an extra, the way a
        // tapped notification would start it.
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        // Kept to check the token later embedded in the pop-up page's address.
        String token = AppHost.signIn(server, "budi").getToken();
        JSONObject popup = new JSONObject().put("title", "Promo Kilat").put("content", "Diskon <b>10%</b> hari ini")
                .put("image", "").put("url", "/in-app/order-page?product=pulsa");
        HomeActivity home = launch("popup", popup.toString());
        assertTrue(AppHost.runUntil(() -> shownDialog("Promo Kilat") != null));
        AlertDialog shown = (AlertDialog) shownDialog("Promo Kilat");
        // The HTML content is rendered, so the text shows without its bold tags.
        assertNotNull(find(shown.getWindow().getDecorView(), "Diskon 10% hari ini"));
        // The positive button follows the pop-up's url, which resolves to the order screen.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("pulsa", AppHost.nextScreen(home).getStringExtra("product_id"));

        launch("popup_webview", "/info");
        // The second pop-up kind shows a page in a dialog's WebView instead of text.
        assertTrue(AppHost.runUntil(() -> shownWith(R.id.web_view) != null));
        WebView page = shownWith(R.id.web_view).findViewById(R.id.web_view);
        assertTrue(AppHost.runUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/api/v2/autologin?auth_username=budi&auth_token=" + token + "&redirect="));
        // The redirect value is base64; the MIME decoder tolerates the line break the encoded
        // value ends with. 9 is the length of "redirect=".
        assertTrue(url, new String(Base64.getMimeDecoder().decode(url.substring(url.indexOf("redirect=") + 9))).endsWith("/info"));
    }

    /** The launcher started as a tapped push notification starts it, then the Home it opens. */
    private static HomeActivity launch(String extra, String value) throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class).putExtra(extra, value);
        // The launcher's setup starts Home; that intent is then built as the Home under test.
        return open(AppHost.nextScreen(Robolectric.buildActivity(StartupActivity.class, launch).setup().get()));
    }

    /** The first showing dialog that has a view of the id. */
    private static Dialog shownWith(int viewId) {
        // Oldest first, unlike shownDialog, and matched by view id rather than by text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    @Test
    public void homeWithoutTopMenuV5ShowsTheAccountHeader() throws Exception {
        // The server leaves this part out of its response, so Home must fall back to another first
        // section.
        server.leaveOut("top_menu_v5");
        HomeActivity home = openHome();
        ViewGroup content = home.findViewById(R.id.fl_content);
        // Without the top menu the first section is the account header, holding the balance and
        // the deposit label.
        assertTrue(AppHost.runUntil(() -> texts(content.getChildAt(0)).contains("Rp 75.000")));
        assertTrue(texts(content.getChildAt(0)).contains(home.getString(R.string.label_deposit)));
    }

    @Test
    public void backOnceWarnsAndTwiceExits() throws Exception {
        HomeActivity home = openHome();
        home.getOnBackPressedDispatcher().onBackPressed();
        // The first back press only shows a toast and stays.
        assertEquals(home.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        home.getOnBackPressedDispatcher().onBackPressed();
        Intent next = AppHost.nextScreen(home);
        // The second press starts the exit screen instead of simply finishing.
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bottomBarOpensOtherTabsAndHomeTabStaysOnHome() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.menu_balance).performClick();
        assertEquals(BalanceActivity.class.getName(), AppHost.nextScreen(home).getComponent().getClassName());
        home.findViewById(R.id.menu_home).performClick();
        // nextScreen gives null when nothing was started: the home tab does not reopen Home.
        assertEquals(null, AppHost.nextScreen(home));
    }

    @Test
    public void refreshShowsPrivacyPolicyUntilAgreed() throws Exception {
        HomeActivity home = openHome();
        // The privacy sheet opens after the refresh because the stored flag still asks for it.
        assertTrue(AppHost.runUntil(() -> shownWith(R.id.wv) != null));
        Dialog sheet = shownWith(R.id.wv);
        WebView page = sheet.findViewById(R.id.wv);
        // The policy is loaded as data with a base URL, not from an address.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Kebijakan Privasi"));
        View agree = sheet.findViewById(R.id.agree_button);
        // Agreeing is held back until the page reports it has loaded.
        assertFalse(agree.isEnabled());
        // the page engine reports the policy loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertFalse(sheet.isShowing());
        // A default of true means a missing key would fail too; agreeing must write false.
        assertFalse(home.appPrefs.getPrefs().getBoolean("show_privacy_policy", true));
    }

    @Test
    public void pullToRefreshRendersMainPageOnce() throws Exception {
        HomeActivity home = openHome();
        ViewGroup content = home.findViewById(R.id.fl_content);
        // Count and first child are remembered to tell a fresh render from the old one.
        int sections = content.getChildCount();
        View first = content.getChildAt(0);
        // what a pull down on the page calls
        SwipeRefreshLayout swipe = home.findViewById(R.id.refresh_layout);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A new first child shows the sections were rendered again, not left in place.
        assertTrue(AppHost.runUntil(() -> content.getChildCount() > 0 && content.getChildAt(0) != first));
        // The same count shows the new render replaced the old sections rather than adding a
        // second copy.
        assertEquals(sections, content.getChildCount());
    }

    @Test
    public void gridSectionSwitchedBackToListGivesRowsTheirOwnHeight() throws Exception {
        HomeActivity home = openHome();
        // what start-up stores when the server asks for grid cells
        home.appPrefs.setProductLayout("grid");
        View section = section(home, "Token dan Voucher");
        RecyclerView list = section.findViewById(R.id.recycler);
        section.findViewById(R.id.toggle).performClick();
        section.findViewById(R.id.toggle).performClick();
        // After two taps the rows are grid cells with a fixed height above zero.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.voucher_item_container).getLayoutParams().height > 0));
        section.findViewById(R.id.toggle).performClick();
        // The third tap returns to the list, where each row's height must be WRAP_CONTENT again
        // rather than a leftover grid height.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.voucher_item_container).getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Test
    public void offerCardShowsDetailsAndItsButtonOpensOrder() throws Exception {
        HomeActivity home = openHome();
        click(section(home, "Kupon HEMAT5"), "Kupon HEMAT5");
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertTrue(texts(details.getWindow().getDecorView()).contains("Potongan 5% untuk semua produk. Masukkan kode HEMAT5 saat membayar."));
        // The button's listener is set only after the offer's data arrives, so tapping earlier
        // would do nothing.
        assertTrue(AppHost.runUntil(() -> details.findViewById(R.id.button).hasOnClickListeners()));
        click(details.getWindow().getDecorView(), "Beli Pulsa");
        // Tapping the button closes the details before the order screen opens.
        assertFalse(details.isShowing());
        Intent order = AppHost.nextScreen(home);
        assertEquals(home.appPrefs.newOrderIntent().getComponent(), order.getComponent());
        assertEquals("pulsa", order.getStringExtra("product_id"));
    }
}
