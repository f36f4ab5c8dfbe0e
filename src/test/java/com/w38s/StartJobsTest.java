/*
 * Each test starts from a fresh process state and a new server in @Before, and stops that server
 * in @After. A test builds real activities with Robolectric, types into their views and clicks. It
 * then runs the main looper through AppHost until the background requests have answered. Only
 * after that does it check the started intent, dialogs, toasts, views or stored preferences. Some
 * results are checked on the server side too: api calls are sent with the credentials the app
 * stored, so the server itself confirms what the app claims to have done.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import app.config.AppPrefs;

import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.mukesh.OtpView;
import com.w38s.settings.PinAppActivity;
import com.w38s.settings.PinTrxActivity;

import java.util.HashMap;
import java.util.Map;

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

/** Start, sign-in and PIN jobs, each through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Looked up on every use rather than kept in a field, because AppHost.start and signIn clear
     * the singleton and a kept instance could be one the app no longer uses.
     */
    private static AppPrefs prefs() {
        return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the activity visible, so its views exist
        // and its start-up requests have been sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intentFor(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Only clicks; the login request answers later, so callers must run the looper before they
     * check anything.
     */
    private static LoginActivity typeLogin(String username, String password) {
        LoginActivity login = open(LoginActivity.class, intentFor(LoginActivity.class));
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** The account as the server answers it to the app's stored credentials. */
    private JSONObject serverAccount() throws Exception {
        // Sends the form the app itself uses for an authenticated account request; the tests treat
        // its success flag as the server accepting the stored username and token pair.
        Map<String, String> form = new HashMap<>();
        form.put("auth_username", prefs().getUsername());
        form.put("auth_token", prefs().getToken());
        form.put("requests[0]", "account");
        return server.api("get", form);
    }

    private static String dialogText(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Gives an empty string when the dialog has no standard message view, so the callers'
        // contains checks fail instead of throwing.
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void signInStoresTokenAndOpensStartup() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");

        // If no screen starts within the patience, next is null and the getComponent call below
        // fails the test.
        Intent next = AppHost.nextScreen(typeLogin("budi", "rahasia"));

        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("budi", prefs().getUsername());
        assertTrue(serverAccount().getBoolean("success"));
    }

    @Test
    public void loginRefusesShortUsernameAndWrongPassword() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");

        LoginActivity login = typeLogin("bu", "rahasia");
        // A condition that never holds runs the looper for the full 30 seconds, so any late dialog
        // or error has had time to appear before the absence checks.
        AppHost.runUntil(() -> false);
        // The edit field sits in an inner frame of TextInputLayout, so the layout that carries the
        // error is two parents up.
        TextInputLayout usernameLayout = (TextInputLayout) login.findViewById(R.id.username).getParent().getParent();
        assertEquals(login.getString(R.string.err_username), String.valueOf(usernameLayout.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        typeLogin("budi", "salah123");
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains("kata sandi salah")));
        // An empty token shows that the refused login stored nothing.
        assertEquals("", prefs().getToken());
    }

    @Test
    public void otpAccountSignsInWithTheCodeFromTheSheet() throws Exception {
        // The returned account record is marked to need OTP and later supplies the code the server
        // expects.
        JSONObject account = server.addAccount("sari", "rahasia", "sari@example.com", "081298765432").put("otp", true);

        LoginActivity login = typeLogin("sari", "rahasia");
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("", prefs().getToken());

        OtpView otp = sheet.findViewById(R.id.otp_view);
        // Always picks a code that differs from the real one: with 00000 the test types 11111, and
        // with any other code it types 00000.
        otp.setText(account.getString("otp_code").equals("00000") ? "11111" : "00000");
        TextView otpError = sheet.findViewById(R.id.errorText);
        assertTrue(AppHost.runUntil(() -> otpError.getVisibility() == View.VISIBLE));
        assertEquals(login.getString(R.string.invalid_otp), otpError.getText().toString());
        assertEquals("", prefs().getToken());

        // Waits until the sheet has emptied the field after the refusal, so the correct code goes
        // into an empty view.
        assertTrue(AppHost.runUntil(() -> otp.getText().length() == 0));
        otp.setText(account.getString("otp_code"));
        Intent next = AppHost.nextScreen(login);

        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(serverAccount().getBoolean("success"));
    }

    @Test
    public void registerCreatesAccountAndPassesCredentialsToLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class, intentFor(LoginActivity.class));
        login.findViewById(R.id.btn_reg).performClick();
        // No looper run is needed because the button starts the register screen directly.
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity register = open(RegisterActivity.class, toRegister);
        ((TextView) register.findViewById(R.id.username_input)).setText("dewi");
        ((TextView) register.findViewById(R.id.email_input)).setText("dewi@example.com");
        ((TextView) register.findViewById(R.id.phone_input)).setText("+62 812-1111-2222");
        ((TextView) register.findViewById(R.id.password_input)).setText("rahasia1");
        ((CheckBox) register.findViewById(R.id.terms_checkbox)).setChecked(true);
        register.findViewById(R.id.button_next).performClick();
        Intent next = AppHost.nextScreen(register);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The register screen passes the new credentials to login as extras, so login can use them
        // without the user typing them again.
        assertEquals("dewi", next.getStringExtra("username"));
        assertEquals("rahasia1", next.getStringExtra("password"));
        // Login is opened with those extras and no typing, so reaching StartupActivity shows that
        // it signed in with them by itself.
        Intent signedIn = AppHost.nextScreen(open(LoginActivity.class, next));
        assertEquals(StartupActivity.class.getName(), signedIn.getComponent().getClassName());
        // The phone was typed as +62 812-1111-2222 and is read back as 081211112222, without
        // separators and with a leading 0 in place of 62.
        assertEquals("081211112222", serverAccount().getJSONObject("account").getJSONObject("results").getString("phone"));
    }

    private static RegisterActivity fillRegister(String username) {
        RegisterActivity register = open(RegisterActivity.class, intentFor(RegisterActivity.class));
        ((TextView) register.findViewById(R.id.username_input)).setText(username);
        ((TextView) register.findViewById(R.id.email_input)).setText("budi2@example.com");
        ((TextView) register.findViewById(R.id.phone_input)).setText("081233334444");
        ((TextView) register.findViewById(R.id.password_input)).setText("rahasia1");
        return register;
    }

    @Test
    public void registerRefusesWithoutTermsAndTakenUsername() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");

        RegisterActivity unchecked = fillRegister("budiman");
        unchecked.findViewById(R.id.button_next).performClick();
        // Waits the full patience, as in the login test, before checking that no dialog appeared.
        AppHost.runUntil(() -> false);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(unchecked.findViewById(R.id.button_next).isEnabled());
        Map<String, String> form = new HashMap<>();
        form.put("username", "budiman");
        form.put("password", "rahasia1");
        // A failed server login proves that no account was created without the terms box checked.
        assertFalse(server.api("login", form).getBoolean("success"));

        RegisterActivity taken = fillRegister("budi");
        ((CheckBox) taken.findViewById(R.id.terms_checkbox)).setChecked(true);
        taken.findViewById(R.id.button_next).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains("sudah terdaftar")));
        assertTrue(taken.findViewById(R.id.button_next).isEnabled());
        // No activity started, so a taken username leaves the user on the register screen.
        assertNull(shadowOf(taken).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsResetAndRefusesUnknownUser() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        LoginActivity login = open(LoginActivity.class, intentFor(LoginActivity.class));
        login.findViewById(R.id.help).performClick();
        Intent toForgot = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPassActivity.class.getName(), toForgot.getComponent().getClassName());

        ForgotPassActivity forgot = open(ForgotPassActivity.class, toForgot);
        ((TextView) forgot.findViewById(R.id.email_input)).setText("tidakada");
        forgot.findViewById(R.id.submit_button).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains("Pengguna tidak ditemukan")));
        // Closes the refusal before the second try with a known email.
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) forgot.findViewById(R.id.email_input)).setText("budi@example.com");
        forgot.findViewById(R.id.submit_button).performClick();
        Intent next = AppHost.nextScreen(forgot);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Tautan pengaturan ulang kata sandi telah dikirim.",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void readOnlyPrivacySheetClosesWithBackOrAnOutsideTap() throws Exception {
        LoginActivity login = open(LoginActivity.class, intentFor(LoginActivity.class));
        login.findViewById(R.id.help).performClick();
        ForgotPassActivity forgot = open(ForgotPassActivity.class, shadowOf(login).getNextStartedActivity());
        // getFab returns the clickable button inside the speed-dial item's label view.
        View privacyItem = ((FabWithLabelView) forgot.findViewById(R.id.privacy_policy_fab)).getFab();

        privacyItem.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.onBackPressed();
        assertFalse(sheet.isShowing());

        privacyItem.performClick();
        // The same dialog object shows again, so the sheet is reused and not rebuilt on each
        // click.
        assertTrue(sheet.isShowing());
        // touch_outside is the Material bottom sheet's area outside the sheet; clicking it stands
        // for a tap outside.
        sheet.findViewById(R.id.touch_outside).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void appPinIsSetThenReset() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        AppHost.signIn(server, "budi");
        // The app's own path resolution builds the intent, so the test opens the screen the way
        // the app would.
        Intent intent = prefs().resolveIntent(null, "/in-app/settings/pin-app");

        PinAppActivity set = open(PinAppActivity.class, intent);
        ((OtpView) set.findViewById(R.id.opiUserPin)).setText("4826");
        set.findViewById(R.id.btnSetPin).performClick();
        // The PIN is stored as soon as the button is clicked, with no looper run needed.
        assertEquals("4826", prefs().getPrefs().getString("pin_app", ""));
        assertTrue(set.isFinishing());

        PinAppActivity reset = open(PinAppActivity.class, intent);
        View resetButton = reset.findViewById(R.id.btnResetPin);
        // With a PIN stored, the screen now offers reset.
        assertEquals(View.VISIBLE, resetButton.getVisibility());
        resetButton.performClick();
        assertEquals("", prefs().getPrefs().getString("pin_app", ""));
    }

    @Test
    public void storedAppPinIsAskedOnStartWrongRefusedRightContinues() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        // The PIN is written through the instance signIn used, before the start screen builds its
        // own.
        AppHost.signIn(server, "budi").setPinApp("4826");

        StartupActivity start = open(StartupActivity.class, intentFor(StartupActivity.class));
        assertTrue(AppHost.runUntil(() -> start.findViewById(R.id.layout_pin).getVisibility() == View.VISIBLE));
        OtpView pin = start.findViewById(R.id.pinview);

        pin.setText("1111");
        // A wrong PIN shows the error at once and starts nothing.
        assertEquals(View.VISIBLE, start.findViewById(R.id.tv_error).getVisibility());
        assertNull(shadowOf(start).getNextStartedActivity());

        // As with OTP, waits for the field to clear after the refusal before typing the right PIN.
        assertTrue(AppHost.runUntil(() -> pin.getText().length() == 0));
        pin.setText("4826");
        Intent next = AppHost.nextScreen(start);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rejectedTokenAfterPinClearsPinAndOpensLogin() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        AppHost.signIn(server, "budi").setPinApp("4826");
        // Overwrites the stored token with a value the server never issued, so the check after the
        // PIN gets refused.
        prefs().setToken("kedaluwarsa");

        StartupActivity start = open(StartupActivity.class, intentFor(StartupActivity.class));
        assertTrue(AppHost.runUntil(() -> start.findViewById(R.id.layout_pin).getVisibility() == View.VISIBLE));
        ((OtpView) start.findViewById(R.id.pinview)).setText("4826");
        Intent next = AppHost.nextScreen(start);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The refusal also clears the app PIN, so the next start does not ask for a PIN that
        // belongs to a dead session.
        assertEquals("", prefs().getPinApp());
    }

    @Test
    public void transactionPinChangeReachesServer() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        AppHost.signIn(server, "budi");

        PinTrxActivity trx = open(PinTrxActivity.class, prefs().resolveIntent(null, "/in-app/settings/pin-trx"));
        ((OtpView) trx.findViewById(R.id.opiUserPin)).setText("7391");
        trx.findViewById(R.id.btnSetPin).performClick();
        // Waits for the screen to close, which follows the server's answer.
        assertTrue(AppHost.runUntil(trx::isFinishing));

        Map<String, String> form = new HashMap<>();
        form.put("auth_username", "budi");
        form.put("auth_token", prefs().getToken());
        form.put("pin", "7391");
        // The server confirms the new PIN, proving the change went beyond local storage.
        assertTrue(server.api("validate-pin", form).getBoolean("success"));
    }

    @Test
    public void logoutFromAccountClearsSessionAndOpensLogin() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        AppHost.signIn(server, "budi").setPinApp("4826");

        AccountActivity account = open(AccountActivity.class, intentFor(AccountActivity.class));
        Menu menu = ((Toolbar) account.findViewById(R.id.toolbar)).getMenu();
        String title = account.getString(R.string.logout);
        // The toolbar menu may be filled only after the screen loads, so the test waits until the
        // logout item exists.
        assertTrue(AppHost.runUntil(() -> logoutItem(menu, title) != null));
        ((MenuBuilder) menu).performItemAction(logoutItem(menu, title), 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the logout.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = AppHost.nextScreen(account);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", prefs().getToken());
        assertEquals("", prefs().getPinApp());
    }

    private static MenuItem logoutItem(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the String to the title's CharSequence, which may be styled
            // text that equals() would never match.
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    @Test
    public void termsScreenShowsServerTerms() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        AppHost.signIn(server, "budi");

        TosActivity tos = open(TosActivity.class, intentFor(TosActivity.class));
        WebView web = tos.findViewById(R.id.webView);
        // The page is loaded only after the server answers, so the test waits for
        // loadDataWithBaseURL to be called.
        assertTrue(AppHost.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));

        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Syarat dan Ketentuan"));
        // Showing the terms leaves the screen open.
        assertFalse(tos.isFinishing());
    }
}
