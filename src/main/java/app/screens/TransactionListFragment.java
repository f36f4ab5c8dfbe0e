/*
 * Shows a paged list of transactions filtered by product key, sid, date range and status, adding
 * one item per result through Invoice.parse. The first page loads from onViewCreated or from
 * resetAndLoad, which swipe refresh and the reload button both use. When the last loaded item
 * scrolls into view, the scroll listener sets loading, raises page and loads the next page. The
 * success or error callback then clears loading and restores the bottom navigation. When a later
 * page fails, the error callback steps page back so the next scroll retries it. The request map
 * and the click listener are created once and reused by every reset.
 */
package app.screens;

import app.config.AppPrefs;
import app.config.Invoice;
import app.config.Metadata;
import app.data.ApiClient;
import app.dialog.ErrorDialogHelper;
import app.ui.adapter.TransactionAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.w38s.R;
import com.w38s.TransactionsActivity;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListFragment extends Fragment {
    /**
     * Page number sent with the next request; page 1 drives the shimmer and empty view, and later
     * pages drive the load-more bar and the bottom navigation.
     */
    private int page = 1;
    private final int initialPage = 1;
    /**
     * Read from the "getBottomMenu" argument; when true, the request asks for the bottom menu and
     * the response goes to TransactionsActivity.
     */
    private boolean showBottomMenu = false;
    /**
     * Set by the scroll listener and cleared by both callbacks, so scrolling starts one page load
     * at a time.
     */
    private boolean loading = false;
    /**
     * Page count from the last successful response; while it is zero, the scroll listener cannot
     * request more pages.
     */
    private int totalPages = 0;
    private int lastVisiblePosition = 0;
    private int firstVisiblePosition = 0;
    private TransactionAdapter adapter;
    private String status;
    private AppPrefs session;
    private Metadata searchModel;
    /**
     * Created in onCreate and set on each new adapter, so taps still open details in
     * TransactionsActivity after a reset.
     */
    private TransactionAdapter.OnTransactionClickListener itemClickListener;
    /**
     * Shared by all loads: filter keys written earlier stay in the map, and the page key is
     * overwritten on each call.
     */
    private Map requestParams;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ShimmerFrameLayout loadingView;

    /**
     * Builds the request from the filters and the current page; the callbacks add items to
     * whatever adapter the field holds when they run.
     */
    private void loadTransactions() {
        if (getActivity() == null) {
            return;
        }
        // Only the first page hides the list and empty view behind the loading placeholder; later
        // pages keep the visible list.
        if (page == initialPage) {
            if (!loadingView.isShimmerStarted())
                loadingView.stopShimmer();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        // Each filter is sent only when its value is not empty, and the status "all" adds no
        // status key.
        if (!searchModel.getKey().isEmpty()) {
            requestParams.put("requests[transactions][produk]", searchModel.getKey());
        }
        if (!searchModel.getSid().isEmpty()) {
            requestParams.put("requests[transactions][sid]", searchModel.getSid());
        }
        if (!searchModel.getFromDate().isEmpty()) {
            requestParams.put("requests[transactions][dari_tanggal]", searchModel.getFromDate());
        }
        if (!searchModel.getToDate().isEmpty()) {
            requestParams.put("requests[transactions][ke_tanggal]", searchModel.getToDate());
        }
        if (!status.equals("all")) {
            requestParams.put("requests[transactions][status]", status);
        }
        requestParams.put("requests[transactions][page]", String.valueOf(page));
        // This method writes no requests[0] entry; requests[1] is added only when the bottom menu
        // was requested.
        if (showBottomMenu) {
            requestParams.put("requests[1]",  "bottom_menu");
        }

        ApiClient apiClient = new ApiClient(getActivity());
        apiClient.request(session.buildApiUrl("get"), requestParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Runs before the attach check; the getActivity() test guards requireActivity(),
                // which throws when the fragment is detached.
                if (showBottomMenu && getActivity() != null) {
                    ((TransactionsActivity) requireActivity()).applyCustomBottomMenu(response);
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Cleared before the attach check, so loading is reset even when the fragment is
                // no longer attached to an activity.
                loading = false;
                if (getActivity() == null) {
                    return;
                }
                // The shimmer is hidden on every success, whatever the page or the success flag.
                loadingView.stopShimmer();
                loadingView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        JSONObject transactions = json.getJSONObject("transactions");
                        // Updated on every page, so the scroll listener compares against the
                        // latest count.
                        totalPages = transactions.getInt("pages");
                        JSONArray data = transactions.getJSONArray("results");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                // Each result object becomes one adapter item appended after
                                // earlier pages; if a JSONException stops the loop, the items
                                // already added stay.
                                adapter.addItem(
                                        Invoice.parse(
                                                getContext(),
                                                data.getJSONObject(i)
                                        )
                                );
                            }
                            if (page == initialPage) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty result on page 1 shows the empty view; on a later page the
                            // existing list stays as it is.
                            if (page == initialPage) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A response with success false shows the server's message and passes true
                        // as the dialog's third argument, while network and parse failures pass
                        // false.
                        if (page == initialPage && getContext() != null) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (getContext() != null) {
                            ErrorDialogHelper.showErrorDialog(getContext(), json.getString("message"), true);
                        }
                    }
                } catch (JSONException e) {
                    if (page == initialPage && getContext() != null) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (getContext() != null) {
                        ErrorDialogHelper.showErrorDialog(getContext(), Objects.requireNonNull(e.getMessage()), false);
                    }
                }

                // Runs for any outcome of a later page, so the bar is hidden and the navigation
                // shown again even after a parse failure; unlike onError, this path does not step
                // page back.
                if (page > initialPage) {
                    BottomNavigationView nav = getActivity().findViewById(R.id.bottom_navigation_view);
                    nav.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setListener(null);
                    getActivity().findViewById(R.id.progress_load_more).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                loading = false;
                if (getActivity() == null) {
                    return;
                }
                if (page == initialPage && getContext() != null) {
                    loadingView.stopShimmer();
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (getContext() != null) {
                    ErrorDialogHelper.showErrorDialog(getContext(), errorMessage, false);
                }
                // A failed later page restores the navigation, hides the bar and undoes the scroll
                // listener's increment. For example, if page 2 fails, page returns to 1, and since
                // 1 < totalPages the next scroll asks for page 2 again.
                if (page > initialPage) {
                    BottomNavigationView nav = getActivity().findViewById(R.id.bottom_navigation_view);
                    nav.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setListener(null);
                    getActivity().findViewById(R.id.progress_load_more).setVisibility(View.GONE);
                    page--;
                }
            }
        });
    }

    /**
     * Turns the refresh spinner on first; the callbacks turn it off when the reload finishes.
     */
    private void onReloadClicked(View view) {
        refreshLayout.setRefreshing(true);
        resetAndLoad();
    }

    /**
     * Packs status, filter model and the bottom-menu flag into the arguments that onCreate reads;
     * fromTransaction is stored under "getBottomMenu".
     */
    public static TransactionListFragment newInstance(String status, Metadata searchModel, boolean fromTransaction) {
        Bundle args = new Bundle();
        args.putSerializable("status", status);
        args.putSerializable("searchModel", searchModel);
        args.putBoolean("getBottomMenu", fromTransaction);
        TransactionListFragment fragment = new TransactionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns to page 1 with the counters cleared and a new adapter. The saved click listener is
     * set on it and it becomes the field before the load, so the response fills it. The list is
     * then detached and reattached so it shows that adapter.
     */
    private void resetAndLoad() {
        page = initialPage;
        loading = false;
        totalPages = 0;
        lastVisiblePosition = 0;
        firstVisiblePosition = 0;
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingView.startShimmer();
        // The adapter is a new object, so the click listener has to be set on it again.
        adapter = new TransactionAdapter(session.isProductImageShown());
        adapter.setListener(itemClickListener);
        loadTransactions();
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same counters are reset in resetAndLoad; page starts at initialPage, so the load
        // from onViewCreated counts as a first page.
        this.page = initialPage;
        loading = false;
        totalPages = 0;
        lastVisiblePosition = 0;
        firstVisiblePosition = 0;
        session = AppPrefs.getInstance(getContext());
        Bundle args = getArguments();
        if (args != null) {
            status = args.getString("status");
            searchModel = (Metadata) args.getSerializable("searchModel");
            showBottomMenu = args.getBoolean("getBottomMenu");
        } else {
            // Arguments are required, so a fragment created without newInstance fails here.
            throw new RuntimeException("Arguments cannot be null");
        }
        itemClickListener = new TransactionAdapter.OnTransactionClickListener() {
            @Override
            public void onItemClick(View view, int position, Invoice data) {
                ((TransactionsActivity) requireActivity()).openTransactionDetails(view, data);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transactions_list_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        requestParams = session.buildRequestParams();
        loadingView = view.findViewById(R.id.recyclerViewShimmer);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty_view);
        adapter = new TransactionAdapter(session.isProductImageShown());
        adapter.setListener(itemClickListener);
        // Called before the layout manager and adapter are attached to the list; the load only
        // needs the adapter field, which is already set.
        loadTransactions();
        this.layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(
                new DividerItemDecoration(
                    view.getContext(),
                    DividerItemDecoration.VERTICAL
                )
        );
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() == null) {
                    return;
                }
                // getItemCount() is the number of loaded items; with 20 items and the last visible
                // position 19, the check 20 <= 20 passes.
                firstVisiblePosition = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Load the next page once the end of the list is visible
                if (
                    !refreshLayout.isRefreshing() &&
                    page < totalPages &&
                    !loading &&
                    firstVisiblePosition <= (lastVisiblePosition + 1)
                ) {
                    // loading is set before page++, so later scroll events skip this block until a
                    // callback clears it.
                    loading = true;
                    page++;
                    getActivity().findViewById(R.id.progress_load_more).setVisibility(View.VISIBLE);
                    BottomNavigationView nav = getActivity().findViewById(R.id.bottom_navigation_view);
                    // The bottom navigation slides down by its own height while the next page
                    // loads, and the callbacks move it back to zero.
                    nav.animate()
                            .translationY(nav.getHeight())
                            .alpha(1.0f)
                            .setListener(null);
                    loadTransactions();
                }
            }
        });

        // Swipe refresh and the reload button both end in resetAndLoad, which restarts from page
        // 1.
        refreshLayout.setOnRefreshListener(() -> resetAndLoad());
        view.findViewById(R.id.btn_reload).setOnClickListener(v -> onReloadClicked(v));
    }
}
