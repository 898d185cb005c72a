/*
 * Lazily created singleton that loads the text and icon typefaces from assets, with their paths
 * taken from string resources.
 */
package com.quasatia.stopsnearme.animation;

import android.content.Context;
import android.graphics.Typeface;

import com.quasatia.stopsnearme.R;

public class FontProvider {

    private static FontProvider instance = null;
    private Context appContext;

    private FontProvider(Context context) {
        this.appContext = context;
    }

    /**
     * Only the first context passed is kept; later calls return that same instance and ignore
     * their argument.
     */
    public static FontProvider getInstance(Context context) {
        if(instance == null) {
            instance = new FontProvider(context);
        }
        return instance;
    }

    public
    Typeface getTextTypeface(){
        // A new Typeface is created from assets on every call; nothing is cached.
        return Typeface.createFromAsset(appContext.getAssets(), appContext.getResources().getString(R.string.app_typeface_text));
    }

    public Typeface getIconTypeface(){
        return Typeface.createFromAsset(appContext.getAssets(), appContext.getResources().getString(R.string.app_typeface_icon));
    }
}
