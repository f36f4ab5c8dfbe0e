/*
 * Shows a fixed product list passed in through arguments, either as a grid or as a list, with text
 * filtering, a price or name sort and a layout toggle whose choices are saved in the session
 * preferences. The list is sorted in place and fed into the adapter when the view is created and
 * again each time the sort order is toggled. Product clicks are passed to the host
 * OrderActivityV3.
 */
package app.screens;

import app.config.AppPrefs;
import app.config.Product;
import app.data.ToastUtil;
import app.ui.adapter.FavoriteVoucherAdapter;
import app.ui.adapter.PromoVoucherAdapter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.w38s.OrderActivityV3;
import com.w38s.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProductListFragment extends Fragment {
    /**
     * Comes from the "products" argument and is sorted in place; the adapter receives its items in
     * the current order.
     */
    ArrayList<Product> products;
    FavoriteVoucherAdapter adapter;
    AppPrefs session;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;

    /**
     * Orders by String.compareTo on the names, which is case-sensitive: "Zeta" sorts before
     * "apple" because uppercase letters have lower code points.
     */
    private static int compareByName(@NonNull Product a, @NonNull Product b) {
        return a.getName().compareTo(b.getName());
    }

    /**
     * Sorts by price, lowest first: comparing 5000 with 10000 gives -5000, so the 5000 product
     * comes first.
     */
    private static int compareByPrice(@NonNull Product a, @NonNull Product b) {
        return a.getPrice() - b.getPrice();
    }

    public static ProductListFragment newInstance(ArrayList<Product> data) {
        Bundle args = new Bundle();
        args.putSerializable("products", data);
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The session's sort flag picks price order when set and name order otherwise; callers must
     * refill the adapter for the new order to show.
     */
    private void sortProducts() {
        if (session.isSortEnabled()) {
            Collections.sort(products, (Comparator<Product>) (a, b) -> compareByPrice(a, b));
        } else {
            Collections.sort(products, (Comparator<Product>) (a, b) -> compareByName(a, b));
        }
    }

    private void onProductClicked(FavoriteVoucherAdapter adapter, int position, Product item) {
        ((OrderActivityV3) requireActivity()).showPaymentOptions(adapter, position, item);
    }

    private static void clearSearch(EditText searchInput, View view) {
        // Setting empty text triggers the watcher, which filters with an empty string and hides
        // the clear button.
        searchInput.setText("");
    }

    /**
     * Flips the stored sort flag and shows a toast, re-sorts the list and rebuilds the adapter
     * from it, then empties the search box so the watcher applies an empty filter to the new
     * items.
     */
    private void toggleSortOrder(EditText searchInput, View view) {
        if (session.isSortEnabled()) {
            session.setSortEnabled(false);
            ToastUtil.makeToast(requireContext(), getString(R.string.sort_disabled), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
        } else {
            session.setSortEnabled(true);
            ToastUtil.makeToast(requireContext(), getString(R.string.sort_enabled), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
        }

        sortProducts();
        adapter.clearVouchers();
        for (int i = 0; i < products.size(); i++) {
            adapter.addVoucher(products.get(i));
        }
        searchInput.setText("");
    }

    /**
     * Two spans means grid mode. The toggle switches the span count and saves "list" or "grid"
     * under list_mode, which onViewCreated reads the next time the view is built.
     */
    private void toggleListMode(MaterialButton toggleViewButton, View view) {
        if (layoutManager.getSpanCount() == 2) {
            layoutManager.setSpanCount(1);
            session.getPrefs().edit().putString("list_mode", "list").apply();
            toggleViewButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_list_appearance));
        } else {
            layoutManager.setSpanCount(2);
            session.getPrefs().edit().putString("list_mode", "grid").apply();
            toggleViewButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_grid_appearance));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = AppPrefs.getInstance(getActivity());
        Bundle args = getArguments();
        // Arguments are required, so a fragment created without newInstance fails here.
        if (args == null) {
            throw new RuntimeException("Arguments not found!");
        } else {
            products = (ArrayList<Product>) args.getSerializable("products");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_v2, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the existing view for a new layout pass when the fragment resumes.
        if (getView() != null) {
            getView().requestLayout();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // list_mode defaults to grid, which gives 2 spans; any stored value other than "grid"
        // gives 1.
        layoutManager = new GridLayoutManager(
                        getContext(),
                        session.getPrefs().getString("list_mode", "grid").equals("grid") ? 2 : 1
        );
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new PromoVoucherAdapter(requireActivity());
        adapter.setListener((voucherAdapter, position, product) -> onProductClicked(voucherAdapter, position, product));

        // Sorted before the loop, so the adapter starts in the saved order.
        sortProducts();

        for (int i = 0; i < products.size(); i++) {
            adapter.addVoucher(products.get(i));
        }
        recyclerView.setAdapter(adapter);

        EditText productSearch = view.findViewById(R.id.search_input);
        ImageButton clearSearchButton = view.findViewById(R.id.clear_search_button);
        productSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the adapter filter with the whole text; the clear button is
                // shown only while the text is not empty.
                adapter.getFilter().filter(s.toString());
                clearSearchButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        clearSearchButton.setOnClickListener(v -> clearSearch(productSearch, v));

        view.findViewById(R.id.sort_button).setOnClickListener(v -> toggleSortOrder(productSearch, v));

        view.findViewById(R.id.permanent_price_mode_button).setVisibility(View.GONE);

        MaterialButton toggleViewButton = view.findViewById(R.id.change_view_button);
        // The starting icon reflects the current span count and matches the icons that
        // toggleListMode sets.
        if (layoutManager.getSpanCount() == 2) {
            toggleViewButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_grid_appearance));
        } else {
            toggleViewButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_list_appearance));
        }
        toggleViewButton.setOnClickListener(v -> toggleListMode(toggleViewButton, v));
    }
}
