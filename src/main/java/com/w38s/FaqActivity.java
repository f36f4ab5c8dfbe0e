/*
 * Fetches the FAQ entries from the server as soon as the screen is created and shows them in an
 * expandable list. loadFaqs sends a "get" request for the "faqs" block, turns each entry of
 * faqs.results into a FaqItem and hands the list to an ExpandableInfoAdapter. Server-reported
 * failures, parse errors and network errors all go through showMessage to a dialog.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;

import app.config.FaqItem;

import app.data.ApiClient;

import app.ui.adapter.ExpandableInfoAdapter;
import app.widget.LoadingDialog;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqActivity extends BaseActivity {

    private void loadFaqs() {
        // The dialog cannot be cancelled, so the user waits until the request either succeeds or
        // fails.
        LoadingDialog loading = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.loading))
                .setCancelable(false)
                .build();
        loading.show();

        Map params = appUtils.buildRequestParams();
        params.put("requests[0]", "faqs");

        ApiClient client = new ApiClient(this);
        client.request(appUtils.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                loading.dismiss();

                try {
                    JSONObject respObj = new JSONObject(response);
                    if (respObj.getBoolean("success")) {
                        ArrayList list = new ArrayList();
                        // Any missing key in the response or in an entry throws JSONException, and
                        // no partial list is shown.
                        JSONArray array = respObj.getJSONObject("faqs").getJSONArray("results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            FaqItem item = new FaqItem();
                            item.setId(object.getInt("id"));
                            item.setTitle(object.getString("title"));
                            item.setContent(object.getString("content"));
                            list.add(item);
                        }

                        // The adapter is attached only after every entry has been parsed. An empty
                        // results array gives an empty list.
                        ExpandableInfoAdapter adapter = new ExpandableInfoAdapter(list);
                        ((ExpandableListView) findViewById(R.id.e_faq_list)).setAdapter(adapter);
                    } else {
                        // A server-reported failure passes true as the dialog flag, while the two
                        // other error paths pass false.
                        showMessage(respObj.getString("message"), true);
                    }
                } catch (JSONException e) {
                    showMessage(e.getMessage(), false);
                }
            }

            @Override
            public void onError(String errorMessage) {
                loading.dismiss();

                showMessage(errorMessage, false);
            }
        });
    }

    private void showMessage(String msg, boolean success) {
        // Passes the message and the flag straight to ErrorDialogHelper.
        ErrorDialogHelper.showErrorDialog(context, msg, success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each creation of the activity sends a new request, since no result is kept between
        // instances.
        loadFaqs();
    }

}
