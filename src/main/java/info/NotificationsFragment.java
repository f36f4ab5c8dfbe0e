/*
 * Shows the notifications of one status as a paged list, fetching one page per request and
 * appending the results to the adapter. newInstance stores the status, onCreate builds the client,
 * adapter and paging state, and onViewCreated wires up the views and requests page 1. Either of
 * two scroll triggers bumps page and calls loadNotifications again while page is below totalPages:
 * reaching the bottom of the NestedScrollView, or scrolling a list that is too short to fill it.
 * The loading flag keeps those triggers and refresh from starting a second page request. Tapping
 * an item opens a detail dialog and marks the item read on the server, and swipe-to-refresh clears
 * everything and restarts from page 1.
 */
package info;

import app.config.AppPrefs;
import app.config.Notice;

import app.data.ApiClient;

import app.dialog.ErrorDialogHelper;

import app.dialog.DialogBuilder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.w38s.InfoActivity;
import com.w38s.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.adapter.InfoItemAdapter;

public class NotificationsFragment extends Fragment {
    private static final String ARG_STATUS_KEY = "status";
    /**
     * Status value sent with every page request; it is fixed for the fragment's lifetime.
     */
    private int status;
    /**
     * The 1-based page last requested; it is rolled back by one when a later page fails.
     */
    private int page;
    /**
     * Page count reported by the server; it is 0 until the first response, which blocks next-page
     * loads.
     */
    private int totalPages;
    /**
     * True from the moment a page load is triggered until its response is handled; it guards both
     * scroll triggers and refresh.
     */
    private boolean loading;
    private int lastVisible;
    private int firstVisible;
    private int preloadDistance;
    private AppPrefs api;
    private ApiClient client;
    private InfoItemAdapter adapter;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    ConstraintLayout rootLayout;
    /**
     * Bottom padding of the activity's content view, saved so it can be restored after the bottom
     * nav is hidden for a next-page load.
     */
    int bottomPadding = 0;

    private void loadNotifications() {
        Map<String, String> params = api.buildRequestParams();
        params.put("requests[notifications][status]", String.valueOf(status));
        params.put("requests[notifications][page]", String.valueOf(page));
        client.request(api.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override public void onSuccess(String result) {
                // The response can arrive after the view is destroyed, and touching views at that
                // point would fail.
                if (getView() == null) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                } if (page == 1) {
                    // The centered first-page spinner is used only for page 1; later pages use
                    // progressBar and the activity's bar.
                    requireView().findViewById(R.id.notifications_progress).setVisibility(View.GONE);
                }

                try {
                    final JSONObject res = new JSONObject(result);
                    // Expected response: a success flag, plus notifications.pages and
                    // notifications.results, where each result carries the fields read below. A
                    // missing field throws JSONException and stops the loop, but items already
                    // added stay in the list.
                    if (res.getBoolean("success")) {
                        // Load pages info
                        totalPages = res.getJSONObject("notifications").getInt("pages");

                        // Add found notifications to list
                        final JSONArray notifications = res.getJSONObject("notifications").getJSONArray("results");
                        for (int i=0; i < notifications.length(); i++) {
                            JSONObject _notice = notifications.getJSONObject(i);
                            Notice item = new Notice();
                            item.setId(_notice.getInt("id"));
                            item.setTitle(_notice.getString("title"));
                            item.setMessage(_notice.getString("message"));
                            item.setLink(_notice.getString("link"));
                            item.setRead(_notice.getBoolean("is_already_read"));
                            item.setFeedback(_notice.getBoolean("is_feedback"));
                            item.setForAdmin(_notice.getBoolean("is_for_admin"));
                            item.setDate(_notice.getString("date"));
                            adapter.addItem(item);
                        }

                        // The empty message appears only for an empty first page; an empty later
                        // page simply adds nothing.
                        if (page == 1 && notifications.length() == 0) {
                            requireView().findViewById(R.id.no_notifications).setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Got error from server
                        ErrorDialogHelper.showErrorDialog(requireContext(), res.getString("message"), false);
                    }

                } catch (final JSONException e) {
                    // Got invalid response
                    ErrorDialogHelper.showErrorDialog(requireContext(), e.getMessage(), false);
                }

                // Runs after a success, a server error or a parse error alike, so a bad response
                // still frees the next load.
                loading = false;
                progressBar.setVisibility(View.GONE);
                // A page above 1 means this was a next-page load, so the bottom nav is slid back
                // and the saved padding is restored.
                if (page > 1 && getActivity() != null) {
                    // Show back bottom nav
                    BottomNavigationView bottomNav = getActivity().findViewById(R.id.bottom_navigation);
                    bottomNav.animate().translationY(0).alpha(1.0f).setListener(null);
                    getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
                    // Restore padding
                    if (rootLayout != null) {
                        rootLayout.setPadding(0, 0, 0, bottomPadding);
                    }
                }
            }
            @Override public void onError(String message) {
                if (getView() == null) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Remember whether a next page was requested before the page counter is rolled back
                final boolean nextPage = page > 1;
                if (page == 1) {
                    requireView().findViewById(R.id.notifications_progress).setVisibility(View.GONE);
                } else {
                    // Rolling back makes the next trigger ask for the failed page again. For
                    // example, if page 3 fails, page becomes 2 and the next scroll requests 3.
                    page--;
                }
                ErrorDialogHelper.showErrorDialog(requireContext(), message, false);
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (nextPage && getActivity() != null) {
                    // Show back bottom nav
                    BottomNavigationView bottomNav = getActivity().findViewById(R.id.bottom_navigation);
                    bottomNav.animate().translationY(0).alpha(1.0f).setListener(null);
                    getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
                    // Restore padding
                    if (rootLayout != null) {
                        rootLayout.setPadding(0, 0, 0, bottomPadding);
                    }
                }
            }
        });
    }

    private static void dismissDialog(final DialogInterface dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Closes the dialog before handing the notice's link to AppPrefs.openLink.
     */
    private void openLink(final DialogInterface dialog, Notice item, View view) {
        dialog.dismiss();
        api.openLink(item.getLink());
    }

    /**
     * The buttons live in the custom dialog view, so they are looked up there; both of them close
     * the dialog.
     */
    private void bindDialogButtons(final View dialogView, final Notice item, final DialogInterface dialog) {
        final View closeButton = dialogView.findViewById(R.id.close_btn);
        final View linkButton = dialogView.findViewById(R.id.link_btn);
        closeButton.setOnClickListener(v -> NotificationsFragment.dismissDialog(dialog, v));
        linkButton.setOnClickListener(v -> openLink(dialog, item, v));
    }

    private void showNotificationDialog(View parentView, int position) {
        // Get selected item
        final Notice item = adapter.getItem(position);
        // findViewByPosition returns a view only for an on-screen row, which the tapped row is;
        // its image is copied into the dialog.
        final ImageView originImg = layoutManager.findViewByPosition(position).findViewById(R.id.app_img);

        // Build dialog view
        final View dialogView = View.inflate(requireContext(), R.layout.dialog_app_info, null);
        final ImageView appImg = dialogView.findViewById(R.id.app_img);

        // Copy app image
        if (originImg.getDrawable().getConstantState() != null) {
            // Without a constant state the drawable cannot be duplicated, so the dialog keeps its
            // layout's default image.
            appImg.setImageDrawable(originImg.getDrawable().getConstantState().newDrawable());
        }

        // Fill data in dialog
        final TextView dialogTitle = dialogView.findViewById(R.id.app_title);
        final TextView dialogDescription = dialogView.findViewById(R.id.app_description);
        dialogTitle.setText(item.getTitle());
        dialogDescription.setText(item.getMessage());

        // Build material dialog
        DialogBuilder materialAlertDialogBuilder = new DialogBuilder(requireContext());
        materialAlertDialogBuilder.setView(dialogView);
        final Dialog dialog = materialAlertDialogBuilder.create();

        // Show dialog
        dialog.setOnShowListener(dialogInterface -> bindDialogButtons(dialogView, item, dialogInterface));

        // The show listener set above binds the buttons once the dialog is on screen, using the
        // DialogInterface it receives.
        dialog.show();

        // Change item state
        if (!item.isRead()) {
            // Already-read notices skip the server call.
            markAsRead(position, item.getId());
        }
    }

    private void loadNextPage() {
        scrollView.fullScroll(View.FOCUS_DOWN);
        page = page + 1;
        if (getActivity() != null) {
            // Remove padding because bottom nav will not be visible for next items
            if (rootLayout != null) {
                rootLayout.setPadding(0, 0, 0, 0);
            }
            // Show loading progressbar
            getActivity().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            // Hide bottom nav
            BottomNavigationView bottomNav = getActivity().findViewById(R.id.bottom_navigation);
            // Slides the nav down by its own height, moving it off screen; onSuccess or onError
            // slides it back.
            bottomNav.animate().translationY(bottomNav.getHeight()).alpha(1.0f).setListener(null);
        }
        loadNotifications();
    }

    private void onScrollChanged(NestedScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Fires only when y equals the maximum scroll offset, which is the child's height minus
        // the viewport height. For example, a 3000-pixel list in a 1200-pixel view triggers at y =
        // 1800.
        if (y == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {
            firstVisible = layoutManager.findFirstVisibleItemPosition();
            lastVisible = layoutManager.findLastVisibleItemPosition();
            // Requires more pages to exist, no load in flight, and the first visible position to
            // be no more than preloadDistance past the last visible one.
            if (page < totalPages && !loading && firstVisible <= lastVisible + preloadDistance) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                // Posting runs loadNextPage after this scroll callback returns and the progress
                // bar has been made visible.
                progressBar.post(this::loadNextPage);
            }
        }
    }

    private void markAsRead(final int position, int id) {
        if (getActivity() == null) return;

        Map<String, String> params = api.buildRequestParams();
        params.put("id", String.valueOf(id));

        // A separate ApiClient is created for each call, bound to the current activity.
        ApiClient client = new ApiClient(getActivity());
        client.request(api.buildApiUrl("notifications-mark-as-read"), params, new ApiClient.ApiCallback() {
            // Failures are ignored, which leaves the row marked unread.
            @Override public void onError(String msg) { }
            @Override public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        // The item is read again by position when the response arrives, then
                        // written back through setItem.
                        Notice item = adapter.getItem(position);
                        item.setRead(true);
                        adapter.setItem(item, position);
                    }

                } catch (JSONException e) { }
            }
        });
    }

    public static NotificationsFragment newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt(ARG_STATUS_KEY, status);
        NotificationsFragment f = new NotificationsFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * loading starts as true, so no scroll trigger fires before the request that follows a reset
     * has answered; totalPages at 0 likewise blocks next pages.
     */
    private void resetPaging() {
        page = 1;
        totalPages = 0;
        loading = true;
        lastVisible = 0;
        firstVisible = 0;
        preloadDistance = 1;
    }

    /**
     * While a load is in flight the swipe is cancelled rather than queued, so a refresh never
     * overlaps a page request.
     */
    public void onRefresh() {
        if (!loading) {
            resetPaging();
            adapter.clearItems();
            requireView().findViewById(R.id.no_notifications).setVisibility(View.GONE);
            requireView().findViewById(R.id.notifications_progress).setVisibility(View.VISIBLE);
            loadNotifications();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle == null) {
            // Arguments come from newInstance; a fragment created without them has no status to
            // request.
            throw new RuntimeException("status is null!");
        }
        status = bundle.getInt(ARG_STATUS_KEY);
        api = AppPrefs.getInstance(requireContext());
        client = new ApiClient(requireActivity());
        adapter = new InfoItemAdapter();
        layoutManager = new LinearLayoutManager(requireContext());
        resetPaging();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_notifications, parent, false);
    }

    /**
     * Also registers this fragment with the host, which must be InfoActivity, or the final cast
     * throws ClassCastException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Save original padding for restore after loading next pages
        if (getActivity() != null) {
            // The content view belongs to the host activity, not to this fragment's layout.
            rootLayout = getActivity().findViewById(R.id.content_view);
            bottomPadding = rootLayout.getPaddingBottom();
        }
        // Initialize scrollview parent
        scrollView = view.findViewById(R.id.nestedScrollView);
        // Initialize refresh layout
        refreshLayout = view.findViewById(R.id.notifications_swipe);
        // Initialize recyclerview with item animator
        RecyclerView notificationList = view.findViewById(R.id.notifications_list);
        // Progressbar for next pages
        progressBar = view.findViewById(R.id.progressbar);
        // Set adapter for recycler view
        notificationList.setLayoutManager(layoutManager);
        notificationList.setItemAnimator(new DefaultItemAnimator());
        notificationList.setAdapter(adapter);
        // Row taps call showNotificationDialog with the tapped position.
        adapter.setListener(this::showNotificationDialog);

        // Scroll event to load next pages
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);
        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView v, int dX, int dY) {
                super.onScrolled(v, dX, dY);
                // This second trigger runs only while the list is no taller than the scroll view.
                if (page < totalPages && !loading && v.getHeight() <= scrollView.getHeight()) {
                    loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.post(this::loadMore);
                }
            }

            // Unlike loadNextPage, this leaves the bottom nav and the padding as they are before
            // requesting.
            private void loadMore() {
                scrollView.fullScroll(View.FOCUS_DOWN);
                page = page + 1;
                loadNotifications();
            }
        });

        // Refresh event to reload data
        refreshLayout.setOnRefreshListener(this::onRefresh);

        loadNotifications(); // Load data

        // Set fragment to parent
        ((InfoActivity) requireActivity()).setInfoFragment(this);
    }
}
