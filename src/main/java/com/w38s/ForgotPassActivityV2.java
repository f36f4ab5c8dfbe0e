/*
 * Closes itself as soon as it is created: onCreate registers a back handler that finishes the
 * activity with a fade, then fires that handler straight away.
 */
package com.w38s;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

public class ForgotPassActivityV2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leaving this screen finishes it with a fade
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ForgotPassActivityV2.this.finish();
                ForgotPassActivityV2.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // Dispatching back here runs the callback above at once, so this screen never stays open.
        getOnBackPressedDispatcher().onBackPressed();
    }
}
