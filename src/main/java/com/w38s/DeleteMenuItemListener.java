/*
 * Handles the delete entry of an address row's popup menu. The row leaves the adapter at once, and
 * a long snackbar offers undo while AddressUndoSnackbarCallback defers the database delete. Undo
 * clears the pending id and puts the same address object back at the index it left.
 */
package com.w38s;

import app.config.ShippingAddress;

import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

class DeleteMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final PopupMenuClickListener popupListener;
    DeleteMenuItemListener(PopupMenuClickListener popupListener) {
        this.popupListener = popupListener;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Taken before removal; the holder has no position afterwards
        int position = popupListener.viewHolder.getAdapterPosition();
        popupListener.addressAdapter.removeAt(position);
        final Snackbar snackbar = Snackbar.make(popupListener.viewHolder.itemView, R.string.msg_deleted, Snackbar.LENGTH_LONG);
        // position and the bound address are captured now, so undo restores exactly this item at
        // exactly this index.
        snackbar.setAction(R.string.undo, view -> undoDelete(position, popupListener.variant, view));
        snackbar.addCallback(new AddressUndoSnackbarCallback(this));
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
        // Returning true marks the click as consumed.
        return true;
    }

    private void undoDelete(int position, ShippingAddress address, View v) {
        popupListener.addressAdapter.activity.pendingDeleteId = 0;
        popupListener.addressAdapter.activity.adapter.insertAt(position, address);
    }
}
