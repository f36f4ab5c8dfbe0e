package com.w38s;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import app.config.AppPrefs;
import app.data.TextCodec;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's host here: what Android does for the app before its first screen and Robolectric leaves
 * out, the stand-in server it talks to, and a main looper that runs while the server answers.
 */
final class AppHost {
    private AppHost() {
    }

    /** A fresh process: providers created, AppPrefs' singleton dropped, the server started and named. */
    static StubServer start() throws Exception {
        // Dropped first so that a singleton left by an earlier test, holding that test's context,
        // is not reused.
        dropPrefsInstance();
        installProviders();
        StubServer server = new StubServer(Paths.get("stubs/data/catalog.json"));
        // start() returns the name the app reads from this property. It is set before any screen
        // runs.
        System.setProperty(TextCodec.SERVER_PROPERTY, server.start());
        return server;
    }

    /** AppPrefs is a process-wide singleton holding the context that first asked for it: a new process has none. */
    private static void dropPrefsInstance() throws Exception {
        Field instance = AppPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null.
        instance.set(null, null);
    }

    /** Creates the content providers that the manifest declares (Picasso's among them). */
    static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            // asSubclass throws if a declared name is not a ContentProvider.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /** Stores the signed-in user as the login screen does; the app's first screen then makes AppPrefs anew. */
    static AppPrefs signIn(StubServer server, String username) throws Exception {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUsername(username);
        prefs.setToken(server.issueToken(username));
        // Dropped after storing: the values stay in preferences, and the first screen builds
        // AppPrefs with its own context.
        dropPrefsInstance();
        return prefs;
    }

    /** Real time the looper loops wait for the server and the app's threads, generous for a loaded machine. */
    private static final long PATIENCE_MS = 30_000;

    /** Runs the main looper, with the clock moving, until the activity starts another or the patience runs out (null). */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        // idleFor moves the looper clock 50 ms and runs what falls due, while the real 10 ms sleep
        // lets the server and background threads work. That allows up to 3000 rounds in 30 s, so
        // the looper clock can advance up to 150 s.
        for (long end = System.currentTimeMillis() + PATIENCE_MS; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Starts made through the application context are recorded on the application, not on
            // the activity.
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are consumed and skipped.
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(10);
        }
        return null;
    }

    /** Runs the main looper, with the clock moving, until the condition holds; false once the patience runs out. */
    static boolean runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + PATIENCE_MS; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked once more so that a condition met in the last round still counts.
        return condition.getAsBoolean();
    }
}
