/*
 * Builds a home section with a three-column grid of three fixed account entries, each opening its
 * relative URL through ItemNavigator when tapped. The constructor only inflates the layout and
 * finds the header container and list. bind() must run afterwards to set up the adapter and add
 * the entries, and it returns this so construction and binding can be chained.
 */
package app.home;

import app.config.ListItem;

import app.data.ItemNavigator;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ProductListAdapter;
import app.ui.adapter.SectionRenderer;

import com.w38s.R;

public class AccountMenu {

    /**
     * Filled by the caller. title labels the first grid entry, balance becomes the third entry's
     * badge, and transparent clears the header background.
     */
    public static class AccountMenuData {
        public String title;
        public long balance;
        public boolean transparent;
    }

    public final View root;
    public final AccountMenuData data;
    public final SectionRenderer appState;
    private final LinearLayout container;
    private final RecyclerView recyclerView;

    public AccountMenu(SectionRenderer appState, AccountMenuData data) {
        this.appState = appState;
        this.data = data;
        root = View.inflate(appState.activity, R.layout.v_section_type_5, null);
        container = root.findViewById(R.id.headerSection);
        recyclerView = root.findViewById(R.id.baseRv);
    }

    /**
     * Sets only the icon resource, name, badge and URL. Every other text field gets an empty
     * string rather than staying unset.
     */
    static ListItem createItem(int iconResource, String title, String badge, String url) {
        ListItem item = new ListItem();
        item.setName(title);
        item.setDetail("");
        item.setIcon("");
        item.setIconResource(iconResource);
        item.setBadge(badge);
        item.setPrice("");
        item.setCategory("");
        item.setUrl(url);
        return item;
    }

    /**
     * Runs through the adapter listener. The position is ignored because the item already carries
     * the URL to open.
     */
    private void onItemClick(int position, ListItem item) {
        ItemNavigator.openItem(
                appState.activity,
                false,
                item
        );
    }

    public AccountMenu bind() {
        // A false flag leaves whatever background the layout defines, so a reused view is not
        // restored here.
        if (data.transparent) {
            container.setBackground(null);
        }

        // The span count of 3 matches the column count given to the adapter on the next line.
        recyclerView.setLayoutManager(new GridLayoutManager(appState.activity, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ProductListAdapter adapter = new ProductListAdapter("grid", 3, appState.repository.isDarkMode());
        adapter.setLayoutRes(R.layout.l_product_column_rect);
        adapter.setListener((position, item) -> onItemClick(position, item));
        recyclerView.setAdapter(adapter);

        adapter.addItem(createItem(
                R.drawable.baseline_balance_24,
                data.title,
                "",
                "akun/riwayat-saldo"
        ));
        adapter.addItem(createItem(
                R.drawable.baseline_topup_24,
                appState.activity.getString(R.string.label_deposit),
                "",
                "akun/deposit"
        ));
        // The badge is the balance as text only when it is positive. For example, 12 gives "12",
        // while 0 or -5 give an empty string.
        adapter.addItem(createItem(
                R.drawable.baseline_product_24,
                appState.activity.getString(R.string.label_notification),
                data.balance > 0 ? String.valueOf(data.balance) : "",
                "akun/notifikasi"
        ));
        return this;
    }
}
