/*
 * Shows one transaction and drives its follow-up actions. It renders from the data extra or from a
 * request by id. showTransaction parses the reply into the transaction field, which every action
 * reads, and only then reveals the buttons. Confirm, delete and buy-again post requests whose
 * replies go to separate callback classes given this activity. Printing is a chain: connectPrinter
 * builds the BluetoothPrinter and its listener, permission and enable-Bluetooth requests loop back
 * into connecting, showPrintDialog picks the device, and printReceiptAsync writes over
 * printerSocket. Sharing and enabling Bluetooth use one result launcher, told apart by
 * pendingRequest.
 */
package com.w38s;

import app.config.Receipt;
import app.config.Invoice;
import app.config.Product;
import app.data.ApiClient;
import app.data.BitmapUtil;
import app.data.BluetoothPrinter;
import app.data.ToastUtil;
import app.dialog.CheckoutController;
import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;
import app.ui.adapter.InfoAdapter;
import app.widget.LoadingDialog;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One transaction (extra "id", and optionally "data", a transaction_details reply already fetched):
 * its rows, and the actions confirm payment, delete, buy again, print the receipt over Bluetooth
 * and share it as an image.
 */
public class TransactionDetailsActivity extends BaseActivity {
    /**
     * These are values for pendingRequest, not codes passed to the system. They only tell
     * onActivityResult which launch it is answering.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_SHARE_FILE = 2;

    /**
     * Starts from the extra, then is overwritten with the parsed transaction's id. Later requests
     * send that value.
     */
    int id;
    Invoice transaction;
    InfoAdapter itemAdapter;
    ApiClient apiClient;
    SwipeRefreshLayout refreshLayout;

    BluetoothPrinter printer;
    /**
     * Set when the printer reports a connection and cleared on disconnect. printReceiptAsync
     * writes through it, and the print dialog uses it to show the connected device.
     */
    BluetoothSocket printerSocket;
    Button printButton;
    /**
     * progressBar and deviceLayout belong to the open print dialog and are set by showPrintDialog.
     * The printer callbacks check each one for null before touching it.
     */
    ProgressBar progressBar;
    TextInputLayout deviceLayout;

    ActivityResultLauncher<String[]> permissionLauncher;
    ActivityResultLauncher<Intent> resultLauncher;
    /**
     * 0 until a launch sets it. It is not reset after a result, so it always holds the kind of the
     * last launch.
     */
    int pendingRequest = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        id = getIntent().getIntExtra("id", 0);
        apiClient = new ApiClient(this);
        // Both launchers are registered in onCreate, before the activity starts, as the Activity
        // Result API requires.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResult);
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            // Continues only when every requested permission was granted. A single denial ends the
            // print attempt without a message.
            if (!result.containsValue(false)) checkBluetoothPermission();
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this::loadTransaction);
        findViewById(R.id.btn_confirm_payment).setOnClickListener(v -> confirmPayment());
        findViewById(R.id.btn_delete).setOnClickListener(v -> deleteTransaction());
        findViewById(R.id.btn_buy_again).setOnClickListener(v -> buyAgain());
        findViewById(R.id.btn_print).setOnClickListener(v -> connectPrinter());
        findViewById(R.id.btn_share).setOnClickListener(v -> shareReceipt());

        String data = getIntent().getStringExtra("data");
        // A passed reply is shown without a network round trip. A swipe still refetches by id.
        if (data != null) {
            showTransaction(data);
        } else {
            loadTransaction();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (printer != null) {
            printer.disconnect();
            printer.release();
        }
    }

    private void loadTransaction() {
        refreshLayout.setRefreshing(true);
        // On success the spinner is stopped inside showTransaction.
        appSession.requestTransaction(apiClient, id, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                showTransaction(response);
            }

            @Override
            public void onError(String message) {
                refreshLayout.setRefreshing(false);
                ErrorDialogHelper.showErrorDialog(context, message, false);
            }
        });
    }

    private void showTransaction(String response) {
        refreshLayout.setRefreshing(false);
        try {
            JSONObject json = new JSONObject(response);
            // If the outer flag is false, the outer object is used as details, so the failure
            // message is read from whichever level failed.
            JSONObject details = json.getBoolean("success") ? json.getJSONObject("transaction_details") : json;
            if (!json.getBoolean("success") || !details.getBoolean("success")) {
                ErrorDialogHelper.showErrorDialog(context, (json.getBoolean("success") ? details : json).getString("message"), true);
                return;
            }
            // On a parse failure the method returns before this point, so any previously shown
            // transaction stays on screen.
            transaction = Invoice.parse(context, details.getJSONObject("results"));
        } catch (JSONException e) {
            ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
            return;
        }
        // Confirm, delete and selling-price requests send this id. A data extra therefore works
        // even when no id extra was given.
        id = transaction.getId();
        // Shows the loading drawable while the image downloads and the broken drawable if it
        // fails.
        Picasso.get().load(transaction.getImageUrl()).placeholder(R.drawable.product_loading_square).error(R.drawable.product_broken).into((ImageView) findViewById(R.id.imageView));
        ((TextView) findViewById(R.id.productTitle)).setText(transaction.getProviderName());
        ((TextView) findViewById(R.id.productSubtitle)).setText(transaction.getVoucherName());
        ((TextView) findViewById(R.id.status)).setText(transaction.getStatus());
        itemAdapter = new InfoAdapter(transaction.getContentDetails(), sellingPriceText());
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(itemAdapter);

        // Confirm and delete are offered only while payment is awaited. Print and share need a
        // receipt.
        findViewById(R.id.btn_confirm_payment).setVisibility(transaction.isWaitingPayment() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_delete).setVisibility(transaction.isWaitingPayment() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_print).setVisibility(transaction.getReceipt() != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_share).setVisibility(transaction.getReceipt() != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    // The price shown and printed: the reseller's own selling price once set, else the price paid
    private String sellingPriceText() {
        // Example: with getHargaJual() at 12000, the result is formatCurrency(12000). At 0 or
        // below, getPriceStr() is returned unchanged.
        return transaction.getHargaJual() > 0 ? appSession.formatCurrency(transaction.getHargaJual()) : transaction.getPriceStr();
    }

    private Map idParams() {
        // Adds id to the session's common parameters. Confirm, delete and selling-price updates
        // all send it this way.
        Map params = appSession.buildRequestParams();
        params.put("id", String.valueOf(id));
        return params;
    }

    private LoadingDialog showLoading() {
        // Shown at once and returned so the request's callback can dismiss it, because the user
        // cannot cancel it.
        LoadingDialog loadingDialog = new LoadingDialog.Builder(context).setMessage(getString(R.string.loading_text)).setCancelable(false).build();
        loadingDialog.show();
        return loadingDialog;
    }

    // The dialog stays open until the server confirms, so the positive click is set on show
    private void confirmPayment() {
        AlertDialog dialog = new DialogBuilder(context)
                .setTitle(R.string.confirm_payment)
                .setMessage(getString(R.string.confirm_payment_message))
                .setNegativeButton(R.string.cancel_text, null)
                .setPositiveButton(R.string.confirm_payment, null)
                .create();
        // This handler replaces the default dismiss-on-click. Each tap sends another
        // confirm-payment request with a new loading dialog, and the callback receives the confirm
        // dialog as well.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                apiClient.request(appSession.buildApiUrl("confirm-payment"), idParams(), new TransactionPaidCallback(this, showLoading(), d))));
        dialog.show();
    }

    private void deleteTransaction() {
        // Here the default positive button dismisses the question before the delete request runs,
        // so the callback gets only the loading dialog.
        new DialogBuilder(context)
                .setMessage(getString(R.string.delete_transaction_message))
                .setNegativeButton(R.string.cancel_text, null)
                .setPositiveButton(R.string.delete_text, (d, w) ->
                        apiClient.request(appSession.buildApiUrl("delete-transaction"), idParams(), new TransactionDeleteCallback(this, showLoading())))
                .create().show();
    }

    private void buyAgain() {
        Map params = appSession.buildRequestParams();
        // Looks up the voucher by the transaction's voucher id, and VoucherLoadCallback takes over
        // with the reply.
        params.put("requests[vouchers_by_id][id]", String.valueOf(transaction.getVoucherId()));
        apiClient.request(appSession.buildApiUrl("get"), params, new VoucherLoadCallback(this, showLoading()));
    }

    CheckoutController createPaymentDialog(Product product) {
        // Prefills the checkout with this transaction's phone and customer id, so a repeat order
        // starts with the same values.
        CheckoutController controller = new CheckoutController(this);
        controller.setCheckoutItem(product);
        controller.setPhone(transaction.getPhone());
        controller.setCustomerId(transaction.getCustomerId());
        controller.setCheckoutListener(new TransactionFormListener(this));
        return controller;
    }

    /**
     * Saves the selling price the reseller charged (and the status it was given, e.g. "lunas" when
     * printed as paid). Failures only show a toast.
     */
    void updateSellingPrice(long sellingPrice, long oldPrice, String status, String source) {
        Map params = idParams();
        params.put("harga_jual", String.valueOf(sellingPrice));
        params.put("harga_jual_old", String.valueOf(oldPrice));
        params.put("harga_jual_status", status);
        params.put("source", source);
        apiClient.request(appSession.buildApiUrl("update-selling-price"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String message) {
                ToastUtil.makeToast(context, message, Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            }
        });
    }

    private void shareReceipt() {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("file_name", getString(R.string.pulsa_bill) + "-" + id + ".png");
        // With no saved print header, the share header falls back to user_name. Unlike printing,
        // this fallback is not upper-cased.
        intent.putExtra("header", appSession.getPrefs().getString("print_header", appSession.getPrefs().getString("user_name", "")));
        intent.putExtra("footer", appSession.getPrefs().getString("print_footer", ""));
        intent.putExtra("harga", sellingPriceText());
        intent.putExtra("data", transaction.getReceipt());
        // ShareActivity is told not to draw the logo. Printing draws one when print_use_logo is
        // set.
        intent.putExtra("print_logo", false);
        // Set before launching, so the result is routed to the share branch.
        pendingRequest = REQUEST_SHARE_FILE;
        resultLauncher.launch(intent);
    }

    private void onActivityResult(ActivityResult result) {
        // Routes by the last launch: an accepted enable-Bluetooth request retries printer.connect,
        // and a refusal shows a toast.
        if (pendingRequest == REQUEST_ENABLE_BT) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                printer.connect(this);
            } else {
                ToastUtil.makeToast(context, getString(R.string.bluetooth_not_enabled), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
            }
        } else if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getStringExtra("image_uri") != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Grants the chosen app read access to the image URI it receives.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(result.getData().getStringExtra("image_uri")));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        }
    }

    private void checkBluetoothPermission() {
        // A runtime grant of BLUETOOTH_CONNECT and BLUETOOTH_SCAN is checked only from API level S
        // on. Below that, or once both are held, the user is asked to turn Bluetooth on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)) {
            // The permission result calls this method again, so a full grant falls through to the
            // enable request.
            permissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN});
        } else {
            pendingRequest = REQUEST_ENABLE_BT;
            resultLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    private void connectPrinter() {
        // The printer and its listener are built once per activity and reused. onDestroy
        // disconnects and releases them.
        if (printer == null) {
            printer = new BluetoothPrinter();
            printer.setPrinterListener(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onAdapterReady(BluetoothAdapter adapter) {
                    // Once the adapter is usable, its paired devices fill the print dialog.
                    showPrintDialog(printer.getPairedDevices());
                }

                @Override
                public void onNoDeviceFound() {
                    ToastUtil.makeToast(context, getString(R.string.no_paired_device), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
                }

                @Override
                public void onBluetoothOff() {
                    // Bluetooth off, missing permission and a needed reconnect all go through the
                    // permission check. That chain ends in the enable request and then
                    // printer.connect again.
                    checkBluetoothPermission();
                }

                @Override
                public void onPermissionRequired() {
                    checkBluetoothPermission();
                }

                @Override
                public void onReconnectRequired() {
                    checkBluetoothPermission();
                }

                @Override
                public void onConnected(BluetoothSocket socket) {
                    // View updates and the socket assignment are posted to the UI thread.
                    runOnUiThread(() -> {
                        // Saves the device address so the next print dialog reconnects to this
                        // printer on its own.
                        appSession.getPrefs().edit().putString("print_device", socket.getRemoteDevice().getAddress()).apply();
                        printerSocket = socket;
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        if (printButton != null) printButton.setEnabled(true);
                        if (deviceLayout != null) {
                            deviceLayout.setErrorEnabled(false);
                            deviceLayout.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onConnectFailed(BluetoothDevice device, IOException e) {
                    runOnUiThread(() -> {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        if (deviceLayout != null) {
                            deviceLayout.setError(getString(R.string.print_error));
                            deviceLayout.setErrorEnabled(true);
                            deviceLayout.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onDisconnected() {
                    // With the socket cleared, the next print dialog again auto-connects to the
                    // saved device.
                    printerSocket = null;
                    if (printButton != null) printButton.setEnabled(false);
                }
            });
        }
        // Every tap asks the printer to connect, and its listener answers through the callbacks
        // above.
        printer.connect(this);
    }

    /**
     * The print dialog: printer (paired ones, more by discovery), paper size, header, footer, the
     * selling price and whether to mark it paid. PrintSettingsDialogListener wires its buttons.
     */
    private void showPrintDialog(ArrayList<BluetoothDevice> devices) {
        View view = View.inflate(context, R.layout.dialog_send, null);
        TextInputEditText amountField = view.findViewById(R.id.costInput);
        ((TextInputLayout) amountField.getParent().getParent()).setHint(getString(R.string.selling_price));
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefills getHargaJual() when positive, else getPrice(). This is the same choice as
        // sellingPriceText, but as a plain number for editing.
        amountField.setText(String.valueOf(transaction.getHargaJual() > 0 ? transaction.getHargaJual() : transaction.getPrice()));
        MaterialCheckBox printCheckBox = view.findViewById(R.id.paid_check);
        printCheckBox.setVisibility(View.VISIBLE);
        AutoCompleteTextView sizeSpinner = view.findViewById(R.id.sizeInput);
        // Falls back to "58mm" when no size is saved, the same default the printing code uses.
        sizeSpinner.setText(appSession.getPrefs().getString("print_size", "58mm"));
        sizeSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, appSession.getPaperWidths()));
        TextInputEditText headerField = view.findViewById(R.id.headerInput);
        headerField.setText(appSession.getPrefs().getString("print_header", ""));
        TextInputEditText footerField = view.findViewById(R.id.footerInput);
        footerField.setText(appSession.getPrefs().getString("print_footer", ""));
        // Kept in a field so the printer callbacks can hide it after a connect attempt.
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        AutoCompleteTextView deviceSpinner = view.findViewById(R.id.deviceInput);
        // Kept in a field so connection callbacks can set or clear its error. The close button
        // sets it back to null.
        deviceLayout = (TextInputLayout) deviceSpinner.getParent().getParent();
        String savedDevice = appSession.getPrefs().getString("print_device", "");
        ArrayList<String> deviceNames = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            // Devices without a name are listed by address. deviceNames stays index-aligned with
            // devices, which the click listener relies on.
            deviceNames.add(devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress());
            // The saved printer is reconnected at once
            if (printerSocket == null && devices.get(i).getAddress().equals(savedDevice)) {
                deviceSpinner.setText(deviceNames.get(i));
                progressBar.setVisibility(View.VISIBLE);
                printer.connectDevice(devices.get(i));
            } else if (printerSocket != null && printerSocket.getRemoteDevice().getAddress().equals(devices.get(i).getAddress())) {
                // With a live socket nothing reconnects; the dropdown just shows the connected
                // device's name.
                deviceSpinner.setText(deviceNames.get(i));
            }
        }
        deviceSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, deviceNames));
        deviceSpinner.setOnItemClickListener((parent, v, position, rowId) -> {
            progressBar.setVisibility(View.VISIBLE);
            if (printerSocket != null) printer.disconnect();
            if (printer.getAdapter().isDiscovering()) printer.getAdapter().cancelDiscovery();
            // Drops any current connection and stops discovery before connecting to the chosen
            // device, since discovery slows Bluetooth connections.
            printer.connectDevice(devices.get(position));
        });

        AlertDialog dialog = new DialogBuilder(context)
                .setCancelable(false)
                .setView(view)
                .setNegativeButton(R.string.tutup_text, (d, w) -> {
                    // Clearing deviceLayout keeps later connection callbacks away from the closed
                    // dialog's field.
                    deviceLayout = null;
                    if (printer.getAdapter().isDiscovering()) printer.getAdapter().cancelDiscovery();
                })
                .withNeutralButton(R.string.search_device, null)
                .setPositiveButton(R.string.print_title, null)
                .create();
        // Set before show, so it runs on the dialog's first showing.
        dialog.setOnShowListener(new PrintSettingsDialogListener(this, deviceNames, deviceSpinner, view, dialog, devices, amountField, printCheckBox, sizeSpinner, headerField, footerField));
        dialog.show();
    }

    /**
     * Linear scan comparing hardware addresses. Every element must be a BluetoothDevice or the
     * cast throws.
     */
    boolean containsDevice(ArrayList devices, String address) {
        for (Object device : devices) {
            if (((BluetoothDevice) device).getAddress().equals(address)) return true;
        }
        return false;
    }

    /**
     * Writes the receipt to the connected printer off the UI thread: logo (if set), header, date,
     * title, the rows with {HARGA} as the selling price, the serial number, the footers.
     */
    void printReceiptAsync() {
        final Receipt receipt = transaction.getReceipt();
        final String price = sellingPriceText();
        // Any print_size other than exactly "58mm" uses the 80 formatting.
        final boolean small = appSession.getPrefs().getString("print_size", "58mm").equals("58mm");
        // toUpperCase applies only to the user_name fallback. A saved print_header prints exactly
        // as stored.
        final String header = appSession.getPrefs().getString("print_header", appSession.getPrefs().getString("user_name", "").toUpperCase());
        final String footer = appSession.getPrefs().getString("print_footer", "");
        // Socket writes block, so they run on a new thread. All values are read beforehand, and
        // printerSocket must be non-null here.
        new Thread(() -> {
            try {
                OutputStream out = printerSocket.getOutputStream();
                if (appSession.getPrefs().getBoolean("print_use_logo", false)) {
                    Bitmap logo = appSession.getLogo(1);
                    if (logo != null) {
                        // Written before the first RESET. Right padding depends on paper width,
                        // and bottom padding is added only on 58mm.
                        logo = BitmapUtil.padRight(logo, small ? 66 : 163);
                        if (small) logo = BitmapUtil.padBottom(logo, 20);
                        out.write(BitmapUtil.toRasterBytes(logo));
                    }
                }
                out.write(BluetoothPrinter.Commands.RESET);
                // Text is centered only on 80mm paper, because line passes center only to
                // formatLine80.
                out.write((line(header, small, true) + "\n" + line(receipt.getDate(), small, false) + "\n\n").getBytes());
                out.write(BluetoothPrinter.Commands.BOLD_ON);
                out.write(BluetoothPrinter.Commands.ALIGN_CENTER);
                out.write((line(receipt.getHeader(), small, true) + "\n").getBytes());
                out.write(BluetoothPrinter.Commands.BOLD_OFF);
                out.write(BluetoothPrinter.Commands.RESET);
                for (Object row : receipt.getRows()) {
                    String[] cells = (String[]) row;
                    // Example: a row ["Price", "{HARGA}"] prints the selling price text as its
                    // value. Each row needs at least two cells.
                    String value = cells[1].replace("{HARGA}", price);
                    out.write((small ? BluetoothPrinter.formatRow58(cells[0], value) : BluetoothPrinter.formatRow80(cells[0], value)).getBytes());
                }
                // The hint and the bold placeholder print only when the placeholder is non-empty.
                if (!receipt.getPlaceholder().isEmpty()) {
                    out.write(("\n" + line(receipt.getHint(), small, false) + "\n").getBytes());
                    out.write(BluetoothPrinter.Commands.BOLD_ON);
                    out.write((line(receipt.getPlaceholder(), small, false) + "\n").getBytes());
                    out.write(BluetoothPrinter.Commands.BOLD_OFF);
                }
                out.write(("\n" + line(receipt.getFooter(), small, true) + "\n\n").getBytes());
                if (!footer.isEmpty()) out.write((line(footer, small, true) + "\n\n").getBytes());
                out.write("-----\n\n".getBytes());
                out.write(BluetoothPrinter.Commands.RESET);
            } catch (IOException e) {
                // The error is shown back on the UI thread, and the thread ends without retrying.
                runOnUiThread(() -> ToastUtil.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show());
            }
        }).start();
    }

    private static String line(String text, boolean small, boolean center) {
        // On 58mm paper the center flag is ignored. On 80mm it is passed to formatLine80.
        return small ? BluetoothPrinter.formatLine58(text) : BluetoothPrinter.formatLine80(text, center);
    }
}
