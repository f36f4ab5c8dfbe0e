/*
 * Handles a tap on a recent row's remove button by showing a long Snackbar that names the value
 * and offers undo. The entry is removed in UndoSnackbarCallback.onShown, once the Snackbar is
 * visible, and the list is saved in onDismissed. Undo reinserts the value from the index and text
 * kept on the activity.
 */
package com.w38s;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

class RecentItemClickListener implements View.OnClickListener {
    final RecentAdapter adapter;
    final OrderActivityV2.ItemViewHolder holder;

    RecentItemClickListener(RecentAdapter adapter, OrderActivityV2.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The {NUMBER} placeholder in the message is replaced with the tapped entry's text.
        String removedText = adapter.recentList.get(holder.getAdapterPosition()).toString();
        String message = adapter.activity.getString(R.string.undoitem_placeholder).replace("{NUMBER}", removedText);
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        ArrayList recentList = adapter.recentList;
        LinearLayout recentLinearLayout = adapter.recentLinearLayout;
        snackbar.setAction(R.string.cancel, actionView -> undoRemove(recentList, recentLinearLayout, actionView));
        snackbar.addCallback(new UndoSnackbarCallback(this));
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Restores only when an index is recorded, then resets it to -1 so a second undo cannot insert
     * a second copy. onDismissed still runs afterwards and saves the restored list.
     */
    private void undoRemove(ArrayList recentList, LinearLayout recentLinearLayout, View view) {
        if (adapter.activity.recentRemoveIndex >= 0) {
            recentList.add(adapter.activity.recentRemoveIndex, adapter.activity.removedRecentValue);
            adapter.notifyItemInserted(adapter.activity.recentRemoveIndex);
            adapter.activity.recentRemoveIndex = -1;
        }
        recentLinearLayout.setVisibility(View.GONE);
    }

}
