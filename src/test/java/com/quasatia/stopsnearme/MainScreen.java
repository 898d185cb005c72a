package com.quasatia.stopsnearme;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.quasatia.stopsnearme.animation.MessageDialog;
import com.quasatia.stopsnearme.geofence.GeofenceManager;
import com.quasatia.stopsnearme.googleapi.LocationClientManager;
import com.quasatia.stopsnearme.localization.LanguageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Servers;

/** Starts and drives the main screen for the map job tests; singletons are reset first. */
class MainScreen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    GoogleMap map;

    private MainScreen(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /** A fresh main screen with the stand-in servers, optionally location permission, waiting for stations. */
    static MainScreen start(boolean permission, Intent intent) throws Exception {
        Servers.startAll();
        for (Class<?> singleton : new Class<?>[]{GeofenceManager.class, LocationClientManager.class,
                LanguageManager.class, MessageDialog.class}) {
            java.lang.reflect.Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        FusedLocationProviderApi.reset();
        GeofencingApi.reset();
        Tracker.clearSentHits();
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        MainScreen screen = new MainScreen(intent);
        waitFor(() -> (screen.map = SupportMapFragment.mapOf(screen.activity, R.id.map)) != null
                && screen.map.getMarkers().size() > 50);
        return screen;
    }

    static MainScreen start(boolean permission) throws Exception {
        return start(permission, null);
    }

    void stop() {
        controller.pause().stop().destroy();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger down on the view, as the buttons' touch listeners take it. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(0);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A single station's marker (cluster markers have no title). */
    Marker stationMarker() {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() != null) return marker;
        }
        return null;
    }

    Marker markerAt(Marker marker) {
        for (Marker now : map.getMarkers()) {
            if (now.getPosition().equals(marker.getPosition())) return now;
        }
        return null;
    }

    /** The snackbars on screen as "text#background colour". */
    List<String> snackbars() {
        List<String> found = new ArrayList<>();
        collectSnackbars(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectSnackbars(View view, List<String> found) {
        if (view.getId() == R.id.snackbar_text) {
            View bar = (View) view.getParent().getParent();
            found.add(((TextView) view).getText() + "#" + Integer.toHexString(((ColorDrawable) bar.getBackground()).getColor()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSnackbars(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The texts of the marker's info window: title and snippet. */
    String infoWindow(Marker marker) {
        View window = map.getInfoWindowAdapter().getInfoWindow(marker);
        return ((TextView) window.findViewById(R.id.title)).getText() + " / " + ((TextView) window.findViewById(R.id.snippet)).getText();
    }

    static String string(String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }
}
