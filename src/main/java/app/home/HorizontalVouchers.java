/*
 * Builds a home-screen carousel that scrolls vouchers horizontally and loads at most ten of them
 * by id from the API. bind() sets up the adapter and its click actions, registers two layout
 * listeners and sends the request. The layout listeners measure two item widths once the views
 * have real sizes: a card width from the shimmer view and a full width from the container. Those
 * widths are stored in fields shared with the toggle, which refuses to act until both are known. A
 * successful response is rendered after a short delay. Any failure hides the whole section.
 */
package app.home;

import app.data.ApiClient;
import app.data.ToastUtil;
import app.config.Product;
import app.dialog.CheckoutController;
import app.ui.adapter.SectionAdapter;
import app.ui.adapter.SectionRenderer;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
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

/** Horizontal-scrolling carousel of Vouchers. */
public class HorizontalVouchers {

    private final TextView           titleView;
    private final ImageButton        toggleButton;
    private final ShimmerFrameLayout loadingView;
    private final RecyclerView       recyclerView;
    private final FrameLayout        container;
    public  final SectionRenderer    app;
    public  final VoucherSection     section;
    public  final View               root;

    /**
     * Card width in pixels; stays 0 until the shimmer view has been laid out.
     */
    int gridWidth;
    /**
     * Full container width in pixels; stays 0 until measured.
     */
    int listWidth;

    public HorizontalVouchers(SectionRenderer app, VoucherSection section) {
        this.app     = app;
        this.section = section;
        root         = View.inflate(app.activity, R.layout.section_horizontal_vouchers, null);
        titleView    = root.findViewById(R.id.title);
        toggleButton = root.findViewById(R.id.toggle);
        loadingView  = root.findViewById(R.id.shimmerLayout);
        recyclerView = root.findViewById(R.id.recycler);
        container    = root.findViewById(R.id.container);
    }

    public HorizontalVouchers bind() {
        // The layout mode is read once here. The layout listeners compare against this copy, while
        // the toggle reads the mode again each time.
        String layoutMode = app.repository.getProductLayout();
        titleView.setText(section.title);

        recyclerView.setLayoutManager(
            new LinearLayoutManager(app.activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        SectionAdapter adapter = new SectionAdapter(app.activity);
        // The item count comes from the number of ids, before any voucher has arrived.
        adapter.setItemCount(section.voucherIds.size());
        adapter.setMaxVisible(10);

        // Item widths are known only after layout: a card is the shimmer width / 1.4,
        // a grid item the full container width.
        loadingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // While the shimmer width is still 0, the listener stays registered and runs again
                // on the next layout pass. For example, a width of 1008 px gives a gridWidth of
                // 720.
                if (gridWidth == 0) {
                    if (loadingView.getWidth() == 0) return;
                    gridWidth = (int) (loadingView.getWidth() / 1.4);
                    loadingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The card width is skipped in grid mode with images, because the container
                    // width applies there.
                    if (layoutMode.equals("grid") && app.repository.isProductImageShown()) return;
                    adapter.setItemWidth(gridWidth);
                    // The adapter is refreshed only when it reports items to redraw.
                    if (adapter.getItemCount() == 0) return;
                    adapter.notifyDataSetChanged(); 
                } else {
                    // Runs when gridWidth was set before this listener fired; the listener
                    // unregisters and applies the same width rule.
                    loadingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (layoutMode.equals("grid") && app.repository.isProductImageShown()) return;
                    adapter.setItemWidth(gridWidth);
                    if (adapter.getItemCount() == 0) return;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                if (listWidth == 0) {
                    if (container.getWidth() == 0) return;
                    // listWidth takes the container's full width, e.g. 1080 px, and is applied
                    // only in grid mode with images shown.
                    listWidth = container.getWidth();
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (!layoutMode.equals("grid") || !app.repository.isProductImageShown()) return;
                    adapter.setItemWidth(listWidth);
                    if (adapter.getItemCount() == 0) return;
                    adapter.notifyDataSetChanged();
                }
                else {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (!layoutMode.equals("grid") || !app.repository.isProductImageButtonShown()) return;
                    adapter.setItemWidth(listWidth);
                    if (adapter.getItemCount() == 0) return;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        adapter.setItemClickListener(new SectionAdapter.ItemClickListener() {
            @Override public void onItemSelected(int i) {
                Intent it = new Intent(app.activity, ProductDetailsActivity.class);
                it.putExtra("productModel", adapter.getVoucher(i));
                app.activity.startActivity(it);
            }

            // A plain item click opens the choices screen with the complete id list, not just the
            // ten that were requested.
            @Override public void onItemClick(int i) {
                Intent it = new Intent(app.activity, ProductChoicesActivity.class);
                it.putExtra("title", section.title);
                it.putExtra("product", section.voucherIds.toString());
                app.activity.startActivity(it);
            }

            @Override public void onActionPerformed(int i) {
                CheckoutController c = new CheckoutController(app.activity);
                c.setCheckoutItem(adapter.getVoucher(i));
                // Phone and customer id are left null. Checkout starts only when the section has a
                // listener.
                c.setPhone(null); c.setCustomerId(null);
                if (section.listener != null) {
                    c.setCheckoutListener(section.listener);
                    c.startCheckout();
                }
            }
        });

        recyclerView.setAdapter(adapter);

        if (app.repository.isProductImageButtonShown()) {
            toggleButton.setOnClickListener(v -> toggleGridMode(adapter, v));
        } else toggleButton.setVisibility(View.GONE);

        // Only the first ten ids are sent, each preceded by a comma, so ids [3, 8] give ",3,8".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < section.voucherIds.size(); i++) {
            if (i < 10) sb.append(",").append(section.voucherIds.get(i));
        }

        Map<String, String> params = app.repository.buildRequestParams();
        params.put("requests[vouchers_by_id][id]", sb.toString());

        ApiClient api = new ApiClient(app.activity);
        api.request(app.repository.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override public void onSuccess(String response) {
                // Rendering waits 400 ms on a Handler bound to the calling thread's Looper, and
                // the shimmer keeps running until then.
                new Handler().postDelayed(() -> renderVouchers(response, adapter), 400);
            }
            @Override public void onError(String message) {
                // On a request error the shimmer stops and the whole section is hidden.
                loadingView.stopShimmer(); root.setVisibility(View.GONE);
            }
        });

        return this;
    }

    /**
     * Shows the list and stops the shimmer first. It then adds each result to the adapter only
     * when both success flags are true. A false flag or a JSONException hides the section, even if
     * some items were already added.
     */
    private void renderVouchers(String response, SectionAdapter adapter) {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.stopShimmer(); loadingView.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")
                    && json.getJSONObject("vouchers_by_id").getBoolean("success")) {
                JSONArray array = json.getJSONObject("vouchers_by_id").getJSONArray("results");
                // Descriptions are keyed by the voucher id as a string, and are saved only when at
                // least one item had one.
                Map<String, String> sellers = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.has("description"))
                        sellers.put(String.valueOf(item.getInt("id")), item.getString("description"));
                    adapter.addVoucher(Product.fromJson(app.activity, item));
                }
                if (!sellers.isEmpty()) app.repository.saveVouchersDescription(sellers);
                return;
            }
            root.setVisibility(View.GONE);
        } catch (JSONException e) { root.setVisibility(View.GONE); }
    }

    private void toggleGridMode(SectionAdapter adapter, View v) {
        // Does nothing until both widths have been measured by the layout listeners.
        if (listWidth != 0 && gridWidth != 0) {
            if (app.repository.isProductImageShown()) {
                app.repository.setShowProductImage(false);
                // With images off, items take the card width.
                adapter.setItemWidth(gridWidth);
                adapter.setGridMode(false);
                ToastUtil.makeToast(app.activity,
                    app.activity.getString(R.string.products_list_layout_enabled),
                    Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
            } else {
                app.repository.setShowProductImage(true);
                String productLayout = app.repository.getProductLayout();
                // With images on, grid mode uses the full container width and any other mode keeps
                // the card width. For example, with listWidth 1080 and gridWidth 720, the grid
                // layout gives 1080.
                adapter.setItemWidth(productLayout.equals("grid") ? listWidth : gridWidth);
                adapter.setGridMode(true);
                ToastUtil.makeToast(app.activity,
                    app.activity.getString(R.string.products_grid_layout_enabled),
                    Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
            }
        }
    }

    /**
     * Input for one carousel: the title shown above it, an optional checkout listener, and the raw
     * list of voucher ids.
     */
    public static class VoucherSection {
        public String                   title;
        public CheckoutController.CheckoutListener listener;
        public List                     voucherIds = new ArrayList<>();
    }
}
