/*
 * Lets a subclass ask for one phone contact and get it back through a callback. onCreate registers
 * the result handler, so startContactPickerWith works only after super.onCreate has run. That
 * method stores the callback and opens a pick over phone entries. When the pick returns OK with a
 * URI, the handler queries that row for name, number, type and label, then calls the stored
 * callback once.
 */
package com.w38s;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Screens that fill a field from the phone's contacts: the picker returns one phone entry, whose
 * number (normalised), contact name and number label are handed to the callback.
 */
public class ContactPickerActivity extends BaseActivity {
    private ActivityResultLauncher<Intent> contactLauncher;
    private ContactCallback contactCallback;

    public interface ContactCallback {
        void onContactPicked(String phone, String name, String label);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Activity Result API requires registration before the activity is started, which is
        // why this happens in onCreate and not at launch time.
        contactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Uri uri = result.getData() != null ? result.getData().getData() : null;
            // A cancelled pick, a missing URI or the absence of a stored callback all end here
            // without calling anything.
            if (result.getResultCode() != RESULT_OK || uri == null || contactCallback == null) return;
            try (Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.LABEL}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Columns are read by their position in the projection: 0 name, 1 number, 2
                    // type, 3 label. getTypeLabel turns the type into a localized word, or uses
                    // the custom label when the type is custom.
                    String label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), cursor.getInt(2), cursor.getString(3)).toString();
                    contactCallback.onContactPicked(normalizeNumber(cursor.getString(1)), cursor.getString(0), label);
                }
            }
        });
    }

    // The callback writes the target field itself
    public void startContactPicker(EditText target, ContactCallback callback) {
        startContactPickerWith(callback);
    }

    public void startContactPickerWith(ContactCallback callback) {
        // Only the latest callback is kept. A second launch before the first returns replaces it.
        contactCallback = callback;
        contactLauncher.launch(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
    }
}
