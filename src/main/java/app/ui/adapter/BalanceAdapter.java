/*
 * Shows balance mutation rows in a RecyclerView. addItem appends one BalanceItem and notifies that
 * one position. onBindViewHolder hands each holder to AmountHolder.bindAmount, which reads the
 * item at the holder's adapter position and fills four text views, signing and coloring the amount
 * by whether the row is a debit or a credit.
 */
package app.ui.adapter;

import app.config.BalanceItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.w38s.R;

import java.util.ArrayList;

public class BalanceAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of BalanceItem objects; each one is cast back to BalanceItem when it is bound.
     */
    private final ArrayList items = new ArrayList();

    static class AmountHolder extends RecyclerView.ViewHolder {
        private final TextView amountText;
        private final TextView codeText;
        private final TextView dateText;
        private final TextView nameText;

        AmountHolder(View view) {
            super(view);
            // Views are matched to ids exactly as written here: the balance line goes into the
            // view with id code, and the entry code goes into the view with id date.
            this.nameText = view.findViewById(R.id.description);
            this.amountText = view.findViewById(R.id.title);
            this.codeText = view.findViewById(R.id.date);
            this.dateText = view.findViewById(R.id.code);
        }

        public static void bindAmount(AmountHolder amountHolder, BalanceAdapter balanceAdapter) {
            Context context = amountHolder.amountText.getContext();
            BalanceItem balanceItem = (BalanceItem) balanceAdapter.items.get(amountHolder.getAdapterPosition());
            String debit = balanceItem.getDebit();
            String credit = balanceItem.getCredit();
            // Only the exact string "0" counts as zero. Debit "0" with credit "5000" shows "+5000"
            // in green. Debit "0.00" with credit "5000" takes the else branch and shows "-0.00" in
            // red.
            if (debit.equals("0") && !credit.equals("0")) {
				amountHolder.amountText.setText("+".concat(credit));
				amountHolder.amountText.setTextColor(context.getResources().getColor(R.color.green));
            } else  {
				amountHolder.amountText.setText("-".concat(debit));
				amountHolder.amountText.setTextColor(context.getResources().getColor(R.color.danger));
            }
            amountHolder.dateText.setText(context.getString(R.string.balance) + ": " + balanceItem.getBalance());
            amountHolder.nameText.setText(balanceItem.getName());
            amountHolder.codeText.setText(balanceItem.getCode());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AmountHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_balance_mutation, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AmountHolder.bindAmount((AmountHolder) viewHolder, this);
    }

    public void addItem(BalanceItem balanceItem) {
        this.items.add(balanceItem);
        // The new item is last, so its index is size minus one: after adding a third item this is
        // position 2.
        notifyItemInserted(this.items.size() - 1);
    }

}
