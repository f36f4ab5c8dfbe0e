/*
 * Shows a grid of ListItems. GridData.fromJson reads the span count and the items. bind() gives
 * the RecyclerView a GridLayoutManager and a ProductListAdapter in "grid" mode with the same span
 * count, then feeds the items in. Tapping a cell opens that item through ItemNavigator.
 */
package app.home;

import app.config.ListItem;
import app.data.ItemNavigator;
import app.ui.adapter.ProductListAdapter;
import app.ui.adapter.SectionRenderer;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridSection {

    public static class GridData {
        public int spanCount = 4;
        public ArrayList<ListItem> items = new ArrayList<>();

        /**
         * Accepts a JSONObject with an optional span_count and a required items array, or a bare
         * JSONArray of items. Any other type, null included, returns no items and a span count of
         * 4. Each entry must be an object, or getJSONObject throws.
         */
        public static GridData fromJson(Object object) throws JSONException {
            GridData gridData = new GridData();

            if (object instanceof JSONObject) {
                JSONObject data = (JSONObject) object;
                gridData.spanCount = data.has("span_count") ? data.getInt("span_count") : 4;
                JSONArray array = data.getJSONArray("items");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    gridData.items.add(ListItem.fromJson(item));
                }
            } else if (object instanceof JSONArray) {
                JSONArray array = (JSONArray) object;
                gridData.spanCount = 4;

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    gridData.items.add(ListItem.fromJson(item));
                }
            }

            return gridData;
        }
    }

    private final SectionRenderer host;
    private final RecyclerView recycler;
    private final GridData data;

    public GridSection(SectionRenderer host, RecyclerView recycler, GridData data) {
        this.host = host;
        this.recycler = recycler;
        this.data = data;
    }

    private void onItemClick(int position, ListItem item) {
        ItemNavigator.openItem(host.activity, false, item);
    }

    public void bind() {
        // The layout manager and the adapter get the same span count, so a span_count of 2 gives
        // two columns.
        recycler.setLayoutManager(new GridLayoutManager(host.activity, data.spanCount));
        recycler.setItemAnimator(new DefaultItemAnimator());

        ProductListAdapter adapter = new ProductListAdapter("grid", data.spanCount, host.repository.isDarkMode());
        adapter.setListener((position, item) -> this.onItemClick(position, item));
        // The adapter is attached before the loop, so each addItem call goes to the adapter the
        // RecyclerView already shows.
        recycler.setAdapter(adapter);

        for (ListItem item : data.items) {
            adapter.addItem(item);
        }
    }
}
