package com.w38s.settings;

import android.os.Bundle;

import app.dialog.PinEditBlocker;

import com.w38s.BaseActivity;
import com.w38s.R;

/**
 * Settings route for editing the PIN (action=edit-pin). PIN editing is not allowed in this app
 * (see PinEditBlocker, which the web bridge's editPin also uses), so it shows that notice and closes.
 */
public class EditPinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PinEditBlocker(this).blockEdit();
        // Closes at once. The pending transition set after finish() gives the closing slide.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
