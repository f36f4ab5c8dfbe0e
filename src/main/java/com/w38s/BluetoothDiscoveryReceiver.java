/*
 * Reacts to Bluetooth discovery broadcasts for the print settings dialog. While a scan runs, it
 * disables the scan button and shows the activity's progress bar. It adds each newly found device
 * to the shared device and name lists and refreshes the printer dropdown. When the scan finishes,
 * it restores the button, hides the progress bar and unregisters itself, reaching all of this
 * state through the button listener that created it.
 */
package com.w38s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;

class BluetoothDiscoveryReceiver extends BroadcastReceiver
{
    /**
     * Gives access to the scan button and, through its settings listener, to the activity, the
     * shared lists and the dropdown.
     */
    final DiscoveryButtonListener buttonListener;

    BluetoothDiscoveryReceiver(DiscoveryButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction() != null) {
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                this.buttonListener.button.setEnabled(false);
                this.buttonListener.settingsListener.activity.progressBar.setVisibility(View.VISIBLE);
            } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    final PrintSettingsDialogListener settingsListener = this.buttonListener.settingsListener;

                    // Devices are matched by address, so a device reported again during the scan
                    // is not added a second time.
                    if (!settingsListener.activity.containsDevice(settingsListener.devices, device.getAddress())) {
                        settingsListener.activity.deviceLayout.setEnabled(true);
                        settingsListener.devices.add(device);
                        // Falls back to the address when the device reports no name; each found
                        // device appends one entry to both lists together.
                        settingsListener.deviceNames.add(device.getName() != null ? device.getName() : device.getAddress());
                        // A new adapter is built on every find so the dropdown shows the whole
                        // updated name list.
                        settingsListener.spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, settingsListener.deviceNames));

                        if (!settingsListener.deviceNames.isEmpty()) {
                            // Limit the dropdown to half of the anchor view's height
                            settingsListener.spinner.setDropDownHeight((int) new BigDecimal(String.valueOf((float) settingsListener.anchorView.getHeight() / 2.0)).setScale(2, RoundingMode.HALF_UP).doubleValue());
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                this.buttonListener.settingsListener.activity.progressBar.setVisibility(View.GONE);
                this.buttonListener.button.setEnabled(true);
                // Unregistering here means each receiver lives only until its scan ends.
                this.buttonListener.settingsListener.activity.unregisterReceiver(this);
            }
        }
    }
}
