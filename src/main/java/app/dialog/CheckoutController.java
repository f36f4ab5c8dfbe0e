/*
 * Runs a multi-step checkout in one bottom sheet. startCheckout looks at the controller's fields
 * (a pending coupon request, saved addresses, quantity range, contact data and chosen address) and
 * shows the first sheet still needed. Each step stores its answer and hands off to a fresh
 * controller through restartCheckout, which copies the collected state and calls startCheckout
 * again until the order summary appears. Submitting builds a request map and routes it through the
 * listener or placeOrder, with an optional PIN prompt. The request is then posted, and the
 * transaction is polled until it settles, after which its details open or the listener is told.
 * The nested PaymentPoller repeatedly queries a billing check and renders the result inside the
 * summary sheet.
 */
package app.dialog;

import app.config.AppPrefs;
import app.config.BillingInfo;
import app.config.ListItem;
import app.config.Product;
import app.config.ShippingAddress;
import app.config.PaymentMethod;
import app.config.ShippingOption;

import app.data.ApiClient;
import app.data.DatabaseHelper;
import app.data.ToastUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.w38s.R;
import com.w38s.ShippingAddressActivity;
import com.w38s.TransactionDetailsActivity;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.widget.KeyboardObserver;
import app.widget.LoadingDialog;
import app.ui.adapter.CouponAdapter;

public class CheckoutController {
    /**
     * Shared helper from AppPrefs.getInstance. It builds request params and API URLs, opens links,
     * formats currency and looks up product settings.
     */
    private final AppPrefs api;
    private final Activity activity;
    /**
     * Created lazily by sendOrderRequest and kept across retries. It is unregistered and set back
     * to null when a broadcast arrives without a token or when the order request fails.
     */
    private BroadcastReceiver tokenReceiver;
    /**
     * Starts as an empty string rather than null, and setCustomerId maps null to "". This lets
     * startCheckout call isEmpty() without a null check.
     */
    private String customerId = "";
    /**
     * The popup created last, either the shipping-option list or the payment chooser. A tap on a
     * row dismisses whichever popup is stored here.
     */
    private AlertDialog dialog;
    /**
     * Ticks pollCount once a second while a placed order's transaction is being polled.
     * openTransactionDetails and the timeout path in pollTransaction cancel it.
     */
    private Timer pollTimer;
    private int pollCount = 0;
    /**
     * pollTransaction keeps re-requesting an in-process inquiry transaction only while pollCount
     * is below this bound.
     */
    private final int maxPolls = 10;
    private Drawable icon;
    private Product checkoutItem;
    private ShippingAddress shippingAddress;
    /**
     * Zero means no quantity has been picked. Every request sends "1" in that case, and
     * startCheckout treats 0 as below any minimum.
     */
    private int quantity;
    private ShippingOption shippingOption;
    /**
     * Set through setPhone, which strips formatting. It is sent as "phone" and prefilled into
     * coupon and billing-check requests.
     */
    private String phone = "";
    private String buyerName;
    private String buyerEmail;
    /**
     * The single sheet of this controller. Each show method replaces its content view and show
     * listener, and startCheckout shows it.
     */
    BottomSheetDialog sheet;
    /**
     * Built once on first order submission and reused, so a re-dispatch after a token broadcast
     * does not stack dialogs.
     */
    private LoadingDialog loadingDialog;
    /**
     * The coupon chosen from the list or typed by hand. When set, its code and ref id go into the
     * submitted order.
     */
    private CouponAdapter.Coupon coupon;
    /**
     * A one-shot flag. When true, the next startCheckout clears it and shows the coupon sheet
     * instead of the normal step.
     */
    private boolean showCouponOnStart = false;
    /**
     * When true, startCheckout never routes to the contact form, even when phone or customer id is
     * missing.
     */
    private boolean skipAddressCheck = false;
    /**
     * Product settings resolved in setCheckoutItem. They drive the labels, whether a phone is
     * required, the name hint and the input types used when cleaning ids.
     */
    private ListItem settings;
    /**
     * Read from the favorites table when the summary is built, and flipped by toggleFavorite.
     */
    private boolean isFavorite;
    private CheckoutListener checkoutListener;
    private FavoriteListener favoriteListener;
    /**
     * Payment method id sent as "payment". showOrderSummary resets it to "balance", and the
     * chooser overwrites it.
     */
    private String paymentMethod;
    /**
     * A JSONArray of rows or a String (see showProductCheck), or null. When non-null, the summary
     * shows it at once instead of polling a billing check.
     */
    private Object billingDetails;
    /**
     * Optional end icon for the name field on the contact form.
     */
    private Drawable endIcon;

    /**
     * The sheet is created here, so hideSheetIfShowing is usable before startCheckout ever runs.
     */
    public CheckoutController(Activity activity) {
        sheet = new BottomSheetDialog(activity);
        this.activity = activity;
        this.api = AppPrefs.getInstance(activity);
        quantity = 0;
    }

    /**
     * In debug mode, the first call without a "pin" key asks for a PIN. requestPin adds the key
     * and calls back in here, so the second pass reaches sendOrderRequest. Outside debug mode the
     * request goes out directly.
     */
    public void placeOrder(Map request) {
        if (api.isDebugMode() && !request.containsKey("pin")) {
            requestPin(request);
        } else {
            sendOrderRequest(request);
        }
    }

    /**
     * Accepts either a JSONArray of [name, value] rows or a String. Both shapes are handed to
     * PaymentPoller.showResults unchanged.
     */
    public void setBillingDetails(Object values){
        billingDetails = values;
    }

    public void setCustomerId(String id) {
        customerId = id == null ? "" : id;
    }

    public void setBuyerName(String name) {
        buyerName = name;
    }

    public void setEndIcon(Drawable icon){
        endIcon = icon;
    }

    public void setSkipAddressCheck(boolean val) {
        skipAddressCheck = val;
    }

    public void setFavoriteListener(FavoriteListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    public void setIcon(Drawable drawable) {
        icon = drawable;
    }

    public void setCheckoutListener(CheckoutListener checkoutListener) {
        this.checkoutListener = checkoutListener;
    }

    /**
     * A value of three or more characters keeps only its digits, so "+1 (555) 010" becomes
     * "1555010". Shorter values are kept as given, and null becomes "".
     */
    public void setPhone(String value) {
        if(value != null && value.length() >= 3) value = value.replaceAll("\\D","");
        else if(value == null) value = "";
        phone = value;
    }

    public void setEmail(String value) {
        buyerEmail = value;
    }

    /**
     * Once set, completion, errors and order submission go to this listener instead of the default
     * dialogs and activity launch.
     */
    public interface CheckoutListener {
        void onTransactionComplete(int transactionId, String data);

        void onError(String errorMessage);

        void clearNameField(TextInputEditText textInputEditText);

        void clearEmailField(TextInputEditText textInputEditText);

        /**
         * dispatchOrder hands the request here instead of calling placeOrder. With a listener set,
         * the order is sent only if the listener passes it on, for example back to placeOrder.
         */
        void onSubmitOrder(CheckoutController controller, Map request);
    }

    /**
     * Safe to call at any time, because the sheet exists from construction.
     */
    public void hideSheetIfShowing() {
        if (sheet != null && sheet.isShowing()) {
            sheet.dismiss();
        }
    }

    /**
     * When set, the order summary shows a favorite button. Each toggle reports the voucher id and
     * the new state.
     */
    public interface FavoriteListener {
        void onFavoriteToggled(int id, boolean isFavorite);
    }

    /**
     * Must be called before startCheckout. Besides storing the item, it resolves settings from the
     * item's product id, and most later steps read those settings.
     */
    public void setCheckoutItem(Product checkoutItem) {
        this.checkoutItem = checkoutItem;
        this.settings = api.findProduct(checkoutItem.getProductId());
    }

    /**
     * Adds "confirm" so that handleOrderMessage will not ask again if the server repeats the
     * message. The request is resent straight through sendOrderRequest, skipping the PIN prompt
     * and the listener.
     */
    private void confirmDuplicateOrder(Map request, DialogInterface dialogInterface, int which) {
        request.put("confirm", "1");

        sendOrderRequest(request);
    }

    /**
     * Handler for the neutral button. Closing the warning simply drops the duplicate order.
     */
    private static void ignoreDialog(DialogInterface dialogInterface, int which) {
        // do nothing
    }

    private void setShippingAddress(ShippingAddress deliveryInfo) {
        this.shippingAddress = deliveryInfo;
    }

    /**
     * Stops the poll timer and the loading dialog first, so no tick or spinner outlives the
     * checkout.
     */
    private void openTransactionDetails(int transactionId, String transactionDetails) {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Without a listener, the details screen opens with the transaction id and the optional
        // JSON, and the hosting activity finishes. With a listener, the listener receives the same
        // values instead.
        if (checkoutListener == null) {
            sheet.dismiss();

            Intent intent = new Intent(activity, TransactionDetailsActivity.class);
            intent.putExtra("id", transactionId);
            if (transactionDetails != null) {
                intent.putExtra("data", transactionDetails);
            }

            activity.startActivity(intent);
            activity.finish();
        } else {
            sheet.dismiss();

            checkoutListener.onTransactionComplete(transactionId, transactionDetails);
        }
    }

    private void setShippingOption(ShippingOption shippingOption) {
        this.shippingOption = shippingOption;
    }

    private void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Picks the next step by checking the conditions in order; the first match wins. An external
     * order page short-circuits everything: "order?a=1" becomes
     * "order?a=1&voucher_id=5&phone=…&customer_id=…", with "&" or "?" chosen by whether a "?" is
     * already present.
     */
    public void startCheckout() {
        if (checkoutItem.getOrderPageUrl() != null && !checkoutItem.getOrderPageUrl().isEmpty()) {
            api.openLink(checkoutItem.getOrderPageUrl() + (checkoutItem.getOrderPageUrl().contains("?") ? "&" : "?") + "voucher_id=" + checkoutItem.getId() + "&phone=" + (phone == null ? "" : phone) + "&customer_id=" + (customerId == null ? "" : customerId));
        } else {
            // The database is opened only to count saved addresses. Try-with-resources closes the
            // helper once the branch is chosen.
            try (SQLiteOpenHelper helper = new DatabaseHelper(activity)) {
                SQLiteDatabase db = helper.getReadableDatabase();
                if (showCouponOnStart) {
                    showCouponOnStart = false;

                    showCouponSheet();
                } else if (checkoutItem.getShipping() != 0 && DatabaseUtils.queryNumEntries(db, "shipping_address") == 0) {
                    showAddAddressPrompt();
                } else if ((checkoutItem.getMinQty() > quantity || quantity > checkoutItem.getMaxQty()) && checkoutItem.getMaxQty() > 1) {
                    showQuantityInput();
                } else if ((phone.isEmpty() && settings.isPhoneRequired() || settings.getNameHint() != null && customerId.isEmpty()) && checkoutItem.getShipping() == 0 && !skipAddressCheck) {
                    showContactForm();
                } else if (checkoutItem.getShipping() != 0 && shippingAddress == null) {
                    showAddressList();
                } else {
                    // Everything needed has been collected, so the summary is shown.
                    showOrderSummary();
                }
            }
            // Shown only after a show method has set the content, because each show listener sizes
            // the sheet from that content's height.
            sheet.show();
        }
    }

    /**
     * Builds the coupon picker. The coupon list is fetched only once the sheet is shown (see
     * setupCouponSheet). Closing the sheet by any route continues the checkout through
     * onCouponSheetDismissed.
     */
    private void showCouponSheet() {
        final View couponSheet = View.inflate(activity, R.layout.coupon_sheet, null);
        final Toolbar toolbar = couponSheet.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        // The tint is applied only if the navigation icon actually resolved.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(Color.BLACK);
        }
        final EditText couponField = couponSheet.findViewById(R.id.coupon_field);
        if (coupon != null) {
            couponField.setText(coupon.getCode());
        }
        final MaterialButton applyCouponBtn = couponSheet.findViewById(R.id.primary_button);
        final TextView couponView = couponSheet.findViewById(R.id.title);
        final LinearLayout loadingLayout = couponSheet.findViewById(R.id.loading_layout);
        final RecyclerView couponRecView = couponSheet.findViewById(R.id.recycler_view);
        couponRecView.setLayoutManager(new LinearLayoutManager(activity));
        couponRecView.setItemAnimator(new DefaultItemAnimator());
        final CouponAdapter couponAdapter = new CouponAdapter();
        couponRecView.setAdapter(couponAdapter);

        sheet.setCancelable(true);
        sheet.setContentView(couponSheet);
        // Unlike the other steps, this sheet resumes checkout on dismiss, whether the user picked
        // a coupon, applied a code or closed it.
        sheet.setOnDismissListener(dialog1 -> onCouponSheetDismissed(dialog1));
        sheet.setOnShowListener((dialog1) -> setupCouponSheet(couponSheet, toolbar, couponAdapter, applyCouponBtn, couponField, loadingLayout, couponView, dialog1));
    }

    /**
     * Clears itself before re-entering startCheckout, so the next step shown on the same sheet
     * doesn't re-trigger it on dismissal. showCouponOnStart is already false here, so the normal
     * branch is chosen.
     */
    private void onCouponSheetDismissed(DialogInterface dialog1) {
        sheet.setOnDismissListener(null);
        startCheckout();
    }

    /**
     * Reuses the address layout, showing the message and hiding the list. Neither button resumes
     * checkout; the address is added in another screen.
     */
    private void showAddAddressPrompt() {
        final View addAddressSheet = View.inflate(activity, R.layout.address_prompt, null);
        addAddressSheet.findViewById(R.id.text_msg).setVisibility(View.VISIBLE);
        addAddressSheet.findViewById(R.id.recycler_view).setVisibility(View.GONE);
        addAddressSheet.findViewById(R.id.cancel_button).setOnClickListener(view -> onDismissClicked(view));
        addAddressSheet.findViewById(R.id.primary_button).setOnClickListener(view -> onAddAddressButton(view));

        sheet.setContentView(addAddressSheet);
        sheet.setOnShowListener((dialog) -> onPromptSheetShown(addAddressSheet, dialog));
    }

    private void dismissSheet(View view) {
        sheet.dismiss();
    }

    /**
     * Continues an inquiry order with the product the server returned. billingDetails takes the
     * non-empty "billing_details" array if that key exists, otherwise the non-empty "sn" string,
     * otherwise null. If both keys are absent, getString throws, and pollTransaction's catch
     * handles it.
     */
    private void showProductCheck(JSONObject response, Product product) throws JSONException {
        CheckoutController checkoutController = new CheckoutController(activity);
        checkoutController.setCheckoutItem(product);
        checkoutController.setBillingDetails(response.has("billing_details") ? (response.getJSONArray("billing_details").length() > 0 ? response.getJSONArray("billing_details") : null) : (!response.getString("sn").isEmpty() ? response.getString("sn") : null));
        checkoutController.setPhone(phone);
        if(customerId != null) checkoutController.setCustomerId(customerId);
        if (checkoutListener != null) {
            checkoutController.setCheckoutListener(checkoutListener);
        }

        checkoutController.startCheckout();
    }

    /**
     * Dismissing the sheet fires onCouponSheetDismissed, which resumes the checkout with this
     * coupon.
     */
    private void selectCoupon(CouponAdapter couponAdapter, int position) {
        coupon = couponAdapter.getCoupon(position);

        sheet.dismiss();
    }

    /**
     * Builds the final review sheet: item, provider labels, optional HTML description, shipping
     * block, billing check, price, payment method and checkout button. It reads settings and
     * checkoutItem throughout, so setCheckoutItem must have run first.
     */
    private void showOrderSummary() {
        final View orderSummarySheet = View.inflate(activity, R.layout.order_summary_sheet, null);
        final TextView bottomSheetTitle = orderSummarySheet.findViewById(R.id.title);
        bottomSheetTitle.setText(R.string.order_summary);
        orderSummarySheet.findViewById(R.id.close_button).setOnClickListener(view -> onCloseClicked(view));
        if (favoriteListener != null) {
            final ImageButton toggleFavoriteButton = orderSummarySheet.findViewById(R.id.favorite_btn);
            // The item is a favorite when at least one row exists for its voucher id.
            try (SQLiteOpenHelper helper = new DatabaseHelper(activity)) {
                isFavorite = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "favorites", "voucher_id=" + checkoutItem.getId(), null) != 0;
            }
            if (isFavorite) {
                toggleFavoriteButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fill_heart));
            }
            toggleFavoriteButton.setVisibility(View.VISIBLE);
            toggleFavoriteButton.setOnClickListener(view -> toggleFavorite(toggleFavoriteButton, view));
        }
        final ImageView productImage = orderSummarySheet.findViewById(R.id.image);
        if (icon != null) {
            productImage.setImageDrawable(icon);
        } else {
            productImage.setVisibility(View.GONE);
        }
        final TextView salutationLabel = orderSummarySheet.findViewById(R.id.salutation);
        final TextView customerName = orderSummarySheet.findViewById(R.id.customer_name);
        final TextView customerPhone = orderSummarySheet.findViewById(R.id.customer_phone);
        final TextView customerPrice = orderSummarySheet.findViewById(R.id.price);
        final TextView customerIdView = orderSummarySheet.findViewById(R.id.customer_id);
        final TextView phoneNumber = orderSummarySheet.findViewById(R.id.phone_number);
        salutationLabel.setText(settings.getProviderLabel());
        ((TextView) orderSummarySheet.findViewById(R.id.receiver_name)).setText(settings.getDescription());
        customerName.setText(checkoutItem.getName());
        ((TextView) orderSummarySheet.findViewById(R.id.location)).setText(settings.getPhoneLabel());
        customerPhone.setText(checkoutItem.getProviderName());
        // An HTML description is rendered in a WebView. Link taps are intercepted: they close the
        // sheet and go to api.openLink instead of navigating inside the view.
        final String productDescription = api.getVoucherDescription(checkoutItem.getProductId(), checkoutItem.getId());
        if (productDescription != null && !productDescription.isEmpty()) {
            final WebView webView = orderSummarySheet.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    sheet.dismiss();
                    api.openLink(url);
                    return true;
                }
            });
            api.loadHtmlContent(activity, webView, productDescription, null);
            orderSummarySheet.findViewById(R.id.product_description).setVisibility(View.VISIBLE);
        }
        // shippingOption is read here without a null check, so it must be set whenever
        // shippingAddress is. The address-then-option flow and restartCheckout keep the two
        // together.
        if (shippingAddress != null) {
            ((TextView) orderSummarySheet.findViewById(R.id.shipping_addressee_name)).setText(shippingAddress.getName());
            ((TextView) orderSummarySheet.findViewById(R.id.shipping_phone)).setText(shippingAddress.getPhone());
            // Example: "12 Main St", "Springfield", "Central", "12345" gives "12 Main St
            // Springfield - Central 12345".
            String shippingAddressText = shippingAddress.getAddress() + " " + shippingAddress.getCity() + " - " + shippingAddress.getProvince() + " " + shippingAddress.getPostalCode();
            ((TextView) orderSummarySheet.findViewById(R.id.shipping_address)).setText(shippingAddressText);
            ((TextView) orderSummarySheet.findViewById(R.id.shipping_service_name)).setText(shippingOption.getName());
            ((TextView) orderSummarySheet.findViewById(R.id.shipping_cost)).setText(shippingOption.getCostStr());
            ((TextView) orderSummarySheet.findViewById(R.id.shipping_service_eta)).setText(shippingOption.getEtd().substring(5));
            ((TextView) orderSummarySheet.findViewById(R.id.total_price)).setText(shippingOption.getPaymentAmountStr());
        } else {
            orderSummarySheet.findViewById(R.id.delivery_info).setVisibility(View.GONE);
            ((TextView) orderSummarySheet.findViewById(R.id.total_price)).setText(checkoutItem.getPriceStr());
        }

        // Billing checks apply only to non-shipping products. A preset billingDetails is shown as
        // is. Otherwise a configured checker starts polling. Otherwise a blank checker keyed
        // "customer_id" is built so the info buttons below can still start a poll.
        PaymentPoller paymentPoller = null;
        if(checkoutItem.getShipping() == 0){
            BillingInfo checker = api.findChecker(checkoutItem.getProviderId(), checkoutItem.getId());
            if(billingDetails != null) {
                paymentPoller = new PaymentPoller(activity, orderSummarySheet, checker);
                paymentPoller.showResults(billingDetails);
            } else if(checker != null) {
                paymentPoller = new PaymentPoller(activity, orderSummarySheet, checker);
                paymentPoller.start(customerId, phone);
            } else {
                checker = new BillingInfo();
                checker.setProviderId(checkoutItem.getProviderId());
                checker.setVoucherId(checkoutItem.getId());
                checker.setId("");
                checker.setKey("customer_id");
            }

            // The customer-id row appears only when the product has a name hint. If no poll is
            // running yet and the item has a customer-info button, that button's id is used as the
            // checker id.
            if (settings.getNameHint() != null) {
                customerIdView.setText(customerId);
                ((TextView)orderSummarySheet.findViewById(R.id.customer_data)).setText(settings.getNameHint());
                if(paymentPoller == null && checker != null && checkoutItem.getCustomerInfoButton() != null) {
                    checker.setId(checkoutItem.getCustomerInfoButton());
                    paymentPoller = new PaymentPoller(activity, orderSummarySheet, checker);
                    paymentPoller.start(customerId, phone);
                }
            } else {
                ((LinearLayout)customerIdView.getParent().getParent()).setVisibility(View.GONE);
            }

            // The same rule applies to the phone row. This poller is started but not stored, so
            // the customer-id poll above takes precedence only because paymentPoller is checked
            // first.
            if (settings.isPhoneRequired()) {
                phoneNumber.setText(phone);
                if(paymentPoller == null && checker != null && checkoutItem.getPhoneInfoButton() != null) {
                    checker.setId(checkoutItem.getPhoneInfoButton());
                    new PaymentPoller(activity, orderSummarySheet, checker).start(customerId, phone);
                }
            } else {
                ((LinearLayout)phoneNumber.getParent().getParent()).setVisibility(View.GONE);
            }
        } else {
            ((LinearLayout)customerIdView.getParent().getParent()).setVisibility(View.GONE);
            ((LinearLayout)phoneNumber.getParent().getParent()).setVisibility(View.GONE);
        }

        // With a price of 10000 and a quantity of 3, the text is formatCurrency(10000) + " x 3 = "
        // + formatCurrency(30000). A quantity of 0 or 1 shows the plain price string.
        if (quantity > 1) {
            customerPrice.setText(api.formatCurrency(checkoutItem.getPrice()) + " x " + quantity + " = " + api.formatCurrency(checkoutItem.getPrice() * quantity));
        } else {
            customerPrice.setText(checkoutItem.getPriceStr());
        }
        final ArrayList<PaymentMethod> payments = api.getPayments();
        // With no payment methods configured, the order pays from "balance" and the selector row
        // is hidden.
        if (payments.isEmpty()) {
            paymentMethod = "balance";
            orderSummarySheet.findViewById(R.id.payment_method).setVisibility(View.GONE);
        } else {
            // One map holds both id→name and name→id entries, so the label for an id and the id
            // for a label come from the same lookup.
            final Map<String, String> methods = new HashMap<>();
            final ArrayList<String> activeMethods = new ArrayList<>();
            for (int i = 0; i < payments.size(); i++) {
                final PaymentMethod payment = payments.get(i);
                methods.put(payment.getId(), payment.getName());
                methods.put(payment.getName(), payment.getId());
                if (payment.isEnabled()) activeMethods.add(payment.getName());
            }
            paymentMethod = "balance";
            final TextView selectedPaymentName = orderSummarySheet.findViewById(R.id.payment_method);
            selectedPaymentName.setText(methods.get(paymentMethod));
            // The chooser opens only when the only enabled method isn't already the default. For
            // example, if the enabled list is just the name mapped from "balance", the row is
            // hidden because there is nothing to choose.
            if (activeMethods.size() != 1 || !activeMethods.get(0).equals(methods.get(paymentMethod))) {
                orderSummarySheet.findViewById(R.id.payment_method_select_layout).setOnClickListener(view -> openPaymentChooser(payments, selectedPaymentName, view));
            } else {
                orderSummarySheet.findViewById(R.id.payment_method).setVisibility(View.GONE);
            }
        }
        final MaterialCheckBox subscribeSmsCheckBox = orderSummarySheet.findViewById(R.id.subscribe_sms);
        final TextInputEditText phoneText = orderSummarySheet.findViewById(R.id.phone_text);
        final TextInputLayout phoneInputLayout = (TextInputLayout) phoneText.getParent().getParent();
        final MaterialButton checkoutButton = orderSummarySheet.findViewById(R.id.checkout_btn);
        // The button is enabled when the required contact data is present. Shipping products
        // enable it regardless, because of the trailing ||.
        checkoutButton.setEnabled((!phone.isEmpty() || !settings.isPhoneRequired()) && (settings.getNameHint() == null || !customerId.isEmpty()) || checkoutItem.getShipping() != 0);
        // The product-id prefix is checked before the name prefix, and the first match sets the
        // label. Anything else keeps the layout's default text.
        if (checkoutItem.getProductId().startsWith("rental") || checkoutItem.getProductId().startsWith("sewa")) {
            checkoutButton.setText(R.string.checkout_booking);
        } else if (checkoutItem.getProductId().startsWith("donasi")) {
            checkoutButton.setText(R.string.checkout_donate);
        } else if (checkoutItem.getName().toLowerCase().startsWith("cek")) {
            checkoutButton.setText(R.string.check_now);
        } else if (checkoutItem.getName().toLowerCase().startsWith("bayar")) {
            checkoutButton.setText(R.string.pay_now);
        }
        checkoutButton.setOnClickListener(view -> validateAndSubmit(subscribeSmsCheckBox, phoneText, phoneInputLayout, view));
        // Runs after the click listener is attached, so an out-of-stock item keeps its listener
        // but the button is disabled and relabeled.
        if (checkoutItem.getStatus() != 1) {
            checkoutButton.setText(activity.getString(R.string.out_of_stock));
            checkoutButton.setEnabled(false);
        }

        sheet.setContentView(orderSummarySheet);
        sheet.setOnShowListener((dialog) -> onSummarySheetShown(orderSummarySheet, dialog));
    }

    private void openPaymentChooser(ArrayList<PaymentMethod> payments, TextView selectedPaymentName, View view) {
        showPaymentChooser(payments, selectedPaymentName);
    }

    /**
     * When SMS notification is ticked, the phone field must hold at least 8 characters, or an
     * error is shown and nothing is sent. When unticked, the notification target is "".
     */
    private void validateAndSubmit(MaterialCheckBox subscribeSmsCheckBox, TextInputEditText phoneText, TextInputLayout phoneInputLayout, View view) {
        int voucherId = checkoutItem.getId();
        String destination = "";
        if (subscribeSmsCheckBox.isChecked()) {
            CharSequence phone = phoneText.getText();
            if (phone == null || phone.toString().length() < 8) {
                phoneInputLayout.setError(activity.getString(R.string.need_zoom_account));
                phoneInputLayout.setErrorEnabled(true);

                return;
            } else {
                destination = phone.toString();
            }
        }

        submitOrder(voucherId, destination);
    }

    /**
     * Collects the customer id (the name field) and, when required, the phone. Fields are
     * prefilled from buyerName and buyerEmail. Focus goes to the name field when a hint exists,
     * otherwise to the phone field.
     */
    private void showContactForm() {
        final View contactFormSheet = View.inflate(activity, R.layout.contact_form_sheet, null);
        final TextInputEditText nameText = contactFormSheet.findViewById(R.id.customer_id);
        TextInputLayout nameTextLayout = (TextInputLayout) nameText.getParent().getParent();
        if(settings.getNameHint() != null) {
            nameTextLayout.setHint(settings.getNameHint());
            nameTextLayout.setVisibility(View.VISIBLE);
            if(endIcon != null) {
                nameTextLayout.setEndIconDrawable(endIcon);
            }
            nameTextLayout.setEndIconTintList(ContextCompat.getColorStateList(activity, R.color.teal_700));
            nameText.requestFocus();
        }
        final TextInputEditText phoneText = contactFormSheet.findViewById(R.id.phone_number);
        final TextInputLayout phoneTextLayout = (TextInputLayout) phoneText.getParent().getParent();
        // Without a required phone the phone field is hidden, and the name field's keyboard action
        // becomes Done.
        if (!settings.isPhoneRequired()) {
            phoneTextLayout.setVisibility(View.GONE);
            if(settings.getNameHint() != null) {
                nameText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } else if(!nameText.isFocused()) {
            phoneText.requestFocus();
        }
        // End-icon taps are wired only when a listener exists to receive the fields.
        if(checkoutListener != null) {
            nameTextLayout.setEndIconOnClickListener(view -> onClearPhone(nameText, view));
            phoneTextLayout.setEndIconOnClickListener(view -> onClearEmail(phoneText, view));
        }
        if(buyerName != null) {
            nameText.setText(buyerName);
            nameText.setSelection(buyerName.length());
        }
        if(buyerEmail != null) {
            phoneText.setText(buyerEmail);
            phoneText.setSelection(buyerEmail.length());
        }
        phoneText.setOnEditorActionListener((textView, actionId, keyEvent) -> onContactEditorDone(nameText, phoneText, nameTextLayout, phoneTextLayout, textView, actionId, keyEvent));
        final FloatingActionButton nextButton = contactFormSheet.findViewById(R.id.fab);
        nextButton.setColorFilter(Color.WHITE);
        // The next button hides while the keyboard is open, so the keyboard's Done action is the
        // way forward then.
        KeyboardObserver.observe(activity, keyboardVisible -> setFabVisibility(nextButton, keyboardVisible));
        nextButton.setOnClickListener(view -> onContactContinue(nameText, phoneText, nameTextLayout, phoneTextLayout, view));

        sheet.setContentView(contactFormSheet);
        sheet.setOnShowListener((dialog) -> onContactFormShown(contactFormSheet, dialog));
    }

    /**
     * Runs when the coupon sheet appears. The peek height is set to the content height so the
     * whole list shows, the handlers are wired, and coupons are requested using the current order
     * state.
     */
    private void setupCouponSheet(View couponSheet, Toolbar toolbar, CouponAdapter couponAdapter, MaterialButton applyCouponBtn, EditText couponField, LinearLayout loadingLayout, TextView couponView, DialogInterface dialog) {
        final FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(couponSheet.getHeight());
        }
        toolbar.setNavigationOnClickListener(view -> dismissSheet(view));
        couponAdapter.setOnCouponClickListener(position -> selectCoupon(couponAdapter, position));
        applyCouponBtn.setOnClickListener(view -> applyCoupon(couponField, view));
        final Map requests = api.buildRequestParams();
        requests.put("requests[coupon][product]", String.valueOf(checkoutItem.getProductId()));
        requests.put("requests[coupon][provider_id]", String.valueOf(checkoutItem.getProviderId()));
        requests.put("requests[coupon][voucher_id]", String.valueOf(checkoutItem.getId()));
        requests.put("requests[coupon][phone_number]", phone == null ? "" : phone);
        // Both a null and an empty customerId are sent as "".
        requests.put("requests[coupon][customer_id]", customerId == null || customerId.isEmpty() ? "" : this.customerId);
        requests.put("requests[coupon][quantity]", quantity == 0 ? "1" : String.valueOf(quantity));
        requests.put("requests[coupon][courier]", shippingOption != null ? shippingOption.getId() : "");
        requests.put("requests[coupon][payment]", paymentMethod != null ? paymentMethod : "");

        // CouponCallback fills the adapter and hides loadingLayout. It ignores the reply if the
        // sheet has been closed by then.
        new ApiClient(activity).request(api.buildApiUrl("get"), requests, new CouponCallback(this, dialog, loadingLayout, couponView, couponAdapter));
    }

    /**
     * The PIN is added to the same map. placeOrder then sees the "pin" key and sends. Cancelling
     * just closes the dialog and the order is dropped.
     */
    private void requestPin(final Map requests) {
        new PinEntryDialog(activity)
                .setListener(new PinEntryDialog.PinEntryListener() {
                    @Override
                    public void onPinSubmitted(PinEntryDialog dialog, String pin) {
                        dialog.dismissDialog();
                        requests.put("pin", pin);
                        placeOrder(requests);
                    }

                    @Override
                    public void onPinCancelled(PinEntryDialog dialog) {
                        dialog.dismissDialog();
                    }
                })
                .show();
    }

    private void onDismissClicked(View view) {
        sheet.dismiss();
    }

    /**
     * Prefills the minimum quantity. The range error is built once from the {MIN} and {MAX}
     * placeholders, so with min 1 and max 5 both placeholders are filled with those numbers.
     */
    private void showQuantityInput() {
        final View quantity = View.inflate(activity, R.layout.quantity_input_sheet, null);
        final TextInputEditText amountText = quantity.findViewById(R.id.amount_text);
        amountText.setText(String.valueOf(checkoutItem.getMinQty()));
        amountText.setSelection(1);
        final TextInputLayout amountTextLayout = (TextInputLayout) amountText.getParent().getParent();
        final String error = activity.getString(R.string.errorMinMaxQty).replace("{MIN}", String.valueOf(checkoutItem.getMinQty())).replace("{MAX}", String.valueOf(checkoutItem.getMaxQty()));
        amountText.setOnEditorActionListener((textView, actionId, keyEvent) -> onQuantityEditorDone(amountText, amountTextLayout, error, textView, actionId, keyEvent));
        final FloatingActionButton nextButton = quantity.findViewById(R.id.fab);
        nextButton.setColorFilter(Color.WHITE);
        KeyboardObserver.observe(activity, keyboardVisible -> hideFabWhenBusy(nextButton, keyboardVisible));
        nextButton.setOnClickListener(view -> onQuantityConfirmed(amountText, amountTextLayout, error, view));

        sheet.setContentView(quantity);
        sheet.setOnShowListener((dialog) -> onQuantitySheetShown(quantity, dialog));
    }

    private static void hideFabWhenBusy(FloatingActionButton floatingActionButton, boolean isOpen) {
        if (isOpen) floatingActionButton.setVisibility(View.GONE);
        else floatingActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only opens the add-address screen in add mode. This controller does not resume the checkout
     * afterwards.
     */
    private void onAddAddressButton(View view) {
        sheet.dismiss();
        activity.startActivity(new Intent(activity, ShippingAddressActivity.class).putExtra("add", true));
    }

    /**
     * Lists saved addresses. Tapping one stores it on this controller, closes the sheet and
     * fetches shipping costs, whose option list then restarts the checkout with both values.
     */
    private void showAddressList() {
        final View deliverySheet = View.inflate(activity, R.layout.address_prompt, null);
        final RecyclerView addressRecView = deliverySheet.findViewById(R.id.recycler_view);
        final ArrayList<ShippingAddress> addresses = new ArrayList<>();
        try (SQLiteOpenHelper helper = new DatabaseHelper(activity)) {
            // Rows are sorted newest first, and each column is mapped onto its ShippingAddress field.
            final Cursor cursor = helper.getReadableDatabase().rawQuery("select * from shipping_address order by id desc", null);
            final int count = cursor.getCount();
            // The loop is bounded by getCount, so an empty table gives an empty list without
            // reading any row.
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                final ShippingAddress deliveryInfo = new ShippingAddress();
                deliveryInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                deliveryInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                deliveryInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                deliveryInfo.setProvinceId(cursor.getInt(cursor.getColumnIndex("province_id")));
                deliveryInfo.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                deliveryInfo.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
                deliveryInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
                deliveryInfo.setPostalCode(cursor.getString(cursor.getColumnIndex("postal_code")));
                deliveryInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                addresses.add(deliveryInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        addressRecView.setLayoutManager(new LinearLayoutManager(activity));
        addressRecView.setItemAnimator(new DefaultItemAnimator());
        addressRecView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.line_item_address, parent, false);

                return new AddressViewHolder(view);
            }

            public void bind(AddressViewHolder holder, int position) {
                ShippingAddress address = addresses.get(position);
                // Only the row at position 0 shows its container view.
                holder.container.setVisibility((position == 0 ? View.VISIBLE : View.GONE));
                holder.titleView.setText(address.getName());
                holder.subtitleView.setText(address.getPhone());
                String contact = address.getAddress() + ", " + address.getCity() + ", " + address.getProvince() + " " + address.getPostalCode();
                holder.detailView.setText(contact);
                holder.itemView.setOnClickListener(view -> {
                    setShippingAddress(address);

                    sheet.dismiss();

                    requestShippingCosts();
                });
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bind((AddressViewHolder) holder, position);
            }

            @Override
            public int getItemCount() {
                return addresses.size();
            }
        });
        deliverySheet.findViewById(R.id.cancel_button).setOnClickListener(view -> onCancelClicked(view));
        deliverySheet.findViewById(R.id.primary_button).setOnClickListener(view -> onAddAddressClicked(view));

        sheet.setContentView(deliverySheet);
        sheet.setOnShowListener((dialog) -> onAddressSheetShown(deliverySheet, dialog));
    }

    /**
     * Builds the order request from the collected state. A voucherId of 0 falls back to the item
     * id. When the primary input type is "rp", id_plgn keeps digits only, so "12.345-6" becomes
     * "123456". The phone follows the same rule with the secondary input type.
     */
    private void submitOrder(int voucherId, String phoneNumber) {
        final Map request = api.buildRequestParams();
        request.put("voucher_id", String.valueOf(voucherId == 0 ? checkoutItem.getId() : voucherId));
        if(customerId != null) {
            request.put("id_plgn", settings.getPrimaryInputType() != null && settings.getPrimaryInputType().equals("rp") ? customerId.replaceAll("\\D", "") : customerId);
        } else {
            request.put("id_plgn", "");
        }
        if(phone != null) {
            request.put("phone", settings.getSecondaryInputType() != null && settings.getSecondaryInputType().equals("rp") ? phone.replaceAll("\\D", "") : phone);
        } else {
            request.put("phone", "");
        }
        // Quantity 0, meaning never chosen, is sent as "1".
        request.put("quantity", quantity == 0 ? "1" : String.valueOf(quantity));
        // The SMS target from validateAndSubmit, or "" when notification is unticked.
        request.put("sms_notification", phoneNumber);
        if (coupon != null) {
            request.put("coupon_code", coupon.getCode());
            request.put("coupon_ref_id", coupon.getRefId());
        }
        // For shipping orders, the address's phone replaces the "phone" value set above.
        if (shippingAddress != null) {
            request.put("phone", shippingAddress.getPhone());
            request.put("shipping[name]", shippingAddress.getName());
            request.put("shipping[phone]", shippingAddress.getPhone());
            request.put("shipping[province_id]", String.valueOf(shippingAddress.getProvinceId()));
            request.put("shipping[city_id]", String.valueOf(shippingAddress.getCityId()));
            request.put("shipping[postal_code]", shippingAddress.getPostalCode());
            request.put("shipping[address]", shippingAddress.getAddress());
        }
        if (shippingOption != null) {
            request.put("shipping[courier_id]", shippingOption.getId());
        }
        request.put("payment", paymentMethod != null ? paymentMethod : "");

        dispatchOrder(request);
    }

    /**
     * Called both from submitOrder and from the token receiver. A resend after a token broadcast
     * therefore also goes through the listener when one is set.
     */
    private void dispatchOrder(Map request) {
        if (checkoutListener != null) {
            checkoutListener.onSubmitOrder(this, request);
        } else {
            placeOrder(request);
        }
    }

    /**
     * Adds the stored location and fills an empty "phone" from the saved user phone. It then shows
     * the loading dialog, ensures the token receiver exists, and posts to the "order" endpoint.
     */
    private void sendOrderRequest(Map request) {
        request.put("longitude", api.getPrefs().getString("longitude", ""));
        request.put("latitude", api.getPrefs().getString("latitude", ""));
        request.put("location_updated", String.valueOf(api.getPrefs().getLong("location_updated", 0)));
        String userPhone = (String)request.get("phone");
        // Only an empty string is replaced; a missing or null phone entry is left alone.
        if(userPhone != null && userPhone.isEmpty()) request.put("phone", api.getPrefs().getString("user_phone", ""));
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.loading))
                    .setCancelable(false)
                    .build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Registered at most once per controller. A broadcast with a token re-dispatches this same
        // map with "token" added. A broadcast without one tears down the receiver and the spinner.
        if (tokenReceiver == null) {
            tokenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getStringExtra("token") != null) {
                        request.put("token", intent.getStringExtra("token"));

                        dispatchOrder(request);
                    } else {
                        activity.unregisterReceiver(tokenReceiver);
                        tokenReceiver = null;

                        loadingDialog.dismiss();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.w38s.TOKEN_RECEIVER");
            // With RECEIVER_NOT_EXPORTED, only broadcasts from this app reach the receiver.
            activity.registerReceiver(tokenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        final ApiClient client = new ApiClient(activity);
        client.request(api.buildApiUrl("order"), request, new ApiClient.ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                activity.unregisterReceiver(tokenReceiver);
                tokenReceiver = null;

                loadingDialog.dismiss();

                showError(errorMessage);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    final JSONObject purchaseInfo = new JSONObject(json);
                    // Both "success" and "status" must be true for the order to proceed to
                    // polling. Any other outcome passes the server message to handleOrderMessage.
                    if (purchaseInfo.getBoolean("success")) {
                        if (purchaseInfo.getBoolean("status")) {
                            String customerKey = (String) request.get("id_plgn");
                            // submitOrder puts "id_plgn" in every request, as "" when there is no
                            // id, so this fails only if a listener removed it.
                            Objects.requireNonNull(customerKey);
                            // The recent number saved is id_plgn when non-empty, otherwise the
                            // phone.
                            api.saveRecentNumber(settings.getId(), (String) (!customerKey.isEmpty() ? request.get("id_plgn") : request.get("phone")));

                            sheet.dismiss();

                            // counts the seconds spent waiting for the transaction result
                            pollCount = 1;
                            pollTimer = new Timer();
                            // The first tick runs at once because the delay is 0, so pollCount is
                            // 2 almost immediately. The maxPolls limit of 10 is therefore reached
                            // after about eight more seconds.
                            pollTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    pollCount++;
                                }
                            }, 0, 1000);

                            pollTransaction(client, purchaseInfo.getJSONObject("results").getInt("id"));
                        } else {
                            loadingDialog.dismiss();

                            handleOrderMessage(request, purchaseInfo.getString("message"));
                        }
                    } else {
                        loadingDialog.dismiss();

                        handleOrderMessage(request, purchaseInfo.getString("message"));
                    }
                } catch (JSONException e) {
                    loadingDialog.dismiss();

                    showError(e.getMessage());
                }
            }
        });
    }

    /**
     * If the server message contains that phrase (compared in lower case) and the order is not yet
     * confirmed, a warning offers to resend with confirmation. Any other message goes to the error
     * dialog or the listener.
     */
    private void handleOrderMessage(Map request, String error) {
        if (error.toLowerCase().contains("sudah pernah dilakukan pada") && !request.containsKey("confirm")) {
            new DialogBuilder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.warning)
                    .setMessage(error)
                    .withNeutralButton(R.string.cancel, (dialogInterface, which) -> ignoreDialog(dialogInterface, which))
                    .setPositiveButton(R.string.lanjutkan, (dialogInterface, which) -> confirmDuplicateOrder(request, dialogInterface, which))
                    .show();
        } else {
            if (checkoutListener == null) {
                ErrorDialogHelper.showErrorDialog(activity, error, false);
            } else {
                checkoutListener.onError(error);
            }
        }
    }

    /**
     * Asks the "get" endpoint for courier options to the chosen address. The result sits under
     * "shipping_costs", and both the outer and inner success flags must be true before options are
     * shown.
     */
    private void requestShippingCosts() {
        final LoadingDialog loading = new LoadingDialog.Builder(activity)
                .setMessage(activity.getString(R.string.loading))
                .setCancelable(false)
                .build();
        loading.show();

        final Map requests = api.buildRequestParams();
        requests.put("requests[shipping_costs][voucher_id]", String.valueOf(checkoutItem.getId()));
        requests.put("requests[shipping_costs][province_id]", String.valueOf(shippingAddress.getProvinceId()));
        requests.put("requests[shipping_costs][city_id]", String.valueOf(shippingAddress.getCityId()));
        requests.put("requests[shipping_costs][postal_code]", shippingAddress.getPostalCode());
        // Same rule as the order: a quantity of 0 is sent as "1".
        requests.put("requests[shipping_costs][quantity]", quantity == 0 ? "1" : String.valueOf(this.quantity));

        new ApiClient(activity).request(api.buildApiUrl("get"), requests, new ApiClient.ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                loading.dismiss();

                showError(errorMessage);
            }

            @Override
            public void onSuccess(String json) {
                loading.dismiss();

                try {
                    final JSONObject response = new JSONObject(json);
                    if (response.getBoolean("success")) {
                        final JSONObject requestResponse = response.getJSONObject("shipping_costs");
                        if (requestResponse.getBoolean("success")) {
                            final JSONArray courierInfo = requestResponse.getJSONArray("results");
                            showShippingOptions(courierInfo);
                        } else {
                            showError(requestResponse.getString("message"));
                        }
                    } else {
                        showError(response.getString("message"));
                    }
                } catch (JSONException e) {
                    showError(e.getMessage());
                }
            }
        });
    }

    /**
     * Re-requests the transaction from each response rather than on a timer, so polls run back to
     * back at network speed. The timer only measures elapsed seconds through pollCount.
     */
    private void pollTransaction(final ApiClient client, final int transactionId) {
        api.requestTransaction(client, transactionId, new ApiClient.ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                // A failed request still opens the details screen, just without response data.
                openTransactionDetails(transactionId, null);
            }

            @Override
            public void onSuccess(String json) {
                if (pollCount != 0) {
                    try {
                        final JSONObject transactionResponse = new JSONObject(json).getJSONObject("transaction_details");
                        if (transactionResponse.getBoolean("success")) {
                            final JSONObject results = transactionResponse.getJSONObject("results");
                            // Only inquiry or check-type results get special handling. Any other
                            // successful result falls through and opens the details at once.
                            if (results.has("is_inquiry_product") && results.getBoolean("is_inquiry_product")
                                    || results.has("is_ppob_cek") && results.getBoolean("is_ppob_cek")) {
                                // An inquiry that returns a follow-up product continues into a new
                                // checkout for that product instead of opening details.
                                if (results.has("ppob_product")) {
                                    loadingDialog.dismiss();

                                    final JSONObject ppob = results.getJSONObject("ppob_product");
                                    final Product product = Product.fromJson(activity, ppob);
                                    showProductCheck(results, product);
                                    return;
                                }
                                // A non-empty choice list opens the options sheet for this
                                // transaction id.
                                if (results.has("product_choices") && results.getJSONObject("product_choices").getJSONArray("items").length() > 0) {
                                    loadingDialog.dismiss();

                                    final OrderOptionsSheet choicesSheet = new OrderOptionsSheet(activity, results.getInt("id"), results.getJSONObject("product_choices"));
                                    choicesSheet.show();
                                    return;
                                }
                                // A transaction still in process is polled again while pollCount
                                // is below maxPolls. Once the limit is reached, the timer stops
                                // and the details open with the last response.
                                if (results.getBoolean("is_in_process")) {
                                    if (pollCount < maxPolls) {
                                        pollTransaction(client, transactionId);
                                        return;
                                    }
                                    if (pollTimer != null) {
                                        pollTimer.cancel();
                                        pollTimer.purge();
                                        pollTimer = null;
                                    }
                                }
                            }
                        }
                        openTransactionDetails(transactionId, json);
                        return;
                    } catch (JSONException e) {
                        // fall through to open the details without data
                    }
                }
                openTransactionDetails(transactionId, null);
            }
        });
    }

    /**
     * Parses the courier options and lists them in a popup dialog rather than in the sheet. Each
     * etd is placed into the est_arrival template at {EST}.
     */
    private void showShippingOptions(JSONArray courierInfo) {
        final String dateFormat = activity.getResources().getString(R.string.est_arrival);
        final ArrayList<ShippingOption> options = new ArrayList<>();
        // A malformed entry stops parsing there, and the options parsed before it are still
        // listed.
        try {
            for (int i = 0; i < courierInfo.length(); i++) {
                final JSONObject serviceRequest = courierInfo.getJSONObject(i);
                final ShippingOption option = new ShippingOption();
                option.setId(serviceRequest.getString("id"));
                option.setName(serviceRequest.getString("name"));
                option.setCost(serviceRequest.getInt("cost"));
                option.setCostStr(serviceRequest.getString("cost_str"));
                option.setEtd(dateFormat.replace("{EST}", serviceRequest.getString("etd")));
                option.setPaymentAmount(serviceRequest.getInt("payment_amount"));
                option.setPaymentAmountStr(serviceRequest.getString("payment_amount_str"));
                options.add(option);
            }
        } catch (JSONException e) {
            // ignore
        }
        final View serviceSheet = View.inflate(activity, R.layout.service_sheet, null);
        final RecyclerView serviceRecView = serviceSheet.findViewById(R.id.recycler_view);
        serviceRecView.setLayoutManager(new LinearLayoutManager(activity));
        serviceRecView.setItemAnimator(new DefaultItemAnimator());
        serviceRecView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(activity).inflate(R.layout.line_item_service, parent, false);

                return new ServiceViewHolder(view);
            }

            public void bind(ServiceViewHolder holder, int position) {
                holder.container.setVisibility((position == 0 ? View.VISIBLE : View.GONE));
                holder.titleView.setText(options.get(position).getName());
                holder.subtitleView.setText(options.get(position).getEtd());
                holder.priceView.setText(options.get(position).getCostStr());
                // Picking an option dismisses the popup stored in dialog and restarts checkout,
                // which now has both an address and an option.
                holder.itemView.setOnClickListener(view -> {
                    dialog.dismiss();

                    setShippingOption(options.get(position));
                    restartCheckout();
                });
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bind((ServiceViewHolder) holder, position);
            }


            @Override
            public int getItemCount() {
                return options.size();
            }
        });
        final DialogBuilder builder = new DialogBuilder(activity);
        builder.setCancelable(true);
        builder.setView(serviceSheet);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * A new controller carries quantity, item, customerId, phone, icon, shipping option, address
     * and listener. Coupon, payment method, favorite listener, buyer name and email,
     * skipAddressCheck, endIcon and billingDetails are not carried and start at their defaults.
     */
    private void restartCheckout() {
        if (sheet.isShowing()) {
            sheet.dismiss();
        }
        final CheckoutController checkoutController = new CheckoutController(activity);
        checkoutController.setQuantity(quantity);
        checkoutController.setCheckoutItem(checkoutItem);
        checkoutController.setCustomerId(customerId);
        checkoutController.setPhone(phone);
        checkoutController.setIcon(icon);
        checkoutController.setShippingOption(shippingOption);
        checkoutController.setShippingAddress(shippingAddress);
        checkoutController.setCheckoutListener(checkoutListener);

        checkoutController.startCheckout();
    }

    /**
     * Lists payment methods in a popup. Disabled methods are shown in red with an icon and have no
     * click handler. Picking an enabled one sets paymentMethod to its id and updates the summary's
     * label.
     */
    private void showPaymentChooser(ArrayList<PaymentMethod> payments, TextView selectedPaymentName) {
        final View chooserSheet = View.inflate(activity, R.layout.payment_chooser, null);
        final RecyclerView paymentsRecView = chooserSheet.findViewById(R.id.recycler_view);
        paymentsRecView.setLayoutManager(new LinearLayoutManager(activity));
        paymentsRecView.setItemAnimator(new DefaultItemAnimator());
        paymentsRecView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(activity).inflate(R.layout.line_item_payment, parent, false);

                return new ProviderViewHolder(view);
            }

            public void bind(ProviderViewHolder holder, int position) {
                holder.container.setVisibility((position == 0 ? View.VISIBLE : View.GONE));
                holder.titleView.setText(payments.get(position).getName());
                if (!payments.get(position).isEnabled()) {
                    holder.titleView.setTextColor(activity.getResources().getColor(R.color.mdtp_red_focused));
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.itemView.setEnabled(false);
                } else {
                    holder.titleView.setTextColor(activity.getResources().getColor(R.color.design_default_color_primary_variant));
                    holder.iconView.setVisibility(View.GONE);
                    holder.itemView.setEnabled(true);
                    holder.itemView.setOnClickListener(view -> {
                        dialog.dismiss();

                        paymentMethod = payments.get(position).getId();
                        selectedPaymentName.setText(payments.get(position).getName());
                    });
                }
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bind((ProviderViewHolder) holder, position);
            }


            @Override
            public int getItemCount() {
                return payments.size();
            }
        });
        final DialogBuilder builder = new DialogBuilder(activity);
        builder.setCancelable(true);
        builder.setView(chooserSheet);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same routing as handleOrderMessage's fallback: an error dialog without a listener, otherwise
     * listener.onError.
     */
    private void showError(String message) {
        if(checkoutListener == null) {
            ErrorDialogHelper.showErrorDialog(activity, message, false);
        } else {
            checkoutListener.onError(message);
        }
    }

    /**
     * Sets the peek height to the content height so the prompt opens fully expanded.
     */
    private static void onPromptSheetShown(View addAddressSheet, DialogInterface dialog) {
        final FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(addAddressSheet.getHeight());
        }
    }

    private static void onAddressSheetShown(View deliverySheet, DialogInterface dialog) {
        final FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(deliverySheet.getHeight());
        }
    }

    private void onCloseClicked(View view) {
        sheet.dismiss();
    }

    private void onAddAddressClicked(View view) {
        sheet.dismiss();

        activity.startActivity(new Intent(activity, ShippingAddressActivity.class).putExtra("add", true));
    }

    /**
     * Deletes or inserts the favorites row keyed by voucher id and swaps the icon. The listener is
     * non-null here because the button is wired only when one is set.
     */
    private void toggleFavorite(ImageButton toggleFavoriteBtn, View view) {
        if (isFavorite) {
            isFavorite = false;
            try (SQLiteOpenHelper helper = new DatabaseHelper(activity)) {
                helper.getReadableDatabase().delete("favorites", "voucher_id=" + checkoutItem.getId(), null);
            }
            toggleFavoriteBtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_heart));
            ToastUtil.makeToast(activity, activity.getString(R.string.favorite_removed), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
        } else {
            isFavorite = true;
            final ContentValues values = new ContentValues();
            values.put("product_id", checkoutItem.getProductId());
            values.put("provider_id", checkoutItem.getProviderId());
            values.put("voucher_id", checkoutItem.getId());
            try (SQLiteOpenHelper helper = new DatabaseHelper(activity)) {
                helper.getReadableDatabase().insert("favorites", null, values);
            }
            toggleFavoriteBtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fill_heart));
            ToastUtil.makeToast(activity, activity.getString(R.string.favorite_shortcut_added), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
        }
        favoriteListener.onFavoriteToggled(checkoutItem.getId(), isFavorite);
    }

    private static void onSummarySheetShown(View orderSummarySheet, DialogInterface dialog) {
        final FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(orderSummarySheet.getHeight());
        }
    }

    private static void setFabVisibility(FloatingActionButton nextButton, boolean isOpen) {
        if (isOpen) nextButton.setVisibility(View.GONE);
        else nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first failing check shows an error: the name (when a hint exists) before the phone
     * (when required). On success, the text is stored and the checkout restarts.
     */
    private void onContactContinue(TextInputEditText nameText, TextInputEditText phoneText, TextInputLayout nameTextLayout, TextInputLayout phoneTextLayout, View view) {
        CharSequence name = nameText.getText();
        CharSequence phone = phoneText.getText();
        if(settings.getNameHint() != null && (name == null || name.length() == 0)) {
            nameTextLayout.setError(activity.getString(R.string.errorFieldEmpty).replace("{FIELD}", settings.getNameHint()));
        } else if(settings.isPhoneRequired() && (phone == null || phone.length() == 0)) {
            phoneTextLayout.setError(activity.getString(R.string.errorFieldEmpty).replace("{FIELD}", activity.getString(R.string.phone_number)));
            phoneTextLayout.setErrorEnabled(true);
        } else {
            // Assigned raw, not through setPhone. restartCheckout then passes it through setPhone
            // on the new controller, so "0812-345" arrives there as "0812345".
            if(settings.isPhoneRequired()) this.phone = phone == null ? "" : phone.toString();
            if(name != null) this.customerId = name.toString();
            restartCheckout();
        }
    }

    /**
     * Forces the keyboard open and resizes the window so the fields stay visible, then expands the
     * sheet to its content height.
     */
    private static void onContactFormShown(View contactFormSheet, DialogInterface dialog) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        final FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if(bottomSheetDialog.getWindow() != null) {
            bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (bottomSheet != null) {
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(contactFormSheet.getHeight());
        }
    }

    /**
     * Passes the name field to the listener's clearNameField.
     */
    private void onClearPhone(TextInputEditText phoneText, View view) {
        checkoutListener.clearNameField(phoneText);
    }

    /**
     * Passes the second field to the listener's clearEmailField.
     */
    private void onClearEmail(TextInputEditText emailText, View view) {
        checkoutListener.clearEmailField(emailText);
    }

    /**
     * Applies the same validation as onContactContinue, but only for the Done action. It returns
     * false so the action isn't marked as consumed.
     */
    private boolean onContactEditorDone(TextInputEditText nameText, TextInputEditText phoneText, TextInputLayout nameTextLayout, TextInputLayout phoneTextLayout, TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            CharSequence name = nameText.getText();
            CharSequence phone = phoneText.getText();
            if(settings.getNameHint() != null && (name == null || name.length() == 0)) {
                nameTextLayout.setError(activity.getString(R.string.errorFieldEmpty).replace("{FIELD}", settings.getNameHint()));
            } else if(settings.isPhoneRequired() && (phone == null || phone.length() == 0)) {
                phoneTextLayout.setError(activity.getString(R.string.errorFieldEmpty).replace("{FIELD}", activity.getString(R.string.phone_number)));
                phoneTextLayout.setErrorEnabled(true);
            } else {
                if(settings.isPhoneRequired()) this.phone = phone == null ? "" : phone.toString();
                if(name != null) this.customerId = name.toString();
                restartCheckout();
            }
        }
        return false;
    }

    private void onQuantityConfirmed(TextInputEditText amountText, TextInputLayout amountTextLayout, String error, View view) {
        CharSequence quantity = amountText.getText();
        // A non-numeric or oversized entry is left unparsed and shows the range error.
        Integer parsed = null;
        try {
            if (quantity != null) parsed = Integer.valueOf(quantity.toString());
        } catch (NumberFormatException e) {
            // left null
        }
        // With min 2 and max 10: "12" shows the error, "5" stores 5 and restarts, and "abc" stays
        // null and shows the error.
        if (parsed != null && parsed >= checkoutItem.getMinQty() && parsed <= checkoutItem.getMaxQty()) {
            this.quantity = parsed;
            restartCheckout();
        } else {
            amountTextLayout.setError(error);
            amountTextLayout.setErrorEnabled(true);
        }
    }

    /**
     * Done on the keyboard runs the same check as the next button. Returning false leaves the
     * action unconsumed.
     */
    private boolean onQuantityEditorDone(TextInputEditText amountText, TextInputLayout amountTextLayout, String error, TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onQuantityConfirmed(amountText, amountTextLayout, error, textView);
        }
        return false;
    }

    /**
     * Keeps the keyboard up and the sheet fully expanded, as on the contact form.
     */
    private static void onQuantitySheetShown(View quantity, DialogInterface dialog) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        final FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if(bottomSheetDialog.getWindow() != null) {
            bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (bottomSheet != null) {
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(quantity.getHeight());
        }
    }

    private void onCancelClicked(View view) {
        sheet.dismiss();
    }

    /**
     * An unchanged code keeps the existing coupon, including a ref id picked from the list. A new
     * code becomes a coupon with an empty ref id, and an empty field clears the coupon. The
     * dismissal then resumes checkout.
     */
    private void applyCoupon(EditText couponField, View view) {
        final String couponCode = couponField.getText().toString();
        if (!couponCode.isEmpty()) {
            if (coupon == null || !coupon.getCode().equals(couponCode)) {
                coupon = new CouponAdapter.Coupon()
                        .setCode(couponField.getText().toString())
                        .setRefId("")
                        .setTitle("")
                        .setSubtitle("")
                        .setEnabled(true);
            }
        } else {
            coupon = null;
        }

        sheet.dismiss();
    }

    /**
     * Runs one billing check on the summary sheet. It posts a "check" action under the provider's
     * key and retries every second until a result arrives or the timeout passes. A JSONArray
     * result is shown as name/value rows, and a String result as HTML text.
     */
    static class PaymentPoller {
        /**
         * Ticked once a second by timer from 1 upward. A value of 0 means start() has not run.
         */
        private int pollCount = 0;
        /**
         * Used as the retry limit when the check response carries no "timeout".
         */
        private final int maxPolls = 30;
        private Timer timer;
        BillingInfo provider;
        Activity activity;
        LinearLayout loadingLayout;
        LinearLayout resultLayout;
        TextView messageView;
        LinearLayout errorLayout;
        ProgressBar progressBar;
        String customerId;
        String phoneNumber;

        /**
         * The views are looked up in the order summary layout passed as container.
         */
        PaymentPoller(Activity activity, View container, BillingInfo provider) {
            this.activity = activity;
            this.provider = provider;
            loadingLayout = container.findViewById(R.id.check_layout);
            resultLayout = container.findViewById(R.id.result_layout);
            messageView = container.findViewById(R.id.result_msg);
            errorLayout = container.findViewById(R.id.error_layout);
            progressBar = container.findViewById(R.id.loading);
        }

        /**
         * Null ids become "". The timer's first tick fires at once, as with the transaction poll,
         * and the first request goes out immediately.
         */
        void start(String customerId, String phoneNumber) {
            this.customerId = customerId == null ? "" : customerId;
            this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
            pollCount = 1;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    pollCount++;
                }
            }, 0, 1000);

            pollStatus();
        }

        /**
         * Every parameter is namespaced by the provider key. With key "customer_id", the action is
         * sent as requests[customer_id][action] = "check".
         */
        private void pollStatus() {
            resultLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);

            AppPrefs api = AppPrefs.getInstance(activity);
            Map requests = api.buildRequestParams();
            requests.put("requests[" + provider.getKey() + "][action]", "check");
            requests.put("requests[" + provider.getKey() + "][id]", provider.getId());
            requests.put("requests[" + provider.getKey() + "][provider_id]", String.valueOf(provider.getProviderId()));
            requests.put("requests[" + provider.getKey() + "][voucher_id]", String.valueOf(provider.getVoucherId()));
            requests.put("requests[" + provider.getKey() + "][customer_id]", customerId == null ? "" : customerId);
            requests.put("requests[" + provider.getKey() + "][phone_number]", phoneNumber == null ? "" : phoneNumber);

            new ApiClient(activity).request(api.buildApiUrl("get"), requests, new ApiClient.ApiCallback() {
                @Override
                public void onError(String errorMessage) {
                    loadingLayout.setVisibility(View.GONE);
                    cancelTimer();
                }

                private void pollAgain() {
                    pollStatus();
                }

                @Override
                public void onSuccess(String json) {
                    // A reply that arrives before start() has ticked anything is treated as
                    // stopped: the spinner hides and no retry follows.
                    if (pollCount == 0) {
                        loadingLayout.setVisibility(View.GONE);
                        cancelTimer();
                        return;
                    }

                    try {
                        final JSONObject response = new JSONObject(json);
                        if (response.getBoolean("success")) {
                            if (response.has(provider.getKey())) {
                                final JSONObject checkResult = response.getJSONObject(provider.getKey());
                                if (checkResult.getBoolean("success")) {
                                    // A "results" array wins over the "result" string. If "result"
                                    // is missing, getString throws, and the catch below hides the
                                    // spinner.
                                    if (checkResult.has("results") && checkResult.get("results") instanceof JSONArray) {
                                        showResults(checkResult.getJSONArray("results"));

                                        return;
                                    } else if (!checkResult.getString("result").isEmpty()) {
                                        showResults(checkResult.getString("result"));

                                        return;
                                    } else {
                                        // With "timeout" 5, a retry is scheduled one second later
                                        // for as long as pollCount is below 5. After that the
                                        // spinner hides.
                                        int timeout = checkResult.has("timeout") ? checkResult.getInt("timeout") : maxPolls;
                                        if (pollCount < timeout) {
                                            new Handler().postDelayed(() -> pollAgain(), 1000);

                                            return;
                                        }
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    // Every path that doesn't return above stops the timer, so a finished or
                    // failed check leaves no ticking task.
                    cancelTimer();
                }
            });
        }

        private void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

        /**
         * Stops the timer first, so results set directly from billingDetails also end any running
         * poll. Each array element must be a [name, value] array: [["Name","Ann"],["Amount","10"]]
         * becomes two rows. An empty array, an empty string or a malformed row just hides
         * loadingLayout.
         */
        void showResults(Object resultMessage) {
            cancelTimer();
            progressBar.setVisibility(View.GONE);
            if (resultMessage instanceof JSONArray && ((JSONArray) resultMessage).length() > 0) {
                messageView.setVisibility(View.GONE);
                errorLayout.removeAllViews();
                try {
                    for (int i = 0; i < ((JSONArray) resultMessage).length(); i++) {
                        JSONArray requestResponse = ((JSONArray) resultMessage).getJSONArray(i);
                        View view = View.inflate(activity, R.layout.line_error, null);
                        ((TextView) view.findViewById(R.id.name)).setText(requestResponse.getString(0));
                        ((TextView) view.findViewById(R.id.value)).setText(requestResponse.getString(1));
                        errorLayout.addView(view);
                    }
                    errorLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    return;
                } catch (JSONException e) {
                    // ignore
                }
            } else if (resultMessage instanceof String && !((String) resultMessage).isEmpty()) {
                errorLayout.setVisibility(View.GONE);
                // On API 24 and later, the flagged fromHtml overload is used; older versions use
                // the single-argument form.
                messageView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml((String) resultMessage, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml((String) resultMessage));
                messageView.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                return;
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of one courier-option row: name, estimated arrival and cost.
     */
    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        private final View container;
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView priceView;

        ServiceViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            titleView = view.findViewById(R.id.item_name);
            subtitleView = view.findViewById(R.id.subtitle);
            priceView = view.findViewById(R.id.detail);
        }
    }

    /**
     * Holds the views of one payment-method row. iconView is shown only for disabled methods.
     */
    static class ProviderViewHolder extends RecyclerView.ViewHolder {
        private final View container;
        private final TextView titleView;
        private final ImageView iconView;

        ProviderViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            titleView = view.findViewById(R.id.item_name);
            iconView = view.findViewById(R.id.icon);
        }
    }

    /**
     * Holds the views of one saved-address row: name, phone and the joined address text.
     */
    static class AddressViewHolder extends RecyclerView.ViewHolder {
        private final View container;
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView detailView;

        AddressViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            titleView = view.findViewById(R.id.shipping_addressee_name);
            subtitleView = view.findViewById(R.id.shipping_phone);
            detailView = view.findViewById(R.id.shipping_address);
        }
    }
}
