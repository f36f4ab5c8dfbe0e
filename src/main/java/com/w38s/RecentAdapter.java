/*
 * Binds the activity's recent-values list to a RecyclerView. The ArrayList is the same object the
 * activity passed in, so removal and undo change the list the adapter counts. Tapping a row copies
 * its text into the customer id field when the product has a name hint, otherwise into the phone
 * field. The remove button hands off to RecentItemClickListener.
 */
package com.w38s;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter for the list of recent inputs, each with a remove button.
 */

class RecentAdapter extends RecyclerView.Adapter {
    /**
     * The list is changed in place by the remove and undo code, and getItemCount reads it
     * directly.
     */
    final ArrayList recentList;
    final OrderActivityV2 activity;
    final LinearLayout recentLinearLayout;

    RecentAdapter(OrderActivityV2 activity, ArrayList recentList, LinearLayout recentLinearLayout) {
        this.activity = activity;
        this.recentList = recentList;
        this.recentLinearLayout = recentLinearLayout;
    }

    @NonNull
    @Override
    public OrderActivityV2.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity.context).inflate(R.layout.recent_item_layout, parent, false);
        return new OrderActivityV2.ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRecentItem((OrderActivityV2.ItemViewHolder) holder, position);
    }

    /**
     * Hides the divider on the last row only. A new click listener is made on each bind and holds
     * the holder, so it reads the holder's position when clicked.
     */
    public void bindRecentItem(OrderActivityV2.ItemViewHolder holder, int position) {
        holder.titleText.setText((String) recentList.get(position));
        holder.removeButton.setImageResource(R.drawable.ic_action_remove);
        holder.removeButton.setImageTintList(ColorStateList.valueOf(activity.context.getResources().getColor(R.color.colorHint)));
        holder.removeButton.setVisibility(View.VISIBLE);
        holder.removeButton.setOnClickListener(new RecentItemClickListener(this, holder));
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        //click recent list
        holder.itemView.setOnClickListener(view -> fillFromRecent(recentList, holder, view));
    }

    //click recent list
    private void fillFromRecent(ArrayList recentList, OrderActivityV2.ItemViewHolder holder, View view) {
        // Uses the holder's position at click time rather than at bind time, so the right entry is
        // read after earlier removals or inserts.
        String selectedText = (String) recentList.get(holder.getAdapterPosition());
        if (activity.providerInfo.getNameHint() != null) {
            activity.customerIdInput.setText(selectedText);
            // The caret is placed by a posted task, on a later turn of the message loop after
            // setText, at the chosen text's length.
            activity.customerIdInput.post(() -> placeCursorAtEndPrimary(selectedText));
        } else {
            activity.phoneInput.setText(selectedText);
            activity.phoneInput.post(() -> placeCursorAtEndSecondary(selectedText));
        }
    }

    private void placeCursorAtEndPrimary(String selectedText) {
        activity.customerIdInput.setSelection(selectedText.length());
    }

    private void placeCursorAtEndSecondary(String selectedText) {
        activity.phoneInput.setSelection(selectedText.length());
    }

    @Override
    public int getItemCount() {
        return recentList.size();
    }

}
