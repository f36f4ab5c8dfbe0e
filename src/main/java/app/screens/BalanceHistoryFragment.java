/*
 * Shows a paged balance history. Each load sends a request built from the filter model and type,
 * adds one BalanceItem per returned entry to the list adapter, and writes the current balance into
 * a text view in the host activity. Page 1 is loaded from onViewCreated or from resetAndLoad,
 * which swipe refresh and the reload button both use. Later pages come from the scroll listener,
 * which sets loading and raises page before calling loadBalanceHistory. The page, totalPages and
 * loading fields are shared between that listener and the API callbacks, which clear loading and,
 * when a later page fails, step page back.
 */
package app.screens;

import app.config.AppPrefs;
import app.config.BalanceItem;
import app.config.Metadata;
import app.data.ApiClient;
import app.dialog.ErrorDialogHelper;
import app.ui.adapter.BalanceAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.w38s.BalanceActivity;
import com.w38s.R;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceHistoryFragment extends Fragment {
    private RecyclerView recyclerView;
    private ShimmerFrameLayout loadingView;
    private SwipeRefreshLayout refreshLayout;
    private BalanceAdapter adapter;
    /**
     * Created once in onViewCreated and reused by every load, so keys stay in the map between
     * requests; each load overwrites the page key, and the filter keys come from searchModel,
     * which does not change after onCreate.
     */
    private Map requestParams;
    private AppPrefs session;
    private String type;
    private Metadata searchModel;
    private LinearLayout emptyView;
    /**
     * Page number sent with the next request. When it equals initialPage, the load swaps the list
     * for the shimmer and empty view; on later pages it uses the load-more bar and the bottom
     * navigation instead.
     */
    private int page;
    private final int initialPage = 1;
    /**
     * Read from the "callback" argument; when true, the request also asks for the bottom menu and
     * the response is passed to the host BalanceActivity.
     */
    private boolean showBottomMenu;
    /**
     * True while a scrolled-to page is being fetched; the scroll listener sets it and both
     * callbacks clear it, so scrolling starts only one page load at a time.
     */
    private boolean loading;
    /**
     * Page count from the last successful response; it stays zero until then, so page < totalPages
     * keeps the scroll listener from loading before the first result arrives.
     */
    private int totalPages;
    private int lastVisiblePosition;
    private int firstVisiblePosition;
    private TextView balanceText;

    /**
     * Builds the request from the filters and the current page, then hands the response to the
     * callbacks below, which add items to whatever adapter the field holds when they run.
     */
    private void loadBalanceHistory() {
        if (getActivity() == null) {
            return;
        }
        // Only the first page hides the list and empty view behind the loading placeholder; later
        // pages keep the visible list and show the load-more bar instead.
        if (page == initialPage) {
            if (!loadingView.isShimmerStarted())
                loadingView.stopShimmer();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        if (!searchModel.getFromDate().isEmpty()) {
            requestParams.put("requests[balance_history][dari_tanggal]", searchModel.getFromDate());
        }
        if (!searchModel.getToDate().isEmpty()) {
            requestParams.put("requests[balance_history][ke_tanggal]", searchModel.getToDate());
        }
        // The type "all" adds no jenis key; any other type is sent unchanged.
        if (!type.equals("all")) {
            requestParams.put("requests[balance_history][jenis]", type);
        }
        requestParams.put("requests[balance_history][page]", String.valueOf(page));
        // requests[0] asks for the balance section that onSuccess reads into balanceText;
        // requests[1] is added only when the bottom menu is wanted.
        requestParams.put("requests[0]",  "balance");
        if (showBottomMenu) {
            requestParams.put("requests[1]", "bottom_menu");
        }

        new ApiClient(getActivity()).request(
            session.buildApiUrl("get"),
            requestParams,
            new ApiClient.ApiCallback() {
                @Override
                public void onError(String errorMessage) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Cleared before the attach check, so loading is reset even when the fragment
                    // is no longer attached to an activity.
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
                    // A failed later page brings the bottom navigation back, hides the load-more
                    // bar and undoes the scroll listener's increment. For example, if page 3
                    // fails, page goes back to 2, and since 2 < totalPages the next scroll asks
                    // for page 3 again.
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

                @Override
                public void onSuccess(String response) {
                    // Runs before the attach check; the getActivity() test guards
                    // requireActivity(), which throws when the fragment is detached.
                    if (showBottomMenu && getActivity() != null) {
                        ((BalanceActivity) requireActivity()).applyBottomMenu(response);
                    }

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    loading = false;
                    if (getActivity() == null) {
                        return;
                    }
                    // The shimmer is hidden on every success, whatever the page or the success
                    // flag.
                    loadingView.stopShimmer();
                    loadingView.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success")) {
                            JSONObject balanceHistory = json.getJSONObject("balance_history");
                            // Reads balance.results.balance_str, which is requested because every
                            // load sets requests[0] to balance; a missing key throws JSONException
                            // and lands in the catch below.
                            balanceText.setText(json.getJSONObject("balance").getJSONObject("results").getString("balance_str"));
                            // Updated on every page, so the scroll listener always compares
                            // against the latest page count.
                            totalPages = balanceHistory.getInt("pages");
                            JSONArray transactions = balanceHistory.getJSONArray("results");
                            // An empty result on page 1 shows the empty view; on a later page
                            // nothing changes and the existing list stays.
                            if (transactions.length() > 0) {
                                for (int i = 0; i < transactions.length(); i++) {
                                    JSONObject entry = transactions.getJSONObject(i);
                                    BalanceItem item = new BalanceItem();
                                    item.setId(entry.getInt("id"));
                                    item.setDebit(entry.getString("debet"));
                                    item.setCredit(entry.getString("kredit"));
                                    item.setBalance(entry.getString("saldo_akhir"));
                                    item.setDescription(entry.getString("keterangan"));
                                    item.setDate(entry.getString("tanggal"));
                                    // Each entry becomes one BalanceItem appended after the items
                                    // of earlier pages; a JSONException partway through leaves the
                                    // items already added in place.
                                    adapter.addItem(item);
                                }
                                if (page == initialPage) {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (page == initialPage) {
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A response with success false shows the server's message and passes
                            // true as the dialog's third argument, while network and parse
                            // failures pass false.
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
                    // Runs for any outcome of a later page, so the bar is hidden and the
                    // navigation shown again even after a parse failure; unlike onError, this path
                    // does not step page back.
                    if (page > initialPage) {
                        BottomNavigationView nav = getActivity().findViewById(R.id.bottom_navigation_view);
                        nav.animate()
                            .translationY(0)
                            .alpha(1.0f)
                            .setListener(null);
                        getActivity().findViewById(R.id.progress_load_more).setVisibility(View.GONE);
                    }
                }
            }
        );
    }

    /**
     * Turns the refresh spinner on first; the callbacks turn it off when the reload finishes.
     */
    private void onReloadClicked(View view) {
        refreshLayout.setRefreshing(true);
        resetAndLoad();
    }

    /**
     * Packs type, filter model and the bottom-menu flag into the arguments that onCreate reads
     * back; fromBalance is stored under the key "callback".
     */
    public static BalanceHistoryFragment newInstance(String type, Metadata searchModel, boolean fromBalance) {
        Bundle args;
        BalanceHistoryFragment fragment;
        args = new Bundle();
        args.putString("type", type);
        args.putSerializable("searchModel", searchModel);
        args.putBoolean("callback", fromBalance);
        fragment = new BalanceHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns to page 1 with the counters cleared and a new empty adapter. The adapter field is
     * replaced before the load so the response fills the new adapter. The list is then detached
     * and reattached so it shows that adapter.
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
        adapter = new BalanceAdapter();
        loadBalanceHistory();
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same counters are reset in resetAndLoad; page starts at initialPage, so the first
        // load from onViewCreated is treated as a first page.
        this.page = initialPage;
        loading = false;
        totalPages = 0;
        lastVisiblePosition = 0;
        firstVisiblePosition = 0;
        session = AppPrefs.getInstance(getContext());
        Bundle args = getArguments();
        // Arguments are required, so a fragment created without newInstance fails here.
        if (args == null) {
            throw new RuntimeException("Arguments must be provided.");
        } else {
            type = args.getString("type");
            searchModel = (Metadata) args.getSerializable("searchModel");
            showBottomMenu = args.getBoolean("callback");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_balance_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        requestParams = session.buildRequestParams();
        // balance_text is looked up in the host activity's layout, not in this fragment's view.
        balanceText = requireActivity().findViewById(R.id.balance_text);
        loadingView = view.findViewById(R.id.recyclerViewShimmer);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty_view);
        adapter = new BalanceAdapter();
        // Called before the layout manager and adapter are attached to the list; the load itself
        // only needs the adapter field, which is already set.
        loadBalanceHistory();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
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
                    loadBalanceHistory();
                }
            }
        });

        // Swipe refresh and the reload button both end in resetAndLoad, which restarts from page
        // 1.
        refreshLayout.setOnRefreshListener(() -> resetAndLoad());
        view.findViewById(R.id.btn_reload).setOnClickListener(v -> onReloadClicked(v));
    }
}
