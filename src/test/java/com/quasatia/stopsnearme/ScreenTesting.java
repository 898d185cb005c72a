package com.quasatia.stopsnearme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.quasatia.stopsnearme.animation.MessageDialog;
import com.quasatia.stopsnearme.geofence.GeofenceManager;
import com.quasatia.stopsnearme.localization.LanguageManager;
import com.quasatia.stopsnearme.notification.MessageDisplayer;
import com.quasatia.stopsnearme.socket.AppComponent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared helpers of the screen tests: fresh singletons, waiting, tapping, drawing frames, the sharers API. */
class ScreenTesting {

    /** Forgets what earlier tests left in the app's singletons and the event bus. */
    static void reset() {
        AppComponent component = ReflectionHelpers.getStaticField(AppComponent.class, "instance");
        if (component != null) component.socket.disconnect();
        for (Class<?> type : Arrays.asList(AppComponent.class, MessageDialog.class, MessageDisplayer.class,
                LanguageManager.class, GeofenceManager.class)) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Frames follow the clock, so an endless animation (the score circle's) lets the looper rest.
        ShadowChoreographer.setPaused(true);
    }

    /** Opens the main screen with location permission and waits for its stations. */
    static ActivityController<MainActivity> startMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> SupportMapFragment.mapOf(controller.get(), R.id.map).getMarkers().size() > 16);
        return controller;
    }

    /** Runs the main looper and background threads until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A finger down and up on the view's top left corner, then the frame after. */
    static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // A frame's time: a pending layout holds back other messages until its frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Draws the window as the screen would, one frame each 16 ms, for half a second (the host draws nothing). */
    static void drawFrames(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            window.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Whether a snackbar on the screen reads the text. */
    static boolean snackbarShows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(view -> view.getId() == R.id.snackbar_text);
    }

    /** A field of the JSON object the URL answers, or "" when it answers an error. */
    static String jsonField(String url, String field) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) return "";
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString(field);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void postJson(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() == 200);
    }
}
