/*
 * Checks the score screens against the test servers: the leaderboard dialog opened from the
 * top-score banner, the personal info screen that saves name and colour, and the adapters and
 * helpers behind them. setUp runs in a fixed order. It clears what earlier tests left, pauses
 * frames, starts the servers and empties the sharers list, then reads this device's bus id.
 * seedSharers then writes a known set of riders both to the server and to local prefs, so the
 * dialog has a predictable ranking. The servers are stopped once, after every test in the class
 * has run.
 */
package com.quasatia.stopsnearme;

import static com.quasatia.stopsnearme.ScreenTesting.get;
import static com.quasatia.stopsnearme.ScreenTesting.tap;
import static com.quasatia.stopsnearme.ScreenTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import com.quasatia.stopsnearme.ScreenTesting.MainScreen;
import com.quasatia.stopsnearme.bus_live_location.BusIdStore;
import com.quasatia.stopsnearme.bus_live_location.score.list.ScoreAdapter;
import com.quasatia.stopsnearme.bus_live_location.score.ui.personal_activity.ColorAdapter;
import com.quasatia.stopsnearme.bus_live_location.score.ui.personal_activity.PersonalInfoActivity;
import com.quasatia.stopsnearme.buttons.FontFloatingActionButton;
import com.quasatia.stopsnearme.scores.GeofenceCallback;
import com.quasatia.stopsnearme.scores.SharerService;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class ScoreScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started again in each setUp, but stopped only once, after the whole class.
     */
    private Servers servers;
    /**
     * This device's id, used by the seeded entry and by the personal info URL.
     */
    private String myId;

    @Before
    public void setUp() throws Exception {
        // It runs first, so no singleton, socket or subscriber from the previous test is reused by
        // the screens below.
        ScreenTesting.reset();
        // The dialogs below hold an endless score-circle animation, which would otherwise keep the
        // looper from ever going idle.
        ScreenTesting.pauseFrames();
        servers = Servers.startAll();
        // Sharers from earlier tests are removed, so the ranking holds only what seedSharers adds.
        servers.sharers.clear();
        // The id is created here if the prefs hold none, so it exists before seeding and before
        // any URL is built from it.
        myId = BusIdStore.getOrCreateBusId(app);
    }

    @AfterClass
    public static void stopServers() {
        Servers.stopAll();
    }

    /** Riders 1 to 6 with scores 10 to 60 and this device, "Me", with 55 and green, on the server and here. */
    private void seedSharers() throws Exception {
        // The scores run 10, 20, …, 60, so with Me at 55 the order is Rider 6, Me, Rider 5, Rider
        // 4, Rider 3, Rider 2, Rider 1.
        for (int i = 1; i <= 6; i++) {
            postJson(servers.sharers.url(), "{\"id\":\"rider" + i + "\",\"name\":\"Rider " + i + "\",\"color\":\"#42A5F5\",\"score\":" + i * 10 + "}");
        }
        postJson(servers.sharers.url(), "{\"id\":\"" + myId + "\",\"name\":\"Me\",\"color\":\"#70C673\",\"score\":55}");
        // The same name, colour and score go into the local prefs. commit writes them
        // synchronously, before any screen reads them.
        SharerService.getPrefs(app).edit().putString("name", "Me").putString("color", "#70C673").putInt("score", 55).commit();
    }

    /** A field of the JSON object the URL answers, or "" when it answers an error. */
    private static String jsonField(String url, String field) {
        // Any failure becomes an AssertionError, so the method can be used inside waitFor's
        // BooleanSupplier, which cannot throw checked exceptions.
        try {
            String body = get(url);
            return body.isEmpty() ? "" : new JSONObject(body).getString(field);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends the body as UTF-8 and fails the test unless the server answers 200.
     */
    private static void postJson(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() == 200);
    }

    /**
     * After the tap it waits until the fragment tagged score exists and its progress bar has faded
     * to alpha 0, which these tests treat as the list having loaded.
     */
    private DialogFragment openScoreDialog(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.topScoreView));
        FragmentManager fragments = main.getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("score") != null
                && fragments.findFragmentByTag("score").getView().findViewById(R.id.progressBar).getAlpha() == 0);
        return (DialogFragment) fragments.findFragmentByTag("score");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text colour of the view with that id; the coloured circle and background views are
     * TextViews too.
     */
    private static int colour(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void bannerOpensLeaderboard() throws Exception {
        seedSharers();
        MainActivity main = MainScreen.start().activity;
        DialogFragment score = openScoreDialog(main);
        View dialog = score.getView();

        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Eight rows: a spacer row first, then the seven seeded sharers.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, list.getChildAt(0).getVisibility());
        // Row 1 holds the top scorer, Rider 6 with 60, and row 2 holds Me with 55.
        assertEquals("Rider 6", text(list.getChildAt(1), R.id.nameView));
        assertEquals("55", text(list.getChildAt(2), R.id.scoreView));
        View own = dialog.findViewById(R.id.ownScoreBox);
        assertEquals("Me", text(own, R.id.nameView));
        assertEquals("55", text(own, R.id.scoreView));
        // The own-score box takes its colour from the prefs seeded above.
        assertEquals(Color.parseColor("#70C673"), colour(own, R.id.scoreViewBackground));
        assertTrue(text(dialog, R.id.weekTextView).startsWith("\uD83C\uDFC6"));
        assertTrue(text(dialog, R.id.weekTextView).endsWith(" 2"));
        View circle = dialog.findViewById(R.id.topScoreCircularView);
        // The circle shows the top five places. Place 1 is Rider 6, place 2 is Me, and place 5 is
        // Rider 3 with 30.
        assertEquals("Rider 6", text(circle.findViewById(R.id.score1), R.id.title));
        assertEquals("Me", text(circle.findViewById(R.id.score2), R.id.title));
        assertEquals("30", text(circle.findViewById(R.id.score5), R.id.score));
        // The second holder's orbit starts at 90 degrees: below its place.
        Animation orbit = circle.findViewById(R.id.circular_holder_2).getAnimation();
        // Sets the animation up for a 100-pixel view in a 500-pixel parent and samples it 10 ms
        // after start. A y translation above 50 shows the holder starting below its resting place.
        orbit.initialize(100, 100, 500, 500);
        orbit.setStartTime(0);
        Transformation frame = new Transformation();
        orbit.getTransformation(10, frame);
        float[] matrix = new float[9];
        frame.getMatrix().getValues(matrix);
        assertTrue(matrix[Matrix.MTRANS_Y] > 50);

        // Closed before the list arrives, on the queue the first opening started: the late reply is dropped.
        score.dismiss();
        // Volley's dispatcher threads are counted before the second opening, so a new request
        // queue would show up as extra threads.
        long volleyThreads = ScreenTesting.volleyThreads();
        // performClick with no waiting, so the dialog is dismissed while its request is still
        // pending.
        main.findViewById(R.id.topScoreView).performClick();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Runs the pending transaction now, so the dialog exists and can be dismissed.
        fragments.executePendingTransactions();
        ((DialogFragment) fragments.findFragmentByTag("score")).dismiss();
        fragments.executePendingTransactions();
        ScreenTesting.pass(1000);
        // An unchanged count after a second shows the reopening started no new queue.
        assertEquals(volleyThreads, ScreenTesting.volleyThreads());
    }

    @Test
    public void personalInfoSavesNameAndColour() throws Exception {
        seedSharers();
        // The controller is kept so that the main screen can be paused, stopped and restarted
        // around the personal info screen.
        ActivityController<MainActivity> main = MainScreen.start().controller;
        View dialog = openScoreDialog(main.get()).getView();
        // The server forgets this device, as a fresh server would: the screen creates it again.
        servers.sharers.clear();
        tap(dialog.findViewById(R.id.ownScoreBox).findViewById(R.id.nameView));
        // The tap only records the started intent. The test builds the personal info screen from
        // it by hand, after pausing and stopping the main screen as leaving it would.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity.class, next).setup().get();
        String url = servers.sharers.url() + "/" + myId;
        // Waiting for the prefs colour to reach the server shows that the record exists again.
        waitFor(() -> jsonField(url, "color").equals("#70C673"));
        assertEquals("Me", ((EditText) screen.findViewById(R.id.nameEditText)).getText().toString());
        RecyclerView colours = screen.findViewById(R.id.recyclerView);
        // Index 3 holds the current colour: the selected swatch grows to scale 1.
        waitFor(() -> colours.getChildAt(3).findViewById(R.id.colorTextView).getScaleX() == 1f);

        ((EditText) screen.findViewById(R.id.nameEditText)).setText("Sokha");
        // Typing alone saves the name; no button is pressed before the server is checked.
        waitFor(() -> jsonField(url, "name").equals("Sokha"));
        // Tapping the swatch at index 5 saves its colour to the server and enlarges it.
        tap(colours.getChildAt(5).findViewById(R.id.colorTextView));
        waitFor(() -> jsonField(url, "color").equals("#EB8DDE"));
        waitFor(() -> colours.getChildAt(5).findViewById(R.id.colorTextView).getScaleX() == 1f);

        // The OK button is tapped through its label view, and the screen must then be finishing.
        tap(((FontFloatingActionButton) screen.findViewById(R.id.okButton)).label);
        assertTrue(screen.isFinishing());
        // Back on the main screen, the still-open dialog, its circle and the banner must all show
        // the new name and colour.
        main.restart().resume();
        int pink = Color.parseColor("#EB8DDE");
        assertEquals("Sokha", text(dialog.findViewById(R.id.ownScoreBox), R.id.nameView));
        assertEquals(pink, colour(dialog, R.id.scoreViewBackground));
        View myCircle = dialog.findViewById(R.id.topScoreCircularView).findViewById(R.id.score2);
        assertEquals("Sokha", text(myCircle, R.id.title));
        assertEquals(pink, colour(myCircle, R.id.big_circle));
        View banner = main.get().findViewById(R.id.topScoreView);
        assertEquals("Sokha", text(banner, R.id.title));
        assertEquals(pink, colour(banner, R.id.big_circle));
    }

    @Test
    public void scoreListKeepsSpacerRowFirst() {
        // Two sharers give three rows: the spacer plus the two.
        List<GeofenceCallback> sharers = Arrays.asList(new GeofenceCallback("a", "Dara", "#42A5F5", 9),
                new GeofenceCallback("b", "Vanna", "#E96A9F", 4));
        ScoreAdapter adapter = new ScoreAdapter(app, sharers);
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        // One holder of view type 0 is created and then bound to each position in turn, as
        // recycling would do.
        ScoreAdapter.ScoreViewHolder holder = adapter.createScoreViewHolder(parent, 0);
        assertEquals(3, adapter.getItemCount());
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.INVISIBLE, holder.itemView.getVisibility());
        // A recycled spacer shows again as the row it is bound to: position 2 is the second sharer.
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
        assertEquals("Vanna", text(holder.itemView, R.id.nameView));
        assertEquals("4", text(holder.itemView, R.id.scoreView));
    }

    @Test
    public void colourPaletteEnlargesSelectionIgnoringCase() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        ColorAdapter adapter = new ColorAdapter();
        // The selection is given in lower case, yet the swatch at index 5 must still match it.
        adapter.setSelectedColor("#eb8dde");
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // Waits for all nine swatches to be laid out and bound; unselected ones sit at half scale.
        waitFor(() -> grid.getChildCount() == 9 && grid.getChildAt(0).findViewById(R.id.colorTextView).getScaleX() == 0.5f);
        for (int i = 0; i < 9; i++) {
            assertEquals(i == 5 ? 1f : 0.5f, grid.getChildAt(i).findViewById(R.id.colorTextView).getScaleX(), 0f);
        }
        // With no selection every swatch returns to half scale, and notifyDataSetChanged makes the
        // grid rebind.
        adapter.setSelectedColor(null);
        adapter.notifyDataSetChanged();
        waitFor(() -> grid.getChildAt(5).findViewById(R.id.colorTextView).getScaleX() == 0.5f);
    }

    @Test
    public void sharerStartsFromLocalDefaultsAndRanksById() {
        // The id is built from the maker and model set here. This pair yields the maker
        // capitalised, an underscore, then the model as given.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("galaxy 9s");
        // Clearing the prefs named bus forces a new id and the default sharer values.
        app.getSharedPreferences("bus", 0).edit().clear().commit();
        GeofenceCallback sharer = SharerService.getSharer(app);
        assertTrue(sharer.id.startsWith("Samsung_galaxy 9s-"));
        assertEquals("N/A", sharer.name);
        assertEquals("#03CAE7", sharer.color);
        assertEquals(0, sharer.score);
        // Cleared again, so the next call builds an id from the new model instead of returning the
        // stored one.
        app.getSharedPreferences("bus", 0).edit().clear().commit();
        ShadowBuild.setModel("samsung tab 9abc");
        // A model that begins with the maker's name gives another form: space-separated, with each
        // word's first letter capitalised.
        assertTrue(BusIdStore.getOrCreateBusId(app).startsWith("Samsung Tab 9Abc-"));

        List<GeofenceCallback> sharers = Arrays.asList(new GeofenceCallback("x", "X", "#42A5F5", 9),
                new GeofenceCallback(BusIdStore.getOrCreateBusId(app).toUpperCase(), "Me", "#42A5F5", 5));
        assertEquals(2, SharerService.getUserRank(app, sharers));
        // With this device missing from the list, the rank returned is 101.
        assertEquals(101, SharerService.getUserRank(app, sharers.subList(0, 1)));
    }
}
