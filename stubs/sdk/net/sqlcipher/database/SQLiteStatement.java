/*
 * Stand-in for SQLCipher's SQLiteStatement (net.sqlcipher.database).
 * SQLCipher's native library cannot be loaded on the JVM, so this class wraps an ordinary
 * android.database.sqlite.SQLiteStatement (which Robolectric runs) and hands every call on to it.
 * Only the members the app calls are here; statements come from SQLiteDatabase.compileStatement.
 */
package net.sqlcipher.database;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement delegate;

    SQLiteStatement(android.database.sqlite.SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    public void clearBindings() {
        delegate.clearBindings();
    }

    public void execute() {
        delegate.execute();
    }

    public void acquireReference() {
        delegate.acquireReference();
    }

    public void releaseReference() {
        delegate.releaseReference();
    }
}
