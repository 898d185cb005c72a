/*
 * Draws each coloured route as a polyline on a GoogleMap. setColor records a colour per route id.
 * redrawAll cancels unfinished query tasks and starts one LoopQueryTask per coloured route. Each
 * task's onPostExecute reads points from its cursor, shifts some routes slightly so that parallel
 * lines stay visible, and replaces that route's previous polyline. The tasks and polylines maps
 * are both keyed by route id.
 */
package com.quasatia.stopsnearme.route;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.debug.log.DebugLog;
import com.quasatia.stopsnearme.database.LoopQueryTask;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.Map;

public class RouteDrawer {

    private GoogleMap map;
    private Context context;
    private HashMap<String, Integer> colors = new HashMap<>();
    private Map<String, Polyline> polylines = new HashMap<>();
    /**
     * Tasks still in flight, keyed by route id; each entry is removed in the finally block once
     * its cursor has been read.
     */
    Map<String, LoopQueryTask> tasks = new HashMap<>();
    public RouteDrawer(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    // Piecewise linear mapping of the zoom ratio to an offset multiplier
    private double zoomScale(double zoom){
        double min = 0;
        double max = 1;
        double r1 = 1;
        double r2 = 0;
        // Ranges: a ratio up to 1 maps to itself, so 0.5 gives 0.5; above 1 up to 6 gives
        // ratio*2/4, so 3 gives 1.5; above 6 gives -5 + ratio*20/10, so 8 gives 11. The middle
        // range ends at 3, and the last starts just above 7.
        if (zoom > 1){
            max = 4;
            r1 = 2;
        }
        if (zoom > 6){
            max = 10;
            r1 = 15;
            r2 = -5;
        }
        double mul = (zoom - min) * (r1 - r2);
        double res = r2 + (mul / (max - min));
        return res;
    }

    private void drawRoute(String route, int color){
        LoopQueryTask task = new LoopQueryTask(context){
            @Override
            protected void onPostExecute(Object o) {
                Cursor result = (Cursor) o;
                super.onPostExecute(result);
                if (isCancelled()){
                    result.close();
                    DebugLog.log("Cancelled in PostExecute");
                    return;
                }
                PolylineOptions options = new PolylineOptions();
                options.color(color);
                options.width(12);
                // Movement to ensure that lines don't overlap
                double latDelta = 0d;
                double lonDelta = 0d;
                // Only routes "1", "2", "3" and "7A" are shifted; any other route keeps a zero
                // delta and is drawn at its exact points.
                switch (line){
                    case "1":{
                        lonDelta = -0.0001;
                        break;
                    }
                    case "2":{
                        lonDelta = 0.00014;
                        latDelta = 0.0001;
                        break;
                    }
                    case "3":
                    case "7A":
                    {
                        lonDelta = 0.0001;
                        break;
                    }
                }
                // calculate delta based in zoom
                float currentZoom = map.getCameraPosition().zoom;
                // The ratio grows as the camera zooms out; at zoom 15 the ratio is 5 and the scale
                // 2.5, so route "1" moves by -0.00025 degrees of longitude.
                double zoomRatio = 20 - currentZoom;
                double zoomScale = zoomScale(zoomRatio);
                latDelta *= zoomScale;
                lonDelta *= zoomScale;
                if (isCancelled()){
                    DebugLog.log("Cancelled in Post Execute 2");
                    return;
                }
                try {
                    // Reads from the cursor's current row onward, with column 2 as latitude and
                    // column 3 as longitude.
                    while (!result.isAfterLast()) {
                        double lat = result.getDouble(2) + latDelta;
                        double lon = result.getDouble(3) + lonDelta;
                        options.add(new LatLng(lat, lon));
                        if (isCancelled()) {
                            return;
                        }
                        result.moveToNext();
                    }
                    // The new line is added before the old line for the same route is removed, and
                    // it then takes that route's place in the map.
                    Polyline polyline = map.addPolyline(options);
                    if (polylines.containsKey(line)){
                        polylines.get(line).remove();
                    }
                    polylines.put(line,polyline);
                } finally {
                    // Runs on completion, on the cancellation return and on exceptions, so the
                    // task entry and the cursor are released on every exit from the try block.
                    tasks.remove(line);
                    result.close();
                }
            }
        };
        // line must be set before execute, because onPostExecute uses it to key the maps and to
        // pick the offset.
        task.line = route;
        tasks.put(route,task);
        task.execute(route);
    }

    public void refresh() {
        redrawAll();
    }

    public void setColor(String routeId, int color) {
        // Empty ids are ignored; a null id throws NullPointerException.
        if (!routeId.isEmpty()){
            colors.put(routeId,color);
        }
    }

    public void redrawAll() {
        for (LoopQueryTask task: tasks.values()){
            // Unfinished tasks are cancelled and the map is cleared before new ones start, so each
            // route has at most one task tracked.
            if (task.getStatus() != AsyncTask.Status.FINISHED){
                task.cancel(true);
            }
        }
        tasks.clear();
        // Every recorded route is redrawn, even an unchanged one; routes never given a colour are
        // not drawn.
        if (colors.size() > 0) {
            for (Map.Entry<String, Integer> entry : colors.entrySet()) {
                String routeId = entry.getKey();
                int color = entry.getValue();
                // Line width itself is fixed at 12.
                drawRoute(routeId, color);
            }
        }
    }
}
