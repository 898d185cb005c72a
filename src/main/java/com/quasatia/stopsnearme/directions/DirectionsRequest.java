/*
 * Fetches a walking route between two coordinate strings from a directions web service through
 * Volley and passes the outcome to the subclass's onResult. Success and failure both arrive there
 * as a DirectionsResult, told apart by its success flag.
 */
package com.quasatia.stopsnearme.directions;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quasatia.stopsnearme.animation.DirectionsParser;
import com.quasatia.stopsnearme.animation.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public abstract class DirectionsRequest {

    Context context;

    public DirectionsRequest(Context context) {
        this.context = context;
    }

    /**
     * Called once per fetch, with either a parsed route or an error result.
     */
    public abstract void onResult(DirectionsResult result);

    public void fetch(String fromCoordinate, String toCoordinate) {
        // Request a string response from the provided URL.
        String url = NetworkUtils.setting("directions_url", "https://maps.googleapis.com/maps/api/directions/json") + "?origin=" + fromCoordinate + "&destination=" + toCoordinate + "&mode=walking" +
                "&key=YOUR_API_KEY";

        // Volley delivers both callbacks on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // DirectionsParser reads the same response body four times, once for each
                        // field.
                        List<LatLng> path = DirectionsParser.getRoutePoints(response);
                        LatLngBounds bounds = DirectionsParser.getBounds(response);
                        String duration = DirectionsParser.getDuration(response);
                        String distance = DirectionsParser.getDistance(response);
                        DirectionsResult result = new DirectionsResult(path, bounds, duration, distance);
                        onResult(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the Volley error message is kept; path, bounds, duration and distance stay
                // null.
                DirectionsResult directionsResult = new DirectionsResult(volleyError.getMessage());
                onResult(directionsResult);
            }
        });
        // Add the request to the RequestQueue.
        NetworkUtils.requestQueue(context).add(stringRequest);
    }
}
