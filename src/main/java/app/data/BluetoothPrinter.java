package app.data;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A thermal receipt printer over Bluetooth: finds the paired devices, opens an RFCOMM (serial port
 * profile) socket on a worker thread and formats text for 58 mm (32 columns) and 80 mm (48 columns)
 * paper. Results come back through PrinterListener, the connection ones on the worker thread.
 */
@SuppressLint("MissingPermission")
public class BluetoothPrinter {
    /**
     * Well-known Serial Port Profile UUID; the printer must offer this service for the RFCOMM
     * connect to succeed.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Null on hardware without Bluetooth, which connect and getPairedDevices check; connectDevice
     * expects a non-null adapter.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private PrinterListener listener;
    private BluetoothSocket socket;
    /**
     * Holds the socket while connect() blocks, so release can close it from another thread.
     */
    private BluetoothSocket pendingSocket;

    public interface PrinterListener {
        void onAdapterReady(BluetoothAdapter adapter);

        void onNoDeviceFound();

        void onBluetoothOff();

        void onPermissionRequired();

        void onReconnectRequired();

        void onConnected(BluetoothSocket socket);

        void onConnectFailed(BluetoothDevice device, IOException e);

        void onDisconnected();
    }

    // ESC/POS commands
    public static class Commands {
        public static final byte[] RESET = {0x1B, 0x40};
        public static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
        public static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};
        public static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    }

    public void setPrinterListener(PrinterListener listener) {
        this.listener = listener;
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    /**
     * Checks, in order: a Bluetooth adapter, the connect permission (Android 12+), Bluetooth on,
     * at least one paired device; the first that fails is reported, else onAdapterReady.
     */
    public void connect(Activity activity) {
        // The listener must be set first; every branch calls it.
        if (adapter == null) {
            listener.onNoDeviceFound();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionRequired();
        } else if (!adapter.isEnabled()) {
            listener.onBluetoothOff();
        } else if (getPairedDevices().isEmpty()) {
            listener.onNoDeviceFound();
        } else {
            listener.onAdapterReady(adapter);
        }
    }

    public ArrayList<BluetoothDevice> getPairedDevices() {
        return adapter == null ? new ArrayList<>() : new ArrayList<>(adapter.getBondedDevices());
    }

    /**
     * Opens the socket off the UI thread. Bluetooth switched off in the meantime asks for a new
     * connect instead.
     */
    public void connectDevice(BluetoothDevice device) {
        if (!adapter.isEnabled()) {
            listener.onReconnectRequired();
            return;
        }
        new Thread(() -> {
            BluetoothSocket newSocket = null;
            try {
                newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                pendingSocket = newSocket;
                // A running discovery slows an RFCOMM connect, so it is stopped first.
                adapter.cancelDiscovery();
                // Blocks until connected; a close from release makes it throw, which lands in the
                // catch below.
                newSocket.connect();
                pendingSocket = null;
                socket = newSocket;
                listener.onConnected(newSocket);
            } catch (IOException e) {
                pendingSocket = null;
                // The failed socket is closed before reporting, so nothing stays open after
                // onConnectFailed.
                closeQuietly(newSocket);
                listener.onConnectFailed(device, e);
            }
        }).start();
    }

    public void disconnect() {
        closeQuietly(socket);
        // Also reports onDisconnected when no socket was open.
        socket = null;
        listener.onDisconnected();
    }

    /**
     * Ends a connection attempt still running; its failure is then reported as usual.
     */
    public void release() {
        closeQuietly(pendingSocket);
        pendingSocket = null;
    }

    private static void closeQuietly(BluetoothSocket bluetoothSocket) {
        if (bluetoothSocket == null) return;
        try {
            bluetoothSocket.close();
        } catch (IOException ignored) {
        }
    }

    public static String formatLine58(String text) {
        return wrap(text, 32, false);
    }

    public static String formatLine80(String text, boolean center) {
        return wrap(text, 48, center);
    }

    public static String formatRow58(String label, String value) {
        return row(label, value, 32);
    }

    public static String formatRow80(String label, String value) {
        return row(label, value, 48);
    }

    // Breaks the text into lines of at most `width` characters, at spaces where it can
    private static String wrap(String text, int width, boolean center) {
        StringBuilder out = new StringBuilder();
        // The -1 limit keeps empty paragraphs, trailing ones included, so each blank line in the
        // input stays a blank line in the output.
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph.trim();
            do {
                int end = rest.length();
                if (end > width) {
                    // Searching back from index width lets a space exactly at the limit end the
                    // line. With no space, a word is cut hard: a 40-character word at width 32
                    // becomes 32 plus 8.
                    int space = rest.lastIndexOf(' ', width);
                    end = space > 0 ? space : width;
                }
                String line = rest.substring(0, end).trim();
                rest = rest.substring(end).trim();
                if (out.length() > 0) out.append('\n');
                // Only left padding is added: width 48 and a 10-character line give 19 spaces.
                if (center) out.append(TextUtil.repeat(" ", (width - line.length()) / 2));
                out.append(line);
            } while (!rest.isEmpty());
        }
        return out.toString();
    }

    // Label on the left, value on the right; a value that does not fit goes on its own line
    private static String row(String label, String value, int width) {
        // Example: width 32, label 10 and value 8 characters give 14 spaces between them.
        int gap = width - label.length() - value.length();
        if (gap >= 1) {
            return label + TextUtil.repeat(" ", gap) + value + "\n";
        }
        // The value is right-aligned on the next line; one longer than width is printed whole with
        // no padding.
        return wrap(label, width, false) + "\n" + TextUtil.repeat(" ", Math.max(0, width - value.length())) + value + "\n";
    }
}
