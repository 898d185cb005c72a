// Plain stand-in for Google Play services' GoogleApiAvailability: the error dialog is a plain
// AlertDialog naming the error code, with an OK button that dismisses it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The request code is the one a resolution would report back; this dialog has none. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Never null here, even for SUCCESS; Play services gives null for an error it cannot
        // resolve.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
