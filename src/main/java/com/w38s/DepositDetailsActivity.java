/*
 * Shows one deposit fetched from the server and refetches it on swipe. onCreate reads the id, sets
 * up the list and calls loadDeposit, which posts a get request keyed by that id. The reply fills
 * the header views through DepositItemMapper, builds InfoRow entries from content_details and
 * reveals the content container. Every failure path stops the spinner and shows an error dialog
 * instead.
 */
package com.w38s;

import app.config.DepositItemMapper;
import app.config.InfoRow;
import app.data.ApiClient;
import app.dialog.ErrorDialogHelper;
import app.ui.adapter.InfoAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One deposit (extra "id"), from requests[deposit_details]: payment, date, status and amount as in
 * the deposit list, then the server's [label, value] rows (how to pay).
 */
public class DepositDetailsActivity extends BaseActivity {
    int id;
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A missing extra yields 0, and 0 is still sent as the id.
        id = getIntent().getIntExtra("id", 0);
        ((RecyclerView) findViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this::loadDeposit);
        loadDeposit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void loadDeposit() {
        refreshLayout.setRefreshing(true);
        // Starts from the session's common request parameters, so the nested deposit_details key
        // is sent together with them.
        Map params = appSession.buildRequestParams();
        params.put("requests[deposit_details][id]", String.valueOf(id));
        new ApiClient(this).request(appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(response);
                    // When the outer success flag is false, the outer object stands in for
                    // details. The check below then reads the message from it.
                    JSONObject details = json.getBoolean("success") ? json.getJSONObject("deposit_details") : json;
                    if (!json.getBoolean("success") || !details.getBoolean("success")) {
                        // The message comes from whichever level failed, the outer level first.
                        // This dialog gets true, while transport and parse errors pass false.
                        ErrorDialogHelper.showErrorDialog(context, (json.getBoolean("success") ? details : json).getString("message"), true);
                        return;
                    }
                    JSONObject results = details.getJSONObject("results");
                    DepositItemMapper deposit = DepositItemMapper.fromJson(context, results);
                    ((TextView) findViewById(R.id.header)).setText(deposit.getTitle());
                    ((TextView) findViewById(R.id.summary)).setText(deposit.getSubtitle());
                    ((TextView) findViewById(R.id.badge)).setText(deposit.getStatus());
                    ((TextView) findViewById(R.id.trailing)).setText(deposit.getAmount());
                    ArrayList<InfoRow> rows = new ArrayList<>();
                    // optJSONArray gives null when the key is absent. The loop then adds nothing,
                    // and the list is shown empty.
                    JSONArray content = results.optJSONArray("content_details");
                    for (int i = 0; content != null && i < content.length(); i++) {
                        // Each element must itself be an array with a label at index 0 and a value
                        // at index 1. Any other shape throws and ends up in the catch.
                        rows.add(new InfoRow().setLabel(content.getJSONArray(i).getString(0)).setValue(content.getJSONArray(i).getString(1)));
                    }
                    ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(new InfoAdapter(rows, deposit.getAmount()));
                    // The container becomes visible only after the whole reply has parsed, so a
                    // first load that fails leaves it hidden.
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override
            public void onError(String message) {
                refreshLayout.setRefreshing(false);
                ErrorDialogHelper.showErrorDialog(context, message, false);
            }
        });
    }
}
