package com.quasatia.stopsnearme.bus_live_location.replay;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.quasatia.stopsnearme.bus_live_location.BusLocationEvent;
import com.quasatia.stopsnearme.database.LoopQueryTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Replays stored positions for one route as live bus location events, so the map can be driven
 * without a real bus.
 */
public class LocationReplayer {

  Cursor cursor;
  String routeId;
  String busName;
  Context context;

  Handler handler = new Handler(Looper.getMainLooper());

  // Posts the next recorded position every 9 seconds until the cursor is exhausted
  Runnable replayTask = new Runnable() {
    @Override
    public void run() {
      // Each run advances one row; the first call starts from wherever startReplay left the
      // cursor.
      boolean hasNext = cursor.moveToNext();
      if (hasNext) {
        // Columns 2 and 3 are read as latitude and longitude; the query's column order must keep
        // them there.
        double latitude = cursor.getDouble(2);
        double longitude = cursor.getDouble(3);
        BusLocationEvent busLocationEvent = new BusLocationEvent(busName, latitude, longitude, 0.1f);
        EventBus.getDefault().post(busLocationEvent);
        // Reschedules itself, so only one pending run exists at a time while rows remain.
        handler.postDelayed(replayTask, 9000);
      }
      else{
        // Once the cursor is exhausted, no further run is scheduled and the cursor is closed.
        handler.removeCallbacks(replayTask);
        cursor.close();
      }
    }
  };

  public LocationReplayer(Context context, String routeId, String busName) {
    this.routeId = routeId;
    this.busName = busName;
    this.context = context;
  }

  public void startReplay() {
    new LoopQueryTask(context) {

      @Override
      protected void onPostExecute(Object result) {
        Cursor cursor = (Cursor) result;
        super.onPostExecute(cursor);
        // start the replay at a random row
        double startRow = Math.random() * cursor.getCount();
        // The query leaves the cursor on its first row, so it is put just before row startRow and
        // moveToNext in the task starts at row startRow. With 10 rows, startRow is in 0..9. With an
        // empty cursor, startRow is 0 and the replay posts nothing.
        cursor.moveToPosition((int) startRow - 1);
        LocationReplayer.this.cursor = cursor;
        // The cursor is assigned before the first run is posted, because replayTask reads the
        // field.
        handler.post(replayTask);
      }
    }.execute(routeId);
  }

}
