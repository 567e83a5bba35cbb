/*
 * Stand-in for SQLCipher's SQLiteOpenHelper (net.sqlcipher.database).
 * SQLCipher's native library cannot be loaded on the JVM, so this class hands the work to an
 * ordinary android.database.sqlite.SQLiteOpenHelper (which Robolectric runs). That helper's
 * onCreate/onUpgrade call this class's, passing the database wrapped in this package's
 * SQLiteDatabase. The database file is a plain, unencrypted SQLite file: the passwords given to
 * getWritableDatabase/getReadableDatabase are accepted and not used, and the cursor factory is
 * ignored. Only the members the app calls are here.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase wrapped;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion,
                                  int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Opens the database for writing; the password is ignored. */
    public SQLiteDatabase getWritableDatabase(String password) {
        // Any password opens the file here, while SQLCipher fails to open a file with a key other
        // than the one it was created with.
        return wrap(helper.getWritableDatabase());
    }

    /** Opens the database for reading; the password is ignored. */
    public SQLiteDatabase getReadableDatabase(String password) {
        return wrap(helper.getReadableDatabase());
    }

    /** Keeps one wrapper per underlying database, so callers see the same object each time. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapped == null || wrapped.delegate != db) {
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }
}
