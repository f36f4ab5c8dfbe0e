/*
 * Robolectric tests for deposits, transactions, balance history, transfers, receipts and print
 * settings, each starting from a test account signed in with 100.000 credited. Helpers call the
 * stub server directly with the signed-in request parameters, through its multiplexed "get" and
 * its "order" call, so each test can compare what a screen shows with what the server records.
 * Screens are reached through the app's own link resolution or explicit intents and built with
 * Robolectric. Asynchronous work is awaited with AppHost.runUntil or by idling the main looper.
 * Dialogs are read as the latest one ShadowDialog saw, so the order of taps matters.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppPrefs;
import app.printer.SendMoneyFragment;
import app.printer.TransferFragment;
import app.screens.PrintSettingsFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Deposits, transactions, balance, transfers, receipts and print settings, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    private StubServer server;
    /**
     * The signed-in session from signIn; every direct server call builds its parameters from it.
     */
    private AppPrefs prefs;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        // Every test starts at 100.000; the expected balances below are sums from this figure.
        server.credit("budi", 100000, "Deposit awal");
        prefs = AppHost.signIn(server, "budi");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** One part of the server's multiplexed "get", asked with the signed-in account. */
    private JSONObject get(String name, String key, String value) {
        // Starts from the session's parameters, so the server answers for the signed-in account.
        Map<String, String> form = prefs.buildRequestParams();
        // Each part of a multiplexed request is keyed as requests[part][field].
        form.put("requests[" + name + "][" + key + "]", value);
        try {
            return server.api("get", form).getJSONObject(name);
        } catch (JSONException e) {
            // Turned into an AssertionError so callers need no throws clause and a malformed
            // answer fails the test.
            throw new AssertionError(e);
        }
    }

    /** The screen the app opens for one of its own links. */
    private Intent link(String path) {
        // The same path is passed for both arguments.
        return prefs.resolveIntent(path, path);
    }

    private int order(String voucherId, String phone) throws Exception {
        // Paid from the balance unless a payment is named, so such an order shows up as a debit in
        // balance history.
        return order(voucherId, phone, "balance");
    }

    private int order(String voucherId, String phone, String payment) throws Exception {
        Map<String, String> form = prefs.buildRequestParams();
        form.put("voucher_id", voucherId);
        form.put("phone", phone);
        form.put("payment", payment);
        // The server's id for the new transaction, used to open its details.
        return server.api("order", form).getJSONObject("results").getInt("id");
    }

    /** The value the server's settings screen gives an item. */
    private Object setting(String key) {
        // The settings answer is a list of sections, each with an items list.
        JSONArray sections = get("settings", "action", "get").optJSONArray("results");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject group = sections.optJSONObject(i);
            // A null section is skipped; the first item whose key matches gives its defaultValue,
            // and null comes back when none does.
            for (int j = 0; group != null && j < group.optJSONArray("items").length(); j++) {
                JSONObject item = group.optJSONArray("items").optJSONObject(j);
                if (item.optString("key").equals(key)) return item.opt("defaultValue");
            }
        }
        return null;
    }

    private long balance() {
        // The balance field is asked for with an empty value; optLong gives 0 if it is missing.
        return get("account", "balance", "").optJSONObject("results").optLong("balance");
    }

    private static View row(RecyclerView list, String text) {
        // Only children currently attached are searched, so a row scrolled out of view is not
        // found; the text may be any part of what the row shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** All the text the screen shows under a view. */
    private static String shown(View view) {
        // Invisible views and all under them contribute nothing.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each TextView adds its text and a line break; the break is why toast texts below are
        // compared with a trailing newline.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    private static String dialogMessage() {
        // The message view of the most recent dialog; a dialog opened afterwards would be read
        // instead.
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    private static void submitDeposit(DepositActivity activity, String amount, int payment) {
        // The payment picker is a drop-down whose entries come from the adapter filled after the
        // screen loads.
        AutoCompleteTextView paymentInput = activity.findViewById(R.id.payments_actv);
        ((TextInputEditText) activity.findViewById(R.id.amount_input_edittext)).setText(amount);
        // Picking from the drop-down list, as its item click does: the name is set, then the listener told.
        paymentInput.setText(paymentInput.getAdapter().getItem(payment).toString(), false);
        // Parent and view are passed as null, so this works only while the listener reads just the
        // position or id, both given as the index.
        paymentInput.getOnItemClickListener().onItemClick(null, null, payment, payment);
        activity.findViewById(R.id.btn_deposit).performClick();
    }

    /** Waits for the settings screen's preferences and scrolls its list to one of them. */
    private static RecyclerView settingsList(SettingsActivity activity, String key) throws InterruptedException {
        // The print category title shows once the server's preferences are built into the list.
        assertTrue(AppHost.runUntil(() -> shown(activity).contains(activity.getString(R.string.pref_print_category))));
        PrintSettingsFragment settings = (PrintSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.itemsContainer);
        // Scrolling first puts the preference's row among the attached children, where row() can
        // find it.
        settings.scrollToPreference(key);
        return settings.getListView();
    }

    private static <T extends Fragment> T fragment(SMActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first added fragment of the type; null when none is added.
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Fills the transfer form: amount, account number and a bank picked from the bank sheet. */
    private static void fillTransfer(View form, String amount, String account, String bank) throws InterruptedException {
        ((TextView) form.findViewById(R.id.amountInput)).setText(amount);
        ((TextView) form.findViewById(R.id.accountInput)).setText(account);
        ((View) form.findViewById(R.id.bankInput).getParent().getParent())
                .findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        // The end icon sits on the TextInputLayout two levels above the field; tapping it opens
        // the bank sheet, the latest dialog.
        RecyclerView banks = ShadowDialog.getLatestDialog().findViewById(R.id.b_sheet_rv);
        assertTrue(AppHost.runUntil(() -> row(banks, bank) != null));
        row(banks, bank).performClick();
        // Picking a row must write the bank's name into the field.
        assertEquals(bank, ((TextView) form.findViewById(R.id.bankInput)).getText().toString());
    }

    /** Sends the filled form, waits for the account name in the confirm dialog, confirms and gives the password. */
    private static void sendTransfer(View form, String accountName, String password) throws InterruptedException {
        form.findViewById(R.id.send_button).performClick();
        assertTrue(AppHost.runUntil(() -> shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(accountName)
                && ShadowDialog.getLatestDialog().findViewById(R.id.send_button).hasOnClickListeners()));
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        // Confirming opens a second dialog that asks for the password.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.password_edit) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.send_button).hasOnClickListeners()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.password_edit)).setText(password);
        dialog.findViewById(R.id.send_button).performClick();
    }

    /** Account's "Transfer Saldo": the balance screen it opens hands on to the transfer screen, which stays. */
    private SMActivity openTransfer() throws InterruptedException {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, link("/akun/profil")).setup().get();
        assertTrue(AppHost.runUntil(() -> account.findViewById(R.id.account_menu) != null
                && row(account.findViewById(R.id.account_menu), "Transfer Saldo") != null));
        // The row's inner card holds the click listener, not the row itself.
        row(account.findViewById(R.id.account_menu), "Transfer Saldo").findViewById(R.id.card).performClick();
        Intent balance = AppHost.nextScreen(account);
        // The balance screen started with this intent hands on to the transfer screen during
        // setup.
        Intent transfer = AppHost.nextScreen(Robolectric.buildActivity(BalanceActivity.class, balance).setup().get());
        assertEquals(SMActivity.class.getName(), transfer.getComponent().getClassName());
        SMActivity activity = Robolectric.buildActivity(SMActivity.class, transfer).setup().get();
        // The transfer screen must stay open, not finish straight away.
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static View openTransferForm(SMActivity activity) throws InterruptedException {
        View form = fragment(activity, TransferFragment.class).getView();
        // The info block becomes visible once the transfer rules have loaded; validation before
        // that would have no limits.
        assertTrue(AppHost.runUntil(() -> form.findViewById(R.id.transfer_info).getVisibility() == View.VISIBLE));
        return form;
    }

    @Test
    public void depositIsRequestedAndListed() throws Exception {
        DepositActivity activity = Robolectric.buildActivity(DepositActivity.class, link("/akun/deposit")).setup().get();
        AutoCompleteTextView payment = activity.findViewById(R.id.payments_actv);
        // The adapter is set once the payment methods have loaded; submitDeposit reads from it.
        assertTrue(AppHost.runUntil(() -> payment.getAdapter() != null));

        // A grouped amount with a dot separator is read as 50.000, as the server's history
        // confirms.
        submitDeposit(activity, "50.000", 0);

        Intent next = AppHost.nextScreen(activity);
        assertNotNull(next);
        assertEquals(DepositDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The request reached the server as one pending deposit of 50.000.
        JSONArray history = get("deposit_history", "page", "1").getJSONArray("results");
        assertEquals(1, history.length());
        assertEquals(50000, history.getJSONObject(0).getLong("amount"));
        assertEquals("pending", history.getJSONObject(0).getString("status"));
        DepositDetailsActivity details = Robolectric.buildActivity(DepositDetailsActivity.class, next).setup().get();
        assertTrue(AppHost.runUntil(() -> shown(details).contains("Transfer Bank")));
        // The details must show the same amount, formatted as the app formats currency.
        assertTrue(shown(details).contains(prefs.formatCurrency(50000)));

        // A fresh deposit screen lists the pending deposit below its form.
        DepositActivity again = Robolectric.buildActivity(DepositActivity.class, link("/akun/deposit")).setup().get();
        RecyclerView list = again.findViewById(R.id.recyclervew);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(AppHost.runUntil(() -> shown(list).contains("Transfer Bank")));
        assertTrue(shown(list).contains(prefs.formatCurrency(50000)));
        assertTrue(shown(list).contains("pending"));
    }

    @Test
    public void depositAmountsOutsideTheRulesAreRefused() throws Exception {
        DepositActivity activity = Robolectric.buildActivity(DepositActivity.class, link("/akun/deposit")).setup().get();
        AutoCompleteTextView payment = activity.findViewById(R.id.payments_actv);
        assertTrue(AppHost.runUntil(() -> payment.getAdapter() != null));

        // Below the 10.000 minimum.
        submitDeposit(activity, "5000", 0);
        assertEquals(activity.getString(R.string.deposit_min_max).replace("{MIN}", prefs.formatCurrency(10000))
                .replace("{MAX}", prefs.formatCurrency(10000000)), dialogMessage());
        // Twenty digits are past the range of a long; this must still give the range message.
        submitDeposit(activity, "12345678901234567890", 0);
        assertEquals(activity.getString(R.string.deposit_min_max).replace("{MIN}", prefs.formatCurrency(10000))
                .replace("{MAX}", prefs.formatCurrency(10000000)), dialogMessage());
        // Within range but not a multiple of 1.000.
        submitDeposit(activity, "10500", 0);
        assertEquals(activity.getString(R.string.deposit_multiple).replace("{AMOUNT}", prefs.formatCurrency(1000)), dialogMessage());
        // Within the general 10.000.000 maximum but above the second payment method's 2.000.000
        // maximum.
        submitDeposit(activity, "3000000", 1);
        assertEquals(activity.getString(R.string.deposit_payment_min_max).replace("{PAYMENT}", "QRIS")
                .replace("{MIN}", prefs.formatCurrency(10000)).replace("{MAX}", prefs.formatCurrency(2000000)), dialogMessage());

        // None of the refused amounts reached the server.
        assertEquals(0, get("deposit_history", "page", "1").getJSONArray("results").length());
    }

    @Test
    public void transactionHistoryListsTheServersTransactionsAndOpensDetails() throws Exception {
        // Paid from the balance.
        order("101", "081200001111");
        // Left unpaid; its id is expected behind the first row.
        int unpaid = order("102", "081200002222", "bank_transfer");
        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class, link("/akun/riwayat-transaksi")).setup().get();
        assertTrue(AppHost.runUntil(() -> shown(activity).contains("081200001111") && shown(activity).contains("081200002222")));
        assertTrue(shown(activity).contains("Telkomsel 5.000"));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Row 0 opens the later, unpaid order, so the newest transaction is listed first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = AppHost.nextScreen(activity);
        assertEquals(TransactionDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(unpaid, next.getIntExtra("id", 0));

        // The approved tab holds only the paid transaction.
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(AppHost.runUntil(() -> {
            // The tab's fragment is looked up by the tag "f1"; its list must be visible and hold
            // exactly the one paid order.
            Fragment approved = activity.getSupportFragmentManager().findFragmentByTag("f1");
            RecyclerView rows = approved == null || approved.getView() == null ? null : approved.getView().findViewById(R.id.recyclerView);
            return rows != null && rows.getVisibility() == View.VISIBLE && rows.getAdapter().getItemCount() == 1;
        }));
    }

    @Test
    public void transactionDetailsShowVoucherPhoneAndPrice() throws Exception {
        int id = order("102", "081200002222");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionDetailsActivity.class).putExtra("id", id);
        TransactionDetailsActivity activity = Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get();
        assertTrue(AppHost.runUntil(() -> shown(activity).contains("081200002222")));
        String text = shown(activity);
        assertTrue(text, text.contains("Telkomsel 10.000"));
        // 10.800 is the price the stub server charges for this voucher.
        assertTrue(text, text.contains(prefs.formatCurrency(10800)));
    }

    @Test
    public void unpaidTransactionIsConfirmedThenDeleted() throws Exception {
        int id = order("102", "081200005555", "bank_transfer");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionDetailsActivity.class).putExtra("id", id);
        TransactionDetailsActivity activity = Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get();
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.btn_confirm_payment).getVisibility() == View.VISIBLE));

        activity.findViewById(R.id.btn_confirm_payment).performClick();
        // Idling lets the confirm dialog open before its button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server must record the payment as confirmed for this id.
        assertTrue(AppHost.runUntil(() -> get("transaction_details", "id", String.valueOf(id)).optJSONObject("results").optBoolean("payment_confirmed")));

        activity.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting returns to the transaction list.
        Intent next = AppHost.nextScreen(activity);
        assertEquals(TransactionsActivity.class.getName(), next.getComponent().getClassName());
        // The deleted id is no longer found on the server.
        assertFalse(get("transaction_details", "id", String.valueOf(id)).getBoolean("success"));
    }

    @Test
    public void receiptIsDrawnAndSharedForATransaction() throws Exception {
        int id = order("101", "081200003333");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionDetailsActivity.class).putExtra("id", id);
        TransactionDetailsActivity details = Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get();
        assertTrue(AppHost.runUntil(() -> details.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.btn_share).performClick();
        // The receipt screen is started for a result, which carries the drawn image back.
        ShadowActivity.IntentForResult share = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());

        // The receipt screen draws the transaction and finishes itself, so it is built once and
        // then waited on.
        ShareActivity receipt = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        String text = shown(receipt);
        assertTrue(text, text.contains("Telkomsel 5.000") && text.contains("081200003333") && text.contains(prefs.formatCurrency(5900)));
        assertTrue(AppHost.runUntil(receipt::isFinishing));
        // It returns RESULT_OK with the saved image's address as "image_uri".
        assertEquals(Activity.RESULT_OK, shadowOf(receipt).getResultCode());
        Intent result = shadowOf(receipt).getResultIntent();
        assertNotNull(result.getStringExtra("image_uri"));

        // Passing that result back to the details screen makes it start the share chooser.
        shadowOf(details).receiveResult(share.intent, Activity.RESULT_OK, result);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream sent must be exactly the image the receipt saved.
        assertEquals(result.getStringExtra("image_uri"), String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void balanceHistoryListsCreditAndDebitRows() throws Exception {
        order("101", "081200001111");
        BalanceActivity activity = Robolectric.buildActivity(BalanceActivity.class, link("/akun/riwayat-saldo")).setup().get();
        TextView balance = activity.findViewById(R.id.balance_text);
        assertTrue(AppHost.runUntil(() -> shown(activity).contains("Deposit awal")));
        String text = shown(activity);
        assertTrue(text, text.contains("Pembelian Telkomsel 5.000 081200001111"));
        // 100.000 less the 5.900 order gives Rp 94.100.
        assertEquals("Rp 94.100", balance.getText().toString());

        // The "Keluar" tab asks for debits only (its list holds the purchase alone).
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        assertTrue(AppHost.runUntil(() -> {
            Fragment out = activity.getSupportFragmentManager().findFragmentByTag("f2");
            RecyclerView rows = out == null || out.getView() == null ? null : out.getView().findViewById(R.id.recyclerView);
            return rows != null && rows.getVisibility() == View.VISIBLE && rows.getAdapter().getItemCount() == 1;
        }));
    }

    @Test
    public void transferIsInquiredConfirmedSentAndListed() throws Exception {
        SMActivity activity = openTransfer();
        View form = openTransferForm(activity);
        // Amount, account and bank that the stub server accepts.
        fillTransfer(form, "50000", "1234567890", "BCA");
        sendTransfer(form, "Pemilik 1234567890", "rahasia");

        TextView accountInput = form.findViewById(R.id.accountInput);
        // A cleared account field shows the form was reset after a successful send.
        assertTrue(AppHost.runUntil(() -> accountInput.getText().length() == 0));
        // 100.000 − 50.000 − 6.500 transfer fee = 43.500 left.
        assertEquals(100000 - 50000 - 6500, balance());
        assertTrue(shown(ShadowToast.getLatestToast().getView()).contains("berhasil"));

        View sent = fragment(activity, SendMoneyFragment.class).getView();
        // The history fragment reloads and lists the new transfer.
        assertTrue(AppHost.runUntil(() -> shown(sent).contains("1234567890")));
        assertTrue(shown(sent).contains("BCA"));
        JSONArray history = get("send_money", "action", "history").getJSONArray("results");
        assertEquals(1, history.length());
        // The bank picked by name is sent to the server as its code.
        assertEquals("014", history.getJSONObject(0).getString("bank_code"));
    }

    @Test
    public void transferOutsideTheRulesOrWithAWrongPasswordIsRefused() throws Exception {
        SMActivity activity = openTransfer();
        View form = openTransferForm(activity);
        ((TextView) form.findViewById(R.id.amountInput)).setText("5000");
        ((TextView) form.findViewById(R.id.accountInput)).setText("123");
        form.findViewById(R.id.send_button).performClick();
        // The amount error comes as a toast; the bank and account errors are set on their input
        // layouts.
        assertEquals(activity.getString(R.string.transfer_min_max).replace("{MIN}", prefs.formatCurrency(10000))
                .replace("{MAX}", prefs.formatCurrency(5000000)) + "\n", shown(ShadowToast.getLatestToast().getView()));
        assertEquals(activity.getString(R.string.transfer_bank_required),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.bankInput).getParent().getParent()).getError()));
        assertEquals(activity.getString(R.string.transfer_account_invalid),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.accountInput).getParent().getParent()).getError()));
        ((TextView) form.findViewById(R.id.amountInput)).setText("12345678901234567890");
        form.findViewById(R.id.send_button).performClick();
        assertEquals(activity.getString(R.string.transfer_min_max).replace("{MIN}", prefs.formatCurrency(10000))
                .replace("{MAX}", prefs.formatCurrency(5000000)) + "\n", shown(ShadowToast.getLatestToast().getView()));

        fillTransfer(form, "95000", "1234567890", "BRI");
        form.findViewById(R.id.send_button).performClick();
        // 95.000 + 1.000 + 6.500 = 102.500 is needed with this bank, more than the 100.000
        // balance, so the send is stopped before the server is asked.
        assertEquals(activity.getString(R.string.transfer_balance_insufficient).replace("{RP}", prefs.formatCurrency(95000 + 1000 + 6500)) + "\n",
                shown(ShadowToast.getLatestToast().getView()));

        fillTransfer(form, "50000", "1234567890", "BCA");
        sendTransfer(form, "Pemilik 1234567890", "salah");
        // A wrong password is refused by the server, whose message shows in a dialog.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && dialogMessage().equals("Kata sandi salah")));
        // Nothing was debited and no transfer was recorded.
        assertEquals(100000, balance());
        assertEquals(0, get("send_money", "action", "history").getJSONArray("results").length());

        // Turning the screen rebuilds its tabs, the terms tab among them, and the transfer form
        // loads again.
        ActivityController<SMActivity> turned = Robolectric.buildActivity(SMActivity.class, activity.getIntent()).setup();
        // The third tab is selected before recreating, so the rebuild starts from a different tab.
        turned.get().tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated screen must load its transfer form again.
        openTransferForm(turned.recreate().get());
    }

    @Test
    public void transferReceiptIsSharedFromTheHistory() throws Exception {
        // ten older transfers fill the first history page
        server.credit("budi", 200000, "Deposit");
        Map<String, String> form = prefs.buildRequestParams();
        form.put("requests[send_money][action]", "send");
        form.put("requests[send_money][amount]", "10000");
        form.put("requests[send_money][bank]", "014");
        form.put("requests[send_money][account_number]", "5550001111");
        form.put("requests[send_money][password]", "rahasia");
        // Ten transfers of 10.000 to another account.
        for (int i = 0; i < 10; i++) assertTrue(server.api("get", form).getJSONObject("send_money").getBoolean("success"));
        form.put("requests[send_money][amount]", "50000");
        form.put("requests[send_money][account_number]", "1234567890");
        // The eleventh transfer, the one the test opens.
        assertTrue(server.api("get", form).getJSONObject("send_money").getBoolean("success"));
        // Granted so the first share goes ahead without asking for storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SMActivity activity = openTransfer();
        View history = fragment(activity, SendMoneyFragment.class).getView();
        RecyclerView list = history.findViewById(R.id.rv);
        assertTrue(AppHost.runUntil(() -> row(list, "1234567890") != null));
        // The row's container holds the listener that opens the transfer's details.
        row(list, "1234567890").findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Share opens a form asking for a cost before the receipt is drawn.
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.costInput) != null));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.costInput)).setText(".");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        ShareActivity receipt = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        String text = shown(receipt);
        // The receipt shows the transfer's bank, account and amount.
        assertTrue(text, text.contains("Bukti Transfer") && text.contains("BCA") && text.contains("1234567890")
                && text.contains(prefs.formatCurrency(50000)));

        // After a detail is closed, scrolling to the end of the history loads its next page.
        row(list, "1234567890").findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NestedScrollView scroll = history.findViewById(R.id.hubView);
        // The child's height minus the viewport's height is the furthest offset, which scrolls the
        // history to its end.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // Ten on the first page plus one from the next page makes 11.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 11));

        // From Android 10 the storage permission is refused, and the share form still opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(list, "1234567890").findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        // With the permission refused, sharing asks for it.
        assertTrue(AppHost.runUntil(() -> shadowOf(activity).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The refusal is delivered by hand, as the system would deliver it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The cost form opens even after the refusal.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.costInput) != null));
    }

    @Test
    public void settingsScreenIsBuiltFromTheServerAndASwitchIsSaved() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, link("/akun/pengaturan")).setup().get();
        RecyclerView list = settingsList(activity, "custom_set_notify_promo");
        assertTrue(AppHost.runUntil(() -> row(list, "Info promo") != null));
        // The server's default for this switch before the tap.
        assertEquals(Boolean.TRUE, setting("notify_promo"));
        row(list, "Info promo").performClick();
        // The tap is saved on the server, whose value turns false.
        assertTrue(AppHost.runUntil(() -> Boolean.FALSE.equals(setting("notify_promo"))));
        // The switch then shows unchecked, matching the server.
        assertTrue(AppHost.runUntil(() -> !((Checkable) row(list, "Info promo").findViewById(android.R.id.switch_widget)).isChecked()));
    }

    @Test
    public void securitySwitchIsSavedOnTheAccount() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, link("/akun/pengaturan")).setup().get();
        RecyclerView list = settingsList(activity, "pref_login_notify");
        String title = activity.getString(R.string.pref_login_notify);
        assertTrue(AppHost.runUntil(() -> row(list, title) != null));
        row(list, title).performClick();
        // After the tap the account details report login notification on.
        assertTrue(AppHost.runUntil(() -> get("account_details", "x", "").optJSONObject("results").optBoolean("login_notify")));
        // The switch ends checked, matching the account.
        assertTrue(AppHost.runUntil(() -> ((Checkable) row(list, title).findViewById(android.R.id.switch_widget)).isChecked()));
    }

    @Test
    public void printHeaderSetInSettingsHeadsTheSharedReceipt() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, link("/akun/pengaturan")).setup().get();
        RecyclerView list = settingsList(activity, "print_header");
        String title = activity.getString(R.string.pref_print_header);
        assertTrue(AppHost.runUntil(() -> row(list, title) != null));
        row(list, title).performClick();
        // The preference opens a text dialog; waiting for its edit field avoids reading an earlier
        // dialog.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.edit) != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(android.R.id.edit)).setText("Toko Budi");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> shown(row(list, title)).contains("Toko Budi")));
        // The header is kept in local preferences under "print_header".
        assertEquals("Toko Budi", prefs.getPrefs().getString("print_header", ""));

        int id = order("101", "081200004444");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionDetailsActivity.class).putExtra("id", id);
        TransactionDetailsActivity details = Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get();
        assertTrue(AppHost.runUntil(() -> details.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.btn_share).performClick();
        ShareActivity receipt = Robolectric.buildActivity(ShareActivity.class, shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        // A receipt shared afterwards is headed by that saved text.
        assertEquals("Toko Budi", ((TextView) receipt.findViewById(R.id.header)).getText().toString());
    }
}
