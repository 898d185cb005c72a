/*
 * Finds the TopScoreView in a given root view and forwards click listeners to it; the root must
 * contain the topScoreView id.
 */
package com.quasatia.stopsnearme.bus_live_location.score;

import android.view.View;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.bus_live_location.score.ui.TopScoreView;

public class TopScoreHolder {
  TopScoreView topScoreView;

  public TopScoreHolder(View rootView){
    topScoreView = (TopScoreView) rootView.findViewById(R.id.topScoreView);
  }

  public void setOnClickListener(View.OnClickListener listener){
    topScoreView.setOnClickListener(listener);
  }
}
