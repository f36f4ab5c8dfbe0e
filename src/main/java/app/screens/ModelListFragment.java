/*
 * Shows a list of models in a RecyclerView through SearchableProductAdapter, as a single-column
 * list or as a grid. newInstance packs the models, the list/grid flag and a DisplayConfig into the
 * arguments, and onCreate reads them back. onViewCreated picks the layout manager and, when models
 * exist, setupAdapter wires the adapter. Tapping an item opens it through ItemNavigator. The empty
 * view's retry button is forwarded to an optional OnItemClickListener. setListView can switch the
 * layout after the view exists.
 */
package app.screens;

import app.config.DisplayConfig;
import app.config.ListItem;
import app.data.ItemNavigator;
import app.ui.adapter.SearchableProductAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.w38s.R;

import java.util.ArrayList;

public class ModelListFragment extends Fragment {
    /**
     * Raw list handed to the adapter as is. When it is null, no adapter is created.
     */
    private ArrayList models;
    /**
     * Null until setupAdapter runs, so getAdapter and setListView must cope with null.
     */
    private SearchableProductAdapter adapter;
    private OnItemClickListener listener;
    private boolean isListView;
    private DisplayConfig options;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;

    /**
     * Callback for the retry button in the empty view, not for list rows.
     */
    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public static ModelListFragment newInstance(ArrayList models, boolean isListView, DisplayConfig options) {
        Bundle args = new Bundle();
        args.putSerializable("models", models);
        args.putBoolean("isListView", isListView);
        args.putSerializable("options", options);
        ModelListFragment fragment = new ModelListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments every field keeps its default, and models stays null.
        if (arguments != null) {
            this.models = (ArrayList) arguments.getSerializable("models");
            this.isListView = arguments.getBoolean("isListView");
            this.options = (DisplayConfig) arguments.getSerializable("options");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_model_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.emptyView = view.findViewById(R.id.empty_view_layout);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        // Grid mode reads its column count from options, so options must be non-null whenever
        // isListView is false.
        this.recyclerView.setLayoutManager(this.isListView ? new LinearLayoutManager(getContext()) : new GridLayoutManager(requireContext(), this.options.getGridViewColumn()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Without models the RecyclerView gets no adapter and the empty view keeps its
        // layout-defined visibility.
        if (this.models != null) {
            setupAdapter(this.models);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces a new layout pass each time the fragment becomes visible again.
        requireView().requestLayout();
    }

    /**
     * Creates the adapter from the current list/grid flag and options, wires row clicks and the
     * retry button, and watches for data changes.
     */
    private void setupAdapter(ArrayList arrayList) {
        SearchableProductAdapter newAdapter = new SearchableProductAdapter(arrayList, this.isListView, this.options);
        this.adapter = newAdapter;
        newAdapter.setListener(item -> openItem(item));
        this.recyclerView.setAdapter(this.adapter);
        // The retry button lives inside emptyView and only forwards its click to the registered
        // listener.
        this.emptyView.findViewById(R.id.btn_retry).setOnClickListener(v -> dispatchClick(v));
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The empty view shows only when a full onChanged reports zero items. Range-specific notifications do not reach this callback.
                ModelListFragment.this.emptyView.setVisibility(ModelListFragment.this.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Returns null if called before onViewCreated has built the adapter, or when no models were
     * given.
     */
    public SearchableProductAdapter getAdapter() {
        return this.adapter;
    }

    private void openItem(ListItem item) {
        // Passes the host activity and the tapped item. Both boolean flags are false.
        ItemNavigator.openTarget(requireActivity(), false, item, false);
    }

    private void dispatchClick(View v) {
        if (this.listener != null) {
            this.listener.onItemClick(v);
        }
    }

    /**
     * Returns this so the call can be chained right after newInstance.
     */
    public ModelListFragment setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The flag is stored even before the view exists, so onViewCreated will use it. The layout
     * itself is only swapped once both the RecyclerView and the adapter exist.
     */
    public void setListView(boolean isListView) {
        this.isListView = isListView;
        if (this.recyclerView == null || this.adapter == null) {
            return;
        }
        // When switching here, the grid is fixed at 3 columns rather than using
        // options.getGridViewColumn().
        this.recyclerView.setLayoutManager(isListView ? new LinearLayoutManager(getContext()) : new GridLayoutManager(requireContext(), 3));
        // The adapter receives the same flag passed to setListView.
        this.adapter.setTwoColumn(isListView);
    }
}
