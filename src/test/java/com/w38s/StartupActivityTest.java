package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.config.AppPrefs;
import app.data.TextCodec;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;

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
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // AppPrefs is a process-wide singleton: each test starts a fresh process's worth of it.
        Field instance = AppPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppHost.installProviders();
        server = new StubServer(Paths.get("stubs/data/catalog.json"));
        System.setProperty(TextCodec.SERVER_PROPERTY, server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn(String username) throws Exception {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUsername(username);
        prefs.setToken(server.issueToken(username));
    }

    /** Launches the start screen and runs the main looper until it opens another screen. */
    private static Intent coldStart() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("the start screen opened no other screen");
    }

    @Test
    public void signedOutStartOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), coldStart().getComponent().getClassName());
    }

    @Test
    public void signedInStartStoresConfigAndBootstrapThenOpensHome() throws Exception {
        server.addAccount("budi", "rahasia", "budi@example.com", "081234567890");
        server.credit("budi", 50000, "Deposit");
        signIn("budi");

        Intent next = coldStart();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getPrefs();
        assertTrue(new JSONObject(prefs.getString("app_config", "{}")).has("http_failure_messages"));
        assertTrue(prefs.getString("products", "").contains("\"pulsa\""));
        assertEquals("Rp 50.000", prefs.getString("balance_str", ""));
        assertEquals("budi@example.com", prefs.getString("user_email", ""));
    }

    @Test
    public void unverifiedAccountOpensVerifications() throws Exception {
        server.addAccount("sari", "rahasia", "sari@example.com", "081298765432").put("phone_verified", false);
        signIn("sari");

        assertEquals(VerificationsActivity.class.getName(), coldStart().getComponent().getClassName());
    }
}
