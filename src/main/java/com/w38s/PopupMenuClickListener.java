/*
 * Opens a popup menu anchored to a row's menu button with a single delete entry. It hands the
 * adapter, holder and address the row was bound with to the delete listener, which then removes
 * that row.
 */
package com.w38s;

import app.config.ShippingAddress;

import android.view.View;
import android.widget.PopupMenu;

class PopupMenuClickListener implements View.OnClickListener {
    final ShippingAddressActivity.AddressAdapter addressAdapter;
    final ShippingAddressActivity.AddressAdapter.AddressViewHolder viewHolder;
    final ShippingAddress variant;
    PopupMenuClickListener(ShippingAddressActivity.AddressAdapter addressAdapter, ShippingAddressActivity.AddressAdapter.AddressViewHolder viewHolder, ShippingAddress variant) {
        this.addressAdapter = addressAdapter;
        this.viewHolder = viewHolder;
        this.variant = variant;
    }
    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(addressAdapter.activity.context, v);
        popup.getMenu().add(R.string.menu_del).setOnMenuItemClickListener(new DeleteMenuItemListener(this));
        popup.show();
    }
}
