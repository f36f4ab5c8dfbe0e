/*
 * Lists transfer records and reports taps on a row's container to an optional OnItemClickListener.
 * bindItem fills the amount, an account number and name line, the bank name, the short time and
 * the status label, and it colors the status by that label. Callers fill the list through addItem,
 * empty it through clearItems, and read a record back by position with getItem.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.TransferRecord;

import com.w38s.R;

import java.util.ArrayList;

/**
 * Lists TransferRecord rows. Rows are only appended one at a time with addItem and are removed only
 * all at once.
 */
public class TransferAdapter extends RecyclerView.Adapter {
    private final ArrayList items = new ArrayList();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int i);
    }

    public void clearItems() {
        this.items.clear();
        // Uses a whole-list refresh because every row goes at once.
        notifyDataSetChanged();
    }

    public void addItem(TransferRecord orderRecord) {
        this.items.add(orderRecord);
        // Called after the add, getItemCount is one past the new record's index, so the first
        // record goes to position 0.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Positions match the list as shown, so a position from onItemClick reads the tapped record.
     */
    public TransferRecord getItem(int i) {
        return (TransferRecord) this.items.get(i);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView dateText;
        TextView descText;
        TextView statusText;
        TextView subtitleText;
        TextView titleText;

        ItemHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.container);
            this.titleText = view.findViewById(R.id.title);
            this.subtitleText = view.findViewById(R.id.subtitle);
            this.descText = view.findViewById(R.id.desc);
            this.dateText = view.findViewById(R.id.date);
            this.statusText = view.findViewById(R.id.status);
        }
    }

    public void bindItem(final ItemHolder itemHolder, int i) {
        TransferRecord orderRecord = (TransferRecord) this.items.get(i);
        itemHolder.titleText.setText(orderRecord.getAmountText());
        TextView textView = itemHolder.subtitleText;
        // Example: account number "1234" and name "Main" give "1234 - Main".
        textView.setText(orderRecord.getAccountNumber() + " - " + orderRecord.getAccountName());
        itemHolder.descText.setText(orderRecord.getBankName());
        itemHolder.dateText.setText(orderRecord.getShortTime());
        itemHolder.statusText.setText(orderRecord.getStatusLabel());
        // 65535 marks no match. PROSES, SUKSES and GAGAL map to the warning, success and red
        // labels.
        char c = 65535;
        switch (orderRecord.getStatusLabel()) {
            case "PROSES":
                c = 0;
                break;
            case "SUKSES":
                c = 1;
                break;
            case "GAGAL":
                c = 2;
                break;
        }
        // Any other label leaves the status background as the layout or an earlier bind left it.
        if (c == 0) {
            itemHolder.statusText.setBackgroundResource(R.drawable.label_warning);
        } else if (c == 1) {
            itemHolder.statusText.setBackgroundResource(R.drawable.label_success);
        } else if (c == 2) {
            itemHolder.statusText.setBackgroundResource(R.drawable.label_red);
        }
        // Only the container gets a click listener here, not the whole item view.
        itemHolder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TransferAdapter.this.handleClick(itemHolder, view);
            }
        });
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    private void handleClick(ItemHolder itemHolder, View view) {
        if (this.listener != null) {
            // The position is read at tap time, so rows inserted after binding do not make it
            // stale. Taps are ignored while no listener is set.
            this.listener.onItemClick(view, itemHolder.getAdapterPosition());
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_transfer, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ItemHolder) viewHolder, i);
    }
}
