/*
 * Runs a money-transfer form. One request loads the user's balance together with the transfer
 * bounds, fees, banks and branches, and only then enables the amount, bank, branch and account
 * fields. Submitting checks the form locally and sends a "check" request, which is posted again
 * every two seconds while the returned account name is empty. A confirmation dialog and a password
 * dialog follow, then a final "send" request. One parameter map is built in sendTransfer and
 * passed through all of these steps, gaining and losing keys along the way. Results reach the host
 * through the optional TransferListener, and banks and branches are picked from filterable
 * bottom-sheet lists.
 */
package app.printer;

import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;

import app.config.AppPrefs;
import app.config.ContactItem;

import app.data.ApiClient;
import app.data.ToastUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.w38s.R;
import com.w38s.VerificationsActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.widget.LoadingDialog;

import app.ui.adapter.FilterableItemAdapter;

public class TransferFragment extends Fragment {
    
    /**
     * Context for dialogs, toasts, inflation and requests. It is set by the one-argument
     * constructor, or taken from the host in onCreateView when still null.
     */
    private Activity activity;
    /**
     * Inflated only once. Later onCreateView calls return this same view, so the form state is
     * kept and the load request is not repeated.
     */
    private View rootView;
    /**
     * Shared helper that builds request parameters and API URLs, formats money amounts and opens
     * links. It is used everywhere a request or a displayed amount is produced.
     */
    private AppPrefs currency;
    private ApiClient apiClient;
    private LoadingDialog progressDialog;
    private EditText amountInput;
    private AutoCompleteTextView bankInput, branchInput;
    private TextInputEditText accountInput;
    private TextView feeView;
    
    /**
     * Balance as read from the server, first in loadAccountInfo and again after each send.
     * onSubmitClick compares it with the amount plus both fees.
     */
    private long balance = 0;
    /**
     * Transfer bounds and the general fee added to every bank's own fee. They stay null until the
     * first load succeeds; the submit button that unboxes them is only wired after that.
     */
    private Long minAmount, maxAmount, fee;
    /**
     * banks maps a bank code to an object holding name, status and fee. branches maps a branch
     * code to its display name, and is an empty object when the server sends anything other than
     * an object.
     */
    private JSONObject banks, branches;
    /**
     * Codes picked in the bottom sheets. A null bankCode means no bank has been chosen yet, and a
     * null branchCode means no branch has been chosen yet.
     */
    private String bankCode, branchCode;
    /**
     * Bank codes that need a branch. They decide whether the branch field is shown, whether it is
     * required on submit, and whether the confirm dialog shows a branch row.
     */
    private List branchCodes;
    
    /**
     * The most recently opened bank or branch sheet. Each open replaces it, so a pick or an arrow
     * click dismisses whichever sheet is current.
     */
    private BottomSheetDialog bottomSheet;
    
    private TransferListener transferListener;
    
    /**
     * Host callbacks. They deliver the balance text after the load and after each send, the limits
     * bundle once after the load, the new transfer id and server message on success, and the
     * account field when its end icon is tapped.
     */
    public interface TransferListener {
        void onBalanceLoaded(String balance);
        void onTransferLimitsLoaded(JSONObject limits);
        void onTransferSucceeded(int id, String message);
        void onAccountInputRequested(TextInputEditText input);
    }
    
    /**
     * Used when the system recreates the fragment; activity is then filled in from the host inside
     * onCreateView.
     */
    public TransferFragment() {
    }

    public TransferFragment(Activity activity) {
        this.activity = activity;
    }
    
    public void setTransferListener(TransferListener listener) {
        this.transferListener = listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps typed values, chosen codes and bound listeners across
        // view re-creation, at the cost of never re-reading the server data.
        if (rootView != null) return rootView;
        
        rootView = inflater.inflate(R.layout.money_fragment_transfer, container, false);
        // A fragment the system recreates comes through the no-argument constructor.
        if (activity == null) activity = requireActivity();
        
        currency = AppPrefs.getInstance(activity);
        apiClient = new ApiClient(activity);
        // Only these codes make the branch field appear and become required; any other bank code
        // skips branch selection entirely.
        branchCodes = Arrays.asList("bni", "bsm", "cimb");
        
        amountInput = rootView.findViewById(R.id.amountInput);
        bankInput = rootView.findViewById(R.id.bankInput);
        branchInput = rootView.findViewById(R.id.branchInput);
        accountInput = rootView.findViewById(R.id.accountInput);
        feeView = rootView.findViewById(R.id.feeInput);
        
        ((TextInputLayout) accountInput.getParent().getParent()).setEndIconOnClickListener(this::onAccountIconClick);
        
        // Starts the single load request. The fields stay inert until its response enables them
        // through bindFormListeners.
        loadAccountInfo();
        
        return rootView;
    }
    
    private void loadAccountInfo() {
        // One call asks for two blocks at once: "account" through requests[0], and the transfer
        // settings through send_money with action "get". Both are read from one response.
        Map params = currency.buildRequestParams();
        params.put("requests[0]", "account");
        params.put("requests[send_money][action]", "get");
        
        apiClient.request(currency.buildApiUrl("get"), params, new ApiClient.ApiCallback(){
            @Override
            public void onError(String message) {
                ErrorDialogHelper.showErrorDialog(activity, message, false);
            }
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    // The top-level success covers the whole call. When it is false, only the
                    // server message is shown and the loading spinner is left visible.
                    if (root.getBoolean("success")) {
                        JSONObject sendMoney = root.getJSONObject("send_money");
                        
                        // The spinner is hidden as soon as the response parses as a success,
                        // before any field is read. A later missing key still leaves the spinner
                        // gone while the error dialog appears.
                        rootView.findViewById(R.id.progress1_layout).setVisibility(View.GONE);
                        
                        JSONObject accountResults = root.getJSONObject("account")
                                .getJSONObject("results");
                        JSONObject sendMoneyResults = sendMoney
                                .getJSONObject("results");
                        
                        // The balance is read as an int and widened into the long field.
                        // balance_str is passed separately to the listener as the text for
                        // display.
                        balance = accountResults.getInt("balance");
                        minAmount = sendMoneyResults.getLong("min");
                        maxAmount = sendMoneyResults.getLong("max");
                        fee = sendMoneyResults.getLong("fee");
                        banks = sendMoneyResults.getJSONObject("banks");
                        // The guard lets the server send a non-object, such as an empty array, for
                        // branches. The field then becomes an empty object and the branch sheet
                        // lists nothing.
                        branches = (sendMoneyResults
                                .get("branches") instanceof JSONObject)
                                ? sendMoneyResults.getJSONObject("branches")
                                : new JSONObject();
                        
                        // The limits bundle copies the parsed bounds, the fee and the bank map,
                        // and adds the limit strings, operational_time and the tos object from
                        // info, so the host can show them. Any missing key throws and lands in the
                        // catch below.
                        if (transferListener != null) {
                            transferListener.onBalanceLoaded(accountResults
                                    .getString("balance_str"));
                            
                            JSONObject limits = new JSONObject();
                            limits.put("banks", banks);
                            limits.put("min", minAmount);
                            limits.put("max", maxAmount);
                            limits.put("fee", fee);
                            limits.put("amount_limit", sendMoneyResults
                                    .getString("amount_limit"));
                            limits.put("account_limit", sendMoneyResults
                                    .getString("account_limit"));
                            limits.put("operational_time", sendMoneyResults
                                    .getJSONObject("operational_time"));
                            limits.put("tos", sendMoneyResults
                                    .getJSONObject("info")
                                    .getJSONObject("tos"));
                            transferListener.onTransferLimitsLoaded(limits);
                        }
                        
                        // The nested success flag decides whether transfers are allowed. Without
                        // it, the form listeners are never bound and a message, possibly with a
                        // verify button, is shown instead.
                        if (sendMoney.getBoolean("success")) {
                            ((LinearLayout) rootView
                                    .findViewById(R.id.transfer_info))
                                    .setVisibility(View.VISIBLE);
                            
                            ((TextView) rootView.findViewById(R.id.powered_title))
                                    .setText(sendMoneyResults.getJSONObject("info")
                                    .getJSONObject("powered").getString("title"));
                            // Picasso holds a Target only weakly, so the logo's tag keeps this one.
                            Target target = new Target(){
                                @Override
                                public void onPrepareLoad(Drawable pls) {
                                    // do nothing
                                }
                                
                                @Override
                                public void onBitmapFailed(Exception e, Drawable pls) {
                                    // do nothing
                                }
                                
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    ((ImageView) rootView.findViewById(R.id.powered_logo))
                                            .setImageBitmap(bitmap);
                                    rootView.findViewById(R.id.powered_layout)
                                            .setVisibility(View.VISIBLE);
                                }
                            };
                            // Storing the target as the logo view's tag keeps it reachable for as
                            // long as the view exists, so the load can still reach onBitmapLoaded.
                            rootView.findViewById(R.id.powered_logo).setTag(target);
                            Picasso.get()
                                    .load(currency.ensureAbsoluteUrl(sendMoneyResults.getJSONObject("info")
                                    .getJSONObject("powered").getString("image")))
                                    .into(target);
                            // This is the only place the form gets its listeners. Until the server
                            // reports that transfers are allowed, typing and taps on the bank,
                            // branch and send controls do nothing.
                            bindFormListeners();
                        }
                        else {
                            // The server message is shown as is and faded in, even when no verify
                            // button follows.
                            TextView verifyMsgTv = ((TextView) rootView.findViewById(R.id.verification));
                            verifyMsgTv.setText(sendMoney.getString("message"));
                            verifyMsgTv.setVisibility(View.VISIBLE);
                            verifyMsgTv.startAnimation(AnimationUtils
                                    .loadAnimation(activity, R.anim.anim_fade_in));
                            
                            // The message is matched in lower case. Text containing "verifikasi
                            // ktp" gets the KTP button label and opens the KTP link. Any other
                            // text containing "verifikasi" opens VerificationsActivity with
                            // verify=true. Text without "verifikasi" shows no button.
                            if (sendMoney.getString("message")
                                    .toLowerCase().contains("verifikasi")) {
                                MaterialButton button = ((MaterialButton) rootView
                                        .findViewById(R.id.verify_btn));
                                if (sendMoney.getString("message")
                                        .toLowerCase().contains("verifikasi ktp")) {
                                    button.setText(R.string.transfer_verify_ktp);
                                }
                                button.setOnClickListener(sendMoney
                                        .getString("message")
                                        .toLowerCase().contains("verifikasi ktp")
                                        ? v -> openKtpVerification(v)
                                        : v -> openVerifications(v));
                                button.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else {
                        ErrorDialogHelper.showErrorDialog(activity, root.getString("message"), false);
                    }
                }
                catch (JSONException e) {
                    // A missing or mistyped key anywhere in the response surfaces as an error
                    // dialog carrying the parser's message.
                    ErrorDialogHelper.showErrorDialog(activity, Objects.requireNonNull(e.getMessage()), false);
                }
            }
        });
    }
    
    private void openKtpVerification(View v) {
        // Opens whatever path the shared helper returns for KTP verification, through the same
        // helper's link handling.
        currency.openLink(currency.getKtpVerificationPath());
    }
    
    private void openVerifications(View v) {
        // The verify extra is set to true for every launch from this button.
        startActivity(new Intent(activity, VerificationsActivity.class).putExtra("verify", true));
    }
    
    private void bindFormListeners() {
        // Guards against binding before the load has filled both maps. In the load path both are
        // set just before this call, so it returns early only if called elsewhere first.
        if (banks == null || branches == null) {
            return;
        }
        
        amountInput.requestFocus();
        // The watcher reformats the amount with grouping separators on each edit; see
        // amountWatcher.
        amountInput.addTextChangedListener(amountWatcher());
        
        // A tap on the bank field opens the sheet only while its dropdown popup is showing;
        // otherwise it closes any open sheet. The end icon opens the sheet in every case.
        bankInput.setOnClickListener(this::onBankArrowClick);
        ((TextInputLayout) bankInput.getParent().getParent())
                .setEndIconOnClickListener(this::onBankIconClick);
        
        branchInput.setOnClickListener(this::onBranchArrowClick);
        ((TextInputLayout) branchInput.getParent().getParent())
                .setEndIconOnClickListener(this::onBranchIconClick);
        
        rootView.findViewById(R.id.send_button)
                .setOnClickListener(this::onSubmitClick);
    }
    
    /**
     * Parse errors while building the list are only printed, so a bad bank entry leaves no sheet
     * open and shows the user nothing.
     */
    private void onBankArrowClick(View v) {
        if (bankInput.isPopupShowing()) {
            try {
                showBankList();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }
    
    private void onBankIconClick(View v) {
        try {
            showBankList();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void onBranchArrowClick(View v) {
        if (branchInput.isPopupShowing()) {
            try {
                showBranchList();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }
    
    private void onBranchIconClick(View v) {
        try {
            showBranchList();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs every check before returning, so all problems are reported at once. sendTransfer runs
     * only when none of them failed.
     */
    private void onSubmitClick(View v) {
        // Both fields are reduced to digits, so "1.500.000" becomes "1500000". The raw digit
        // strings, not the parsed numbers, are what get sent to the server.
        String amount = amountInput.getText().toString()
                .replaceAll("[^\\d]", "");
        String account = accountInput.getText().toString()
                .replaceAll("[^\\d]", "");
        
        TextInputLayout bankContainer = (TextInputLayout) bankInput
                .getParent().getParent();
        TextInputLayout branchContainer = (TextInputLayout) branchInput
                .getParent().getParent();
        TextInputLayout accountContainer = (TextInputLayout) accountInput
                .getParent().getParent();
        
        boolean invalid = false;
        
        // Errors from the last attempt are cleared first, so a field the user has corrected stops
        // showing its old message.
        bankContainer.setErrorEnabled(false);
        branchContainer.setErrorEnabled(false);
        accountContainer.setErrorEnabled(false);
        
        if (amount.isEmpty()) {
            ToastUtil.makeToast(activity,
                    getString(R.string.transfer_amount_required), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
            invalid = true;
        }
        else {
            long numbAmount;
            try {
                numbAmount = Long.parseLong(amount);
            } catch (NumberFormatException e) {
                // Too many digits for a long: the amount is past any maximum.
                numbAmount = Long.MAX_VALUE;
            }
            long totalAmount;
            
            // The total adds the chosen bank's fee and the general fee. For example, amount
            // 1500000 with bank fee 2500 and fee 1000 gives 1503500, which is then compared with
            // the balance.
            try {
                totalAmount = numbAmount + banks
                        .getJSONObject(bankCode).getLong("fee") + fee;
            }
            catch (JSONException e) {
                // If the bank lookup throws, for example because no bank is picked yet or its
                // entry has no fee, the total falls back to the bare amount. The missing bank is
                // then reported separately below.
                totalAmount = numbAmount;
            }
            
            // The bounds apply to the amount alone, without fees. Fees only count against the
            // balance, and the balance check runs only when the amount is within bounds.
            if (minAmount > numbAmount || maxAmount < numbAmount) {
                ToastUtil.makeToast(activity,
                        getString(R.string.transfer_min_max)
                        .replace("{MIN}", currency.formatCurrency(minAmount))
                        .replace("{MAX}", currency.formatCurrency(maxAmount)),
                        Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                invalid = true;
            }
            else if (totalAmount > balance) {
                // The message shows the full total including fees, formatted through the shared
                // helper.
                ToastUtil.makeToast(activity,
                        getString(R.string.transfer_balance_insufficient)
                        .replace("{RP}", currency.formatCurrency(totalAmount)),
                        Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
                invalid = true;
            }
        }
        
        // A missing bank is flagged on its own field, independent of any amount error already
        // shown as a toast.
        if (bankCode == null) {
            bankContainer.setError(getString(R.string.transfer_bank_required));
            bankContainer.setErrorEnabled(true);
            invalid = true;
        }
        
        // A branch is required only for bank codes in branchCodes. For example, a bankCode of
        // "bni" with no branch picked fails here, while any other bank code passes with branchCode
        // null.
        if (bankCode != null &&
                branchCodes.contains(bankCode) && branchCode == null) {
            branchContainer.setError(getString(R.string.transfer_branch_required));
            branchContainer.setErrorEnabled(true);
            invalid = true;
        }
        
        // Fewer than six digits fails. Any other characters typed into the field were already
        // stripped, so they do not count toward the length.
        if (account.length() < 6) {
            accountContainer.setError(getString(R.string.transfer_account_invalid));
            accountContainer.setErrorEnabled(true);
            invalid = true;
        }
        
        if (!invalid) {
            sendTransfer(amount, bankCode, branchCode, account);
        }
    }
    
    /**
     * Builds a new sheet on each call from the current banks map. Only banks marked OPERATIONAL
     * appear, each listed with its total fee.
     */
    private void showBankList() throws JSONException {
        View view = View.inflate(activity, R.layout.money_bottom_sheet_list, null);
        Toolbar toolbar = view.findViewById(R.id.b_sheet_toolbar);
        toolbar.setNavigationIcon(R.drawable.money_ic_sheet_back);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(getResources()
                    .getColor(R.color.money_sheet_icon_tint));
        }
        
        EditText input = view.findViewById(R.id.b_sheet_filter);
        input.setHint(R.string.transfer_search_bank);
        
        RecyclerView recyclerView = (RecyclerView) view
                .findViewById(R.id.b_sheet_rv);
        
        // This local list shadows the banks field, which is why the JSON map is read through
        // this.banks inside the loop.
        ArrayList banks = new ArrayList();
        
        for (Iterator<String> itr = this.banks.keys(); itr.hasNext();) {
            String k = itr.next();
            
            // Entries that are not objects, or whose status is anything other than "OPERATIONAL",
            // are left out, so a closed bank cannot be picked.
            if (this.banks.get(k) instanceof JSONObject
                    && this.banks.getJSONObject(k).getString("status")
                    .equals("OPERATIONAL")
            ) {
                ContactItem item = new ContactItem();
                item.setId(k);
                item.setTitle(this.banks.getJSONObject(k).getString("name"));
                // The subtitle shows the bank's own fee plus the general fee. A bank fee of 2500
                // with a general fee of 1000 is shown as 3500, formatted.
                item.setSubtitle("Biaya layanan " + currency.formatCurrency(this
                        .banks.getJSONObject(k).getLong("fee") + fee));
                item.setIcon(R.drawable.money_ic_bank);
                banks.add(item);
            }
        }
        
        // The adapter reports a pick back through onBankPicked, which stores the code and closes
        // this sheet.
        setupBankAdapter(input, recyclerView, banks);
        
        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(view);
        bottomSheet.setCancelable(true);
        // Sheet sizing and the back arrow are set up once the dialog is shown, because the content
        // view has no measured height before then.
        bottomSheet.setOnShowListener(dialog -> setupBankSheet(view, toolbar, dialog));
        bottomSheet.show();
    }
    
    /**
     * Works like showBankList, but every branch is listed with no status filter, its name as the
     * title and an empty subtitle.
     */
    private void showBranchList() throws JSONException {
        View view = View.inflate(activity, R.layout.money_bottom_sheet_list, null);
        Toolbar toolbar = view.findViewById(R.id.b_sheet_toolbar);
        toolbar.setNavigationIcon(R.drawable.money_ic_sheet_back);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(getResources()
                    .getColor(R.color.money_sheet_icon_tint));
        }
        
        EditText input = view.findViewById(R.id.b_sheet_filter);
        input.setHint(R.string.transfer_search_branch);
        
        RecyclerView recyclerView = (RecyclerView) view
                .findViewById(R.id.b_sheet_rv);
        
        ArrayList branches = new ArrayList();
        
        // Each key of the branches map becomes one item. An empty map, such as the fallback from
        // the load, gives an empty list.
        for (Iterator<String> itr = this.branches.keys(); itr.hasNext();) {
            String k = itr.next();
            ContactItem item = new ContactItem();
            item.setId(k);
            item.setTitle(this.branches.getString(k));
            item.setSubtitle("");
            item.setIcon(R.drawable.money_ic_branch);
            branches.add(item);
        }
        
        setupBranchAdapter(input, recyclerView, branches);
        
        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(view);
        bottomSheet.setCancelable(true);
        bottomSheet.setOnShowListener(dialog -> setupBranchSheet(view, toolbar, dialog));
        bottomSheet.show();
    }
    
    private void setupBankAdapter(EditText input, RecyclerView recyclerView, ArrayList items) {
        // The item list is passed straight to the adapter. Filtering is left to the adapter's own
        // Filter, driven by the search field.
        FilterableItemAdapter adapter = new FilterableItemAdapter(items, this::onBankPicked);
        
        input.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                // do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence str, int start, int count, int after) {
                // do nothing
            }
            
            @Override
            public void afterTextChanged(Editable str) {
                // The list is filtered again after each change to the search text, using the whole
                // current text.
                adapter.getFilter().filter(str.toString());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    
    private void setupBranchAdapter(EditText input, RecyclerView recyclerView, ArrayList items) {
        // Picks from this list go to onBranchPicked, which only sets the branch code and its
        // label.
        FilterableItemAdapter adapter = new FilterableItemAdapter(items, this::onBranchPicked);
        
        input.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                // do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence str, int start, int count, int after) {
                // do nothing
            }
            
            @Override
            public void afterTextChanged(Editable str) {
                adapter.getFilter().filter(str.toString());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * Stores the bank code, shows the total fee, and shows the branch field only for codes in
     * branchCodes. Any old branch error is cleared, but branchCode itself is left as it was.
     */
    private void onBankPicked(int pos, ContactItem item){
        bankCode = item.getId();
        
        TextInputLayout branchLayout = (TextInputLayout) branchInput.getParent().getParent();
        branchLayout.setErrorEnabled(false);
        
        try {
            // The fee shown is the bank fee plus the general fee, the same sum used on submit. If
            // the bank entry has no readable fee, a fixed unknown-fee text is shown instead.
            feeView.setText(currency.formatCurrency(banks.getJSONObject(item.getId()).getLong("fee") + fee));
        }
        catch (JSONException e) {
            feeView.setText(R.string.transfer_fee_unknown);
        }
        
        branchLayout.setVisibility(branchCodes.contains(item.getId()) ? View.VISIBLE : View.GONE);
        
        bankInput.setText(item.getTitle());
        // The cursor is moved to the end only when the field has focus.
        if (bankInput.isFocused()) {
            bankInput.setSelection(item.getTitle().length());
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }
    
    /**
     * Sets only the branch code and its label; validation reads branchCode on submit.
     */
    private void onBranchPicked(int pos, ContactItem item){
        branchCode = item.getId();
        
        branchInput.setText(item.getTitle());
        if (branchInput.isFocused()) {
            branchInput.setSelection(item.getTitle().length());
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }
    
    /**
     * Reformats the amount field with grouping separators after each edit, while keeping the
     * cursor at the end.
     */
    private TextWatcher amountWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int after) {
                // do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                // do nothing
            }
            
            @Override
            public void afterTextChanged(Editable et) {
                // setText below would fire this watcher again, so it is removed during the rewrite
                // and re-added afterwards to avoid endless recursion.
                amountInput.removeTextChangedListener(this);
                
                try {
                    String inputString = et.toString().replaceAll("[^\\d]", ""); // remove everything except digits.
                    // An empty field, or one with too many digits for a long, throws here. The
                    // exception is caught, so clearing the field leaves it empty and unformatted.
                    long inputval = Long.parseLong(inputString);
                    // The Indonesian locale uses '.' for grouping, so under this pattern 1234567
                    // is shown as "1.234.567". onSubmitClick strips the dots back out.
                    DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance(new Locale("in", "ID"));
                    nf.applyPattern("#,##0.###");
                    amountInput.setText(nf.format(inputval));
                    // After setText the cursor would jump to the start, so it is moved back to the
                    // end for continued typing.
                    amountInput.setSelection(amountInput.getText().length());
                }
                catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                
                amountInput.addTextChangedListener(this);
            }
        };
    }
    
    /**
     * Same body as setupBranchSheet, attached to the bank sheet's show event.
     */
    private void setupBankSheet(View view, Toolbar toolbar, DialogInterface dialog){
        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog)
                .findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // The peek height is set to the content's measured height, so the collapsed sheet
            // shows the whole inflated layout rather than the default peek.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
        }
        toolbar.setNavigationOnClickListener(v -> {
            dialog.dismiss();
        });
    }
    
    /**
     * Runs when the branch sheet is shown, with the same sizing and back-arrow handling as the
     * bank sheet.
     */
    private void setupBranchSheet(View view, Toolbar toolbar, DialogInterface dialog) {
        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog)
                .findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
        }
        toolbar.setNavigationOnClickListener(v -> {
            dialog.dismiss();
        });
    }
    
    /**
     * Creates the parameter map that carries the rest of the flow: the check, the confirm dialog,
     * the password step and the final send all read or change this same map.
     */
    private void sendTransfer(String amount, String bank, String branch, String account) {
        Map params = currency.buildRequestParams();
        params.put("requests[send_money][action]", "check");
        params.put("requests[send_money][amount]", amount);
        params.put("requests[send_money][bank]", bank);
        // An empty string stands for "no branch", and showTransferConfirm tests for that emptiness
        // to hide the branch row.
        params.put("requests[send_money][branch]", (branch == null) ? "" : branch);
        params.put("requests[send_money][account_number]", account);
        
        // The first check goes out without the inquiry flag. Only the retries add it.
        checkAccountName(params, false);
    }
    
    private void checkAccountName(Map params, boolean getAccountCheck) {
        // The loading dialog is created once and shared with submitTransfer. It cannot be
        // cancelled, so it stays up until a response handler dismisses it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog.Builder(activity)
                    .setMessage(getString(R.string.transfer_processing))
                    .setCancelable(false)
                    .build();
        }
        // Retries call back into this method. The show is skipped when the dialog is already up,
        // so one dialog stays visible across the whole polling.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        
        // The containsKey test keeps the flag from being written again on later retries. Once
        // added, it stays in the map until submitTransfer removes it.
        if (getAccountCheck && !params.containsKey("requests[send_money][get_account_inquiry]")) {
            params.put("requests[send_money][get_account_inquiry]", "1");
        }
        
        apiClient.request(currency.buildApiUrl("get"), params, new ApiClient.ApiCallback(){
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                ErrorDialogHelper.showErrorDialog(activity, message, false);
            }
            
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.getBoolean("success")) {
                        JSONObject sendMoney = root.getJSONObject("send_money");
                        if (sendMoney.getBoolean("success")) {
                            // A non-empty account_name ends the polling. The name is passed on as
                            // the status that showTransferConfirm switches on.
                            if (!sendMoney.getJSONObject("results")
                                    .getString("account_name").isEmpty()
                            ) {
                                progressDialog.dismiss();
                                showTransferConfirm(params, sendMoney
                                        .getJSONObject("results")
                                        .getString("account_name"));
                            }
                            else {
                                // An empty name schedules another check after 2000 ms with the
                                // same map and getAccountCheck true, while the loading dialog
                                // stays shown.
                                new Handler().postDelayed(()
                                        -> retryCheck(params), 2000L);
                            }
                        }
                        else {
                            progressDialog.dismiss();
                            ErrorDialogHelper.showErrorDialog(activity, 
                                    sendMoney.getString("message"), false);
                        }
                    }
                    else {
                        progressDialog.dismiss();
                        ErrorDialogHelper.showErrorDialog(activity, 
                                root.getString("message"), false);
                    }
                }
                catch (JSONException e) {
                    // Parse failures close the loading dialog before the error is shown, just like
                    // server errors do.
                    progressDialog.dismiss();
                    ErrorDialogHelper.showErrorDialog(activity, Objects.requireNonNull(e.getMessage()), false);
                }
            }
            
            private void retryCheck(Map params) {
                checkAccountName(params, true);
            }
        });
    }
    
    /**
     * accountStatus holds the account_name from the check response. Three fixed values block the
     * transfer; any other value is treated as the holder's name and shown for confirmation.
     */
    private void showTransferConfirm(Map params, String accountStatus) throws JSONException {
        switch (accountStatus) {
            case "SUSPECTED_ACCOUNT":
            case "BLACK_LISTED":
            case "INVALID_ACCOUNT_NUMBER":
                // Underscores become spaces for display, so "BLACK_LISTED" is shown as "BLACK
                // LISTED". No dialog follows and the flow ends here.
                ErrorDialogHelper.showErrorDialog(activity, 
                        accountStatus.replaceAll("_", " "), false);
                break;
            default:
                View view = View.inflate(activity, R.layout.money_transfer_confirm, null);
                ((TextView) view.findViewById(R.id.amountInput))
                        .setText(currency.formatCurrency(
                                Long.parseLong((String) params.get(
                                "requests[send_money][amount]"))));
                        
                ((TextView) view.findViewById(R.id.bankInput))
                        .setText(banks.getJSONObject((String) params.get(
                                "requests[send_money][bank]")).getString("name"));
                
                // The branch row appears only when a branch code was sent and the bank needs one.
                // Otherwise both the row and its label are hidden.
                if (!((String) params.get("requests[send_money][branch]")).isEmpty()
                        && branchCodes.contains(params.get("requests[send_money][bank]"))
                ) {
                    ((TextView) view.findViewById(R.id.branchInput))
                            .setText(branches.getString((String) params
                            .get("requests[send_money][branch]")));
                }
                else{
                    view.findViewById(R.id.transfer_branch_layout)
                            .setVisibility(View.GONE);
                    view.findViewById(R.id.transfer_branch)
                            .setVisibility(View.GONE);
                }
                
                ((TextView) view.findViewById(R.id.accountInput))
                        .setText(((String) params
                        .get("requests[send_money][account_number]"))
                        + " - " + accountStatus);
                
                ((TextView) view.findViewById(R.id.feeInput))
                        .setText(currency.formatCurrency(fee
                        + banks.getJSONObject((String) params
                        .get("requests[send_money][bank]")).getLong("fee")));
                
                // Not cancellable, so the dialog closes only through its cancel or send buttons.
                AlertDialog dialog = new DialogBuilder(activity)
                        .setCancelable(false)
                        .setView(view)
                        .create();
                
                // Button listeners are attached once the dialog is shown, with the same map and
                // status passed through.
                dialog.setOnShowListener(d -> bindConfirmDialog(view, dialog, params, accountStatus, d));
                dialog.show();
        }
    }
    
    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
    
    /**
     * Closes the confirm dialog before opening the password dialog, so only one dialog is on
     * screen at a time.
     */
    private void onConfirmClick(AlertDialog dialog, Map params, String status, View v) {
        dialog.dismiss();
        showPasswordDialog(params, status);
    }
    
    private void bindConfirmDialog(View view, AlertDialog dialog, Map params, String status, DialogInterface d) {
        view.findViewById(R.id.text_cancel)
                .setOnClickListener(v -> dismissDialog(dialog, v));
        view.findViewById(R.id.send_button)
                .setOnClickListener(v -> onConfirmClick(dialog, params, status, v));
    }
    
    private void onAccountIconClick(View v) {
        if (transferListener != null) {
            transferListener.onAccountInputRequested(accountInput);
        }
    }
    
    /**
     * Opens the password step for the confirmed transfer. Its cancel button returns to the confirm
     * dialog with the same map.
     */
    private void showPasswordDialog(Map params, String accountStatus) {
        View view = View.inflate(activity, R.layout.money_transfer_password, null);
        
        TextInputEditText passEdit = (TextInputEditText) view
                .findViewById(R.id.password_edit);
        
        AlertDialog dialog = new DialogBuilder(activity)
                .setCancelable(false)
                .setView(view)
                .create();
        
        dialog.setOnShowListener(d -> bindPasswordDialog(view, dialog, params, accountStatus, passEdit, d));
        dialog.show();
    }
    
    /**
     * Cancelling rebuilds the confirm dialog from the same map and status. A JSON error while
     * doing so is only printed.
     */
    private void onPasswordCancel(AlertDialog dialog, Map params, String status, View v) {
        dialog.dismiss();
        try {
            showTransferConfirm(params, status);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * An empty password is ignored and the dialog stays open. There is no message, so the user
     * simply needs to type one.
     */
    private void onPasswordConfirm(TextInputEditText edit, AlertDialog dialog, Map params, View v) {
        if (edit.getText() != null && !edit.getText().toString().isEmpty()) {
            dialog.dismiss();
            // The password joins the shared map, and submitTransfer sends it along with the
            // amount, bank, branch and account already in it.
            params.put("requests[send_money][password]", edit.getText().toString());
            submitTransfer(params);
        }
    }
    
    private void bindPasswordDialog(View view, AlertDialog dialog, Map params, String status, TextInputEditText edit, DialogInterface d) {
        view.findViewById(R.id.text_cancel)
                .setOnClickListener(v -> onPasswordCancel(dialog, params, status, v));
        view.findViewById(R.id.send_button)
                .setOnClickListener(v -> onPasswordConfirm(edit, dialog, params, v));
    }
    
    /**
     * Turns the checked map into the final send request. The same request also fetches the account
     * block, so the balance is refreshed in the same round trip.
     */
    private void submitTransfer(Map params) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog.Builder(activity)
                    .setMessage(getString(R.string.transfer_processing))
                    .setCancelable(false)
                    .build();
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        
        // The inquiry flag and the check action are removed, and action is set to "send", so the
        // server treats this as the transfer itself rather than another check.
        params.remove("requests[send_money][get_account_inquiry]");
        params.remove("requests[send_money][action]");
        
        params.put("requests[send_money][action]", "send");
        // Adds the account block to the request, so the response carries the new balance read
        // below.
        params.put("requests[0]", "account");
        
        apiClient.request(currency.buildApiUrl("get"), params, new ApiClient.ApiCallback(){
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                ErrorDialogHelper.showErrorDialog(activity, message, false);
            }
            
            @Override
            public void onSuccess(String response) {
                // The loading dialog is closed before parsing, so any error dialog that follows is
                // shown on its own.
                progressDialog.dismiss();
                try {
                    JSONObject root = new JSONObject(response);
                    if (root.getBoolean("success")) {
                        JSONObject accountResults = root.getJSONObject("account").getJSONObject("results");
                        // The balance and its display text are updated whenever the top-level call
                        // succeeds, even if the transfer block itself reports a failure.
                        balance = accountResults.getInt("balance");
                        
                        if (transferListener != null) {
                            transferListener.onBalanceLoaded(accountResults
                                    .getString("balance_str"));
                        }
                        
                        JSONObject sendMoney = root.getJSONObject("send_money");
                        if (sendMoney.getBoolean("success")) {
                            // Only the account field is cleared after a successful send; the
                            // amount, bank and branch keep their values.
                            accountInput.setText("");
                            if (transferListener != null) {
                                transferListener.onTransferSucceeded(sendMoney
                                        .getJSONObject("results").getInt("id"), sendMoney
                                        .getJSONObject("results").getString("message"));
                            }
                        }
                        else {
                            ErrorDialogHelper.showErrorDialog(activity, sendMoney
                                    .getString("message"), false);
                        }
                    }
                    else {
                        ErrorDialogHelper.showErrorDialog(activity, root.getString("message"), false);
                    }
                }
                catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(activity, Objects.requireNonNull(e.getMessage()), false);
                }
            }
        });
    }
}
