/*
 * Runs loop queries against the StopsDatabase singleton on an AsyncTask background thread.
 * doInBackground converts its Object parameters to strings, and loadCursor returns a Cursor over
 * all loops or over one line's loops.
 */
package com.quasatia.stopsnearme.database;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Arrays;

public class LoopQueryTask extends AsyncTask {
    private StopsDatabase database;
    /**
     * Set by loadCursor to the queried line; left untouched when all loops are loaded.
     */
    public String line;
    public LoopQueryTask(Context context) {
        database = StopsDatabase.getInstance(context);
    }

    // Without a line all loops are loaded, otherwise only the loops of that line
    protected Cursor loadCursor(String... lines) {
        // A cancelled task returns null instead of a cursor, so the result must be null-checked.
        if (isCancelled()){
            Log.w("SAVE", "Cancelled in Background 2");
            return null;
        }
        if (lines.length == 0){
            return database.queryLoops();
        }
        line = lines[0];
        if (isCancelled()){
            Log.w("SAVE", "Cancelled in Background 2");
            return null;
        }

        return database.queryLoopsByLine(line);
    }

    @Override
    protected Object doInBackground(Object[] params){
        // Arrays.copyOf throws ArrayStoreException if any parameter is not a String.
        return loadCursor(Arrays.copyOf(params, params.length, String[].class));
    }

}
