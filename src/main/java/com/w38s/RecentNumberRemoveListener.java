/*
 * Handles the remove icon on a recent-number row: it shows a snackbar naming the number with an
 * undo action, while SnackbarCallback removes the row when the snackbar appears and saves the list
 * when it goes away. Undo reinserts the number using the index and value kept on the activity.
 */
package com.w38s;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

class RecentNumberRemoveListener implements View.OnClickListener {
    final RecentNumberAdapter adapter;
    final OrderActivityV3.ProviderViewHolder holder;

    RecentNumberRemoveListener(RecentNumberAdapter adapter, OrderActivityV3.ProviderViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Reinserts the number at its old position and resets the index to -1, so a second undo does
     * nothing; for example, removing "c" at index 2 of [a, b, c, d] and undoing gives [a, b, c, d]
     * again.
     */
    private void onUndoClick(ArrayList items, LinearLayout undoLayout, View view) {
        if (adapter.activity.removedIndex >= 0) {
            items.add(adapter.activity.removedIndex, adapter.activity.removedNumber);
            adapter.notifyItemInserted(adapter.activity.removedIndex);
            adapter.activity.removedIndex = -1;
        }
        if (!items.isEmpty()) {
            undoLayout.setVisibility(View.VISIBLE);
        } else {
            undoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The number is read before the snackbar is shown because SnackbarCallback removes it from
        // the list in onShown; duration 0 is Snackbar.LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(view,
                adapter.activity.getString(R.string.undoitem_placeholder)
                        .replace("{NUMBER}", (CharSequence) adapter.items.get(holder.getAdapterPosition())),
                0);
        snackbar.setAction(R.string.cancel, view2 -> onUndoClick(adapter.items, adapter.undoLayout, view2));
        snackbar.addCallback(new SnackbarCallback(this));
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }
}
