/*
 * Carries the language code that LanguageManager has just set.
 */
package com.quasatia.stopsnearme.localization;

public class LanguageChangedEvent {
    public String language;
    public LanguageChangedEvent(String language){
        this.language = language;
    }
}
