/*
 * Starts a Bluetooth scan when the dialog's discovery button is tapped, and registers a
 * DeviceFoundReceiver that feeds found devices into the open print dialog.
 */
package app.printer;

import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

class DiscoverClickListener implements View.OnClickListener {
    final PrintDialogShowListener showListener;
    final Button button;

    DiscoverClickListener(PrintDialogShowListener showListener, Button button) {
        this.showListener = showListener;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        DeviceFoundReceiver deviceFoundReceiver = new DeviceFoundReceiver(this);
        IntentFilter deviceFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
        deviceFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        deviceFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        // Registering before discovery starts lets the receiver see the DISCOVERY_STARTED
        // broadcast.
        this.showListener.fragment.activity.registerReceiver(deviceFoundReceiver, deviceFilter);
        // A scan already running is cancelled so that a new one can start.
        if (this.showListener.fragment.printer.getAdapter().isDiscovering()) {
            this.showListener.fragment.printer.getAdapter().cancelDiscovery();
        }
        this.showListener.fragment.printer.getAdapter().startDiscovery();
    }
}
