/*
 * Covers the app's other ways in. These are a station's info window offering an invite, the boot
 * broadcast clearing stored arrival alerts, and a push message and token refresh. They also
 * include the score drawer screen and the material button's two-step animation. Each test starts
 * from reset screen-testing state, with frames paused, servers running and no recorded invites.
 * The servers are stopped once after the last test.
 */
package com.quasatia.stopsnearme;

import static com.quasatia.stopsnearme.ScreenTesting.idle;
import static com.quasatia.stopsnearme.ScreenTesting.snackbars;
import static com.quasatia.stopsnearme.ScreenTesting.tap;
import static com.quasatia.stopsnearme.ScreenTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quasatia.stopsnearme.ScreenTesting.MainScreen;
import com.quasatia.stopsnearme.bus_live_location.score.list.ScoreMessage;
import com.quasatia.stopsnearme.bus_live_location.score.ui.ScoreDrawerActivity;
import com.quasatia.stopsnearme.buttons.ZMaterialButton;
import com.quasatia.stopsnearme.buttons.ZMaterialButtonListener;
import com.quasatia.stopsnearme.events.EmptyEvent;
import com.quasatia.stopsnearme.firebase.MyFirebaseInstanceIDService;
import com.quasatia.stopsnearme.firebase.MyFirebaseMessagingService;
import com.quasatia.stopsnearme.geofence.GeofenceLocationStickyService;
import com.quasatia.stopsnearme.geofence.GeofenceManager;
import com.quasatia.stopsnearme.localization.LocalizedStrings;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ScreenTesting.reset();
        ScreenTesting.pauseFrames();
        Servers.startAll();
        // Clears the invites recorded earlier, so each test counts its own.
        AppInviteDialog.reset();
    }

    @AfterClass
    public static void stopServers() {
        Servers.stopAll();
    }

    /**
     * Clicks the positive button of the newest dialog, then idles 20 ms so the click's work runs.
     */
    private static void pressOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);
    }

    /** Draws the window as the screen would, one frame each 16 ms, for half a second (the host draws nothing). */
    private static void drawFrames(Activity activity) {
        idle(16);
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the window's size after the first idle, and one canvas is reused for
        // all 30 frames (30 × 16 ms = 480 ms).
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            window.draw(canvas);
            idle(16);
        }
    }

    @Test
    public void infoWindowOffersInviteOnlineOnly() throws Exception {
        MainScreen screen = MainScreen.start();
        Marker station = screen.tapStation();
        screen.map.performInfoWindowClick(station);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // Confirming online shows exactly one invite and stores the clicked_share flag.
        pressOk();
        assertEquals(1, AppInviteDialog.getShownContents().size());
        assertTrue(app.getSharedPreferences("states", Context.MODE_PRIVATE).getBoolean("clicked_share", false));

        // Offline, the same confirmation shows a snackbar instead, so the invite count stays at 1.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.map.performInfoWindowClick(station);
        pressOk();
        String offline = LocalizedStrings.getStringResource(app, "internet_required_appinvite");
        waitFor(() -> snackbars(screen.activity).contains(offline));
        assertEquals(1, AppInviteDialog.getShownContents().size());

        // A new main screen shows the offer on itself.
        screen.stop();
        MainScreen again = MainScreen.start();
        again.map.performInfoWindowClick(again.tapStation());
        // The dialog's context may be wrapped. It is unwrapped until an Activity appears, to prove
        // the dialog belongs to the new screen and not the stopped one.
        Context owner = ShadowAlertDialog.getLatestDialog().getContext();
        while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertSame(again.activity, owner);
        again.stop();
    }

    @Test
    public void bootClearsStoredAlerts() throws Exception {
        // Stored alerts are keys of the form lat_lng in the "geofence" preferences. They are
        // loaded into the manager before the broadcast.
        app.getSharedPreferences("geofence", Context.MODE_PRIVATE).edit()
                .putStringSet("geofences", Collections.singleton("11.56_104.92")).commit();
        GeofenceManager alerts = GeofenceManager.getInstance(app);
        alerts.loadSavedGeofences();
        assertTrue(alerts.isRegistered("11.56_104.92"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> !alerts.isRegistered("11.56_104.92"));
        // After boot the stored set still exists but is empty, and the sticky geofence service has
        // been asked to stop.
        assertTrue(app.getSharedPreferences("geofence", Context.MODE_PRIVATE).getStringSet("geofences", null).isEmpty());
        assertEquals(GeofenceLocationStickyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pushShowsSnackbarAndRefreshedTokenIsLogged() throws Exception {
        MainActivity main = MainScreen.start().activity;
        // The text to show is taken from the notification body extra. "from" names the sender.
        Intent push = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "stops-near-me").putExtra("gcm.notification.body", "Line 7 runs late today");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        waitFor(() -> snackbars(main).contains("Line 7 runs late today"));
        // A data-only message has no text to show.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "stops-near-me")).create().startCommand(0, 1);

        // A token refresh is expected to log the current token at the end of a "Firebase" message.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent(app, MyFirebaseInstanceIDService.class))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("Firebase").stream().anyMatch(log -> log.msg.endsWith(token)));
    }

    @Test
    public void scoreDrawerFollowsEventsAndBack() {
        ScoreDrawerActivity screen = Robolectric.buildActivity(ScoreDrawerActivity.class).setup().get();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // The toolbar of the layout is the screen's action bar: it carries the screen's title.
        assertEquals(screen.getTitle(), ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        drawFrames(screen);
        List<Boolean> states = new ArrayList<>();
        // Frames are drawn after each event so the drawer's animation finishes before its state is
        // read. Each EmptyEvent flips the drawer (open, closed, open), the ScoreMessage leaves it
        // closed, and the last EmptyEvent opens it again.
        for (Object event : Arrays.asList(new EmptyEvent(), new EmptyEvent(), new EmptyEvent(), new ScoreMessage(), new EmptyEvent())) {
            EventBus.getDefault().post(event);
            drawFrames(screen);
            states.add(drawer.isDrawerOpen(Gravity.START));
        }
        assertEquals(Arrays.asList(true, false, true, false, true), states);

        // The first back press only closes the open drawer. The second one finishes the screen.
        pressBack(screen);
        drawFrames(screen);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(screen.isFinishing());
        pressBack(screen);
        assertTrue(screen.isFinishing());
    }

    private static void pressBack(ScoreDrawerActivity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void materialButtonActivatesAndRunsItsSequence() throws Exception {
        // The static counter is set to zero first, so this screen's sixteen loading events are
        // counted from zero.
        ReflectionHelpers.setStaticField(MainActivity.class, "eventCount", 0);
        MainActivity main = MainScreen.start().activity;
        ZMaterialButton button = main.findViewById(R.id.materialButton);
        // Sixteen lines load; the twelfth loading event sets the button active.
        waitFor(() -> ReflectionHelpers.<Integer>getStaticField(MainActivity.class, "eventCount") == 16);
        assertTrue(ReflectionHelpers.<Boolean>getField(button, "activeStatus"));

        // The button's animation targets are wired by hand. The button moves itself, and a new
        // 10×10 view acts as the circle.
        ViewGroup root = main.findViewById(R.id.mainRootContainer);
        View circle = new View(main);
        root.addView(circle, new ViewGroup.LayoutParams(10, 10));
        button.rootLayout = root;
        button.movingView = button;
        button.circleView = circle;
        // The end point becomes the button's translation: −120 on x and 200 on y.
        button.setEndPoint(new Point(-120, 200));
        List<String> steps = new ArrayList<>();
        button.listener = new ZMaterialButtonListener() {
            public void onMoveStart() { steps.add("move"); }
            public void onExpand() { steps.add("expand"); }
            public void onReduce() { steps.add("reduce"); }
            public void onReturn() { steps.add("return"); }
        };
        // Taken before the first tap, to show that the expansion adds one child and the return
        // removes it.
        int children = root.getChildCount();
        tap(button.label);
        // The first tap runs move and expand: the button shrinks to scale 0 and the circle grows
        // to 13.
        waitFor(() -> steps.size() == 2 && button.getScaleX() == 0f && circle.getScaleX() == 13f);
        assertEquals(-120f, button.getTranslationX(), 0f);
        assertEquals(200f, button.getTranslationY(), 0f);
        assertEquals(children + 1, root.getChildCount());

        // The second tap runs reduce and return: the button goes back to its place at scale 1 and
        // the circle to 0.
        tap(button.label);
        waitFor(() -> steps.size() == 4 && root.getChildCount() == children
                && button.getTranslationX() == 0f && button.getScaleX() == 1f && circle.getScaleX() == 0f);
        assertEquals(Arrays.asList("move", "expand", "reduce", "return"), steps);
    }
}
