/*
 * Reuses MenuListPageActivity's loading and error handling, overriding only the request name, the
 * layout and how results are shown. showPage builds one list fragment per entry in tabs, all
 * sharing the page's display config. It then binds a ViewPager2 to the TabLayout so each tab is
 * labelled with its title.
 */
package com.w38s;

import app.config.DisplayConfig;
import app.config.ListItem;
import app.screens.ModelListFragment;
import app.ui.adapter.TabPagerAdapter;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * In-app page /in-app/menu-tab-page/{id}: fetches the page's title, display config and tabs
 * (requests[menu_tab_page][id]); each tab's items show in a ModelListFragment.
 */
public class MenuTabPageActivity extends MenuListPageActivity {
    @Override
    protected String pageName() {
        return "menu_tab_page";
    }

    @Override
    protected int pageLayout() {
        return R.layout.activity_menu_tab_page;
    }

    @Override
    protected void showPage(JSONObject page, DisplayConfig config) throws JSONException {
        TabPagerAdapter adapter = new TabPagerAdapter(MenuTabPageActivity.this);
        JSONArray tabs = page.getJSONArray("tabs");
        // An empty tabs array leaves the pager with no pages. A tab without contents or title
        // throws, and the parent's catch reports it.
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            adapter.addFragment(ModelListFragment.newInstance(
                    ListItem.fromJsonArray(tab.getJSONArray("contents")), config.isListView(), config), tab.getString("title"));
        }
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // attach runs after the pager's adapter is set. Titles are looked up by position, in the
        // order the tabs were added.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(adapter.getTitle(position))).attach();
    }
}
