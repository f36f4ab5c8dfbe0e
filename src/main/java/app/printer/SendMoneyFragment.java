/*
 * Lists the user's send-money transfers page by page from the API, and lets a finished transfer be
 * printed on a Bluetooth receipt printer or shared as an image. The history comes from
 * loadHistory; scrolling and pull-to-refresh run it again through the shared page, pageCount and
 * loading fields. Tapping a transfer opens a detail dialog. The print path fetches print data,
 * connects BluetoothPrinter, shows the device dialog and hands off to PrintDialogShowListener. The
 * share path fetches the receipt, checks storage permission, collects header, footer and cost, and
 * launches ShareActivity. Results return to one pair of launchers, and pendingRequest tells which
 * flow they belong to.
 */
package app.printer;

import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;

import app.config.AppPrefs;
import app.config.Receipt;
import app.config.TransferRecord;

import app.data.ApiClient;
import app.data.BluetoothPrinter;
import app.data.ToastUtil;

import app.widget.LoadingDialog;

import app.ui.adapter.TransferAdapter;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.w38s.R;
import com.w38s.ShareActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the send-money history and prints or shares the receipt of a selected transfer.
 */
public class SendMoneyFragment extends Fragment {

    // ── Callback interface ────────────────────────────────────────────────────

    public interface BalanceListener {
        /**
         * Receives the balance text that each successful history response carries.
         */
        void onBalance(String balance);
    }

    // ── Dependencies & listeners ──────────────────────────────────────────────

    Activity  activity;
    private BalanceListener balanceListener;

    /**
     * Shared by the storage and the Bluetooth permission requests; onPermissionResult tells them
     * apart by pendingRequest.
     */
    ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Launches both the Bluetooth enable prompt and ShareActivity; onEnableBluetoothResult
     * separates their results by pendingRequest.
     */
    ActivityResultLauncher<Intent>   enableBluetoothLauncher;

    // ── Data ──────────────────────────────────────────────────────────────────

    private final TransferAdapter       transferAdapter;
    private final LinearLayoutManager   layoutManager;
    /**
     * Set in onCreateView; every network and preference step below depends on it.
     */
    AppPrefs           session;
    private ApiClient             apiClient;
    /**
     * Created by the first connectPrinter call and kept until onDestroy releases it.
     */
    BluetoothPrinter      printer;

    // ── Paging ────────────────────────────────────────────────────────────────

    private int     page;
    /**
     * Total pages from the server. It is 0 until the first response, which keeps paging off until
     * then.
     */
    private int     pageCount;
    /**
     * True while a history request is in flight; it blocks paging and refreshes until the response
     * handlers clear it.
     */
    private boolean loading;
    /**
     * How far the last visible position may fall short of the item count and still trigger the
     * next page.
     */
    private int     prefetchOffset;
    /**
     * In onScrollChanged this holds the adapter's item count, not a position.
     */
    private int     firstVisibleItem;
    private int     lastVisibleItem;

    // ── Views ─────────────────────────────────────────────────────────────────

    private View              rootView;
    private NestedScrollView  scrollView;
    private SwipeRefreshLayout refreshLayout;
    ProgressBar  progressBar;

    // ── Print state ───────────────────────────────────────────────────────────

    // Values of pendingRequest, telling which request an activity or permission result belongs to
    private static final int REQUEST_STORAGE    = 1;
    private static final int REQUEST_SHARE_FILE = 543;
    private static final int REQUEST_ENABLE_BT  = 1001;

    /**
     * The transfer whose detail dialog was opened last; every print and share step reads it.
     */
    TransferRecord           selectedTransfer;
    /**
     * The server's print results, with header, body and footer. A failed fetch leaves the previous
     * value in place.
     */
    JSONObject            printData;
    /**
     * Set when the printer connects and cleared on disconnect; printing goes ahead only while it
     * is non-null.
     */
    BluetoothSocket       socket;
    /**
     * Positive button of the open device dialog, assigned by PrintDialogShowListener so the
     * connect callbacks can enable it.
     */
    Button                printButton;
    TextInputLayout deviceLayout;
    /**
     * Which launcher request is outstanding: REQUEST_STORAGE, REQUEST_SHARE_FILE or
     * REQUEST_ENABLE_BT, or 0 before any.
     */
    int                   pendingRequest = 0;
    Receipt             receipt;
    /**
     * The formatted amount plus fee, passed to ShareActivity.
     */
    String                totalText;
    /**
     * Share-form header and footer, cut to 32 and 160 characters by saveFormFields.
     */
    String                header;
    String                footer;
    /**
     * The transfer fee plus the extra cost the user typed on the share form.
     */
    long                  fee;

    // ── Constructor ───────────────────────────────────────────────────────────

    public SendMoneyFragment() {
        // This form leaves activity null; onCreate fills it in.
        this(null);
    }

    public SendMoneyFragment(Activity currentActivity) {
        this.activity      = currentActivity;
        this.printData      = null;
        this.transferAdapter = new TransferAdapter();
        this.layoutManager   = new LinearLayoutManager(getContext());
        // Paging starts in the loading state, so scroll events cannot request a page before the
        // first history response arrives.
        resetPaging();
    }

    // ── Initialization ────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates comes through the no-argument constructor.
        if (activity == null) activity = requireActivity();

        // Launchers are registered in onCreate because the Activity Result API requires
        // registration before the fragment starts.
        enableBluetoothLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onEnableBluetoothResult(result));

        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onPermissionResult((Map<String, Boolean>) result));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned when the view is created again, so the history is
        // not fetched again.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_send_money, container, false);
        session  = AppPrefs.getInstance(activity);
        apiClient = new ApiClient(activity);

        // Bind views
        scrollView    = rootView.findViewById(R.id.hubView);
        refreshLayout = rootView.findViewById(R.id.refresh);
        RecyclerView recycler = rootView.findViewById(R.id.rv);
        progressBar   = rootView.findViewById(R.id.progressBar);

        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(transferAdapter);

        // Wire listeners
        transferAdapter.setListener((view, position) -> showTransferDetail(view, position));
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldX, oldY) -> onScrollChanged(view, scrollX, scrollY, oldX, oldY));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // The next page loads only when pages remain, nothing is loading, and the list is
                // not taller than the scroll container.
                if (page >= pageCount || loading || rv.getHeight() > scrollView.getHeight()) return;
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                // Posting runs the load on a later pass of the UI thread, after the spinner has
                // been made visible.
                progressBar.post(this::loadMore);
            }

            private void loadMore() {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                page++;
                loadHistory();
            }
        });
        refreshLayout.setOnRefreshListener(() -> onRefresh());

        loadHistory();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Bluetooth connection goes away with the fragment; a later print would build a new
        // printer.
        if (printer != null) {
            printer.disconnect();
            printer.release();
            printer = null;
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public void setBalanceListener(BalanceListener listener) {
        this.balanceListener = listener;
    }

    /**
     * Refreshes the transfer history. No-op if data is already loading.
     */
    public void refresh() {
        // Nothing can be refreshed before onCreateView has run.
        if (rootView == null) return;
        // A refresh during a load is refused, and only the pull indicator is stopped.
        if (!loading) {
            resetPaging();
            transferAdapter.clearItems();
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
            rootView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
            loadHistory();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    // ── Paging ────────────────────────────────────────────────────────────────

    private void resetPaging() {
        // Pages count from 1. loadHistory treats page 1 as a first load for the loader and the
        // empty-state view.
        page             = 1;
        pageCount        = 0;
        loading          = true;
        prefetchOffset   = 1;
        firstVisibleItem = 0;
        lastVisibleItem  = 0;
    }

    /**
     * Pull-to-refresh form of refresh(); unlike refresh() it does not show the loader view.
     */
    private void onRefresh() {
        if (!loading) {
            resetPaging();
            transferAdapter.clearItems();
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
            loadHistory();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    // ── Network ───────────────────────────────────────────────────────────────

    /** Fetches the paginated transfer history from the API. */
    private void loadHistory() {
        // Each call fetches only the current page. requests[0]=account asks for the account as
        // well, so the balance is refreshed with every page.
        Map<String, String> params = session.buildRequestParams();
        params.put("requests[send_money][action]", "history");
        params.put("requests[send_money][page]", String.valueOf(page));
        params.put("requests[0]", "account");

        apiClient.request(session.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (page == 1) rootView.findViewById(R.id.loader).setVisibility(View.GONE);

                try {
                    JSONObject root = new JSONObject(response);
                    // Both the outer success flag and the send_money success flag must be true; a
                    // false one shows its own message instead.
                    if (root.getBoolean("success")) {
                        JSONObject sendMoney = root.getJSONObject("send_money");
                        if (sendMoney.getBoolean("success")) {
                            // Update balance if a listener is registered
                            JSONObject account = root.getJSONObject("account").getJSONObject("results");
                            if (balanceListener != null) {
                                balanceListener.onBalance(account.getString("balance_str"));
                            }

                            // pageCount is rewritten on every page, so a changed page total on the
                            // server is picked up.
                            pageCount = root.getJSONObject("send_money").getInt("pages");
                            JSONArray transfers = root.getJSONObject("send_money").getJSONArray("results");

                            for (int i = 0; i < transfers.length(); i++) {
                                JSONObject td    = transfers.getJSONObject(i);
                                TransferRecord  tr    = new TransferRecord();
                                tr.setId(td.getInt("id"));
                                tr.setAmount(td.getLong("amount"));
                                tr.setAmountText(td.getString("amount_str"));
                                tr.setBankCode(td.getString("bank_code"));
                                tr.setBankName(td.getString("bank_name"));
                                tr.setBranchCode(td.getString("branch_code"));
                                tr.setBranchCity(td.getString("branch_city"));
                                tr.setAccountNumber(td.getString("account_number"));
                                tr.setAccountName(td.getString("account_name"));
                                tr.setFee(td.getLong("fee"));
                                tr.setFeeText(td.getString("fee_str"));
                                tr.setReceiptUrl(td.getString("receipt"));

                                // Map API status codes to display labels
                                String status;
                                // Server statuses PENDING, DONE and CANCELED become the labels
                                // PROSES, SUKSES and GAGAL; any other status is shown as the
                                // server sent it.
                                switch (td.getString("status")) {
                                    case "PENDING":
                                        status = "PROSES";
                                        break;
                                    case "DONE":
                                        status = "SUKSES";
                                        break;
                                    case "CANCELED":
                                        status = "GAGAL";
                                        break;
                                    default:
                                        status = td.getString("status");
                                        break;
                                }
                                tr.setStatusLabel(status);
                                tr.setDate(td.getString("date"));
                                tr.setShortTime(td.getString("short_time"));
                                transferAdapter.addItem(tr);
                            }

                            // The empty-state view appears only when the first page has no
                            // transfers.
                            if (page == 1 && transfers.length() == 0) {
                                rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                            }
                        } else {
                            ErrorDialogHelper.showErrorDialog(activity, sendMoney.getString("message"), false);
                        }
                    } else {
                        ErrorDialogHelper.showErrorDialog(activity, root.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(activity, Objects.requireNonNull(e.getMessage()), false);
                }

                // Cleared on every outcome, including server errors and bad JSON, so paging can go
                // on.
                loading = false;
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (page == 1) {
                    rootView.findViewById(R.id.loader).setVisibility(View.GONE);
                } else {
                    // A failed later page rolls page back, so the next scroll asks for the same
                    // page again.
                    page--;
                }
                ErrorDialogHelper.showErrorDialog(activity, error, false);
                loading = false;
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });
    }

    // ── Pagination ────────────────────────────────────────────────────────────

    private void onScrollChanged(NestedScrollView view, int scrollX, int scrollY, int oldX, int oldY) {
        // Acts only when the scroll is exactly at the bottom, where scrollY equals the content
        // height minus the container height.
        if (scrollY != view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight()) return;
        firstVisibleItem = layoutManager.getItemCount();
        lastVisibleItem  = layoutManager.findLastVisibleItemPosition();
        // Here firstVisibleItem is the item count. With 20 items and last visible position 19, 20
        // > 19 + 1 is false, so the next page loads.
        if (page >= pageCount || loading || firstVisibleItem > lastVisibleItem + prefetchOffset) return;
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.post(() -> loadNextPage());
    }

    private void loadNextPage() {
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
        page++;
        loadHistory();
    }

    // ── Transfer detail ───────────────────────────────────────────────────────

    private void showTransferDetail(View v, int position) {
        // Kept in a field because the print and share flows started from this dialog all read it.
        selectedTransfer = transferAdapter.getItem(position);

        View view = View.inflate(activity, R.layout.dialog_transfer_detail, null);
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.footerInput).setVisibility(View.GONE);

        ImageButton shareButton = view.findViewById(R.id.share);
        shareButton.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.transfer_nomer)).setText(selectedTransfer.getDate());

        // The layout's views are reused for transfer fields: trx_id shows the amount text and
        // trx_status shows the bank name.
        view.findViewById(R.id.container_trx_id).setVisibility(View.VISIBLE);
        view.findViewById(R.id.container_trx_status).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.trx_id)).setText(selectedTransfer.getAmountText());
        ((TextView) view.findViewById(R.id.trx_status)).setText(selectedTransfer.getBankName());

        // The branch-city row and its divider are hidden when the city is null or empty.
        if (selectedTransfer.getBranchCity() != null && !selectedTransfer.getBranchCity().isEmpty()) {
            ((TextView) view.findViewById(R.id.account_bank)).setText(selectedTransfer.getBranchCity());
        } else {
            view.findViewById(R.id.container_account_bank).setVisibility(View.GONE);
            view.findViewById(R.id.divider_account_bank).setVisibility(View.GONE);
        }

        String account = selectedTransfer.getAccountNumber() + " - " + selectedTransfer.getAccountName();
        ((TextView) view.findViewById(R.id.account_number)).setText(account);
        ((TextView) view.findViewById(R.id.message)).setText(selectedTransfer.getFeeText());
        view.findViewById(R.id.backup_contact).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.transfer_status)).setText(selectedTransfer.getStatusLabel());

        view.findViewById(R.id.container_transfer_status).setVisibility(View.VISIBLE);
        view.findViewById(R.id.divider_transfer_status).setVisibility(View.VISIBLE);

        DialogBuilder builder = new DialogBuilder(activity);
        builder.setView(view);

        // Download appears only when the server sent a receipt link; an empty receiptUrl hides it.
        if (!selectedTransfer.getReceiptUrl().isEmpty()) {
            builder.setNegativeButton("Download", (d, w) -> onDownloadClick(d, w));
        }
        builder.withNeutralButton(R.string.close_text, (d, w) -> onCloseClick(d, w));

        // Printing is offered only for finished transfers. loadHistory turns DONE into SUKSES, and
        // a raw DONE is accepted too.
        if (selectedTransfer.getStatusLabel().equalsIgnoreCase("SUKSES") || selectedTransfer.getStatusLabel().equalsIgnoreCase("DONE")) {
            builder.setPositiveButton(R.string.print_title, (d, w) -> onPrintClick(d, w));
        }

        AlertDialog dialog = builder.create();
        // The share button is wired in the show listener, where the dialog it must dismiss already
        // exists.
        dialog.setOnShowListener(dialogInterface -> bindPrintButton(shareButton, dialog, dialogInterface));
        dialog.show();
    }

    private void onDownloadClick(DialogInterface d, int which) {
        // Points progressBar back at the page's spinner, which showDeviceDialog switches to the
        // dialog's one.
        progressBar = rootView.findViewById(R.id.progressBar);
        session.openLink(selectedTransfer.getReceiptUrl());
    }

    private static void onNoOpClick(DialogInterface d, int which) {}

    private void onCloseClick(DialogInterface d, int which) {
        // Restores the page's spinner as progressBar, for the same reason as the download handler.
        progressBar = rootView.findViewById(R.id.progressBar);
    }

    private void onPrintClick(DialogInterface d, int which) {
        // Printing starts by fetching print data; connectPrinter follows whatever the outcome.
        fetchPrintData();
    }

    private void bindPrintButton(ImageButton shareButton, AlertDialog dialog, DialogInterface dialogInterface) {
        shareButton.setOnClickListener(v -> onSharePrintClick(dialog, v));
    }

    private void onSharePrintClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        fetchReceipt();
    }

    // ── Receipt fetch ─────────────────────────────────────────────────────────

    /** Fetches receipt print body from the API and starts the share pipeline. */
    private void fetchReceipt() {
        LoadingDialog loader = new LoadingDialog.Builder(activity)
                .setMessage(getString(R.string.loading_text))
                .setCancelable(false)
                .build();
        loader.show();

        Map<String, String> params = session.buildRequestParams();
        // The same print request as fetchPrintData; here the result becomes a Receipt for sharing.
        params.put("requests[send_money][action]", "print");
        params.put("requests[send_money][id]", String.valueOf(selectedTransfer.getId()));

        apiClient.request(session.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                loader.dismiss();
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.getBoolean("success")) {
                        JSONObject sendMoney = root.getJSONObject("send_money");
                        if (sendMoney.getBoolean("success")) {
                            JSONObject results = sendMoney.getJSONObject("results");
                            ArrayList<String[]> body = new ArrayList<>();
                            JSONArray jsonBody = results.getJSONArray("body");
                            // Every body row must have two cells here. A single-cell row makes
                            // getString(1) throw, and the share flow stops with only a stack
                            // trace.
                            for (int i = 0; i < jsonBody.length(); i++) {
                                body.add(new String[]{
                                        jsonBody.getJSONArray(i).getString(0),
                                        jsonBody.getJSONArray(i).getString(1)
                                });
                            }
                            receipt = new Receipt();
                            receipt.setDate(selectedTransfer.getDate());
                            receipt.setHeader(results.getString("header"));
                            receipt.setRows(body);
                            receipt.setPlaceholder("");
                            receipt.setFooter(results.getString("footer"));
                            // Goes on with the share flow. When either success flag is false or
                            // the request fails, the loader just closes.
                            checkStoragePermission();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                loader.dismiss();
            }
        });
    }

    // ── Storage & share ───────────────────────────────────────────────────────

    /** Checks WRITE_EXTERNAL_STORAGE (API ≥ 23), requesting it if needed, then opens the share form. */
    public void checkStoragePermission() {
        // Runtime permission checks exist from API 23 (M); below that, the permission counts as
        // granted.
        boolean needsPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;

        if (needsPermission) {
            // 1 is the value of REQUEST_STORAGE, so onPermissionResult goes on to the share form.
            pendingRequest = 1;
            permissionLauncher.launch(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            showPrintDialog();
        }
    }

    private void shareReceipt() {
        // Only rows whose value is exactly a placeholder get a formatted figure; placeholders
        // inside longer text stay as they are. With an amount of 100000 and a fee of 6500,
        // {TOTAL_AMOUNT} becomes the formatted 106500.
        ArrayList<String[]> body = receipt.getRows();
        for (int i = 0; i < receipt.getRows().size(); i++) {
            String[] row = (String[]) receipt.getRows().get(i);
            switch (row[1]) {
                case "{TOTAL_AMOUNT}":
                    body.set(i, new String[]{row[0], session.formatCurrency(selectedTransfer.getAmount() + fee)});
                    break;
                case "{AMOUNT}":
                    body.set(i, new String[]{row[0], session.formatCurrency(selectedTransfer.getAmount())});
                    break;
                case "{FEE}":
                    body.set(i, new String[]{row[0], session.formatCurrency(fee)});
                    break;
            }
        }
        receipt.setRows(body);

        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("file_name", getString(R.string.pulsa_bill) + "-" + selectedTransfer.getId() + ".png");
        // An empty header falls back to the saved user name.
        intent.putExtra("header", header.isEmpty() ? session.getPrefs().getString("user_name", "") : header);
        intent.putExtra("footer", footer);
        intent.putExtra("harga", totalText);
        intent.putExtra("data", receipt);
        intent.putExtra("print_logo", false);
        // The result comes back to onEnableBluetoothResult, which shares the image when
        // ShareActivity returns its uri.
        pendingRequest = REQUEST_SHARE_FILE;
        enableBluetoothLauncher.launch(intent);
    }

    private void shareImage(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // From API 24, the receiving app needs a read grant for the content uri.
        if (Build.VERSION.SDK_INT >= 24) shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }

    // ── Activity result handlers ──────────────────────────────────────────────

    private void onEnableBluetoothResult(ActivityResult result) {
        // After the enable prompt, RESULT_OK connects the printer and any other result shows a
        // toast.
        if (pendingRequest == REQUEST_ENABLE_BT) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                printer.connect(activity);
            } else {
                ToastUtil.makeToast(activity, getString(R.string.bluetooth_not_enabled), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
            }
        } else if (pendingRequest == REQUEST_SHARE_FILE
                && result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null
                && result.getData().getStringExtra("image_uri") != null) {
            shareImage(Uri.parse(result.getData().getStringExtra("image_uri")));
        }
    }

    private void onPermissionResult(Map<String, Boolean> permissions) {
        if (pendingRequest == REQUEST_STORAGE) {
            boolean allGranted = true;
            // Any refused permission clears allGranted.
            for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                if (!entry.getValue()) allGranted = false;
            }
            // Denying any storage permission ends the share flow without a message, below Android
            // 10 only: from there on ShareActivity saves through MediaStore, which needs none.
            if (allGranted || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) showPrintDialog();
        } else {
            // Bluetooth permission request
            if (!permissions.containsValue(false)) checkBluetoothPermission();
        }
    }

    // ── Bluetooth printing ────────────────────────────────────────────────────

    private void checkBluetoothPermission() {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from Android S;
        // earlier versions go straight to the enable prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)) {
            // Set before launching, so onPermissionResult takes the Bluetooth branch.
            pendingRequest = REQUEST_ENABLE_BT;
            permissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN});
        } else {
            requestEnableBluetooth();
        }
    }

    private void requestEnableBluetooth() {
        pendingRequest = REQUEST_ENABLE_BT;
        // The result arrives in onEnableBluetoothResult, which connects on RESULT_OK.
        enableBluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    private void fetchPrintData() {
        final LoadingDialog loader = new LoadingDialog.Builder(activity)
                .setMessage(getString(R.string.loading_text))
                .setCancelable(false)
                .build();
        loader.show();

        Map<String, String> params = session.buildRequestParams();
        params.put("requests[send_money][action]", "print");
        params.put("requests[send_money][id]", String.valueOf(selectedTransfer.getId()));

        apiClient.request(session.buildApiUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                loader.dismiss();
                try {
                    JSONObject root = new JSONObject(response);
                    // printData is replaced only when both success flags are true; otherwise it
                    // keeps its earlier value.
                    if (root.getBoolean("success") && root.getJSONObject("send_money").getBoolean("success")) {
                        printData = root.getJSONObject("send_money").getJSONObject("results");
                    }
                    // connectPrinter runs on success, on error and on bad JSON alike, so the
                    // printer connection starts in every case.
                    connectPrinter();
                } catch (JSONException e) {
                    connectPrinter();
                }
            }

            @Override
            public void onError(String error) {
                loader.dismiss();
                connectPrinter();
            }
        });
    }

    private void connectPrinter() {
        // One BluetoothPrinter and one listener per fragment; later prints reuse them and only
        // call connect again.
        if (printer == null) {
            printer = new BluetoothPrinter();
            printer.setPrinterListener(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onAdapterReady(BluetoothAdapter adapter) {
                    // Once the adapter is ready, the device dialog is built from the paired
                    // devices.
                    showDeviceDialog(printer.getPairedDevices());
                }

                @Override
                public void onNoDeviceFound() {
                    ToastUtil.makeToast(activity, getString(R.string.no_paired_device), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
                }

                @Override
                public void onBluetoothOff() {
                    // Bluetooth being off, a missing permission and a needed reconnect all go
                    // through the permission check, which ends at the enable prompt.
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
                    // Posted to the UI thread because it touches views.
                    activity.runOnUiThread(() -> {
                        // The address is saved so that the next device dialog connects to this
                        // printer by itself.
                        session.getPrefs().edit().putString("print_device", socket.getRemoteDevice().getAddress()).apply();
                        // PrintDialogShowListener and PrintJobThread test this field before they
                        // print.
                        SendMoneyFragment.this.socket = socket;
                        if (progressBar    != null) progressBar.setVisibility(View.GONE);
                        if (printButton    != null) printButton.setEnabled(true);
                        if (deviceLayout   != null) {
                            deviceLayout.setErrorEnabled(false);
                            deviceLayout.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onConnectFailed(BluetoothDevice device, IOException e) {
                    activity.runOnUiThread(() -> {
                        if (progressBar  != null) progressBar.setVisibility(View.GONE);
                        if (deviceLayout != null) {
                            // The error shows on the device field, which stays enabled so that
                            // another device can be chosen.
                            deviceLayout.setError(getString(R.string.print_error));
                            deviceLayout.setErrorEnabled(true);
                            deviceLayout.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onDisconnected() {
                    // Clearing socket blocks printing until a new connection succeeds.
                    socket = null;
                    if (progressBar  != null) progressBar.setVisibility(View.VISIBLE);
                    if (printButton  != null) printButton.setEnabled(false);
                    if (deviceLayout != null) {
                        deviceLayout.setErrorEnabled(false);
                        deviceLayout.setEnabled(false);
                    }
                }
            });
        }
        printer.connect(activity);
    }

    // ── Dialogs ───────────────────────────────────────────────────────────────

    private void showPrintDialog() {
        // Reuses the send dialog layout as the share form: device and size fields are hidden, and
        // header and footer fields are shown.
        View view = View.inflate(activity, R.layout.dialog_send, null);
        ((ImageView) view.findViewById(R.id.send_image)).setImageResource(R.drawable.printer_icon);
        ((TextView)  view.findViewById(R.id.service_title)).setText(R.string.share_title);

        TextInputEditText costInput = view.findViewById(R.id.costInput);
        // In this layout the TextInputLayout is the grandparent of its edit text, so the code goes
        // up two parents.
        TextInputLayout costLayout = (TextInputLayout) costInput.getParent().getParent();
        costLayout.setHint(activity.getString(R.string.cost_text));
        costLayout.setHelperText("Biaya layanan anda akan ditambahkan biaya layanan kami sebesar " + session.formatCurrency(selectedTransfer.getFee()) + ".");
        costLayout.setHelperTextEnabled(true);
        costInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The watcher is attached before setText, so the saved fee shows grouped at once, for
        // example 2500 as 2.500.
        costInput.addTextChangedListener(createThousandsWatcher(costInput));
        costInput.setText(String.valueOf(session.getPrefs().getLong("send_money_fee", 0L)));

        TextInputEditText headerInput = view.findViewById(R.id.headerInput);
        ((TextInputLayout) headerInput.getParent().getParent()).setVisibility(View.VISIBLE);
        TextInputEditText footerInput = view.findViewById(R.id.footerInput);
        ((TextInputLayout) footerInput.getParent().getParent()).setVisibility(View.VISIBLE);

        ((TextInputLayout) view.findViewById(R.id.deviceInput).getParent().getParent()).setVisibility(View.GONE);
        ((TextInputLayout) view.findViewById(R.id.sizeInput).getParent().getParent()).setVisibility(View.GONE);
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);

        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(view);
        dialogBuilder.withNeutralButton(R.string.tutup_text, (d, w) -> onNoOpClick(d, w));
        // saveFormFields reads the form fields before ShareActivity starts.
        dialogBuilder.setPositiveButton(R.string.share_title, (d, w) -> saveFormFields(headerInput, footerInput, costInput, d, w));
        dialogBuilder.create().show();
    }

    private void showDeviceDialog(ArrayList<BluetoothDevice> pairedDevices) {
        View view = View.inflate(activity, R.layout.dialog_send, null);

        TextInputEditText costInput = view.findViewById(R.id.costInput);
        TextInputLayout costLayout = (TextInputLayout) costInput.getParent().getParent();
        costLayout.setHint(activity.getString(R.string.cost_text));
        costLayout.setHelperText("Biaya layanan anda akan ditambahkan biaya layanan kami sebesar " + session.formatCurrency(selectedTransfer.getFee()) + ".");
        costLayout.setHelperTextEnabled(true);
        costInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        costInput.addTextChangedListener(createThousandsWatcher(costInput));
        costInput.setText(String.valueOf(session.getPrefs().getLong("send_money_fee", 0L)));

        AutoCompleteTextView sizeSelect = view.findViewById(R.id.sizeInput);
        TextInputEditText headerInput = view.findViewById(R.id.headerInput);
        TextInputEditText footerInput = view.findViewById(R.id.footerInput);
        AutoCompleteTextView deviceInput= view.findViewById(R.id.deviceInput);

        // Kept in a field so that the connect callbacks can mark errors on it.
        deviceLayout = (TextInputLayout) deviceInput.getParent().getParent();
        deviceLayout.setVisibility(View.VISIBLE);

        // The size, header and footer fields appear unless print_show_form is false.
        if (session.getPrefs().getBoolean("print_show_form", true)) {
            ((TextInputLayout) sizeSelect.getParent().getParent()).setVisibility(View.VISIBLE);
            ((TextInputLayout) headerInput.getParent().getParent()).setVisibility(View.VISIBLE);
            ((TextInputLayout) footerInput.getParent().getParent()).setVisibility(View.VISIBLE);
        }

        // progressBar now points at the dialog's spinner, so connection callbacks show progress
        // inside the dialog.
        progressBar = view.findViewById(R.id.progressBar);

        String activeDevice = session.getPrefs().getString("print_device", "");
        // Paper size defaults to 58mm.
        String selectedSize = session.getPrefs().getString("print_size", "58mm");
        String selectedHeader = session.getPrefs().getString("print_header", "");
        String selectedFooter = session.getPrefs().getString("print_footer", "");

        sizeSelect.setText(selectedSize);
        sizeSelect.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, session.getPaperWidths()));
        headerInput.setText(selectedHeader);
        footerInput.setText(selectedFooter);

        final ArrayList<String> deviceNames = new ArrayList<>();
        // deviceNames is built in the same order as pairedDevices, so an index picks the same
        // device in both. A device without a name is listed by its address.
        for (int i = 0; i < pairedDevices.size(); i++) {
            deviceNames.add(pairedDevices.get(i).getName() != null ? pairedDevices.get(i).getName() : pairedDevices.get(i).getAddress());
            // A device that is already connected is only selected. The device saved as
            // print_device is selected and then connected, after any current connection is dropped
            // and discovery is cancelled.
            if (socket != null && socket.isConnected()
                    && this.socket.getRemoteDevice().getAddress().equals(pairedDevices.get(i).getAddress())) {
                deviceInput.setText(deviceNames.get(i));
            } else if (pairedDevices.get(i).getAddress().equals(activeDevice)) {
                deviceInput.setText(deviceNames.get(i));
                if (socket != null && socket.isConnected()) printer.disconnect();
                if (printer.getAdapter().isDiscovering()) printer.getAdapter().cancelDiscovery();
                printer.connectDevice(pairedDevices.get(i));
            }
        }
        // With no paired devices, the field stays disabled until discovery finds one.
        if (deviceNames.size() == 0) deviceLayout.setEnabled(false);

        deviceInput.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, deviceNames));
        deviceInput.setOnItemClickListener((parent, v, position, id) -> onDeviceSelected(deviceInput, deviceNames, pairedDevices, parent, v, position, id));

        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(view);
        dialogBuilder.setNegativeButton(R.string.print_text, null);
        dialogBuilder.withNeutralButton(R.string.tutup_text, (d, w) -> onDiscoveryCancel(d, w));
        // The positive button gets its handler in PrintDialogShowListener.onShow, once the button
        // exists, so none is set here.
        dialogBuilder.setPositiveButton(R.string.print_title, null);

        AlertDialog deviceDialog = dialogBuilder.create();
        // The show listener receives the widgets and both device lists, which discovery keeps
        // growing while the dialog is open.
        deviceDialog.setOnShowListener(new PrintDialogShowListener(
                this, deviceNames, deviceInput, view, deviceDialog,
                pairedDevices, sizeSelect, headerInput, footerInput, costInput));
        deviceDialog.show();
    }

    private TextWatcher createThousandsWatcher(TextInputEditText costInput) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself while it rewrites the text, so its own setText does
                // not trigger it again.
                costInput.removeTextChangedListener(this);
                try {
                    // Only the digits are kept, then regrouped for the Indonesian locale: typing
                    // 25000 shows 25.000. An empty field, or more digits than a long holds, makes
                    // parseLong throw, and the text is then left unchanged.
                    String digits = s.toString().replaceAll("[^\\d]", "");
                    DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(new Locale("in", "ID"));
                    df.applyPattern("#,##0.###");
                    costInput.setText(df.format(Long.parseLong(digits)));
                    // Moves the cursor to the end after the text is rewritten.
                    if (costInput.getText() != null) costInput.setSelection(costInput.getText().length());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                costInput.addTextChangedListener(this);
            }
        };
    }

    private void saveFormFields(TextInputEditText headerInput, TextInputEditText footerInput, TextInputEditText costInput, DialogInterface d, int w) {
        if (headerInput.getText() != null && !headerInput.getText().toString().isEmpty()) {
            int max = headerInput.getText().length();
            String val = headerInput.getText().toString();
            // The share header is cut to 32 characters, and the footer below is cut to 160.
            header = max > 32 ? val.substring(0, 32) : val;
            (!header.isEmpty()
                    ? session.getPrefs().edit().putString("print_header", header)
                    : session.getPrefs().edit().remove("print_header")).apply();
        } else {
            header = "";
        }
        if (footerInput.getText() != null && !footerInput.getText().toString().isEmpty()) {
            String val = footerInput.getText().length() > 160
                    ? footerInput.getText().toString().substring(0, 160)
                    : footerInput.getText().toString();
            footer = val;
            (!footer.isEmpty()
                    ? session.getPrefs().edit().putString("print_footer", footer)
                    : session.getPrefs().edit().remove("print_footer")).apply();
        } else {
            footer = "";
        }
        // Same fee rule as the print path: the digits of the cost field, for example 2500 from
        // "2.500", are added to the transfer fee and saved as the default.
        if (costInput.getText() != null && !costInput.getText().toString().replaceAll("[^\\d]", "").isEmpty()) {
            long parsedFee = Long.parseLong(costInput.getText().toString().replaceAll("[^\\d]", ""));
            fee = selectedTransfer.getFee() + parsedFee;
            session.getPrefs().edit().putLong("send_money_fee", parsedFee).apply();
        } else {
            fee = selectedTransfer.getFee();
        }
        // totalText must be set before shareReceipt, which passes it to ShareActivity.
        totalText = session.formatCurrency(selectedTransfer.getAmount() + fee);
        shareReceipt();
    }

    private void onDeviceSelected(AutoCompleteTextView deviceInput, ArrayList<String> deviceNames,
                                  ArrayList<BluetoothDevice> pairedDevices, AdapterView<?> parent,
                                  View v, int position, long id) {
        progressBar.setVisibility(View.VISIBLE);
        deviceInput.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, deviceNames));
        // Discovery is cancelled before connecting. position indexes pairedDevices because the two
        // lists are parallel.
        if (printer.getAdapter().isDiscovering()) printer.getAdapter().cancelDiscovery();
        printer.connectDevice(pairedDevices.get(position));
    }

    private void onDiscoveryCancel(DialogInterface dialogInterface, int which) {
        // Clearing deviceLayout keeps the connect callbacks from touching the field of a closed
        // dialog.
        deviceLayout = null;
        if (printer.getAdapter().isDiscovering()) printer.getAdapter().cancelDiscovery();
    }

    /**
     * Linear scan comparing addresses; DeviceFoundReceiver uses it to keep discovered devices from
     * being listed twice.
     */
    final boolean isDeviceListed(ArrayList<BluetoothDevice> pairedDevices, String address) {
        for (BluetoothDevice device : pairedDevices) {
            if (device.getAddress().equals(address)) return true;
        }
        return false;
    }
}
