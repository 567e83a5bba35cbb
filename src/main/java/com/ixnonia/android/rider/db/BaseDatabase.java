/*
 * Keeps string values under unique string keys in a SQLite table named key_value, for subclasses
 * that open their own database file. Each setter funnels into the String setKeyValue, which stores
 * booleans as 1 or 0 and integers as decimal text. Each getter funnels into getKeyValue and
 * converts the text back, so a boolean saved with setKeyValue reads back through
 * getKeyValueAsBoolean.
 */
package com.ixnonia.android.rider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;

/**
 * Base class for databases that keep a key-value table.
 *
 * <p>Subclasses can store and read key-value pairs.
 */
public abstract class BaseDatabase extends SQLiteOpenHelper {
    public static String KEY_VALUE_TABLE = "key_value";

    public BaseDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on key is what lets setKeyValue overwrite an existing entry. The SQL
        // spells the table name out, so it must stay equal to KEY_VALUE_TABLE.
        db.execSQL("CREATE TABLE key_value(key TEXT, value TEXT, PRIMARY KEY (key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored value instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS key_value");
        db.execSQL("CREATE TABLE key_value(key TEXT, value TEXT, PRIMARY KEY (key))");
    }

    public String getKeyValue(String key) {
        String keyValue = null;
        String[] projection = { "value" };
        String selection = "key = ?";
        String[] selectionArgs = { key };
        Cursor cursor = getReadableDatabase().query(KEY_VALUE_TABLE, projection, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            try {
                // Yields null when the key is absent. A RuntimeException while reading is logged
                // and also yields null, and the cursor is closed either way.
                if(cursor.moveToFirst()) {
                    keyValue = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                Crashlytics.log("Error loading key from database: " + key);
                Crashlytics.logException(e);
            } finally {
                cursor.close();
            }
        }

        return keyValue;
    }

    public int getKeyValueAsInteger(String key) {
        String valueStr = getKeyValue(key);
        int value = 0;
        // Absent keys read as 0. A stored value that is not decimal integer text makes
        // Integer.valueOf throw NumberFormatException, which is not caught here.
        if (valueStr != null)
            value = Integer.valueOf(valueStr);

        return value;
    }

    public Boolean getKeyValueAsBoolean(String key) {
        int value = getKeyValueAsInteger(key);

        // Only a stored 1 reads as true; an absent key reads as 0 and so as false.
        return value == 1;
    }

    public boolean setKeyValue(String key, boolean value) {
        int val = value ? 1 : 0;
        return setKeyValue(key, val);
    }

    public boolean setKeyValue(String key, int value) {
        return setKeyValue(key, Integer.toString(value));
    }

    public boolean setKeyValue(String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);

        // replace inserts or overwrites the row for this key and returns -1 on error, so any row
        // id, including 0, counts as success.
        return getWritableDatabase().replace(KEY_VALUE_TABLE, null, contentValues) >= 0;
    }
}
