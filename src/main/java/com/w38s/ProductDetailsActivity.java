/*
 * Shows one product's details screen. It accepts either a full product object or only an id from
 * the launching intent. It fills the header, price, favorite star and order button from the
 * product, then asks the server for images, shipping city, sales counts and the description. When
 * only an id is given, the views wait for the reply to build the product. Two bottom sheets list
 * reviews or past transactions page by page; they share the page, pages, loading and view fields,
 * which each sheet resets when it opens.
 */
package com.w38s;

import app.config.Review;
import app.config.ListItem;
import app.config.MenuEntry;
import app.config.Product;

import app.dialog.CheckoutController;

import app.data.ApiClient;
import app.data.DatabaseHelper;
import app.data.ToastUtil;
import app.data.WebAppBridge;

import app.carousel.CarouselAlignment;
import app.carousel.IndicatorAnimation;

import com.google.android.material.color.MaterialColors;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.w38s.carouselview.CarouselView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.adapter.ReviewAdapter;
import app.ui.adapter.StatusTimelineAdapter;

/**
 * Inherits the contact picker and setTextKeepingCursor, which TransactionCallback calls on this
 * activity when filling checkout fields.
 */
public class ProductDetailsActivity extends ContactPickerActivity {

    /**
     * Mirrors whether a favorites row exists for this voucher id; read once in setupViews and
     * flipped by each star tap.
     */
    private boolean isFavorite;
    /**
     * Counts come from the details reply; while a count is zero, tapping its summary row opens no
     * sheet.
     */
    private int totalTransactions = 0;
    private int totalReviews = 0;

    /**
     * Page count from the last list reply; it is reset to zero on opening a sheet, so no further
     * page is requested before the first reply arrives.
     */
    private int pages;
    /**
     * True while a list page request is in flight, so further scroll events cannot start a second
     * request.
     */
    private boolean loading;
    /**
     * Scratch values of the end-of-list check: firstVisiblePosition holds the adapter's item count
     * and lastVisiblePosition the last visible index.
     */
    private int lastVisiblePosition;
    private int firstVisiblePosition;

    /**
     * Null until known, either from the intent extra or from the details reply.
     */
    Product product;
    ListItem provider;
    WebView webView;
    /**
     * Both come from intent extras (null when absent) and are handed to the checkout dialog
     * unchanged.
     */
    String phoneNumber;
    String customerId;
    /**
     * Display size; its width sets the height of the image slider and of each carousel image.
     */
    Point screenSize;

    ApiClient apiClient;
    CarouselView carouselView;
    NestedScrollView nestedScrollView;
    BottomSheetDialog bottomSheet;
    ReviewAdapter reviewAdapter;
    StatusTimelineAdapter transactionAdapter;
    RecyclerView recyclerView;
    RelativeLayout progressContainer;
    ProgressBar progressBar;
    /**
     * Page number for the open sheet, starting at defaultValue and raised by one per
     * scroll-triggered load.
     */
    private int page;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same fade as on entry in onCreate, applied when leaving.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public ProductDetailsActivity() {
        // First page number given to each newly opened sheet.
        defaultValue = 1;
    }

    private final int defaultValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bridge passed to loadHtmlContent whenever description HTML is shown in the WebView.
        lockHelper = new WebAppBridge(this);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_product_details);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        customerId = getIntent().getStringExtra("customerId");
        apiClient = new ApiClient(this);
        carouselView = findViewById(R.id.carouselView);
        webView = findViewById(R.id.webView);
        webView.getSettings().setUserAgentString("WebView");
        // Links tapped inside the description go to appSession.openLink; returning true stops the
        // WebView from navigating itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                appSession.openLink(url);
                return true;
            }
        });
        // The summary hides when sales_summary is false; hide_testimonial is only checked when the
        // summary stays visible, and then hides just the review count.
        if (!(boolean) appSession.getConfigValue("sales_summary", Boolean.TRUE)) {
            findViewById(R.id.summaryLayout).setVisibility(View.GONE);
        } else if ((boolean) appSession.getConfigValue("hide_testimonial", Boolean.FALSE)) {
            findViewById(R.id.reviewCountLayout).setVisibility(View.GONE);
        }
        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        LinearLayout layoutSliderImage = findViewById(R.id.sliderLayout);
        if (appSession.isDarkMode()) {
            layoutSliderImage.setBackgroundColor(MaterialColors.getColor(context, R.attr.colorOnBackground, Color.BLACK));
            // Lets the WebView darken the description HTML on Android 10 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) webView.setForceDarkAllowed(true);
        }
        // Makes the slider nearly square: a 1080 px wide screen gives a 1079 px tall slider.
        layoutSliderImage.getLayoutParams().height = screenSize.x - 1;
        int productId;
        // With a product object the views are filled now; otherwise a nonzero id extra is required
        // and the views wait for the server reply.
        if (getIntent().getSerializableExtra("productModel") == null) {
            if (getIntent().getIntExtra("id", 0) == 0) {
                ToastUtil.makeToast(context, getString(R.string.invalid_data), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                // Closes the screen; the return skips the details request.
                onBackPressed();
                return;
            }
            productId = getIntent().getIntExtra("id", 0);
        } else {
            product = (Product) getIntent().getSerializableExtra("productModel");
            setupViews();
            productId = product.getId();
        }
        // Runs in both cases, including when a product was passed, to fetch images, counts and a
        // fresh description.
        loadProductDetails(productId);
    }

    /**
     * Fills the static views from product, so product must be set first; called from onCreate or
     * from the first successful details reply. Ends early and closes the screen when appSession
     * knows no product group for this product.
     */
    private void setupViews() {
        provider = appSession.findProduct(product.getProductId());
        if (provider == null) {
            onBackPressed();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(product.getName());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        // A description cached on an earlier visit is shown at once; the details reply only fills
        // the card later if it is still hidden.
        final String description = appSession.getVoucherDescription(product.getProductId(), product.getId());
        if (description != null && !description.isEmpty()) {
            findViewById(R.id.descriptionCardView).setVisibility(View.VISIBLE);
            appSession.loadHtmlContent(this, webView, description, lockHelper);
        }
        // This handle stays referenced by the star's click listener, which also writes through it.
        final SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
        // Counts rows whose voucher_id equals this product's id; any nonzero count marks it as a
        // favorite.
        isFavorite = DatabaseUtils.queryNumEntries(db, "favorites", "voucher_id=" + product.getId(), null) != 0;
        ImageButton favoriteButton = findViewById(R.id.favoriteButton);
        if (isFavorite) {
            favoriteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_star_24));
        }
        // The listener reuses the handle above instead of opening a new database.
        favoriteButton.setOnClickListener(view -> onFavoriteClicked(db, favoriteButton, view));
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsingToolbar);
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbar.setCollapsedTitleTypeface(getCustomTypeface());
        collapsingToolbar.setExpandedTitleTypeface(getCustomTypeface());
        TextView productListTextView = findViewById(R.id.productListTextView);
        // Tapping this row opens the full list for the product group.
        productListTextView.setText(appSession.findProduct(product.getProductId()).getName());
        ((RelativeLayout) productListTextView.getParent()).setOnClickListener(this::openProductList);
        ((TextView) findViewById(R.id.providerNameTextView)).setText(product.getProviderName());
        ((TextView) findViewById(R.id.productNameTextView)).setText(product.getName());
        ((TextView) findViewById(R.id.productPriceTextView)).setText(product.getPriceStr());
        ((TextView) findViewById(R.id.productUnitPriceTextView)).setText(product.getPriceStr());
        // Weight appears only for shippable products: under 1000 it is shown in grams, otherwise
        // in kilograms to one decimal, so 1250 reads 1.3 kg.
        if (product.getShipping() != 0) {
            TextView productWeightTextView = findViewById(R.id.productWeightTextView);
            if (product.getWeight() < 1000) {
                productWeightTextView.setText(product.getWeight() + " gr");
            } else {
                productWeightTextView.setText(roundToOneDecimal(product.getWeight() / 1000.0) + " kg");
            }
            productWeightTextView.setVisibility(View.VISIBLE);
        }
        if (provider != null) {
            TextView listProviderTextView = findViewById(R.id.listProviderTextView);
            listProviderTextView.setText(provider.getProviderLabel());
            ((RelativeLayout) listProviderTextView.getParent()).setOnClickListener(this::openProviderProducts);
        }
        MaterialButton orderButton = findViewById(R.id.orderButton);
        // The first match decides the label: product id prefix rental or sewa, then donasi, then
        // lower-cased name prefix cek or bayar; with no match the button keeps the text it had.
        if (product.getProductId().startsWith("rental") || product.getProductId().startsWith("sewa")) {
            orderButton.setText(R.string.rental);
        } else if (product.getProductId().startsWith("donasi")) {
            orderButton.setText(R.string.donation);
        } else if (product.getName().toLowerCase().startsWith("cek")) {
            orderButton.setText(R.string.check);
        } else if (product.getName().toLowerCase().startsWith("bayar")) {
            orderButton.setText(R.string.pay);
        }
        orderButton.setOnClickListener(v -> showOrderDialog(v));
        // Both rows open their sheet only after the details reply has set a nonzero count.
        findViewById(R.id.transactionCountLayout).setOnClickListener(v -> onTransactionCountClicked(v));
        findViewById(R.id.reviewCountLayout).setOnClickListener(v -> onReviewCountClicked(v));
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Toggles favorite state, the database row and the star icon together, then confirms with a
     * toast.
     */
    private void onFavoriteClicked(SQLiteDatabase db, ImageButton favoriteButton, View view) {
        if (isFavorite) {
            isFavorite = false;
            // Removes every row with this voucher id, duplicates included.
            db.delete("favorites", "voucher_id=" + product.getId(), null);
            favoriteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_star_border_24));
            ToastUtil.makeToast(view.getContext(), view.getContext().getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
        } else {
            isFavorite = true;
            ContentValues contentValues = new ContentValues();
            // The row stores product, provider and voucher ids, so it identifies the voucher
            // together with its groups.
            contentValues.put("product_id", product.getProductId());
            contentValues.put("provider_id", product.getProviderId());
            contentValues.put("voucher_id", product.getId());
            db.insert("favorites", null, contentValues);
            favoriteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_star_24));
            ToastUtil.makeToast(view.getContext(), view.getContext().getString(R.string.added_to_favorites), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
        }
    }

    /**
     * Opens the order list filtered by product group only; openProviderProducts adds provider_id
     * to narrow it to one provider.
     */
    private void openProductList(View v) {
        Intent productListIntent = appSession.newOrderIntent();
        productListIntent.putExtra("product_id", product.getProductId());
        startActivity(productListIntent);
    }

    private void openProviderProducts(View v) {
        Intent productsIntent = appSession.newOrderIntent();
        productsIntent.putExtra("product_id", product.getProductId());
        productsIntent.putExtra("provider_id", product.getProviderId());
        startActivity(productsIntent);
    }

    /**
     * Starts checkout for this product with the customerId and phoneNumber extras;
     * TransactionCallback receives the dialog's events.
     */
    private void showOrderDialog(View view) {
        CheckoutController orderDialog = new CheckoutController(this);
        orderDialog.setCheckoutItem(product);
        orderDialog.setBuyerName(customerId);
        orderDialog.setEmail(phoneNumber);
        orderDialog.setCheckoutListener(new TransactionCallback(this));
        orderDialog.startCheckout();
    }

    /**
     * The count is zero until the details reply sets it, so an early tap does nothing.
     */
    private void onTransactionCountClicked(View view) {
        if (totalTransactions != 0) {
            showTransactionsSheet();
        }
    }

    private void onReviewCountClicked(View view) {
        if (totalReviews != 0) {
            showReviewsSheet();
        }
    }

    /**
     * Fetches one product by id through the shared get endpoint and updates the screen. The reply
     * has a top-level success flag and a product_details block with its own flag; if either is
     * false the server message is shown and the screen closes, while unparsable JSON only shows a
     * toast and the screen stays open.
     */
    private void loadProductDetails(final int productId) {
        Map<String, String> queries = appSession.buildRequestParams();
        queries.put("requests[product_details][id]", String.valueOf(productId));
        new ApiClient(this).request(appSession.buildApiUrl("get"), queries, new ApiClient.ApiCallback() {

            // Binds the carousel slot at position to the image URL at the same index, sized like
            // the slider; a bad index falls back to the error drawable.
            private void loadImage(JSONArray images, View itemView, int position) {
                ImageView imageView = itemView.findViewById(R.id.carouselImageView);
                imageView.getLayoutParams().height = screenSize.x - 1;
                try {
                    // Picasso shows the placeholder while loading and the notification icon if the
                    // load fails.
                    RequestCreator creator = Picasso.get().load(appSession.ensureAbsoluteUrl(images.getString(position)));
                    creator.placeholder(R.drawable.image_holder_placeholder);
                    creator.error(R.drawable.ic_stat_notification);
                    creator.into(imageView);
                } catch (JSONException e) {
                    imageView.setImageResource(R.drawable.ic_stat_notification);
                }
            }

            @Override
            public void onError(String message) {
                // The spinner is hidden on both outcomes.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                ToastUtil.makeToast(context, message, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            }

            @Override
            public void onSuccess(String message) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                try {
                    JSONObject jsonResponse = new JSONObject(message);
                    if (jsonResponse.getBoolean("success")) {
                        if (jsonResponse.getJSONObject("product_details").getBoolean("success")) {
                            JSONObject productObject = jsonResponse.getJSONObject("product_details").getJSONObject("results");
                            // Only when the screen started from an id; a product passed in the
                            // intent is not rebuilt from the reply.
                            if (product == null) {
                                product = Product.fromJson(context, productObject);
                                setupViews();
                            }
                            // The shipping row appears only for a nonempty city, which replaces
                            // {CITY} in the label text.
                            if (!productObject.getString("shipping_from").isEmpty()) {
                                TextView labelShipping = findViewById(R.id.listProviderShippingLabel);
                                labelShipping.setText(getString(R.string.lbl_provider_shipping).replace("{CITY}", productObject.getString("shipping_from")));
                                ((RelativeLayout) labelShipping.getParent()).setVisibility(View.VISIBLE);
                            }
                            JSONArray images = productObject.getJSONArray("images");
                            // The carousel shows only if image display is on and at least one URL
                            // arrived; slots load their images lazily through loadImage.
                            if (appSession.isProductImageShown() && images.length() > 0) {
                                carouselView.setSize(images.length());
                                carouselView.setResource(R.layout.item_carousel);
                                carouselView.setAutoPlay(false);
                                carouselView.setIndicatorHidden(true);
                                carouselView.setIndicatorAnimationType(IndicatorAnimation.THIN_WORM);
                                carouselView.setCarouselOffset(CarouselAlignment.CENTER);
                                carouselView.setCarouselViewListener((itemView, position) -> loadImage(images, itemView, position));
                                carouselView.show();
                                carouselView.setVisibility(View.VISIBLE);
                            }
                            // These counts gate the two sheets and fill the summary.
                            totalTransactions = productObject.getInt("total_transactions");
                            totalReviews = productObject.getInt("total_reviews");
                            ((TextView) findViewById(R.id.summaryTransactionsTextView)).setText(String.valueOf(totalTransactions));
                            ((TextView) findViewById(R.id.summaryReviewsTextView)).setText(String.valueOf(totalReviews));
                            // A nonempty description is cached under this product id for later
                            // visits, and rendered only if the card is still hidden, so a cached
                            // copy already shown is not loaded twice.
                            if (!productObject.getString("description").isEmpty()) {
                                Map<String, String> productDescriptions = new HashMap<>();
                                productDescriptions.put(String.valueOf(productId), productObject.getString("description"));
                                appSession.saveVouchersDescription(productDescriptions);
                                LinearLayout descriptionCardView = findViewById(R.id.descriptionCardView);
                                if (descriptionCardView.getVisibility() == View.GONE) {
                                    descriptionCardView.setVisibility(View.VISIBLE);
                                    appSession.loadHtmlContent(ProductDetailsActivity.this, webView, productObject.getString("description"), lockHelper);
                                }
                            }
                        } else {
                            ToastUtil.makeToast(context, jsonResponse.getJSONObject("product_details").getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                            onBackPressed();
                        }
                    } else {
                        ToastUtil.makeToast(context, jsonResponse.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                }
            }
        });
    }

    /**
     * Stores the image setting as on and relaunches with the same intent plus an empty animation
     * extra; finishing this instance makes the screen rebuild under the new setting. Returning
     * true consumes the click.
     */
    private boolean enableCompactMode(MenuItem menu) {
        appSession.setShowProductImage(true);
        Intent intent = getIntent();
        intent.putExtra("animation", "");
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Same relaunch as enableCompactMode, but stores the image setting as off.
     */
    private boolean disableCompactMode(MenuItem item) {
        appSession.setShowProductImage(false);
        Intent intent = getIntent();
        intent.putExtra("animation", "");
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Sets loading before anything else so further scroll events queue no request; the posted call
     * runs after the spinner has become visible.
     */
    private void requestMoreReviews() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.post(() -> loadMoreReviews());
    }

    private void requestMoreTransactions() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.post(() -> loadMoreTransactions());
    }

    /**
     * Scrolls to the end so the spinner below the list shows, then asks for the next page; a
     * failed request lowers page again in onError.
     */
    private void loadMoreTransactions() {
        nestedScrollView.fullScroll(View.FOCUS_DOWN);
        page++;
        loadTransactions();
    }

    private void loadMoreReviews() {
        nestedScrollView.fullScroll(View.FOCUS_DOWN);
        page++;
        loadReviews();
    }

    /**
     * Loads one page of this product's transactions into transactionAdapter. For page 1 either
     * outcome hides the full-sheet progress container; loading is cleared after every reply, also
     * after a server error message or bad JSON.
     */
    private void loadTransactions() {
        this.loading = true;
        Map<String, String> queries = appSession.buildRequestParams();
        queries.put("requests[voucher_transactions][id]", String.valueOf(product.getId()));
        queries.put("requests[voucher_transactions][page]", String.valueOf(this.page));
        apiClient.request(appSession.buildApiUrl("get"), queries, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String message) {
                if (page == 1) {
                    progressContainer.setVisibility(View.GONE);
                }
                try {
                    JSONObject response = new JSONObject(message);
                    if (response.getBoolean("success")) {
                        JSONArray transactions = response.getJSONObject("voucher_transactions").getJSONArray("results");
                        // Total page count, checked by the scroll listeners before they request
                        // more.
                        pages = response.getJSONObject("voucher_transactions").getInt("pages");
                        for (int i = 0; i < transactions.length(); i++) {
                            JSONObject transaction = transactions.getJSONObject(i);
                            // Fields map onto the MenuEntry: is_user to enabled, name to title,
                            // phone to subtitle, customer_id to label and date to the icon URL
                            // field.
                            MenuEntry item = new MenuEntry();
                            item.setEnabled(transaction.getBoolean("is_user"));
                            item.setTitle(transaction.getString("name"));
                            item.setSubtitle(transaction.getString("phone"));
                            item.setLabel(transaction.getString("customer_id"));
                            item.setIconUrl(transaction.getString("date"));
                            transactionAdapter.addItem(item);
                        }
                    } else {
                        ToastUtil.makeToast(context, response.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                    }

                } catch (JSONException e) {
                    ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (page == 1) {
                    progressContainer.setVisibility(View.GONE);
                } else {
                    // The failed page is asked for again on the next scroll.
                    page--;
                }
                ToastUtil.makeToast(context, message, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            }
        });
    }

    /**
     * Same paging as loadTransactions, but for reviews, appending to reviewAdapter.
     */
    private void loadReviews() {
        loading = true;
        Map<String, String> queries = appSession.buildRequestParams();
        queries.put("requests[voucher_reviews][id]", String.valueOf(product.getId()));
        queries.put("requests[voucher_reviews][page]", String.valueOf(page));
        apiClient.request(appSession.buildApiUrl("get"), queries, new ApiClient.ApiCallback() {

            @Override
            public void onError(String message) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (page == 1) {
                    progressContainer.setVisibility(View.GONE);
                } else {
                    // The failed page is asked for again on the next scroll.
                    page--;
                }
                ToastUtil.makeToast(context, message, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            }

            @Override
            public void onSuccess(String message) {
                if (page == 1) {
                    progressContainer.setVisibility(View.GONE);
                }
                try {
                    JSONObject response = new JSONObject(message);
                    if (response.getBoolean("success")) {
                        JSONArray reviews = response.getJSONObject("voucher_reviews").getJSONArray("results");
                        pages = response.getJSONObject("voucher_reviews").getInt("pages");
                        for (int i = 0; i < reviews.length(); i++) {
                            JSONObject review = reviews.getJSONObject(i);
                            // Each review key fills the Review field of the same name.
                            Review item = new Review();
                            item.setUser(review.getBoolean("is_user"));
                            item.setName(review.getString("name"));
                            item.setPhone(review.getString("phone"));
                            item.setMessage(review.getString("message"));
                            item.setDate(review.getString("date"));
                            reviewAdapter.addItem(item);
                        }
                    } else {
                        ToastUtil.makeToast(context, response.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                    }

                } catch (JSONException e) {
                    ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rounds to one decimal place: 1.25 times 10 is 12.5, which rounds to 13, giving 1.3.
     */
    private double roundToOneDecimal(double value) {
        double factor = (long) Math.pow(10.0, 1);
        return Math.round(value * factor) / factor;
    }

    /**
     * Opens the reviews sheet. Paging state is reset first because the transactions sheet uses the
     * same fields. The first page is requested before the sheet shows, and the progress container
     * covers the sheet until that reply.
     */
    private void showReviewsSheet() {
        page = defaultValue;
        loading = false;
        pages = 0;
        firstVisiblePosition = 0;
        lastVisiblePosition = 0;
        View bottomView = View.inflate(context, R.layout.bottom_sheet_reviews, null);
        progressContainer = bottomView.findViewById(R.id.progressContainer);
        progressBar = bottomView.findViewById(R.id.progressBar);
        recyclerView = bottomView.findViewById(R.id.reviewsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        reviewAdapter = new ReviewAdapter();
        recyclerView.setAdapter(reviewAdapter);
        loadReviews();
        bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(bottomView);
        bottomSheet.setCancelable(true);
        bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    // Peek height equals the whole content height, so the sheet opens fully
                    // expanded rather than part way.
                    behavior.setPeekHeight(bottomView.getHeight());
                }
                // Looked up in onShow; the onScrolled check below also reads this field.
                nestedScrollView = bottomView.findViewById(R.id.reviewScrollView);
                nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> loadMoreIfAtBottom(layoutManager, v, scrollX, scrollY, oldScrollX, oldScrollY));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // When the list is no taller than the scroll view it cannot scroll to an
                        // end, so the next page is requested directly.
                        if (page < pages && !loading && recyclerView.getHeight() <= nestedScrollView.getHeight()) {
                            requestMoreReviews();
                        }
                    }
                });
                // The close button only dismisses the sheet; paging state is reset on the next
                // open.
                bottomView.findViewById(R.id.commentCloseButton).setOnClickListener(v -> dismissSheet(v));
            }

            private void dismissSheet(View view) {
                bottomSheet.dismiss();
            }

            // Requests the next page once the sheet is scrolled to its end
            private void loadMoreIfAtBottom(LinearLayoutManager layoutManager, NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = v.getChildAt(0);
                // The end is reached when scrollY equals child height minus viewport height: a
                // 2400 px list in a 1600 px view reaches it at 800.
                if (scrollY == (view.getMeasuredHeight() - v.getMeasuredHeight())) {
                    firstVisiblePosition = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Item count not above last visible index plus one means the last item is on
                    // screen: with 20 items and index 19 visible, 20 <= 20 passes.
                    if (page < pages && !loading && firstVisiblePosition <= lastVisiblePosition + 1) {
                        requestMoreReviews();
                    }
                }
            }
        });
        bottomSheet.show();
    }

    /**
     * Opens the transactions sheet with the same reset, first-page request and two scroll triggers
     * as showReviewsSheet; its layout uses the same view ids.
     */
    private void showTransactionsSheet() {
        page = defaultValue;
        loading = false;
        pages = 0;
        firstVisiblePosition = 0;
        lastVisiblePosition = 0;
        View bottomView = View.inflate(context, R.layout.bottom_sheet_transactions, null);
        progressContainer = bottomView.findViewById(R.id.progressContainer);
        progressBar = bottomView.findViewById(R.id.progressBar);
        recyclerView = bottomView.findViewById(R.id.reviewsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        transactionAdapter = new StatusTimelineAdapter();
        recyclerView.setAdapter(transactionAdapter);
        // Starts page 1 before the sheet is shown.
        loadTransactions();
        bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(bottomView);
        bottomSheet.setCancelable(true);
        bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setPeekHeight(bottomView.getHeight());
                }
                nestedScrollView = bottomView.findViewById(R.id.reviewScrollView);
                nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> loadMoreIfAtBottom(layoutManager, v, scrollX, scrollY, oldScrollX, oldScrollY));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Same short-list trigger as in the reviews sheet, asking for
                        // transactions.
                        if (page < pages && !loading && recyclerView.getHeight() <= nestedScrollView.getHeight()) {
                            requestMoreTransactions();
                        }
                    }
                });
                bottomView.findViewById(R.id.commentCloseButton).setOnClickListener(v -> dismissSheet(v));
            }

            private void dismissSheet(View view) {
                bottomSheet.dismiss();
            }

            // Requests the next page once the sheet is scrolled to its end
            private void loadMoreIfAtBottom(LinearLayoutManager layoutManager, NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = v.getChildAt(0);
                if (scrollY == (view.getMeasuredHeight() - v.getMeasuredHeight())) {
                    firstVisiblePosition = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Same last-item test as in the reviews sheet.
                    if (page < pages && !loading && firstVisiblePosition <= lastVisiblePosition + 1) {
                        requestMoreTransactions();
                    }
                }
            }
        });
        bottomSheet.show();
    }

    /**
     * The toggle appears only when appSession allows it. With images shown it reads show_more and
     * calls disableCompactMode; otherwise it reads show_less and calls enableCompactMode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (appSession.isProductImageButtonShown()) {
            MenuItem menuItem;
            if (appSession.isProductImageShown()) {
                menuItem = menu.add(getString(R.string.show_more));
                menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                menuItem.setOnMenuItemClickListener(this::disableCompactMode);
            } else {
                menuItem = menu.add(getString(R.string.show_less));
                menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                menuItem.setOnMenuItemClickListener(this::enableCompactMode);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
}
