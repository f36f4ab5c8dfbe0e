/*
 * Defers the database delete for the row-menu delete path until the undo snackbar closes. When the
 * snackbar appears, it stores the removed address's id in the activity's pendingDeleteId. When the
 * snackbar goes away, it deletes that row from shipping_address unless the id has been reset to 0.
 * The row has already left the adapter before this runs. It reaches the activity through the chain
 * delete listener, popup listener, adapter, activity.
 */
package com.w38s;

import app.data.DatabaseHelper;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

class AddressUndoSnackbarCallback extends BaseTransientBottomBar.BaseCallback {
    final DeleteMenuItemListener deleteListener;
    AddressUndoSnackbarCallback(DeleteMenuItemListener deleteListener) {
        super();
        this.deleteListener = deleteListener;
    }

    @Override
    public void onDismissed(Object transientBottomBar, int event) {
        commitDeletion((Snackbar) transientBottomBar, event);
    }

    @Override
    public void onShown(Object transientBottomBar) {
        markPendingDelete((Snackbar) transientBottomBar);
    }

    /**
     * Runs on every dismissal, including one caused by the undo action; undo sets pendingDeleteId
     * to 0, which skips the delete here.
     */
    public void commitDeletion(Snackbar transientBottomBar, int event) {
        super.onDismissed(transientBottomBar, event);
        if (deleteListener.popupListener.addressAdapter.activity.pendingDeleteId != 0) {
            try (SQLiteOpenHelper db = new DatabaseHelper(deleteListener.popupListener.addressAdapter.activity.context)) {
                SQLiteDatabase database = db.getReadableDatabase();
                database.delete("shipping_address", "id=" + deleteListener.popupListener.addressAdapter.activity.pendingDeleteId, null);
                // If that was the last stored address, the empty-state placeholder is shown again.
                if (DatabaseUtils.queryNumEntries(database, "shipping_address") == 0) {
                    deleteListener.popupListener.addressAdapter.activity.findViewById(R.id.no_address).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void markPendingDelete(Snackbar transientBottomBar) {
        super.onShown(transientBottomBar);
        // variant is the address the row was bound with when its menu button was tapped.
        deleteListener.popupListener.addressAdapter.activity.pendingDeleteId = deleteListener.popupListener.variant.getId();
    }
}
