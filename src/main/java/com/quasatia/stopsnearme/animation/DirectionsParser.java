/*
 * Extracts map data from a route JSON response string: the first route's bounds and decoded
 * overview polyline, and the first leg's distance and duration texts. Each public method parses
 * the string again through getRouteObject or getLegObject, which return null on any failure. A
 * failed lookup becomes a logged null or empty-string result rather than an exception.
 */
package com.quasatia.stopsnearme.animation;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsParser {

    /**
     * Reads lat and lng from routes[0][boundObject][boundSide], calling getRouteObject twice and
     * so parsing the JSON twice; returns null if any key is missing.
     */
    private static LatLng parseBound(String json, String boundObject, String boundSide) {
        try {
            double latitude = getRouteObject(json, boundObject).getJSONObject(boundSide).getDouble("lat");
            double longitude = getRouteObject(json, boundObject).getJSONObject(boundSide).getDouble("lng");
            return new LatLng(latitude, longitude);
        } catch (Exception e) {
            Log.d("PolyUtil: getBound", e.toString());
            return null;
        }
    }


    public static LatLngBounds getBounds(String json) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // If a corner is missing, parseBound yields null and including it throws; that is
            // caught below, so getBounds returns null instead of bounds built from one corner.
            builder.include(parseBound(json, "bounds", "southwest"));
            builder.include(parseBound(json, "bounds", "northeast"));
            return builder.build();
        } catch (Exception e) {
            Log.d("PolyUtil: getCenterBo", e.toString());
            return null;
        }
    }

    public static String getDistance(String json) {
        // getLegObject returns null on bad input, and dereferencing it throws inside the try, so
        // the caller gets an empty string.
        JSONObject legObject = getLegObject(json);
        try {
            return legObject.getJSONObject("distance").getString("text");
        } catch (Exception e) {
            Log.d("PolyUtil: getDistance", e.toString());
            return "";
        }
    }


    public static String getDuration(String json) {
        JSONObject legObject = getLegObject(json);
        try {
            return legObject.getJSONObject("duration").getString("text");
        } catch (Exception e) {
            Log.d("PolyUtil: getDuration", e.toString());
            return "";
        }
    }

    /**
     * Only the first route and its first leg are used; JSONException and any other exception are
     * both logged and mapped to null.
     */
    private static JSONObject getLegObject(String json) {
        JSONObject legObject;
        try {
            legObject = new JSONObject(json)
                    .getJSONArray("routes")
                    .getJSONObject(0)
                    .getJSONArray("legs")
                    .getJSONObject(0);

        } catch (JSONException e) {
            Log.d("PolyUtil: parseJson", e.toString());
            return null;
        } catch (Exception e) {
            Log.d("PolyUtil: parseJson", e.toString());
            return null;
        }
        return legObject;
    }

    private static JSONObject getRouteObject(String json, String key) {
        JSONObject routePolyline;
        try {
            routePolyline = new JSONObject(json)
                    .getJSONArray("routes")
                    .getJSONObject(0)
                    .getJSONObject(key);
        } catch (JSONException e) {
            Log.d("PolyUtil: parseJson", e.toString());
            return null;
        } catch (Exception e) {
            Log.d("PolyUtil: parseJson", e.toString());
            return null;
        }
        return routePolyline;
    }


    public static List<LatLng> getRoutePoints(String json) {
        String pointsArray;
        try {
            // A missing route or polyline makes getRouteObject return null and getString throw;
            // this is caught here and the method returns null.
            pointsArray = getRouteObject(json, "overview_polyline").getString("points");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return decodePolyline(pointsArray);
    }

    // Decodes an encoded polyline into its points
    private static List<LatLng> decodePolyline(String encoded) {
        // Each value is a chain of 5-bit chunks stored as characters offset by 63, low bits first,
        // and a chunk continues while it is 0x20 or more; values alternate lat then lng, as deltas
        // in units of 1e-5 degrees.
        int len = encoded.length();
        List<LatLng> path = new ArrayList<LatLng>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int result = 1;
            int shift = 0;
            int b;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // The low bit carries the sign: result 2 gives +1 and result 1 gives ~0 = -1, so "A@"
            // decodes to the single point (0.00001, -0.00001).
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            result = 1;
            shift = 0;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            // Deltas accumulate, so each point is relative to the one before it; a string that
            // ends after a lat value makes charAt throw here, outside the try in getRoutePoints.
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }
}
