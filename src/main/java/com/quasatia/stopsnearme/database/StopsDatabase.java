/*
 * Wraps an SQLCipher database file as a singleton. When the instance is created, the bundled asset
 * is copied over the app's database path. Each query then opens the file with its key, runs a raw
 * query, moves to the first row and closes the database before returning the cursor. The queries
 * return all loops, one line's loops, or one line's stations.
 */
package com.quasatia.stopsnearme.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;

public class StopsDatabase {

    private static StopsDatabase instance;
    /**
     * Kept for the singleton's lifetime and used to resolve the database path on every open.
     */
    Context context;

    private StopsDatabase(Context context) {
        this.context = context;
        File databaseFile = getDatabaseFile(context);
        Log.i("TEST", "DB exist "+databaseFile.exists());
        AssetManager am = context.getAssets();
        // The bundled database always overwrites the local copy
        try {
            copyAsset(am.open("databases/stopsnearme2.db"), databaseFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static StopsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StopsDatabase(context);
        }
        return instance;
    }

    /**
     * Streams the input into the target file in 1024-byte chunks. Try-with-resources closes both
     * streams. Returns the file, or null when reading or writing fails.
     */
    private File copyAsset(InputStream in, String outs) {
        File f = new File(outs);
        try (InputStream input = in; OutputStream out = new FileOutputStream(f)) {
            byte buf[] = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return f;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File getDatabaseFile(Context context){
        return context.getDatabasePath("stopsnearme2.db");
    }

    private SQLiteDatabase openDatabase(){
        File file = getDatabaseFile(context);
        // openOrCreateDatabase creates a new empty database when no file exists at the path.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, "YOUR_DATABASE_PASSWORD",null);
        return db;
    }

    public Cursor queryLoops(){
        String[] args = new String[]{};
        SQLiteDatabase db = openDatabase();
        // Each line's loops stay together, in their order.
        Cursor cursor = db.rawQuery("SELECT * FROM loops ORDER BY line, \"order\"", args);
        // Callers get the cursor already on its first row, or past the end when the result is
        // empty.
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    public Cursor queryStations(String code){
        String[] args = new String[]{
                code
        };
        SQLiteDatabase db = openDatabase();
        // The ? placeholder binds the line code as a value rather than splicing it into the SQL
        // text.
        Cursor cursor = db.rawQuery("SELECT * FROM stations WHERE line = ?", args);
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    public Cursor queryLoopsByLine(String code){
        String[] args = new String[]{
                code
        };
        SQLiteDatabase db = openDatabase();
        // "order" is quoted because ORDER is an SQL keyword; the rows are that line's loops in
        // ascending order.
        Cursor cursor = db.rawQuery("SELECT * FROM loops WHERE line = ? ORDER BY \"order\"", args);
        cursor.moveToFirst();
        db.close();
        return cursor;
    }
}
