/*
 * Shows one blog post, selected by an "id" or "slug" intent extra, by requesting it together with
 * the category list from the "get" endpoint. onCreate sets a provisional toolbar title and
 * subtitle from the "title", "author" and "date" extras, then loadPost sends the request. On
 * success with exactly one result, loadPost fills the post and categories fields and calls
 * populatePost; otherwise it shows a toast and goes back. populatePost reveals the content,
 * renders the post HTML into a WebView through appSession, and adds a tag button for each of the
 * post's categories found in the fetched list. Tapping a tag opens BlogActivity with a "category"
 * extra and finishes this screen.
 */
package com.w38s;

import app.config.BlogCategory;
import app.config.BlogPost;
import app.data.ApiClient;
import app.data.ToastUtil;
import app.data.WebAppBridge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogSinglePostActivity
        extends BaseActivity {
    /**
     * Plays a slide-out exit animation. The goBack handler and every failure path in onCreate and
     * loadPost leave through this override.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_animation_enter,
                R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any content loads; populatePost passes it to appSession.loadHtmlContent
        // together with the post HTML.
        lockHelper = new WebAppBridge(this);
        setContentView(R.layout.activity_blog_post);
        // The slide-in entry here mirrors the slide-out played in onBackPressed.
        overridePendingTransition(R.anim.slide_in,
                R.anim.no_animation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::goBack);
        Intent intent = getIntent();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The extras give the toolbar text while the request runs; populatePost later replaces
            // both title and subtitle with the loaded post's values.
            if (intent.getStringExtra(
                    "title")
                    != null) {
                getSupportActionBar().setTitle(intent.getStringExtra(
                        "title"));
            } else {
                getSupportActionBar().setTitle(R.string.blog);
            }
            if (intent.getStringExtra(
                    "author")
                    != null
                    && intent.getStringExtra(
                    "date") != null) {
                // The blog_sub_author string's {AUTHOR} and {DATE} placeholders are replaced with
                // the extras; requireNonNull cannot trip here because both extras were just
                // checked for null.
                getSupportActionBar().setSubtitle(getResources()
                        .getString(R.string.blog_sub_author)
                        .replace("{AUTHOR}",
                                Objects.requireNonNull(
                                        intent.getStringExtra(
                                                "author")))
                        .replace("{DATE}",
                                Objects.requireNonNull(
                                        intent.getStringExtra(
                                                "date"))));
            } else {
                getSupportActionBar().setSubtitle(R.string.blog);
            }
        }
        // The lookup defaults to id. An id extra of 0 counts as absent, so slug is tried next;
        // with neither, the screen shows "post not found" and closes.
        String requestByField = "id";
        String requestByValue = "";
        if (intent.getIntExtra("id", 0)
                != 0) {
            requestByValue = String.valueOf(
                    intent.getIntExtra("id", 0));
        } else if (intent.getStringExtra(
                "slug")
                != null) {
            requestByField = "slug";
            requestByValue = intent.getStringExtra("slug");
        } else {
            ToastUtil.makeToast(context,
                            getResources().getString(R.string.post_not_found), Toast.LENGTH_SHORT,
                            ToastUtil.TYPE_ERROR)
                    .show();
            onBackPressed();
            // Returning stops loadPost from running after the screen has started to close.
            return;
        }
        loadPost(requestByValue, requestByField);
    }

    private void loadPost(String requestBy, String requestField) {
        Map<String, String> params = appSession.buildRequestParams();
        // Categories are requested on every load because populatePost needs them to name the tag
        // buttons.
        params.put("requests[0]", "blog_category");
        // Only the field "slug" selects the slug key; any other value sends the lookup as an id.
        params.put(
                requestField.equals("slug") ? "requests[blog][slug]" : "requests[blog][id]",
                requestBy);
        new ApiClient(this).request(
                appSession.buildApiUrl(
                        "get"),
                params,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        ToastUtil.makeToast(context, errorMessage, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR)
                                .show();
                        onBackPressed();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getBoolean("success")) {
                                if (data.has("blog_category")) {
                                    JSONObject category = data.getJSONObject("blog_category");
                                    JSONArray categoryData =
                                            category.getJSONArray("results");
                                    // The categories field is assigned only when the response
                                    // includes blog_category.
                                    categories = new ArrayList<>();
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
                                }
                                JSONObject blog = data.getJSONObject("blog");
                                JSONArray posts = blog.getJSONArray(
                                        "results");
                                // Exactly one result counts as found; zero or several results fall
                                // through to the "post not found" toast.
                                if (posts.length()
                                        == 1) {
                                    JSONObject row = posts.getJSONObject(0);
                                    post = new BlogPost();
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
                                    JSONArray catIds =
                                            row.getJSONArray("category");
                                    ArrayList<String> categoriesIds =
                                            new ArrayList<>();
                                    for (int j = 0; j < catIds.length(); j++) {
                                        categoriesIds.add(catIds.getString(j));
                                    }
                                    post.setCategories(categoriesIds);
                                    post.setTotalComments(row.getInt(
                                            "total_comments"));
                                    post.setDate(row.getString(
                                            "date"));
                                    // Runs once post and categories are filled; the return skips
                                    // the "not found" path below.
                                    populatePost();
                                    return;
                                }
                                ToastUtil
                                        .makeToast(
                                                context,
                                                getResources().getString(R.string.post_not_found),
                                                Toast.LENGTH_SHORT,
                                                ToastUtil.TYPE_ERROR)
                                        .show();
                                onBackPressed();
                            } else {
                                ToastUtil
                                        .makeToast(
                                                context,
                                                data.getString(
                                                        "message"),
                                                Toast.LENGTH_SHORT,
                                                ToastUtil.TYPE_ERROR)
                                        .show();
                                onBackPressed();
                            }
                        } catch (
                                JSONException e) {
                            // A JSON parse failure shows the exception's message in an error toast
                            // and closes the screen.
                            ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR)
                                    .show();
                            onBackPressed();
                        }
                    }
                });
    }

    private void populatePost() {
        View pbLoad = findViewById(R.id.pbLoad);
        // Slides the loading indicator down by its own height over 600 ms. The content wrapper is
        // shown, and the indicator removed, only when that animation ends.
        pbLoad.animate().translationY(pbLoad.getHeight()).setDuration(600).alpha(1).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        findViewById(R.id.lyWrap)
                                .setVisibility(View.VISIBLE);
                        pbLoad.setVisibility(View.GONE);
                    }
                });
        // categoryIds matches categories index for index, so indexOf on one of the post's category
        // ids gives the matching category's position. For example, categories with ids 4 and 9
        // yield ["4", "9"], and a post category "9" maps to offset 1.
        categoryIds = new ArrayList<>();
        for (
                int i = 0; i
                < categories.size(); i++) {
            categoryIds
                    .add(String.valueOf(categories.get(
                            i).getId()));
        }
        // Replaces the provisional toolbar text from the extras with the loaded post's title,
        // author and date.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(post.getTitle());
            getSupportActionBar().setSubtitle(getResources()
                    .getString(R.string.blog_sub_author)
                    .replace("{AUTHOR}", post.getAuthor())
                    .replace("{DATE}", post.getDate()));
        }
        WebView wv = findViewById(R.id.blog_content);
        wv.setWebViewClient(
                new WebViewClient() {
                    // Each URL the page tries to navigate to goes to appSession.openLink;
                    // returning true keeps the WebView from loading it itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        appSession.openLink(url);
                        return true;
                    }
                });
        appSession.loadHtmlContent(this,
                wv, post.getContent(), lockHelper);
        LinearLayout wrapper = findViewById(R.id.ly_categories);
        // A post with no categories gets a single "uncategorized" tag.
        if (post.getCategories().isEmpty()) {
            MaterialButton button =
                    (MaterialButton) View.inflate(context, R.layout.btn_tag,
                            null);
            button.setText(R.string.uncategorized);
            button.setOnClickListener(this::openUncategorizedBlog);
            wrapper.addView(button);
        } else {
            for (int i = 0; i < post.getCategories().size(); i++) {
                int offset = categoryIds
                        .indexOf(post.getCategories()
                                .get(i));
                // Post categories whose ids are missing from the fetched list get no button.
                if (offset >= 0) {
                    MaterialButton button =
                            (MaterialButton) View.inflate(context, R.layout.btn_tag,
                                    null);
                    button.setText(categories
                            .get(offset).getName());
                    // The click passes the index into categories, and openCategoryBlog reads that
                    // category's slug.
                    button.setOnClickListener(v -> openCategoryBlog(offset,
                            v));
                    wrapper.addView(button);
                }
            }
        }
    }

    /**
     * Opens the blog list with category "uncategorized"; finishing this screen means back from the
     * list does not return here.
     */
    private void openUncategorizedBlog(View v) {
        Intent intent = new Intent(context, BlogActivity.class);
        intent.putExtra("category", "uncategorized");
        startActivity(intent);
        finish();
    }

    /**
     * The index i points into categories and picks the slug sent as the "category" extra.
     */
    private void openCategoryBlog(int i, View v) {
        Intent intent = new Intent(context, BlogActivity.class);
        intent.putExtra("category",
                categories.get(i).getSlug());
        startActivity(intent);
        finish();
    }

    private void goBack(View v) {
        onBackPressed();
    }

    /**
     * post and categories are filled by loadPost's success callback; categoryIds is rebuilt in
     * each populatePost call.
     */
    BlogPost post;
    ArrayList<BlogCategory> categories;
    ArrayList<String> categoryIds;
}
