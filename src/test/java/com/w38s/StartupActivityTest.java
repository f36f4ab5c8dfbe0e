/*
 * Drives StartupActivity through a full cold start with Robolectric and checks which screen it
 * starts next, depending on the account state held by a StubServer. The server is started before
 * each test and stopped after it. A signed-out start leads to login. A signed-in, verified account
 * leads to Home once the configuration and bootstrap are written to shared preferences. An account
 * whose phone is unverified leads to the verification screen.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import app.config.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The cold start, as the launcher runs it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    /**
     * JUnit runs startServer and stopServer around every test method, so each test gets its own
     * server and its own accounts.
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

    /**
     * Builds and fully sets up the start screen, then returns the class name of the screen
     * AppHost.nextScreen reports. It returns "no screen" when that is null, so a failed assertion
     * shows a readable value instead of a NullPointerException.
     */
    private static String coldStart() throws InterruptedException {
        Intent next = AppHost.nextScreen(Robolectric.buildActivity(StartupActivity.class).setup().get());
        return next == null ? "no screen" : next.getComponent().getClassName();
    }

    @Test
    public void signedOutStartOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), coldStart());
    }

    @Test
    public void signedInStartStoresConfigAndBootstrapThenOpensHome() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        server.credit("budi", 50000, "Deposit");
        // Signing in before the activity is built makes its first launch take the signed-in path.
        AppHost.signIn(server, "budi");

        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        SharedPreferences prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getPrefs();
        // The bootstrap is stored asynchronously. The test waits until the products entry is
        // non-empty before reading the started activity and the other stored values.
        assertTrue(AppHost.runUntil(() -> !prefs.getString("products", "").isEmpty()));
        // The server's splash address is empty: Home starts with the stored answer, no image load waited for.
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home == null ? "no screen" : home.getComponent().getClassName());
        assertTrue(new JSONObject(prefs.getString("app_config", "{}")).has("http_failure_messages"));
        assertTrue(prefs.getString("products", "").contains("\"pulsa\""));
        // The 50000 credited above is stored as the formatted string "Rp 50.000".
        assertEquals("Rp 50.000", prefs.getString("balance_str", ""));
        assertEquals("budi@example.com", prefs.getString("user_email", ""));
    }

    @Test
    public void unverifiedAccountOpensVerifications() throws Exception {
        // put on the returned account object marks the phone unverified, which must route the
        // start to verification instead of Home.
        server.addAccount("sari", "rahasia", "sari@example.com", "081298765432").put("phone_verified", false);
        AppHost.signIn(server, "sari");

        assertEquals(VerificationsActivity.class.getName(), coldStart());
    }
}
