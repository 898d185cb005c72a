package com.quasatia.stopsnearme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.firebase.database.FirebaseDatabase;
import com.quasatia.stopsnearme.bus_live_location.score.ScoreTracker;
import com.quasatia.stopsnearme.bus_live_location.score.ScoreUploader;
import com.quasatia.stopsnearme.localization.LanguageManager;
import com.quasatia.stopsnearme.notification.MessageDisplayer;
import com.quasatia.stopsnearme.socket.AppComponent;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.Servers;

/** Shared helpers of the bus tests: a fresh app on the stand-in servers, waiting, tapping, reading. */
class BusTesting {

    /** Forgets what earlier tests left in the app's singletons and the stand-ins. */
    static void reset() throws Exception {
        finish();
        for (Class<?> type : Arrays.asList(ScoreTracker.class, ScoreUploader.class, LanguageManager.class, MessageDisplayer.class)) {
            setStatic(type, "instance", null);
        }
        FusedLocationProviderApi.reset();
        FirebaseDatabase.clearStoredValues();
    }

    /** Disconnects and forgets the app's socket, drops every subscriber and stops the stand-in servers. */
    static void finish() throws Exception {
        AppComponent component = (AppComponent) field(null, AppComponent.class, "instance");
        if (component != null) component.socket.disconnect();
        setStatic(AppComponent.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        Servers.stopAll();
    }

    /** Starts the servers and the main screen, and waits for the bus socket. */
    static MainActivity startApp() throws Exception {
        Servers.startAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppComponent.getInstance(activity).socket.connected());
        idle(1000);
        return activity;
    }

    /** Runs the main looper and background threads until the condition holds (at most 15 s). */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle(long millis) throws Exception {
        for (long done = 0; done < millis; done += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static Location fix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** The texts of the snackbars now on screen. */
    static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The body of a GET, or null when the server answers an error. */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) return null;
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A field of the object (or a static one of the type), whatever its access. */
    static Object field(Object object, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static Object field(Object object, String name) throws Exception {
        return field(object, object.getClass(), name);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
