package com.w38s;

import app.config.DisplayConfig;
import app.config.ListItem;
import app.data.ApiClient;
import app.dialog.ErrorDialogHelper;
import app.screens.ModelListFragment;
import app.ui.adapter.TabPagerAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * In-app page /in-app/menu-tab-page/{id}: fetches the page's title, display config and tabs
 * (requests[menu_tab_page][id]); each tab's items show in a ModelListFragment.
 */
public class MenuTabPageActivity extends BaseActivity {
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_tab_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        progress = findViewById(R.id.progress);
        loadPage();
    }

    private void loadPage() {
        progress.setVisibility(View.VISIBLE);
        Map<String, String> params = appPrefs.buildRequestParams();
        params.put("requests[menu_tab_page][id]", getIntent().getStringExtra("id"));
        new ApiClient(this).request(appPrefs.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                progress.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(body);
                    if (!json.getBoolean("success") || !json.getJSONObject("menu_tab_page").getBoolean("success")) {
                        ErrorDialogHelper.showErrorDialog(context, json.has("message") ? json.getString("message")
                                : json.getJSONObject("menu_tab_page").getString("message"), true);
                        return;
                    }
                    JSONObject page = json.getJSONObject("menu_tab_page").getJSONObject("results");
                    DisplayConfig config = DisplayConfig.fromJson(page.has("config") ? page.getJSONObject("config") : new JSONObject());
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(page.getString("title"));
                        getSupportActionBar().setDisplayHomeAsUpEnabled(config.isShowBackBtn());
                    }
                    TabPagerAdapter adapter = new TabPagerAdapter(MenuTabPageActivity.this);
                    JSONArray tabs = page.getJSONArray("tabs");
                    for (int i = 0; i < tabs.length(); i++) {
                        JSONObject tab = tabs.getJSONObject(i);
                        adapter.addFragment(ModelListFragment.newInstance(
                                ListItem.fromJsonArray(tab.getJSONArray("contents")), config.isListView(), config), tab.getString("title"));
                    }
                    ViewPager2 viewPager = findViewById(R.id.view_pager);
                    viewPager.setAdapter(adapter);
                    TabLayout tabLayout = findViewById(R.id.tab_layout);
                    new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(adapter.getTitle(position))).attach();
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, e.getMessage() != null ? e.getMessage() : getString(R.string.internal_error), false);
                }
            }

            @Override
            public void onError(String message) {
                progress.setVisibility(View.GONE);
                ErrorDialogHelper.showErrorDialog(context, message != null ? message : getString(R.string.internal_error), false);
            }
        });
    }
}
