/*
 * Drives the app from its launcher activity through at most eight activities, each one built from
 * the intent the previous one started. Before the first screen, two optional system properties
 * decide which catalogue parts the server serves and which account is already signed in. Each
 * screen is dumped only after AppHost has run the looper, so text that arrives from the server is
 * included. The server is stopped in every case, whether the walk ends normally or by an
 * exception.
 */
package com.w38s;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start command (see README): starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric, follows each activity the app starts, prints the visible text of
 * each screen and saves a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = AppHost.start();
        // -Dw38s.leave_out=a,b: the server leaves those catalogue parts out (see README)
        server.leaveOut(System.getProperty("w38s.leave_out", "").split(","));
        // -Dw38s.user=name: that account exists and is signed in, as after Login, so the start goes on to Home
        String user = System.getProperty("w38s.user");
        if (user != null) {
            // The account also gets fixed email and phone values, because addAccount needs all
            // four fields.
            server.addAccount(user, "rahasia", user + "@example.com", "081234567890");
            AppHost.signIn(server, user);
        }
        Path screens = Files.createDirectories(Paths.get("target/screens"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // Ends when nextScreen gives null or after screen 8; for example, an app that keeps
            // restarting one activity still stops after eight dumps.
            for (int screen = 1; intent != null && screen <= 8; screen++) {
                // asSubclass fails fast with a ClassCastException if the component named in the
                // intent is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // Waiting for the next screen first also lets this screen finish loading, so the
                // text and image below show its final state.
                intent = AppHost.nextScreen(activity);
                System.out.println("== screen " + screen + ": " + type.getSimpleName());
                View root = activity.getWindow().getDecorView();
                printText(root);
                // The latest dialog can be one from an earlier screen; the isShowing check drops
                // any that has already been closed.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("-- dialog");
                    printText(dialog.getWindow().getDecorView());
                }
                save(root, screens.resolve(screen + "-" + type.getSimpleName() + ".png"));
            }
        } finally {
            server.stop();
        }
    }

    private static void printText(View view) {
        // isShown is false if this view or any ancestor is hidden, so the whole hidden subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            System.out.println("[" + ((TextInputLayout) view).getHint() + "]");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println(text);
            else if (hint != null && hint.length() > 0 && !(view instanceof TextInputEditText)) System.out.println("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }

    private static void save(View root, Path file) throws Exception {
        // Math.max(1, …) keeps createBitmap from throwing on a view that was never laid out and so
        // measures 0 by 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }
}
