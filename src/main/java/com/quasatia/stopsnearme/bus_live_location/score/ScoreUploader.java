/*
 * Updates the locally stored score and writes trip records to Firebase through one shared
 * instance. requestIncrement waits for RouteCodeLoader's default code, adds one to SharerService's
 * saved score, then posts a GeofenceHolder with the refreshed sharer so listeners rebind.
 */
package com.quasatia.stopsnearme.bus_live_location.score;

import android.content.Context;
import android.util.Log;

import com.quasatia.stopsnearme.animation.RouteCodeLoader;
import com.quasatia.stopsnearme.animation.StringCallback;
import com.quasatia.stopsnearme.bus_live_location.BusIdStore;
import com.quasatia.stopsnearme.events.GeofenceHolder;
import com.quasatia.stopsnearme.scores.GeofenceCallback;
import com.quasatia.stopsnearme.scores.SharerService;
import com.google.firebase.database.FirebaseDatabase;

import org.greenrobot.eventbus.EventBus;

public class ScoreUploader {

  private String sessionId;
  private static ScoreUploader instance;
  
  Context context;
  
  private ScoreUploader(Context context){
    this.context = context;
    // The session id is read once from the stored bus id and reused for every upload.
    sessionId = BusIdStore.getOrCreateBusId(context);
  }

  public static ScoreUploader getInstance(Context context) {
    if (instance == null) {
      instance = new ScoreUploader(context);
    }
    return instance;
  }

  private void incrementScore(String code) {
    int score = SharerService.getScore(context) + 1;
    SharerService.saveScore(context, score);
    GeofenceCallback sharer = SharerService.getSharer(context);
    EventBus.getDefault().post(new GeofenceHolder(sharer));
  }
  

  public void requestIncrement() {
    Log.d("SCORE", "increment");
    RouteCodeLoader.provideDefaultCode(context, new StringCallback() {
      @Override
      public void onResult(String result) {
        incrementScore(result);
      }
    });
  }

  public void upload(ShareRecord record){
    // push() adds a child with a generated key, so each record sits beside earlier ones under the
    // session instead of replacing them.
    FirebaseDatabase.getInstance().getReference().child("bus_sessions").child(sessionId).push().setValue(record);
  }
}
