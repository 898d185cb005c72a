/*
 * Loads one line's stations from the StopsDatabase singleton on an AsyncTask background thread and
 * returns the Cursor as the task result.
 */
package com.quasatia.stopsnearme.database;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.Arrays;

public class StationQueryTask extends AsyncTask {
    StopsDatabase database;
    public StationQueryTask(Context context) {
        database = StopsDatabase.getInstance(context);
    }

    protected Cursor loadCursor(String... lines) {
        // Only the first argument is used; an empty argument list throws
        // ArrayIndexOutOfBoundsException.
        String line = lines[0];
        return database.queryStations(line);
    }

    @Override
    protected Object doInBackground(Object[] params){
        return loadCursor(Arrays.copyOf(params, params.length, String[].class));
    }
}
