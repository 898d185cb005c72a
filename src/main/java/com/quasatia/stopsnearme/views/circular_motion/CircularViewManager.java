/*
 * Shows up to five score badges in five holders: the first holder stays still and the other four
 * circle around their own positions. initViews inflates the layout, shrinks each holder a little
 * more than the one before, starts the circling animations and numbers the badges 1 to 5.
 * loadScores fetches the top five sharers, fades the view in and binds each sharer to the badge at
 * its list position. It records which slot holds which id, so updateItem can refresh that badge
 * later.
 */
package com.quasatia.stopsnearme.views.circular_motion;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.bus_live_location.score.ui.TopScoreView;
import com.quasatia.stopsnearme.scores.GeofenceCallback;
import com.quasatia.stopsnearme.scores.SharerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircularViewManager extends RelativeLayout {

  ViewGroup[] holders;
  TopScoreView[] scoreViews;
  ArrayList<Object> items = new ArrayList<>();

  public CircularViewManager(Context context) {
    // Unlike the other constructors, this one sets up the views even in the layout editor.
    super(context);
    initViews();
  }

  public CircularViewManager(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) {
      initViews();
    }
  }

  public CircularViewManager(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (!isInEditMode()) {
      initViews();
    }
  }

  public CircularViewManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    if (!isInEditMode()) {
      initViews();
    }
  }

  private void initViews(){
    holders = new ViewGroup[5];
    inflate(getContext(), R.layout.circular_views, this);

    holders[0] = (ViewGroup) findViewById(R.id.circular_holder_1);
    holders[1] = (ViewGroup) findViewById(R.id.circular_holder_2);
    holders[2] = (ViewGroup) findViewById(R.id.circular_holder_3);
    holders[3] = (ViewGroup) findViewById(R.id.circular_holder_4);
    holders[4] = (ViewGroup) findViewById(R.id.circular_holder_5);

    Log.d("Circular", "width " + getMeasuredWidth());

    // Set scales and circular animations
    float radius = getContext().getResources().getDisplayMetrics().density * 100;

    for (int i = 0; i < holders.length; i++){
      // The scales run 1.0, 0.9, 0.8, 0.7 and 0.6 from the first holder to the fifth, and each
      // starts after half a second.
      float scale = 1f - (float) i * 0.1f;
      holders[i].animate().scaleX(scale).setStartDelay(500);
      holders[i].animate().scaleY(scale).setStartDelay(500);
      if (i != 0){
        // Holders 2 to 5 start their circles a quarter turn apart, at 90, 180, 270 and 360
        // degrees, on a radius of 100 dp; each turn takes 14 seconds.
        RotationAnimation anim = new RotationAnimation(holders[i], radius, i * 90);
        anim.setDuration(14000);
        anim.setRepeatCount(Integer.MAX_VALUE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillEnabled(true);
        holders[i].startAnimation(anim);
      }
    }

    scoreViews = new TopScoreView[5];
    scoreViews[0] = (TopScoreView) findViewById(R.id.score1);
    scoreViews[1] = (TopScoreView) findViewById(R.id.score2);
    scoreViews[2] = (TopScoreView) findViewById(R.id.score3);
    scoreViews[3] = (TopScoreView) findViewById(R.id.score4);
    scoreViews[4] = (TopScoreView) findViewById(R.id.score5);

    for (int i = 0; i < scoreViews.length; i++) {
      scoreViews[i].setSmallLabel(1 + i + "");
    }
  }

  Map<String, Integer> indexByKey = new HashMap<>();

  private void bindItem(int i, GeofenceCallback item){
    // Records the slot of each bound id; updateItem ignores any id that the last load did not
    // bind.
    indexByKey.put(item.id, i);
    TopScoreView view = scoreViews[i];
    view.setTitle(item.name);
    view.setColor(item.color);
    view.setBigLabel(item.score + "");
  }

  public void updateItem (GeofenceCallback item){
    if (indexByKey.containsKey(item.id)){
      int index = indexByKey.get(item.id);
      bindItem(index, item);
    }
  }

  public void loadScores(String id){
    items.clear();

    if (isInEditMode()) return;

    SharerService.fetchTopSharers(getContext(), 5, new SharerService.SharersCallback() {
      @Override
      public void onSharersReceived(List<GeofenceCallback> sharers) {
        animate().setDuration(500).alpha(1f);
        // Mappings from the previous load are dropped before rebinding, so a sharer who left the
        // top list is no longer updated.
        indexByKey.clear();
        for (int i = 0; i < sharers.size(); i++){
          GeofenceCallback sharer = sharers.get(i);
          bindItem(i, sharer);
        }
      }

      @Override
      public void onError(VolleyError error) {
      }
    });
  }
}
