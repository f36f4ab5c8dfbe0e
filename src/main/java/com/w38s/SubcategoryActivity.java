/*
 * Shows a searchable list, or a four-column grid, of the categories passed in the launching
 * Intent, under a toolbar titled from the "title" extra. onCreate reads the "categories",
 * "circle_icon", "animation" and "type" extras, builds a ListItemAdapter over them and sends each
 * tap to ItemNavigator.openItem with the same circleIcon flag. Typing in the search box drives the
 * adapter's filter and shows or hides the clear button. Back navigation plays a closing slide
 * animation, and for some server hosts the options menu adds a Home action that replaces this
 * screen with HomeActivity.
 */
package com.w38s;

import app.data.ItemNavigator;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.adapter.ListItemAdapter;

public class SubcategoryActivity extends BaseActivity {

  /**
   * Raw list read from the "categories" extra and passed as is to the adapter, so its element type
   * is whatever ListItemAdapter expects.
   */
  ArrayList categories;
  /**
   * Defaults to true when the "circle_icon" extra is absent; it is also passed to ItemNavigator so
   * opened items keep the same icon style.
   */
  boolean circleIcon;
  String animation;

  private void goBack(View v) {
    onBackPressed();
  }

  private void onToolbarBack(View v) {
    onBackPressed();
  }

  /**
   * Takes the clicked view only to fit the click-listener lambda; setting empty text fires the
   * search watcher, which resets the filter and hides the clear button.
   */
  private static void clearEditText(EditText editText, View v) {
    editText.setText("");
  }

  /**
   * Overridden so every back path, including both toolbar listeners, ends with the closing slide
   * animation.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.act_slide_close_in, R.anim.act_slide_close_out);
  }

  /**
   * Finishes this activity after starting HomeActivity so Back from home does not return here;
   * returning true marks the click as handled.
   */
  private boolean openHome(MenuItem item) {
    startActivity(new Intent(context, HomeActivity.class));
    finish();
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both the title and categories extras are required; if either is missing the activity goes
    // back.
    if (getIntent().getStringExtra("title") == null || getIntent().getSerializableExtra("categories") == null) {
      onBackPressed();
    }
    categories = (ArrayList) getIntent().getSerializableExtra("categories");
    circleIcon = getIntent().getBooleanExtra("circle_icon", true);
    animation = getIntent().getStringExtra("animation");
    // A missing "animation" extra becomes "none", so only the value "left" plays the opening
    // slide.
    if (animation == null) animation = "none";
    if (animation.equals("left")) overridePendingTransition(R.anim.act_slide_open_in, R.anim.act_slide_open_out);

    setContentView(R.layout.activity_subcategory);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(getIntent().getStringExtra("title"));
    toolbar.setNavigationOnClickListener(this::goBack);
    setSupportActionBar(toolbar);
    // Once the support action bar exists, the navigation listener is replaced by onToolbarBack,
    // which also calls onBackPressed.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      toolbar.setNavigationOnClickListener(this::onToolbarBack);
    }

    if (appSession.isDarkMode()) {
      ((NestedScrollView) findViewById(R.id.scroll_view)).setBackgroundColor(getResources().getColor(R.color.home_background_dark));
    }

    var type = getIntent().getStringExtra("type");
    // Any "type" other than "grid", including null, selects list mode; "grid" gives list=false and
    // the four-column GridLayoutManager below.
    boolean list = type == null || !type.equals("grid");
    RecyclerView recyclerView = findViewById(R.id.recycler_view);
    ListItemAdapter adapter = new ListItemAdapter(categories, 0, circleIcon, list);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    if (!list) {
      int numberOfColumns = 4;
      GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numberOfColumns);
      recyclerView.setLayoutManager(gridLayoutManager);
    } else {
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
      recyclerView.setPadding(0, 0, 0, 0);
    }
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
    // Only the primary action does anything; the position is resolved through adapter.getItem
    // rather than the categories field.
    adapter.setListener(new ListItemAdapter.ItemClickListener() {
      @Override
      public void onSecondaryAction(int position) {
      }

      @Override
      public void onPrimaryAction(int position) {
        ItemNavigator.openItem(SubcategoryActivity.this, circleIcon, adapter.getItem(position));
      }
    });

    EditText search = findViewById(R.id.input);
    // The hint is "Cari " followed by the title extra.
    search.setHint("Cari " + getIntent().getStringExtra("title"));
    ImageButton clear = findViewById(R.id.clear);
    search.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        // The whole current text is filtered on every edit, and the clear button is visible only
        // while the text is non-empty.
        adapter.getFilter().filter(s.toString());
        clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      public void onTextChanged(CharSequence s, int start, int before, int count) {}
    });
    clear.setOnClickListener(e -> clearEditText(search, e));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Home shortcut is only shown for selected hosts
    if (appSession.getServerHost().equals("shop-one.example") || appSession.getServerHost().equals("shop-two.example") || appSession.getServerHost().equals("shop-three.example") || appSession.getServerHost().equals("shop-four.example")) {
      // The item is shown as an always-visible action icon that opens HomeActivity; the menu still
      // goes to the superclass whether or not it was added.
      MenuItem settingsItem = menu.add(R.string.menu_home);
      settingsItem.setIcon(R.drawable.ic_home);
      settingsItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
      settingsItem.setOnMenuItemClickListener(this::openHome);
    }
    return super.onCreateOptionsMenu(menu);
  }
}
