/*
 * Closes as soon as it is created: onCreate registers a back callback that finishes without a
 * transition animation, then dispatches a back press so the callback runs.
 */
package com.w38s;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

public class ConvertPulsaActivity
        extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An enabled callback added to the dispatcher takes the back press ahead of the default
        // handling, so the press dispatched below reaches it.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Closes the screen right away without a transition
        getOnBackPressedDispatcher().onBackPressed();
        finish();
    }
}
