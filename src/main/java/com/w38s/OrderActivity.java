/*
 * Runs the order screen for one product: it looks up the product named in the intent, lists that
 * product's vouchers for one provider at a time, and passes a tapped voucher to a
 * CheckoutController. Vouchers and validator rules first come from the cached appConfig, and
 * loadProductData fetches fresh copies from the API when a cache is empty or a refresh is asked
 * for. populateAllSuggestions fills providerNames, and searchProviderByPhone needs that map before
 * it can turn a typed phone number into a provider through the validator regexes. filterByProvider
 * then sorts the vouchers and refills the list for the chosen providerId. When the location prompt
 * is enabled, an order submitted through checkout waits on the permission and GPS callbacks, which
 * share the saved checkout and orderParams. A ZXing scanner in a bottom sheet writes scanned codes
 * into whichever field scanTarget points at.
 */
package com.w38s;

import com.google.zxing.Result;
import app.config.ListItem;
import app.config.PermissionConfig;
import app.config.Product;
import app.data.ApiClient;
import app.data.DatabaseHelper;
import app.data.ToastUtil;
import app.dialog.CheckoutController;
import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.TermsDialog;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import app.ui.adapter.VoucherListAdapter;
import app.widget.LoadingDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ResultHandler interface is what lets handleResult receive ZXing scans; startContactPicker,
 * setTextKeepingCursor, normalizeNumber, appConfig and context are all reached unqualified, so
 * they come from the ContactPickerActivity chain.
 */
public class OrderActivity extends ContactPickerActivity implements ZXingScannerView.ResultHandler {
   /**
    * Provider picker; its adapter is swapped between the full provider list and a phone-matched
    * subset.
    */
   AutoCompleteTextView providerInput;
   /**
    * Vouchers of this product after the provider_ids filter; applyProviderFilter sorts this list
    * in place.
    */
   ArrayList<Product> vouchers;
   /**
    * Array of validator objects, each with a "regex" string and a "providers" array of integer
    * ids, as searchProviderByPhone reads them.
    */
   JSONArray validators;
   /**
    * The last number that matched a validator; a later number that starts with it skips the
    * lookup, so typing "0812" and then "08123" runs the regexes only once.
    */
   String matchedPrefix;
   /**
    * Provider id as a string mapped to its display name; it is both the dedup guard in
    * populateAllSuggestions and the set of providers searchProviderByPhone may pick.
    */
   HashMap<String, String> providerNames;
   SuggestionAdapter suggestionAdapter;
   BottomSheetDialog scannerSheet;
   ZXingScannerView scannerView;
   /**
    * Set in setupPhoneField when the customer-id hint mentions a barcode or QR code; it selects
    * the scanner both here and in the checkout sheet.
    */
   boolean barcodeInput;
   /**
    * Set when the customer-id hint contains "tanggal"; it selects the calendar picker instead of
    * the contact picker.
    */
   boolean dateInput;
   /**
    * The field that handleResult fills; it must be set before showScanner runs, or the scan has
    * nowhere to go.
    */
   EditText scanTarget;
   TextView titleText;
   ImageButton searchButton;
   TextInputEditText searchInput;
   LinearLayout headerBar;
   /**
    * Attached only while the search bar is open and detached again in clearSearch.
    */
   TextWatcher searchWatcher;
   TabLayout tabLayout;
   /**
    * Built from the "provider_ids" extra and kept null when that extra is absent; it is passed to
    * getFilteredVouchers on every load.
    */
   LinkedHashMap<String, String> providerFilter;
   ActivityResultLauncher<Intent> locationSettingsLauncher;
   ActivityResultLauncher<String[]> permissionLauncher;
   PermissionConfig.LocationPermission locationMessages;
   PermissionConfig.Permission cameraMessages;
   /**
    * Saved by onSubmitOrder so that the permission, GPS and settings callbacks can place the order
    * or cancel it later.
    */
   CheckoutController checkout;
   Map orderParams;
   SQLiteDatabase database;
   /**
    * Debounce timer for the phone field; every text change cancels it and a new one is scheduled.
    */
   Timer searchTimer;
   RecyclerView productList;
   GridLayoutManager layoutManager;
   VoucherListAdapter voucherAdapter;
   ListItem item;
   TextInputEditText customerIdInput;
   TextInputLayout customerIdLayout;
   TextInputEditText phoneInput;
   TextInputLayout phoneLayout;

   /**
    * True when the intent names a single provider; phone lookups are then skipped and the provider
    * field is disabled.
    */
   boolean fixedProvider = false;
   /**
    * The provider whose vouchers are listed; 0 means none, and applyProviderFilter ignores it.
    */
   int providerId = 0;

   final int pendingLocation = 1;
   final int pendingOther = 2;
   /**
    * Set to pendingLocation just before location settings open, so that onLocationSettingsResult
    * knows to check GPS again.
    */
   int pendingRequest = 0;

   /**
    * Plays the closing slide animation after the normal back handling; onCreate also calls it to
    * leave when the product cannot be resolved.
    */
   @Override
   public void onBackPressed() {
      super.onBackPressed();
      overridePendingTransition(R.anim.act_slide_close_in, R.anim.move_to_left_exit);
   }

   /**
    * The product id is taken from "product_id", then "key", then "id", and the first non-null
    * extra wins; without an id or a known product the screen closes before any layout is set.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      String id;
      super.onCreate(savedInstanceState);
      if (getIntent().getStringExtra("product_id") != null) {
         id = getIntent().getStringExtra("product_id");
      } else if (getIntent().getStringExtra("key") != null) {
         id = getIntent().getStringExtra("key");
      } else {
         id = getIntent().getStringExtra("id") != null ? getIntent().getStringExtra("id") : null;
      }
      // Returning right after onBackPressed keeps the rest of onCreate from touching a null item.
      if (id == null) {
         onBackPressed();
         return;
      }
      this.item = this.appConfig.findProduct(id);
      if (this.item == null) {
         onBackPressed();
         return;
      }
      this.locationMessages = this.appConfig.getPermissionChecker().getLocationPermission();
      this.cameraMessages = this.appConfig.getPermissionChecker().getCameraPermission();
      // Both launchers are registered here during onCreate, because the Activity Result API
      // requires registration before the activity is started.
      this.locationSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLocationSettingsResult(result));
      this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), results -> onPermissionsResult(results));
      // A non-zero "provider_id" locks the provider; otherwise "provider_ids" is parsed as entries
      // joined by ";" of the form id|label, so "5|Alpha;7" gives {5: "Alpha", 7: ""}.
      if (getIntent().getIntExtra("provider_id", 0) != 0) {
         this.fixedProvider = true;
         this.providerId = getIntent().getIntExtra("provider_id", 0);
      } else if (getIntent().hasExtra("provider_ids")) {
         this.providerFilter = new LinkedHashMap<>();
         for (String entry : getIntent().getStringExtra("provider_ids").split(";")) {
            // The limit of 2 keeps any further "|" inside the label rather than splitting it
            // again.
            String[] parts = entry.split("\\|", 2);
            this.providerFilter.put(parts[0], parts.length > 1 ? parts[1] : "");
         }
      }
      overridePendingTransition(R.anim.act_slide_open_in, R.anim.move_to_left_enter);
      setContentView(R.layout.activity_order);
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
         getSupportActionBar().setTitle("");
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         toolbar.setNavigationOnClickListener(view -> onNavigateUp(view));
      }
      toolbar.setTitle(this.item.getName());
      this.database = new DatabaseHelper(this.context).getReadableDatabase();
      this.providerNames = new HashMap<>();
      this.suggestionAdapter = new SuggestionAdapter();
      this.vouchers = this.appConfig.getFilteredVouchers(this.item.getId(), this.providerFilter);
      this.validators = this.appConfig.getValidators();
      this.customerIdInput = findViewById(R.id.customer_id);
      // The edit text's direct parent is the inner frame of the TextInputLayout, so the layout
      // itself is two levels up; the same lookup is repeated for the other inputs.
      this.customerIdLayout = (TextInputLayout) this.customerIdInput.getParent().getParent();
      this.phoneInput = findViewById(R.id.phone);
      this.phoneLayout = (TextInputLayout) this.phoneInput.getParent().getParent();
      this.providerInput = findViewById(R.id.provider);
      this.headerBar = findViewById(R.id.toolbar_header);
      this.searchButton = findViewById(R.id.clear);
      this.tabLayout = findViewById(R.id.tabs);
      this.searchButton.setVisibility(View.GONE);
      // Feeds each edit of the search text into the voucher adapter's filter; the null check
      // covers edits made before setupProductList has run.
      this.searchWatcher = new TextWatcher() {

         @Override
         public void afterTextChanged(Editable editable) {
            if (OrderActivity.this.voucherAdapter != null) {
               OrderActivity.this.voucherAdapter.getFilter().filter(editable.toString());
            }
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      };
      // The list, the fields and the first data load run 200 ms after onCreate, posted to the main
      // thread, not inside it.
      new Handler().postDelayed(() -> loadInitialData(), 200L);
      SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe);
      // Swipe-to-refresh always forces a fetch and drops its own spinner at once, leaving the
      // loading dialog to show progress.
      swipeRefreshLayout.setOnRefreshListener(() -> onRefreshData(swipeRefreshLayout));
   }

   /**
    * Only three specific server hosts get a refresh icon in the toolbar; for the others,
    * swipe-to-refresh is the only way to reload.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      if (this.appConfig.getServerHost().equals("reseller-alpha.example") || this.appConfig.getServerHost().equals("reseller-beta.example") || this.appConfig.getServerHost().equals("reseller-gamma.example")) {
         MenuItem refreshItem = menu.add(R.string.refresh);
         refreshItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
         refreshItem.setIcon(R.drawable.ic_cached_24px);
         refreshItem.setOnMenuItemClickListener(menuItem -> onRefreshMenuClick(menuItem));
      }
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Releases the camera while the screen is in the background; onResume starts it again if a
    * scanner sheet is still open.
    */
   @Override
   protected void onPause() {
      super.onPause();
      if (this.scannerView != null) {
         this.scannerView.stopCamera();
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // 101 is the request code used by requestCameraPermission. grantResults[0] == 0 means
      // PERMISSION_GRANTED, and then the scanner opens right away.
      if (requestCode == 101) {
         if (grantResults[0] == 0) {
            showScanner();
            return;
         }
         // When the configured rejection text is empty, a denied camera request ends silently.
         String rejected = this.cameraMessages.getRejected();
         if (!rejected.isEmpty()) {
            View dialogView = View.inflate(this.context, R.layout.instructions, null);
            TextView messageView = dialogView.findViewById(R.id.message);
            // Html.fromHtml takes a flags argument from API 24 on; older devices use the
            // one-argument form.
            messageView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(rejected, 0) : Html.fromHtml(rejected));
            messageView.setOnTouchListener(createLinkTouchListener(messageView));
            // The dialog cannot be cancelled: OK does nothing, and the other button opens this
            // app's system settings page.
            new DialogBuilder(this.context).setCancelable(false).setTitle(R.string.error_title).setView(dialogView).setPositiveButton(R.string.ok, (dialog, which) -> onNoopClick(dialog, which)).setNegativeButton(R.string.go_to_settings, (dialog, which) -> openAppSettings(dialog, which)).show();
         }
      }
   }

   /**
    * Reattaches the result handler as well as the camera, so scans keep arriving after a pause.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if (this.scannerView != null) {
         this.scannerView.setResultHandler(this);
         this.scannerView.startCamera();
      }
   }

   /**
    * Builds the list and the fields, then works from cached data when there is any;
    * loadProductData fetches afterwards only if a cache is still empty.
    */
   private void loadInitialData() {
      setupProductList();
      setupPhoneField();
      setupSearchField();
      if (this.vouchers.size() != 0) {
         // Passing false means picking the provider that is already selected does not re-filter
         // the list.
         populateAllSuggestions(false);
         // Without cached validators loadProductData fetches them and looks the number up then.
         if (this.validators.length() != 0) {
            searchIntentPhone();
         }
      }
      loadProductData(false);
   }

   /**
    * The refresh spinner is cleared at once, since the fetch shows its own loading dialog.
    */
   private void onRefreshData(SwipeRefreshLayout swipeRefreshLayout) {
      loadProductData(true);
      swipeRefreshLayout.setRefreshing(false);
   }

   /**
    * Returning false leaves the click unconsumed, so normal menu handling still runs.
    */
   private boolean onRefreshMenuClick(MenuItem menuItem) {
      loadProductData(true);
      return false;
   }

   /**
    * Places the saved order with the saved params; it does nothing when no checkout is pending.
    */
   private void refreshOrderDialog() {
      if (this.checkout != null) {
         this.checkout.placeOrder(this.orderParams);
      }
   }

   /**
    * The customer-id field is shown only when the product has a name hint, and the hint decides
    * its end icon: "barcode" or "qrcode" in any case opens the scanner, "tanggal" opens a
    * calendar, and anything else opens the contact picker; for example, "Scan QRCode" becomes
    * "scan qrcode" and takes the scanner branch.
    */
   private void setupPhoneField() {
      String label = this.item.getNameHint();
      View.OnClickListener onClickListener = null;
      if (label != null) {
         this.customerIdLayout.setHint(this.item.getNameHint());
         this.customerIdLayout.setVisibility(View.VISIBLE);
         if (this.item.getNameHint().toLowerCase().contains("barcode") || this.item.getNameHint().toLowerCase().contains("qrcode")) {
            this.barcodeInput = true;
            this.customerIdLayout.setEndIconDrawable(R.drawable.baseline_qr_code_scanner_24);
            onClickListener = view -> onBarcodeIconClick(view);
         } else if (this.item.getNameHint().toLowerCase().contains("tanggal")) {
            this.dateInput = true;
            this.customerIdLayout.setEndIconDrawable(R.drawable.baseline_calendar_month_24);
            onClickListener = view -> onDateIconClick(view);
         } else {
            onClickListener = view -> onCustomerIdIconClick(view);
         }
         this.customerIdLayout.setEndIconOnClickListener(onClickListener);
      }
      TextInputLayout providerLayout = (TextInputLayout) this.providerInput.getParent().getParent();
      providerLayout.setHint(this.item.getProviderLabel());
      // A locked provider cannot be changed by hand.
      if (this.fixedProvider && this.providerId != 0) {
         providerLayout.setEnabled(false);
      }
      ((TextView) findViewById(R.id.item_title)).setText(this.item.getDescription());
      this.titleText = findViewById(R.id.item_title);
      this.titleText.setText(this.item.getDescription());
      // The phone field is hidden unless the product requires a phone, but a phone extra from the
      // intent is still written into it.
      this.phoneLayout.setVisibility(this.item.isPhoneRequired() ? View.VISIBLE : View.GONE);
      this.phoneLayout.setEndIconOnClickListener(view -> onPhoneIconClick(view));
      if (getIntent().getStringExtra("phone") != null) {
         this.phoneInput.setText(getIntent().getStringExtra("phone"));
      }
      if (getIntent().getStringExtra("customer_id") != null) {
         this.customerIdInput.setText(getIntent().getStringExtra("customer_id"));
      }
      // Debounces provider lookup: onTextChanged cancels the pending timer and afterTextChanged
      // schedules a new one for 400 ms, so the lookup runs only once typing has paused that long.
      this.phoneInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            // A locked provider never gets replaced by a phone lookup.
            if (OrderActivity.this.fixedProvider && OrderActivity.this.providerId != 0) {
               return;
            }
            // Look the provider up only once typing has paused
            OrderActivity.this.searchTimer = new Timer();
            // Timer tasks run on a background thread, so the lookup is posted back with
            // runOnUiThread, since it changes views and the adapters.
            OrderActivity.this.searchTimer.schedule(new TimerTask() {

               private void applySearch(Editable editable) {
                  OrderActivity.this.searchProviderByPhone(OrderActivity.this.normalizeNumber(editable.toString()));
               }

               @Override
               public void run() {
                  OrderActivity.this.runOnUiThread(() -> applySearch(editable));
               }
            }, 400L);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (OrderActivity.this.searchTimer != null) {
               OrderActivity.this.searchTimer.cancel();
            }
         }
      });
   }

   /**
    * The layout manager is built from the grid-or-list setting; a tap on a voucher starts
    * checkout, and selecting one opens its details.
    */
   private void setupProductList() {
      this.productList = findViewById(R.id.product_items);
      this.layoutManager = this.appConfig.createLayoutManager(this.appConfig.isProductImageShown());
      this.productList.setLayoutManager(this.layoutManager);
      this.productList.setItemAnimator(new DefaultItemAnimator());
      this.voucherAdapter = new VoucherListAdapter(this);
      this.voucherAdapter.setListener(new VoucherListAdapter.OnItemActionListener() {
         @Override // app.ui.adapter.VoucherListAdapter.OnItemActionListener
         public void onActionPerformed(int position) {
            // A new checkout is built for each tap and prefilled with the current phone and
            // customer id.
            CheckoutController checkoutController = new CheckoutController(OrderActivity.this);
            checkoutController.setCheckoutItem(OrderActivity.this.voucherAdapter.getVoucher(position));
            if (OrderActivity.this.phoneInput.getText() != null) {
               checkoutController.setPhone(OrderActivity.this.phoneInput.getText().toString());
            }
            if (OrderActivity.this.customerIdInput.getText() != null) {
               checkoutController.setCustomerId(OrderActivity.this.customerIdInput.getText().toString());
               // Gives the checkout's customer-id field the same scanner or calendar icon as this
               // screen's field.
               if (OrderActivity.this.barcodeInput) {
                  checkoutController.setEndIcon(ContextCompat.getDrawable(OrderActivity.this.context, R.drawable.baseline_qr_code_scanner_24));
               } else if (OrderActivity.this.dateInput) {
                  checkoutController.setEndIcon(ContextCompat.getDrawable(OrderActivity.this.context, R.drawable.baseline_calendar_month_24));
               }
            }
            checkoutController.setCheckoutListener(new CheckoutController.CheckoutListener() {

               // Only the picked number is written into the field; the contact's name and label
               // are ignored.
               private void applyName(TextInputEditText nameField, String phone, String name, String label) {
                  OrderActivity.this.setTextKeepingCursor(nameField, phone);
               }

               // Writes the picked number into the checkout's email field, just as applyName does
               // for the name field.
               private void applyEmail(TextInputEditText emailField, String phone, String name, String label) {
                  OrderActivity.this.setTextKeepingCursor(emailField, phone);
               }

               // The checkout's customer-id icon follows the same three-way choice as
               // setupPhoneField: scanner, calendar or contact picker.
               @Override
               public void clearNameField(TextInputEditText nameField) {
                  if (OrderActivity.this.barcodeInput) {
                     // Points scanTarget at the checkout's field so the scan result lands there
                     // and not on this screen.
                     OrderActivity.this.scanTarget = nameField;
                     OrderActivity.this.checkCameraPermission();
                  } else if (OrderActivity.this.dateInput) {
                     OrderActivity.this.showDatePicker(nameField);
                  } else {
                     OrderActivity.this.startContactPicker(nameField, (phone, name, label) -> applyName(nameField, phone, name, label));
                  }
               }

               @Override
               public void clearEmailField(TextInputEditText emailField) {
                  OrderActivity.this.startContactPicker(emailField, (phone, name, label) -> applyEmail(emailField, phone, name, label));
               }

               @Override
               public void onError(String message) {
                  ErrorDialogHelper.showErrorDialog(OrderActivity.this.context, message, false);
               }

               // The checkout and params are kept for the permission flow; with the location
               // prompt enabled, both location permissions are requested and onPermissionsResult
               // continues, otherwise the order is placed at once.
               @Override
               public void onSubmitOrder(CheckoutController checkoutController, Map params) {
                  OrderActivity.this.orderParams = params;
                  OrderActivity.this.checkout = checkoutController;
                  if (OrderActivity.this.locationMessages.getOrderPage().isEnabled()) {
                     OrderActivity.this.permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                  } else {
                     OrderActivity.this.refreshOrderDialog();
                  }
               }

               @Override
               public void onTransactionComplete(int transactionId, String data) {
                  Intent intent = new Intent(OrderActivity.this.context, TransactionDetailsActivity.class);
                  intent.putExtra("id", transactionId);
                  if (data != null) {
                     intent.putExtra("data", data);
                  }
                  OrderActivity.this.startActivity(intent);
                  OrderActivity.this.finish();
               }
            });
            checkoutController.startCheckout();
         }

         // Opens the product details with the current phone, customer id and the tapped voucher,
         // and leaves this screen open.
         @Override
         public void onItemSelected(int position) {
            Intent intent = new Intent(OrderActivity.this.context, ProductDetailsActivity.class);
            if (OrderActivity.this.phoneInput.getText() != null) {
               intent.putExtra("phoneNumber", OrderActivity.this.phoneInput.getText().toString());
            }
            if (OrderActivity.this.customerIdInput.getText() != null) {
               intent.putExtra("customerId", OrderActivity.this.customerIdInput.getText().toString());
            }
            intent.putExtra("productModel", OrderActivity.this.voucherAdapter.getVoucher(position));
            OrderActivity.this.startActivity(intent);
         }
      });
      this.productList.setAdapter(this.voucherAdapter);
   }

   /**
    * The grid button appears only when the config allows product images; the list button always
    * toggles sort mode.
    */
   private void setupSearchField() {
      this.searchInput = findViewById(R.id.txt_search);
      TextInputLayout searchLayout = (TextInputLayout) this.searchInput.getParent().getParent();
      this.searchButton.setOnClickListener(view -> onSearchIconClick(searchLayout, view));
      if (this.appConfig.isProductImageButtonShown()) {
         findViewById(R.id.grid_button).setOnClickListener(view -> toggleGridMode(view));
      } else {
         findViewById(R.id.grid_button).setVisibility(View.GONE);
      }
      findViewById(R.id.list_button).setOnClickListener(view -> toggleListMode(view));
   }

   private void onNavigateUp(View view) {
      onBackPressed();
   }

   /**
    * Swaps the header and title for the search field, focuses it and asks for the keyboard with
    * flag 1, which is InputMethodManager.SHOW_IMPLICIT.
    */
   private void onSearchIconClick(TextInputLayout searchLayout, View view) {
      this.searchButton.setVisibility(View.GONE);
      this.headerBar.setVisibility(View.GONE);
      searchLayout.setVisibility(View.VISIBLE);
      this.searchInput.requestFocus();
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
      if (inputMethodManager != null) {
         inputMethodManager.showSoftInput(this.searchInput, 1);
      }
      this.titleText.setVisibility(View.GONE);
      // Text typed from now on filters the voucher list until clearSearch detaches the watcher.
      this.searchInput.addTextChangedListener(this.searchWatcher);
      // The search end icon closes search and rebuilds the list for the current provider.
      searchLayout.setEndIconOnClickListener(v -> onClearSearchClick(v));
   }

   private void onBarcodeIconClick(View view) {
      // The scanner writes into this screen's own customer-id field.
      this.scanTarget = this.customerIdInput;
      checkCameraPermission();
   }

   private void onDateIconClick(View view) {
      showDatePicker(this.customerIdInput);
   }

   private void onCustomerIdIconClick(View view) {
      startContactPicker(this.customerIdInput, (phone, name, label) -> onCustomerIdSelected(phone, name, label));
   }

   private void onCustomerIdSelected(String phone, String name, String label) {
      setTextKeepingCursor(this.customerIdInput, phone);
   }

   private void onPhoneIconClick(View view) {
      startContactPicker(this.phoneInput, (phone, name, label) -> onPhoneSelected(phone, name, label));
   }

   private void onPhoneSelected(String phone, String name, String label) {
      setTextKeepingCursor(this.phoneInput, phone);
   }

   /**
    * Maps the touch point to a character offset through appConfig and looks for a URLSpan there;
    * the link "tos" opens the terms dialog, "privacy-policy" opens the policy dialog, and any
    * other URL goes to openLink. It returns false once a link is handled and true when the touch
    * is not on a link.
    */
   private View.OnTouchListener createLinkTouchListener(final TextView textView) {
      return new View.OnTouchListener() {

         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            CharSequence text = textView.getText();
            int offset = OrderActivity.this.appConfig.getCharOffset(textView, motionEvent.getX(), motionEvent.getY());
            URLSpan[] links = ((Spanned) text).getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
               if (links[0].getURL().equals("tos")) {
                  new TermsDialog(OrderActivity.this, true).setListener(new TermsDialog.TermsListener() {
                     @Override // app.dialog.TermsDialog.TermsListener
                     public void onAccept() {
                        // Accepting the terms dialog exits the app when the order page marks
                        // location as required.
                        if (OrderActivity.this.locationMessages.getOrderPage().isRequired()) {
                           ExitActivity.exitApp(OrderActivity.this.context);
                        }
                     }

                     @Override // app.dialog.TermsDialog.TermsListener
                     public void onDecline() {
                     }
                  }).show();
               } else if (links[0].getURL().equals("privacy-policy")) {
                  new PrivacyPolicyDialog(OrderActivity.this, true).setListener(new PrivacyPolicyDialog.PolicyListener() {
                     @Override // app.dialog.PrivacyPolicyDialog.PolicyListener
                     public void onAccept() {
                        // Mirrors the terms dialog: accepting exits the app when location is
                        // required on the order page.
                        if (OrderActivity.this.locationMessages.getOrderPage().isRequired()) {
                           ExitActivity.exitApp(OrderActivity.this.context);
                        }
                     }

                     @Override // app.dialog.PrivacyPolicyDialog.PolicyListener
                     public void onDecline() {
                     }
                  }).show();
               } else {
                  OrderActivity.this.appConfig.openLink(links[0].getURL());
                  return false;
               }
               return false;
            }
            return true;
         }
      };
   }

   /**
    * Of the requested permissions, only the ACCESS_FINE_LOCATION entry is acted on. If it is
    * granted, the GPS check follows. If it is denied and the rejection text is empty, a required
    * location drops the checkout and an optional one places the order anyway. Non-empty text is
    * shown in a dialog whose OK button takes that same path.
    */
   private void onPermissionsResult(Map<String, Boolean> results) {
      for (Map.Entry<String, Boolean> entry : results.entrySet()) {
         String permission = entry.getKey();
         if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
            if (entry.getValue()) {
               checkLocationAndProceed();
            } else {
               String deniedMessage = this.locationMessages.getRejected();
               if (deniedMessage.isEmpty()) {
                  if (this.checkout != null) {
                     if (this.locationMessages.getOrderPage().isRequired()) {
                        this.checkout.hideSheetIfShowing();
                        this.checkout = null;
                     } else {
                        this.checkout.placeOrder(this.orderParams);
                     }
                  }
               } else {
                  View dialogView = View.inflate(this.context, R.layout.instructions, null);
                  TextView messageView = dialogView.findViewById(R.id.message);
                  messageView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(deniedMessage, 0) : Html.fromHtml(deniedMessage));
                  messageView.setOnTouchListener(createLinkTouchListener(messageView));
                  new DialogBuilder(this.context).setCancelable(false).setTitle(R.string.error_title).setView(dialogView).setPositiveButton(R.string.ok, (dialog, which) -> dismissPendingDialog(dialog, which)).setNegativeButton(R.string.go_to_settings, (dialog, which) -> onOpenSettingsClick(dialog, which)).show();
               }
            }
         }
      }
   }

   /**
    * OK on the location-denied dialog: it cancels the pending checkout when location is required
    * and places the order when it is not.
    */
   private void dismissPendingDialog(DialogInterface dialog, int which) {
      if (this.checkout != null) {
         if (this.locationMessages.getOrderPage().isRequired()) {
            this.checkout.hideSheetIfShowing();
            this.checkout = null;
         } else {
            this.checkout.placeOrder(this.orderParams);
         }
      }
   }

   /**
    * Opens this app's system details page as a new task that stays out of history and recents, and
    * abandons the pending checkout, since the user has to grant the permission and submit again.
    */
   private void onOpenSettingsClick(DialogInterface dialog, int which) {
      Intent intent = new Intent();
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.setData(Uri.parse("package:" + this.context.getPackageName()));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      this.context.startActivity(intent);
      if (this.checkout != null) {
         this.checkout.hideSheetIfShowing();
         this.checkout = null;
      }
   }

   /**
    * Used as the OK action of the camera-rejected dialog, where dismissing is all that is needed.
    */
   private static void onNoopClick(DialogInterface dialog, int which) {
   }

   /**
    * Opens this app's details page like onOpenSettingsClick, but leaves any pending checkout
    * untouched.
    */
   private void openAppSettings(DialogInterface dialog, int which) {
      Intent intent = new Intent();
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.setData(Uri.parse("package:" + this.context.getPackageName()));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      this.context.startActivity(intent);
   }

   /**
    * With the GPS provider off, a dialog offers to enable it. With it on, a loading dialog is
    * shown and the order is placed when that dialog is dismissed. When no LocationManager is
    * available, the order is placed directly.
    */
   private void checkLocationAndProceed() {
      LocationManager locationManager = (LocationManager) this.context.getSystemService("location");
      if (locationManager != null) {
         if (!locationManager.isProviderEnabled("gps")) {
            String gpsInactiveMessage = this.locationMessages.getGpsInactiveMessage();
            View dialogView = View.inflate(this.context, R.layout.instructions, null);
            TextView messageView = dialogView.findViewById(R.id.message);
            messageView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(gpsInactiveMessage, 0) : Html.fromHtml(gpsInactiveMessage));
            messageView.setOnTouchListener(createLinkTouchListener(messageView));
            new DialogBuilder(this.context).setCancelable(false).setTitle(R.string.gps_disabled).setView(dialogView).setPositiveButton(R.string.ok, (dialog, which) -> onLocationDialogNegative(dialog, which)).setNegativeButton(R.string.enable_gps, (dialog, which) -> onLocationSettingsClick(dialog, which)).show();
            return;
         }
         // The order goes out only from this dialog's dismiss listener, not straight after show.
         LoadingDialog loadingDialog = new LoadingDialog.Builder(this.context).setOwner(this, true).build();
         loadingDialog.setOnDismissListener(dialog -> onLocationDismiss(dialog));
         loadingDialog.show();
         return;
      }
      if (this.checkout != null) {
         this.checkout.placeOrder(this.orderParams);
      }
   }

   /**
    * OK on the GPS-disabled dialog gives the same required-or-optional outcome as a denied
    * permission.
    */
   private void onLocationDialogNegative(DialogInterface dialog, int which) {
      if (this.checkout != null) {
         if (this.locationMessages.getOrderPage().isRequired()) {
            this.checkout.hideSheetIfShowing();
            this.checkout = null;
         } else {
            this.checkout.placeOrder(this.orderParams);
         }
      }
   }

   /**
    * The flag makes the return from settings run the GPS check again, so the GPS dialog reappears
    * until GPS is on or the user presses OK.
    */
   private void onLocationSettingsClick(DialogInterface dialog, int which) {
      this.pendingRequest = this.pendingLocation;
      this.locationSettingsLauncher.launch(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
   }

   private void onLocationDismiss(DialogInterface dialog) {
      if (this.checkout != null) {
         this.checkout.placeOrder(this.orderParams);
      }
   }

   /**
    * Any result, including a plain back press, counts, because the check reads the GPS state
    * directly.
    */
   private void onLocationSettingsResult(ActivityResult result) {
      if (this.pendingRequest == this.pendingLocation) {
         checkLocationAndProceed();
      }
   }

   /**
    * Undoes onSearchIconClick; the watcher is removed before the text is cleared, so clearing does
    * not run the adapter filter again.
    */
   private void clearSearch() {
      this.searchInput.removeTextChangedListener(this.searchWatcher);
      this.titleText.setVisibility(View.VISIBLE);
      this.searchButton.setVisibility(View.GONE);
      ((TextInputLayout) this.searchInput.getParent().getParent()).setVisibility(View.GONE);
      this.searchInput.setText("");
      this.headerBar.setVisibility(View.VISIBLE);
   }

   /**
    * Re-filtering also calls clearSearch again, which is harmless since it only resets views.
    */
   private void onClearSearchClick(View view) {
      clearSearch();
      filterByProvider(this.providerId);
   }

   /**
    * Flips the stored image setting, shows a toast, and rebuilds the layout manager and the
    * adapter's grid mode to match.
    */
   private void toggleGridMode(View view) {
      Context context;
      int messageRes;
      if (this.appConfig.isProductImageShown()) {
         this.appConfig.setShowProductImage(false);
         context = this.context;
         messageRes = R.string.grid_mode_disabled;
      } else {
         this.appConfig.setShowProductImage(true);
         context = this.context;
         messageRes = R.string.grid_mode_enabled;
      }
      ToastUtil.makeToast(context, getString(messageRes), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
      this.layoutManager = this.appConfig.createLayoutManager(this.appConfig.isProductImageShown());
      this.productList.setLayoutManager(this.layoutManager);
      this.voucherAdapter.setGridMode(this.appConfig.isProductImageShown());
   }

   /**
    * Flips between price order and name order; the re-filter re-sorts the vouchers and rebuilds
    * the list.
    */
   private void toggleListMode(View view) {
      Context context;
      int messageRes;
      if (this.appConfig.isSortEnabled()) {
         this.appConfig.setSortEnabled(false);
         context = this.context;
         messageRes = R.string.sort_mode_disabled;
      } else {
         this.appConfig.setSortEnabled(true);
         context = this.context;
         messageRes = R.string.sort_mode_enabled;
      }
      ToastUtil.makeToast(context, getString(messageRes), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
      filterByProvider(this.providerId);
   }

   /**
    * Fetches when forced or when either cache is empty; for example, with vouchers cached but no
    * validators it still fetches both, while with both cached and forceReload false it does
    * nothing.
    */
   private void loadProductData(boolean forceReload) {
      if (forceReload || this.vouchers.size() == 0 || this.validators.length() == 0) {
         final LoadingDialog loadingDialog = new LoadingDialog.Builder(this.context).setMessage(getString(R.string.loading)).setCancelable(false).build();
         loadingDialog.show();
         // One "get" request asks for the balance, the validators and this product's vouchers
         // together.
         Map params = this.appConfig.buildRequestParams();
         params.put("requests[0]", "balance");
         params.put("requests[2]", "validators");
         params.put("requests[vouchers][product]", this.item.getId());
         new ApiClient(this).request(this.appConfig.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override // app.data.ApiClient.ApiCallback
            public void onSuccess(String response) {
               loadingDialog.dismiss();
               try {
                  JSONObject json = new JSONObject(response);
                  // A response with success false shows its "message"; a success without vouchers
                  // leaves the list as it was.
                  if (json.getBoolean("success")) {
                     if (json.has("validators")) {
                        JSONObject validatorsJson = json.getJSONObject("validators");
                        // New validators replace both the field and the cached copy in appConfig.
                        OrderActivity.this.validators = validatorsJson.getJSONArray("results");
                        OrderActivity.this.appConfig.setValidators(OrderActivity.this.validators);
                     }
                     if (json.has("vouchers")) {
                        JSONObject vouchersJson = json.getJSONObject("vouchers");
                        // Saves the raw voucher array for this product, then reads it back through
                        // the provider filter so it takes the same path as cached data.
                        OrderActivity.this.appConfig.saveVouchers(OrderActivity.this.item.getId(), vouchersJson.getJSONArray("results"));
                        OrderActivity.this.vouchers = OrderActivity.this.appConfig.getFilteredVouchers(OrderActivity.this.item.getId(), OrderActivity.this.providerFilter);
                        if (OrderActivity.this.getIntent().getIntExtra("provider_id", 0) != 0) {
                           OrderActivity.this.fixedProvider = true;
                           OrderActivity.this.providerId = getIntent().getIntExtra("provider_id", 0);
                        }
                        // Provider state is reset so populateAllSuggestions rebuilds every name,
                        // and matchedPrefix is cleared so the next phone lookup is not skipped.
                        OrderActivity.this.providerNames = new HashMap<>();
                        OrderActivity.this.matchedPrefix = null;
                        OrderActivity.this.providerInput.setAdapter(null);
                        OrderActivity.this.providerInput.setText("");
                        if (OrderActivity.this.voucherAdapter != null) {
                           OrderActivity.this.voucherAdapter.clearVouchers();
                        }
                        // forceReload is passed along so that after a refresh, choosing the already selected
                        // provider still re-filters the list (see onSuggestionSelected).
                        OrderActivity.this.populateAllSuggestions(forceReload);
                        // The intent's phone is matched only on a first load; a refresh keeps
                        // whatever provider the user has chosen since.
                        if (!forceReload) {
                           OrderActivity.this.searchIntentPhone();
                        }
                        return;
                     }
                     return;
                  }
                  ErrorDialogHelper.showErrorDialog(OrderActivity.this.context, json.getString("message"), false);
               } catch (JSONException e) {
                  ErrorDialogHelper.showErrorDialog(OrderActivity.this.context, Objects.requireNonNull(e.getMessage()), false);
               }
            }

            @Override // app.data.ApiClient.ApiCallback
            public void onError(String message) {
               loadingDialog.dismiss();
               ErrorDialogHelper.showErrorDialog(OrderActivity.this.context, message, false);
            }
         });
      }
   }

   /**
    * The date listener is bound only once the dialog is showing, so the dialog it dismisses
    * already exists.
    */
   private void showDatePicker(EditText editText) {
      CalendarView calendarView = new CalendarView(this.context);
      Dialog dateDialog = new DialogBuilder(this.context).setView(calendarView).create();
      dateDialog.setOnShowListener(dialog -> bindDatePicker(calendarView, editText, dialog));
      dateDialog.show();
   }

   private static void bindDatePicker(CalendarView calendarView, final EditText editText, final DialogInterface dialog) {
      calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> setDateFromPicker(editText, dialog, view, year, month, dayOfMonth));
   }

   /**
    * Formats the pick as dd/MM/yyyy: CalendarView months start at 0, hence the +1, and one-digit
    * parts are padded, so day 5 in month index 0 gives "05" and "01".
    */
   private static void setDateFromPicker(EditText editText, DialogInterface dialog, CalendarView calendarView, int year, int month, int dayOfMonth) {
      String dayText = String.valueOf(dayOfMonth);
      String monthText = String.valueOf(month + 1);
      String yearText = String.valueOf(year);
      if (dayText.length() == 1) {
         dayText = "0" + dayText;
      }
      if (monthText.length() == 1) {
         monthText = "0" + monthText;
      }
      editText.setText(dayText + "/" + monthText + "/" + yearText);
      // Closes the picker after one pick.
      dialog.dismiss();
   }

   /**
    * A phone number passed in the intent triggers a provider lookup unless the provider is
    * locked. It runs once populateAllSuggestions has filled the provider names.
    */
   private void searchIntentPhone() {
      if (!this.fixedProvider && getIntent().getStringExtra("phone") != null) {
         searchProviderByPhone(normalizeNumber(getIntent().getStringExtra("phone")));
      }
   }

   /**
    * Tests the number against every validator regex with find, so a match may sit anywhere in the
    * number. From each matching validator it collects the listed providers that appear in
    * providerNames, without duplicates, and takes the first one as the selection. For example,
    * providers [3, 9] with only "9" named yield ["9"] and provider 9.
    */
   private void searchProviderByPhone(String number) {
      if (this.matchedPrefix != null && number.startsWith(this.matchedPrefix)) {
         return;
      }
      try {
         ArrayList providerIds = new ArrayList();
         int firstProviderId = 0;
         for (int i = 0; i < this.validators.length(); i++) {
            JSONObject validator = this.validators.getJSONObject(i);
            if (Pattern.compile(validator.getString("regex")).matcher(number).find()) {
               // Recorded on any regex match, even one with no named provider; the no-match branch
               // below clears it again.
               this.matchedPrefix = number;
               JSONArray providers = validator.getJSONArray("providers");
               for (int j = 0; j < providers.length(); j++) {
                  String providerKey = String.valueOf(providers.getInt(j));
                  if (this.providerNames.containsKey(providerKey)) {
                     if (!providerIds.contains(providerKey)) {
                        providerIds.add(providerKey);
                     }
                     if (firstProviderId == 0) {
                        firstProviderId = providers.getInt(j);
                     }
                  }
               }
            }
         }
         // With a provider found, one server host narrows the suggestions to the matched
         // providers; the first match is then selected, shown and listed, and the tabs are hidden.
         if (firstProviderId != 0) {
            if (this.appConfig.getServerHost().equals("reseller-delta.example")) {
               populateProviderSuggestions(providerIds);
            }
            this.providerId = firstProviderId;
            this.providerInput.setText(this.providerNames.get(String.valueOf(firstProviderId)));
            filterByProvider(this.providerId);
            this.tabLayout.setVisibility(View.GONE);
            return;
         }
         // When no validator yields a provider, the selection and the list are cleared, and that
         // same host gets its full suggestion list back.
         this.matchedPrefix = null;
         if (this.appConfig.getServerHost().equals("reseller-delta.example")) {
            populateAllSuggestions(false);
         }
         this.providerInput.setText("");
         this.voucherAdapter.clearVouchers();
         this.tabLayout.setVisibility(View.GONE);
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   /**
    * An ArrayAdapter backed by its own ProviderItem list: getItem returns the name that the row's
    * text1 shows, and getItemId returns the provider id that the click handlers read.
    */
   class SuggestionAdapter extends ArrayAdapter {

      private final ArrayList<ProviderItem> items;

      /**
       * Notifies after each add, so an adapter that is already attached updates at once.
       */
      private void addItem(ProviderItem providerItem) {
         this.items.add(providerItem);
         notifyDataSetChanged();
      }

      @Override
      public int getCount() {
         return this.items.size();
      }

      @Override
      public Object getItem(int position) {
         return this.items.get(position).getName();
      }

      @Override
      public long getItemId(int position) {
         return this.items.get(position).getId();
      }

      /**
       * ArrayAdapter's own getView fills text1 from getItem; only the first row keeps its divider
       * visible.
       */
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View row = super.getView(position, convertView, parent);
         row.findViewById(R.id.divider).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
         return row;
      }

      /**
       * Uses the outer activity's context and the item_provider row layout.
       */
      SuggestionAdapter() {
         super(OrderActivity.this.context, R.layout.item_provider, R.id.text1);
         this.items = new ArrayList<>();
      }
   }

   /**
    * Builds a new adapter with only the given provider ids, in the order they first appear among
    * the vouchers and with duplicates skipped through the added list; its click handler never
    * forces a re-filter.
    */
   private void populateProviderSuggestions(List providerIds) {
      this.suggestionAdapter = new SuggestionAdapter();
      this.providerInput.setAdapter(this.suggestionAdapter);
      ArrayList added = new ArrayList();
      for (int i = 0; i < this.vouchers.size(); i++) {
         String providerKey = String.valueOf(this.vouchers.get(i).getProviderId());
         if (providerIds.contains(providerKey) && !added.contains(providerKey)) {
            added.add(providerKey);
            ProviderItem providerItem = new ProviderItem();
            providerItem.setId(this.vouchers.get(i).getProviderId());
            providerItem.setName(this.vouchers.get(i).getProviderName());
            providerItem.setActive(false);
            this.suggestionAdapter.addItem(providerItem);
         }
      }
      this.providerInput.setOnItemClickListener((adapterView, view, position, j) -> onSuggestionClicked(adapterView, view, position, j));
   }

   /**
    * Adds a suggestion only for providers not yet in providerNames, recording their names as it
    * goes; a locked provider that turns up in the map is then shown and listed.
    */
   private void populateAllSuggestions(boolean forceReload) {
      this.suggestionAdapter = new SuggestionAdapter();
      this.providerInput.setAdapter(this.suggestionAdapter);
      for (int i = 0; i < this.vouchers.size(); i++) {
         String providerKey = String.valueOf(this.vouchers.get(i).getProviderId());
         if (!this.providerNames.containsKey(providerKey)) {
            this.providerNames.put(providerKey, this.vouchers.get(i).getProviderName());
            ProviderItem providerItem = new ProviderItem();
            providerItem.setId(this.vouchers.get(i).getProviderId());
            providerItem.setName(this.vouchers.get(i).getProviderName());
            providerItem.setActive(false);
            this.suggestionAdapter.addItem(providerItem);
         }
      }
      this.providerInput.setOnItemClickListener((adapterView, view, position, j) -> onSuggestionSelected(forceReload, adapterView, view, position, j));
      if (this.fixedProvider && this.providerNames.containsKey(String.valueOf(this.providerId))) {
         this.providerInput.setText(this.providerNames.get(String.valueOf(this.providerId)));
         filterByProvider(this.providerId);
      }
   }

   /**
    * forceReload makes picking the current provider re-filter anyway; without it, picking the same
    * provider again does nothing.
    */
   private void onSuggestionSelected(boolean forceReload, AdapterView adapterView, View view, int position, long j) {
      int itemId = (int) this.suggestionAdapter.getItemId(position);
      if (forceReload || this.providerId != itemId) {
         this.providerId = itemId;
         filterByProvider(itemId);
      }
   }

   /**
    * Re-filters only when a different provider is picked.
    */
   private void onSuggestionClicked(AdapterView adapterView, View view, int position, long j) {
      int itemId = (int) this.suggestionAdapter.getItemId(position);
      if (this.providerId != itemId) {
         this.providerId = itemId;
         filterByProvider(itemId);
      }
   }

   /**
    * A provider change always closes the search bar as well.
    */
   private void filterByProvider(int id) {
      applyProviderFilter(id, true);
   }

   /**
    * Orders by price, lowest first.
    */
   private static int compareByAmount(Product first, Product second) {
      return first.getPrice() - second.getPrice();
   }

   /**
    * Orders by the natural String order of the names, so uppercase letters sort before lowercase.
    */
   private static int compareByName(Product first, Product second) {
      return first.getName().compareTo(second.getName());
   }

   /**
    * Ignores id 0. Otherwise it sorts the shared voucher list by price or by name, optionally
    * closes search, restores the full-or-subset suggestion adapter, and lists only the vouchers
    * whose provider id matches.
    */
   private void applyProviderFilter(int id, boolean resetSearch) {
      if (id == 0) {
         return;
      }
      if (this.appConfig.isSortEnabled()) {
         Collections.sort(this.vouchers, (first, second) -> compareByAmount(first, second));
      } else {
         Collections.sort(this.vouchers, (first, second) -> compareByName(first, second));
      }
      if (resetSearch) {
         clearSearch();
      }
      this.providerInput.setAdapter(this.suggestionAdapter);
      this.voucherAdapter.clearVouchers();
      for (int i = 0; i < this.vouchers.size(); i++) {
         if (this.vouchers.get(i).getProviderId() == id) {
            this.voucherAdapter.addVoucher(this.vouchers.get(i));
         }
      }
      // The header's visibility is updated from the result count only when the search button is
      // showing.
      if (this.searchButton.getVisibility() == View.VISIBLE) {
         this.headerBar.setVisibility(this.voucherAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Before API 23, permissions are granted at install, so the scanner opens directly. Otherwise a
    * dialog explains the request: OK goes to onExitClick, and the other button requests the camera
    * with code 101, which onRequestPermissionsResult handles.
    */
   private void checkCameraPermission() {
      if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
         String request = this.cameraMessages.getRequest();
         View dialogView = View.inflate(this.context, R.layout.instructions, null);
         TextView messageView = dialogView.findViewById(R.id.message);
         messageView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(request, 0) : Html.fromHtml(request));
         messageView.setOnTouchListener(createLinkTouchListener(messageView));
         new DialogBuilder(this.context).setCancelable(false).setTitle(R.string.error_title).setView(dialogView).setPositiveButton(R.string.ok, (dialog, which) -> onExitClick(dialog, which)).setNegativeButton(R.string.enable_scanner, (dialog, which) -> requestCameraPermission(dialog, which)).show();
         return;
      }
      showScanner();
   }

   /**
    * Leaving the camera dialog exits the app only when the order page marks location as required;
    * otherwise the dialog just closes.
    */
   private void onExitClick(DialogInterface dialog, int which) {
      if (this.locationMessages.getOrderPage().isRequired()) {
         ExitActivity.exitApp(this.context);
      }
   }

   private void requestCameraPermission(DialogInterface dialog, int which) {
      requestPermissions(new String[]{"android.permission.CAMERA"}, 101);
   }

   /**
    * Builds a new scanner view inside a bottom sheet each time; the camera starts once the sheet
    * is shown and stops when it is dismissed.
    */
   private void showScanner() {
      View sheetView = View.inflate(this.context, R.layout.scanner, null);
      this.scannerView = new ZXingScannerView(this);
      ((ViewGroup) sheetView.findViewById(R.id.embed)).addView(this.scannerView);
      this.scannerSheet = new BottomSheetDialog(this.context);
      this.scannerSheet.setContentView(sheetView);
      this.scannerSheet.setOnShowListener(dialog -> onScannerSheetShown(dialog));
      this.scannerSheet.setOnDismissListener(dialog -> onScannerSheetDismissed(dialog));
      this.scannerSheet.show();
   }

   private void onScannerSheetShown(DialogInterface dialog) {
      FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
      if (bottomSheet != null) {
         DisplayMetrics displayMetrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         // Setting the peek height to the screen height opens the sheet fully, so the preview is
         // not cut off.
         BottomSheetBehavior.from(bottomSheet).setPeekHeight(displayMetrics.heightPixels);
         this.scannerView.setResultHandler(this);
         this.scannerView.startCamera();
      }
   }

   /**
    * Nulling the view keeps onPause and onResume from driving a camera whose sheet is gone.
    */
   private void onScannerSheetDismissed(DialogInterface dialog) {
      if (this.scannerView != null) {
         this.scannerView.stopCamera();
         this.scannerView = null;
      }
   }

   /**
    * Dismissing the sheet after a scan triggers onScannerSheetDismissed, which stops the camera;
    * each scan therefore fills scanTarget once.
    */
   @Override
   public void handleResult(Result scanResult) {
      this.scanTarget.setText(scanResult.getText());
      if (this.scannerSheet != null) {
         this.scannerSheet.dismiss();
      }
   }

   /**
    * Holds a provider's id and name for one suggestion row; SuggestionAdapter reads them through
    * getName and getId.
    */
   private static class ProviderItem {

      private String name;

      private boolean active;

      private int id;

      private void setActive(boolean active) {
         this.active = active;
      }

      public String getName() {
         return this.name;
      }

      public int getId() {
         return this.id;
      }

      public void setId(int id) {
         this.id = id;
      }

      public void setName(String name) {
         this.name = name;
      }

   }
}
