package com.quasatia.stopsnearme.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapUtils {

    /**
     * Measures and lays out the view at its wanted size, then draws it into a new bitmap, e.g. for
     * a marker icon.
     */
    public static Bitmap toBitmap(View view) {
        // UNSPECIFIED lets the view take whatever size its content wants.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // At least 1x1: createBitmap throws on a zero width or height, as an empty view would
        // measure.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
