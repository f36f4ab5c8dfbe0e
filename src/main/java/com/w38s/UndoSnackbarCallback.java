/*
 * Snackbar callback that removes the entry when the Snackbar appears and saves the list when it
 * goes away. onShown checks that the holder's current position is in range, records the index and
 * text on the activity, removes the entry and notifies the adapter. onDismissed saves the whole
 * list under the product id whatever the dismiss reason, so an undone removal is saved with the
 * value back in place.
 */
package com.w38s;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

class UndoSnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    final RecentItemClickListener clickListener;

    UndoSnackbarCallback(RecentItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        super.onDismissed(snackbar, event);
        // Runs for every dismiss reason, including the undo action, so the saved list always
        // matches what is shown.
        clickListener.adapter.activity.appSession.saveRecentNumbers(clickListener.adapter.activity.providerInfo.getId(), clickListener.adapter.recentList);
        clickListener.adapter.recentLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void onShown(Snackbar snackbar) {
        super.onShown(snackbar);
        int position = clickListener.holder.getAdapterPosition();
        // A position of -1, or one past the end, means the row is no longer bound. Dismissing then
        // triggers onDismissed, which saves the list unchanged.
        if (position < 0 || position >= clickListener.adapter.recentList.size()) {
            snackbar.dismiss();
            return;
        }
        clickListener.adapter.activity.recentRemoveIndex = position;
        RecentAdapter adapter = clickListener.adapter;
        adapter.activity.removedRecentValue = (String) adapter.recentList.get(adapter.activity.recentRemoveIndex);
        adapter.recentList.remove(adapter.activity.recentRemoveIndex);
        adapter.notifyItemRemoved(adapter.activity.recentRemoveIndex);
        adapter.recentLinearLayout.setVisibility(View.GONE);
    }
}
