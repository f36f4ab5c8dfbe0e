/*
 * Lists deposits in a RecyclerView, drawing a null element as an empty placeholder row and every
 * other element as a deposit card. addDeposit appends an element and notifies the RecyclerView.
 * getItemViewType picks type 2 for null and 1 otherwise, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder fills only deposit rows, through the static bindDeposit.
 * bindDeposit colours the status badge by the deposit's state and makes the card open
 * DepositDetailsActivity with the deposit's id.
 */
package app.ui.adapter;

import app.config.DepositItemMapper;

import android.content.Intent;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.w38s.DepositDetailsActivity;
import com.w38s.R;

import java.util.ArrayList;

public class DepositAdapter extends RecyclerView.Adapter {

    /**
     * Holds DepositItemMapper objects and null placeholders; bindDeposit reads it directly through
     * the adapter reference.
     */
    private final ArrayList deposits = new ArrayList();

    /**
     * Placeholder row that needs no binding.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class DepositViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView amountText;
        TextView subtitleText;
        TextView badge;
        MaterialCardView card;

        public DepositViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            titleText = view.findViewById(R.id.header);
            subtitleText = view.findViewById(R.id.summary);
            badge = view.findViewById(R.id.badge);
            amountText = view.findViewById(R.id.trailing);
        }

        /**
         * Starts the activity from the card's context; the id comes from the deposit captured at
         * bind time, not from the card's current position.
         */
        private static void openDetails(DepositViewHolder holder, DepositItemMapper deposit,
                                        View v) {
            Intent intent = new Intent(holder.card.getContext(), DepositDetailsActivity.class);
            intent.putExtra("id", deposit.getId());
            holder.card.getContext().startActivity(intent);
        }

        public static void bindDeposit(DepositViewHolder holder, DepositAdapter adapter) {
            // Reads the position from the holder instead of taking it as an argument; only
            // non-null entries get here, because onBindViewHolder binds DepositViewHolder rows
            // only.
            DepositItemMapper deposit = (DepositItemMapper) adapter.deposits.get(holder.getAdapterPosition());

            holder.titleText.setText(deposit.getTitle());
            holder.subtitleText.setText(deposit.getSubtitle());
            // Despite its name, method holds the status text shown on the badge.
            String method = deposit.getStatus();

            // The checks run in order, so a deposit that answers true to more than one predicate
            // gets the first matching colour, and a state that matches none falls back to the
            // default badge.
            if (deposit.isSuccess()) {
                holder.badge.setBackground(ContextCompat.getDrawable(holder.badge.getContext(), R.drawable.green_badge_background));
            } else if (deposit.isPending()) {
                holder.badge.setBackground(ContextCompat.getDrawable(holder.badge.getContext(), R.drawable.blue_badge_background));
            } else if (deposit.isFailed()) {
                holder.badge.setBackground(ContextCompat.getDrawable(holder.badge.getContext(), R.drawable.red_badge_background));
            } else if (deposit.isCanceled() || deposit.isExpired()) {
                holder.badge.setBackground(ContextCompat.getDrawable(holder.badge.getContext(), R.drawable.grey_badge_background));
            } else {
                holder.badge.setBackground(ContextCompat.getDrawable(holder.badge.getContext(), R.drawable.default_badge_background));
            }

            // Longer badge texts get a wrapping, padded badge
            if (method.length() > 2) {
                // Caps the badge text at 20 characters; for example, a 25-character status is cut
                // to its first 20.
                holder.badge.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

                // The cast assumes the badge sits in a RelativeLayout; setting width and height to
                // WRAP_CONTENT lets the badge grow with its text.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.badge.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                Resources res = holder.badge.getResources();
                // Adds horizontal padding only, in pixels from a dimension resource, so the text
                // keeps clear of the badge's edges.
                int px = res.getDimensionPixelOffset(R.dimen.default_horizontal_plain_padding);
                holder.badge.setPadding(px, 0, px, 0);
            }

            holder.badge.setText(method);
            holder.amountText.setText(deposit.getAmount());
            // Each bind sets a new listener that replaces the old one, so a recycled card opens
            // the deposit it currently shows.
            holder.card.setOnClickListener(v -> openDetails(holder, deposit, v));
        }
    }

    public void addDeposit(DepositItemMapper deposit) {
        deposits.add(deposit);
        // getItemCount() - 1 is the index of the element just appended.
        notifyItemInserted(getItemCount() - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every view type other than 2 gets the deposit layout.
        if (viewType != 2) {
            return new DepositViewHolder(inflater.inflate(R.layout.deposit_adapter_item_layout, parent, false));
        } else {
            return new EmptyViewHolder(inflater.inflate(R.layout.deposit_adapter_empty_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders stay as they were inflated.
        if (holder instanceof DepositViewHolder) {
            DepositViewHolder.bindDeposit((DepositViewHolder) holder, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 or 2; a null element marks the placeholder row.
        return deposits.get(position) == null ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return deposits.size();
    }
}
