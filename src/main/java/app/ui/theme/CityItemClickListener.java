/*
 * Item click handler for the shipping-address form. It holds the activity, the city and
 * postal-code inputs and two lists, and passes them with each click to the static
 * ShippingAddressActivity.onProvinceItemClick. It keeps no state of its own beyond these
 * references.
 */
package app.ui.theme;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.w38s.ShippingAddressActivity;

import java.util.ArrayList;

public class CityItemClickListener implements AdapterView.OnItemClickListener {
    final ShippingAddressActivity activity;
    final AutoCompleteTextView cityInput;
    final TextInputEditText postalCodeInput;
    final ArrayList cityItems;
    final ArrayList categories;

    public CityItemClickListener(ShippingAddressActivity activity, AutoCompleteTextView cityInput, TextInputEditText postalCodeInput, ArrayList cityItems, ArrayList categories) {
        this.activity = activity;
        this.cityInput = cityInput;
        this.postalCodeInput = postalCodeInput;
        this.cityItems = cityItems;
        this.categories = categories;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every click argument is passed on unchanged, so the static handler decides what the
        // selected position means.
        ShippingAddressActivity.onProvinceItemClick(activity, cityInput, postalCodeInput, cityItems, categories, parent, view, position, id);
    }
}
