/*
 * Keeps this device's leaderboard entry (name, color, score) in a private preferences file and
 * mirrors it to a REST sharers endpoint, keyed by the id from BusIdStore.getOrCreateBusId. Each
 * save method writes the local value first and then sends a PATCH carrying only that field. The
 * getters read local values only, so they still work when the server is unreachable.
 * ensureSharerExists GETs the record and POSTs a new one when the server answers 404.
 * fetchTopSharers returns the score-ordered list that fetchRank scans for this device's position.
 */
package com.quasatia.stopsnearme.scores;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quasatia.stopsnearme.animation.NetworkUtils;

import com.debug.log.DebugLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.quasatia.stopsnearme.bus_live_location.BusIdStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the sharer leaderboard; every network call sends one request on the app's
 * request queue with a 35 second timeout and no retries.
 */
public class SharerService {



    /**
     * Name of the preferences file shared by every local getter and setter here.
     */
    private static  String prefsName = "user_pref";
    /**
     * Resolved once at class initialization through NetworkUtils.setting; every request builds its
     * URL from this value.
     */
    private static String sharersUrl = NetworkUtils.setting("sharers_url", "https://sharers.example/api/sharers");


    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }


    /**
     * Receives the results of fetchTopSharers: one method is called per completed request, for
     * success or for a Volley error.
     */
    public interface SharersCallback {
        void onSharersReceived(List<GeofenceCallback> sharers);
        void onError(VolleyError error);
    }

    /**
     * Receives a 1-based rank, or 101 when the device is not among the fetched top 100.
     */
    public interface RankCallback {
        void onRankReceived(int rank);
    }

    /**
     * Returns the 1-based position of this device's id in the list, matched case-insensitively;
     * for ids [a, me, b] it returns 2. An id that is not found, or an empty list, gives 101, one
     * past the 100 entries that fetchRank requests.
     */
    public static int getUserRank(Context context, List<GeofenceCallback> sharers) {
        int rank = 1;
        String myId = BusIdStore.getOrCreateBusId(context);

        for (GeofenceCallback sharer : sharers) {

            Log.i("USER", "myId: " + myId);
            Log.i("USER", "userId: " + sharer.id);
            if (sharer.id.equalsIgnoreCase(myId)) {
                return rank;
            }
            rank++;
        }

        return 101;
    }


    /**
     * Requests the top 100 and scans them the same way as getUserRank, reporting 101 when this
     * device is not among them. On a request error the callback is never called, so callers must
     * not wait on it.
     */
    public static void fetchRank(Context context, final RankCallback callback) {
        fetchTopSharers(context, 100, new SharersCallback() {
            @Override
            public void onSharersReceived(List<GeofenceCallback> sharers) {
                DebugLog.log("Sharers: " + sharers.size());
                int rank = 1;
                String myId = BusIdStore.getOrCreateBusId(context);

                for (GeofenceCallback sharer : sharers) {

                    Log.i("USER", "myId: " + myId);
                    Log.i("USER", "userId: " + sharer.id);
                    if (sharer.id.equalsIgnoreCase(myId)) {
                        callback.onRankReceived(rank);
                        return;
                    }
                    rank++;
                }
                callback.onRankReceived(101);
            }


            @Override
            public void onError(VolleyError error) {

            }
        });
    }


    public static void fetchTopSharers(Context context, int limit, final SharersCallback callback) {
        RequestQueue queue = NetworkUtils.requestQueue(context);
        // Order and limit are sent as query filters, with the space in "score DESC"
        // percent-encoded and the brackets left literal; limit 100 yields
        // ?filter[order]=score%20DESC&filter[limit]=100.
        String url = sharersUrl + "?filter[order]=score%20DESC&filter[limit]=" + limit;

        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        DebugLog.log("Response " + response.toString());
                        List<GeofenceCallback> sharers = new ArrayList<>();
                        // Elements that are not JSON objects are skipped; missing fields become ""
                        // or 0 through optString and optInt, so the list can hold entries with
                        // empty ids.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                String id = obj.optString("id");
                                String name = obj.optString("name");
                                String color = obj.optString("color");
                                int score = obj.optInt("score");
                                sharers.add(new GeofenceCallback(id, name, color, score));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called even when the array is empty, in which case it receives an empty
                        // list.
                        callback.onSharersReceived(sharers);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // HTTP errors, timeouts and parse failures all arrive here;
                        // error.networkResponse is null when no response was received.
                        callback.onError(error);
                    }
                }
        );

        // With zero retries, the 1.0 backoff multiplier never takes effect.
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000,  // timeout ms
                0,      // retries
                1.0f
        ));

        queue.add(request);
    }



    // Saves the name locally and on the server
    public static void saveName(Context context, String name) {

        // apply writes to disk asynchronously, and the local name is kept even if the PATCH below
        // fails, so the local and server values can differ.
        getPrefs(context).edit().putString("name", name).apply();

        String busId  = BusIdStore.getOrCreateBusId(context);

        Map<String, String> params = new HashMap<>();

        params.put("name", name);
        JSONObject body = new JSONObject(params);


        RequestQueue queue = NetworkUtils.requestQueue(context);
        int method = Request.Method.PATCH;
        // The PATCH targets sharersUrl/<busId> with a body holding only the name; the response is
        // only logged and errors only printed, so the caller gets no result.
        String url = sharersUrl+"/"+busId;

        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(

                method,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("Response " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000,  // timeout ms
                0,      // retries
                1.0f
        ));
        queue.add(request);
    }

    /**
     * Builds this device's entry from local preferences only; no request is made, so it can differ
     * from the server copy.
     */
    public static GeofenceCallback getSharer(Context context){

        String id = BusIdStore.getOrCreateBusId(context);
        String name = getName(context);
        String color = getColor(context);
        int score = getScore(context);
        return new GeofenceCallback(id, name, color, score);

    }

    // Saves the color locally and on the server
    public static void saveColor(Context context, String color) {

        // Same local-then-PATCH sequence as saveName, applied to the color field.
        getPrefs(context).edit().putString("color", color).apply();

        String busId  = BusIdStore.getOrCreateBusId(context);

        Map<String, String> params = new HashMap<>();

        params.put("color", color);
        JSONObject body = new JSONObject(params);


        RequestQueue queue = NetworkUtils.requestQueue(context);
        int method = Request.Method.PATCH;
        String url = sharersUrl+"/"+busId;

        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(

                method,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("Response " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000,  // timeout ms
                0,      // retries
                1.0f
        ));
        queue.add(request);
    }

    // Loads the name from the preferences
    public static String getName(Context context) {

        // Defaults to "N/A" until saveName runs; createSharer sends this default for a user who
        // never set a name.
        return getPrefs(context).getString("name", "N/A");
    }



    // Saves the score locally and on the server
    public static void saveScore(Context context, int score) {

        // Stored locally as an int, but sent below as a string.
        getPrefs(context).edit().putInt("score", score).apply();

        String busId  = BusIdStore.getOrCreateBusId(context);

        Map<String, String> params = new HashMap<>();

        // The params map holds Strings, so a score of 42 is sent as {"score":"42"}, a JSON string
        // rather than a number; createSharer does the same.
        params.put("score", score + "");
        JSONObject body = new JSONObject(params);


        RequestQueue queue = NetworkUtils.requestQueue(context);
        int method = Request.Method.PATCH;
        String url = sharersUrl+"/"+busId;

        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(

                method,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("Response " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000,  // timeout ms
                0,      // retries
                1.0f
        ));
        queue.add(request);

    }

    /**
     * Returns 0 until saveScore has run.
     */
    public static int getScore(Context context) {
        return getPrefs(context).getInt("score", 0);
    }

    public static String getColor(Context context) {
        // Default color used until saveColor runs; createSharer also sends it in that case.
        return getPrefs(context).getString("color", "#03CAE7");
    }


    /**
     * POSTs a full record to the collection URL: the device id, the current local name and color,
     * and the given score as a string.
     */
    private static void createSharer(Context context, int score){

        RequestQueue queue = NetworkUtils.requestQueue(context);
        int method = Request.Method.POST;
        String url = sharersUrl;

        Map<String, String> params = new HashMap<>();

        params.put("id", BusIdStore.getOrCreateBusId(context));
        params.put("name", getName(context));
        params.put("color", getColor(context));
        params.put("score", score + "");
        JSONObject body = new JSONObject(params);

        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(

                method,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("Create sharer " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000,  // timeout ms
                0,      // retries
                1.0f
        ));
        queue.add(request);
    }


    // Creates the sharer on the server when it answers 404
    public static void ensureSharerExists(Context context){

        DebugLog.log("create if not exist");

        // A successful GET only logs the record; the local name, color and score are not updated
        // from it.
        String busId  = BusIdStore.getOrCreateBusId(context);
        RequestQueue queue = NetworkUtils.requestQueue(context);
        int method = Request.Method.GET;
        String url = sharersUrl+"/"+busId;

        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(

                method,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("Create if not exisst " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only an actual 404 response creates the record; timeouts or missing
                        // responses leave networkResponse null and are only printed.
                        if(error.networkResponse !=null && error.networkResponse.statusCode == 404){
                            // Score 0 is sent regardless of the locally stored score, and
                            // createSharer reads the name and color when the 404 arrives, not when
                            // ensureSharerExists was called.
                            createSharer(context, 0);
                        }else{
                            error.printStackTrace();
                        }

                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000,  // timeout ms
                0,      // retries
                1.0f
        ));
        queue.add(request);


    }




}
