/*
 * Save click handler. It captures the activity, the six address inputs and a list when it is
 * built, and on each click hands them, with the clicked view, to
 * ShippingAddressActivity.onSaveClick. Reading, checking and storing the form happens in that
 * method, not here.
 */
package app.ui.theme;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.w38s.ShippingAddressActivity;

import java.util.ArrayList;

public class SaveClickListener implements View.OnClickListener {
    final ShippingAddressActivity activity;
    final TextInputEditText nameInput;
    final TextInputEditText phoneInput;
    final AutoCompleteTextView provinceInput;
    final AutoCompleteTextView cityInput;
    final TextInputEditText postalCodeInput;
    final TextInputEditText addressInput;
    /**
     * This is the same list reference given at construction, so changes made to it elsewhere are
     * visible at click time.
     */
    final ArrayList categories;

    public SaveClickListener(ShippingAddressActivity activity, TextInputEditText nameInput, TextInputEditText phoneInput, AutoCompleteTextView provinceInput, AutoCompleteTextView cityInput, TextInputEditText postalCodeInput, TextInputEditText addressInput, ArrayList categories) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.phoneInput = phoneInput;
        this.provinceInput = provinceInput;
        this.cityInput = cityInput;
        this.postalCodeInput = postalCodeInput;
        this.addressInput = addressInput;
        this.categories = categories;
    }

    @Override
    public void onClick(View view) {
        // The views are passed rather than their text, so whatever the handler reads reflects the
        // form as it is when the click happens.
        ShippingAddressActivity.onSaveClick(activity, nameInput, phoneInput, provinceInput, cityInput, postalCodeInput, addressInput, categories, view);
    }
}
