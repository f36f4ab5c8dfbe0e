/*
 * Builds one home-screen section that lists vouchers in a RecyclerView, either as a grid or as a
 * list. The constructor inflates the layout and finds its views. bind() wires the adapter, the
 * layout toggle and the see-all button, then sends one API request for at most ten vouchers. The
 * response callback fills the adapter, or hides the whole section on failure. The grid/list choice
 * is read from and written to app.repository, so the layout manager and the toggle act on the same
 * flag.
 */
package app.home;

import app.config.Product;
import app.data.ApiClient;
import app.data.ToastUtil;
import app.dialog.CheckoutController;
import app.ui.adapter.SectionRenderer;
import app.ui.adapter.VoucherListAdapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.w38s.ProductChoicesActivity;
import com.w38s.ProductDetailsActivity;
import com.w38s.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Vouchers shown in a grid or list, with a button to see all of them. */
public class GridVouchers {

    private final TextView           titleView;
    private final ImageButton        toggleButton;
    private final RecyclerView       recyclerView;
    private final ShimmerFrameLayout loadingView;
    private final MaterialButton     moreButton;
    public  final SectionRenderer    app;
    public  final GridSection        section;
    public  final View               root;

    /**
     * Only inflates the section layout and looks up its views; nothing is bound or requested until
     * bind() runs.
     */
    public GridVouchers(SectionRenderer app, GridSection section) {
        this.app     = app;
        this.section = section;
        root         = View.inflate(app.activity, R.layout.section_grid_vouchers, null);
        titleView    = root.findViewById(R.id.title);
        recyclerView = root.findViewById(R.id.recycler);
        loadingView  = root.findViewById(R.id.shimmerLayout);
        toggleButton = root.findViewById(R.id.toggle);
        moreButton   = root.findViewById(R.id.more);
    }

    /**
     * Call once per instance, since every call creates a new adapter and sends a new request.
     * Returns this so creation and binding can be chained.
     */
    public GridVouchers bind() {
        ApiClient api = new ApiClient(app.activity);
        titleView.setText(section.title);

        // The initial layout follows the shared image flag, which is the same flag the toggle
        // flips later.
        recyclerView.setLayoutManager(
            app.repository.createLayoutManager(app.repository.isProductImageShown()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        VoucherListAdapter adapter = new VoucherListAdapter(app.activity);
        adapter.setListener(new VoucherListAdapter.OnItemActionListener() {
            // Opens the details screen with the tapped voucher's model.
            @Override public void onItemSelected(int pos) {
                 Intent it = new Intent(app.activity, ProductDetailsActivity.class);
                it.putExtra("productModel", adapter.getVoucher(pos));
                app.activity.startActivity(it);
            }

            @Override public void onActionPerformed(int pos) {
                CheckoutController c = new CheckoutController(app.activity);
                c.setCheckoutItem(adapter.getVoucher(pos));
                // Phone and customer id are left null. Checkout starts only when the section has a
                // listener; without one, startCheckout is never called.
                c.setPhone(null); c.setCustomerId(null);

                if (section.listener != null) {
                    c.setCheckoutListener(section.listener);
                    c.startCheckout();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The toggle is wired only when the repository allows the image button; otherwise it is
        // removed from the layout.
        if (app.repository.isProductImageButtonShown()) {
            toggleButton.setOnClickListener(v -> toggleLayoutMode(adapter, v));
        } else toggleButton.setVisibility(View.GONE);

        // Only the first ten ids go into the request, each preceded by a comma. For example, ids
        // [4, 9, 12] give ",4,9,12", and an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < section.voucherIds.size(); i++) {
            if (i < 10) sb.append(",").append(section.voucherIds.get(i));
        }

        // The see-all button appears only when there are more than ten ids, which is exactly when
        // some ids were left out of the request. {NAME} in the label becomes the lower-cased
        // title.
        if (section.voucherIds.size() > 10) {
            String label = app.activity.getString(R.string.see_all_profiles);
            moreButton.setText(label.replace("{NAME}", section.title.toLowerCase()));
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this::openChoices);
        }

        Map<String, String> params = app.repository.buildRequestParams();
        params.put("requests[vouchers_by_id][id]", sb.toString());

        api.request(app.repository.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override public void onSuccess(String response) {
                // The list is shown and the shimmer stopped before parsing, so the loading state
                // ends even when the section is hidden afterwards.
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.stopShimmer(); loadingView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // Both the outer success flag and the vouchers_by_id success flag must be
                    // true. If either is false, the section is hidden.
                    if (json.getBoolean("success")
                            && json.getJSONObject("vouchers_by_id").getBoolean("success")) {
                        JSONArray array = json.getJSONObject("vouchers_by_id")
                            .getJSONArray("results");
                        // Descriptions are keyed by the voucher id as a string. They are saved in
                        // one call, and only when at least one item carried a description.
                        Map<String, String> sellers = new HashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            if (item.has("description"))
                                sellers.put(String.valueOf(item.getInt("id")),
                                    item.getString("description"));
                            Product model = Product.fromJson(app.activity, item);
                            adapter.addVoucher(model);
                        }
                        if (!sellers.isEmpty()) app.repository.saveVouchersDescription(sellers);
                        return;


                    }
                    // Also reached on a JSONException, including one thrown midway through the
                    // items after some were already added to the adapter; the section is hidden in
                    // every such case.
                    root.setVisibility(View.GONE);
                } catch (JSONException e) { root.setVisibility(View.GONE); }
            }

            @Override public void onError(String message) {
                // On a request error the shimmer stops and the whole section is hidden.
                loadingView.stopShimmer(); root.setVisibility(View.GONE);
            }
        });

        return this;
    }

    /**
     * Passes every id to the choices screen, not just the first ten, as the list's toString text,
     * e.g. "[4, 9, 12]".
     */
    private void openChoices(View v) {
        Intent it = new Intent(app.activity, ProductChoicesActivity.class);
        it.putExtra("title", section.title);
        it.putExtra("product", section.voucherIds.toString());
        app.activity.startActivity(it);
    }

    /**
     * Flips the shared image flag and rebuilds the layout manager and the adapter mode to match,
     * then confirms the new layout with a toast.
     */
    private void toggleLayoutMode(VoucherListAdapter adapter, View v) {
        if (app.repository.isProductImageShown()) {
            app.repository.setShowProductImage(false);
            recyclerView.setLayoutManager(app.repository.createLayoutManager(false));
            adapter.setGridMode(false);
            ToastUtil.makeToast(app.activity,
                app.activity.getString(R.string.products_list_layout_enabled),
                Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
        } else {
            app.repository.setShowProductImage(true);
            recyclerView.setLayoutManager(app.repository.createLayoutManager(true));
            adapter.setGridMode(true);
            ToastUtil.makeToast(app.activity,
                app.activity.getString(R.string.products_grid_layout_enabled),
                Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
        }
    }

    /**
     * Input for one section. title must be set before bind, because it is displayed and
     * lower-cased. voucherIds is a raw list whose elements reach the request in their string form.
     */
    public static class GridSection {
        public String                   title;
        public CheckoutController.CheckoutListener listener;
        public List                     voucherIds = new ArrayList<>();
    }
}
