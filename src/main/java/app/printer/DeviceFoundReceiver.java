/*
 * Follows one Bluetooth discovery run for the open printer dialog. While the run lasts, the
 * discovery button is disabled and the spinner is shown. Each newly found device is added to the
 * dialog's device list. When the run finishes, the UI is restored and the receiver unregisters
 * itself. It reaches every widget and list through the DiscoverClickListener it was built with,
 * which holds the PrintDialogShowListener of the dialog.
 */
package app.printer;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;

class DeviceFoundReceiver extends BroadcastReceiver {
    final DiscoverClickListener clickListener;

    DeviceFoundReceiver(DiscoverClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            if ("android.bluetooth.adapter.action.DISCOVERY_STARTED"
                    .equals(intent.getAction())) {
                this.clickListener.button.setEnabled(false);
                this.clickListener.showListener.fragment.progressBar.setVisibility(View.VISIBLE);
            } else if ("android.bluetooth.device.action.FOUND"
                    .equals(intent.getAction())) {
                BluetoothDevice foundDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Devices already listed, compared by address, are skipped, so a device reported
                // several times or already paired appears once.
                if (foundDevice != null
                        && !this.clickListener.showListener.fragment.isDeviceListed(this.clickListener.showListener.pairedDevices, foundDevice.getAddress())) {
                    this.clickListener.showListener.fragment.deviceLayout.setEnabled(true);
                    // pairedDevices and deviceNames are parallel lists: the same index must
                    // describe the same device in both, because a selection's position picks from
                    // pairedDevices.
                    this.clickListener.showListener.pairedDevices.add(foundDevice);
                    this.clickListener.showListener.deviceNames.add(foundDevice.getName() != null
                            ? foundDevice.getName()
                            : foundDevice.getAddress());
                    // A new adapter over the grown name list makes the drop-down show the added
                    // entry.
                    this.clickListener.showListener.deviceInput.setAdapter(new ArrayAdapter<>(this.clickListener.showListener.fragment.activity, android.R.layout.simple_spinner_dropdown_item, this.clickListener.showListener.deviceNames));
                    if (!this.clickListener.showListener.deviceNames.isEmpty()) {
                        // The drop-down height is half the dialog view's height, rounded to two
                        // decimals and then truncated to int. A view 801 tall gives 400.5, kept as
                        // 400.50, then 400.
                        this.clickListener.showListener.deviceInput.setDropDownHeight((int)
                                new BigDecimal(String.valueOf((float) this.clickListener.showListener.view.getHeight() / 2.0))
                                        .setScale(2, RoundingMode.HALF_UP)
                                        .doubleValue());
                    }
                }
            } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED"
                    .equals(intent.getAction())) {
                this.clickListener.showListener.fragment.progressBar.setVisibility(View.GONE);
                this.clickListener.button.setEnabled(true);
                // This ends the receiver's life; each tap on the discovery button registers a
                // fresh one.
                this.clickListener.showListener.fragment.activity.unregisterReceiver(this);
            }
        }
    }
}
