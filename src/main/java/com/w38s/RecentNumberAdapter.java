/*
 * Lists the recent numbers saved for the product in the order screen. Tapping a row copies its
 * number into the customer-id field when the product has a name hint, and into the phone field
 * otherwise, then moves the cursor to the end. The remove icon hands off to
 * RecentNumberRemoveListener, which shares this adapter's item list with SnackbarCallback and
 * changes it in place.
 */
package com.w38s;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class RecentNumberAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the remove listener and snackbar callback, which remove and reinsert entries in
     * this same list.
     */
    final ArrayList items;
    final LinearLayout undoLayout;
    final OrderActivityV3 activity;

    RecentNumberAdapter(OrderActivityV3 activity, ArrayList items, LinearLayout undoLayout) {
        this.activity = activity;
        this.items = items;
        this.undoLayout = undoLayout;
    }

    /**
     * Posted after setText so the cursor moves on a later pass of the UI loop, at the length of
     * the inserted value.
     */
    private void setPrimaryCursorEnd(String value) {
        activity.primaryInput.field.setSelection(value.length());
    }

    private void setSecondaryCursorEnd(String value) {
        activity.secondaryInput.field.setSelection(value.length());
    }

    private void onProviderItemClick(ArrayList items, OrderActivityV3.ProviderViewHolder holder, View view) {
        // The position is read at click time, so it reflects rows removed or reinserted since
        // binding.
        String value = (String) items.get(holder.getAdapterPosition());
        if (activity.product.getNameHint() != null) {
            activity.primaryInput.field.setText(value);
            activity.primaryInput.field.post(() -> setPrimaryCursorEnd(value));
        } else {
            activity.secondaryInput.field.setText(value);
            activity.secondaryInput.field.post(() -> setSecondaryCursorEnd(value));
        }
    }

    public void bindItem(OrderActivityV3.ProviderViewHolder holder, int position) {
        holder.titleText.setText((CharSequence) items.get(position));
        holder.removeButton.setImageResource(R.drawable.ic_close);
        holder.removeButton.setImageTintList(ColorStateList.valueOf(
                activity.context.getResources().getColor(R.color.colorHint)));
        holder.removeButton.setVisibility(View.VISIBLE);
        // A new remove listener is attached on each bind so it refers to this holder's current
        // row.
        holder.removeButton.setOnClickListener(new RecentNumberRemoveListener(this, holder));
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(view -> onProviderItemClick(items, holder, view));
    }

    @Override
    public OrderActivityV3.ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity.context).inflate(R.layout.item_recent_provider, parent, false);
        return new OrderActivityV3.ProviderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OrderActivityV3.ProviderViewHolder) holder, position);
    }
}
