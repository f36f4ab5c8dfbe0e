/*
 * Shows a bottom sheet of selectable options for an existing transaction, lets the user pick one,
 * and posts the pick to a URL given in the details JSON. show() builds the list from
 * details.items, fills in the title, an optional HTML message and the button labels, and wires the
 * buttons once the sheet is shown. Submitting shows a shared loading dialog and then acts on the
 * reply: it opens the transaction details screen, opens a redirect link, shows a message, or polls
 * again after five seconds. Polling continues only while progressDialog is non-null, so
 * dismissProgress() both hides the dialog and stops further polling.
 */
package app.dialog;

import app.config.AppPrefs;
import app.data.ApiClient;
import app.data.ToastUtil;
import app.widget.LoadingDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.w38s.R;
import com.w38s.TransactionDetailsActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOptionsSheet {
    private final Activity activity;
    private final int transactionId;
    /**
     * Server-provided sheet description: show() reads items, title, message and button from it,
     * and the positive button reads url.
     */
    private final JSONObject details;
    /**
     * Set by show(); the submit handlers dismiss it, and those handlers can only run after show()
     * has set it.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Created lazily on the first submit and reused on every poll; it is null again after
     * dismissProgress(), and that null stops polling and makes isLoading() false.
     */
    private LoadingDialog progressDialog;

    public OrderOptionsSheet(Activity activity, int transactionId, JSONObject details) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.details = details;
    }

    private void dismissSheet(View view) {
        bottomSheet.dismiss();
    }

    /**
     * A selection is required: with none, only an info toast appears and nothing is sent.
     */
    private void submitSelected(ItemListAdapter adapter, String url, View view) {
        ItemListAdapter.Item item = adapter.getSelectedItem();
        if (item == null) {
            ToastUtil.makeToast(activity, "Silakan pilih item terlebih dahulu!", Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
        } else {
            submitSelection(url, item);
        }
    }

    /**
     * Runs from the sheet's show listener, after layout, so content.getHeight() is the measured
     * height; using it as the peek height opens the sheet tall enough to show all of the content.
     */
    private void setupSheetButtons(View content, @NonNull MaterialButton negative, @NonNull MaterialButton positive, ItemListAdapter adapter, DialogInterface dialog) {
        FrameLayout sheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior.from(sheet).setPeekHeight(content.getHeight());
        }

        negative.setOnClickListener(v -> dismissSheet(v));

        // If details has no url, the positive button gets no click handler and the JSON error
        // message is shown as a toast; the negative button still works.
        try {
            String url = details.getString("url");
            positive.setOnClickListener(v -> submitSelected(adapter, url, v));
        } catch (JSONException e) {
            ToastUtil.makeToast(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
        }
    }

    /**
     * Called for the first submit and again for each poll, so it reuses the one loading dialog and
     * shows it only if it is not already visible.
     */
    private void submitSelection(@NonNull String url, @NonNull ItemListAdapter.Item item) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.sending))
                    .setCancelable(false)
                    .build();
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        AppPrefs prefs = AppPrefs.getInstance(activity);
        Map<String, String> params = prefs.buildRequestParams();
        // Each request carries the sheet's transaction id and the chosen item's id, and every poll
        // resends the same pair.
        params.put("transaction_id", String.valueOf(transactionId));
        params.put("id", item.getId());

        ApiClient client = new ApiClient(activity);
        client.request(url, params, new ApiClient.ApiCallback() {
            // Polling continues only if dismissProgress() has not cleared progressDialog in the
            // meantime.
            private void resubmit(String url, ItemListAdapter.Item item) {
                if (progressDialog != null) {
                    submitSelection(url, item);
                }
            }

            private void resubmitOnUiThread(String url, ItemListAdapter.Item item) {
                // Moves to the UI thread because submitSelection works with dialogs.
                activity.runOnUiThread(() -> resubmit(url, item));
            }

            @Override
            public void onError(String message) {
                // A null dialog means dismissProgress() already ran, so the error is dropped
                // silently.
                if (progressDialog == null) {
                    return;
                }

                progressDialog.dismiss();

                ToastUtil.makeToast(activity, message, Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Toast toast;

                    // A successful reply is handled in this order: a non-zero transaction_id opens
                    // the details screen, otherwise a non-empty redirect_url is opened, otherwise
                    // a missing message array schedules another poll, and otherwise the message is
                    // shown. Example: {success:true} alone polls again after 5 s, while
                    // {success:true, transaction_id:12} opens details for 12.
                    if (json.getBoolean("success")) {
                        String redirectUrl = json.has("redirect_url") ? json.getString("redirect_url") : "";
                        JSONArray message = json.has("message") ? json.getJSONArray("message") : null;
                        // Read from the reply; it shadows the transactionId field and defaults to
                        // 0 when absent.
                        int transactionId = json.has("transaction_id") ? json.getInt("transaction_id") : 0;

                        // Checked only after parsing, so a poll that has been stopped does
                        // nothing, even when its reply carries a redirect.
                        if (progressDialog == null) {
                            return;
                        }

                        // show receipt
                        if (transactionId != 0) {
                            progressDialog.dismiss();
                            bottomSheet.dismiss();

                            Intent intent = new Intent(activity, TransactionDetailsActivity.class);
                            intent.putExtra("id", transactionId);
                            activity.startActivity(intent);
                            return;
                        } else if (!redirectUrl.isEmpty()) {
                            progressDialog.dismiss();
                            bottomSheet.dismiss();

                            // open redirect url
                            prefs.openLink(redirectUrl);
                            return;
                        } else if (message == null) {
                            // no result yet, ask again after 5 seconds
                            new Handler(Looper.getMainLooper()).postDelayed(() ->
                                            resubmitOnUiThread(url, item),
                                    5000
                            );
                            return;
                        } else {
                            progressDialog.dismiss();
                            bottomSheet.dismiss();

                            // The message array is read as [text, toast type]; a missing second
                            // element throws and is handled in the catch below.
                            toast = ToastUtil.makeToast(activity, message.getString(0), Toast.LENGTH_SHORT, message.getInt(1));
                        }
                    } else {
                        // A failed reply needs a top-level message string; if that is missing, the
                        // parse error is shown instead.
                        if (progressDialog == null) {
                            return;
                        }

                        progressDialog.dismiss();

                        toast = ToastUtil.makeToast(activity, json.getString("message"), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO);
                    }

                    toast.show();
                } catch (JSONException e) {
                    // Parse errors are reported only while a submission is still active, in line
                    // with the other null checks.
                    if (progressDialog != null) {
                        progressDialog.dismiss();

                        ToastUtil.makeToast(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastUtil.TYPE_INFO).show();
                    }
                }
            }
        });
    }

    /**
     * Returns the fixed label when button or button.show_list is missing.
     */
    public String getShowListButtonText() {
        try {
            return details.getJSONObject("button").getString("show_list");
        } catch (JSONException err) {
            return "TAMPILKAN DAFTAR";
        }
    }

    /**
     * Tells whether progressDialog exists, not whether it is visible: after a reply dismisses it,
     * this stays true until dismissProgress().
     */
    public boolean isLoading() {
        return progressDialog != null;
    }

    /**
     * Throws JSONException before anything is shown if items, any item field, title, or button
     * with its order_negative and order_positive labels is missing.
     */
    public OrderOptionsSheet show() throws JSONException {
        @SuppressLint("InflateParams")
        View view = View.inflate(activity, R.layout.bottom_list_item_option, null);

        // init recycler view
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ItemListAdapter adapter = new ItemListAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Clicks go straight to selectItem, which makes the list single-choice.
        adapter.setOnItemClickListener(adapter::selectItem);

        // add data to adapter
        JSONArray data = details.getJSONArray("items");

        // Each item needs string id, name, description and price; items are appended in array
        // order, so list positions match array indexes.
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.getJSONObject(i);

            ItemListAdapter.Item item = new ItemListAdapter.Item();
            item.setId(json.getString("id"));
            item.setName(json.getString("name"));
            item.setDescription(json.getString("description"));
            item.setPrice(json.getString("price"));

            adapter.addItem(item);
        }

        // assign view to element
        ((TextView) view.findViewById(R.id.tv_title)).setText(details.getString("title"));

        // The message is optional and is rendered as HTML; below Android N the one-argument
        // fromHtml is used.
        if (details.has("message") && !details.getString("message").isEmpty()) {
            TextView textView = view.findViewById(R.id.tv_message);
            textView.setText(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            Html.fromHtml(details.getString("message"), Html.FROM_HTML_MODE_LEGACY) :
                            Html.fromHtml(details.getString("message"))
            );
            textView.setVisibility(View.VISIBLE);
        }

        // set button negative text
        MaterialButton negative = view.findViewById(R.id.bt_order_negative);
        negative.setText(details.getJSONObject("button").getString("order_negative"));

        // set button positive text
        MaterialButton positive = view.findViewById(R.id.bt_order_positive);
        positive.setText(details.getJSONObject("button").getString("order_positive"));

        // show dialog
        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(view);
        // Button wiring and the peek height wait for the show listener because the sheet container
        // and the content height exist only once the sheet is shown.
        bottomSheet.setOnShowListener(dialog -> setupSheetButtons(view, negative, positive, adapter, dialog));

        bottomSheet.show();

        return this;
    }

    /**
     * Hides the loading dialog and clears it, which stops any pending poll and makes later replies
     * be ignored.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Backs the option list; selection is kept in each Item's selected flag, and selectItem leaves
     * at most one set.
     */
    static class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
        ArrayList items = new ArrayList();
        ItemClickListener listener;

        public void addItem(Item item) {
            items.add(item);
            // Called with the new item's index after each append.
            notifyItemInserted(items.size() - 1);
        }

        /**
         * Returns the first selected item, or null when none is selected.
         */
        public Item getSelectedItem() {
            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.get(i);

                if (item.isSelected()) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Selected rows get the lightSecondary stroke and show their description as HTML when it
         * is non-empty; other rows get grey_300 and hide it. The chosen color also tints the icon
         * and the accent bar.
         */
        public void bindItem(@NonNull ItemViewHolder holder, int position) {
            Item item = (Item) items.get(position);

            // set item name and price
            holder.nameText.setText(item.getName());
            holder.priceText.setText(item.getPrice());

            // set background color
            MaterialCardView cardView = ((MaterialCardView) holder.itemView);
            int color;

            if (item.isSelected()) {
                color = holder.itemView.getContext().getResources().getColor(R.color.lightSecondary);
                cardView.setStrokeColor(color);

                // set item message
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    holder.messageText.setText(
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                    Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY) :
                                    Html.fromHtml(item.getDescription())
                    );
                    holder.messageLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.messageText.setText("");
                    holder.messageLayout.setVisibility(View.GONE);
                }
            } else {
                color = holder.itemView.getContext().getResources().getColor(R.color.grey_300);
                cardView.setStrokeColor(color);

                // clear item message
                holder.messageText.setText("");
                holder.messageLayout.setVisibility(View.GONE);
            }

            // set icon and view color
            holder.iconView.setImageTintList(ColorStateList.valueOf(color));
            holder.accentBar.setBackgroundColor(color);

            // set on click listener
            if (listener != null) {
                // The position is captured at bind time; it stays valid because items are only
                // appended and each selection change rebinds the affected rows.
                holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Create ViewHolder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bottom_option, parent, false);
            return new ItemViewHolder(v);
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        private void onItemClicked(int position, View view) {
            listener.onItemClick(position);
        }

        /**
         * Clears every selected row, then selects the tapped one unless it is the row just
         * cleared, so tapping the selected row deselects it. Example: with row 2 selected, tapping
         * 3 gives prevPosition 2 and selects 3, while tapping 2 gives prevPosition 2, equal to
         * position, and leaves nothing selected. MAX_VALUE marks "nothing was selected", since no
         * real position can equal it.
         */
        public void selectItem(int position) {
            int prevPosition = Integer.MAX_VALUE;

            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.get(i);

                if (item.isSelected()) {
                    item.setSelected(false);
                    items.set(i, item);

                    // Each change is notified so the row rebinds with its new stroke and message
                    // state.
                    notifyItemChanged(i);

                    prevPosition = i;
                }
            }

            if (prevPosition != position) {
                Item item = (Item) items.get(position);
                item.setSelected(true);
                items.set(position, item);

                notifyItemChanged(position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        interface ItemClickListener {
            void onItemClick(int index);
        }

        /**
         * Looks up the row's child views once per inflated row, so binding does not search for
         * them again.
         */
        static class ItemViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameText;
            private final TextView priceText;
            private final ImageView iconView;
            private final LinearLayout messageLayout;
            private final View accentBar;
            private final TextView messageText;

            ItemViewHolder(@NonNull View view) {
                super(view);

                // assign view to element
                nameText = view.findViewById(R.id.tv_name);
                priceText = view.findViewById(R.id.tv_price);
                iconView = view.findViewById(R.id.iv_icon);
                messageLayout = view.findViewById(R.id.ll_text_message);
                accentBar = view.findViewById(R.id.accent_bar);
                messageText = view.findViewById(R.id.tv_description);
            }
        }

        /**
         * Holds one option; selected starts false and is changed only through selectItem.
         */
        static class Item {
            private String description;
            private String id;
            private String name;
            private String price;
            private boolean selected;

            public String getDescription() {
                return description;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
