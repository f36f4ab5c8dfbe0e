/*
 * Starts a Bluetooth scan when the dialog's scan button is clicked, first registering a fresh
 * receiver for the found, started and finished broadcasts so results flow into the shared device
 * lists.
 */
package com.w38s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

class DiscoveryButtonListener implements View.OnClickListener
{
    final PrintSettingsDialogListener settingsListener;
    final Button button;

    DiscoveryButtonListener(PrintSettingsDialogListener settingsListener, Button button) {
        this.settingsListener = settingsListener;
        this.button = button;
    }

    @Override
    public void onClick(final View v) {
        final BluetoothDiscoveryReceiver receiver = new BluetoothDiscoveryReceiver(this);
        final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before discovery starts so the started broadcast is not missed.
        this.settingsListener.activity.registerReceiver(receiver, filter);

        // A scan already running is cancelled so the new one starts from the beginning.
        if (this.settingsListener.activity.printer.getAdapter().isDiscovering()) {
            this.settingsListener.activity.printer.getAdapter().cancelDiscovery();
        }

        this.settingsListener.activity.printer.getAdapter().startDiscovery();
    }
}
