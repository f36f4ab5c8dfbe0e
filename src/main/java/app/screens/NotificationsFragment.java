/*
 * Shows a paged list of notifications for one status code, fetched from the API's "get" endpoint,
 * and appends each page to InfoItemAdapter. The fields page, totalPages and loading form shared
 * paging state. loading blocks overlapping requests, and only the response callbacks clear it. Two
 * scroll listeners can ask for the next page: one on the NestedScrollView and one on the
 * RecyclerView. Pull-to-refresh resets the state and reloads from page 1. Tapping an item shows
 * its details in a dialog and, if unread, tells the server to mark it as read.
 */
package app.screens;

import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;

import app.config.AppPrefs;
import app.config.Notice;

import app.data.ApiClient;

import app.ui.adapter.InfoItemAdapter;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.w38s.R;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {
    /**
     * True while a request is in flight. resetPaging also sets it, so scrolling cannot start a
     * second load before the first response arrives.
     */
    private boolean loading;
    /**
     * One-based page number sent with each request. Callers increment it before loadNotifications,
     * and an error on a later page steps it back.
     */
    private int page;
    /**
     * Page count reported by the last successful response. At 0, no further page is ever
     * requested.
     */
    private int totalPages;
    private int status;
    private int lastVisible;
    private InfoItemAdapter adapter;
    private ApiClient requester;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    /**
     * Extra slack added to lastVisible when the nested-scroll listener decides whether to
     * prefetch.
     */
    private int prefetchCount;
    private int firstVisible;
    private AppPrefs appManager;

    public static NotificationsFragment newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt("status", status);
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the state for a fresh first load: page 1, no known page count, loading set.
     */
    private void resetPaging() {
        this.page = 1;
        this.totalPages = 0;
        this.loading = true;
        this.prefetchCount = 1;
        this.firstVisible = 0;
        this.lastVisible = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appManager = AppPrefs.getInstance(getContext());
        this.requester = new ApiClient(requireActivity());
        this.adapter = new InfoItemAdapter();
        this.layoutManager = new LinearLayoutManager(getContext());
        // Runs before the argument check, so paging state is ready even if the fragment then
        // throws.
        resetPaging();
        Bundle arguments = getArguments();
        if (arguments == null) {
            // newInstance always sets arguments, so this only trips for fragments created some
            // other way.
            throw new RuntimeException("status is null");
        }
        this.status = arguments.getInt("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loyalty_membership_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.scrollView = view.findViewById(R.id.nested_scroll_view);
        this.refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        this.progressBar = view.findViewById(R.id.progress_loader);
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 1 is DividerItemDecoration.VERTICAL, which draws a line between stacked rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), 1));
        recyclerView.setAdapter(this.adapter);
        // The fragment's root view is passed on so the dialog can take its context from it.
        this.adapter.setListener((itemView, position) -> showNotificationDetail(view, itemView, position));
        this.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                NotificationsFragment.this.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
        // Covers the case where the RecyclerView is not taller than the scroll view and scrolls
        // itself. The nested-scroll listener handles the opposite case.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private void loadMore() {
                // 130 = View.FOCUS_DOWN
                NotificationsFragment.this.scrollView.fullScroll(130);
                NotificationsFragment.this.page++;
                NotificationsFragment.this.loadNotifications();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips when the last page is reached, a load is running, or the RecyclerView is
                // taller than the scroll view. For example, page 2 of 2 returns at once.
                if (NotificationsFragment.this.page >= NotificationsFragment.this.totalPages || NotificationsFragment.this.loading || recyclerView.getHeight() > NotificationsFragment.this.scrollView.getHeight()) {
                    return;
                }
                // loading is set before posting, so further onScrolled calls in the same gesture
                // cannot queue another load.
                NotificationsFragment.this.loading = true;
                NotificationsFragment.this.progressBar.setVisibility(View.VISIBLE);
                // Posting defers the page bump and request until after the progress bar has been
                // shown.
                NotificationsFragment.this.progressBar.post(() -> loadMore());
            }
        });
        this.refreshLayout.setOnRefreshListener(() -> onRefresh(view));
        loadNotifications();
    }

    /**
     * Always requests the page held in this.page, so callers must set the page first.
     */
    private void loadNotifications() {
        Map params = this.appManager.buildRequestParams();
        params.put("requests[notifications][status]", String.valueOf(this.status));
        params.put("requests[notifications][page]", String.valueOf(this.page));
        // Both callbacks return at once if the fragment's view is already gone, which avoids
        // touching destroyed views.
        this.requester.request(this.appManager.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                if (NotificationsFragment.this.getView() == null) {
                    return;
                }
                if (NotificationsFragment.this.refreshLayout.isRefreshing()) {
                    NotificationsFragment.this.refreshLayout.setRefreshing(false);
                }
                // A failed first page hides cardView. A failed later page moves page back, so the
                // next scroll retries it: a failure on page 3 leaves page at 2, and the next
                // trigger asks for 3 again.
                if (NotificationsFragment.this.page == 1) {
                    NotificationsFragment.this.requireView().findViewById(R.id.cardView).setVisibility(View.GONE);
                } else {
                    NotificationsFragment notificationsFragment = NotificationsFragment.this;
                    notificationsFragment.page = notificationsFragment.page - 1;
                }
                // loading is cleared after the dialog, so paging can resume.
                ErrorDialogHelper.showErrorDialog(NotificationsFragment.this.requireView().getContext(), error, false);
                NotificationsFragment.this.loading = false;
                NotificationsFragment.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String o) {
                if (NotificationsFragment.this.getView() == null) {
                    return;
                }
                if (NotificationsFragment.this.refreshLayout.isRefreshing()) {
                    NotificationsFragment.this.refreshLayout.setRefreshing(false);
                }
                if (NotificationsFragment.this.page == 1) {
                    NotificationsFragment.this.requireView().findViewById(R.id.cardView).setVisibility(View.GONE);
                }
                try {
                    JSONObject jSONObject = new JSONObject(o);
                    if (jSONObject.getBoolean("success")) {
                        // The page count is refreshed on every success, so a server-side change in
                        // the total takes effect on the next scroll check.
                        NotificationsFragment.this.totalPages = jSONObject.getJSONObject("notifications").getInt("pages");
                        JSONArray jSONArray = jSONObject.getJSONObject("notifications").getJSONArray("results");
                        // Each result becomes a Notice appended at the end. Refresh clears the
                        // adapter first, so pages never mix across refreshes.
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                            Notice notice = new Notice();
                            notice.setId(jSONObject2.getInt("id"));
                            notice.setTitle(jSONObject2.getString("title"));
                            notice.setMessage(jSONObject2.getString("message"));
                            notice.setLink(jSONObject2.getString("link"));
                            notice.setRead(jSONObject2.getBoolean("is_already_read"));
                            notice.setFeedback(jSONObject2.getBoolean("is_feedback"));
                            notice.setForAdmin(jSONObject2.getBoolean("is_for_admin"));
                            notice.setDate(jSONObject2.getString("date"));
                            NotificationsFragment.this.adapter.addItem(notice);
                        }
                        // The empty-text view appears only when the first page holds no results.
                        // An empty later page changes nothing.
                        if (NotificationsFragment.this.page == 1 && jSONArray.length() == 0) {
                            NotificationsFragment.this.requireView().findViewById(R.id.empty_text_view).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When success is false, no items are added and the server's message is
                        // shown.
                        ErrorDialogHelper.showErrorDialog(NotificationsFragment.this.requireView().getContext(), jSONObject.getString("message"), false);
                    }
                } catch (JSONException e) {
                    Context context = NotificationsFragment.this.requireView().getContext();
                    String message = e.getMessage();
                    // Throws if the parse exception has no message, before any dialog is shown.
                    Objects.requireNonNull(message);
                    ErrorDialogHelper.showErrorDialog(context, message, false);
                }
                // Reached after every branch of the try, so loading and the progress bar are
                // always reset on a delivered response.
                NotificationsFragment.this.loading = false;
                NotificationsFragment.this.progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The dialog and button arguments are ignored; only the notice's link is used.
     */
    private void openNotificationLink(Notice notice, DialogInterface dialogInterface, int whichButton) {
        this.appManager.openLink(notice.getLink());
    }

    /**
     * position is the adapter index of the tapped row. The row's icon, title, date and message are
     * copied into a custom dialog view.
     */
    private void showNotificationDetail(View parentView, View v, int position) {
        Notice item = this.adapter.getItem(position);
        // Needs the row at this position to be laid out at the moment of the tap, which holds for
        // a row just tapped.
        final ImageView imageView = this.layoutManager.findViewByPosition(position).findViewById(R.id.item_icon);
        View inflate = View.inflate(getContext(), R.layout.cell_notice_dialog, (ViewGroup) null);
        ImageView imageView2 = inflate.findViewById(R.id.imgAvatar);
        // The icon is copied through its ConstantState, so the dialog gets its own drawable
        // instance. When there is no ConstantState, the dialog avatar keeps its layout default.
        if (imageView.getDrawable().getConstantState() != null) {
            imageView2.setImageDrawable(imageView.getDrawable().getConstantState().newDrawable());
        }
        ((TextView) inflate.findViewById(R.id.title_text_view)).setText(item.getTitle());
        ((TextView) inflate.findViewById(R.id.time_text_view)).setText(item.getDate());
        ((TextView) inflate.findViewById(R.id.subtitle_text_view)).setText(item.getMessage());
        DialogBuilder selectDialog = new DialogBuilder(parentView.getContext());
        selectDialog.setView(inflate);
        // The Close button's handler does nothing itself.
        selectDialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NotificationsFragment.ignoreDialog(dialogInterface, i);
            }
        });
        selectDialog.setNegativeButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NotificationsFragment.this.openNotificationLink(item, dialogInterface, i);
            }
        });
        selectDialog.create().show();
        // Read items are not sent to the server again.
        if (!item.isRead()) {
            markAsRead(position, item.getId());
        }
    }

    private static void ignoreDialog(DialogInterface dialogInterface, int whichButton) {
    }

    /**
     * Only the vertical offset y is used. The other offsets are ignored.
     */
    private void onScrollChanged(NestedScrollView scrollView, int i, int y, int i2, int i3) {
        // True only when scrolled exactly to the bottom. For example, content 2000 px tall in an
        // 800 px viewport matches at y = 1200.
        if (y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
            this.firstVisible = this.layoutManager.findFirstVisibleItemPosition();
            this.lastVisible = this.layoutManager.findLastVisibleItemPosition();
            // With prefetchCount 1, first 0 and last 5 give 0 <= 6, so only the page-count and
            // loading checks usually decide.
            if (this.page < this.totalPages && !this.loading && this.firstVisible <= this.lastVisible + this.prefetchCount) {
                this.loading = true;
                this.progressBar.setVisibility(View.VISIBLE);
                this.progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationsFragment.this.loadNextPage();
                    }
                });
            }
        }
    }

    /**
     * Same steps as the RecyclerView listener's loadMore: scroll to the bottom, advance the page,
     * request it.
     */
    private void loadNextPage() {
        // 130 = View.FOCUS_DOWN
        this.scrollView.fullScroll(130);
        this.page++;
        loadNotifications();
    }

    private void onRefresh(View view) {
        // A refresh during a load is refused and the spinner stopped, so the page counter cannot
        // be reset under a running request.
        if (!this.loading) {
            resetPaging();
            this.adapter.clearItems();
            // The empty text is hidden and cardView shown again until the first page's response
            // decides them anew.
            view.findViewById(R.id.empty_text_view).setVisibility(View.GONE);
            view.findViewById(R.id.cardView).setVisibility(View.VISIBLE);
            loadNotifications();
            return;
        }
        this.refreshLayout.setRefreshing(false);
    }

    /**
     * Uses its own ApiClient and AppPrefs lookup. Network errors and malformed replies are
     * ignored, so the item simply stays unread.
     */
    private void markAsRead(final int position, int notificationId) {
        // Skips the request when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            AppPrefs manager = AppPrefs.getInstance(getContext());
            Map<String, String> requestParams = manager.buildRequestParams();
            requestParams.put("id", String.valueOf(notificationId));
            new ApiClient(getActivity()).request(manager.buildApiUrl("notifications-mark-as-read"), requestParams, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String o) {
                    try {
                        // The item at the captured position is updated in place only after the
                        // server reports success.
                        if (new JSONObject(o).getBoolean("success")) {
                            Notice item = NotificationsFragment.this.adapter.getItem(position);
                            item.setRead(true);
                            NotificationsFragment.this.adapter.setItem(item, position);
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }
}
