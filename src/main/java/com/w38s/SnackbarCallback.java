/*
 * Ties the removal of a recent number to the snackbar's lifecycle: the row is removed and
 * remembered for undo when the snackbar appears, and the current list is saved to the session when
 * it goes away, so an undo before dismissal is stored as well. Both steps show or hide the list
 * container depending on whether entries remain.
 */
package com.w38s;

import android.view.View;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

class SnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    final RecentNumberRemoveListener itemListener;

    SnackbarCallback(RecentNumberRemoveListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        super.onDismissed(snackbar, event);
        OrderActivityV3 order = itemListener.adapter.activity;
        // Saves on every dismissal, including after undo, so the stored list matches what the
        // screen shows.
        order.appSession.saveRecentNumbers(order.product.getId(), itemListener.adapter.items);
        if (itemListener.adapter.items.isEmpty()) {
            itemListener.adapter.undoLayout.setVisibility(View.GONE);
        } else {
            itemListener.adapter.undoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShown(Snackbar snackbar) {
        super.onShown(snackbar);
        // The holder may no longer map to a valid row; the snackbar is then dismissed without
        // removing anything, and the dismissal saves the unchanged list.
        int position = itemListener.holder.getAdapterPosition();
        if (position < 0 || position >= itemListener.adapter.items.size()) {
            snackbar.dismiss();
            return;
        }
        // Overwrites the previous index and number, so only the latest removal can be undone.
        itemListener.adapter.activity.removedIndex = position;
        itemListener.adapter.activity.removedNumber = (String) itemListener.adapter.items.get(itemListener.adapter.activity.removedIndex);
        itemListener.adapter.items.remove(itemListener.adapter.activity.removedIndex);
        itemListener.adapter.notifyItemRemoved(itemListener.adapter.activity.removedIndex);
        if (itemListener.adapter.items.isEmpty()) {
            itemListener.adapter.undoLayout.setVisibility(View.GONE);
        } else {
            itemListener.adapter.undoLayout.setVisibility(View.VISIBLE);
        }
    }
}
