/*
 * Keeps the app's current language code. setLanguage applies the code to the context's resource
 * configuration, posts a LanguageChangedEvent and saves it under "language" in the "stopsnearme"
 * preferences, which the constructor reads back on the next start.
 */
package com.quasatia.stopsnearme.localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LanguageManager {

    String language;
    Context context;
    private static LanguageManager instance;
    private final SharedPreferences preferences;

    /**
     * Starts in the saved "language" preference, "km" when none is saved.
     */
    public LanguageManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("stopsnearme", Context.MODE_PRIVATE);
        setLanguage(preferences.getString("language", "km"));
    }

    public static LanguageManager getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageManager(context);
        }
        return instance;
    }

    private void updateConfiguration(){

        Configuration c = new Configuration();
        // The Locale is built from the bare code, so "km" gives language km with no country.
        c.locale = new Locale( language );
       context.getResources().updateConfiguration(c, context.getResources().getDisplayMetrics());
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
        // The configuration is updated before the event is posted, so subscribers that reload
        // strings get the new language.
        updateConfiguration();
        LanguageChangedEvent event = new LanguageChangedEvent(this.language);
        EventBus.getDefault().post(event);
        preferences.edit().putString("language", language).apply();
    }

    public void toggleLanguage(){
        // Only "en" switches to "km"; any other value switches to "en", so "km" gives "en" and
        // "fr" also gives "en".
        setLanguage((language.equals("en"))?"km":"en");
    }
}
