/*
 * Turns trip start and end events from the event bus into score increments and session uploads,
 * throttled by the minutes since the "last_shared" mark. A Started event records the trip. If at
 * least shareIntervalMinutes have passed, it also posts a PlaceholderEvent and asks ScoreUploader
 * for an increment. A later Ended event uploads a ShareRecord spanning both events and resets the
 * mark.
 */
package com.quasatia.stopsnearme.bus_live_location.score;

import android.content.Context;
import android.util.Log;

import com.quasatia.stopsnearme.animation.ElapsedTimeStore;
import com.quasatia.stopsnearme.bus_live_location.RouteStateEvent;
import com.quasatia.stopsnearme.events.PlaceholderEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScoreTracker {

  private static ScoreTracker instance;
  private long shareIntervalMinutes = 5;
  private long pollMinutes = 1;
  private RouteStateEvent currentTrip;
  
  Context context;
  
  private ScoreTracker(Context context){
    this.context = context;
    EventBus.getDefault().register(this);
  }

  /**
   * Returns one shared tracker, and the context from the first call is kept while later ones are
   * ignored. If the instance has been unregistered from the bus, it is registered again so it
   * keeps receiving events.
   */
  public static ScoreTracker getInstance(Context context) {
    if (instance == null) {
      instance = new ScoreTracker(context);
    } else if (!EventBus.getDefault().isRegistered(instance)) {
      EventBus.getDefault().register(instance);
    }
    return instance;
  }
  
  private void postAchievement(){
    Log.d("SCORE", "increment posting archievement event");
    PlaceholderEvent placeholder = new PlaceholderEvent();
    EventBus.getDefault().post(placeholder);
    ScoreUploader.getInstance(context).requestIncrement();
  }

  private void uploadSession(RouteStateEvent start, RouteStateEvent end){
    // The interval is checked again here, so a call inside the window uploads nothing: with the
    // default of 5, a mark made 4 minutes ago blocks it.
    boolean shareIsOk = ElapsedTimeStore.getElapsedMinutes(context, "last_shared") >= shareIntervalMinutes;
    if(shareIsOk){
      ElapsedTimeStore.markNow(context, "last_shared");
      ShareRecord shareRecord = new ShareRecord(start.timestamp, end.timestamp, start.position, end.position);
      ScoreUploader.getInstance(context).upload(shareRecord);
    }
  }

  @Subscribe
  public void onEvent(RouteStateEvent routeStateEvent) {
    long elapsedMinutes = ElapsedTimeStore.getElapsedMinutes(context, "last_shared");
    boolean shareIsOk = elapsedMinutes >= shareIntervalMinutes;

    switch (routeStateEvent.state){
      case Started:
        currentTrip = routeStateEvent;
        if(shareIsOk)
          postAchievement();
        break;
      case Ended:
        Log.d("SCORE","last shared minutes "+elapsedMinutes);
        Log.d("SCORE","last share ok? "+shareIsOk);
        // An Ended without a Started seen in this process has no trip to upload.
        if(shareIsOk && currentTrip != null){
          uploadSession(currentTrip, routeStateEvent);
          ElapsedTimeStore.markNow(context, "last_shared");
        }
        break;
    }
  }


}
