// Stand-in for Google Maps' BitmapDescriptor: holds the Bitmap it was made from so a run can
// tell icons apart; nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Not in the real API: the bitmap this icon was made from. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
