// Stand-in for Google Maps' GoogleMap: keeps what the app adds (markers, circles, lines, camera,
// style, listeners) so a run can read it, and lets a run tap it; draws nothing. Camera updates
// apply at once; the camera-idle listener is then posted to the main looper.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View view;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;

    /** Not in the real API (maps come from SupportMapFragment.getMapAsync); lets a test make a map. */
    public GoogleMap(Context context) {
        this.context = context;
    }

    /** The fragment's view, whose size newLatLngBounds fits into. */
    void setView(View view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, circle and line; camera, style and listeners stay. */
    public final void clear() {
        for (Marker marker : markers) marker.remove();
        for (Circle circle : circles) circle.remove();
        for (Polyline polyline : polylines) polyline.remove();
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    /** Applied at once, whatever the duration; the callback's onFinish is posted before the idle. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored and not checked; the real map throws IllegalArgumentException
        // unless it is positive.
        applyCamera(update, callback);
    }

    private void applyCamera(CameraUpdate update, final CancelableCallback callback) {
        if (update == null) throw new NullPointerException("CameraUpdate must not be null");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A view not yet laid out falls back to the display size; the real map throws
        // IllegalStateException for newLatLngBounds then.
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        setCamera(update.apply(camera, width, height, metrics.density), callback);
    }

    private void setCamera(CameraPosition position, final CancelableCallback callback) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onFinish();
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        });
    }

    /** True when the style JSON parses as an array (a null style clears it). */
    public final boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            mapStyle = null;
            return true;
        }
        try {
            new JSONArray(style.getJson());
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        mapStyle = style;
        return true;
    }

    /** Turning the layer on needs a location permission, else SecurityException, as in the real map. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** With the my-location layer on, the fused provider's last fix; otherwise null. */
    @Deprecated
    public final Location getMyLocation() {
        if (!myLocationEnabled) return null;
        try {
            return LocationServices.FusedLocationApi.getLastLocation(null);
        } catch (SecurityException e) {
            return null;
        }
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    // ---- Not in the real API: for a run or test to read and drive the map. ----

    /** The markers on the map now, oldest first. */
    public final List<Marker> getMarkers() {
        prune(markers);
        return new ArrayList<>(markers);
    }

    /** The circles on the map now, oldest first. */
    public final List<Circle> getCircles() {
        for (Iterator<Circle> it = circles.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) it.remove();
        }
        return new ArrayList<>(circles);
    }

    /** The lines on the map now, oldest first. */
    public final List<Polyline> getPolylines() {
        for (Iterator<Polyline> it = polylines.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) it.remove();
        }
        return new ArrayList<>(polylines);
    }

    private static void prune(List<Marker> list) {
        for (Iterator<Marker> it = list.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) it.remove();
        }
    }

    /** The style last set, or null. */
    public final MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /** The adapter that makes info windows, or null; its getInfoWindow(marker) gives the window view. */
    public final InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /**
     * A user's tap on the marker: the marker-click listener first; unless it returns true, the
     * camera centres on the marker (zoom kept) and a marker with a title shows its info window.
     * Returns what the listener returned.
     */
    public final boolean performMarkerClick(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed && !marker.isRemoved()) {
            setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing), null);
            if (marker.getTitle() != null) marker.showInfoWindow();
        }
        return consumed;
    }

    /** A user's tap on the marker's info window. */
    public final void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    /** A user's tap on the map away from markers: closes the open info window, then the listener. */
    public final void performMapClick(LatLng point) {
        for (Marker marker : getMarkers()) marker.hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }
}
