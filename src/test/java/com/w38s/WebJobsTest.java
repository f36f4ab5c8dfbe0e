/*
 * Runs the notification, info, settings, profile, shipping-address, contact, FAQ, blog,
 * verification, web-view and password screens through Robolectric. Each test acts on a screen's
 * views, then checks the next started screen, dialogs, toasts, the local SQLite database or the
 * StubServer's own answers. Before each test, a new server gets one account and AppHost signs it
 * in. The resulting AppPrefs lets get, order and logsIn call the server API directly, to set up
 * data or to confirm what a screen saved. Tests that need regional data or a Home bootstrap call
 * coldStart first. Asynchronous work is awaited by polling with AppHost.runUntil.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppPrefs;
import app.screens.PrintSettingsFragment;
import app.data.DatabaseHelper;
import app.data.WebAppBridge;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.w38s.settings.PasswordActivity;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The web, content and profile screens' jobs, each run through the app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    private StubServer server;
    /**
     * Prefs returned by signIn. Its buildRequestParams supplies the signed-in form fields for
     * direct API calls. The verification test reassigns it when a second account signs in.
     */
    private AppPrefs prefs;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        prefs = AppHost.signIn(server, "budi");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The signed-in cold start, which stores the bootstrap (regional data among it) and opens Home. */
    private static void coldStart() throws InterruptedException {
        Intent home = AppHost.nextScreen(Robolectric.buildActivity(StartupActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    /**
     * Reads the latest toast's text through its view, or returns null when no toast has been
     * shown.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /**
     * Returns null when no dialog exists and also when the latest one is dismissed. A runUntil
     * loop on it therefore waits for a dialog that is actually showing the message.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Builds one "get" request. With no args it sends requests[0]=part. Otherwise args are
     * key/value pairs: get("notifications","status","2","page","1") sends
     * requests[notifications][status]=2 and requests[notifications][page]=1. It returns the part's
     * object from the answer, so args must come in pairs.
     */
    private JSONObject get(String part, String... args) throws Exception {
        Map<String, String> form = prefs.buildRequestParams();
        if (args.length == 0) form.put("requests[0]", part);
        for (int i = 0; i < args.length; i += 2) form.put("requests[" + part + "][" + args[i] + "]", args[i + 1]);
        return server.api("get", form).getJSONObject(part);
    }

    /**
     * Orders voucher 101 for the given phone and fails the test unless the server reports success.
     * The callers credit the account before ordering.
     */
    private void order(String phone) throws Exception {
        Map<String, String> form = prefs.buildRequestParams();
        form.put("voucher_id", "101");
        form.put("phone", phone);
        assertTrue(server.api("order", form).getBoolean("success"));
    }

    /**
     * Wraps the checked exception so the call fits inside a runUntil lambda without a throws
     * clause.
     */
    private int unreadCount() {
        try {
            return get("unread_notification_count").getInt("result");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setText(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Two orders produce two notifications. Opening one marks it read, and deleting then removes
     * only the read ones, leaving the unread one.
     */
    @Test
    public void notificationsListOpenMarksReadAndDeleteReadOnes() throws Exception {
        server.credit("budi", 50000, "Deposit");
        order("081234567890");
        order("081298765432");

        NotificationActivity screen = open(NotificationActivity.class);
        // The first page's fragment is found by the tag "f0"; its list holds all notifications.
        Fragment all = screen.getSupportFragmentManager().findFragmentByTag("f0");
        RecyclerView list = all.requireView().findViewById(R.id.recycler_view);
        // Rows arrive asynchronously. The test waits for both, then again for a bound view holder,
        // which exists only after layout.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 2));
        assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row is the later order's notice, as the detail text below names the second
        // phone.
        assertEquals("Transaksi berhasil", ((TextView) row.findViewById(R.id.notice_title)).getText().toString());

        row.performClick();
        // Opening the row marks it read on the server, so the unread count falls from two to one.
        assertTrue(AppHost.runUntil(() -> unreadCount() == 1));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Telkomsel 5.000 ke 081298765432 berhasil.",
                ((TextView) detail.findViewById(R.id.subtitle_text_view)).getText().toString());
        detail.dismiss();

        // Confirming the delete dialog makes the screen start itself again.
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent reopened = AppHost.nextScreen(screen);
        assertEquals(NotificationActivity.class.getName(), reopened.getComponent().getClassName());
        // The server is asked directly which notifications remain. Exactly one is left, and it is
        // the unread one.
        JSONArray left = get("notifications", "status", "2", "page", "1").getJSONArray("results");
        assertEquals(1, left.length());
        assertFalse(left.getJSONObject(0).getBoolean("is_already_read"));
    }

    @Test
    public void infoScreenShowsItsTabsAndNotifications() throws Exception {
        server.credit("budi", 50000, "Deposit");
        order("081234567890");

        // The "animation" extra is passed as a launching intent would pass it. The screen must not
        // finish on it.
        InfoActivity screen = open(InfoActivity.class, new Intent(app(), InfoActivity.class).putExtra("animation", "right"));
        assertFalse(screen.isFinishing());
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Info Umum", tabs.getTabAt(0).getText().toString());
        assertEquals("Info Terkini", tabs.getTabAt(1).getText().toString());
        RecyclerView list = screen.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.notifications_list);
        assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        assertEquals("Transaksi berhasil", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notice_title)).getText().toString());

        // The info page fails to load, then retry loads it.
        tabs.getTabAt(1).select();
        // The second tab's fragment, "f1", is created only when its tab is selected, so the test
        // waits for it and its view.
        assertTrue(AppHost.runUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("f1") != null
                && screen.getSupportFragmentManager().findFragmentByTag("f1").getView() != null));
        View page = screen.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        WebView web = page.findViewById(R.id.infoWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        // The WebView never loads in Robolectric. The client's callbacks are called by hand in the
        // order a failed load gives them: started, error, finished.
        client.onPageStarted(web, url, null);
        // The proxy answers every call with whether the method is isForMainFrame, so the error is
        // reported as a main-frame failure with a host-lookup code.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame")),
                new WebResourceError() {
                    @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
                    @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
                });
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_page).getVisibility());
        // Retry, followed by a clean started/finished pair, must hide the error page and show the
        // WebView again.
        page.findViewById(R.id.reload_page).performClick();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertEquals(View.GONE, page.findViewById(R.id.error_page).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void settingsLoadAccountAndSettingsIntoTheirPage() throws Exception {
        // resolveIntent maps the in-app settings path to SettingsActivity's intent.
        SettingsActivity screen = open(SettingsActivity.class,
                prefs.resolveIntent(prefs.ensureAbsoluteUrl("/akun/pengaturan"), "/akun/pengaturan"));
        // The fragment and then its preferences appear asynchronously, so each is awaited before
        // the title is read.
        assertTrue(AppHost.runUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.itemsContainer) != null));
        PrintSettingsFragment page = (PrintSettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.itemsContainer);
        assertTrue(AppHost.runUntil(() -> page.findPreference("custom_set_notify_promo") != null));
        assertEquals("Info promo", page.findPreference("custom_set_notify_promo").getTitle().toString());
    }

    /** Account's toolbar item "Ubah Profil", once the account has loaded. */
    private static EditProfileActivity editProfile(Intent accountScreen) throws Exception {
        // The toolbar item is looked up by its localized title, since the menu is filled after the
        // account loads.
        AccountActivity account = open(AccountActivity.class, accountScreen);
        Menu menu = ((Toolbar) account.findViewById(R.id.toolbar)).getMenu();
        String title = account.getString(R.string.edit_profile);
        // Both the item and the loaded account field are awaited, and only then is the item
        // clicked.
        assertTrue(AppHost.runUntil(() -> item(menu, title) != null && account.account != null));
        ((MenuBuilder) menu).performItemAction(item(menu, title), 0);
        Intent next = AppHost.nextScreen(account);
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        return open(EditProfileActivity.class, next);
    }

    /**
     * Returns the first item whose title matches, or null. contentEquals compares the String with
     * the CharSequence title.
     */
    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    @Test
    public void editProfileSavesNewNameAndAddressThenSavesAgain() throws Exception {
        // coldStart stores the regional data that the country, city and district inputs offer as
        // choices.
        coldStart();
        EditProfileActivity screen = editProfile(prefs.resolveIntent(prefs.ensureAbsoluteUrl("/akun/profil"), "/akun/profil"));
        assertEquals("budi", screen.nameInput.getText().toString());

        setText(screen, R.id.t_profile_name, "Budi Santoso");
        setText(screen, R.id.t_profile_gender, screen.getString(R.string.male));
        setText(screen, R.id.t_profile_country, "Indonesia");
        // The city choices appear only after a country is set, and the district choices only after
        // a city, so each adapter is awaited in turn.
        assertTrue(AppHost.runUntil(() -> screen.cityInput.getAdapter() != null));
        setText(screen, R.id.t_profile_city, "DKI Jakarta");
        assertTrue(AppHost.runUntil(() -> screen.districtInput.getAdapter() != null));
        setText(screen, R.id.t_profile_district, "Jakarta Selatan");
        setText(screen, R.id.t_profile_postal_code, "12110");
        setText(screen, R.id.t_profile_address, "Jl Merdeka 1");
        screen.findViewById(R.id.b_save_profile).performClick();

        Intent next = AppHost.nextScreen(screen);
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // The server's account now holds the saved fields, with the address assembled from street,
        // district, city, postal code and country.
        JSONObject account = get("account_details").getJSONObject("results");
        assertEquals("Budi Santoso", account.getString("name"));
        assertEquals(screen.getString(R.string.male), account.getString("gender"));
        assertEquals("Jl Merdeka 1, Jakarta Selatan, DKI Jakarta 12110 - Indonesia", account.getString("address"));

        // Opened again, only the name changes.
        EditProfileActivity again = editProfile(next);
        // The gender saved the first time is loaded back into the form, so saving with only a new
        // name keeps it.
        assertEquals(screen.getString(R.string.male), again.genderInput.getText().toString());
        setText(again, R.id.t_profile_name, "Budi S");
        again.findViewById(R.id.b_save_profile).performClick();
        assertEquals(AccountActivity.class.getName(), AppHost.nextScreen(again).getComponent().getClassName());
        assertEquals("Budi S", get("account_details").getJSONObject("results").getString("name"));
    }

    /**
     * Counts rows straight from the database. Try-with-resources closes the cursor and then the
     * database.
     */
    private static int addressCount() {
        try (SQLiteDatabase db = new DatabaseHelper(app()).getReadableDatabase();
             Cursor c = db.rawQuery("select count(*) from shipping_address", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Opens the dropdown and waits until its list has more rows than position, then clicks that
     * row. Position 0 needs at least one row.
     */
    private static void pick(AutoCompleteTextView input, int position) throws InterruptedException {
        input.showDropDown();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(AppHost.runUntil(() -> popup.getListView() != null && popup.getListView().getChildCount() > position));
        assertTrue(popup.performItemClick(position));
    }

    @Test
    public void shippingAddressAddedFromRegionsThenDeletedWithUndo() throws Exception {
        coldStart();
        ShippingAddressActivity screen = open(ShippingAddressActivity.class,
                new Intent(app(), ShippingAddressActivity.class).putExtra("add", true));
        // The "add" extra opens the add sheet at once, so the latest dialog is that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.name)).setText("Sari");
        ((TextView) sheet.findViewById(R.id.phone)).setText("0812-3456-7890");
        // The first province and first city picked are DKI Jakarta (31) and Jakarta Selatan
        // (3171), as the row check below asserts.
        pick(sheet.findViewById(R.id.provincia), 0);
        pick(sheet.findViewById(R.id.localidad), 0);
        ((TextView) sheet.findViewById(R.id.cp)).setText("12110");
        ((TextView) sheet.findViewById(R.id.direccion)).setText("Jl Melati 2");
        sheet.findViewById(R.id.save).performClick();

        // Saving restarts the screen, and the new row is checked in the database before the list
        // is opened.
        Intent rebuilt = AppHost.nextScreen(screen);
        assertEquals(ShippingAddressActivity.class.getName(), rebuilt.getComponent().getClassName());
        try (SQLiteDatabase db = new DatabaseHelper(app()).getReadableDatabase();
             Cursor c = db.rawQuery("select * from shipping_address", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("DKI Jakarta", c.getString(c.getColumnIndexOrThrow("province")));
            assertEquals(31, c.getInt(c.getColumnIndexOrThrow("province_id")));
            assertEquals("Jakarta Selatan", c.getString(c.getColumnIndexOrThrow("city")));
            assertEquals(3171, c.getInt(c.getColumnIndexOrThrow("city_id")));
            assertEquals("081234567890", c.getString(c.getColumnIndexOrThrow("phone")));
        }

        ShippingAddressActivity list = open(ShippingAddressActivity.class, rebuilt);
        RecyclerView rows = list.findViewById(R.id.rv_addresses);
        assertTrue(AppHost.runUntil(() -> rows.findViewHolderForAdapterPosition(0) != null));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The first popup item deletes. The row leaves the adapter at once while the database
        // delete waits, shown by pendingDeleteId becoming non-zero.
        popup.getMenu().performIdentifierAction(popup.getMenu().getItem(0).getItemId(), 0);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(AppHost.runUntil(() -> list.pendingDeleteId != 0));
        // Undo from the snackbar brings the row back. After the snackbar is gone the database
        // still holds one address, so the deferred delete was dropped.
        list.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(AppHost.runUntil(() -> list.findViewById(com.google.android.material.R.id.snackbar_action) == null));
        assertEquals(1, addressCount());

        // A second delete without undo must reach the database, after which the empty-list view
        // shows.
        assertTrue(AppHost.runUntil(() -> rows.findViewHolderForAdapterPosition(0) != null));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_button).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(popup.getMenu().getItem(0).getItemId(), 0);
        assertTrue(AppHost.runUntil(() -> addressCount() == 0));
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_address).getVisibility());
    }

    @Test
    public void addressListFabOpensTheAddSheet() throws Exception {
        coldStart();
        // With no saved address the resolved screen shows the empty view, and its floating button
        // opens the same add sheet as the "add" extra.
        ShippingAddressActivity screen = open(ShippingAddressActivity.class,
                prefs.resolveIntent(prefs.ensureAbsoluteUrl("/in-app/shipping-address"), "/in-app/shipping-address"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_address).getVisibility());
        screen.findViewById(R.id.fab).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.provincia) != null);
    }

    @Test
    public void contactUsSendsFeedbackThenWaitsBeforeTheNext() throws Exception {
        ContactUsActivity screen = open(ContactUsActivity.class);
        setText(screen, R.id.et_message, "Saldo belum masuk");
        screen.findViewById(R.id.btn_send).performClick();

        // A sent message finishes the screen with a thank-you toast. A second open right after
        // shows the send button disabled.
        assertTrue(AppHost.runUntil(screen::isFinishing));
        assertEquals("Terima kasih atas masukan Anda", toastText());
        ContactUsActivity again = open(ContactUsActivity.class);
        assertFalse(again.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void faqListsTheCatalogsQuestions() throws Exception {
        // The expected questions come from the server directly, so the group count and first title
        // are compared with its answer.
        JSONArray faqs = get("faqs").getJSONArray("results");
        FaqActivity screen = open(FaqActivity.class);
        ExpandableListView list = screen.findViewById(R.id.e_faq_list);
        assertTrue(AppHost.runUntil(() -> list.getExpandableListAdapter() != null));

        assertEquals(faqs.length(), list.getExpandableListAdapter().getGroupCount());
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals(faqs.getJSONObject(0).getString("title"), ((TextView) group.findViewById(R.id.group_title)).getText().toString());
    }

    @Test
    public void blogListsPostsAndOpensOne() throws Exception {
        BlogActivity screen = open(BlogActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycle);
        // The list must hold exactly one post, and its holder must be bound, before the row is
        // read and clicked.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Selamat datang", ((TextView) row.findViewById(R.id.postTitle)).getText().toString());
        row.performClick();

        Intent next = AppHost.nextScreen(screen);
        assertEquals(BlogSinglePostActivity.class.getName(), next.getComponent().getClassName());
        BlogSinglePostActivity post = open(BlogSinglePostActivity.class, next);
        LinearLayout tags = post.findViewById(R.id.ly_categories);
        // The post screen loads asynchronously. Its single category tag and its action-bar title
        // are checked once loaded.
        assertTrue(AppHost.runUntil(() -> tags.getChildCount() == 1));
        assertEquals("Info", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("Selamat datang", post.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void unverifiedPhoneIsVerifiedWithTheSentCodeThenHomeOpens() throws Exception {
        // put returns the account object, so the test can read the account's
        // phone_verification_code later.
        JSONObject sari = server.addAccount("sari", "rahasia", "sari@example.com", "081298765432").put("phone_verified", false);
        prefs = AppHost.signIn(server, "sari");
        Intent toVerify = AppHost.nextScreen(open(StartupActivity.class));
        assertEquals(VerificationsActivity.class.getName(), toVerify.getComponent().getClassName());
        ActivityController<VerificationsActivity> verifications = Robolectric.buildActivity(VerificationsActivity.class, toVerify).setup();
        VerificationsActivity screen = verifications.get();
        TextView phone = screen.findViewById(R.id.verify_phone_no);
        assertTrue(AppHost.runUntil(() -> "081298765432".equals(phone.getText().toString())));
        assertEquals("sari@example.com", ((TextView) screen.findViewById(R.id.verify_email_addr)).getText().toString());

        screen.findViewById(R.id.verify_phone_card).performClick();
        Intent next = AppHost.nextScreen(screen);
        assertEquals(PhoneVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The verification screen is paused while phone verification runs, and resumed after it.
        // That resume is when the check icon is expected to change.
        verifications.pause();
        PhoneVerificationActivity send = open(PhoneVerificationActivity.class, next);
        assertEquals("081298765432", ((TextView) send.findViewById(R.id.verification_target)).getText().toString());
        send.findViewById(R.id.btn_send_verification).performClick();
        OtpView code = send.findViewById(R.id.otp_view);
        assertTrue(AppHost.runUntil(() -> code.getVisibility() == View.VISIBLE));
        assertEquals("Permintaan verifikasi phone dikirim", toastText());

        // Choosing "11111" when the real code is "00000", and "00000" otherwise, guarantees a
        // wrong code. The wrong code must bring up the error dialog before the right one finishes
        // the screen.
        code.setText(sari.getString("phone_verification_code").equals("00000") ? "11111" : "00000");
        assertTrue(AppHost.runUntil(() -> "Kode verifikasi salah".equals(dialogMessage())));
        ShadowDialog.getLatestDialog().dismiss();
        code.setText(sari.getString("phone_verification_code"));
        assertTrue(AppHost.runUntil(send::isFinishing));

        verifications.resume();
        ImageView check = screen.findViewById(R.id.verify_phone_check_icon);
        // The check icon is compared by the resource its drawable was created from.
        assertTrue(AppHost.runUntil(() -> shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_circle));
        // Back restarts StartupActivity, which now routes the verified account to Home.
        screen.getOnBackPressedDispatcher().onBackPressed();
        Intent restart = AppHost.nextScreen(screen);
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), AppHost.nextScreen(open(StartupActivity.class, restart)).getComponent().getClassName());
    }

    @Test
    public void serverPageOpensInWebViewSignedInWithTheBridge() throws Exception {
        String page = prefs.ensureAbsoluteUrl("/halaman/promo");
        // A server page with no in-app screen resolves to null, so it is opened in
        // WebViewActivity.
        assertEquals(null, prefs.resolveIntent(page, "/halaman/promo"));
        WebViewActivity screen = open(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("url", page).putExtra("autologin", true));
        WebView web = screen.findViewById(R.id.webView);
        // With autologin, the loaded address is the autologin API call carrying the username and a
        // token.
        assertEquals(prefs.buildAutoLoginUrl(page), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(prefs.buildApiUrl("autologin?auth_username=budi&auth_token=")));
        // The page's scripts reach the app through a WebAppBridge registered as "w38s".
        assertTrue(shadowOf(web).getJavascriptInterface("w38s") instanceof WebAppBridge);
    }

    @Test
    public void webViewSendsOtherHostsToTheBrowser() throws Exception {
        WebViewActivity screen = open(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("url", "https://other.example/page").putExtra("autologin", true));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://other.example/page", next.getDataString());
        assertEquals(null, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void pageScriptsOpenAppScreensAndStoreLocationThroughTheBridge() throws Exception {
        WebViewActivity screen = open(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("url", prefs.ensureAbsoluteUrl("/halaman/promo")));
        WebAppBridge bridge = (WebAppBridge) shadowOf((WebView) screen.findViewById(R.id.webView)).getJavascriptInterface("w38s");

        // Each bridge call starts the named screen with its arguments as extras.
        bridge.orderPage("pulsa", 1, "081234567890");
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderActivityV2.class.getName(), order.getComponent().getClassName());
        assertEquals("pulsa", order.getStringExtra("product_id"));
        assertEquals(1, order.getIntExtra("provider_id", 0));
        assertEquals("081234567890", order.getStringExtra("phone"));
        bridge.blogSinglePostPage(1);
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(BlogSinglePostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1, post.getIntExtra("id", 0));
        // setLatLong stores the coordinates, and later request parameters carry them.
        bridge.setLatLong("-6.2", "106.8");
        assertEquals("-6.2", bridge.getLatitude());
        assertEquals("106.8", prefs.buildRequestParams().get("longitude"));
    }

    @Test
    public void profileAndAddressFormsRefuseBadFields() throws Exception {
        coldStart();
        // The profile form is opened directly, and the test waits until the account's name has
        // filled it.
        EditProfileActivity profile = open(EditProfileActivity.class);
        assertTrue(AppHost.runUntil(() -> profile.nameInput != null && "budi".equals(profile.nameInput.getText().toString())));
        // A two-letter name and a four-digit postal code must both be refused with field errors.
        setText(profile, R.id.t_profile_name, "Bu");
        setText(profile, R.id.t_profile_postal_code, "1211");
        profile.findViewById(R.id.b_save_profile).performClick();
        assertEquals(profile.getString(R.string.name_field_error), errorOf(profile.nameInput));
        assertEquals(profile.getString(R.string.postal_code_field_error), errorOf(profile.postalCodeInput));

        ShippingAddressActivity address = open(ShippingAddressActivity.class,
                new Intent(app(), ShippingAddressActivity.class).putExtra("add", true));
        // The sheet is saved without a name and with a four-digit postal code. Both get errors,
        // and no row is written.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.phone)).setText("081234567890");
        ((TextView) sheet.findViewById(R.id.cp)).setText("1211");
        sheet.findViewById(R.id.save).performClick();
        assertEquals(address.getString(R.string.error_name), errorOf(sheet.findViewById(R.id.name)));
        assertEquals(address.getString(R.string.error_cp), errorOf(sheet.findViewById(R.id.cp)));
        assertEquals(0, addressCount());
        // The server's name is unchanged, so the refused profile save sent nothing.
        assertEquals("budi", get("account_details").getJSONObject("results").getString("name"));
    }

    private static String errorOf(View input) {
        // The error is read from the TextInputLayout two parents above the input.
        CharSequence error = ((TextInputLayout) input.getParent().getParent()).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Opens the change-password screen from its in-app path, fills the three fields and presses
     * save.
     */
    private PasswordActivity changePassword(String current, String fresh, String confirm) {
        PasswordActivity screen = open(PasswordActivity.class, prefs.resolveIntent(
                prefs.ensureAbsoluteUrl("/in-app/settings/change-password"), "/in-app/settings/change-password"));
        setText(screen, R.id.current_password, current);
        setText(screen, R.id.new_password, fresh);
        setText(screen, R.id.confirm_password, confirm);
        screen.findViewById(R.id.btn_save).performClick();
        return screen;
    }

    private boolean logsIn(String password) throws Exception {
        // A plain form without signed-in fields, so the check uses only the given password.
        Map<String, String> form = new java.util.HashMap<>();
        form.put("username", "budi");
        form.put("password", password);
        return server.api("login", form).getBoolean("success");
    }

    @Test
    public void changePasswordTakesTheNewOne() throws Exception {
        PasswordActivity screen = changePassword("rahasia", "baru123", "baru123");
        assertTrue(AppHost.runUntil(screen::isFinishing));
        assertTrue(logsIn("baru123"));
        // After the change, only the new password logs in.
        assertFalse(logsIn("rahasia"));
    }

    @Test
    public void changePasswordRefusesWrongCurrentOrUnmatchedRepeat() throws Exception {
        // A wrong current password is refused by the server with a dialog.
        changePassword("salah", "baru123", "baru123");
        assertTrue(AppHost.runUntil(() -> "Kata sandi lama salah".equals(dialogMessage())));
        // An unmatched repeat is refused with a toast, and the original password still logs in.
        changePassword("rahasia", "baru123", "baru124");
        assertEquals(app().getString(R.string.password_not_match), toastText());
        assertTrue(logsIn("rahasia"));
    }
}
