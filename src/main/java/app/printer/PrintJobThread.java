/*
 * Sends one receipt to the connected Bluetooth printer on a background thread. It writes text
 * lines and printer command bytes straight to the fragment's socket stream. It reads the transfer,
 * the server print data and the preferences through the PrintDialogShowListener it holds. Header,
 * footer, fee and paper size come in from saveAndPrint. The logo fallback and the error handling
 * touch the UI, so they are posted back to the activity's UI thread.
 */
package app.printer;

import app.data.BitmapUtil;
import app.data.BluetoothPrinter;
import app.data.ToastUtil;

import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;

class PrintJobThread extends Thread {
    /**
     * Paper size as the dialog text; it decides the logo padding.
     */
    final String size;
    final String header;
    /**
     * Either 58 or 80; it picks the 58mm or 80mm line formatters and the cut length of single-cell
     * rows.
     */
    final int sizeValue;
    /**
     * The transfer's fee plus the extra cost the user typed.
     */
    final long fee;
    final String footer;
    final PrintDialogShowListener showListener;

    PrintJobThread(PrintDialogShowListener showListener,
                   String size, String header, int sizeValue, long fee, String footer) {
        super();
        this.showListener = showListener;
        this.size = size;
        this.header = header;
        this.sizeValue = sizeValue;
        this.fee = fee;
        this.footer = footer;
    }

    /**
     * Runs on the UI thread after a logo write fails. It removes the logo preferences, so later
     * receipts print without a logo, and tells the user.
     */
    private void clearLogoPreference() {
        this.showListener.fragment.session.getPrefs().edit().remove("print_logo")
                .remove("logo")
                .remove("print_use_logo")
                .apply();
        ToastUtil.makeToast(this.showListener.fragment.activity,
                "Logo tidak dapat dicetak!",
                Toast.LENGTH_SHORT,
                ToastUtil.TYPE_INFO).show();
    }

    /**
     * Runs on the UI thread after a failed job. It drops the current connection and starts a new
     * connect, so the next attempt gets a fresh socket. Then it shows the exception message.
     */
    private void onPrintError(Exception e) {
        this.showListener.fragment.printer.disconnect();
        this.showListener.fragment.printer.release();
        this.showListener.fragment.printer.connect(this.showListener.fragment.activity);
        ToastUtil.makeToast(this.showListener.fragment.activity,
                e.getMessage(),
                Toast.LENGTH_SHORT,
                ToastUtil.TYPE_INFO).show();
    }

    @Override
    public void run() {
        try {
            OutputStream outputStream = this.showListener.fragment.socket.getOutputStream();
            if (this.showListener.fragment.session.getPrefs().getBoolean("print_use_logo", false)) {
                // The logo prints only when the preference is set and the session supplies a
                // bitmap; a null bitmap skips it silently.
                Bitmap logoBitmap = this.showListener.fragment.session.getLogo(1);
                if (logoBitmap != null) {
                    // BitmapUtil.padRight gets 66 on 58mm paper and 163 otherwise; only 58mm paper
                    // also goes through padBottom with 20.
                    logoBitmap = BitmapUtil.padRight(
                            logoBitmap,
                            this.size.equals("58mm") ? 66 : 163);
                    if (this.size.equals("58mm")) {
                        logoBitmap = BitmapUtil.padBottom(logoBitmap, 20);
                    }
                    try {
                        outputStream.write(BitmapUtil.toRasterBytes(logoBitmap));
                    } catch (Exception e) {
                        this.showListener.fragment.activity.runOnUiThread(
                                PrintJobThread.this::clearLogoPreference);
                    }
                }
            }
            // RESET after the logo returns the printer to its default mode before any text.
            outputStream.write(BluetoothPrinter.Commands.RESET);
            outputStream.write("\n".getBytes());
            String txt;
            // An empty custom header falls back to the saved user_name in capitals.
            if (this.header.isEmpty()) {
                txt = this.sizeValue == 58
                        ? BluetoothPrinter.formatLine58(this.showListener.fragment.session
                        .getPrefs().getString("user_name", "")
                        .toUpperCase())
                        : BluetoothPrinter.formatLine80(this.showListener.fragment.session
                        .getPrefs().getString("user_name", "")
                        .toUpperCase(), false);
            } else {
                txt = this.sizeValue == 58
                        ? BluetoothPrinter.formatLine58(this.header)
                        : BluetoothPrinter.formatLine80(this.header, false);
            }
            outputStream.write(txt.getBytes());
            outputStream.write("\n".getBytes());
            txt = this.sizeValue == 58
                    ? BluetoothPrinter.formatLine58(this.showListener.fragment.selectedTransfer.getDate())
                    : BluetoothPrinter.formatLine80(this.showListener.fragment.selectedTransfer.getDate(), false);
            outputStream.write(txt.getBytes());
            outputStream.write("\n\n".getBytes());
            // The server header prints bold and centred; the RESET after it clears both for the
            // body rows.
            outputStream.write(BluetoothPrinter.Commands.BOLD_ON);
            outputStream.write(BluetoothPrinter.Commands.ALIGN_CENTER);
            txt = this.sizeValue == 58
                    ? BluetoothPrinter.formatLine58(this.showListener.fragment.printData.getString("header"))
                    : BluetoothPrinter.formatLine80(this.showListener.fragment.printData.getString("header"), true);
            outputStream.write(txt.getBytes());
            outputStream.write(BluetoothPrinter.Commands.BOLD_OFF);
            outputStream.write("\n\n".getBytes());
            outputStream.write(BluetoothPrinter.Commands.RESET);
            JSONArray rows = this.showListener.fragment.printData.getJSONArray("body");
            for (int i = 0; i < rows.length(); i++) {
                // A row without exactly two cells prints its first cell as one line, cut to the
                // limit. A 50-character text on 58mm paper keeps 32.
                if (rows.getJSONArray(i).length() != 2) {
                    String rowText = rows.getJSONArray(i).getString(0);
                    // Single-cell rows are cut to the paper width: 32 chars on 58mm, 44 otherwise
                    int limit = this.sizeValue == 58 ? 32 : 44;
                    int maxLength = rowText.length() > limit ? limit : rowText.length();
                    txt = this.sizeValue == 58
                            ? BluetoothPrinter.formatLine58(
                            rows.getJSONArray(i).getString(0).substring(0, maxLength))
                            : BluetoothPrinter.formatLine80(
                            rows.getJSONArray(i).getString(0).substring(0, maxLength),
                            false);
                    outputStream.write(txt.getBytes());
                    outputStream.write("\n".getBytes());
                } else {
                    // Placeholders inside the value become formatted amounts. With an amount of
                    // 100000 and a fee of 6500, {TOTAL_AMOUNT} becomes the formatted 106500. The
                    // order of the replaces does not matter, since "{AMOUNT}" is not a substring
                    // of "{TOTAL_AMOUNT}".
                    String rowValue = rows.getJSONArray(i).getString(1)
                            .replace("{FEE}", this.showListener.fragment.session.formatCurrency(this.fee))
                            .replace("{AMOUNT}", this.showListener.fragment.session.formatCurrency(this.showListener.fragment.selectedTransfer.getAmount()))
                            .replace("{TOTAL_AMOUNT}", this.showListener.fragment.session.formatCurrency(this.showListener.fragment.selectedTransfer.getAmount() + this.fee));
                    txt = this.sizeValue == 58
                            ? BluetoothPrinter.formatRow58(rows.getJSONArray(i).getString(0), rowValue)
                            : BluetoothPrinter.formatRow80(rows.getJSONArray(i).getString(0), rowValue);
                    outputStream.write(txt.getBytes());
                }
            }
            outputStream.write("\n".getBytes());
            // Bold stays on through both footers and is cleared only by the final RESET.
            outputStream.write(BluetoothPrinter.Commands.BOLD_ON);
            txt = this.sizeValue == 58
                    ? BluetoothPrinter.formatLine58(this.showListener.fragment.printData.getString("footer"))
                    : BluetoothPrinter.formatLine80(this.showListener.fragment.printData.getString("footer"), true);
            outputStream.write(txt.getBytes());
            outputStream.write("\n\n".getBytes());
            if (!this.footer.isEmpty()) {
                txt = this.sizeValue == 58
                        ? BluetoothPrinter.formatLine58(this.footer)
                        : BluetoothPrinter.formatLine80(this.footer, true);
                outputStream.write(txt.getBytes());
                outputStream.write("\n\n".getBytes());
            }
            // The dash line and blank lines mark the end of the receipt.
            outputStream.write("-----".getBytes());
            outputStream.write("\n\n".getBytes());
            outputStream.write(BluetoothPrinter.Commands.RESET);
        } catch (IOException | JSONException e) {
            this.showListener.fragment.activity.runOnUiThread(() -> PrintJobThread.this.onPrintError(e));
        }
    }
}
