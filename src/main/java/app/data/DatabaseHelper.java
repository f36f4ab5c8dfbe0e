/*
 * Opens the local SQLite database at version 1 and creates three tables on first open: favorite
 * products, shipping addresses and favorite contacts. On any version change every table is dropped
 * and rebuilt, so stored rows are lost.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "w38s.db";
    /**
     * Raising this runs onUpgrade on existing installs, which drops all three tables with their
     * data.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // last_order takes 0 when an insert leaves it out.
        db.execSQL("create table favorites (id integer primary key autoincrement, product_id integer,"
                + " provider_id integer, voucher_id integer, last_order integer default 0)");
        db.execSQL("create table shipping_address (id integer primary key autoincrement, name text, phone text,"
                + " province_id integer, province text, city_id integer, city text, postal_code text, address text)");
        db.execSQL("create table favorite_contacts (id integer primary key autoincrement, name text, phone text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // "if exists" keeps each drop from failing when that table is absent.
        db.execSQL("drop table if exists favorites");
        db.execSQL("drop table if exists shipping_address");
        db.execSQL("drop table if exists favorite_contacts");
        onCreate(db);
    }
}
