// Plain stand-in for SQLCipher's SQLiteDatabase: no native library loads on the JVM, so the
// database is opened unencrypted with android.database.sqlite.SQLiteDatabase (the password is
// ignored) and every call is handed on to it.
package net.sqlcipher.database;

import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        // A file written here is plain SQLite, and real SQLCipher cannot open it with a password.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void close() {
        db.close();
    }
}
