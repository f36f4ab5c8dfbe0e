/*
 * Shows a paginated list of blog posts fetched from the "get" API endpoint, appending each page's
 * posts to the adapter. onCreate places the list inside a NestedScrollView and requests the first
 * page through loadPosts. Scroll listeners on both the scroll view and the RecyclerView call
 * startLoadingNextPage, which sets isLoading, shows the progress bar and posts loadNextPage;
 * loadNextPage advances currentPage and calls loadPosts again. Both request callbacks clear
 * isLoading and hide the progress bar, and the "pages" count from each response bounds further
 * paging. Pull-to-refresh relaunches the activity with its own intent.
 */
package com.w38s;

import app.ui.adapter.BlogPostAdapter;
import app.config.BlogCategory;
import app.config.BlogPost;
import app.data.ApiClient;
import app.dialog.ErrorDialogHelper;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity
        extends BaseActivity {
    RecyclerView recyclerView;
    NestedScrollView scrollView;
    ProgressBar progressBar;
    BlogPostAdapter blogAdapter;
    ApiClient apiClient;
    /**
     * The page number is 1-based and is sent as requests[blog][page]; loadNextPage raises it
     * before a request, and onError lowers it again when a later page fails.
     */
    int currentPage = 1;
    /**
     * Stays 0 until the first successful response, so the currentPage < totalPages checks block
     * any paging before then.
     */
    int totalPages = 0;
    int firstVisiblePosition, lastVisiblePosition;
    /**
     * Keeps a second page load from starting while one is in flight; startLoadingNextPage sets it
     * and both request callbacks clear it.
     */
    boolean isLoading = false;
    /**
     * Added to lastVisiblePosition in the check in onScrolled before the visible positions are
     * compared.
     */
    int prefetchThreshold = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        apiClient = new ApiClient(this);
        SwipeRefreshLayout swipeRefreshLayout =
                findViewById(R.id.view_swipe);
        // Refresh does not reset the fields in place; relaunching the activity starts currentPage,
        // totalPages and the adapter over.
        swipeRefreshLayout.setOnRefreshListener(() -> recreateScreen());
        scrollView = findViewById(R.id.scroller);
        progressBar = findViewById(R.id.pb_load);
        recyclerView = findViewById(R.id.recycle);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The literal 1 equals DividerItemDecoration.VERTICAL, which draws a divider between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        blogAdapter = new BlogPostAdapter();
        recyclerView.setAdapter(blogAdapter);
        // The list sits inside the NestedScrollView, so reaching the end of the list is detected
        // from the scroll view's offset rather than from the RecyclerView.
        scrollView.setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX,
                                                           oldScrollY) -> onScrolled(layoutManager, v, scrollX,
                        scrollY, oldScrollX, oldScrollY));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the whole list fits on screen no scroll reaches the bottom, so load more here
                if (currentPage < totalPages
                        && !isLoading
                        && recyclerView.getHeight() <= scrollView.getHeight()) {
                    startLoadingNextPage();
                }
            }
        });
        // Requests page 1 together with the category list.
        loadPosts();
    }

    private void loadPosts() {
        // Categories are asked for only while the adapter has none, so once a response has
        // supplied them, later pages skip them.
        Map<String, String> params = appSession.buildRequestParams();
        if (blogAdapter.getCategories() == null) {
            params.put("requests[0]", "blog_category");
        }
        params.put("requests[blog][page]", String.valueOf(currentPage));
        apiClient.request(
                appSession.buildApiUrl(
                        "get"), params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        // For a page after the first, currentPage is rolled back so the next
                        // trigger asks for the same page again; for example, if page 3 fails,
                        // currentPage returns to 2 and the next load increments it back to 3.
                        if (currentPage == 1) {
                            findViewById(R.id.btnRetry).setVisibility(View.GONE);
                        } else {
                            currentPage--;
                        }
                        ErrorDialogHelper.showErrorDialog(context, errorMessage, false);
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (currentPage == 1) {
                            findViewById(R.id.btnRetry).setVisibility(View.GONE);
                        }
                        try {
                            JSONObject data = new JSONObject(response);
                            // A false success flag shows the server's message and adds no posts;
                            // isLoading is still cleared after this block.
                            if (data.getBoolean("success")) {
                                // When the response includes categories, they are parsed into
                                // BlogCategory objects and handed to the adapter, which stops
                                // loadPosts from requesting them again.
                                if (data.has("blog_category")) {
                                    ArrayList<BlogCategory> categories =
                                            new ArrayList<>();
                                    JSONObject category = data.getJSONObject("blog_category");
                                    JSONArray categoryData =
                                            category.getJSONArray("results");
                                    for (int i = 0; i < categoryData.length(); i++) {
                                        JSONObject item = categoryData.getJSONObject(i);
                                        BlogCategory bc = new BlogCategory();
                                        bc.setId(item.getInt(
                                                "id"));
                                        bc.setName(item.getString(
                                                "name"));
                                        bc.setSlug(item.getString(
                                                "slug"));
                                        bc.setTotalPosts(item.getInt(
                                                "total_posts"));
                                        categories.add(bc);
                                    }
                                    blogAdapter.setCategories(categories);
                                }
                                JSONObject blog = data.getJSONObject("blog");
                                // Refreshed from every page response, so the paging limit follows
                                // the server's latest count.
                                totalPages = blog.getInt(
                                        "pages");
                                JSONArray posts = blog.getJSONArray(
                                        "results");
                                // Posts are appended rather than replacing the list, so each page
                                // extends it. A missing field throws JSONException partway through
                                // the page, and the posts already added from that page stay in the
                                // list.
                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject row = posts.getJSONObject(i);
                                    BlogPost post = new BlogPost();
                                    post.setId(row.getInt(
                                            "id"));
                                    post.setTitle(row.getString(
                                            "title"));
                                    post.setContent(row.getString(
                                            "content"));
                                    post.setSlug(row.getString(
                                            "slug"));
                                    post.setAuthor(row.getString(
                                            "author"));
                                    post.setThumbnail(row.getString(
                                            "thumbnail"));
                                    JSONArray categories =
                                            row.getJSONArray("category");
                                    ArrayList<String> catIds =
                                            new ArrayList<>();
                                    for (int j = 0; j < categories.length(); j++) {
                                        catIds.add(categories.getString(j));
                                    }
                                    post.setCategories(catIds);
                                    post.setTotalComments(row.getInt(
                                            "total_comments"));
                                    post.setDate(row.getString(
                                            "date"));
                                    blogAdapter.addItem(post);
                                }
                            } else {
                                ErrorDialogHelper.showErrorDialog(context,
                                        data.getString("message"), false);
                            }
                        } catch (
                                JSONException e) {
                            ErrorDialogHelper.showErrorDialog(context,
                                    Objects.requireNonNull(e.getMessage()), false);
                        }
                        // Runs after a success, a false flag or a JSON parse failure, so a later
                        // scroll can trigger the next page.
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Restarting with the same intent keeps its extras but discards all in-memory paging state.
     */
    private void recreateScreen() {
        Intent intent = getIntent();
        startActivity(intent);
        finish();
    }

    /**
     * Loads the next page only when the scroll view sits exactly at its bottom offset, more pages
     * remain, and no load is running. The bottom offset is the child's height minus the viewport's
     * height; for example, a 3000 px child in a 1200 px view reaches it at scrollY 1800.
     */
    private void onScrolled(LinearLayoutManager layoutManager,
                            NestedScrollView v,
                            int scrollX,
                            int scrollY, int oldScrollX, int oldScrollY) {
        // Only react once the scroll view has reached its bottom edge
        if (scrollY
                == (v.getChildAt(0)
                .getMeasuredHeight() - v.getMeasuredHeight())) {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            if (currentPage < totalPages
                    && !isLoading
                    && firstVisiblePosition
                    <= (lastVisiblePosition + prefetchThreshold)) {
                startLoadingNextPage();
            }
        }
    }

    private void startLoadingNextPage() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        // Deferring loadNextPage through post lets this scroll callback return before the scroll
        // and the request are issued.
        progressBar.post(this::loadNextPage);
    }

    private void loadNextPage() {
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
        // The page advances here, not in the success callback, which is why onError must undo it
        // for pages after the first.
        currentPage += 1;
        loadPosts();
    }
}
