/*
 * Sets up a screen with a toolbar that shows the up arrow and a floating action button that shows
 * a placeholder Snackbar when tapped.
 */
package com.w38s;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class CatalogActivity extends BaseActivity {

    private static void showPlaceholderAction(View view) {
        // The duration 0 equals Snackbar.LENGTH_LONG.
        Snackbar.make(view, "Replace with your own action",
                        0)
                .setAction("Action", null).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(CatalogActivity::showPlaceholderAction);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

}
