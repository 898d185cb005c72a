/*
 * Converts dp to pixels using the screen density, rounded; 10 dp at density 1.5 gives 15.
 */
package com.quasatia.stopsnearme.animation;

import android.content.Context;

public class DpConverter {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
