/*
 * Loads stations line by line from the database, turns each row into a StationItem, and keeps each
 * item both in a map keyed by "latitude;longitude" and in the clustering library's manager for
 * drawing. Lines are registered with addLine before loadStations starts one query per line; when
 * every query's promise resolves, a StationListEvent is posted. The constructor makes the cluster
 * manager the map's camera-idle and marker-click listener, so reclustering follows camera moves.
 */
package com.quasatia.stopsnearme.map;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.quasatia.stopsnearme.database.StationQueryTask;
import com.quasatia.stopsnearme.events.MessageType;
import com.quasatia.stopsnearme.events.StatusEvent;
import com.quasatia.stopsnearme.geofence.GeofenceManager;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.debug.log.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationManager {

    /**
     * Maps a line ID to its line name; only the keys drive loading.
     */
    private HashMap<String, String> lines = new HashMap<>();

    /**
     * Keyed by StationItem.toKey of the position; getStation and rebuildMarkerContent read it.
     */
    private HashMap<String, StationItem> stationsByKey;

    private ClusterManager<StationItem> clusterManager;
    private StationClusterRenderer clusterRenderer;

    private Context context;
    private GoogleMap map;

    public StationManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;

        stationsByKey = new HashMap<>();

        clusterManager = new ClusterManager<>(context, map);
        // The renderer's constructor loads saved geofences, so geofence state is ready before any
        // item is drawn.
        clusterRenderer = new StationClusterRenderer(context, map, clusterManager, this);
        clusterManager.setRenderer(clusterRenderer);

        // These calls replace any camera-idle or marker-click listener set on the map earlier.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
    }

    /**
     * Returns a promise that resolves once the cursor has been handled, even if building the JSON
     * fails, because the resolve call sits in the finally block.
     */
    private Promise loadLine(final String line, int iconID) {
        final DeferredObject deferred = new DeferredObject<>();

        new StationQueryTask(context) {
            protected void onCursorLoaded(Cursor cursor) {
                super.onPostExecute(cursor);

                try {
                    JSONArray stationsJArray = new JSONArray();

                    // Columns are read by position: 1 stop number, 2 local name, 3 English name, 4
                    // latitude, 5 longitude; column 0 is not read.
                    while (!cursor.isAfterLast()) {
                        String strNum = cursor.getString(1);
                        String strName = cursor.getString(2);
                        String strEnName = cursor.getString(3);
                        double lat = cursor.getDouble(4);
                        double lon = cursor.getDouble(5);
                        LatLng latLng = new LatLng(lat, lon);

                        // The station is added before any JSON step, so a JSONException stops the
                        // loop only after the current row's station already exists.
                        addStation(line, strNum, latLng, strName, strEnName);

                        cursor.moveToNext();
                        JSONObject stationJObj = new JSONObject();

                        stationJObj.put("name", strEnName);
                        stationJObj.put("nameKm", strName);
                        stationJObj.put("number", strNum);
                        JSONObject locationObj = new JSONObject();
                        locationObj.put("latitude", lat);
                        locationObj.put("longitude", lon);
                        stationJObj.put("location", locationObj);
                        stationsJArray.put(stationJObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Resolving first lets the waiting when() fire; then the cursor is closed and
                    // a "stations_loading" status event is posted for each line.
                    deferred.resolve(true);
                    cursor.close();
                    StatusEvent event = new StatusEvent("stations_loading", MessageType.Info);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                onCursorLoaded((Cursor) o);
            }
        }.execute(new String[]{line});

        return deferred.promise();
    }

    private void addStation(String line, String number, LatLng latLng, String localName, String name) {

        StationItem stationItem = new StationItem(context);
        // The line ID goes into number and the stop number into subtitle; findStation, colorFor
        // and LocalizedStrings.getTitle read them in that arrangement.
        stationItem.setNumber(line);
        stationItem.setSubtitle(number);
        stationItem.setPosition(latLng);
        stationItem.setLocalName(localName);
        stationItem.setName(name);

        String title = LocalizedStrings.getLocalizedName(context, stationItem);
        DebugLog.log(line+", "+number);
        String snippet = LocalizedStrings.getTitle(context, line, number);

        stationItem.setTitle(title);
        stationItem.setSnippet(snippet);

        // The cluster manager only stores the item here; drawing waits for a later cluster pass,
        // by which time the state below is set.
        clusterManager.addItem(stationItem);

        String key = StationItem.toKey(latLng);

        stationItem.setState(stateFor(key));

        // A second station at identical coordinates replaces the first in this map.
        stationsByKey.put(key, stationItem);
    }

    private StationState stateFor(String key) {
        // A station with a registered geofence at its key starts in Geofence, and every other
        // station starts in Normal; GeofenceReached is never assigned here.
        return (GeofenceManager.getInstance(context).isRegistered(key)) ? StationState.Geofence : StationState.Normal;
    }

    /**
     * Expects a "latitude;longitude" key and returns null for an unknown position.
     */
    public StationItem getStation(String position) { return stationsByKey.get(position); }

    /**
     * Scans every station, matching the line against number and the stop against subtitle; an
     * exception, such as one from a station missing either field, is printed and gives null, as
     * does no match.
     */
    public StationItem findStation(String line, String number) {
        try {
            for (StationItem stationItem : stationsByKey.values()) {
                if (stationItem.getNumber().equals(line) && stationItem.getSubtitle().equals(number)) {
                    return stationItem;
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }

        return null;
    }

    /**
     * Clears stations and the cluster manager's items first, then starts one query per line; an
     * empty line set gives an empty promise array.
     */
    public void loadStations() {
        Log.d("Geofence", "loadStations");
        stationsByKey.clear();
        clusterManager.clearItems();

        // Sized to the line count, so each line fills one slot in iteration order.
        Promise[] promises = new Promise[lines.size()];

        if (lines.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> entry : lines.entrySet()) {
                String line = entry.getKey();
                String iconName = "icon_line_" + line;

                // For line "3" this looks for the mipmap icon_line_3; getIdentifier returns 0 when
                // no such resource exists.
                int resId = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
                promises[i++] = loadLine(line, resId);
            }
        }

        DefaultDeferredManager deferredManager = new DefaultDeferredManager();
        // done fires only after every line promise resolves; loadLine always resolves, so a JSON
        // error in one line does not block the event.
        deferredManager.when(promises).done(new DoneCallback<MultipleResults>() {
            @Override
            public void onDone(MultipleResults result) {
                StationListEvent event = new StationListEvent(StationListEvent.StationListChangeKind.ADDED);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Recomputes the same title and snippet that addStation produced, from the current localized
     * strings; it changes only the item, not a marker already drawn.
     */
    public void refreshStationText(StationItem stationItem) {
        String markerTitle;

        markerTitle = LocalizedStrings.getLocalizedName(context, stationItem);
        String markerSnippet = LocalizedStrings.getTitle(context, stationItem.getNumber(), stationItem.getSubtitle());
        Log.d ("TEST", "MarkerTitle: " + markerTitle + " | " + markerSnippet);

        stationItem.setTitle(markerTitle);
        stationItem.setSnippet(markerSnippet);
    }

    public Marker getMarker(StationItem stationItem) {
        // Delegates to the renderer, which tracks the markers it has drawn for individual items.
        return clusterRenderer.getMarker(stationItem);
    }

    public void rebuildMarkerContent() {
        Log.d("Geofence", "rebuild Marker Content");
        Iterator<Map.Entry<String, StationItem>> iterator = stationsByKey.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, StationItem> pair = iterator.next();
            StationItem stationItem = pair.getValue();

            String title = LocalizedStrings.getLocalizedName(context, stationItem);
            String snippet = LocalizedStrings.getTitle(context, stationItem.getNumber(), stationItem.getSubtitle());

            stationItem.setTitle(title);
            stationItem.setSnippet(snippet);
        }

        // All texts are updated before this single recluster call, so one pass covers every
        // station.
        clusterManager.cluster();
    }

    public void addLine(String lineNumber, String lineName) {
        // A pair with an empty number or an empty name is ignored; a repeated number overwrites
        // the stored name.
        if (!lineNumber.isEmpty() && !lineName.isEmpty())
            lines.put(lineNumber, lineName);
    }

    public ClusterManager<StationItem> getClusterManager() {
        return clusterManager;
    }
}
