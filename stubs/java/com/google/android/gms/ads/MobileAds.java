// Plain stand-in for Google Mobile Ads' MobileAds: there is no ad network, so initializing only
// notes the application id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String applicationCode;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String applicationCode) {
        MobileAds.applicationCode = applicationCode;
    }

    /** Stand-in only: the application id given to initialize, or null before it. */
    public static synchronized String getInitializedApplicationCode() {
        return applicationCode;
    }
}
