/*
 * Runs the onboarding slider on AppIntro, with a ViewPump context wrapper and a Calligraphy
 * interceptor that supplies the default font. onCreate puts a transparent status bar over the
 * content, then adds one slide for each layout named intro_x_01 to intro_x_06 that exists. With no
 * slides, on an error after confirming a warning dialog, and on done or skip, it opens
 * LoginActivity with "landing" set to true and then finishes.
 */
package com.w38s;

import app.config.AppPrefs;
import app.dialog.DialogBuilder;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroCustomLayoutFragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class IntroActivity extends AppIntro {
    protected AppPrefs prefs;
    protected Context activityContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors, including the font one, act on
        // inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        activityContext = this;

        prefs = AppPrefs.getInstance(this);
        // The default font path comes from R.string.font_fuji, and views can override it through
        // the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_fuji))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        try {
            showStatusBar(true); // Enable status bar
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // The translucent flag is cleared again because setStatusBarColor has no effect while
            // FLAG_TRANSLUCENT_STATUS is set.
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT); // Make the status bar transparent

            int activeSlides = 0;
            // getIdentifier returns 0 for a missing name, so gaps are skipped; with only
            // intro_x_01 and intro_x_03 present, two slides are added.
            for (int i = 1; i < 7; i++) { // Loop from 1 to 6 to check intro_x_01 to intro_x_06
                int layoutId = getResources().getIdentifier("intro_x_0" + i, "layout", getPackageName());
                if (layoutId != 0) { // Check if the layout resource exists
                    activeSlides++;
                    addSlide(AppIntroCustomLayoutFragment.newInstance(layoutId));
                }
            }

            // With no slide layouts, the intro is skipped and the activity goes straight to login.
            if (activeSlides == 0) {
                Intent goToLogin = new Intent(this, LoginActivity.class);
                goToLogin.putExtra("landing", true);
                startActivity(goToLogin);
                finish();
            }
        } catch (Exception e) {
            // Any failure during setup is shown as a warning, and its OK button still leads to the
            // login screen.
            new DialogBuilder(activityContext)
                    .setTitle(R.string.warning)
                    .setMessage(e.getMessage())
                    .setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> openLoginScreen(dialog, which))
                    .show();
        }
    }

    private void openLoginScreen(DialogInterface dialog, int which) {
        Intent goToLogin = new Intent(this, LoginActivity.class);
        goToLogin.putExtra("landing", true);
        startActivity(goToLogin);
        finish();
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        Intent goToLogin = new Intent(this, LoginActivity.class);
        goToLogin.putExtra("landing", true);
        startActivity(goToLogin);
        finish();
    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        // The superclass handler runs before this activity moves on to login.
        super.onSkipPressed(currentFragment);
        Intent goToLogin = new Intent(this, LoginActivity.class);
        goToLogin.putExtra("landing", true);
        startActivity(goToLogin);
        finish();
    }

    /**
     * ORs the bits in when on is true and masks them out otherwise. setAttributes is needed for
     * the changed flags to take effect on the window.
     */
    public void setWindowFlag(final int bits, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
