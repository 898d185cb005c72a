/*
 * Synchronously passes a fixed route code to the callback before returning.
 */
package com.quasatia.stopsnearme.animation;

import android.content.Context;

public class RouteCodeLoader {

    public static void provideDefaultCode(final Context context, final StringCallback callback) {
        callback.onResult("101");

    }
}
