/*
 * Loads a server-defined page by the id extra and hands its results to showPage. Subclasses
 * override only pageName, pageLayout and showPage. The request key, the reply key and the layout
 * therefore all follow those hooks. loadPage shows the progress bar, posts the request, checks
 * success at the outer and inner level, and sets the toolbar title and back arrow from the page's
 * config. It then calls showPage, whose JSON errors are reported like parse errors.
 */
package com.w38s;

import app.config.DisplayConfig;
import app.config.ListItem;
import app.data.ApiClient;
import app.dialog.ErrorDialogHelper;
import app.screens.ModelListFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * In-app page /in-app/menu-list-page/{id}: fetches the page's title, display config and items
 * (requests[menu_list_page][id]) and shows them in a ModelListFragment as a list or a grid.
 */
public class MenuListPageActivity extends BaseActivity {
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the hook, so a subclass can swap it. Any layout used must still
        // contain the toolbar and progress views.
        setContentView(pageLayout());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        progress = findViewById(R.id.progress);
        loadPage();
    }

    private void loadPage() {
        progress.setVisibility(View.VISIBLE);
        Map<String, String> params = appPrefs.buildRequestParams();
        // In this class the key is requests[menu_list_page][id]. A missing id extra puts null into
        // the map.
        params.put("requests[" + pageName() + "][id]", getIntent().getStringExtra("id"));
        new ApiClient(this).request(appPrefs.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                progress.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(body);
                    // Both the outer flag and the flag under pageName must be true. A reply with
                    // no object under pageName throws, and the catch reports it.
                    if (!json.getBoolean("success") || !json.getJSONObject(pageName()).getBoolean("success")) {
                        // Uses the outer message when there is one, otherwise the message under
                        // pageName.
                        ErrorDialogHelper.showErrorDialog(context, json.has("message") ? json.getString("message")
                                : json.getJSONObject(pageName()).getString("message"), false);
                        return;
                    }
                    JSONObject page = json.getJSONObject(pageName()).getJSONObject("results");
                    // A page without config gets a DisplayConfig built from an empty object, so
                    // DisplayConfig supplies the defaults.
                    DisplayConfig config = DisplayConfig.fromJson(page.has("config") ? page.getJSONObject("config") : new JSONObject());
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(page.getString("title"));
                        getSupportActionBar().setDisplayHomeAsUpEnabled(config.isShowBackBtn());
                    }
                    showPage(page, config);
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

    /** The name the page is requested and answered under. */
    protected String pageName() {
        return "menu_list_page";
    }

    protected int pageLayout() {
        return R.layout.activity_menu_list_page;
    }

    protected void showPage(JSONObject page, DisplayConfig config) throws JSONException {
        ModelListFragment fragment = ModelListFragment.newInstance(
                ListItem.fromJsonArray(page.getJSONArray("contents")), config.isListView(), config)
                .setOnItemClickListener(v -> loadPage());
        // commitAllowingStateLoss lets the swap go ahead even when the reply arrives after the
        // activity has saved its state, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }
}
