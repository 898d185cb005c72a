/*
 * Callback from ColorAdapter carrying the picked color as its palette hex string.
 */
package com.quasatia.stopsnearme.bus_live_location.score.ui.personal_activity;

public interface ColorPickListener {
    void onColorPicked(String hexColor);
}
