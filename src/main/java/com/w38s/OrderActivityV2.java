/*
 * Order screen for one product. It reads the product and optional provider choices from intent
 * extras, sets up a customer id field and a phone field from the product's settings, and lists the
 * product's vouchers in provider tabs inside a ViewPager2. The tabs come either from the
 * provider_id or provider_ids extras, or from matching the typed phone number against regex
 * validators in updateProvidersForInput. When the cached vouchers or validators are empty,
 * loadBalanceAndValidators fetches them first. Only then does applyIntentState build categoryMap
 * and the tabs. showSheet opens a CheckoutController sheet for a voucher, and its submit path runs
 * through a location permission request and a GPS check before placeOrder, with sheetPresenter and
 * sheetParameters carrying the order between those callbacks. A camera scanner sheet and voice
 * recognition write into whichever field activeInput holds, and a recent-values list fills a field
 * from past entries.
 */
package com.w38s;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.adapter.TabPagerAdapter;
import app.ui.adapter.FavoriteVoucherAdapter;
import com.google.zxing.Result;
import app.dialog.DialogBuilder;
import app.dialog.CheckoutController;
import app.dialog.ErrorDialogHelper;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.TermsDialog;
import app.screens.OrderListFragment;
import app.widget.LoadingDialog;
import app.config.PermissionConfig;
import app.config.Product;
import app.config.ListItem;
import app.data.ApiClient;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements ZXingScannerView.ResultHandler so decoded codes arrive in handleResult. The scanner
 * only calls back after setResultHandler(this), which onResume and setupScannerSheet both do.
 */
public class OrderActivityV2 extends AppBaseActivity implements ZXingScannerView.ResultHandler {

    TextInputEditText customerIdInput;
    TextInputEditText phoneInput;
    TextInputLayout customerIdLayout;
    TextInputLayout phoneLayout;
    /**
     * Product resolved from the intent in onCreate. Every later step reads its hints, input types
     * and id, so it is non-null once onCreate gets past the lookup.
     */
    ListItem providerInfo;
    /**
     * Non-null only while a scanner sheet exists. onResume and onPause restart and stop its
     * camera, and releaseScanner clears it when the sheet is dismissed.
     */
    ZXingScannerView scannerView;
    /**
     * One launcher serves both the location settings screen and speech recognition. waitingFor is
     * set just before each launch so the shared callback knows which of the two came back.
     */
    ActivityResultLauncher intentLauncher;
    /**
     * Requests fine and coarse location together. The result map goes to onPermissionsResult.
     */
    ActivityResultLauncher permissionLauncher2;
    PermissionConfig.Permission rationalePermissionHelper;
    PermissionConfig.LocationPermission gpsPermissionHelper;
    TabLayout tabs;
    LinearLayout recentContainer;
    ViewPager2 viewPager;
    BottomSheetDialog sheetDialog;
    TextWatcher phoneWatcher;
    /**
     * Order data from the most recent onSubmitOrder, kept so the permission, GPS and dialog
     * callbacks that finish later can still place that same order.
     */
    Map sheetParameters;
    /**
     * Phone text that last matched a validator. While new input still starts with it,
     * updateProvidersForInput keeps the current tabs; null forces a fresh match.
     */
    String lastPhoneQuery;
    /**
     * Field that the next scanner or speech result is written into. It is set right before either
     * one starts.
     */
    EditText activeInput;
    CheckoutController sheetPresenter;
    /**
     * Array of objects, each with a "regex" string and a "providers" array of integer ids, read by
     * updateProvidersForInput.
     */
    JSONArray validatorsJson;
    /**
     * Product vouchers for this product, already narrowed by customTitleFilter when provider_ids
     * was passed.
     */
    ArrayList itemList;
    /**
     * Maps a provider id, as a string, to its provider name. It is built by applyIntentState and
     * is null before that call.
     */
    HashMap categoryMap;
    /**
     * Maps provider id to custom tab label, parsed from the provider_ids extra. Insertion order is
     * the tab order. It is null when that extra is absent.
     */
    LinkedHashMap customTitleFilter;
    boolean tabSelectedFromIntent = false;
    int tabSelectedIntentItemId = 0;
    /**
     * Holds MODE_ONE while the location settings screen is open and MODE_THREE while speech input
     * runs. The intentLauncher callback reads it.
     */
    int waitingFor = 0;
    final int MODE_ONE = 1;
    final int MODE_TWO = 2;
    final int MODE_THREE = 3;
    /**
     * Set from the name hint in applyIntentState and only ever switched to true. Together with
     * dateInput it chooses the checkout sheet's end icon and what clearNameField opens.
     */
    boolean barcodeInput = false;
    boolean dateInput = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so the early exits further down and the toolbar's up
        // arrow also play the closing slide animation before finish.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                overridePendingTransition(R.anim.act_slide_close_in, R.anim.act_slide_close_out);
                finish();
            }
        });

        gpsPermissionHelper = appSession.getPermissionChecker().getLocationPermission();
        rationalePermissionHelper = appSession.getPermissionChecker().getCameraPermission();

        //listener hasil activity (pengaturan GPS / input suara)
        intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (waitingFor == MODE_ONE) {
                checkGPS();
            } else if (waitingFor == MODE_THREE && result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (activeInput != null) {
                    ArrayList<String> spokenText = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (spokenText != null) {
                        String val = spokenText.get(0).replaceAll("\\s+", "");
                        activeInput.setText(val);
                    }
                }
            }
        });

        //listener dialog hasil permission
        permissionLauncher2 = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionsResult(result));

        overridePendingTransition(R.anim.act_slide_open_in, R.anim.act_slide_open_out);
        setContentView(R.layout.activity_order_v2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(view -> {
                getOnBackPressedDispatcher().onBackPressed();
            });
        }

        // The product id comes from the first of the product_id, key and id extras that is
        // present.
        String productId = null;

        if (getIntent().getStringExtra("product_id") != null) {
            productId = getIntent().getStringExtra("product_id");
        } else if (getIntent().getStringExtra("key") != null) {
            productId = getIntent().getStringExtra("key");
        } else if (getIntent().getStringExtra("id") != null) {
            productId = getIntent().getStringExtra("id");
        }
        if (productId != null) {
            // A non-zero provider_id preselects that single provider's tab; zero is treated as
            // absent.
            if (getIntent().getIntExtra("provider_id", 0) != 0) {
                tabSelectedFromIntent = true;
                tabSelectedIntentItemId = getIntent().getIntExtra("provider_id", 0);
            } else if (getIntent().hasExtra("provider_ids")) {
                String[] providers = getIntent().getStringExtra("provider_ids").split(";");
                customTitleFilter = new LinkedHashMap<>();
                for (String p : providers) {
                    String[] id_label = p.split("\\|", 2);
                    customTitleFilter.put(id_label[0], id_label.length > 1 ? id_label[1] : "");
                    if (tabSelectedIntentItemId == 0) {
                        tabSelectedFromIntent = true;
                        tabSelectedIntentItemId = Integer.parseInt(id_label[0]);
                    }
                }
            }
        } else {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        //keluar, id tidak diketahui
        if ((providerInfo = appSession.findProduct(productId)) == null) {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        itemList = appSession.getFilteredVouchers(providerInfo.getId(), customTitleFilter);
        validatorsJson = appSession.getValidators();
        customerIdInput = findViewById(R.id.customerIdInput);
        phoneInput = findViewById(R.id.phoneInput);
        customerIdLayout = findViewById(R.id.customerIdLayout);
        phoneLayout = findViewById(R.id.phoneLayout);
        recentContainer = findViewById(R.id.recentContainer);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);

        // Re-matches the phone number after every edit. The watcher detaches itself around the
        // update and reattaches afterwards, so edits to phoneInput made meanwhile do not re-enter
        // it. applyIntentState removes it for good when the intent fixed the tabs.
        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneInput.removeTextChangedListener(this);
                String phone = normalizeNumber(s.toString());
                updateProvidersForInput(phone);
                phoneInput.addTextChangedListener(this);
            }
        };
        phoneInput.addTextChangedListener(phoneWatcher);

        if (providerInfo.getNameHint() != null && !providerInfo.getNameHint().isEmpty()) {
            customerIdLayout.setHint(providerInfo.getNameHint());
        }
        if (providerInfo.getPhoneLabel() != null && !providerInfo.getPhoneLabel().isEmpty()) {
            phoneLayout.setHint(providerInfo.getPhoneLabel());
        }

        //local format for dn input
        if (providerInfo.getPrimaryInputType() != null) {
            // Primary field types: "number" and "rp" take digits, "email" sets the email
            // variation, and any other value gives plain text. A null type keeps the layout's own
            // setting.
            switch (providerInfo.getPrimaryInputType()) {
                case "number":
                    customerIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "rp":
                    customerIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Reformats the whole field after each edit. It strips non-digits, parses the
                    // rest as a long and prints it with Indonesian grouping, so typing 1500000
                    // shows "1.500.000". An empty field, or more digits than a long holds, makes
                    // parseLong throw, and the catch leaves the text as typed.
                    customerIdInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Detached so that its own setText below does not call it again in a
                            // loop.
                            customerIdInput.removeTextChangedListener(this);

                            try {
                                // Hapus karakter non-digit
                                String cleanString = s.toString().replaceAll("\\D", "");

                                // Format ulang dengan titik dan koma
                                DecimalFormat symbols = (DecimalFormat) NumberFormat.getInstance(new Locale("in", "ID"));
                                symbols.applyPattern("#,##0.###"); // Pola numerik dengan pemisah ribuan dan desimal

                                // Konversi ke angka dan format
                                long number = Long.parseLong(cleanString);
                                String formatted = symbols.format(number);

                                // Tampilkan hasil akhir
                                customerIdInput.setText(formatted);
                                if (customerIdInput.getText() != null) {
                                    // setText does not leave the caret after the new text, so it
                                    // is moved there to let typing continue after the last digit.
                                    customerIdInput.setSelection(customerIdInput.getText().length());
                                }
                            } catch (NumberFormatException e) {
                                // Tangani error jika format tidak valid
                            }

                            customerIdInput.addTextChangedListener(this);
                        }
                    });
                    break;
                case "email":
                    customerIdInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                default:
                    customerIdInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        //local format for ph input
        if (providerInfo.getSecondaryInputType() != null) {
            // Secondary field types: "text", "rp" and "email" as for the primary field, but the
            // default here is numeric rather than plain text.
            switch (providerInfo.getSecondaryInputType()) {
                case "text":
                    phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case "rp":
                    phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Same grouping as the customer id field, applied to phoneInput. phoneWatcher
                    // stays attached while this watcher calls setText, so it also runs on the
                    // grouped text.
                    phoneInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            phoneInput.removeTextChangedListener(this);

                            try {
                                // Hapus karakter non-digit
                                String cleanString = s.toString().replaceAll("\\D", "");

                                // Format ulang dengan titik dan koma
                                DecimalFormat symbols = (DecimalFormat) NumberFormat.getInstance(new Locale("in", "ID"));
                                symbols.applyPattern("#,##0.###"); // Pola numerik dengan pemisah ribuan dan desimal

                                // Konversi ke angka dan format
                                long number = Long.parseLong(cleanString);
                                String formatted = symbols.format(number);

                                // Tampilkan hasil akhir
                                phoneInput.setText(formatted);
                                if (phoneInput.getText() != null) {
                                    phoneInput.setSelection(phoneInput.getText().length());
                                }
                            } catch (NumberFormatException e) {
                                // Tangani error jika format tidak valid
                            }

                            phoneInput.addTextChangedListener(this);
                        }
                    });
                    break;
                case "email":
                    phoneInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                default:
                    phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }

        // The scan buttons next to each field show only when the product enables the primary or
        // secondary action.
        findViewById(R.id.scanCustomerIdButton).setVisibility(providerInfo.hasPrimaryAction() ? View.VISIBLE : View.GONE);
        findViewById(R.id.scanPhoneButton).setVisibility(providerInfo.hasSecondaryAction() ? View.VISIBLE : View.GONE);

        //warna top lin dari admin
        if (!appSession.isDarkMode() && getIntent().hasExtra("attr_background_color") && !getIntent().getStringExtra("attr_background_color").isEmpty()) {

            int bgColor = Color.parseColor(getIntent().getStringExtra("attr_background_color"));

            getWindow().setStatusBarColor(bgColor);
            toolbar.setBackgroundColor(bgColor);
            ((LinearLayout) findViewById(R.id.linearLayout)).setBackgroundColor(bgColor);

        }

        // attr_circle_icon chooses which of the two image views shows the icon; the other one is
        // hidden on the next statement.
        ImageView bigicon = getIntent().getBooleanExtra("attr_circle_icon", false) ? findViewById(R.id.attrBigIcon) : findViewById(R.id.productBigIcon);
        bigicon.setVisibility(View.VISIBLE);
        (getIntent().getBooleanExtra("attr_circle_icon", false) ? findViewById(R.id.productBigIcon) : findViewById(R.id.attrBigIcon)).setVisibility(View.GONE);

        //show icon
        if (getIntent().getBooleanExtra("attr_show_icon", true)) {
            if (getIntent().hasExtra("attr_icon") && !getIntent().getStringExtra("attr_icon").isEmpty()) {
                Picasso.get()
                        .load(getIntent().getStringExtra("attr_icon"))
                        .error(R.drawable.product)
                        .into(bigicon);
            } else {
                Picasso.get()
                        .load(appSession.toAbsoluteUrl("/assets/" + providerInfo.getId() + ".png"))
                        .error(R.drawable.product)
                        .into(bigicon);
            }
        } else {
            bigicon.setVisibility(View.GONE);
        }

        //custom title
        ((TextView) findViewById(R.id.textTitle)).setText(
                (getIntent().hasExtra("attr_title") && !getIntent().getStringExtra("attr_title").isEmpty())
                        ? getIntent().getStringExtra("attr_title")
                        : providerInfo.getName()
        );

        //LISTENER
        findViewById(R.id.pickCustomerIdButton).setOnClickListener(v -> {
            startContactPickerWith((phone, name, label) -> {
                setTextKeepingCursor(customerIdInput, phone);
            });
        });
        findViewById(R.id.pickPhoneButton).setOnClickListener(v -> {
            startContactPickerWith((phone, name, label) -> {
                setTextKeepingCursor(phoneInput, phone);
            });
        });
        // The scanner and speech buttons pass their target field, which becomes activeInput for
        // the result callbacks.
        findViewById(R.id.scan_button_1).setOnClickListener(v -> {
            openScannerFor(customerIdInput);
        });
        findViewById(R.id.scan_button_2).setOnClickListener(v -> {
            openScannerFor(phoneInput);
        });
        findViewById(R.id.speechInputCustomerId).setOnClickListener(v -> {
            startVoiceInput(customerIdInput);
        });
        findViewById(R.id.speechInputPhone).setOnClickListener(v -> {
            startVoiceInput(phoneInput);
        });

        // Fetches from the server when either the cached vouchers or the cached validators are
        // empty; applyIntentState then runs from the response. Otherwise the tabs are built from
        // the cache right away.
        if (itemList.size() == 0 || validatorsJson.length() == 0) {
            loadBalanceAndValidators(false);
        } else {
            applyIntentState();
        }

        //recent start
        LinearLayout recentLinearLayout = findViewById(R.id.recentLinearLayout);
        // The title picks the customer id hint when the product has a name hint, otherwise the
        // phone hint. This is the same test fillFromRecent uses to decide which field a tapped
        // entry fills.
        ArrayList recentList = appSession.getRecentNumbers(providerInfo.getId());
        if (recentList != null && !recentList.isEmpty()) {
            ((TextView) findViewById(R.id.textRecentTitle)).setText(
                    providerInfo.getNameHint() != null
                            ? String.format("%s Terakhir", customerIdLayout.getHint())
                            : String.format("%s Terakhir", phoneLayout.getHint())
            );

            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            RecentAdapter adapter = new RecentAdapter(this, recentList, recentLinearLayout);
            recyclerView.setAdapter(adapter);

            // Runs on every layout pass of the tab strip and hides recentLinearLayout whenever the
            // shared recent list still has entries.
            tabs.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (!recentList.isEmpty()) {
                    recentLinearLayout.setVisibility(View.GONE);
                }
            });
        }
        //recent stop
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera only while a scanner sheet is open, because scannerView is null at
        // other times.
        if (scannerView != null) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the activity is in the background.
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 101 is the request code used by requestCameraPermission. A grant opens the scanner at
        // once. A denial shows the configured rejection text, if there is any, with a button
        // leading to the app settings.
        if (requestCode == 101) {
            // Check if the permission was granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showScannerSheet();
            } else {
                String rationale = rationalePermissionHelper.getRejected();
                if (!rationale.isEmpty()) {
                    View v = View.inflate(context, R.layout.intent_rationale, null);
                    TextView textView = v.findViewById(R.id.textView);
                    // Html.fromHtml with a mode flag exists from API 24 (N); older devices use the
                    // single-argument form.
                    textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(rationale, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(rationale));
                    textView.setOnTouchListener(createLinkTouchListener(textView));

                    new DialogBuilder(context).setCancelable(false)
                            .setTitle(R.string.rationale_title)
                            .setView(v)
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            })
                            .setPositiveButton(R.string.rationale_ask_ok, (dialog, which) -> {
                                openAppSettingsForCamera(dialog, which);
                            }).show();
                }
            }
        }
    }

    /**
     * Maps a touch on a rationale TextView to the character offset under it, using
     * appSession.getCharOffset, and looks for a URLSpan there. "privacy-policy" and "tos" open
     * in-app dialogs, and declining either one exits the app when the order-page location setting
     * is required. Any other URL goes to appSession.openLink. The text must be Spanned; every
     * caller here sets it with Html.fromHtml first.
     */
    private View.OnTouchListener createLinkTouchListener(TextView textView) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                CharSequence contentText = textView.getText();
                int touchedSpanStart = appSession.getCharOffset(textView, event.getX(), event.getY());
                URLSpan[] spans = ((Spanned) contentText).getSpans(touchedSpanStart, touchedSpanStart, URLSpan.class);
                if (spans.length > 0) {
                    Dialog dialog = null;
                    // dialog stays null only in the default branch, and that branch returns before
                    // dialog.show(). So show always has a dialog.
                    switch (spans[0].getURL()) {
                        case "privacy-policy":
                            dialog = new PrivacyPolicyDialog(OrderActivityV2.this, true)
                                    .setListener(new PrivacyPolicyDialog.PolicyListener() {
                                        @Override
                                        public void onAccept() {

                                        }

                                        @Override
                                        public void onDecline() {
                                            if (gpsPermissionHelper.getOrderPage().isRequired()) {
                                                ExitActivity.exitApp(context);
                                            }
                                        }
                                    });
                            break;
                        case "tos":
                            dialog = new TermsDialog(OrderActivityV2.this, true)
                                    .setListener(new TermsDialog.TermsListener() {
                                        @Override
                                        public void onAccept() {

                                        }

                                        @Override
                                        public void onDecline() {
                                            if (gpsPermissionHelper.getOrderPage().isRequired()) {
                                                ExitActivity.exitApp(context);
                                            }
                                        }
                                    });
                            break;
                        default:
                            appSession.openLink(spans[0].getURL());
                            return false;
                    }
                    dialog.show();
                    return false;
                }
                // Returns false once a link is handled and true when no link is under the touch
                // point.
                return true;
            }
        };
    }

    /**
     * Builds and starts a checkout sheet for one voucher, prefilled with the current phone and
     * customer id text. The favourite listener writes the new flag into the adapter's copy at
     * itemId, so the list row updates too. The listener's clearNameField opens the scanner, the
     * date picker or startContactPicker, matching barcodeInput and dateInput.
     */
    public void showSheet(FavoriteVoucherAdapter adapter, int itemId, Product itm) {
        CheckoutController object = new CheckoutController(this);
        object.setFavoriteListener((rating, isFavorite) -> {
            Product userSaved = adapter.getVoucher(itemId);
            userSaved.setFavorite(isFavorite);
            adapter.updateVoucher(itemId, userSaved);
        });
        object.setSkipAddressCheck(true);
        object.setCheckoutItem(itm);

        if (phoneInput.getText() != null) {
            object.setPhone(phoneInput.getText().toString());
        }

        if (customerIdInput.getText() != null) {
            object.setCustomerId(customerIdInput.getText().toString());
            // The end icon is picked only when customer id text exists. Barcode wins over date if
            // both flags are set.
            if (barcodeInput) {
                object.setEndIcon(ContextCompat.getDrawable(context, R.drawable.ws_input_custom_barcode));
            } else if (dateInput) {
                object.setEndIcon(ContextCompat.getDrawable(context, R.drawable.ws_input_custom_date));
            }
        }

        object.setCheckoutListener(new CheckoutController.CheckoutListener() {
            @Override
            public void clearNameField(TextInputEditText input) {
                if (barcodeInput) {
                    openScannerFor(input);
                } else if (dateInput) {
                    showDatePicker(input);
                } else {
                    startContactPicker(input, (phone, name, label) -> {
                        setNameText(input, phone, name, label);
                    });
                }
            }

            @Override
            public void clearEmailField(TextInputEditText input) {
                startContactPicker(input, (phone, name, label) -> {
                    setEmailText(input, phone, name, label);
                });
            }

            private void setEmailText(TextInputEditText input, String phone, String name, String label) {
                setTextKeepingCursor(input, phone);
            }

            private void setNameText(TextInputEditText input, String phone, String name, String label) {
                setTextKeepingCursor(input, phone);
            }

            // Opens the transaction details with the order id, and the payment URL when there is
            // one. finish then removes the order form from the back stack.
            @Override
            public void onTransactionComplete(int orderId, String paymentUrl) {
                Intent intent = new Intent(context, TransactionDetailsActivity.class);
                intent.putExtra("id", orderId);

                if (paymentUrl != null) {
                    intent.putExtra("data", paymentUrl);
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String message) {
                ErrorDialogHelper.showErrorDialog(context, message, false);
            }

            // The sheet and its data are stored before pushSheetData, because placeOrder may only
            // run later, from the permission or GPS callbacks.
            @Override
            public void onSubmitOrder(CheckoutController si, Map sheetData) {
                sheetParameters = sheetData;
                sheetPresenter = si;
                pushSheetData();
            }

        });

        object.startCheckout();
    }

    /**
     * When the order-page location setting is enabled, location permission is requested first and
     * onPermissionsResult continues the flow. Otherwise the order is placed straight away.
     */
    private void pushSheetData() {
        if (gpsPermissionHelper.getOrderPage().isEnabled()) {
            permissionLauncher2.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        } else if (sheetPresenter != null) {
            sheetPresenter.placeOrder(sheetParameters);
        }
    }

    /**
     * Last check before placeOrder on the location path. Without a LocationManager the order is
     * placed at once. If the GPS provider is off, a dialog offers the location settings or a
     * cancel. If GPS is on, a LoadingDialog owned by this activity is shown and the order is
     * placed when that dialog is dismissed.
     */
    private void checkGPS() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            if (sheetPresenter != null) {
                sheetPresenter.placeOrder(sheetParameters);
            }
            return;
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            String rationale = gpsPermissionHelper.getGpsInactiveMessage();
            View v = View.inflate(context, R.layout.intent_rationale, null);
            TextView textView = v.findViewById(R.id.textView);
            textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(rationale, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(rationale));
            textView.setOnTouchListener(createLinkTouchListener(textView));

            new DialogBuilder(context).setCancelable(false)
                    .setTitle(R.string.rgps_title)
                    .setView(v)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        if (sheetPresenter != null) {
                            // When location is required, cancelling closes the sheet and forgets
                            // it, so no later callback can place the order. Otherwise the order
                            // goes ahead without GPS.
                            if (gpsPermissionHelper.getOrderPage().isRequired()) {
                                sheetPresenter.hideSheetIfShowing();
                                sheetPresenter = null;
                            } else {
                                sheetPresenter.placeOrder(sheetParameters);
                            }
                        }
                    })
                    .setPositiveButton(R.string.rgps_ask_ok, (dialog, which) -> {
                        // MODE_ONE makes the launcher callback run checkGPS again when the user
                        // returns from settings.
                        waitingFor = MODE_ONE;
                        intentLauncher.launch(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    })
                    .show();
        } else {
            LoadingDialog obj = new LoadingDialog.Builder(context).setOwner(OrderActivityV2.this, true).build();
            obj.setOnDismissListener(dialogInterface -> {
                if (sheetPresenter != null) {
                    sheetPresenter.placeOrder(sheetParameters);
                }
            });
            obj.show();
        }
    }

    /**
     * Opens this app's system details page, addressed by a "package:" URI, so the camera
     * permission can be granted by hand. NEW_TASK is added because the start goes through context,
     * while NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the back stack and
     * the recent apps list.
     */
    private void openAppSettingsForCamera(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Matches the phone number against every validator regex using find(), so an unanchored
     * pattern may match anywhere in the text. It collects each matching validator's provider ids
     * that exist in categoryMap, without duplicates and in validator order. With a validator
     * {regex "^0812", providers [5, 9]} and only "5" in categoryMap, "08123" yields ["5"] and one
     * tab. It relies on categoryMap already built by applyIntentState.
     */
    private void updateProvidersForInput(String phone) {
        //UI kan hanya saat provider berbeda
        if (lastPhoneQuery != null && phone.startsWith(lastPhoneQuery)) {
            return;
        }
        try {
            ArrayList categoryIds = new ArrayList();
            for (int i = 0; i < validatorsJson.length(); i++) {
                JSONObject obj = validatorsJson.getJSONObject(i);
                String regex_match = obj.getString("regex");
                Pattern pattern = Pattern.compile(regex_match);
                Matcher matcher = pattern.matcher(phone);
                if (matcher.find()) {
                    lastPhoneQuery = phone;
                    JSONArray providerIds = obj.getJSONArray("providers");
                    for (int j = 0; j < providerIds.length(); j++) {
                        String catn = String.valueOf(providerIds.getInt(j));
                        if (categoryMap.containsKey(catn) && !categoryIds.contains(catn)) {
                            categoryIds.add(catn);
                        }
                    }
                }
            }
            if (!categoryIds.isEmpty()) {
                showProviderTabs((ArrayList<String>) categoryIds);
            } else {
                viewPager.setVisibility(View.GONE);
                recentContainer.setVisibility(View.GONE);
                lastPhoneQuery = null; //ui reset
            }
        } catch (JSONException unused) {
        }
    }

    /**
     * Rebuilds categoryMap from itemList, keeping the first provider name seen for each id. It
     * shows the intent-chosen tabs only if the requested provider has at least one voucher;
     * otherwise it drops the intent choice so phone matching drives the tabs. It then lays out the
     * two input blocks and the focus. It runs again after every successful server refresh.
     */
    private void applyIntentState() {
        categoryMap = new HashMap();
        boolean selectedTabIdFound = false;

        for (int i = 0; i < itemList.size(); i++) {
            Product itm = (Product) itemList.get(i);
            if (itm.getProviderId() == tabSelectedIntentItemId) {
                selectedTabIdFound = true;
            }
            String catid = String.valueOf(itm.getProviderId());
            if (!categoryMap.containsKey(catid)) {
                categoryMap.put(catid, itm.getProviderName());
            }
        }

        if (selectedTabIdFound) {
            // Removing phoneWatcher pins the tabs chosen by the intent, so typing a number no
            // longer replaces them.
            phoneInput.removeTextChangedListener(phoneWatcher);
            ArrayList categoryIds = new ArrayList();
            // With provider_ids, every listed id gets a tab, but the check above tests only the
            // first id. For "12|A;15" with vouchers only for provider 15, no intent tabs are
            // shown.
            if (customTitleFilter != null) {
                for (String key : (Set<String>) customTitleFilter.keySet()) {
                    categoryIds.add(String.valueOf(key));
                }
            } else {
                categoryIds.add(String.valueOf(tabSelectedIntentItemId));
            }

            showProviderTabs((ArrayList<String>) categoryIds);
        } else {
            tabSelectedFromIntent = false;
            tabSelectedIntentItemId = 0;
        }

        LinearLayout customerIdContainer = findViewById(R.id.customer_id_container);
        LinearLayout phoneContainer = findViewById(R.id.phoneLinearLayout);
        if (providerInfo.getNameHint() != null) {
            customerIdLayout.setHint(providerInfo.getNameHint());
            customerIdContainer.setVisibility(View.VISIBLE);
            // The input kind comes from the lowercased name hint: "barcode" or "qrcode" is checked
            // before "tanggal".
            if (providerInfo.getNameHint().toLowerCase().contains("barcode") || providerInfo.getNameHint().toLowerCase().contains("qrcode")) {
                barcodeInput = true;
            } else if (providerInfo.getNameHint().toLowerCase().contains("tanggal")) {
                dateInput = true;
            }
            // Focus is not moved when the intent chose the tab.
            if (!tabSelectedFromIntent) {
                customerIdInput.requestFocus();
            }
        }

        // When the phone is not required, its container is hidden below, but an empty field is
        // still filled from the saved user_phone preference, or "" if none is saved, so checkout
        // gets a value.
        if (!providerInfo.isPhoneRequired() && phoneInput.getText() != null && phoneInput.getText().toString().isEmpty()) {
            phoneInput.setText(appSession.getPrefs().getString("user_phone", ""));
        }

        phoneContainer.setVisibility(providerInfo.isPhoneRequired() ? View.VISIBLE : View.GONE);
        // With only the customer id block visible, its bottom margin is set to 0.
        if (customerIdContainer.getVisibility() == View.VISIBLE && phoneContainer.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customerIdContainer.getLayoutParams();
            params.bottomMargin = 0;
        }
        if (!tabSelectedFromIntent && phoneContainer.getVisibility() == View.VISIBLE) {
            phoneInput.requestFocus();
        }

        // Phone and customer id passed as extras are applied last, so they override the prefilled
        // value. Setting the phone can also trigger the phone watcher. They are applied once, so a
        // refresh keeps what the user typed since.
        if (getIntent().getStringExtra("phone") != null) {
            phoneInput.setText(getIntent().getStringExtra("phone"));
            getIntent().removeExtra("phone");
        }
        if (getIntent().getStringExtra("customer_id") != null) {
            customerIdInput.setText(getIntent().getStringExtra("customer_id"));
            getIntent().removeExtra("customer_id");
        }
    }

    /**
     * Scales by the system display density and truncates: at a density of 2.75, 16 dp gives 44 px
     * and 6 dp gives 16 px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Hides the pager and recent block while it rebuilds. For a non-empty id list it makes one
     * OrderListFragment per provider id, holding that provider's vouchers from itemList, then
     * shows both views again. The id is passed as the adapter subtitle, which configureTab uses as
     * the key for a custom label; the categoryMap name is the title. An empty list leaves both
     * views hidden.
     */
    private void showProviderTabs(ArrayList categoryIds) {
        viewPager.setVisibility(View.GONE);
        recentContainer.setVisibility(View.GONE);

        if (!categoryIds.isEmpty()) {
            tabs.removeAllTabs(); //clear
            TabPagerAdapter tabsAdapter = new TabPagerAdapter(this);
            for (int i = 0; i < categoryIds.size(); i++) {
                ArrayList stellar_demons = new ArrayList();
                for (int j = 0; j < itemList.size(); j++) {
                    Product itm = (Product) itemList.get(j);
                    // Ids are held as strings and parsed back to int to compare with the voucher's
                    // provider id.
                    if (itm.getProviderId() == Integer.parseInt((String) categoryIds.get(i))) {
                        stellar_demons.add(itm);
                    }
                }
                tabsAdapter.addFragmentWithSubtitle(OrderListFragment.newInstance(stellar_demons), (String) categoryIds.get(i), (String) categoryMap.get(categoryIds.get(i)));
            }

            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(tabsAdapter);
            // The mediator creates one tab per adapter page and calls configureTab to fill each
            // one.
            new TabLayoutMediator(
                    tabs,
                    viewPager,
                    (tab, position) -> configureTab(tabsAdapter, tab, position)
            ).attach();

            // Add margin to each tab
            for (int i = 0; i < tabs.getTabCount(); i++) {
                View tabview = ((ViewGroup) tabs.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tabview.getLayoutParams();
                if (tabs.getTabCount() == 1 || i == 0) {
                    p.setMargins(dpToPx(16), 0, dpToPx(6), 0);
                } else if (i == tabs.getTabCount() - 1) {
                    p.setMargins(dpToPx(6), 0, dpToPx(16), 0);
                } else {
                    p.setMargins(dpToPx(6), 0, dpToPx(6), 0);
                }
                tabview.requestLayout();
            }

            recentContainer.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the fine location entry is acted on; the coarse one is ignored. A grant goes on to
     * checkGPS. A denial shows the rejection text with a cancel button and a settings button when
     * that text is non-empty. Without text, the sheet is closed if location is required, and
     * otherwise the order is placed.
     */
    private void onPermissionsResult(Map result) {
        for (Map.Entry entry : (Set<Map.Entry>) result.entrySet()) {
            String permission = (String) entry.getKey();
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Boolean allow = (Boolean) entry.getValue();
                if (allow) {
                    //izin dikasih
                    checkGPS();
                } else {
                    String rationale = gpsPermissionHelper.getRejected();
                    if (!rationale.isEmpty()) {
                        View v = View.inflate(context, R.layout.intent_rationale, null);
                        TextView textView = v.findViewById(R.id.textView);
                        textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(rationale, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(rationale));
                        textView.setOnTouchListener(createLinkTouchListener(textView));

                        new DialogBuilder(context).setCancelable(false)
                                .setTitle(R.string.rationale_title)
                                .setView(v)
                                .setNegativeButton(R.string.cancel, (dialog, which) -> onLocationDialogRetry(dialog, which))
                                .setPositiveButton(R.string.rationale_ask_ok, (dialog, which) -> openAppSettingsAndExit(dialog, which))
                                .show();

                    } else if (sheetPresenter != null) {
                        if (gpsPermissionHelper.getOrderPage().isRequired()) {
                            sheetPresenter.hideSheetIfShowing();
                            sheetPresenter = null;
                        } else {
                            sheetPresenter.placeOrder(sheetParameters);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancel button of the denial dialog. It closes and forgets the sheet when location is
     * required, and otherwise places the order without location.
     */
    private void onLocationDialogRetry(DialogInterface dialog, int which) {
        if (sheetPresenter != null) {
            if (gpsPermissionHelper.getOrderPage().isRequired()) {
                sheetPresenter.hideSheetIfShowing();
                sheetPresenter = null;
            } else {
                sheetPresenter.placeOrder(sheetParameters);
            }
        }
    }

    /**
     * Closes the sheet and clears sheetPresenter, so no order follows, then opens this app's
     * system details page. The activity itself stays open.
     */
    private void openAppSettingsAndExit(DialogInterface dialog, int which) {
        if (sheetPresenter != null) {
            sheetPresenter.hideSheetIfShowing();
            sheetPresenter = null;
        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single always-shown refresh action that reloads with clear set to true. Returning
        // false lets the menu click continue to normal handling.
        android.view.MenuItem menuItem = menu.add(R.string.refresh);
        menuItem.setShowAsActionFlags(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(R.drawable.ic_action_autorenew);
        menuItem.setOnMenuItemClickListener(item -> {
            loadBalanceAndValidators(true);
            return false;
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows a non-cancelable loading dialog while one request to the "get" endpoint asks for
     * balance, validators and this product's vouchers. On success it stores whichever of
     * validators and vouchers came back, saves balance_str, clears lastPhoneQuery and runs
     * applyIntentState again. The balance is read without a presence check, so a response without
     * it ends in the JSONException dialog, and the rebuild is skipped.
     */
    private void loadBalanceAndValidators(boolean clear) {
        LoadingDialog lim = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.loading_information))
                .setCancelable(false)
                .build();
        lim.show();
        Map m = appSession.buildRequestParams();
        m.put("requests[0]", "balance");
        m.put("requests[2]", "validators");
        m.put("requests[vouchers][product]", providerInfo.getId());
        (new ApiClient(this)).request(appSession.buildApiUrl("get"), m, new ApiClient.ApiCallback() {
            @Override
            public void onError(String message) {
                lim.dismiss();
                ErrorDialogHelper.showErrorDialog(context, message, false);
            }

            @Override
            public void onSuccess(String response) {
                lim.dismiss();
                try {
                    JSONObject o = new JSONObject(response);
                    if (o.getBoolean("success")) {
                        if (o.has("validators")) {
                            validatorsJson = o.getJSONObject("validators").getJSONArray("results");
                            appSession.setValidators(validatorsJson);
                        }
                        if (o.has("vouchers")) {
                            appSession.saveVouchers(providerInfo.getId(), o.getJSONObject("vouchers").getJSONArray("results"));
                            itemList = appSession.getFilteredVouchers(providerInfo.getId(), customTitleFilter);
                        }

                        appSession.getPrefs().edit()
                                .putString("balance_str", o.getJSONObject("balance")
                                        .getJSONObject("results").getString("balance_str")).apply();

                        lastPhoneQuery = null;
                        applyIntentState();
                        // Writing the phone text back into the field makes attached watchers run
                        // again against the new validators and vouchers.
                        if (clear) {
                            if (phoneInput.getText() != null) {
                                phoneInput.setText(phoneInput.getText().toString());
                            }
                        }
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, o.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }
        });
    }

    /**
     * Uses an inflated TextView as the tab view. The label is the customTitleFilter entry for that
     * tab's provider id when it is non-empty, otherwise the adapter title, which is the provider
     * name. For "12|Promo;15", tab 12 reads "Promo" and tab 15 shows its provider name.
     */
    private void configureTab(TabPagerAdapter tabsAdapter, TabLayout.Tab tab, int position) {
        TextView tabText = (TextView) View.inflate(context, R.layout.tab_product_layout, null);
        tabText.setPadding(20, 0, 20, 0);
        tab.setCustomView(tabText);
        CharSequence label = (customTitleFilter != null
                && customTitleFilter.get(tabsAdapter.getSubtitle(position)) != null
                && !((String) customTitleFilter.get(tabsAdapter.getSubtitle(position))).isEmpty()
        )
                ? (CharSequence) customTitleFilter.get(tabsAdapter.getSubtitle(position)) : tabsAdapter.getTitle(position);
        tab.setText(label);
    }

    private void openScannerFor(EditText input) {
        // activeInput is set first so handleResult writes into this field.
        activeInput = input;
        // Runtime permissions start at API 23 (M); below that the camera permission is granted at
        // install, so the scanner opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCAMPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCAMPermission != PackageManager.PERMISSION_GRANTED) {
                // Without camera permission, the configured request text is shown first. Its
                // confirm button calls requestCameraPermission, and the answer lands in
                // onRequestPermissionsResult.
                String rationale = rationalePermissionHelper.getRequest();
                View v = View.inflate(context, R.layout.intent_rationale, null);
                TextView textView = v.findViewById(R.id.textView);
                textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(rationale, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(rationale));
                textView.setOnTouchListener(createLinkTouchListener(textView));
                new DialogBuilder(context).setCancelable(false)
                        .setTitle(R.string.rationale_title)
                        .setView(v)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        })
                        .setPositiveButton(R.string.enable_scanner, (dialog, which) -> {
                            requestCameraPermission(dialog, which);
                        }).show();
            } else {
                //izin ada
                showScannerSheet();
            }
        } else {
            showScannerSheet();
        }
    }

    private void requestCameraPermission(DialogInterface dialog, int which) {
        // Request code 101 must match the check in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 101);
    }

    /**
     * Creates a new scanner view for each sheet. The camera starts in setupScannerSheet when the
     * sheet is shown and stops in releaseScanner when it is dismissed. sheetDialog is kept so
     * handleResult can close it.
     */
    private void showScannerSheet() {
        View view = View.inflate(context, R.layout.dialog_qr_scanner, null);
        ViewGroup scannerFrame = view.findViewById(R.id.scanner_view);
        scannerView = new ZXingScannerView(this);
        scannerFrame.addView(scannerView);

        sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(view);
        sheetDialog.setOnShowListener(dl -> setupScannerSheet(dl));
        sheetDialog.setOnDismissListener(dl -> releaseScanner(dl));
        sheetDialog.show();
    }

    private void releaseScanner(DialogInterface dl) {
        if (scannerView != null) {
            // Clearing the field keeps onResume from restarting a camera whose sheet is gone.
            scannerView.stopCamera();
            scannerView = null;
        }
    }

    //Dipanggil setiap kali scan QR / Barcode berhasil dibaca
    @Override
    public void handleResult(Result result) {
        // Writes the decoded text into activeInput, then dismisses the sheet. The dismissal runs
        // releaseScanner, so each sheet yields one result.
        activeInput.setText(result.getText());
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
    }

    private void setupScannerSheet(DialogInterface dl) {
        // Apply the screen height to the bottom sheet behavior
        FrameLayout bottomSheet = ((BottomSheetDialog) dl).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // A peek height equal to the full screen height opens the sheet fully expanded. The
            // camera starts only when the sheet frame is found.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(displayMetrics.heightPixels);

            scannerView.setResultHandler(this); //set callback
            scannerView.startCamera();
        }
    }

    private void startVoiceInput(EditText layInput) {
        activeInput = layInput;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // MODE_THREE is set before launching so the shared callback treats the result as speech.
        waitingFor = MODE_THREE;
        intentLauncher.launch(intent);
    }

    private void showDatePicker(EditText layInput) {
        CalendarView calendarView = new CalendarView(context);
        Dialog dialog = new DialogBuilder(context).setView(calendarView).create();
        // The date listener is bound only once the dialog is showing, so it has the
        // DialogInterface it needs to dismiss itself.
        dialog.setOnShowListener(dli -> bindDateChangeListener(calendarView, layInput, dli));
        dialog.show();
    }

    private static void bindDateChangeListener(CalendarView calendarView, EditText layInput, DialogInterface dli) {
        calendarView.setOnDateChangeListener((carview, years, months, dayOfMonth) -> {
            applyPickedDate(layInput, dli, carview, years, months, dayOfMonth);
        });
    }

    /**
     * CalendarView months count from 0, so 1 is added, and day and month are zero-padded: day 5
     * with month index 2 becomes "05" and "03", giving dd/MM/yyyy text. The dialog closes right
     * after the field is set.
     */
    private static void applyPickedDate(EditText layInput, DialogInterface dli, CalendarView carview, int years, int months, int dayOfMonth) {
        String dayS = String.valueOf(dayOfMonth);
        String mnthS = String.valueOf(months + 1);
        String yearS = String.valueOf(years);
        if (dayS.length() == 1) dayS = "0" + dayS;
        if (mnthS.length() == 1) mnthS = "0" + mnthS;
        String date = dayS + "/" + mnthS + "/" + yearS;
        layInput.setText(date);

        dli.dismiss();
    }

    /**
     * Holder for one recent row. The remove button is the view with id productBigIcon in
     * recent_item_layout.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final View divider;
        final TextView titleText;
        final ImageButton removeButton;

        ItemViewHolder(View v) {
            super(v);
            divider = v.findViewById(R.id.dividerView);
            titleText = v.findViewById(R.id.title);
            removeButton = v.findViewById(R.id.productBigIcon);
        }
    }

    /**
     * Undo state shared by RecentItemClickListener and UndoSnackbarCallback: the index and text of
     * the entry last removed from the recent list. -1 means there is nothing to restore.
     */
    int recentRemoveIndex = -1;
    String removedRecentValue;
}
