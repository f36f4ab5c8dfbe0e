/*
 * Reads each phone row from the contacts provider on a worker thread into name/phone pairs sorted
 * by display name, stores them as a JSON string, and ends its own start request.
 */
package com.w38s.services;

import app.config.AppPrefs;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started at startup when config custom_contact_list is on: reads the phone's contacts into the
 * pref contact_list (a JSON array of name/phone), which startup clears on every launch, then stops.
 */
public class W38sService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The provider query runs off the main thread. stopSelf(startId) stops the service only if
        // no newer start request has arrived since.
        new Thread(() -> {
            loadContacts();
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    private void loadContacts() {
        AppPrefs prefs = AppPrefs.getInstance(this);
        // Without the permission the pref is left as it was.
        if (!prefs.hasPermissions(Manifest.permission.READ_CONTACTS)) return;
        JSONArray contacts = new JSONArray();
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            // A null cursor or no rows still writes an empty array.
            while (cursor != null && cursor.moveToNext()) {
                contacts.put(new JSONObject().put("name", cursor.getString(0)).put("phone", cursor.getString(1)));
            }
        } catch (JSONException ignored) {
        }
        prefs.getPrefs().edit().putString("contact_list", contacts.toString()).apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
