package com.w38s;

import com.google.zxing.Result;
import me.dm7.barcodescanner.core.BarcodeScannerView;
import app.config.AppPrefs;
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

public class OrderActivity extends ContactPickerActivity implements ZXingScannerView.ResultHandler {
   AutoCompleteTextView providerInput;
   ArrayList<Product> vouchers;
   JSONArray validators;
   String matchedPrefix;
   HashMap<String, String> providerNames;
   SuggestionAdapter suggestionAdapter;
   BottomSheetDialog scannerSheet;
   ZXingScannerView scannerView;
   boolean barcodeInput;
   boolean dateInput;
   EditText scanTarget;
   TextView titleText;
   ImageButton searchButton;
   TextInputEditText searchInput;
   LinearLayout headerBar;
   TextWatcher searchWatcher;
   TabLayout tabLayout;
   LinkedHashMap<String, String> providerFilter;
   ActivityResultLauncher<Intent> locationSettingsLauncher;
   ActivityResultLauncher<String[]> permissionLauncher;
   PermissionConfig.LocationPermission locationMessages;
   PermissionConfig.Permission cameraMessages;
   CheckoutController checkout;
   Map orderParams;
   SQLiteDatabase database;
   Timer searchTimer;
   RecyclerView productList;
   GridLayoutManager layoutManager;
   VoucherListAdapter voucherAdapter;
   ListItem item;
   TextInputEditText customerIdInput;
   TextInputLayout customerIdLayout;
   TextInputEditText phoneInput;
   TextInputLayout phoneLayout;

   boolean fixedProvider = false;
   int providerId = 0;

   final int pendingLocation = 1;
   final int pendingOther = 2;
   int pendingRequest = 0;

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      overridePendingTransition(R.anim.act_slide_close_in, R.anim.move_to_left_exit);
   }

   @Override
   protected void onCreate(Bundle bundle) {
      String id;
      super.onCreate(bundle);
      // The product id is taken from the first extra present, in the order product_id, key, id.
      // Without one, or when appConfig has no matching product, the activity backs out before any
      // view is set up.
      if (getIntent().getStringExtra("product_id") != null) {
         id = getIntent().getStringExtra("product_id");
      } else if (getIntent().getStringExtra("key") != null) {
         id = getIntent().getStringExtra("key");
      } else {
         id = getIntent().getStringExtra("id") != null ? getIntent().getStringExtra("id") : null;
      }
      if (id == null) {
         onBackPressed();
         return;
      }
      ListItem findProduct = this.appConfig.findProduct(id);
      this.item = findProduct;
      if (findProduct == null) {
         onBackPressed();
         return;
      }
      this.locationMessages = this.appConfig.getPermissionChecker().getLocationPermission();
      this.cameraMessages = this.appConfig.getPermissionChecker().getCameraPermission();
      this.locationSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> onLocationSettingsResult(activityResult));
      this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> onPermissionsResult(map));
      // A non-zero provider_id locks the provider. Otherwise provider_ids may give a filter
      // written as "id|name;id|name". An entry without "|" maps to an empty name, and split with
      // limit 2 keeps any further "|" inside the name.
      if (getIntent().getIntExtra("provider_id", 0) != 0) {
         this.fixedProvider = true;
         this.providerId = getIntent().getIntExtra("provider_id", 0);
      } else if (getIntent().hasExtra("provider_ids")) {
         this.providerFilter = new LinkedHashMap<>();
         for (String str : getIntent().getStringExtra("provider_ids").split(";")) {
            String[] split = str.split("\\|", 2);
            this.providerFilter.put(split[0], split.length > 1 ? split[1] : "");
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
      this.customerIdLayout = (TextInputLayout) this.customerIdInput.getParent().getParent();
      TextInputEditText textInputEditText = findViewById(R.id.phone);
      this.phoneInput = textInputEditText;
      this.phoneLayout = (TextInputLayout) textInputEditText.getParent().getParent();
      this.providerInput = findViewById(R.id.provider);
      this.headerBar = findViewById(R.id.toolbar_header);
      this.searchButton = findViewById(R.id.clear);
      this.tabLayout = findViewById(R.id.tabs);
      this.searchButton.setVisibility(View.GONE);
      this.searchWatcher = new TextWatcher() {

         @Override
         public void afterTextChanged(Editable editable) {
            VoucherListAdapter adapter = OrderActivity.this.voucherAdapter;
            if (adapter != null) {
               adapter.getFilter().filter(editable.toString());
            }
         }

         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
         }
      };
      // Loading is deferred by 200 ms rather than run inside onCreate. Nothing in onCreate after
      // this line depends on the data being loaded.
      new Handler().postDelayed(() -> loadInitialData(), 200L);
      SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe);
      swipeRefreshLayout.setOnRefreshListener(() -> onRefreshData(swipeRefreshLayout));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // The refresh menu item is added only for these hosts. Elsewhere, swipe-to-refresh is the
      // only way to force a reload.
      if (this.appConfig.getServerHost().equals("reseller-alpha.example") || this.appConfig.getServerHost().equals("reseller-beta.example") || this.appConfig.getServerHost().equals("reseller-gamma.example")) {
         MenuItem add = menu.add(R.string.refresh);
         add.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
         add.setIcon(R.drawable.ic_cached_24px);
         add.setOnMenuItemClickListener(menuItem -> onRefreshMenuClick(menuItem));
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onPause() {
      super.onPause();
      BarcodeScannerView scannerController = this.scannerView;
      if (scannerController != null) {
         scannerController.stopCamera();
      }
   }

   @Override
   public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
      super.onRequestPermissionsResult(i, strArr, iArr);
      // 101 is the request code used by requestCameraPermission. iArr[0] == 0 means
      // PERMISSION_GRANTED, and then the scanner opens right away.
      if (i == 101) {
         if (iArr[0] == 0) {
            showScanner();
            return;
         }
         String rejected = this.cameraMessages.getRejected();
         // With an empty rejection message, a denial shows nothing.
         if (!rejected.isEmpty()) {
            View inflate = View.inflate(this.context, R.layout.instructions, null);
            TextView textView = inflate.findViewById(R.id.message);
            textView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(rejected, 0) : Html.fromHtml(rejected));
            textView.setOnTouchListener(createLinkTouchListener(textView));
            new DialogBuilder(this.context).setCancelable(false).setTitle(R.string.error_title).setView(inflate).setPositiveButton(R.string.ok, (dialogInterface, i2) -> onNoopClick(dialogInterface, i2)).setNegativeButton(R.string.go_to_settings, (dialogInterface, i2) -> openAppSettings(dialogInterface, i2)).show();
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      ZXingScannerView scannerView = this.scannerView;
      if (scannerView != null) {
         scannerView.setResultHandler(this);
         this.scannerView.startCamera();
      }
   }

   private void loadInitialData() {
      setupProductList();
      setupPhoneField();
      setupSearchField();
      if (this.vouchers.size() != 0) {
         populateAllSuggestions(false);
         // Without cached validators loadProductData fetches them and looks the number up then.
         if (this.validators.length() != 0) {
            searchIntentPhone();
         }
      }
      loadProductData(false);
   }

   private void onRefreshData(SwipeRefreshLayout swipeRefreshLayout) {
      loadProductData(true);
      swipeRefreshLayout.setRefreshing(false);
   }

   private boolean onRefreshMenuClick(MenuItem menuItem) {
      loadProductData(true);
      return false;
   }

   private void refreshOrderDialog() {
      CheckoutController checkoutController = this.checkout;
      if (checkoutController != null) {
         checkoutController.placeOrder(this.orderParams);
      }
   }

   private void setupPhoneField() {
      String label = this.item.getNameHint();
      View.OnClickListener onClickListener = null;
      if (label != null) {
         this.customerIdLayout.setHint(this.item.getNameHint());
         this.customerIdLayout.setVisibility(View.VISIBLE);
         // The label text decides the input mode: "barcode" or "qrcode" means scanning, "tanggal"
         // means a date picker, and anything else means the contact picker.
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
      TextInputLayout textInputLayout = (TextInputLayout) this.providerInput.getParent().getParent();
      textInputLayout.setHint(this.item.getProviderLabel());
      if (this.fixedProvider && this.providerId != 0) {
         textInputLayout.setEnabled(false);
      }
      ((TextView) findViewById(R.id.item_title)).setText(this.item.getDescription());
      TextView textView = findViewById(R.id.item_title);
      this.titleText = textView;
      textView.setText(this.item.getDescription());
      this.phoneLayout.setVisibility(this.item.isPhoneRequired() ? View.VISIBLE : View.GONE);
      this.phoneLayout.setEndIconOnClickListener(view -> onPhoneIconClick(view));
      if (getIntent().getStringExtra("phone") != null) {
         this.phoneInput.setText(getIntent().getStringExtra("phone"));
      }
      if (getIntent().getStringExtra("customer_id") != null) {
         this.customerIdInput.setText(getIntent().getStringExtra("customer_id"));
      }
      this.phoneInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            // A provider passed in through the intent is locked, so typing a phone number never
            // changes it.
            if (OrderActivity.this.fixedProvider && OrderActivity.this.providerId != 0) {
               return;
            }
            // Look the provider up only once typing has paused
            OrderActivity.this.searchTimer = new Timer();
            OrderActivity.this.searchTimer.schedule(new TimerTask() {

               private void applySearch(Editable editable) {
                  OrderActivity.this.searchProviderByPhone(OrderActivity.this.normalizeNumber(editable.toString()));
               }

               @Override
               public void run() {
                  // Timer tasks run on a background thread, while the lookup updates views, so it
                  // is posted to the UI thread.
                  OrderActivity.this.runOnUiThread(() -> applySearch(editable));
               }
            }, 400L);
         }

         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            Timer timer = OrderActivity.this.searchTimer;
            if (timer != null) {
               timer.cancel();
            }
         }
      });
   }

   private void setupProductList() {
      this.productList = findViewById(R.id.product_items);
      AppPrefs appPrefs = this.appConfig;
      this.layoutManager = appPrefs.createLayoutManager(appPrefs.isProductImageShown());
      this.productList.setLayoutManager(this.layoutManager);
      this.productList.setItemAnimator(new DefaultItemAnimator());
      VoucherListAdapter voucherListAdapter = new VoucherListAdapter(this);
      this.voucherAdapter = voucherListAdapter;
      voucherListAdapter.setListener(new VoucherListAdapter.OnItemActionListener() {
         @Override // app.ui.adapter.VoucherListAdapter.OnItemActionListener
         public void onActionPerformed(int i) {
            CheckoutController checkoutController = new CheckoutController(OrderActivity.this);
            checkoutController.setCheckoutItem(OrderActivity.this.voucherAdapter.getVoucher(i));
            if (OrderActivity.this.phoneInput.getText() != null) {
               checkoutController.setPhone(OrderActivity.this.phoneInput.getText().toString());
            }
            if (OrderActivity.this.customerIdInput.getText() != null) {
               checkoutController.setCustomerId(OrderActivity.this.customerIdInput.getText().toString());
               if (OrderActivity.this.barcodeInput) {
                  checkoutController.setEndIcon(ContextCompat.getDrawable(OrderActivity.this.context, R.drawable.baseline_qr_code_scanner_24));
               } else if (OrderActivity.this.dateInput) {
                  checkoutController.setEndIcon(ContextCompat.getDrawable(OrderActivity.this.context, R.drawable.baseline_calendar_month_24));
               }
            }
            checkoutController.setCheckoutListener(new CheckoutController.CheckoutListener() {

               private void applyName(TextInputEditText textInputEditText, String phone, String name, String label) {
                  OrderActivity.this.setTextKeepingCursor(textInputEditText, phone);
               }

               private void applyEmail(TextInputEditText textInputEditText, String phone, String name, String label) {
                  OrderActivity.this.setTextKeepingCursor(textInputEditText, phone);
               }

               // The checkout dialog's customer-id field reuses the same input mode as the page:
               // barcode scan, date picker, or contact picker.
               @Override
               public void clearNameField(TextInputEditText textInputEditText) {
                  if (OrderActivity.this.barcodeInput) {
                     OrderActivity.this.scanTarget = textInputEditText;
                     OrderActivity.this.checkCameraPermission();
                  } else if (OrderActivity.this.dateInput) {
                     OrderActivity.this.showDatePicker(textInputEditText);
                  } else {
                     OrderActivity.this.startContactPicker(textInputEditText, (phone, name, label) -> applyName(textInputEditText, phone, name, label));
                  }
               }

               @Override
               public void clearEmailField(TextInputEditText textInputEditText) {
                  OrderActivity.this.startContactPicker(textInputEditText, (phone, name, label) -> applyEmail(textInputEditText, phone, name, label));
               }

               @Override
               public void onError(String str) {
                  ErrorDialogHelper.showErrorDialog(OrderActivity.this.context, str, false);
               }

               // Keeps the checkout controller and its parameters so the permission and location
               // callbacks can resume the order.
               @Override
               public void onSubmitOrder(CheckoutController checkoutController, Map map) {
                  OrderActivity.this.orderParams = map;
                  OrderActivity.this.checkout = checkoutController;
                  if (OrderActivity.this.locationMessages.getOrderPage().isEnabled()) {
                     OrderActivity.this.permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                  } else {
                     OrderActivity.this.refreshOrderDialog();
                  }
               }

               // Opens the transaction details and finishes this screen, so Back does not return
               // to the submitted order.
               @Override
               public void onTransactionComplete(int i, String str) {
                  Intent intent = new Intent(OrderActivity.this.context, TransactionDetailsActivity.class);
                  intent.putExtra("id", i);
                  if (str != null) {
                     intent.putExtra("data", str);
                  }
                  OrderActivity.this.startActivity(intent);
                  OrderActivity.this.finish();
               }
            });
            checkoutController.startCheckout();
         }

         @Override
         public void onItemSelected(int i) {
            Intent intent = new Intent(OrderActivity.this.context, ProductDetailsActivity.class);
            if (OrderActivity.this.phoneInput.getText() != null) {
               intent.putExtra("phoneNumber", OrderActivity.this.phoneInput.getText().toString());
            }
            if (OrderActivity.this.customerIdInput.getText() != null) {
               intent.putExtra("customerId", OrderActivity.this.customerIdInput.getText().toString());
            }
            intent.putExtra("productModel", OrderActivity.this.voucherAdapter.getVoucher(i));
            OrderActivity.this.startActivity(intent);
         }
      });
      this.productList.setAdapter(this.voucherAdapter);
   }

   private void setupSearchField() {
      this.searchInput = findViewById(R.id.txt_search);
      TextInputLayout textInputLayout = (TextInputLayout) this.searchInput.getParent().getParent();
      this.searchButton.setOnClickListener(view -> onSearchIconClick(textInputLayout, view));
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

   private void onSearchIconClick(TextInputLayout textInputLayout, View view) {
      this.searchButton.setVisibility(View.GONE);
      this.headerBar.setVisibility(View.GONE);
      textInputLayout.setVisibility(View.VISIBLE);
      this.searchInput.requestFocus();
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
      if (inputMethodManager != null) {
         inputMethodManager.showSoftInput(this.searchInput, 1);
      }
      // The search watcher is added on every open and removed in clearSearch, so the filter only
      // runs while search is shown.
      this.titleText.setVisibility(View.GONE);
      this.searchInput.addTextChangedListener(this.searchWatcher);
      textInputLayout.setEndIconOnClickListener(view2 -> onClearSearchClick(view2));
   }

   private void onBarcodeIconClick(View view) {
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
    * Gives HTML links in permission messages their own handling: "tos" and "privacy-policy" open
    * in-app dialogs, and any other URL goes to openLink. A touch outside a link returns true and
    * is consumed.
    */
   private View.OnTouchListener createLinkTouchListener(final TextView textView) {
      return new View.OnTouchListener() {

         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            CharSequence text = textView.getText();
            int offset = OrderActivity.this.appConfig.getCharOffset(textView, motionEvent.getX(), motionEvent.getY());
            URLSpan[] uRLSpanArr = ((Spanned) text).getSpans(offset, offset, URLSpan.class);
            if (uRLSpanArr.length > 0) {
               if (uRLSpanArr[0].getURL().equals("tos")) {
                  new TermsDialog(OrderActivity.this, true).setListener(new TermsDialog.TermsListener() {
                     @Override // app.dialog.TermsDialog.TermsListener
                     public void onAccept() {
                        if (OrderActivity.this.locationMessages.getOrderPage().isRequired()) {
                           ExitActivity.exitApp(OrderActivity.this.context);
                        }
                     }

                     @Override // app.dialog.TermsDialog.TermsListener
                     public void onDecline() {
                     }
                  }).show();
               } else if (uRLSpanArr[0].getURL().equals("privacy-policy")) {
                  new PrivacyPolicyDialog(OrderActivity.this, true).setListener(new PrivacyPolicyDialog.PolicyListener() {
                     @Override // app.dialog.PrivacyPolicyDialog.PolicyListener
                     public void onAccept() {
                        if (OrderActivity.this.locationMessages.getOrderPage().isRequired()) {
                           ExitActivity.exitApp(OrderActivity.this.context);
                        }
                     }

                     @Override // app.dialog.PrivacyPolicyDialog.PolicyListener
                     public void onDecline() {
                     }
                  }).show();
               } else {
                  OrderActivity.this.appConfig.openLink(uRLSpanArr[0].getURL());
                  return false;
               }
               return false;
            }
            return true;
         }
      };
   }

   /**
    * Only the fine-location result is acted on. When it is denied and there is no message, a
    * permanently denied order page drops the pending checkout; otherwise the order is placed
    * anyway.
    */
   private void onPermissionsResult(Map<String, Boolean> map) {
      for (Map.Entry<String, Boolean> entry : map.entrySet()) {
         String str = entry.getKey();
         if (str.equals("android.permission.ACCESS_FINE_LOCATION")) {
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
                  View inflate = View.inflate(this.context, R.layout.instructions, null);
                  TextView textView = inflate.findViewById(R.id.message);
                  textView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(deniedMessage, 0) : Html.fromHtml(deniedMessage));
                  textView.setOnTouchListener(createLinkTouchListener(textView));
                  new DialogBuilder(this.context).setCancelable(false).setTitle(R.string.error_title).setView(inflate).setPositiveButton(R.string.ok, (dialogInterface, i) -> dismissPendingDialog(dialogInterface, i)).setNegativeButton(R.string.go_to_settings, (dialogInterface, i) -> onOpenSettingsClick(dialogInterface, i)).show();
               }
            }
         }
      }
   }

   /**
    * OK on the location-denied dialog applies the same rule as a silent denial: drop the checkout
    * when the denial is permanent, otherwise place the order.
    */
   private void dismissPendingDialog(DialogInterface dialogInterface, int i) {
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
    * Opens this app's system settings page in a new task, and abandons any pending checkout, since
    * the order cannot go on meanwhile.
    */
   private void onOpenSettingsClick(DialogInterface dialogInterface, int i) {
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

   private static void onNoopClick(DialogInterface dialogInterface, int i) {
   }

   private void openAppSettings(DialogInterface dialogInterface, int i) {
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
    * GPS off shows a dialog offering the location settings. GPS on shows a LoadingDialog, and its
    * dismissal places the order. With no LocationManager at all, the order is placed directly.
    */
   private void checkLocationAndProceed() {
      CheckoutController checkoutController;
      LocationManager locationManager = (LocationManager) this.context.getSystemService("location");
      if (locationManager != null) {
         if (!locationManager.isProviderEnabled("gps")) {
            String gpsInactiveMessage = this.locationMessages.getGpsInactiveMessage();
            View inflate = View.inflate(this.context, R.layout.instructions, null);
            TextView textView = inflate.findViewById(R.id.message);
            textView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(gpsInactiveMessage, 0) : Html.fromHtml(gpsInactiveMessage));
            textView.setOnTouchListener(createLinkTouchListener(textView));
            new DialogBuilder(this.context).setCancelable(false).setTitle(R.string.gps_disabled).setView(inflate).setPositiveButton(R.string.ok, (dialogInterface, i) -> onLocationDialogNegative(dialogInterface, i)).setNegativeButton(R.string.enable_gps, (dialogInterface, i) -> onLocationSettingsClick(dialogInterface, i)).show();
            return;
         }
         LoadingDialog build = new LoadingDialog.Builder(this.context).setOwner(this, true).build();
         build.setOnDismissListener(dialogInterface -> onLocationDismiss(dialogInterface));
         build.show();
         return;
      }
      if (this.checkout != null && (checkoutController = this.checkout) != null) {
         checkoutController.placeOrder(this.orderParams);
      }
   }

   private void onLocationDialogNegative(DialogInterface dialogInterface, int i) {
      if (this.checkout != null) {
         if (this.locationMessages.getOrderPage().isRequired()) {
            this.checkout.hideSheetIfShowing();
            this.checkout = null;
         } else {
            this.checkout.placeOrder(this.orderParams);
         }
      }
   }

   private void onLocationSettingsClick(DialogInterface dialogInterface, int i) {
      // Records which launch is pending, so the settings result only re-checks location for this
      // request.
      this.pendingRequest = this.pendingLocation;
      this.locationSettingsLauncher.launch(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
   }

   private void onLocationDismiss(DialogInterface dialogInterface) {
      CheckoutController checkoutController;
      if (this.checkout != null && (checkoutController = this.checkout) != null) {
         checkoutController.placeOrder(this.orderParams);
      }
   }

   /**
    * Re-runs the GPS check when the user comes back from the location settings, whatever the
    * result code.
    */
   private void onLocationSettingsResult(ActivityResult activityResult) {
      if (this.pendingRequest == this.pendingLocation) {
         checkLocationAndProceed();
      }
   }

   private void clearSearch() {
      this.searchInput.removeTextChangedListener(this.searchWatcher);
      this.titleText.setVisibility(View.VISIBLE);
      this.searchButton.setVisibility(View.GONE);
      ((TextInputLayout) this.searchInput.getParent().getParent()).setVisibility(View.GONE);
      this.searchInput.setText("");
      this.headerBar.setVisibility(View.VISIBLE);
   }

   /**
    * Closing the search restores the full list for the selected provider.
    */
   private void onClearSearchClick(View view) {
      clearSearch();
      filterByProvider(this.providerId);
   }

   private void toggleGridMode(View view) {
      Context context;
      int i;
      if (this.appConfig.isProductImageShown()) {
         this.appConfig.setShowProductImage(false);
         context = this.context;
         i = R.string.grid_mode_disabled;
      } else {
         this.appConfig.setShowProductImage(true);
         context = this.context;
         i = R.string.grid_mode_enabled;
      }
      ToastUtil.makeToast(context, getString(i), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
      AppPrefs appPrefs2 = this.appConfig;
      this.layoutManager = appPrefs2.createLayoutManager(appPrefs2.isProductImageShown());
      this.productList.setLayoutManager(this.layoutManager);
      this.voucherAdapter.setGridMode(this.appConfig.isProductImageShown());
   }

   private void toggleListMode(View view) {
      Context context;
      int i;
      if (this.appConfig.isSortEnabled()) {
         this.appConfig.setSortEnabled(false);
         context = this.context;
         i = R.string.sort_mode_disabled;
      } else {
         this.appConfig.setSortEnabled(true);
         context = this.context;
         i = R.string.sort_mode_enabled;
      }
      ToastUtil.makeToast(context, getString(i), Toast.LENGTH_SHORT, ToastUtil.TYPE_DEFAULT).show();
      filterByProvider(this.providerId);
   }

   private void loadProductData(boolean z) {
      // Fetches from the server only on an explicit refresh or when the cached vouchers or
      // validators are empty. Otherwise the cached data loaded in onCreate is used as is.
      if (z || this.vouchers.size() == 0 || this.validators.length() == 0) {
         final LoadingDialog a = new LoadingDialog.Builder(this.context).setMessage(getString(R.string.loading)).setCancelable(false).build();
         a.show();
         Map buildRequestParams = this.appConfig.buildRequestParams();
         // The request keys are sent as they stand. The response is read for "validators" and
         // "vouchers", and no "balance" entry is read here.
         buildRequestParams.put("requests[0]", "balance");
         buildRequestParams.put("requests[2]", "validators");
         buildRequestParams.put("requests[vouchers][product]", this.item.getId());
         new ApiClient(this).request(this.appConfig.buildApiUrl("get"), buildRequestParams, new ApiClient.ApiCallback() {
            @Override // app.data.ApiClient.ApiCallback
            public void onSuccess(String str) {
               a.dismiss();
               try {
                  JSONObject jSONObject = new JSONObject(str);
                  if (jSONObject.getBoolean("success")) {
                     if (jSONObject.has("validators")) {
                        JSONObject jSONObject2 = jSONObject.getJSONObject("validators");
                        OrderActivity.this.validators = jSONObject2.getJSONArray("results");
                        OrderActivity.this.appConfig.setValidators(OrderActivity.this.validators);
                     }
                     if (jSONObject.has("vouchers")) {
                        JSONObject jSONObject3 = jSONObject.getJSONObject("vouchers");
                        OrderActivity.this.appConfig.saveVouchers(OrderActivity.this.item.getId(), jSONObject3.getJSONArray("results"));
                        // Re-reads the vouchers from appConfig after saving them, so the
                        // provider_ids filter from the intent is applied again to the fresh list.
                        OrderActivity.this.vouchers = OrderActivity.this.appConfig.getFilteredVouchers(OrderActivity.this.item.getId(), OrderActivity.this.providerFilter);
                        if (OrderActivity.this.getIntent().getIntExtra("provider_id", 0) != 0) {
                           OrderActivity.this.fixedProvider = true;
                           OrderActivity.this.providerId = getIntent().getIntExtra("provider_id", 0);
                        }
                        // Provider names, the matched prefix, the suggestion text and the product
                        // list are reset before rebuilding. Otherwise stale providers would
                        // survive a refresh, and populateAllSuggestions would skip ids it already
                        // knows.
                        OrderActivity.this.providerNames = new HashMap<>();
                        OrderActivity.this.matchedPrefix = null;
                        OrderActivity.this.providerInput.setAdapter(null);
                        OrderActivity.this.providerInput.setText("");
                        if (OrderActivity.this.voucherAdapter != null) {
                           OrderActivity.this.voucherAdapter.clearVouchers();
                        }
                        // z is passed along so that after a refresh, choosing the already selected
                        // provider still re-filters the list (see onSuggestionSelected).
                        OrderActivity.this.populateAllSuggestions(z);
                        if (!z) {
                           OrderActivity.this.searchIntentPhone();
                        }
                        return;
                     }
                     return;
                  }
                  ErrorDialogHelper.showErrorDialog(OrderActivity.this.context, jSONObject.getString("message"), false);
               } catch (JSONException e) {
                  // requireNonNull throws if the JSONException carries no message, rather than
                  // showing an empty dialog.
                  ErrorDialogHelper.showErrorDialog(OrderActivity.this.context, Objects.requireNonNull(e.getMessage()), false);
               }
            }

            @Override // app.data.ApiClient.ApiCallback
            public void onError(String str) {
               a.dismiss();
               ErrorDialogHelper.showErrorDialog(OrderActivity.this.context, str, false);
            }
         });
      }
   }

   private void showDatePicker(EditText editText) {
      CalendarView calendarView = new CalendarView(this.context);
      Dialog create = new DialogBuilder(this.context).setView(calendarView).create();
      // The date listener is attached once the dialog is shown, so picking a date can dismiss that
      // same dialog.
      create.setOnShowListener(dialogInterface -> bindDatePicker(calendarView, editText, dialogInterface));
      create.show();
   }

   private static void bindDatePicker(CalendarView calendarView, final EditText editText, final DialogInterface dialogInterface) {
      calendarView.setOnDateChangeListener((calendarView2, i, i2, i3) -> setDateFromPicker(editText, dialogInterface, calendarView2, i, i2, i3));
   }

   /**
    * CalendarView months are 0-based, hence the +1. Day and month are zero-padded, so 2024, month
    * index 2, day 5 gives "05/03/2024".
    */
   private static void setDateFromPicker(EditText editText, DialogInterface dialogInterface, CalendarView calendarView, int i, int i2, int i3) {
      String valueOf = String.valueOf(i3);
      String valueOf2 = String.valueOf(i2 + 1);
      String valueOf3 = String.valueOf(i);
      if (valueOf.length() == 1) {
         valueOf = "0" + valueOf;
      }
      if (valueOf2.length() == 1) {
         valueOf2 = "0" + valueOf2;
      }
      editText.setText(valueOf + "/" + valueOf2 + "/" + valueOf3);
      dialogInterface.dismiss();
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

   private void searchProviderByPhone(String str) {
      String str2 = this.matchedPrefix;
      // Skips the lookup while the number still extends the last matched prefix, so typing more
      // digits after a match keeps the provider chosen. The prefix is reset to null when nothing
      // matched or when vouchers are reloaded.
      if (str2 != null && str.startsWith(str2)) {
         return;
      }
      try {
         ArrayList arrayList = new ArrayList();
         int i = 0;
         // Each validator whose regex finds a match contributes its provider ids; only ids already
         // present in providerNames count, and the first such id becomes the selected provider.
         for (int i2 = 0; i2 < this.validators.length(); i2++) {
            JSONObject jSONObject = this.validators.getJSONObject(i2);
            if (Pattern.compile(jSONObject.getString("regex")).matcher(str).find()) {
               // Set on any regex match, even when none of that validator's providers are known.
               // In that case it is cleared again below because the chosen id stays 0.
               this.matchedPrefix = str;
               JSONArray jSONArray = jSONObject.getJSONArray("providers");
               for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                  String valueOf = String.valueOf(jSONArray.getInt(i3));
                  if (this.providerNames.containsKey(valueOf)) {
                     if (!arrayList.contains(valueOf)) {
                        arrayList.add(valueOf);
                     }
                     if (i == 0) {
                        i = jSONArray.getInt(i3);
                     }
                  }
               }
            }
         }
         if (i != 0) {
            if (this.appConfig.getServerHost().equals("reseller-delta.example")) {
               populateProviderSuggestions(arrayList);
            }
            this.providerId = i;
            this.providerInput.setText((CharSequence) this.providerNames.get(String.valueOf(i)));
            filterByProvider(this.providerId);
            this.tabLayout.setVisibility(View.GONE);
            return;
         }
         // No validator matched any known provider, so the selection, the provider text and the
         // product list are cleared. The next keystroke then searches again from scratch.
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

   class SuggestionAdapter extends ArrayAdapter {

      private final ArrayList<ProviderItem> items;

      private void addItem(ProviderItem providerItem) {
         this.items.add(providerItem);
         notifyDataSetChanged();
      }

      @Override
      public int getCount() {
         return this.items.size();
      }

      /**
       * The name is returned as the item, so picking a suggestion puts the provider name into the
       * text field.
       */
      @Override
      public Object getItem(int i) {
         return this.items.get(i).getName();
      }

      @Override
      public long getItemId(int i) {
         return this.items.get(i).getId();
      }

      @Override
      public View getView(int i, View view, ViewGroup viewGroup) {
         View view2 = super.getView(i, view, viewGroup);
         // Only the first suggestion row shows the extra view; every other row hides it.
         view2.findViewById(R.id.divider).setVisibility(i == 0 ? View.VISIBLE : View.GONE);
         return view2;
      }

      SuggestionAdapter() {
         super(OrderActivity.this.context, R.layout.item_provider, R.id.text1);
         this.items = new ArrayList<>();
      }
   }

   /**
    * Limits suggestions to the given provider ids, in voucher order with duplicates dropped.
    * providerNames is left untouched.
    */
   private void populateProviderSuggestions(List list) {
      this.suggestionAdapter = new SuggestionAdapter();
      this.providerInput.setAdapter(this.suggestionAdapter);
      ArrayList arrayList = new ArrayList();
      for (int i = 0; i < this.vouchers.size(); i++) {
         String valueOf = String.valueOf(this.vouchers.get(i).getProviderId());
         if (list.contains(valueOf) && !arrayList.contains(valueOf)) {
            arrayList.add(valueOf);
            ProviderItem providerItem = new ProviderItem();
            providerItem.setId(this.vouchers.get(i).getProviderId());
            providerItem.setName(this.vouchers.get(i).getProviderName());
            providerItem.setActive(false);
            this.suggestionAdapter.addItem(providerItem);
         }
      }
      this.providerInput.setOnItemClickListener((adapterView, view, i2, j) -> onSuggestionClicked(adapterView, view, i2, j));
   }

   /**
    * Builds one suggestion per distinct provider id across all vouchers, keeping the first name
    * seen, and also fills providerNames, which the phone lookup relies on. When the provider is
    * locked and known, it is selected straight away.
    */
   private void populateAllSuggestions(boolean z) {
      this.suggestionAdapter = new SuggestionAdapter();
      this.providerInput.setAdapter(this.suggestionAdapter);
      for (int i = 0; i < this.vouchers.size(); i++) {
         String valueOf = String.valueOf(this.vouchers.get(i).getProviderId());
         if (!this.providerNames.containsKey(valueOf)) {
            this.providerNames.put(valueOf, this.vouchers.get(i).getProviderName());
            ProviderItem providerItem = new ProviderItem();
            providerItem.setId(this.vouchers.get(i).getProviderId());
            providerItem.setName(this.vouchers.get(i).getProviderName());
            providerItem.setActive(false);
            this.suggestionAdapter.addItem(providerItem);
         }
      }
      this.providerInput.setOnItemClickListener((adapterView, view, i2, j) -> onSuggestionSelected(z, adapterView, view, i2, j));
      if (this.fixedProvider && this.providerNames.containsKey(String.valueOf(this.providerId))) {
         this.providerInput.setText((CharSequence) this.providerNames.get(String.valueOf(this.providerId)));
         filterByProvider(this.providerId);
      }
   }

   private void onSuggestionSelected(boolean z, AdapterView adapterView, View view, int i, long j) {
      int itemId = (int) this.suggestionAdapter.getItemId(i);
      // Reselecting the current provider does nothing, except when these suggestions were built
      // during a forced reload.
      if (z || this.providerId != itemId) {
         this.providerId = itemId;
         filterByProvider(itemId);
      }
   }

   private void onSuggestionClicked(AdapterView adapterView, View view, int i, long j) {
      int itemId = (int) this.suggestionAdapter.getItemId(i);
      if (this.providerId != itemId) {
         this.providerId = itemId;
         filterByProvider(itemId);
      }
   }

   private void filterByProvider(int i) {
      applyProviderFilter(i, true);
   }

   private static int compareByAmount(Product product, Product product2) {
      // Subtracting the prices gives ascending order. The difference can overflow for prices far
      // apart in int range.
      return product.getPrice() - product2.getPrice();
   }

   private static int compareByName(Product product, Product product2) {
      return product.getName().compareTo(product2.getName());
   }

   /**
    * Id 0 means no provider is selected, so the list is left as it is. Sorting happens on the
    * shared vouchers list in place, by price when sort mode is on and by name otherwise, before
    * the matching items are copied into the adapter.
    */
   private void applyProviderFilter(int i, boolean z) {
      if (i == 0) {
         return;
      }
      if (this.appConfig.isSortEnabled()) {
         Collections.sort(this.vouchers, (product, product2) -> compareByAmount(product, product2));
      } else {
         Collections.sort(this.vouchers, (product, product2) -> compareByName(product, product2));
      }
      if (z) {
         clearSearch();
      }
      this.providerInput.setAdapter(this.suggestionAdapter);
      this.voucherAdapter.clearVouchers();
      for (int i2 = 0; i2 < this.vouchers.size(); i2++) {
         if (this.vouchers.get(i2).getProviderId() == i) {
            this.voucherAdapter.addVoucher(this.vouchers.get(i2));
         }
      }
      // The header is only changed while the search button is visible. In that case it is hidden
      // when the selected provider has no products.
      if (this.searchButton.getVisibility() == View.VISIBLE) {
         this.headerBar.setVisibility(this.voucherAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
      }
   }

   private void checkCameraPermission() {
      // Runtime permission checks exist only from API 23. Older devices open the scanner directly.
      if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
         String request = this.cameraMessages.getRequest();
         View inflate = View.inflate(this.context, R.layout.instructions, null);
         TextView textView = inflate.findViewById(R.id.message);
         textView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(request, 0) : Html.fromHtml(request));
         textView.setOnTouchListener(createLinkTouchListener(textView));
         new DialogBuilder(this.context).setCancelable(false).setTitle(R.string.error_title).setView(inflate).setPositiveButton(R.string.ok, (dialogInterface, i) -> onExitClick(dialogInterface, i)).setNegativeButton(R.string.enable_scanner, (dialogInterface, i) -> requestCameraPermission(dialogInterface, i)).show();
         return;
      }
      showScanner();
   }

   /**
    * The OK button exits the app only when the order page marks location as permanently denied;
    * otherwise it just closes the dialog.
    */
   private void onExitClick(DialogInterface dialogInterface, int i) {
      if (this.locationMessages.getOrderPage().isRequired()) {
         ExitActivity.exitApp(this.context);
      }
   }

   private void requestCameraPermission(DialogInterface dialogInterface, int i) {
      requestPermissions(new String[]{"android.permission.CAMERA"}, 101);
   }

   private void showScanner() {
      View inflate = View.inflate(this.context, R.layout.scanner, null);
      this.scannerView = new ZXingScannerView(this);
      ((ViewGroup) inflate.findViewById(R.id.embed)).addView(this.scannerView);
      BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this.context);
      this.scannerSheet = bottomSheetDialog;
      bottomSheetDialog.setContentView(inflate);
      this.scannerSheet.setOnShowListener(dialogInterface -> onScannerSheetShown(dialogInterface));
      this.scannerSheet.setOnDismissListener(dialogInterface -> onScannerSheetDismissed(dialogInterface));
      this.scannerSheet.show();
   }

   private void onScannerSheetShown(DialogInterface dialogInterface) {
      FrameLayout frameLayout = (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
      if (frameLayout != null) {
         DisplayMetrics displayMetrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         // Sets the sheet's peek height to the full screen height. The camera starts only after
         // the sheet is laid out.
         BottomSheetBehavior.from(frameLayout).setPeekHeight(displayMetrics.heightPixels);
         this.scannerView.setResultHandler(this);
         this.scannerView.startCamera();
      }
   }

   /**
    * Clearing scannerView stops onResume from restarting the camera once the sheet has closed.
    */
   private void onScannerSheetDismissed(DialogInterface dialogInterface) {
      BarcodeScannerView scannerController = this.scannerView;
      if (scannerController != null) {
         scannerController.stopCamera();
         this.scannerView = null;
      }
   }

   @Override
   public void handleResult(Result scanResult) {
      // scanTarget is set before every scan, either to the customer id field or to the checkout
      // dialog's field, so the result lands in the field that started it.
      this.scanTarget.setText(scanResult.getText());
      BottomSheetDialog bottomSheetDialog = this.scannerSheet;
      if (bottomSheetDialog != null) {
         bottomSheetDialog.dismiss();
      }
   }

   private static class ProviderItem {

      private String name;

      private boolean active;

      private int id;

      private void setActive(boolean z) {
         this.active = z;
      }

      public String getName() {
         return this.name;
      }

      public int getId() {
         return this.id;
      }

      public void setId(int i) {
         this.id = i;
      }

      public void setName(String str) {
         this.name = str;
      }

   }
}
