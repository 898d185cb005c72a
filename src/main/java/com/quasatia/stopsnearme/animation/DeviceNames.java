/*
 * Builds a display name for the device from the build manufacturer and model, capitalizing the
 * start of each word.
 */
package com.quasatia.stopsnearme.animation;

import android.os.Build;
import android.text.TextUtils;

public class DeviceNames {
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: model "Pixel 3" with manufacturer "Google" gives
        // "Google_Pixel 3", while a model that already starts with the manufacturer is used alone.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + "_" + model;
        }
    }


    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // The first letter at the start or after whitespace is uppercased; non-letters leave
            // the flag set, so "1st" becomes "1St".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }
}
