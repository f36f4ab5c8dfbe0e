/*
 * Shows the saved shipping addresses from the SQLite table shipping_address and edits that table.
 * onCreate counts the rows: with none it shows the no_address placeholder and leaves adapter null,
 * otherwise it loads them newest first into an AddressAdapter with swipe-to-delete. New addresses
 * come from a bottom-sheet form in which picking a province fills the city dropdown, and saving
 * validates, inserts, then either appends to the list or restarts the activity. Deletes from a
 * swipe or the row menu remove the row at once and reach the database only when the undo snackbar
 * closes, coordinated through pendingDeleteId. The options menu clears every row or shows a help
 * dialog.
 */
package com.w38s;

import app.config.Region;
import app.config.City;
import app.config.ShippingAddress;

import app.data.DatabaseHelper;
import app.data.SwipeDecorator;
import app.data.ToastUtil;

import app.dialog.DialogBuilder;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.ui.theme.CityItemClickListener;
import app.ui.theme.SaveClickListener;

public class ShippingAddressActivity extends BaseActivity {
    /**
     * Position in appUtils.getRegionals() of the last picked province; saveAddress reads the
     * province id and city from this list by this index.
     */
    private int selectedProvinceIndex;
    /**
     * Position of the picked city within the chosen province's items; populateCities sets it to -1
     * and onCityItemClick to the tapped position, and saveAddress refuses a negative value, so a
     * city must be picked from the dropdown after each province change.
     */
    private int selectedCityIndex;

    /**
     * Id of the address whose row has left the list but whose database row still waits for the
     * undo snackbar to close; 0 means no delete is pending. Both the swipe path and the row-menu
     * path set and read it.
     */
    int pendingDeleteId ;
    /**
     * Stays null when the table was empty in onCreate; saveAddress uses that to choose between
     * appending to the list and restarting the activity.
     */
    AddressAdapter adapter;

    /**
     * Public static entry for the province dropdown's item listener, forwarding to the private
     * populateCities.
     */
    public static void onProvinceItemClick(ShippingAddressActivity activity, AutoCompleteTextView cityInput, TextInputEditText postalCodeInput, ArrayList cityItems, ArrayList categories, AdapterView parent, View view, int position, long id) {
        activity.populateCities(cityInput, postalCodeInput, cityItems, categories, parent, view, position, id);
    }

    /**
     * Public static entry for the save button's listener, forwarding to the private saveAddress.
     */
    public static void onSaveClick(ShippingAddressActivity activity, TextInputEditText nameInput, TextInputEditText phoneInput, AutoCompleteTextView provinceInput, AutoCompleteTextView cityInput, TextInputEditText postalCodeInput, TextInputEditText addressInput, ArrayList categories, View view) {
        activity.saveAddress(nameInput, phoneInput, provinceInput, cityInput, postalCodeInput, addressInput, categories, view);
    }


    /**
     * Builds the add-address form in a bottom sheet. The province dropdown lists the names from
     * appUtils.getRegionals() in that list's order, so a dropdown position is also an index into
     * categories, which populateCities and saveAddress rely on.
     */
    private void showAddAddressSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(context);
        View sheetView = View.inflate(context, R.layout.inc_add_address, null);

        TextInputEditText nameInput = sheetView.findViewById(R.id.name);
        TextInputEditText phoneInput = sheetView.findViewById(R.id.phone);
        AutoCompleteTextView provinceInput = sheetView.findViewById(R.id.provincia);
        AutoCompleteTextView cityInput = sheetView.findViewById(R.id.localidad);
        TextInputEditText postalCodeInput = sheetView.findViewById(R.id.cp);
        TextInputEditText addressInput = sheetView.findViewById(R.id.direccion);

        ArrayList categories = appUtils.getRegionals();
        ArrayList provinceItems = new ArrayList<>();
        // One city-name list object, shared with the province listener; populateCities clears and
        // refills this same object on each province pick.
        ArrayList cityItems = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            provinceItems.add(((Region) categories.get(i)).getName());
        }

        provinceInput.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, provinceItems));
        provinceInput.setOnItemClickListener(new CityItemClickListener(this, cityInput, postalCodeInput, cityItems, categories));

        // Picking a city records its position and clears the postal code.
        cityInput.setOnItemClickListener((parent, view, position, id) -> onCityItemClick(postalCodeInput, parent, view, position, id));

        SaveClickListener saveClickListener = new SaveClickListener(this, nameInput, phoneInput, provinceInput, cityInput, postalCodeInput, addressInput, categories);
        sheetView.findViewById(R.id.save).setOnClickListener(saveClickListener);

        sheet.setContentView(sheetView);
        // setupSheet runs once the sheet is shown, reading the form's height and wiring its
        // dismiss button.
        sheet.setOnShowListener(dialogInterface -> setupSheet(sheetView, dialogInterface));

        sheet.show();
    }

    /**
     * Lets the user swipe an address row left or right to remove it, with the same deferred delete
     * and undo as the row menu.
     */
    private void attachSwipeToDelete(RecyclerView recyclerView) {
        // Drag flags 0 turn off dragging; only horizontal swipes are handled.
        ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            // Undo: clearing pendingDeleteId makes the coming dismissal skip the database delete,
            // and the address goes back at the index it was swiped from.
            private void restoreItem(int adapterPosition, ShippingAddress address, View v) {
                pendingDeleteId = 0;
                adapter.insertAt(adapterPosition, address);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int adapterPosition = viewHolder.getAdapterPosition();
                // The address is read before removeAt, since afterwards that index holds the next
                // row.
                ShippingAddress deletedAddress = adapter.getAddress(adapterPosition);
                adapter.removeAt(adapterPosition);
                Snackbar snackbar = Snackbar.make(viewHolder.itemView, R.string.msg_deleted, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.undo, view -> restoreItem(adapterPosition, deletedAddress, view));
                // onShown marks the address for deletion and onDismissed performs it, so the table
                // keeps the row while the snackbar, and with it the undo action, is on screen.
                snackbar.addCallback(new BaseTransientBottomBar.BaseCallback() {
                    public void commitDeletion(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        // Skipped when undo has reset the id to 0.
                        if (pendingDeleteId != 0) {
                            try (SQLiteOpenHelper db = new DatabaseHelper(context)) {
                                SQLiteDatabase database = db.getReadableDatabase();
                                database.delete("shipping_address", "id=" + pendingDeleteId, null);
                                // If that was the last row, the empty-state placeholder is shown
                                // again.
                                if (DatabaseUtils.queryNumEntries(database, "shipping_address") == 0) {
                                    findViewById(R.id.no_address).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    public void markPendingDelete(Snackbar transientBottomBar) {
                        super.onShown(transientBottomBar);
                        pendingDeleteId = deletedAddress.getId();
                    }

                    @Override
                    public void onDismissed(Object transientBottomBar, int event) {
                        commitDeletion((Snackbar) transientBottomBar, event);
                    }

                    @Override
                    public void onShown(Object transientBottomBar) {
                        markPendingDelete((Snackbar) transientBottomBar);
                    }
                });
                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.show();
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder tvh) {
                // Reordering is not supported, so no move is accepted.
                return false;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder vh, float dx, float dy, int actionState, boolean curr) {
                // Paints an error-colored background with a delete icon behind the row as it
                // slides; the super call then moves the row itself.
                new SwipeDecorator.Builder(context, c, rv, vh, dx, dy, actionState, curr)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.error))
                        .setIconRes(R.drawable.ic_delete).build().draw();
                super.onChildDraw(c, rv, vh, dx, dy, actionState, curr);
            }
        };
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * Asks before clearing; only the positive button deletes anything.
     */
    private void showClearConfirmation() {
        new DialogBuilder(context)
                .setTitle(R.string.menu_clear)
                .setMessage(getString(R.string.q_clear_addresses))
                .setPositiveButton(R.string.first_yes, (dialog, which) -> clearAllAddresses(dialog, which))
                .setNeutralButton(R.string.goback, (dialog, which) -> onCancelClick(dialog, which))
                .show();
    }

    private void showInfoDialog() {
        new DialogBuilder(context)
                .setTitle(R.string.info)
                .setMessage(getString(R.string.help_address))
                .setPositiveButton(R.string.second_ok, (dialog, which) -> onInfoDismiss(dialog, which))
                .show();
    }

    private void populateCities(AutoCompleteTextView cityInput, TextInputEditText postalCodeInput, ArrayList cityItems, ArrayList categories, AdapterView parent, View view, int position, long id) {
        // Picking a province clears the previous city and postal code and rebuilds the city
        // dropdown from that province's items, so a city from another province can't stay
        // selected.
        cityInput.setText("");
        postalCodeInput.setText("");
        cityItems.clear();
        Region category = (Region) categories.get(position);
        selectedProvinceIndex = position;
        // -1 marks that no city of the new province has been picked yet.
        selectedCityIndex = -1;
        ArrayList cities = category.getItems();
        for (int i = 0; i < cities.size(); i++) {
            cityItems.add(((City) cities.get(i)).getName());
        }
        // A new adapter over the refilled list makes the dropdown show this province's cities.
        cityInput.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, cityItems));
    }

    private void onCityItemClick(TextInputEditText postalCodeInput, AdapterView parent, View view, int position, long id) {
        selectedCityIndex = position;
        postalCodeInput.setText("");
    }

    /**
     * Validates the form, then inserts a row into shipping_address and shows it. Every check runs
     * rather than stopping at the first failure, so all failing fields show their error together;
     * each cast expects the input's grandparent view to be its TextInputLayout.
     */
    private void saveAddress(TextInputEditText nameInput, TextInputEditText phoneInput, AutoCompleteTextView provinceInput, AutoCompleteTextView cityInput, TextInputEditText postalCodeInput, TextInputEditText addressInput, ArrayList categories, View view) {
        Editable editableName = nameInput.getText();
        Editable editablePhone = phoneInput.getText();
        String provinceName = provinceInput.getText().toString();
        String cityName = cityInput.getText().toString();
        Editable editablePostalCode = postalCodeInput.getText();
        Editable editableAddress = addressInput.getText();
        boolean hasError = false;

        if (editableName == null || editableName.length() == 0) {
            hasError = true;
            ((TextInputLayout) nameInput.getParent().getParent()).setError(getString(R.string.error_name));
        }

        if (editablePhone == null || editablePhone.length() == 0) {
            hasError = true;
            ((TextInputLayout) phoneInput.getParent().getParent()).setError(getString(R.string.error_phone));
        }

        if (provinceName.isEmpty()) {
            hasError = true;
            ((TextInputLayout) provinceInput.getParent().getParent()).setError(getString(R.string.error_provincia));
        }

        // A typed city name is not enough: selectedCityIndex must point at a city picked from the
        // dropdown.
        if (cityName.isEmpty() || selectedCityIndex < 0) {
            hasError = true;
            ((TextInputLayout) cityInput.getParent().getParent()).setError(getString(R.string.error_localidad));
        }

        // The postal code must be exactly 5 characters; 4 or 6 fail.
        if (editablePostalCode == null || editablePostalCode.length() != 5) {
            hasError = true;
            ((TextInputLayout) postalCodeInput.getParent().getParent()).setError(getString(R.string.error_cp));
        }

        if (editableAddress == null || editableAddress.length() == 0) {
            hasError = true;
            ((TextInputLayout) addressInput.getParent().getParent()).setError(getString(R.string.error_direccion));
        }

        if (!hasError) {
            String name = editableName.toString();
            String phone = editablePhone.toString();
            // Keeps only digits and dots, e.g. "+34 600-12" becomes "3460012".
            String phoneDigits = phone.replaceAll("[^\\d.]", "");
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("phone", phoneDigits);
            // The province and city ids come from the last dropdown picks by index, while the
            // stored names are the texts shown in the inputs.
            values.put("province_id", ((Region) categories.get(selectedProvinceIndex)).getId());
            values.put("province", provinceName);
            values.put("city_id", ((City) ((Region) categories.get(selectedProvinceIndex)).getItems().get(selectedCityIndex)).getId());
            values.put("city", cityName);
            values.put("postal_code", editablePostalCode.toString());
            values.put("address", editableAddress.toString());
            long insertedId;
            try (SQLiteOpenHelper db = new DatabaseHelper(context)) {
                SQLiteDatabase database = db.getReadableDatabase();
                // insert returns the new row id, kept so the in-memory item carries the same id
                // that a later delete by id will match.
                insertedId = database.insert("shipping_address", null, values);
            }

            ToastUtil.makeToast(context, getString(R.string.msg_address_saved), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
            // adapter exists only when the list was built in onCreate; the new address is appended
            // at its end.
            if (adapter != null) {
                ShippingAddress address = new ShippingAddress();
                address.setId((int) insertedId);
                address.setName(values.getAsString("name"));
                address.setPhone(values.getAsString("phone"));
                address.setProvinceId(values.getAsInteger("province_id"));
                address.setProvince(values.getAsString("province"));
                address.setCityId(values.getAsInteger("city_id"));
                address.setCity(values.getAsString("city"));
                address.setPostalCode(values.getAsString("postal_code"));
                address.setAddress(values.getAsString("address"));
                adapter.addAddress(address);
            } else {
                // With no list yet, the activity restarts so onCreate builds it from the table;
                // the add extra is set to false so the sheet doesn't reopen.
                startActivity(getIntent().putExtra("add", false));
                finish();
            }
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, View view) {
        dialogInterface.dismiss();
    }

    private static void setupSheet(View sheetView, DialogInterface dialogInterface) {
        // Peek height equals the form's height, so the collapsed sheet shows the whole form.
        FrameLayout sheet = ((BottomSheetDialog) dialogInterface).findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior.from(sheet).setPeekHeight(sheetView.getHeight());
        }
        // The dismiss button inside the form closes the sheet.
        sheetView.findViewById(R.id.dismiss).setOnClickListener(view -> dismissDialog(dialogInterface, view));
    }

    /**
     * Empty: going back from the clear dialog changes nothing.
     */
    private static void onCancelClick(DialogInterface dialog, int which) {
    }

    /**
     * Deletes every row, then relaunches with the same intent so onCreate rebuilds the screen with
     * the empty-state placeholder.
     */
    private void clearAllAddresses(DialogInterface dialog, int which) {
        try (SQLiteOpenHelper db = new DatabaseHelper(context)) {
            SQLiteDatabase database = db.getReadableDatabase();
            database.delete("shipping_address", null, null);
        }

        ToastUtil.makeToast(context, getString(R.string.msg_deleted), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
        startActivity(getIntent());
        finish();
    }

    private static void onInfoDismiss(DialogInterface dialog, int which) {
    }

    /**
     * Counts the stored rows first; at 50 or more the form isn't opened and an error toast is
     * shown instead, with {MAX} replaced by 50.
     */
    private void onAddClick(View view) {
        long count;
        try (SQLiteOpenHelper db = new DatabaseHelper(context)) {
            count = DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "shipping_address");
        }
        if (count >= 50) {
            ToastUtil.makeToast(context, getString(R.string.msg_address_max_reached).replace("{MAX}", String.valueOf(50)), Toast.LENGTH_SHORT, ToastUtil.TYPE_ERROR).show();
        } else {
            showAddAddressSheet();
        }
    }

    private boolean onClearMenuClick(MenuItem item) {
        showClearConfirmation();
        return true;
    }

    private boolean onInfoMenuClick(MenuItem item) {
        showInfoDialog();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade animation on entry; handleOnBackPressed applies the same on leaving.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_shipping_address);
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        // One helper serves both the count and the load; try-with-resources closes it at the end
        // of the block.
        try (SQLiteOpenHelper db = new DatabaseHelper(context)) {
            final SQLiteDatabase database = db.getReadableDatabase();
            final FloatingActionButton fab = findViewById(R.id.fab);
            fab.setColorFilter(Color.WHITE);
            fab.setOnClickListener(this::onAddClick);

            long count = DatabaseUtils.queryNumEntries(database, "shipping_address");

            // With no rows only the placeholder shows; neither the list nor swipe handling is set
            // up, and adapter stays null.
            if (count == 0){
                findViewById(R.id.no_address).setVisibility(View.VISIBLE);
            } else {
                RecyclerView recyclerView = findViewById(R.id.rv_addresses);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter = new AddressAdapter();
                recyclerView.setAdapter(adapter);
                attachSwipeToDelete(recyclerView);
                // Newest first by id, each column into its ShippingAddress field.
                Cursor cursor = database.rawQuery("select * from shipping_address order by id desc", null);
                // Reads getCount rows by stepping the cursor once per pass from the first row;
                // this branch runs only when the table has rows, so the first move lands on one.
                int totalItems = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < totalItems; ++i) {
                    ShippingAddress address = new ShippingAddress();
                    address.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    address.setName(cursor.getString(cursor.getColumnIndex("name")));
                    address.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    address.setProvinceId(cursor.getInt(cursor.getColumnIndex("province_id")));
                    address.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                    address.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
                    address.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    address.setPostalCode(cursor.getString(cursor.getColumnIndex("postal_code")));
                    address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    adapter.addAddress(address);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        }

        // Launched with add set to true, the form opens right away, after the list has loaded.
        if (getIntent().getBooleanExtra("add", false)){
            showAddAddressSheet();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items use SHOW_AS_ACTION_NEVER, so they sit in the overflow menu.
        MenuItem clearMenuItem = menu.add(R.string.menu_clear);
        clearMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        clearMenuItem.setOnMenuItemClickListener(this::onClearMenuClick);
        MenuItem infoMenuItem = menu.add(R.string.info);
        infoMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        infoMenuItem.setIcon(R.drawable.ic_delete);
        infoMenuItem.setOnMenuItemClickListener(this::onInfoMenuClick);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Holds the saved addresses as ShippingAddress items.
     */
    class AddressAdapter extends RecyclerView.Adapter {
        /**
         * Backing list; adapter positions index it directly.
         */
        ArrayList <ShippingAddress> items = new ArrayList<>();
        // Outer activity, reached by the popup menu listeners
        final ShippingAddressActivity activity = ShippingAddressActivity.this;

        public void addAddress(ShippingAddress address) {
            items.add(address);
            // The new item is the last one, at index size minus 1.
            notifyItemInserted(getItemCount() - 1);
        }

        public ShippingAddress getAddress(int position) {
            return items.get(position);
        }

        public void bindAddress(AddressViewHolder addressHolder, int position) {
            ShippingAddress address = items.get(position);
            addressHolder.nameView.setText(address.getName());
            addressHolder.phoneView.setText(address.getPhone());
            String fullAddress = address.getAddress() + ", " + address.getCity() + ", " + address.getProvince() + " " + address.getPostalCode();
            addressHolder.addressView.setText(fullAddress);
            // A fresh popup listener on each bind ties the menu button to the address and holder
            // shown now, since holders are reused for other rows.
            addressHolder.menuButton.setOnClickListener(new PopupMenuClickListener(this, addressHolder, address));
        }

        public void removeAt(int position) {
            items.remove(position);
            notifyItemRemoved(position);
            // Rows from the removed position on are rebound, refreshing the listeners bound to
            // them.
            notifyItemRangeChanged(position, items.size());
        }

        public void insertAt(int position, ShippingAddress address) {
            items.add(position, address);
            notifyItemInserted(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, so the cast holds.
            bindAddress((AddressViewHolder) holder, position);
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inc_address_item, parent, false);
            return new AddressViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the four views of one address row so binding doesn't look them up again.
         */
        class AddressViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameView;
            private final TextView phoneView;
            private final TextView addressView;
            private final ImageButton menuButton;

            AddressViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.tv_name);
                phoneView = view.findViewById(R.id.tv_phone);
                addressView = view.findViewById(R.id.address);
                menuButton = view.findViewById(R.id.menu_button);
            }
        } // class AddressViewHolder
    } // class AddressAdapter

}
