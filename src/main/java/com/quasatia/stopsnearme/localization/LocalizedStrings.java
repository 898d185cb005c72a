/*
 * Static helpers that build display text from Android string resources looked up by name at
 * runtime. They also choose between a station's English name and its local name by the language of
 * the current resource locale, which LanguageManager sets.
 */
package com.quasatia.stopsnearme.localization;

import android.content.Context;
import android.util.Log;

import com.quasatia.stopsnearme.map.StationItem;

public class LocalizedStrings {

    public static String getLanguage(Context context){
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getLocalizedName(Context context, StationItem station){
        // Only English uses getName; every other language, such as km, gets getLocalName.
        if ("en".equals(getLanguage(context))){
            return station.getName();
        }
        return station.getLocalName();
    }
    public static String getStringResource(Context context, String key){
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return context.getResources().getString(id);
    }

    public static String getTitle(Context context, String line, String key) {
        // For line "1" and key "X", this looks up line1, station and _X and joins them as "<line1>
        // | <station> <_X>".
        return getLineName(context, line)+" | "+getStationLabel(context)+" "+ getTranslation(context, key);
     }


    // Translated station names are stored as string resources prefixed with "_"
    private static String prefixKey(String key){
        return "_"+key;
     }

    private static String getStationLabel(Context context){
        int id = context.getResources().getIdentifier("station", "string", context.getPackageName());
        return context.getResources().getString(id);
     }

    public static String getLineName(Context context, String line){
        // The resource name is "line" plus the code, so "2" gives line2; this lookup has no
        // fallback.
        int id = context.getResources().getIdentifier("line"+line, "string", context.getPackageName());
        return context.getResources().getString(id);
     }

    // Falls back to the untranslated key when no resource exists
    private static String getTranslation(Context context, String key) {
        try {
            int id = context.getResources().getIdentifier(
                    prefixKey(key),
                    "string",
                    context.getPackageName());
            return context.getResources().getString(id);
         } catch (Exception e) {
            Log.d("Trans", " | "+key);
            return key;
         }
     }
 }
