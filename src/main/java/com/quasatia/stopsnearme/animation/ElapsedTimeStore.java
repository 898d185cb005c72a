/*
 * Records wall-clock timestamps under string keys in a private preferences file and reports the
 * time elapsed since each one; markNow must run first for a result to be meaningful.
 */
package com.quasatia.stopsnearme.animation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class ElapsedTimeStore {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("BookKepper", Context.MODE_PRIVATE);
    }

    public static void markNow(Context context, String key) {
        getPrefs(context)
                .edit()
                .putLong(key, System.currentTimeMillis())
                .apply();
    }

    public static long getElapsedMillis(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // A key that was never marked reads as 0, so the elapsed time equals the full epoch time.
        long pastTime = prefs.getLong(key, 0);
        long elapsedMillis = System.currentTimeMillis() - pastTime;
        return elapsedMillis;
    }

    public static long getElapsedMinutes(Context context, String key) {
        long elapsedMillis = getElapsedMillis(context, key);
       // toMinutes truncates: 119999 ms gives 1.
       return TimeUnit.MILLISECONDS.toMinutes(elapsedMillis);
    }
}
