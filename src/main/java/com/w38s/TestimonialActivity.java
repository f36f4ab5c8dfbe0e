/*
 * Shows testimonials fetched from the API page by page into a ReviewAdapter. fetchTestimonials
 * sends the session's request params plus currentPage, appends each result as a Review and stores
 * the server's page count. Two triggers load more: the NestedScrollView reaching its exact bottom,
 * and RecyclerView scrolling while the list is no taller than the scroll view. Both go through
 * startLoadingMore, which shows the progress bar and posts loadNextPage. The loading flag blocks
 * overlapping requests and is cleared in every callback; pull-to-refresh restarts the activity
 * from its own Intent.
 */
package com.w38s;

import app.dialog.ErrorDialogHelper;

import app.config.Review;

import app.data.ApiClient;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.adapter.ReviewAdapter;

public class TestimonialActivity extends BaseActivity {

  RecyclerView recyclerView;
  LinearLayoutManager layoutManager;
  ReviewAdapter adapter;
  NestedScrollView scrollView;
  ProgressBar loadingBar;
  ApiClient apiClient;

  /**
   * Lookahead in items: loading starts when the item count is at most the last visible position
   * plus this value.
   */
  int prefetchThreshold = 1;
  /**
   * currentPage is 1-based and is raised before each extra fetch; totalPages stays 0 until the
   * first success, so no paging happens before then.
   */
  int currentPage = 1, visibleEnd = 0, visibleStart = 0, totalPages = 0;
  /**
   * Set when a next-page load is triggered and cleared when its callback returns, so neither
   * scroll listener can start a second request meanwhile.
   */
  boolean loading = false;

  private void onBackClick(View v) {
    onBackPressed();
  }

  /**
   * Scrolls to the bottom so the just-shown progress bar is in view, then advances the page and
   * requests it.
   */
  private void loadNextPage() {
    scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
    currentPage++;
    fetchTestimonials();
  }

  /**
   * Relaunching with the same Intent and finishing resets all paging state to page 1 instead of
   * clearing the adapter in place.
   */
  private void reloadScreen() {
    startActivity(getIntent());
    finish();
  }

  // Loads the next page once the scroll view reaches its bottom
  private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    // The bottom is reached when scrollY equals content height minus viewport height; for example,
    // 2400 px of content in a 1600 px viewport matches only at scrollY 800.
    if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
      visibleEnd = layoutManager.getItemCount();
      // visibleEnd holds the total item count and visibleStart the last visible position; with 20
      // items and position 19 visible, 20 <= 19 + 1 allows loading.
      visibleStart = layoutManager.findLastVisibleItemPosition();
      if (currentPage < totalPages && !loading && visibleEnd <= (visibleStart + prefetchThreshold)) {
        loading = true;
        startLoadingMore();
      }
    }
  }

  private void startLoadingMore() {
    loadingBar.setVisibility(View.VISIBLE);
    // Posting defers loadNextPage to the bar's message queue, so the bar is made visible before
    // the scroll and the request happen.
    loadingBar.post(() -> loadNextPage());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_testimonial);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(this::onBackClick);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    apiClient = new ApiClient(this);

    SwipeRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
    refreshLayout.setOnRefreshListener(this::reloadScreen);

    loadingBar = findViewById(R.id.progressBar);
    scrollView = findViewById(R.id.scroll_view);
    recyclerView = findViewById(R.id.recycler_view);
    layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

    adapter = new ReviewAdapter();
    recyclerView.setAdapter(adapter);

    scrollView.setOnScrollChangeListener(this::onScrollChanged);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        // Keep loading while the list does not fill the screen
        if (currentPage < totalPages && !loading && view.getHeight() <= scrollView.getHeight()) {
          loading = true;
          startLoadingMore();
        }
      }
    });

    // First page request; the full-screen loading layout stays until it returns.
    fetchTestimonials();
  }

  private void fetchTestimonials() {
    Map<String, String> body = appSession.buildRequestParams();
    // The only parameter added to the session's base set is the page number.
    body.put("requests[testimonial][page]", String.valueOf(currentPage));

    apiClient.request(appSession.buildApiUrl("get"), body, new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(String response) {
        // Only the first page hides the full-screen loading layout; later pages rely on
        // loadingBar.
        if (currentPage == 1) {
          findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        }
        try {
          JSONObject json = new JSONObject(response);
          boolean success = json.getBoolean("success");
          if (success) {
            // Refreshed from every successful page, and compared with currentPage by both scroll
            // listeners.
            totalPages = json.getJSONObject("testimonial").getInt("pages");
            JSONArray results = json.getJSONObject("testimonial").getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
              JSONObject item = results.getJSONObject(i);
              Review review = new Review();
              // A missing field throws JSONException and stops the loop; reviews already added
              // stay, and the exception message is shown.
              review.setUser(item.getBoolean("is_user"));
              review.setName(item.getString("name"));
              review.setPhone(item.getString("phone"));
              review.setMessage(item.getString("message"));
              review.setDate(item.getString("date"));
              adapter.addItem(review);
            }
          } else {
            ErrorDialogHelper.showErrorDialog(context, json.getString("message"), false);
          }
        } catch (JSONException e) {
          ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
        }
        // Reset after success, server failure or parse error so scrolling can trigger the next
        // page.
        loading = false;
        loadingBar.setVisibility(View.GONE);
      }

      @Override
      public void onError(String error) {
        if (currentPage == 1) {
          findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        } else {
          // Undoes the increment from loadNextPage so the same page is requested on the next
          // trigger; page 1 has nothing to roll back to.
          currentPage--;
        }
        ErrorDialogHelper.showErrorDialog(context, error, false);
        loading = false;
        loadingBar.setVisibility(View.GONE);
      }
    });
  }
}
