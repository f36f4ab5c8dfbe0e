/*
 * Closes itself as soon as it is created, through a back press and then finish; when its options
 * menu is built, it holds one always-visible balance item with the placeholder title.
 */
package com.w38s;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class DepositActivityV2 extends BaseActivity {
    MenuItem balanceItem;
    int page = 1;
    int selectedPosition = 0;
    boolean loading = true;
    int prefetchThreshold = 1;
    int firstVisibleItem = 0, lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        balanceItem = menu.add(R.string.balance);
        balanceItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        balanceItem.setCheckable(false);
        return super.onCreateOptionsMenu(menu);
    }
}
