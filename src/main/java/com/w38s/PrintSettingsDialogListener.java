/*
 * Wires up the print settings dialog once it is shown, and saves the dialog's values when the
 * print button is pressed. On show, it caps the printer dropdown height, attaches the Bluetooth
 * scan handler to the neutral button and holds the positive button back while the activity has no
 * printer socket. Saving dismisses the dialog, applies an optional new selling price, stores size,
 * header and footer in the app's preferences, and then starts printing on the activity. Its fields
 * are shared with the scan listener and receiver, which add found devices to the same lists and
 * dropdown.
 */
package com.w38s;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Objects;

class PrintSettingsDialogListener implements DialogInterface.OnShowListener
{
    final TransactionDetailsActivity activity;
    final ArrayList deviceNames;
    final AutoCompleteTextView spinner;
    final View anchorView;
    final AlertDialog dialog;
    final ArrayList devices;
    final TextInputEditText amountField;
    final MaterialCheckBox printCheckBox;
    final AutoCompleteTextView sizeSpinner;
    final TextInputEditText headerField;
    final TextInputEditText footerField;

    /**
     * Header and footer only overwrite their stored values when the field is non-empty, so leaving
     * one blank keeps the earlier text; print size is written every time, even when empty.
     */
    private void savePrintSettings(final AlertDialog dialog, final TextInputEditText amountField, final MaterialCheckBox printCheckBox, final AutoCompleteTextView sizeSpinner, final TextInputEditText headerField, final TextInputEditText footerField, final View v) {
        dialog.dismiss();

        // Keeps only digits, so an entry of 15.000 becomes "15000" and parses to 15000; a digit
        // run too long for a long makes Long.parseLong throw.
        final String number = Objects.requireNonNull(amountField.getText()).toString().replaceAll("\\D", "");

        if (amountField.getText() != null && !amountField.getText().toString().isEmpty() && !number.isEmpty()) {
            final long amount = Long.parseLong(number);

            if (printCheckBox.isChecked()) {
                // Runs before setHargaJual so the call receives the price still stored on the
                // transaction alongside the new amount.
                this.activity.updateSellingPrice(amount, this.activity.transaction.getHargaJual(), "lunas", "print");
            }

            this.activity.transaction.setHargaJual(amount);

            if (this.activity.itemAdapter != null) {
                this.activity.itemAdapter.setPriceText(this.activity.appSession.formatCurrency(this.activity.transaction.getHargaJual()));
            }
        }

        final String printSize = sizeSpinner.getText().toString();
        this.activity.appSession.getPrefs().edit().putString("print_size", printSize).apply();

        if (headerField.getText() != null && !headerField.getText().toString().isEmpty()) {
            // The header is cut to its first 180 characters, so 200 typed characters store 180;
            // the footer below gets a 360-character limit.
            final String headerText = (headerField.getText().length() > 180) ? headerField.getText().toString().substring(0, 180) : headerField.getText().toString();

            if (!headerText.isEmpty()) {
                this.activity.appSession.getPrefs().edit().putString("print_header", headerText).apply();
            } else {
                this.activity.appSession.getPrefs().edit().remove("print_header").apply();
            }
        }

        if (footerField.getText() != null && !footerField.getText().toString().isEmpty()) {
            final String footerText = (footerField.getText().length() > 360) ? footerField.getText().toString().substring(0, 360) : footerField.getText().toString();

            if (!footerText.isEmpty()) {
                this.activity.appSession.getPrefs().edit().putString("print_footer", footerText).apply();
            } else {
                this.activity.appSession.getPrefs().edit().remove("print_footer").apply();
            }
        }

        // Called last, after every setting above has been applied.
        this.activity.printReceiptAsync();
    }

    PrintSettingsDialogListener(TransactionDetailsActivity activity, ArrayList deviceNames, AutoCompleteTextView spinner, View anchorView, AlertDialog dialog, ArrayList devices, TextInputEditText amountField, MaterialCheckBox printCheckBox, AutoCompleteTextView sizeSpinner, TextInputEditText headerField, TextInputEditText footerField) {
        this.activity = activity;
        this.deviceNames = deviceNames;
        this.spinner = spinner;
        this.anchorView = anchorView;
        this.dialog = dialog;
        this.devices = devices;
        this.amountField = amountField;
        this.printCheckBox = printCheckBox;
        this.sizeSpinner = sizeSpinner;
        this.headerField = headerField;
        this.footerField = footerField;
    }

    @Override
    public void onShow(final DialogInterface v) {
        // The cap applies only when more than three printers are listed; for an anchor height of
        // 501 pixels the dropdown gets 501 / 2 = 250.5, rounded to 250.50, then cut to 250 by the
        // int cast.
        if (this.deviceNames.size() > 3) {
            // Limit the dropdown to half of the anchor view's height
            this.spinner.setDropDownHeight((int) new BigDecimal(String.valueOf((float) this.anchorView.getHeight() / 2.0)).setScale(2, RoundingMode.HALF_UP).doubleValue());
        }

        final Button discoveryButton = this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // Setting the listener on the button itself replaces the dialog's default handling, so
        // pressing scan does not close the dialog.
        discoveryButton.setOnClickListener(new DiscoveryButtonListener(this, discoveryButton));

        this.activity.printButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Print stays disabled while the activity has no printer socket; the button is kept on the
        // activity so it can be reached there.
        if (this.activity.printerSocket == null) {
            this.activity.printButton.setEnabled(false);
        }

        this.activity.printButton.setOnClickListener(v2 -> PrintSettingsDialogListener.this.savePrintSettings(dialog, PrintSettingsDialogListener.this.amountField, PrintSettingsDialogListener.this.printCheckBox, PrintSettingsDialogListener.this.sizeSpinner, PrintSettingsDialogListener.this.headerField, PrintSettingsDialogListener.this.footerField, v2));
    }
}
