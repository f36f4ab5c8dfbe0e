/*
 * Drives the app's ordering screens end to end under Robolectric against a local stub server,
 * checking both the screens and the server's records of balance and transactions. Each test gets a
 * fresh server and account from startServer, which runs before it. Each test then signs in through
 * startSignedIn before opening any screen, because that cold start to Home is what stores the
 * product data the order screens read. Static helpers build the intents, find rows and dialogs,
 * fake a contact pick and flatten view text so assertions can match it. Server state is read back
 * through get.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import app.config.AppPrefs;
import app.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Ordering, checkout, product details, favourites and testimonials, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Recreated before every test and stopped after it, so no balance, transaction or account
     * carries over between tests.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
        // The one account every helper and request in this class signs in or queries as.
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in and runs the cold start to Home, which stores the products the order screens read. */
    private void startSignedIn(long balance) throws Exception {
        // A zero or negative balance skips the credit entirely, so startSignedIn(0) leaves the
        // account with no deposit at all.
        if (balance > 0) server.credit("budi", balance, "Deposit");
        AppHost.signIn(server, "budi");
        // Runs the full startup activity and takes the intent it launches next; the assertion
        // fails the test early if the cold start does not land on Home.
        Intent home = AppHost.nextScreen(Robolectric.buildActivity(StartupActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    private static AppPrefs prefs() {
        return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The intent ItemNavigator.openTarget builds for a home item whose product_id is "product/provider". */
    private static OrderActivityV2 openOrder(String product, int provider) {
        // Starts from the app's own order intent so any extras it already sets are kept, then adds
        // the same extras a home item would.
        Intent intent = prefs().newOrderIntent();
        intent.putExtra("attr_circle_icon", true);
        intent.putExtra("product_id", product);
        intent.putExtra("provider_id", provider);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(OrderActivityV2.class, intent).setup().get();
    }

    /** Opens a screen from the in-app path the app resolves (links, menus, banners). */
    private static <T extends Activity> T openPath(Class<T> type, String path) {
        // The first argument is the whole path with its query, the second only its path part; for
        // "/in-app/order-page?product=pulsa" that is "/in-app/order-page".
        Intent intent = prefs().resolveIntent(path, android.net.Uri.parse(path).getPath());
        // Checks the resolved target before building it, so a link that maps to the wrong screen
        // fails here rather than with a cast or a missing view later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the voucher titled name in the order screen's provider tab; returns the checkout sheet. */
    private static Dialog checkout(OrderActivityV2 activity, String name) throws Exception {
        // Polls until the row appears and fails the test if it never does; the row is looked up
        // again on the next line instead of being kept from the poll.
        assertTrue(AppHost.runUntil(() -> row(activity.findViewById(R.id.viewPager), name) != null));
        row(activity.findViewById(R.id.viewPager), name).performClick();
        // Assumes the click's newest dialog is the checkout sheet; any dialog opened after it
        // would be returned instead.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /** The list row that shows text, or null. */
    private static View row(View list, String text) {
        // A hidden list counts as having no rows, which lets tests treat a GONE voucher pager the
        // same as an empty one.
        if (list.getVisibility() != View.VISIBLE) return null;
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            View row = v;
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            if (row.getParent() instanceof RecyclerView) return row;
        }
        return null;
    }

    /** Taps the control that opens the contacts and picks a contact with that number there. */
    private static void pickContact(Activity activity, View control, String number) {
        // One fake contact row with the given number; the Phone columns match what a contact
        // picker's result is read through.
        RoboCursor contact = new RoboCursor();
        contact.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL));
        contact.setResults(new Object[][]{{"Ani Tetangga", number, Phone.TYPE_MOBILE, null}});
        Uri picked = ContentUris.withAppendedId(Phone.CONTENT_URI, 7);
        // Registers the cursor at the exact Uri the pick result will carry, so the screen's query
        // of that Uri returns this row.
        shadowOf(activity.getContentResolver()).setCursor(picked, contact);

        // Fails if the control is hidden, so a picker that should not be visible cannot be clicked
        // through by mistake.
        assertTrue(control.isShown());
        control.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers RESULT_OK with the picked Uri back to the same intent the screen started, as
        // the system picker would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The form field's layout, as the checkout's contact form finds it. */
    private static TextInputLayout fieldLayout(Dialog form, int fieldId) {
        // Goes two parents up because the EditText sits inside an inner frame of the
        // TextInputLayout, not directly in it.
        return (TextInputLayout) form.findViewById(fieldId).getParent().getParent();
    }

    private static String texts(View v) {
        // A TextView, which includes EditText and Button, returns its bracketed text and its
        // children are not visited.
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        // Concatenates children in order, so a row of "Total Bayar" and "Rp 290.000" yields
        // "[Total Bayar][Rp 290.000]"; other leaf views add nothing.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private JSONObject get(String request) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("auth_username", "budi");
        // Uses the token the app stored at sign-in, so this only works after startSignedIn.
        form.put("auth_token", prefs().getToken());
        form.put("requests[0]", request);
        // Sends one named request under requests[0] and returns the object the server keys by that
        // same name.
        return server.api("get", form).getJSONObject(request);
    }

    private long balance() throws Exception {
        return get("balance").getJSONObject("results").getLong("balance");
    }

    private static long favorites() {
        // Counts rows in the app's local favorites table; try-with-resources closes the helper
        // after each count.
        try (DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication())) {
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "favorites");
        }
    }

    @Test
    public void buyingAVoucherDebitsTheBalanceAndOpensTheTransaction() throws Exception {
        startSignedIn(50000);
        OrderActivityV2 order = openOrder("pulsa", 1);
        ((EditText) order.findViewById(R.id.phoneInput)).setText("081234567890");
        // Filling the number before opening the sheet matters: with no number the checkout button
        // stays disabled.
        checkout(order, "Telkomsel 5.000").findViewById(R.id.checkout_btn).performClick();

        Intent next = AppHost.nextScreen(order);
        assertNotNull(next);
        assertEquals(TransactionDetailsActivity.class.getName(), next.getComponent().getClassName());
        JSONArray trx = get("transactions").getJSONArray("results");
        assertEquals(1, trx.length());
        // The next screen must show the transaction just created, matched by the id extra it
        // carries.
        assertEquals(trx.getJSONObject(0).getInt("id"), next.getIntExtra("id", 0));
        assertEquals("081234567890", trx.getJSONObject(0).getString("phone"));
        assertEquals(101, trx.getJSONObject(0).getJSONObject("voucher").getInt("id"));
        // The voucher costs 5900, so 50000 leaves 44100.
        assertEquals(50000 - 5900, balance());
    }

    @Test
    public void orderWithoutNumberOrBeyondTheBalanceIsRefused() throws Exception {
        // 5000 is below the 5900 price, so the second attempt must be refused by the server.
        startSignedIn(5000);
        OrderActivityV2 order = openOrder("pulsa", 1);
        Dialog blank = checkout(order, "Telkomsel 5.000");
        assertTrue(!blank.findViewById(R.id.checkout_btn).isEnabled());
        // Closes the disabled sheet so the next checkout call opens a new one.
        blank.findViewById(R.id.close_button).performClick();

        ((EditText) order.findViewById(R.id.phoneInput)).setText("081234567890");
        Dialog sheet = checkout(order, "Telkomsel 5.000");
        sheet.findViewById(R.id.checkout_btn).performClick();

        // The refusal arrives as a later dialog, so the test polls the newest dialog's text.
        assertTrue(AppHost.runUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[Saldo tidak mencukupi]")));
        assertEquals(0, get("transactions").getJSONArray("results").length());
        assertEquals(5000, balance());
        // A refused order leaves the order screen open and debits nothing.
        assertTrue(!order.isFinishing());
    }

    @Test
    public void tokenByCustomerIdIsOrderedForThatCustomer() throws Exception {
        startSignedIn(50000);
        OrderActivityV2 order = openOrder("pln", 3);
        ((EditText) order.findViewById(R.id.customerIdInput)).setText("12345678901");
        Dialog sheet = checkout(order, "Token PLN 20.000");
        assertEquals("12345678901", ((TextView) sheet.findViewById(R.id.customer_id)).getText().toString());
        TextView check = sheet.findViewById(R.id.result_msg);
        // The sheet fills result_msg after an asynchronous customer check, hence the wait before
        // comparing.
        assertTrue(AppHost.runUntil(() -> check.getText().length() > 0));
        assertEquals("Pelanggan 12345678901", check.getText().toString());

        sheet.findViewById(R.id.checkout_btn).performClick();

        assertNotNull(AppHost.nextScreen(order));
        JSONObject trx = get("transactions").getJSONArray("results").getJSONObject(0);
        assertEquals("12345678901", trx.getString("customer_id"));
        assertEquals(301, trx.getJSONObject("voucher").getInt("id"));
        // 20500 is charged, so 29500 remains.
        assertEquals(50000 - 20500, balance());
    }

    @Test
    public void pickedContactPutsItsNumberInThePhoneField() throws Exception {
        startSignedIn(0);
        OrderActivityV2 order = openPath(OrderActivityV2.class, "/in-app/order-page?product=pulsa");
        // A pulsa order hides the customer id field.
        assertEquals(View.GONE, order.findViewById(R.id.customer_id_container).getVisibility());
        pickContact(order, order.findViewById(R.id.pickPhoneButton), "+62 857-1234-5678");

        // The picked "+62 857-1234-5678" must come out as "085712345678", with separators dropped
        // and the country prefix replaced by 0.
        assertEquals("085712345678", ((EditText) order.findViewById(R.id.phoneInput)).getText().toString());
        TabLayout tabs = order.findViewById(R.id.tabs);
        // Once a number is known the tabs narrow to that operator's single tab.
        assertTrue(AppHost.runUntil(() -> tabs.getTabCount() == 1));
        assertEquals("Indosat", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
    }

    @Test
    public void billIsCheckedThenPaidFromTheBalance() throws Exception {
        startSignedIn(300000);
        OrderActivityV2 order = openOrder("pln_pasca", 5);
        ((EditText) order.findViewById(R.id.customerIdInput)).setText("532100001234");
        Dialog check = checkout(order, "Cek Tagihan PLN");
        // On a bill product the first checkout only checks the bill; its result opens as a new
        // dialog.
        check.findViewById(R.id.checkout_btn).performClick();

        assertTrue(AppHost.runUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[Ani Tetangga]")));
        Dialog bill = ShadowDialog.getLatestDialog();
        assertTrue(texts(bill.getWindow().getDecorView()).contains("[Total Bayar][Rp 290.000]"));
        // The check does not debit anything; the balance is still the full 300000.
        assertEquals(300000, balance());
        bill.findViewById(R.id.checkout_btn).performClick();

        Intent next = AppHost.nextScreen(order);
        assertEquals(TransactionDetailsActivity.class.getName(), next.getComponent().getClassName());
        JSONObject paid = get("transactions").getJSONArray("results").getJSONObject(0);
        assertEquals(paid.getInt("id"), next.getIntExtra("id", 0));
        assertEquals(502, paid.getJSONObject("voucher").getInt("id"));
        assertEquals("532100001234", paid.getString("customer_id"));
        // Paying 290000 leaves 10000.
        assertEquals(300000 - 290000, balance());
    }

    @Test
    public void choiceTakenInTheOptionsSheetIsBought() throws Exception {
        startSignedIn(100000);
        OrderActivityV2 order = openOrder("pulsa", 1);
        ((EditText) order.findViewById(R.id.phoneInput)).setText("081234567890");
        TextView buy = checkout(order, "Paket Data Spesial").findViewById(R.id.checkout_btn);
        // This voucher's sheet shows the buy label and opens a second options sheet instead of
        // buying at once.
        assertEquals(order.getString(R.string.button_buy), buy.getText().toString());
        buy.performClick();

        assertTrue(AppHost.runUntil(() -> {
            // The options dialog may not exist yet or may still be loading, so both the list and
            // the row are polled.
            View list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            return list != null && row(list, "Spesial 10 GB 30 Hari") != null;
        }));
        Dialog options = ShadowDialog.getLatestDialog();
        row(options.findViewById(R.id.recycler_view), "Spesial 10 GB 30 Hari").performClick();
        // The choice is bought only after the positive button, not on the row click.
        options.findViewById(R.id.bt_order_positive).performClick();

        Intent next = AppHost.nextScreen(order);
        assertEquals(TransactionDetailsActivity.class.getName(), next.getComponent().getClassName());
        JSONObject trx = get("transactions").getJSONArray("results").getJSONObject(0);
        assertEquals(trx.getInt("id"), next.getIntExtra("id", 0));
        assertEquals("success", trx.getString("status"));
        // The chosen package costs 45000, leaving 55000.
        assertEquals(100000 - 45000, balance());
    }

    @Test
    public void quantityTooLargeForTheSheetShowsTheRangeError() throws Exception {
        startSignedIn(0);
        OrderActivityV2 order = openOrder("voucher_game", 4);
        Dialog sheet = checkout(order, "86 Diamond");
        EditText amount = sheet.findViewById(R.id.amount_text);
        // A value far above the allowed range, and too long for an int.
        amount.setText("99999999999");
        sheet.findViewById(R.id.fab).performClick();
        // Both the button click and the done action are sent before the range error is read from
        // the field's layout.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Jumlah minimal 1 dan maksimal 5", ((TextInputLayout) amount.getParent().getParent()).getError().toString());
    }

    @Test
    public void typedNumberPicksTheOperatorsVouchers() throws Exception {
        startSignedIn(0);
        // The link's phone parameter pre-fills the number field.
        OrderActivityV2 order = openPath(OrderActivityV2.class, "/in-app/order-page?product=pulsa&phone=081212345678");
        View pager = order.findViewById(R.id.viewPager);
        EditText phone = order.findViewById(R.id.phoneInput);
        assertEquals("081212345678", phone.getText().toString());

        phone.setText("085612345678");
        assertTrue(AppHost.runUntil(() -> row(pager, "Indosat 10.000") != null));
        // Switching to the other operator's number replaces the list rather than adding to it.
        assertEquals(null, row(pager, "Telkomsel 5.000"));

        phone.setText("081212345678");
        assertTrue(AppHost.runUntil(() -> row(pager, "Telkomsel 5.000") != null));
        assertEquals(null, row(pager, "Indosat 10.000"));

        phone.setText("0899");
        // A number too short to identify an operator hides the voucher pager entirely.
        assertTrue(AppHost.runUntil(() -> pager.getVisibility() == View.GONE));

        // A refresh keeps the typed number, not the one the link gave.
        phone.setText("085612345678");
        // Builds a menu from a PopupMenu only to let the activity fill it; the first item is then
        // run as if tapped.
        Menu menu = new PopupMenu(order, pager).getMenu();
        order.onCreateOptionsMenu(menu);
        ((MenuBuilder) menu).performItemAction(menu.getItem(0), 0);
        // Waits for the newest dialog to close before checking that the number survived.
        assertTrue(AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("085612345678", phone.getText().toString());
        assertTrue(AppHost.runUntil(() -> row(pager, "Indosat 10.000") != null));
    }

    @Test
    public void favouriteAddedAtCheckoutIsListedAndCleared() throws Exception {
        startSignedIn(0);
        OrderActivityV2 order = openOrder("pulsa", 1);
        ((EditText) order.findViewById(R.id.phoneInput)).setText("081234567890");
        Dialog sheet = checkout(order, "Telkomsel 10.000");
        // Adding a favourite from the sheet writes one local row and shows the added toast.
        sheet.findViewById(R.id.favorite_btn).performClick();
        assertEquals("[" + order.getString(R.string.favorite_shortcut_added) + "]", texts(ShadowToast.getLatestToast().getView()));
        assertEquals(1, favorites());
        sheet.findViewById(R.id.close_button).performClick();

        FavoritesActivity favorites = openPath(FavoritesActivity.class, "/in-app/favorites");
        // The favourites screen reads that row back and lists it by voucher name.
        assertTrue(AppHost.runUntil(() -> row(favorites.findViewById(R.id.recyclerView), "Telkomsel 10.000") != null));

        Menu menu = new PopupMenu(favorites, favorites.findViewById(R.id.recyclerView)).getMenu();
        favorites.onCreateOptionsMenu(menu);
        MenuItem clear = null;
        for (int i = 0; i < menu.size(); i++) {
            // The clear item is found by its title rather than by its position in the menu.
            if (menu.getItem(i).getTitle().toString().equals(favorites.getString(R.string.clear_all))) clear = menu.getItem(i);
        }
        assertNotNull(clear);
        ((MenuBuilder) menu).performItemAction(clear, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHost.runUntil(() -> favorites() == 0));
        // After clearing, the screen starts a new favourites screen; building it from that intent
        // must show the empty layout.
        Intent reopened = AppHost.nextScreen(favorites);
        assertEquals(FavoritesActivity.class.getName(), reopened.getComponent().getClassName());
        Activity empty = Robolectric.buildActivity(FavoritesActivity.class, reopened).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_place_layout).getVisibility());
    }

    @Test
    public void productLinkShowsTheVoucherAndOrdersIt() throws Exception {
        startSignedIn(50000);
        // The link's trailing 101 matches voucher id 101, the voucher bought in the first test.
        ProductDetailsActivity details = openPath(ProductDetailsActivity.class, "/produk/pulsa/telkomsel/telkomsel-5000-101");
        assertTrue(AppHost.runUntil(() -> details.findViewById(R.id.descriptionCardView).getVisibility() == View.VISIBLE));
        assertEquals("Telkomsel 5.000", ((TextView) details.findViewById(R.id.productNameTextView)).getText().toString());
        assertEquals(details.getString(R.string.button_buy), ((TextView) details.findViewById(R.id.orderButton)).getText().toString());
        // The description is rendered in the WebView through loadDataWithBaseURL, so its HTML is
        // read from the shadow.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Pulsa reguler 5.000"));

        details.findViewById(R.id.orderButton).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText number = form.findViewById(R.id.phone_number);
        // For a phone voucher the order form hides the customer id field and labels the phone
        // field.
        assertEquals(View.GONE, fieldLayout(form, R.id.customer_id).getVisibility());
        assertEquals(details.getString(R.string.phone_number), fieldLayout(form, R.id.phone_number).getHint().toString());
        // The field's end icon is the contact picker control.
        pickContact(details, fieldLayout(form, R.id.phone_number).findViewById(com.google.android.material.R.id.text_input_end_icon), "+62 812-3456-7890");
        assertEquals("081234567890", number.getText().toString());
        number.setText("");
        form.findViewById(R.id.fab).performClick();
        // An empty number leaves the form open with an error on the phone field.
        assertNotNull(fieldLayout(form, R.id.phone_number).getError());
        number.setText("081234567890");
        form.findViewById(R.id.fab).performClick();
        // A valid number opens a separate summary dialog; the form itself must not be reused.
        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(summary != form && summary.isShowing());
        summary.findViewById(R.id.checkout_btn).performClick();

        Intent next = AppHost.nextScreen(details);
        assertEquals(TransactionDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("081234567890", get("transactions").getJSONArray("results").getJSONObject(0).getString("phone"));
        // Same 5900 price as the direct order, leaving 44100.
        assertEquals(50000 - 5900, balance());
    }

    @Test
    public void tokenLinkAsksForTheCustomerIdWithItsPicker() throws Exception {
        startSignedIn(0);
        ProductDetailsActivity details = openPath(ProductDetailsActivity.class, "/produk/pln/pln/token-pln-20000-301");
        assertTrue(AppHost.runUntil(() -> details.findViewById(R.id.descriptionCardView).getVisibility() == View.VISIBLE));

        details.findViewById(R.id.orderButton).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        TextInputLayout customerId = fieldLayout(form, R.id.customer_id);
        // For a token product the form shows only the customer id field, and the contact picker
        // fills it.
        assertEquals(View.VISIBLE, customerId.getVisibility());
        assertEquals("ID Pelanggan", customerId.getHint().toString());
        assertEquals(View.GONE, fieldLayout(form, R.id.phone_number).getVisibility());
        pickContact(details, customerId.findViewById(com.google.android.material.R.id.text_input_end_icon), "+62 857-1234-5678");
        // The picked number is stored in the customer id field in the same normalized form as
        // phone numbers.
        assertEquals("085712345678", ((EditText) form.findViewById(R.id.customer_id)).getText().toString());
    }

    @Test
    public void testimonialsListTheCatalogsTestimonial() throws Exception {
        startSignedIn(0);
        TestimonialActivity testimonials = openPath(TestimonialActivity.class, "/testimonial");

        assertTrue(AppHost.runUntil(() -> row(testimonials.findViewById(R.id.recycler_view), "Cepat dan murah.") != null));
        // The row shows name, text and a masked phone in that order; the masked value keeps only
        // the leading four and trailing three digits.
        assertTrue(texts(row(testimonials.findViewById(R.id.recycler_view), "Cepat dan murah.")).contains("[Budi][Cepat dan murah.][0812****890]"));
        assertNotNull(row(testimonials.findViewById(R.id.recycler_view), "Token PLN langsung masuk, terima kasih."));
    }
}
