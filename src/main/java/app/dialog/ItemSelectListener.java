/*
 * Reacts to taps in a ListDialog's grid. A primary action closes the bottom sheet and then opens
 * the tapped adapter item through ItemNavigator, using the activity and selectable flag taken from
 * the builder.
 */
package app.dialog;

import app.data.ItemNavigator;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ui.adapter.ListItemAdapter;

class ItemSelectListener implements ListItemAdapter.ItemClickListener {

    final ListDialog listDialog;
    final BottomSheetDialog dialog;
    final ListDialog.Builder builder;
    final ListItemAdapter adapter;

    ItemSelectListener(ListDialog listDialog, BottomSheetDialog dialog, ListDialog.Builder builder, ListItemAdapter adapter) {
        this.listDialog = listDialog;
        this.dialog = dialog;
        this.builder = builder;
        this.adapter = adapter;
    }

    @Override
    public void onPrimaryAction(int position) {
        dialog.dismiss();
        ItemNavigator.openItem(builder.activity, builder.selectable, adapter.getItem(position));
    }

    /**
     * Secondary actions are ignored.
     */
    @Override
    public void onSecondaryAction(int position) {

    }
}
