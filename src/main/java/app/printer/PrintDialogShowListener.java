/*
 * Finishes setting up the printer-selection dialog once it is shown, when its buttons exist. It
 * turns a tap on the print button into saved preferences plus a background print job. The fields
 * hold the dialog's widgets and the two parallel device lists. DiscoverClickListener and
 * DeviceFoundReceiver read and grow those lists through this object. The print button is stored on
 * the fragment, so the printer listener there can enable it when a socket connects.
 */
package app.printer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

class PrintDialogShowListener implements DialogInterface.OnShowListener {
    final SendMoneyFragment fragment;
    final ArrayList deviceNames;
    final AutoCompleteTextView deviceInput;
    final View view;
    final AlertDialog deviceDialog;
    final ArrayList pairedDevices;
    final AutoCompleteTextView sizeSelect;
    final TextInputEditText headerInput;
    final TextInputEditText footerInput;
    final TextInputEditText costInput;

    PrintDialogShowListener(SendMoneyFragment fragment, ArrayList arrayList, AutoCompleteTextView deviceInput, View view, AlertDialog deviceDialog, ArrayList arrayList2, AutoCompleteTextView sizeSelect, TextInputEditText headerInput, TextInputEditText footerInput, TextInputEditText costInput) {
        this.fragment = fragment;
        this.deviceNames = arrayList;
        this.deviceInput = deviceInput;
        this.view = view;
        this.deviceDialog = deviceDialog;
        this.pairedDevices = arrayList2;
        this.sizeSelect = sizeSelect;
        this.headerInput = headerInput;
        this.footerInput = footerInput;
        this.costInput = costInput;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // With more than three devices, the drop-down is as tall as the whole dialog view, rounded
        // to two decimals and truncated to int.
        if (this.deviceNames.size() > 3) {
            this.deviceInput.setDropDownHeight((int) new BigDecimal(String.valueOf((double) (float) this.view.getHeight()))
                    .setScale(2, RoundingMode.HALF_UP).doubleValue());
        }
        // A listener set on the button itself replaces the dialog's own click handling, so a tap
        // here starts discovery and does not close the dialog.
        Button discoveryButton = this.deviceDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        discoveryButton.setOnClickListener(new DiscoverClickListener(this, discoveryButton));
        this.fragment.printButton = this.deviceDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Printing stays disabled until a socket exists; the fragment's onConnected callback
        // enables it.
        if (this.fragment.socket == null) {
            this.fragment.printButton.setEnabled(false);
        }
        // Because this replaces the dialog's handler, the dialog does not close by itself;
        // saveAndPrint dismisses it explicitly.
        this.fragment.printButton.setOnClickListener(view -> {
            PrintDialogShowListener printDialogShowListener = this;
            saveAndPrint(printDialogShowListener.deviceDialog, printDialogShowListener.sizeSelect,
                    printDialogShowListener.headerInput,
                    printDialogShowListener.footerInput,
                    printDialogShowListener.costInput, view);
        });
    }

    private void saveAndPrint(AlertDialog dialog, AutoCompleteTextView sizeSelect, TextInputEditText headerInput, TextInputEditText footerInput, TextInputEditText costInput, View view) {
        long currentFee;
        dialog.dismiss();
        String selectedSize = sizeSelect.getText().toString();
        // Any size text other than exactly "58mm" is printed with the 80 mm formatters.
        int sizeValue = selectedSize.equals("58mm") ? 58 : 80;
        this.fragment.session.getPrefs().edit().putString("print_size", selectedSize).apply();
        String headerValue;
        if (headerInput.getText() == null || headerInput.getText().toString().isEmpty()) {
            headerValue = "";
        } else {
            // The header is cut to 180 characters before it is saved and printed, so 200 typed
            // characters keep the first 180.
            String rawValue = headerInput.getText().length() > 180
                    ? headerInput.getText().toString().substring(0, 180)
                    : headerInput.getText().toString();
            if (!rawValue.isEmpty()) {
                this.fragment.session.getPrefs().edit().putString("print_header", rawValue).apply();
            } else {
                this.fragment.session.getPrefs().edit().remove("print_header").apply();
            }
            headerValue = rawValue;
        }
        String footerValue;
        if (footerInput.getText() == null || footerInput.getText().toString().isEmpty()) {
            footerValue = "";
        } else {
            // The footer is cut to 360 characters.
            String rawValue = footerInput.getText().length() > 360
                    ? footerInput.getText().toString().substring(0, 360)
                    : footerInput.getText().toString();
            if (!rawValue.isEmpty()) {
                this.fragment.session.getPrefs().edit().putString("print_footer", rawValue).apply();
            } else {
                this.fragment.session.getPrefs().edit().remove("print_footer").apply();
            }
            footerValue = rawValue;
        }
        // The cost field holds grouped digits such as "2.500". Stripping non-digits gives 2500,
        // which is added to the transfer's own fee and saved as the default for next time. An
        // empty field uses the transfer fee alone.
        if (costInput.getText() == null || costInput.getText().toString().replaceAll("[^\\d]", "").isEmpty()) {
            currentFee = this.fragment.selectedTransfer.getFee();
        } else {
            long parsedFee = Long.parseLong(costInput.getText()
                    .toString()
                    .replaceAll("[^\\d]", ""));
            currentFee = this.fragment.selectedTransfer.getFee() + parsedFee;
            this.fragment.session.getPrefs().edit().putLong("send_money_fee", parsedFee).apply();
        }
        // Without a socket, the dialog just closes and nothing is printed.
        if (this.fragment.socket != null) {
            new PrintJobThread(this, selectedSize, headerValue, sizeValue, currentFee, footerValue).start();
        }
    }
}
