/*
 * Callback from a palette view holder carrying the tapped item's adapter position.
 */
package com.quasatia.stopsnearme.bus_live_location.score.ui.personal_activity;

public interface ColorClickListener {
    void onItemClick(int position);
}
