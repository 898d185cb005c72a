package com.quasatia.stopsnearme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.quasatia.stopsnearme.animation.MessageDialog;
import com.quasatia.stopsnearme.bus_live_location.score.ScoreTracker;
import com.quasatia.stopsnearme.bus_live_location.score.ScoreUploader;
import com.quasatia.stopsnearme.geofence.GeofenceManager;
import com.quasatia.stopsnearme.googleapi.LocationClientManager;
import com.quasatia.stopsnearme.localization.LanguageManager;
import com.quasatia.stopsnearme.notification.MessageDisplayer;
import com.quasatia.stopsnearme.socket.AppComponent;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.socket.client.IO;
import io.socket.client.Socket;
import standin.Servers;

/** Shared helpers of the tests: fresh singletons, the main screen on the stand-in servers, waiting, tapping, reading. */
class ScreenTesting {

    /** Forgets what earlier tests left: the app's singletons and socket, the event bus's subscribers, the stand-ins' records. */
    static void reset() {
        // The old socket is disconnected before its component is dropped, so it stops receiving.
        AppComponent component = ReflectionHelpers.getStaticField(AppComponent.class, "instance");
        if (component != null) component.socket.disconnect();
        forget(AppComponent.class, MessageDialog.class, MessageDisplayer.class, LanguageManager.class, GeofenceManager.class,
                LocationClientManager.class, ScoreTracker.class, ScoreUploader.class);
        // EventBus.getDefault makes a new bus next time, without the old subscribers.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        FusedLocationProviderApi.reset();
        GeofencingApi.reset();
        Tracker.clearSentHits();
        FirebaseDatabase.clearStoredValues();
    }

    /** Drops the singletons' instances: the next getInstance makes new ones. */
    static void forget(Class<?>... singletons) {
        // Each class must have a static field named "instance", or the reflection call fails.
        for (Class<?> singleton : singletons) ReflectionHelpers.setStaticField(singleton, "instance", null);
    }

    /** Frames follow the clock, so an endless animation (the score circle's) lets the looper rest. */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs background threads and the main looper, 20 ms at a time, until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10000);
    }

    static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The timeout runs on the wall clock, not the looper's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // A condition that already holds returns at once, with no looper time run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads real time, and idle then runs what they posted.
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Runs the main looper for that much of its clock (0: what is due now); background threads get no time. */
    static void idle(long millis) {
        // This advances the main looper's clock and runs the messages that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the time pass with background threads running: the main looper's clock moves 50 ms at a time. */
    static void pass(long millis) throws InterruptedException {
        // Time is counted in 50 ms steps, rounded up. pass(1000) is 20 steps: 1000 ms of looper
        // time but only 200 ms of real sleep.
        for (long done = 0; done < millis; done += 50) {
            Thread.sleep(10);
            idle(50);
        }
    }

    /** A finger down and up on the view's top left corner, then a frame's time: a pending layout holds back other messages until its frame. */
    static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        // Both events share one down time and land at (1, 1). The 50 ms gap is well under the
        // long-press timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(20);
    }

    /** The texts of the snackbars on screen. */
    static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : snackbarViews(activity.getWindow().getDecorView(), new ArrayList<>())) texts.add(view.getText().toString());
        return texts;
    }

    private static List<TextView> snackbarViews(View view, List<TextView> found) {
        // This is a depth-first walk of the whole view tree.
        if (view.getId() == R.id.snackbar_text) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) snackbarViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** The request dispatcher threads that Volley's queues have started. */
    static long volleyThreads() {
        // The count covers every live Volley dispatcher in the process, leftovers included, so
        // only a before-and-after comparison tells anything.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    static Location fix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** The body the URL answers, or "" when it answers an error. */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // On any status but 200 the body is not read.
        if (connection.getResponseCode() != 200) return "";
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The main screen (bus tests) once its bus socket is connected and a second more has passed. */
    static MainActivity startApp() throws Exception {
        MainActivity activity = MainScreen.start().activity;
        waitFor(() -> AppComponent.getInstance(activity).socket.connected());
        pass(1000);
        return activity;
    }

    /** The bus tests' rule: each test starts afresh with the servers stopped; after it the apps disconnect and the servers stop. */
    static class BusTests extends ExternalResource {
        private final List<Socket> others = new ArrayList<>();

        @Override
        protected void before() {
            reset();
            Servers.stopAll();
        }

        @Override
        protected void after() {
            for (Socket other : others) other.disconnect();
            reset();
            Servers.stopAll();
        }

        /** A second app, connected to the bus server. */
        Socket otherApp() throws Exception {
            // This uses the same startAll as the test, so it joins the bus server the app talks
            // to.
            Socket other = IO.socket(Servers.startAll().bus.url());
            others.add(other);
            other.connect();
            waitFor(other::connected);
            return other;
        }
    }

    /** The main screen on the stand-in servers, once it shows its stations. */
    static class MainScreen {
        final ActivityController<MainActivity> controller;
        final MainActivity activity;
        GoogleMap map;

        private MainScreen(Intent intent) {
            // setup() takes the activity through create, start and resume and makes it visible.
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            activity = controller.get();
        }

        static MainScreen start() throws Exception {
            return start(true, null);
        }

        /** Starts the servers and the main screen, with or without location permission, and waits for its stations. */
        static MainScreen start(boolean permission, Intent intent) throws Exception {
            Servers.startAll();
            if (permission) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            MainScreen screen = new MainScreen(intent);
            // The map is re-read on each poll until the fragment has one. More than 50 markers
            // means the stations are shown.
            waitFor(() -> (screen.map = SupportMapFragment.mapOf(screen.activity, R.id.map)) != null
                    && screen.map.getMarkers().size() > 50);
            return screen;
        }

        void stop() {
            controller.pause().stop().destroy();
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

        Marker tapStation() {
            Marker marker = stationMarker();
            map.performMarkerClick(marker);
            return marker;
        }

        Marker markerAt(Marker marker) {
            for (Marker now : map.getMarkers()) {
                // Markers can be replaced when the map redraws, so the current one is found by its
                // exact position; the first match wins.
                if (now.getPosition().equals(marker.getPosition())) return now;
            }
            return null;
        }

        /** The snackbars on screen as "text#background colour". */
        List<String> snackbars() {
            List<String> found = new ArrayList<>();
            for (TextView view : snackbarViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
                // Two levels up is the bar itself. Its background must be a ColorDrawable, and its
                // colour prints with alpha, as in "ff323232".
                View bar = (View) view.getParent().getParent();
                found.add(view.getText() + "#" + Integer.toHexString(((ColorDrawable) bar.getBackground()).getColor()));
            }
            return found;
        }

        /** The texts of the marker's info window: title and snippet. */
        String infoWindow(Marker marker) {
            View window = map.getInfoWindowAdapter().getInfoWindow(marker);
            return ((TextView) window.findViewById(R.id.title)).getText() + " / " + ((TextView) window.findViewById(R.id.snippet)).getText();
        }
    }
}
