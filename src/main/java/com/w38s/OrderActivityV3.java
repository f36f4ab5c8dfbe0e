/*
 * Runs the order screen for one product: it finds the product from intent extras, sets up two
 * input rows (a customer-id row and a phone row), and shows the product's vouchers in one tab per
 * provider. Text typed into the phone row is tested against server-supplied regex validators, and
 * the matches decide which provider tabs appear; showing tabs loads a provider info banner that is
 * cached in the session. Tapping a voucher hands it to a CheckoutController, whose submit callback
 * may first ask for location permission and GPS before placeOrder runs with the stored parameters.
 * Scanner, voice, date and contact pickers write into whichever field launched them, and the
 * nested OrderPoller repeats a server "check" request to show customer details under a row.
 */
package com.w38s;

import app.ui.adapter.FavoriteVoucherAdapter;
import app.ui.adapter.TabPagerAdapter;
import app.dialog.CheckoutController;
import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;
import app.dialog.PrivacyPolicyDialog;
import app.dialog.TermsDialog;
import app.screens.ProductListFragment;
import app.config.AppPrefs;
import app.config.BannerStyle;
import app.config.BillingInfo;
import app.config.ListItem;
import app.config.PermissionConfig;
import app.config.Product;
import app.data.ApiClient;
import app.data.RoundedTransform;
import app.data.ToastUtil;
import app.widget.LoadingDialog;

import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ZXing result handler so that handleResult can write decoded scanner text into the
 * field that opened the scanner.
 */
public class OrderActivityV3 extends ContactPickerActivity implements ZXingScannerView.ResultHandler {

    /**
     * Uses the system display density rather than this activity's resources and truncates toward
     * zero; for example, 16 dp at density 2.75 gives 44 px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Row holder used by RecentNumberAdapter: the name view shows one recent number, the icon view
     * serves as its remove button, and the divider is hidden on the last row.
     */
    static class ProviderViewHolder extends RecyclerView.ViewHolder {
        final View divider;
        final TextView titleText;
        final ImageButton removeButton;

        ProviderViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            titleText = itemView.findViewById(R.id.name);
            removeButton = itemView.findViewById(R.id.icon);
        }
    }

    ViewPager2 pager;
    /**
     * Position that addTextListener returned for the phone-row provider filter; applyOrderData
     * removes the listener at this position when a provider is preselected, so typing no longer
     * swaps the tabs.
     */
    int phoneWatcherId;
    /**
     * The field that receives the next scanner or speech result; requestScanFor and
     * startVoiceInput overwrite it, so only the most recently launched input gets the result.
     */
    EditText voiceTarget;
    /**
     * Normalized input that last matched a validator; while new input still starts with it,
     * filtering is skipped, and it is reset to null when nothing matches or after a data refresh.
     */
    String lastMatchedInput;
    /**
     * Set in applyOrderData from keywords in the product's name hint; together with dateMode it
     * picks the checkout end icon and what the checkout's field button opens.
     */
    boolean barcodeMode;
    boolean dateMode;
    /**
     * Built from the "provider_ids" extra in the order given: provider id to an optional tab
     * title, with an empty string when no title was supplied.
     */
    LinkedHashMap<String, String> providerFilter;
    ActivityResultLauncher<Intent> intentLauncher;
    ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Texts and switches for location permission on the order page; isEnabled decides whether the
     * location step runs at all, and isRequired decides whether a refusal aborts the checkout.
     */
    PermissionConfig.LocationPermission locationMessages;
    PermissionConfig.Permission cameraMessages;
    /**
     * Set when the checkout submits an order and cleared when a location step aborts it; the
     * location callbacks place the order only while this is non-null.
     */
    CheckoutController checkout;
    /**
     * Parameters from the last onSubmitOrder call, kept until the location step finishes and then
     * passed to placeOrder.
     */
    Map paymentParams;
    /**
     * The recent number removed by the last snackbar, restored by undo together with removedIndex.
     */
    String removedNumber;
    /**
     * Provider id string to BannerStyle, loaded from the session and saved back after each fetch;
     * an entry whose message is "msg" followed by an id stands for the banner of that other
     * provider.
     */
    HashMap productCache;
    MaterialCardView but_productInfo;
    TextView text_productInfo;
    LinearLayout con_price;
    LinearLayout con_phone;
    /**
     * Checker for the selected provider, from findChecker; while it is null the check buttons stay
     * hidden and the submit handlers do nothing.
     */
    BillingInfo pendingCheck;
    TabPagerAdapter providerAdapter;
    ListItem product;
    BottomSheetDialog scannerSheet;
    /**
     * Array of validator objects, each with a "regex" string and a "providers" array of integer
     * ids.
     */
    JSONArray validators;
    /**
     * Product entries for this product, filtered by providerFilter when one was given.
     */
    ArrayList vouchers;
    /**
     * Provider id string to provider name, rebuilt by applyOrderData from the first voucher seen
     * for each provider.
     */
    HashMap providerNames;
    ZXingScannerView scanner;
    InputGroup primaryInput;
    InputGroup secondaryInput;
    LinearLayout tabViewGroup;
    TabLayout tabLayout;
    /**
     * True when the intent named a provider through "provider_id" or "provider_ids"; it suppresses
     * the automatic focus in applyOrderData.
     */
    boolean providerPreselected = false;
    int preselectedProviderId = 0;
    /**
     * Values stored in pendingRequest so that the single intentLauncher callback can tell a return
     * from location settings from a speech result.
     */
    final int modeLocation = 1;
    final int modeCamera = 2;
    final int modeSpeech = 3;
    /**
     * Which launch of intentLauncher is outstanding: 0 before any, otherwise modeLocation or
     * modeSpeech.
     */
    int pendingRequest = 0;
    /**
     * Position of the recent number removed by the last snackbar; -1 means there is nothing to
     * undo.
     */
    int removedIndex = -1;
    /**
     * Provider of the first visible tab after showProviderTabs, -1 after a filter finds no
     * provider, and 0 when the first tab has no tag.
     */
    int selectedProviderId = 0;

    /**
     * Each scan, voice and picker button is wired to one of these small handlers, which pass the
     * matching row's field as the target.
     */
    private void onPrimaryScanClick(View v) {
        requestScanFor(primaryInput.field);
    }

    private void onSecondaryScanClick(View v) {
        requestScanFor(secondaryInput.field);
    }

    private void onPrimaryVoiceClick(View v) {
        startVoiceInput(primaryInput.field);
    }

    /**
     * The pending checkout is closed and dropped first, so the location callbacks that test
     * checkout for null cannot place the order later; then the system details screen for this
     * package opens in a new task that is kept out of history and recents.
     */
    private void openAppSettingsForLocation(DialogInterface dialog, int which) {
        if (checkout != null) {
            checkout.hideSheetIfShowing();
            checkout = null;
        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    private void onSecondaryVoiceClick(View v) {
        startVoiceInput(secondaryInput.field);
    }

    /**
     * Runs on layout passes of the tab row's view tree: the recent-numbers block is shown only
     * while the provider tabs are hidden, and once the list is empty it is left as it is.
     */
    private void toggleLayoutVisibility(ArrayList listDataHeader, LinearLayout undoLayout) {
        if (!listDataHeader.isEmpty()) {
            undoLayout.setVisibility(tabLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only the fine-location entry is acted on, so the coarse-location entry requested alongside
     * it has no effect here. A grant leads to the GPS check; a denial shows the configured
     * rejection text if there is one, otherwise it aborts the checkout when location is required
     * or places the order without it.
     */
    private void onPermissionResult(Map m) {
        Iterator<Map.Entry<String, Boolean>> it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> ent = it.next();
            String permission = ent.getKey();
            if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                Boolean value = ent.getValue();
                // The Boolean is unboxed here; the permission contract reports each requested
                // permission with a non-null value.
                if (value) {
                    checkLocationEnabled();
                } else {
                    String message = locationMessages.getRejected();
                    if (!message.isEmpty()) {
                        View view = View.inflate(context, R.layout.instructions, null);
                        TextView textView = view.findViewById(R.id.message);
                        // On API 24 and later the two-argument fromHtml is used with flags 0
                        // (legacy mode); older releases only offer the one-argument form.
                        if (Build.VERSION.SDK_INT >= 24) {
                            textView.setText(Html.fromHtml(message, 0));
                        } else {
                            textView.setText(Html.fromHtml(message));
                        }
                        // Lets links in the message open the terms or privacy dialog or an
                        // external link instead of plain text selection.
                        textView.setOnTouchListener(createLinkTouchListener(textView));

                        new DialogBuilder(context)
                                .setCancelable(false)
                                .setTitle(R.string.error_title)
                                .setView(view)
                                .setPositiveButton(R.string.cancel, (dlg, b) -> onPermissionDialogRetry(dlg, b))
                                .setNegativeButton(R.string.go_to_settings, (dlg, b) -> openAppSettingsForLocation(dlg, b))
                                .show();
                    } else if (checkout != null) {
                        // An empty rejection text skips the dialog; a required location aborts the
                        // order, an optional one lets it go through.
                        if (locationMessages.getOrderPage().isRequired()) {
                            checkout.hideSheetIfShowing();
                            checkout = null;
                        } else {
                            checkout.placeOrder(paymentParams);
                        }
                    }
                }
            }
        }
    }

    /**
     * Goes through the dispatcher so that the callback registered in onCreate runs finish with the
     * close animation.
     */
    private void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Starts a new poller that shows its result under the customer-id row but sends both field
     * values; does nothing when no checker exists for the selected provider.
     */
    private void onPrimarySubmitClick(View v) {
        if (pendingCheck != null) {
            new OrderPoller(this, primaryInput, pendingCheck)
                    .start(primaryInput.field.getText().toString(), secondaryInput.field.getText().toString());
        }
    }

    /**
     * Same as the primary submit, except the result panel, spinner and button belong to the phone
     * row.
     */
    private void onSecondarySubmitClick(View v) {
        if (pendingCheck != null) {
            new OrderPoller(this, secondaryInput, pendingCheck)
                    .start(primaryInput.field.getText().toString(), secondaryInput.field.getText().toString());
        }
    }

    /**
     * Listener on the phone row: the normalized number drives provider matching, and the clear
     * button shows only while there is text.
     */
    private void onSecondaryTextChanged(Editable s) {
        filterProvidersByInput(normalizeNumber(s.toString()));
        secondaryInput.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void onPrimaryTextChanged(Editable s) {
        primaryInput.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps only the digits and regroups them with Indonesian separators, so "15000" becomes
     * "15.000". Empty input makes parseLong throw, as does a digit string too long for a long, and
     * either way the field is left unchanged. The setText call does not re-enter this method
     * because the row's TextWatcher detaches itself while it runs the listeners.
     */
    private void formatPrimaryCurrency(Editable s) {
        try {
            String cleanString = s.toString().replaceAll("\\D", "");
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(new Locale("in", "ID"));
            format.applyPattern("#,##0.###");
            String formatted = format.format(Long.parseLong(cleanString));
            primaryInput.field.setText(formatted);
            // setText moves the cursor to the start, so it is put back at the end for continued
            // typing.
            if (primaryInput.field.getText() != null) {
                primaryInput.field.setSelection(primaryInput.field.getText().length());
            }
        } catch (NumberFormatException ne) {
        }
    }

    /**
     * Reloads balance, validators and vouchers, then re-sends the phone text to rerun filtering;
     * returning false leaves the click unconsumed.
     */
    private boolean onRefreshMenuClick(MenuItem item) {
        refreshAccountData(true);
        return false;
    }

    /**
     * The option index is not used: the voucher at the given position gets the favourite flag and
     * is written back into the adapter.
     */
    private static void setOptionChecked(FavoriteVoucherAdapter adapter, int position, int optionIndex, boolean checked) {
        Product voucher = adapter.getVoucher(position);
        voucher.setFavorite(checked);
        adapter.updateVoucher(position, voucher);
    }

    private static void onIgnoreClick(DialogInterface dialog, int which) {
    }

    /**
     * Same settings screen as for location, but the pending checkout is left untouched because
     * camera permission is not part of ordering.
     */
    private void openAppSettingsForCamera(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
    }

    /**
     * Request code 101 is the one onRequestPermissionsResult checks, which opens the scanner on a
     * grant.
     */
    private void requestCameraPermission(DialogInterface dialog, int which) {
        requestPermissions(new String[]{"android.permission.CAMERA"}, 101);
    }

    /**
     * The peek height is set to the full screen height so the sheet opens fully; the camera is
     * started here, after the sheet is shown, and only when the sheet container is found.
     */
    private void onScannerSheetShow(DialogInterface dialog) {
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(metrics.heightPixels);
            scanner.setResultHandler(this);
            scanner.startCamera();
        }
    }

    /**
     * Nulling the scanner stops onResume and onPause from starting or stopping a camera for a
     * sheet that is gone.
     */
    private void onScannerSheetDismiss(DialogInterface dialog) {
        if (scanner != null) {
            scanner.stopCamera();
            scanner = null;
        }
    }

    /**
     * CalendarView months are zero-based, so one is added, and the day and month are zero-padded;
     * for example, day 5 and month index 2 give "05/03/" followed by the year.
     */
    private static void setDateFromPicker(EditText target, DialogInterface dialog, CalendarView calendarView, int year, int month, int dayOfMonth) {
        String day = String.valueOf(dayOfMonth);
        String monthValue = String.valueOf(month + 1);
        String yearValue = String.valueOf(year);
        if (day.length() == 1) day = "0" + day;
        if (monthValue.length() == 1) monthValue = "0" + monthValue;
        target.setText(day + "/" + monthValue + "/" + yearValue);
        dialog.dismiss();
    }

    /**
     * The listener dismisses the dialog on the first date change, so one tap both picks and
     * closes.
     */
    private static void bindDatePicker(CalendarView calendarView, EditText target, DialogInterface dialog) {
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) ->
                setDateFromPicker(target, dialog, view, year, month, dayOfMonth));
    }

    /**
     * Builds a fresh CheckoutController for the tapped voucher, copies the current phone and
     * customer-id values into it, and wires its callbacks back to this screen. Favourite toggles
     * are written into the adapter row; a finished transaction opens its details; a submitted
     * order goes through refreshPaymentSheet so the location step can run before placeOrder.
     */
    public void showPaymentOptions(FavoriteVoucherAdapter adapter, int positionInCategory, Product voucher) {
        CheckoutController controller = new CheckoutController(this);
        controller.setFavoriteListener((optionIndex, checked) ->
                setOptionChecked(adapter, positionInCategory, optionIndex, checked));
        controller.setSkipAddressCheck(true);
        controller.setCheckoutItem(voucher);
        if (secondaryInput.field.getText() != null) {
            controller.setPhone(secondaryInput.field.getText().toString());
        }
        if (primaryInput.field.getText() != null) {
            controller.setCustomerId(primaryInput.field.getText().toString());
            // The end icon follows the mode that applyOrderData derived from the name hint;
            // without a mode the controller's own icon is kept.
            if (barcodeMode) {
                controller.setEndIcon(ContextCompat.getDrawable(context, R.drawable.ws_input_custom_barcode));
            } else if (dateMode) {
                controller.setEndIcon(ContextCompat.getDrawable(context, R.drawable.ws_input_custom_date));
            }
        }
        controller.setCheckoutListener(new CheckoutController.CheckoutListener() {
            @Override
            public void onTransactionComplete(int transactionId, String result) {
                // The activity finishes after opening the details, so back from the details does
                // not return to this order form.
                Intent intent = new Intent(context, TransactionDetailsActivity.class);
                intent.putExtra("id", transactionId);
                if (result != null) {
                    intent.putExtra("data", result);
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void clearEmailField(TextInputEditText target) {
                // Opens the contact picker and writes the picked value into the given field; the
                // name and label are not used.
                startContactPicker(target, (phone, name, label) -> applyEmailSelection(target, phone, name, label));
            }

            @Override
            public void clearNameField(TextInputEditText target) {
                // The field's button follows the product mode: scanner for barcode products,
                // calendar for date products, contact picker otherwise.
                if (barcodeMode) {
                    requestScanFor(target);
                } else if (dateMode) {
                    showDatePicker(target);
                } else {
                    startContactPicker(target, (phone, name, label) -> applyNameSelection(target, phone, name, label));
                }
            }

            @Override
            public void onError(String message) {
                ErrorDialogHelper.showErrorDialog(context, message, false);
            }

            @Override
            public void onSubmitOrder(CheckoutController c, Map params) {
                // Controller and parameters are stored before refreshPaymentSheet because the
                // permission and GPS callbacks read them later to place or abort the order.
                paymentParams = params;
                checkout = c;
                refreshPaymentSheet();
            }

            private void applyNameSelection(TextInputEditText target, String phone, String name, String label) {
                setTextKeepingCursor(target, phone);
            }

            private void applyEmailSelection(TextInputEditText target, String phone, String name, String label) {
                setTextKeepingCursor(target, phone);
            }
        });
        controller.startCheckout();
    }

    /**
     * Each validator's regex is tested with find, so it may match anywhere in the input. The
     * result is the union of providers from all matching validators, in validator order, without
     * duplicates, and limited to providers that have vouchers; for example, matches listing [1, 2]
     * and [2, 3] with no vouchers for 3 give tabs 1 and 2. With no provider found, every provider
     * view is hidden and selectedProviderId becomes -1.
     */
    private void filterProvidersByInput(String normalizedInput) {
        // Nothing to do while the input still extends the last matched number
        if (lastMatchedInput != null && normalizedInput.startsWith(lastMatchedInput)) {
            return;
        }
        try {
            ArrayList matchedProviders = new ArrayList();
            for (int i = 0; i < validators.length(); i++) {
                JSONObject validator = validators.getJSONObject(i);
                Pattern pattern = Pattern.compile(validator.getString("regex"));
                if (pattern.matcher(normalizedInput).find()) {
                    // Recorded on any regex match, even when none of that validator's providers
                    // have vouchers.
                    lastMatchedInput = normalizedInput;
                    JSONArray providersArray = validator.getJSONArray("providers");
                    for (int j = 0; j < providersArray.length(); j++) {
                        String providerId = String.valueOf(providersArray.getInt(j));
                        if (providerNames.containsKey(providerId) && !matchedProviders.contains(providerId)) {
                            matchedProviders.add(providerId);
                        }
                    }
                }
            }
            if (!matchedProviders.isEmpty()) {
                showProviderTabs(matchedProviders);
                return;
            }
            pager.setVisibility(View.GONE);
            tabViewGroup.setVisibility(View.GONE);
            but_productInfo.setVisibility(View.GONE);
            primaryInput.resultLayout.setVisibility(View.GONE);
            secondaryInput.resultLayout.setVisibility(View.GONE);
            // With -1, findChecker is asked for a provider that no tab represents, which controls
            // the check buttons in updateFieldVisibility.
            selectedProviderId = -1;
            updateFieldVisibility();
            // Cleared so that the next edit is matched again rather than skipped by the prefix
            // test at the top.
            lastMatchedInput = null;
        } catch (JSONException je) {
        }
    }

    /**
     * The target is stored first so that handleResult can still find it after a permission round
     * trip. On API 23 and later without camera permission, an explanation dialog offers to request
     * it; otherwise the scanner opens at once.
     */
    private void requestScanFor(EditText target) {
        voiceTarget = target;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            String message = cameraMessages.getRequest();
            View view = View.inflate(context, R.layout.instructions, null);
            TextView textView = view.findViewById(R.id.message);
            if (Build.VERSION.SDK_INT >= 24) {
                textView.setText(Html.fromHtml(message, 0));
            } else {
                textView.setText(Html.fromHtml(message));
            }
            textView.setOnTouchListener(createLinkTouchListener(textView));

            new DialogBuilder(context)
                    .setCancelable(false)
                    .setTitle(R.string.error_title)
                    .setView(view)
                    .setPositiveButton(R.string.cancel, (dlg, b) -> onCancelClick(dlg, b))
                    .setNegativeButton(R.string.enable_scanner, (dlg, b) -> requestCameraPermission(dlg, b))
                    .show();
        } else {
            openScanner();
        }
    }

    /**
     * A new scanner view is created and attached on every open; the camera itself starts in the
     * sheet's show listener and stops in its dismiss listener.
     */
    private void openScanner() {
        View view = View.inflate(context, R.layout.dialog_qr_scanner, null);
        ViewGroup previewFrame = view.findViewById(R.id.scanner_view);
        scanner = new ZXingScannerView(this);
        previewFrame.addView(scanner);
        scannerSheet = new BottomSheetDialog(context);
        scannerSheet.setContentView(view);
        scannerSheet.setOnShowListener(dialog -> onScannerSheetShow(dialog));
        scannerSheet.setOnDismissListener(dialog -> onScannerSheetDismiss(dialog));
        scannerSheet.show();
    }

    /**
     * Binding is done in the show listener so the date listener receives the created dialog and
     * can dismiss it.
     */
    private void showDatePicker(EditText target) {
        CalendarView calendarView = new CalendarView(context);
        Dialog dialog = new DialogBuilder(context).setView(calendarView).create();
        dialog.setOnShowListener(d -> bindDatePicker(calendarView, target, d));
        dialog.show();
    }

    /**
     * An empty colour string keeps the view's current colour; a non-empty one must be a form
     * Color.parseColor accepts, such as "#RRGGBB", or it throws. The message is rendered as HTML.
     */
    private void showProductInfo(BannerStyle productInfo) {
        if (!productInfo.backgroundColor.isEmpty()) {
            but_productInfo.setCardBackgroundColor(Color.parseColor(productInfo.backgroundColor));
        }
        if (!productInfo.borderColor.isEmpty()) {
            but_productInfo.setStrokeColor(Color.parseColor(productInfo.borderColor));
        }
        if (!productInfo.textColor.isEmpty()) {
            text_productInfo.setTextColor(Color.parseColor(productInfo.textColor));
        }
        if (Build.VERSION.SDK_INT >= 24) {
            text_productInfo.setText(Html.fromHtml(productInfo.message, 0));
        } else {
            text_productInfo.setText(Html.fromHtml(productInfo.message));
        }
        but_productInfo.setVisibility(View.VISIBLE);
    }

    /**
     * pendingRequest is set before launching so that onSpeechResult treats the returned intent as
     * recognized speech.
     */
    private void startVoiceInput(EditText target) {
        voiceTarget = target;
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        pendingRequest = modeSpeech;
        intentLauncher.launch(intent);
    }

    /**
     * When the order page uses location, fine and coarse permissions are requested and the flow
     * continues in onPermissionResult; otherwise the order is placed at once.
     */
    private void refreshPaymentSheet() {
        if (locationMessages.getOrderPage().isEnabled()) {
            permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
        } else if (checkout != null) {
            checkout.placeOrder(paymentParams);
        }
    }

    /**
     * Both result panels are hidden first because any edit makes a shown check result stale. The
     * primary check button appears when a checker exists and the customer id has text; the phone
     * check button appears only when a checker exists, the customer-id container is hidden and the
     * phone has text.
     */
    private void updateFieldVisibility() {
        primaryInput.resultLayout.setVisibility(View.GONE);
        secondaryInput.resultLayout.setVisibility(View.GONE);
        pendingCheck = appSession.findChecker(selectedProviderId, -1);
        if (pendingCheck != null) {
            if (primaryInput.field.getText().length() == 0) {
                primaryInput.checkSpacer.setVisibility(View.GONE);
                primaryInput.checkButton.setVisibility(View.GONE);
            } else {
                primaryInput.checkSpacer.setVisibility(View.VISIBLE);
                primaryInput.checkButton.setVisibility(View.VISIBLE);
            }
            // The return keeps the phone button visible; every other route falls through to hiding
            // it.
            if (con_price.getVisibility() != View.VISIBLE && secondaryInput.field.getText().length() != 0) {
                secondaryInput.checkSpacer.setVisibility(View.VISIBLE);
                secondaryInput.checkButton.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            primaryInput.checkSpacer.setVisibility(View.GONE);
            primaryInput.checkButton.setVisibility(View.GONE);
        }
        secondaryInput.checkSpacer.setVisibility(View.GONE);
        secondaryInput.checkButton.setVisibility(View.GONE);
    }

    /**
     * Rebuilds providerNames from the vouchers and, if a preselected provider has vouchers, shows
     * its tabs directly; otherwise the preselection is cleared so the phone filter decides. It
     * then applies the name-hint label and mode, the phone-row visibility and prefill, focus, and
     * finally the one-time intent values. It runs on creation from cached data and again after
     * each refresh.
     */
    private void applyOrderData() {
        providerNames = new HashMap();
        boolean hasMatchingProvider = false;
        for (int i = 0; i < vouchers.size(); i++) {
            Product voucher = (Product) vouchers.get(i);
            if (voucher.getProviderId() == preselectedProviderId) {
                hasMatchingProvider = true;
            }
            String providerId = String.valueOf(voucher.getProviderId());
            if (!providerNames.containsKey(providerId)) {
                providerNames.put(providerId, voucher.getProviderName());
            }
        }
        if (hasMatchingProvider) {
            // With the tabs fixed by the intent, the phone filter listener is removed so typing a
            // number does not replace them.
            secondaryInput.removeTextListener(phoneWatcherId);
            ArrayList<String> preselectedIds = new ArrayList<>();
            // A provider filter shows every listed id in its given order; a single "provider_id"
            // shows just that one.
            if (providerFilter != null) {
                for (String key : providerFilter.keySet()) {
                    preselectedIds.add(String.valueOf(key));
                }
            } else {
                preselectedIds.add(String.valueOf(preselectedProviderId));
            }
            showProviderTabs(preselectedIds);
        } else {
            providerPreselected = false;
            preselectedProviderId = 0;
        }
        if (product.getNameHint() != null) {
            primaryInput.title.setText(product.getNameHint());
            con_price.setVisibility(View.VISIBLE);
            // The hint is matched in lower case, and "barcode" or "qrcode" takes precedence over
            // "tanggal", so a hint containing both yields barcode mode.
            if (product.getNameHint().toLowerCase().contains("barcode")
                    || product.getNameHint().toLowerCase().contains("qrcode")) {
                barcodeMode = true;
            } else if (product.getNameHint().toLowerCase().contains("tanggal")) {
                dateMode = true;
            }
            if (!providerPreselected) {
                primaryInput.field.requestFocus();
            }
        }
        // When the phone row is hidden, an empty phone field is filled with the saved "user_phone"
        // value, which showPaymentOptions then passes to the controller.
        if (!product.isPhoneRequired() && secondaryInput.field.getText() != null && secondaryInput.field.getText().toString().isEmpty()) {
            secondaryInput.field.setText(appSession.getPrefs().getString("user_phone", ""));
        }
        con_phone.setVisibility(product.isPhoneRequired() ? View.VISIBLE : View.GONE);
        // When the customer-id row is the last visible row its bottom margin is dropped.
        if (con_price.getVisibility() == View.VISIBLE && con_phone.getVisibility() == View.GONE) {
            ((LinearLayout.LayoutParams) con_price.getLayoutParams()).bottomMargin = 0;
        }
        // Focus goes to the customer id when it has a hint, and then to the phone row if that row
        // is visible; a preselected provider suppresses both.
        if (!providerPreselected && con_phone.getVisibility() == View.VISIBLE) {
            secondaryInput.field.requestFocus();
        }
        // Intent extras are applied last so they override the saved phone; setting text also runs
        // the text listeners. They are applied once, so a refresh keeps what the user typed since.
        if (getIntent().getStringExtra("phone") != null) {
            secondaryInput.field.setText(getIntent().getStringExtra("phone"));
            getIntent().removeExtra("phone");
        }
        if (getIntent().getStringExtra("customer_id") != null) {
            primaryInput.field.setText(getIntent().getStringExtra("customer_id"));
            getIntent().removeExtra("customer_id");
        }
    }

    /**
     * Both views are hidden while the adapter is rebuilt: one page per provider id, holding that
     * provider's vouchers, with the id as subtitle and the provider name as title. All pages are
     * kept alive off screen, and the mediator calls configureTab to tag and title each tab. The
     * first tab's tag becomes the selected provider, whose banner then loads; an empty list leaves
     * both views hidden.
     */
    private void showProviderTabs(ArrayList providerIds) {
        pager.setVisibility(View.GONE);
        tabViewGroup.setVisibility(View.GONE);
        if (!providerIds.isEmpty()) {
            tabLayout.removeAllTabs();
            providerAdapter = new TabPagerAdapter(this);
            for (int i = 0; i < providerIds.size(); i++) {
                ArrayList providerVouchers = new ArrayList();
                for (int j = 0; j < vouchers.size(); j++) {
                    Product voucher = (Product) vouchers.get(j);
                    // Each id must be a numeric string, or parseInt throws.
                    if (voucher.getProviderId() == Integer.parseInt((String) providerIds.get(i))) {
                        providerVouchers.add(voucher);
                    }
                }
                providerAdapter.addFragmentWithSubtitle(
                        ProductListFragment.newInstance(providerVouchers),
                        (String) providerIds.get(i),
                        (String) providerNames.get(providerIds.get(i)));
            }
            // Setting the limit to the page count keeps every provider page built while switching
            // tabs.
            pager.setOffscreenPageLimit(providerAdapter.getItemCount());
            pager.setAdapter(providerAdapter);
            new TabLayoutMediator(
                    tabLayout, pager, (tab, position) -> configureTab(tab, position)).attach();
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Tab views are the children of the TabLayout's first child, the strip that holds
                // them.
                View tabView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                int startMargin;
                int endMargin;
                // Margins give the row 16 dp at both outer edges and 12 dp between tabs; three
                // tabs get 16/6, 6/6 and 6/16 dp, and a single tab gets 16/6.
                if (tabLayout.getTabCount() != 1 && i != 0) {
                    if (i == tabLayout.getTabCount() - 1) {
                        startMargin = dpToPx(6);
                        endMargin = dpToPx(16);
                    } else {
                        startMargin = dpToPx(6);
                        endMargin = dpToPx(6);
                    }
                } else {
                    startMargin = dpToPx(16);
                    endMargin = dpToPx(6);
                }
                layoutParams.setMargins(startMargin, 0, endMargin, 0);
                tabView.requestLayout();
            }
            tabViewGroup.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            TabLayout.Tab selectedTab = tabLayout.getTabAt(0);
            // The tag was set by configureTab when the mediator attached.
            if (selectedTab == null || selectedTab.getTag() == null) {
                selectedProviderId = 0;
            } else {
                selectedProviderId = (Integer) selectedTab.getTag();
            }
            loadProductInfo();
        }
    }

    /**
     * Without a location service the order is placed directly. With GPS off, a dialog offers to
     * cancel, handled by onGpsDialogRetry, or to open location settings; with GPS on, a loading
     * dialog owned by this activity is shown and the order is placed when it is dismissed.
     */
    private void checkLocationEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        if (locationManager != null) {
            boolean gpsEnabled = locationManager.isProviderEnabled("gps");
            if (!gpsEnabled) {
                String message = locationMessages.getGpsInactiveMessage();
                View view = View.inflate(context, R.layout.instructions, null);
                TextView textView = view.findViewById(R.id.message);
                if (Build.VERSION.SDK_INT >= 24) {
                    textView.setText(Html.fromHtml(message, 0));
                } else {
                    textView.setText(Html.fromHtml(message));
                }
                textView.setOnTouchListener(createLinkTouchListener(textView));
                new DialogBuilder(context)
                        .setCancelable(false)
                        .setTitle(R.string.gps_disabled)
                        .setView(view)
                        .setPositiveButton(R.string.cancel, (dlg, b) -> onGpsDialogRetry(dlg, b))
                        .setNegativeButton(R.string.enable_gps, (dlg, b) -> openLocationSettings(dlg, b))
                        .show();
            } else {
                LoadingDialog dialog = new LoadingDialog.Builder(context)
                        .setOwner(this, true)
                        .build();
                dialog.setOnDismissListener(d -> onLocationDialogDismiss(d));
                dialog.show();
            }
        } else if (checkout != null) {
            checkout.placeOrder(paymentParams);
        }
    }

    /**
     * One request asks for the balance, the validators and this product's vouchers. On success the
     * validators and vouchers are stored in the session, the balance string is saved in
     * preferences, lastMatchedInput is reset so filtering runs again, and applyOrderData rebuilds
     * the screen. A missing "balance" object throws JSONException, which is shown in the error
     * dialog like a failed response.
     */
    private void refreshAccountData(boolean preserveText) {
        LoadingDialog dialog = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.loading_information))
                .setCancelable(false)
                .build();
        dialog.show();
        Map params = appSession.buildRequestParams();
        params.put("requests[0]", "balance");
        params.put("requests[2]", "validators");
        params.put("requests[vouchers][product]", product.getId());
        new ApiClient(this).request(appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.getBoolean("success")) {
                        if (root.has("validators")) {
                            validators = root.getJSONObject("validators").getJSONArray("results");
                            appSession.setValidators(validators);
                        }
                        if (root.has("vouchers")) {
                            appSession.saveVouchers(product.getId(), root.getJSONObject("vouchers").getJSONArray("results"));
                            vouchers = appSession.getFilteredVouchers(product.getId(), providerFilter);
                        }
                        SharedPreferences.Editor editor = appSession.getPrefs().edit();
                        editor.putString("balance_str", root.getJSONObject("balance").getJSONObject("results").getString("balance_str"));
                        editor.apply();
                        // Reset before applyOrderData so that text set from intent extras or
                        // restored below is filtered against the new validators.
                        lastMatchedInput = null;
                        applyOrderData();
                        // Writing the phone text back to itself fires the text listeners, which
                        // rerun provider filtering with the fresh validators while keeping what
                        // was typed.
                        if (preserveText && secondaryInput.field.getText() != null) {
                            String text = secondaryInput.field.getText().toString();
                            secondaryInput.field.setText(text);
                        }
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, root.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override
            public void onError(String error) {
                dialog.dismiss();
                ErrorDialogHelper.showErrorDialog(context, error, false);
            }
        });
    }

    /**
     * The check buttons are updated first for the selected provider. A cache hit shows the banner
     * without a request; otherwise the banner is hidden and fetched. A fetched banner is stored
     * under this provider and, for each other provider it lists, a "msg" entry that points back
     * here; for example, fetching for 5 with providers ["5", "7"] stores 5 with the banner and 7
     * with message "msg5". Failed responses and parse errors leave the banner hidden.
     */
    private void loadProductInfo() {
        updateFieldVisibility();
        String providerId = String.valueOf(selectedProviderId);
        if (productCache.containsKey(providerId)) {
            Pattern pattern = Pattern.compile("^msg[0-9]+$");
            BannerStyle info = (BannerStyle) productCache.get(providerId);
            Objects.requireNonNull(info);
            String cacheKey;
            // Entries of the form "msgN" point to the info cached for provider N
            if (pattern.matcher(info.message).find()) {
                BannerStyle linkedInfo = (BannerStyle) productCache.get(providerId);
                Objects.requireNonNull(linkedInfo);
                // Strips the three-character "msg" prefix, so "msg5" yields the cache key "5".
                cacheKey = linkedInfo.message.substring(3);
            } else {
                cacheKey = providerId;
            }
            // If the referenced provider has no entry, the code falls through and fetches from the
            // server.
            if (productCache.containsKey(cacheKey)) {
                BannerStyle presetInfo = (BannerStyle) productCache.get(cacheKey);
                Objects.requireNonNull(presetInfo);
                showProductInfo(presetInfo);
                return;
            }
        }
        but_productInfo.setVisibility(View.GONE);
        Map params = appSession.buildRequestParams();
        params.put("requests[product_info][category]", product.getId());
        params.put("requests[product_info][provider_id]", providerId);
        new ApiClient(this).request(appSession.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.getBoolean("success") && root.has("product_info")) {
                        JSONObject productInfoWrapper = root.getJSONObject("product_info");
                        if (productInfoWrapper.getBoolean("success")) {
                            JSONObject info = productInfoWrapper.getJSONObject("results");
                            BannerStyle productInfo = BannerStyle.fromJson(info);
                            productCache.put(providerId, productInfo);
                            if (info.has("providers")) {
                                JSONArray providers = info.getJSONArray("providers");
                                for (int i = 0; i < providers.length(); i++) {
                                    if (!providerId.equals(providers.getString(i))) {
                                        BannerStyle linkedInfo = new BannerStyle();
                                        linkedInfo.message = "msg" + providerId;
                                        productCache.put(providers.getString(i), linkedInfo);
                                    }
                                }
                            }
                            // The whole cache, including the new redirect entries, is saved so
                            // later screens can reuse it.
                            appSession.saveProductInfo(productCache);
                            showProductInfo(productInfo);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * The tag is the numeric provider id parsed from the page subtitle and is read back in
     * showProviderTabs. A non-empty title from providerFilter replaces the provider name, and the
     * padding is in raw pixels rather than dp.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setTag(Integer.parseInt(providerAdapter.getSubtitle(position)));
        TextView tabTitleView = (TextView) View.inflate(context, R.layout.tab_product_layout, null);
        tabTitleView.setPadding(20, 0, 20, 0);
        tab.setCustomView(tabTitleView);
        CharSequence tabTitle;
        if (providerFilter != null) {
            String providerKey = providerAdapter.getSubtitle(position);
            if (providerKey != null && providerFilter.containsKey(providerKey) && providerFilter.get(providerKey) != null && !providerFilter.get(providerKey).isEmpty()) {
                tabTitle = providerFilter.get(providerKey);
            } else {
                tabTitle = providerAdapter.getTitle(position);
            }
        } else {
            tabTitle = providerAdapter.getTitle(position);
        }
        tab.setText(tabTitle);
    }

    /**
     * The Cancel button of the GPS dialog: a required location aborts and drops the checkout, an
     * optional one places the order without it.
     */
    private void onGpsDialogRetry(DialogInterface dialog, int which) {
        if (checkout != null) {
            if (locationMessages.getOrderPage().isRequired()) {
                checkout.hideSheetIfShowing();
                checkout = null;
            } else {
                checkout.placeOrder(paymentParams);
            }
        }
    }

    /**
     * The mode is recorded so that the return from settings, whatever its result code, reruns the
     * GPS check in onSpeechResult.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        pendingRequest = modeLocation;
        intentLauncher.launch(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /**
     * The character offset under the touch comes from appSession.getCharOffset, and the first
     * URLSpan there decides the action: "tos" opens the terms dialog, "privacy-policy" the privacy
     * dialog, and any other URL goes to appSession.openLink. Accepting either dialog calls
     * ExitActivity.exitApp when location is required on the order page. The listener returns false
     * when a link was touched and true otherwise.
     */
    private android.view.View.OnTouchListener createLinkTouchListener(TextView textView) {
        return new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CharSequence text = textView.getText();
                int offset = appSession.getCharOffset(textView, event.getX(), event.getY());
                // The cast requires the text to be a Spanned, which holds for text set through
                // Html.fromHtml as every caller here does.
                URLSpan[] urlSpans = ((Spanned) text).getSpans(offset, offset, URLSpan.class);
                if (urlSpans.length > 0) {
                    Dialog dialog;
                    if (urlSpans[0].getURL().equals("tos")) {
                        dialog = new TermsDialog(OrderActivityV3.this, true).setListener(new TermsDialog.TermsListener() {
                            @Override
                            public void onAccept() {
                                if (locationMessages.getOrderPage().isRequired()) {
                                    ExitActivity.exitApp(context);
                                }
                            }

                            @Override
                            public void onDecline() {
                            }
                        });
                    } else if (urlSpans[0].getURL().equals("privacy-policy")) {
                        dialog = new PrivacyPolicyDialog(OrderActivityV3.this, true).setListener(new PrivacyPolicyDialog.PolicyListener() {
                            @Override
                            public void onAccept() {
                                if (locationMessages.getOrderPage().isRequired()) {
                                    ExitActivity.exitApp(context);
                                }
                            }

                            @Override
                            public void onDecline() {
                            }
                        });
                    } else {
                        appSession.openLink(urlSpans[0].getURL());
                        return false;
                    }
                    dialog.show();
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Runs when the location loading dialog closes; the order goes through only if the checkout
     * was not dropped meanwhile.
     */
    private void onLocationDialogDismiss(DialogInterface dialog) {
        if (checkout != null) {
            checkout.placeOrder(paymentParams);
        }
    }

    /**
     * Single callback for intentLauncher. After location settings the GPS check runs again
     * regardless of result code; after speech with RESULT_OK (-1) the first recognized phrase is
     * written with all whitespace removed, so "12 34 56" becomes "123456".
     */
    private void onSpeechResult(ActivityResult result) {
        if (pendingRequest == modeLocation) {
            checkLocationEnabled();
        } else if (pendingRequest == modeSpeech && result.getResultCode() == -1) {
            Intent data = result.getData();
            if (voiceTarget != null) {
                ArrayList matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                if (matches != null) {
                    voiceTarget.setText(((String) matches.get(0)).replaceAll("\\s+", ""));
                }
            }
        }
    }

    /**
     * The Cancel button of the location-denied dialog; it follows the same required or optional
     * rule as the GPS dialog.
     */
    private void onPermissionDialogRetry(DialogInterface dialog, int which) {
        if (checkout != null) {
            if (locationMessages.getOrderPage().isRequired()) {
                checkout.hideSheetIfShowing();
                checkout = null;
            } else {
                checkout.placeOrder(paymentParams);
            }
        }
    }

    /**
     * Phone-row counterpart of formatPrimaryCurrency, with the same digit stripping, id-ID
     * grouping and ignored parse failures.
     */
    private void formatSecondaryCurrency(Editable s) {
        try {
            String cleanString = s.toString().replaceAll("\\D", "");
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(new Locale("in", "ID"));
            format.applyPattern("#,##0.###");
            String formatted = format.format(Long.parseLong(cleanString));
            secondaryInput.field.setText(formatted);
            if (secondaryInput.field.getText() != null) {
                secondaryInput.field.setSelection(secondaryInput.field.getText().length());
            }
        } catch (NumberFormatException ne) {
        }
    }

    /**
     * Contact picker callbacks for the two rows; only the phone value is written, and the name and
     * label are not used.
     */
    private void onPrimaryLocationPicked(String phone, String name, String label) {
        setTextKeepingCursor(primaryInput.field, phone);
    }

    private void onPrimaryPickerClick(View v) {
        startContactPickerWith((phone, name, label) -> onPrimaryLocationPicked(phone, name, label));
    }

    private void onSecondaryLocationPicked(String phone, String name, String label) {
        setTextKeepingCursor(secondaryInput.field, phone);
    }

    private void onSecondaryPickerClick(View v) {
        startContactPickerWith((phone, name, label) -> onSecondaryLocationPicked(phone, name, label));
    }

    /**
     * Writes the decoded text into the field that opened the scanner; dismissing the sheet then
     * stops the camera through the dismiss listener.
     */
    @Override
    public void handleResult(Result scanResult) {
        voiceTarget.setText(scanResult.getText());
        if (scannerSheet != null) {
            scannerSheet.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every back route, including the toolbar arrow and the not-found path, ends here with
        // finish and the closing slide animation.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                OrderActivityV3.this.finish();
                OrderActivityV3.this.overridePendingTransition(R.anim.act_slide_close_in, R.anim.act_slide_close_out);
            }
        });
        // Cache and permission texts are loaded before the launchers are registered; the activity
        // result API needs the registrations made before the activity starts.
        productCache = appSession.getProductInfo();
        locationMessages = appSession.getPermissionChecker().getLocationPermission();
        cameraMessages = appSession.getPermissionChecker().getCameraPermission();
        // One launcher serves both speech input and location settings; pendingRequest tells
        // onSpeechResult which one returned.
        intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onSpeechResult(result));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onPermissionResult(result));
        overridePendingTransition(R.anim.act_slide_open_in, R.anim.act_slide_open_out);
        setContentView(R.layout.activity_order_v3);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        }
        // The product key is the first present of the "product_id", "key" and "id" extras; without
        // any, creation ends in the not-found toast.
        String productKey;
        if (getIntent().getStringExtra("product_id") != null) {
            productKey = getIntent().getStringExtra("product_id");
        } else if (getIntent().getStringExtra("key") != null) {
            productKey = getIntent().getStringExtra("key");
        } else if (getIntent().getStringExtra("id") != null) {
            productKey = getIntent().getStringExtra("id");
        } else {
            productKey = null;
        }
        if (productKey != null) {
            View header = findViewById(R.id.header);
            // For one particular server host, the header drawable is replaced by the flat header
            // colour.
            if (appSession.getServerHost().equals("store.example")) {
                header.setBackground(null);
                header.setBackgroundColor(getResources().getColor(R.color.header_background));
            }
            // A non-zero "provider_id" wins; "provider_ids" is read only when it is absent or
            // zero.
            if (getIntent().getIntExtra("provider_id", 0) != 0) {
                providerPreselected = true;
                preselectedProviderId = getIntent().getIntExtra("provider_id", 0);
            } else if (getIntent().hasExtra("provider_ids")) {
                // Format: "id|title;id|title;..." where the title part is optional
                String providerIds = getIntent().getStringExtra("provider_ids");
                Objects.requireNonNull(providerIds);
                providerFilter = new LinkedHashMap<>();
                // The first entry becomes the preselected provider; for example, "5|Alpha;7" gives
                // {5: "Alpha", 7: ""} with 5 preselected.
                for (String entry : providerIds.split(";")) {
                    String[] parts = entry.split("\\|", 2);
                    providerFilter.put(parts[0], parts.length > 1 ? parts[1] : "");
                    if (preselectedProviderId == 0) {
                        providerPreselected = true;
                        preselectedProviderId = Integer.parseInt(parts[0]);
                    }
                }
            }
            // An unknown key also falls through to the not-found toast and back navigation.
            product = appSession.findProduct(productKey);
            if (product != null) {
                vouchers = appSession.getFilteredVouchers(product.getId(), providerFilter);
                validators = appSession.getValidators();
                con_price = findViewById(R.id.customer_id_container);
                con_phone = findViewById(R.id.phone_container);
                primaryInput = new InputGroup((TextView) findViewById(R.id.input_label_1), (EditText) findViewById(R.id.customer_id),
                        (ImageButton) findViewById(R.id.clear_customer_id), findViewById(R.id.divider_1),
                        (MaterialButton) findViewById(R.id.button_check_1), (LinearLayout) findViewById(R.id.check_layout_1),
                        (LinearLayout) findViewById(R.id.check_result_1), (TextView) findViewById(R.id.check_result_msg_1),
                        (LinearLayout) findViewById(R.id.check_result_rows_1), (ProgressBar) findViewById(R.id.check_loading_1));
                secondaryInput = new InputGroup((TextView) findViewById(R.id.input_label_2), (EditText) findViewById(R.id.phone_number),
                        (ImageButton) findViewById(R.id.clear_phone_number), findViewById(R.id.divider_2),
                        (MaterialButton) findViewById(R.id.button_check_2), (LinearLayout) findViewById(R.id.check_layout_2),
                        (LinearLayout) findViewById(R.id.check_result_2), (TextView) findViewById(R.id.check_result_msg_2),
                        (LinearLayout) findViewById(R.id.check_result_rows_2), (ProgressBar) findViewById(R.id.check_loading_2));
                primaryInput.checkButton.setOnClickListener(v -> onPrimarySubmitClick(v));
                secondaryInput.checkButton.setOnClickListener(v -> onSecondarySubmitClick(v));
                // The watcher detaches itself while it updates the check buttons and runs the
                // row's listeners, so a listener that calls setText, such as the currency
                // formatter, does not re-enter it; it is reattached afterwards.
                primaryInput.field.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        primaryInput.field.removeTextChangedListener(this);
                        updateFieldVisibility();
                        for (InputGroup.TextListener listener : primaryInput.textListeners) {
                            listener.afterTextChanged(editable);
                        }
                        primaryInput.field.addTextChangedListener(this);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    }
                });
                secondaryInput.field.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        secondaryInput.field.removeTextChangedListener(this);
                        updateFieldVisibility();
                        for (InputGroup.TextListener listener : secondaryInput.textListeners) {
                            listener.afterTextChanged(editable);
                        }
                        secondaryInput.field.addTextChangedListener(this);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    }
                });
                but_productInfo = findViewById(R.id.info_button);
                text_productInfo = findViewById(R.id.message);
                text_productInfo.setOnTouchListener(createLinkTouchListener(text_productInfo));
                tabViewGroup = findViewById(R.id.tabs_container);
                tabLayout = findViewById(R.id.tabs);
                pager = findViewById(R.id.pager);
                // The pager does not restore state from the activity's saved view hierarchy; its
                // pages are rebuilt from voucher data instead.
                pager.setSaveFromParentEnabled(false);
                pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                    }
                });
                // The phone filter is registered first and its position kept so that
                // applyOrderData can remove it when a provider is preselected.
                phoneWatcherId = secondaryInput.addTextListener(editable -> onSecondaryTextChanged(editable));
                primaryInput.addTextListener(editable -> onPrimaryTextChanged(editable));
                if (product.getNameHint() != null && !product.getNameHint().isEmpty()) {
                    primaryInput.title.setText(product.getNameHint());
                }
                if (product.getPhoneLabel() != null && !product.getPhoneLabel().isEmpty()) {
                    secondaryInput.title.setText(product.getPhoneLabel());
                }
                // The primary row defaults to plain text and the phone row to numbers; "rp" adds a
                // listener that regroups digits after every edit.
                if (product.getPrimaryInputType() != null) {
                    switch (product.getPrimaryInputType()) {
                        case "number":
                            primaryInput.field.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case "rp":
                            primaryInput.field.setInputType(InputType.TYPE_CLASS_NUMBER);
                            primaryInput.addTextListener(editable -> formatPrimaryCurrency(editable));
                            break;
                        case "email":
                            primaryInput.field.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                        default:
                            primaryInput.field.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                    }
                }
                if (product.getSecondaryInputType() != null) {
                    switch (product.getSecondaryInputType()) {
                        case "rp":
                            secondaryInput.field.setInputType(InputType.TYPE_CLASS_NUMBER);
                            secondaryInput.addTextListener(editable -> formatSecondaryCurrency(editable));
                            break;
                        case "text":
                            secondaryInput.field.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        case "email":
                            secondaryInput.field.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                        default:
                            secondaryInput.field.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                    }
                }
                // Each row's action buttons appear only when the product enables them.
                findViewById(R.id.customer_id_actions).setVisibility(product.hasPrimaryAction() ? View.VISIBLE : View.GONE);
                findViewById(R.id.phone_number_actions).setVisibility(product.hasSecondaryAction() ? View.VISIBLE : View.GONE);
                // Custom header colours apply only in light mode and only when the extra is
                // non-empty; the status bar, toolbar and header all get the same colour.
                if (!appSession.isDarkMode() && getIntent().hasExtra("attr_background_color")) {
                    String backgroundColor = getIntent().getStringExtra("attr_background_color");
                    Objects.requireNonNull(backgroundColor);
                    if (!backgroundColor.isEmpty()) {
                        int parsedColor = Color.parseColor(getIntent().getStringExtra("attr_background_color"));
                        getWindow().setStatusBarColor(parsedColor);
                        toolbar.setBackgroundColor(parsedColor);
                        header.setBackground(null);
                        header.setBackgroundColor(parsedColor);
                    }
                }
                ImageView icon = findViewById(R.id.icon);
                icon.setVisibility(View.VISIBLE);
                // An icon is shown unless "attr_show_icon" is false: a non-empty "attr_icon" URL
                // is loaded as given, otherwise the product's asset image with rounded corners; on
                // failure the default product drawable is shown.
                if (getIntent().getBooleanExtra("attr_show_icon", true)) {
                    RequestCreator request = null;
                    if (getIntent().hasExtra("attr_icon")) {
                        String iconUrl = getIntent().getStringExtra("attr_icon");
                        Objects.requireNonNull(iconUrl);
                        if (!iconUrl.isEmpty()) {
                            request = Picasso.get().load(getIntent().getStringExtra("attr_icon"));
                        }
                    }
                    if (request == null) {
                        request = Picasso.get().load(appSession.toAbsoluteUrl("/assets/" + product.getId() + ".png"))
                                .transform(new RoundedTransform(10, 0));
                    }
                    request.error(R.drawable.product).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
                TextView titleView = findViewById(R.id.title);
                String title;
                // A non-empty "attr_title" extra replaces the product name.
                if (getIntent().hasExtra("attr_title")) {
                    String attrTitle = getIntent().getStringExtra("attr_title");
                    Objects.requireNonNull(attrTitle);
                    if (!attrTitle.isEmpty()) {
                        title = getIntent().getStringExtra("attr_title");
                    } else {
                        title = product.getName();
                    }
                } else {
                    title = product.getName();
                }
                titleView.setText(title);
                findViewById(R.id.button_contact_1).setOnClickListener(v -> onPrimaryPickerClick(v));
                findViewById(R.id.button_contact_2).setOnClickListener(v -> onSecondaryPickerClick(v));
                findViewById(R.id.scan_button_1).setOnClickListener(v -> onPrimaryScanClick(v));
                findViewById(R.id.scan_button_2).setOnClickListener(v -> onSecondaryScanClick(v));
                findViewById(R.id.voice_button_1).setOnClickListener(v -> onPrimaryVoiceClick(v));
                findViewById(R.id.voice_button_2).setOnClickListener(v -> onSecondaryVoiceClick(v));
                // Cached vouchers and validators are used only when both are present; otherwise
                // everything is fetched before the screen is filled.
                if (!vouchers.isEmpty() && validators.length() > 0) {
                    applyOrderData();
                } else {
                    refreshAccountData(false);
                }
                LinearLayout recentLayout = findViewById(R.id.last_numbers_layout);
                // The heading uses the customer-id label when the product has a name hint and the
                // phone label otherwise, matching the field RecentNumberAdapter fills on a tap.
                ArrayList recentNumbers = appSession.getRecentNumbers(product.getId());
                if (recentNumbers != null && !recentNumbers.isEmpty()) {
                    TextView recentTitle = findViewById(R.id.last_numbers);
                    String recentText;
                    if (product.getNameHint() != null) {
                        recentText = String.format("%s Terakhir", primaryInput.title.getText());
                    } else {
                        recentText = String.format("%s Terakhir", secondaryInput.title.getText());
                    }
                    recentTitle.setText(recentText);
                    RecyclerView recentList = findViewById(R.id.recycler_view_recent);
                    recentList.setLayoutManager(new LinearLayoutManager(context));
                    recentList.setItemAnimator(new DefaultItemAnimator());
                    recentList.setAdapter(new RecentNumberAdapter(this, recentNumbers, recentLayout));
                    // On each layout pass of the tab row the recent-numbers block is shown or
                    // hidden opposite to the tabs.
                    tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            () -> toggleLayoutVisibility(recentNumbers, recentLayout));
                }
                return;
            }
        }
        ToastUtil.makeToast(context, "Kategori tidak ditemukan!", Toast.LENGTH_LONG, ToastUtil.TYPE_ERROR).show();
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds an always-visible refresh action that reloads account data while keeping the typed
        // phone.
        MenuItem item = menu.add(R.string.refresh);
        item.setVisible(true);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_action_autorenew);
        item.setOnMenuItemClickListener(menuItem -> onRefreshMenuClick(menuItem));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The camera is released while the activity is paused and restarted in onResume as long as the
     * scanner sheet exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (scanner != null) {
            scanner.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the code used by requestCameraPermission; other codes are left to the superclass.
        if (requestCode == 101) {
            // An empty result means the request was cancelled and is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openScanner();
            } else {
                String message = cameraMessages.getRejected();
                // An empty rejection text skips the dialog, so a denial then has no visible
                // effect.
                if (!message.isEmpty()) {
                    View view = View.inflate(context, R.layout.instructions, null);
                    TextView textView = view.findViewById(R.id.message);
                    if (Build.VERSION.SDK_INT >= 24) {
                        textView.setText(Html.fromHtml(message, 0));
                    } else {
                        textView.setText(Html.fromHtml(message));
                    }
                    textView.setOnTouchListener(createLinkTouchListener(textView));
                    new DialogBuilder(context)
                            .setCancelable(false)
                            .setTitle(R.string.error_title)
                            .setView(view)
                            .setPositiveButton(R.string.cancel, (dlg, b) -> onIgnoreClick(dlg, b))
                            .setNegativeButton(R.string.go_to_settings, (dlg, b) -> openAppSettingsForCamera(dlg, b))
                            .show();
                }
            }
        }
    }

    /**
     * Restarts the camera for an open scanner sheet and re-registers this activity as the result
     * handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (scanner != null) {
            scanner.setResultHandler(this);
            scanner.startCamera();
        }
    }

    /**
     * Bundles the views of one input row with its own list of text listeners; the activity's
     * TextWatcher on the field runs these listeners in registration order after each edit.
     */
    static class InputGroup {
        public final TextView title;
        public final EditText field;
        public final ImageButton clearButton;
        public final View checkSpacer;
        public final MaterialButton checkButton;
        public final LinearLayout resultLayout;
        public final LinearLayout resultContent;
        public final TextView resultMessage;
        public final LinearLayout resultDetails;
        public final ProgressBar progressBar;
        public final ArrayList<TextListener> textListeners;

        /**
         * Clearing fires the row's watcher, so the clear button, the check buttons and the
         * provider filter update as for a typed edit.
         */
        private static void clearText(EditText field, View view) {
            field.setText("");
        }

        /**
         * The returned id is the listener's position in the list, so removing a listener shifts
         * the ids of the ones added after it.
         */
        public int addTextListener(TextListener listener) {
            textListeners.add(listener);
            return textListeners.size() - 1;
        }

        /**
         * An out-of-range id is ignored, so removing twice or removing a stale id does nothing.
         */
        public void removeTextListener(int index) {
            try {
                textListeners.remove(index);
            } catch (IndexOutOfBoundsException ignored) {
            }
        }

        InputGroup(TextView title, EditText field, ImageButton clearButton, View checkSpacer, MaterialButton checkButton,
                LinearLayout resultLayout, LinearLayout resultContent, TextView resultMessage,
                LinearLayout resultDetails, ProgressBar progressBar) {
            this.title = title;
            this.field = field;
            this.clearButton = clearButton;
            this.checkSpacer = checkSpacer;
            this.checkButton = checkButton;
            this.resultLayout = resultLayout;
            this.resultContent = resultContent;
            this.resultMessage = resultMessage;
            this.resultDetails = resultDetails;
            this.progressBar = progressBar;
            textListeners = new ArrayList<>();
            clearButton.setOnClickListener(view -> clearText(field, view));
        }

        public interface TextListener {
            void afterTextChanged(Editable editable);
        }
    }

    // Sends a check request and repeats it every second until a result arrives or the timeout passes
    static class OrderPoller {
        /**
         * Counts seconds on the timer's own thread into elapsedSeconds, which the response handler
         * compares with the server timeout.
         */
        private Timer timer;
        String customerId;
        String phoneNumber;
        private int elapsedSeconds = 0;
        private final int defaultTimeout;
        Activity activity;
        InputGroup group;
        BillingInfo checker;

        OrderPoller(Activity activity, InputGroup group, BillingInfo checker) {
            defaultTimeout = 20;
            this.activity = activity;
            this.group = group;
            this.checker = checker;
        }

        /**
         * Called on a network error, a failed or unparsable response, and a timeout: it restores
         * the check button, hides the spinner and result panel, and cancels the counting timer.
         */
        private void stop() {
            group.checkSpacer.setVisibility(View.VISIBLE);
            group.checkButton.setVisibility(View.VISIBLE);
            group.progressBar.setVisibility(View.GONE);
            group.resultLayout.setVisibility(View.GONE);
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

        /**
         * Hides old output, shows the spinner and sends one "check" request whose parameters are
         * all nested under the checker's key. A results array or a non-empty result string is
         * shown; otherwise the request is repeated one second later while the elapsed count is
         * below the server's timeout, or 20 without one, and then it stops.
         */
        private void poll() {
            group.resultContent.setVisibility(View.GONE);
            group.checkButton.setVisibility(View.GONE);
            group.progressBar.setVisibility(View.VISIBLE);
            AppPrefs session = AppPrefs.getInstance(activity);
            Map params = session.buildRequestParams();
            params.put("requests[" + checker.getKey() + "][action]", "check");
            params.put("requests[" + checker.getKey() + "][id]", checker.getId());
            params.put("requests[" + checker.getKey() + "][provider_id]", String.valueOf(checker.getProviderId()));
            params.put("requests[" + checker.getKey() + "][voucher_id]", String.valueOf(checker.getVoucherId()));
            params.put("requests[" + checker.getKey() + "][customer_id]", customerId == null ? "" : customerId);
            params.put("requests[" + checker.getKey() + "][phone_number]", phoneNumber != null ? phoneNumber : "");
            new ApiClient(activity).request(session.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
                // Sends a fresh request rather than repeating the old one, so each retry resets
                // the panel and spinner too.
                private void retry() {
                    poll();
                }

                @Override
                public void onError(String error) {
                    stop();
                }

                @Override
                public void onSuccess(String response) {
                    // start sets the count to 1 before the first request, so a zero count here
                    // means the poller was never started and the response is dropped.
                    if (elapsedSeconds != 0) {
                        try {
                            JSONObject root = new JSONObject(response);
                            if (root.getBoolean("success") && root.has(checker.getKey())) {
                                JSONObject check = root.getJSONObject(checker.getKey());
                                if (check.getBoolean("success")) {
                                    if (check.has("results") && check.get("results") instanceof JSONArray) {
                                        showResult(check.getJSONArray("results"));
                                        return;
                                    }
                                    // A missing "result" key throws JSONException, which lands in
                                    // the stop below.
                                    if (!check.getString("result").isEmpty()) {
                                        showResult(check.getString("result"));
                                        return;
                                    }
                                    // For example, with a server timeout of 5 the request repeats
                                    // roughly each second until the timer has counted to 5.
                                    int timeout = check.has("timeout") ? check.getInt("timeout") : 20;
                                    if (elapsedSeconds < timeout) {
                                        new Handler().postDelayed(() -> retry(), 1000L);
                                        return;
                                    }
                                }
                            }
                            stop();
                            return;
                        } catch (JSONException ignored) {
                        }
                    }
                    stop();
                }
            });
        }

        /**
         * Null values become empty strings. The count starts at 1, and the timer's first tick runs
         * at once, so it reaches 2 almost immediately and then grows by one per second.
         */
        void start(String customerId, String phoneNumber) {
            this.customerId = customerId == null ? "" : customerId;
            this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
            elapsedSeconds = 1;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    elapsedSeconds += 1;
                }
            }, 0L, 1000L);
            poll();
        }

        /**
         * Stops the counting timer and hides the check button and spinner. A non-empty array of
         * rows is shown as label and value lines, and a non-empty string as HTML text; an empty
         * array, an empty string or a row that fails to parse hides the result panel.
         */
        void showResult(Object result) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            group.checkSpacer.setVisibility(View.GONE);
            group.checkButton.setVisibility(View.GONE);
            group.progressBar.setVisibility(View.GONE);
            if (result instanceof JSONArray && ((JSONArray) result).length() > 0) {
                group.resultMessage.setVisibility(View.GONE);
                group.resultDetails.removeAllViews();
                try {
                    for (int i = 0; i < ((JSONArray) result).length(); i++) {
                        // Each row must be an array whose first two entries are the label and the
                        // value.
                        JSONArray row = ((JSONArray) result).getJSONArray(i);
                        View view = View.inflate(activity, R.layout.line_check_result, null);
                        ((TextView) view.findViewById(R.id.text1)).setText(row.getString(0));
                        ((TextView) view.findViewById(R.id.text2)).setText(row.getString(1));
                        group.resultDetails.addView(view);
                    }
                    group.resultDetails.setVisibility(View.VISIBLE);
                    group.resultContent.setVisibility(View.VISIBLE);
                    group.resultLayout.setVisibility(View.VISIBLE);
                    return;
                } catch (JSONException ignored) {
                }
            } else if (result instanceof String) {
                String message = (String) result;
                if (!message.isEmpty()) {
                    group.resultDetails.setVisibility(View.GONE);
                    group.resultMessage.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(message, 0) : Html.fromHtml(message));
                    group.resultMessage.setVisibility(View.VISIBLE);
                    group.resultContent.setVisibility(View.VISIBLE);
                    group.resultLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
            group.resultLayout.setVisibility(View.GONE);
        }
    }
}
