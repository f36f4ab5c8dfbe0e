/*
 * Shows a searchable list of Product entries passed in through the arguments, in a two-column grid
 * or a one-column list. The layout choice is saved under the "list_mode" preference and restored
 * on the next start. The list is sorted in place before it fills FavoriteVoucherAdapter, either by
 * price or by name depending on AppPrefs.isSortEnabled. The sort button flips that flag and
 * refills the adapter. Typing filters the adapter, and tapping an entry asks the host
 * OrderActivityV2 to show a sheet for it.
 */
package app.screens;

import app.config.AppPrefs;
import app.config.Product;

import app.data.ToastUtil;

import app.ui.adapter.FavoriteVoucherAdapter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.w38s.OrderActivityV2;
import com.w38s.R;

import java.util.ArrayList;
import java.util.Collections;

public class OrderListFragment extends Fragment {
    GridLayoutManager layoutManager;
    FavoriteVoucherAdapter adapter;
    RecyclerView recyclerView;
    AppPrefs appManager;
    /**
     * Raw list of Product objects from the arguments. sortOrders reorders it in place.
     */
    ArrayList orders;

    public static OrderListFragment newInstance(ArrayList arrayList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", arrayList);
        OrderListFragment orderListFragment = new OrderListFragment();
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments orders stays null, and onViewCreated would then fail when it reads its
        // size. Create the fragment through newInstance.
        if (arguments != null) {
            this.orders = (ArrayList) arguments.getSerializable("model");
        }
        this.appManager = AppPrefs.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            getView().requestLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // "grid", also the default, gives 2 spans; any other stored value gives 1.
        layoutManager = new GridLayoutManager(requireContext(), this.appManager.getPrefs().getString("list_mode", "grid").equals("grid") ? 2 : 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FavoriteVoucherAdapter(requireActivity());
        adapter.setListener((voucherAdapter, position, product) -> onOrderClick(voucherAdapter, position, product));
        // Sorting happens before the items are added, so the adapter receives them already in
        // order.
        sortOrders();
        for (int i = 0; i < this.orders.size(); i++) {
            this.adapter.addVoucher((Product) this.orders.get(i));
        }
        recyclerView.setAdapter(adapter);
        final EditText editT = view.findViewById(R.id.txt_search);
        final ImageButton clearButton = view.findViewById(R.id.clear_button);
        editT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-runs the adapter's filter with the full current text.
                OrderListFragment.this.adapter.getFilter().filter(s.toString());
                // The clear button shows only while there is search text.
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which clears the filter and hides the
                // clear button.
                OrderListFragment.clearText(editT, v);
            }
        });
        view.findViewById(R.id.btn_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListFragment.this.toggleSort(editT, v);
            }
        });
        // The model button is hidden on this screen.
        view.findViewById(R.id.btn_model).setVisibility(View.GONE);
        final MaterialButton materialButton = view.findViewById(R.id.btn_grid);
        // The starting icon matches the span count restored from preferences.
        materialButton.setIcon(ContextCompat.getDrawable(requireContext(), this.layoutManager.getSpanCount() == 2 ? R.drawable.ic_grid_color : R.drawable.ic_listview_color));
        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListFragment.this.toggleLayoutMode(materialButton, v);
            }
        });
    }

    private static void clearText(EditText editText, View view) {
        editText.setText("");
    }

    /**
     * Flips the sort flag, shows a toast for the new mode, re-sorts, and refills the adapter from
     * scratch. It then clears the search text so that the filter is reset too.
     */
    private void toggleSort(EditText editText, View view) {
        if (this.appManager.isSortEnabled()) {
            this.appManager.setSortEnabled(false);
            ToastUtil.makeToast(requireContext(), getString(R.string.sort_id), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
        } else {
            this.appManager.setSortEnabled(true);
            ToastUtil.makeToast(requireContext(), getString(R.string.sort_name), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
        }
        sortOrders();
        this.adapter.clearVouchers();
        for (int i = 0; i < this.orders.size(); i++) {
            this.adapter.addVoucher((Product) this.orders.get(i));
        }
        editText.setText("");
    }

    /**
     * Alternates between 2 spans and 1 span. It saves the choice under "list_mode" so
     * onViewCreated restores it, and swaps the button icon to match.
     */
    private void toggleLayoutMode(MaterialButton materialButton, View view) {
        int i;
        if (this.layoutManager.getSpanCount() == 2) {
            this.layoutManager.setSpanCount(1);
            this.appManager.getPrefs().edit().putString("list_mode", "list").apply();
            i = R.drawable.ic_listview_color;
        } else {
            this.layoutManager.setSpanCount(2);
            this.appManager.getPrefs().edit().putString("list_mode", "grid").apply();
            i = R.drawable.ic_grid_color;
        }
        materialButton.setIcon(ContextCompat.getDrawable(requireContext(), i));
    }

    /**
     * The host activity must be an OrderActivityV2, or the cast fails.
     */
    private void onOrderClick(FavoriteVoucherAdapter adapter, int position, Product voucher) {
        ((OrderActivityV2) requireActivity()).showSheet(adapter, position, voucher);
    }

    /**
     * String.compareTo orders names lexicographically and case-sensitively, so "Zeta" sorts before
     * "alpha".
     */
    private static int compareByName(Product voucher, Product other) {
        return voucher.getName().compareTo(other.getName());
    }

    /**
     * Orders by price ascending: 5000 against 10000 gives -5000, so the 5000 entry comes first.
     */
    private static int compareById(Product voucher, Product other) {
        return voucher.getPrice() - other.getPrice();
    }

    /**
     * When the sort flag is set, orders are sorted by price through compareById; otherwise they
     * are sorted by name. Collections.sort is stable, so equal keys keep their previous order.
     */
    private void sortOrders() {
        if (this.appManager.isSortEnabled()) {
            Collections.sort(this.orders, (java.util.Comparator<Product>) (voucher, other) -> compareById(voucher, other));
        } else {
            Collections.sort(this.orders, (java.util.Comparator<Product>) (voucher, other) -> compareByName(voucher, other));
        }
    }
}
