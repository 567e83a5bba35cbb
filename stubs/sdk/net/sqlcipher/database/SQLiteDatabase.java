/*
 * Stand-in for SQLCipher's SQLiteDatabase (net.sqlcipher.database).
 * SQLCipher's native library cannot be loaded on the JVM, so this class wraps an ordinary
 * android.database.sqlite.SQLiteDatabase (which Robolectric runs) and hands every call on to it.
 * Nothing is encrypted: the passwords given to SQLiteOpenHelper are accepted and ignored, and
 * loadLibs does nothing. Only the members the app calls are here.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    /**
     * Cursor factory type taken by SQLiteOpenHelper's constructor. The app only passes null;
     * a factory would be ignored.
     */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase delegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    /** Would load SQLCipher's native libraries; there are none here, so it does nothing. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        delegate.execSQL(sql);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,
                limit);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return delegate.insertOrThrow(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return delegate.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return delegate.update(table, values, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(delegate.compileStatement(sql));
    }

    public void beginTransaction() {
        delegate.beginTransaction();
    }

    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    public void endTransaction() {
        delegate.endTransaction();
    }

    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
        return delegate.yieldIfContendedSafely(sleepAfterYieldDelay);
    }

    public void acquireReference() {
        delegate.acquireReference();
    }

    public void releaseReference() {
        delegate.releaseReference();
    }
}
