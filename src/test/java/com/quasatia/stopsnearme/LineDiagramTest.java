package com.quasatia.stopsnearme;

import static com.quasatia.stopsnearme.ScreenTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.quasatia.stopsnearme.localization.LanguageManager;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.map.StationManager;
import com.quasatia.stopsnearme.map_path.MapPathView;
import com.quasatia.stopsnearme.views.ZoomView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The line diagram draws with Path calls that only the native graphics run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineDiagramTest {

    /** Keeps what the diagram draws: the line colours, the legend and the stop labels. */
    static class Recorder extends Canvas {
        /**
         * A set, so a line drawn as many path segments counts once; the assertion compares the
         * exact set, so any path in another colour fails it.
         */
        final Set<Integer> lineColours = new HashSet<>();
        /**
         * Every drawText call lands here, so the assertion that this equals the three line names
         * also shows the diagram draws no other plain text.
         */
        final List<String> legend = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        /**
         * Parallel to labels: index i holds the bottom of the path that label i was drawn along.
         */
        final List<Float> labelBottoms = new ArrayList<>();

        /**
         * No super call, so nothing reaches pixels; only the paint colour is kept.
         */
        @Override
        public void drawPath(Path path, Paint paint) {
            lineColours.add(paint.getColor());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            legend.add(text);
        }

        /**
         * Stop labels are drawn along paths; the path's lowest y tells where on the diagram the
         * label sits.
         */
        @Override
        public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
            labels.add(text);
            RectF bounds = new RectF();
            // With exact set to true the bounds fit the path's geometry, so bottom is the largest
            // y the label path reaches.
            path.computeBounds(bounds, true);
            labelBottoms.add(bounds.bottom);
        }
    }

    @Test
    public void diagramDrawsLinesLegendAndStopsInTheLanguageAndPansInsideItsBounds() throws Exception {
        // Shared ScreenTesting state is reset before the activity and managers below are created.
        ScreenTesting.reset();
        ScreenTesting.pauseFrames();
        Activity activity = Robolectric.setupActivity(Activity.class);
        LanguageManager language = LanguageManager.getInstance(activity.getApplicationContext());
        StationManager stations = new StationManager(activity, new GoogleMap(activity));
        // Lines are registered before loadStations so their stops are loaded with them.
        for (String line : new String[] {"1", "2", "3"}) stations.addLine(line, "Line " + line);
        stations.loadStations();
        // Loading runs in the background; each check names a late stop of its line (66, 64, 48),
        // so the tables are in before anything is drawn.
        waitFor(() -> stations.findStation("1", "66") != null && stations.findStation("2", "64") != null
                && stations.findStation("3", "48") != null);

        MapPathView diagram = new MapPathView(activity);
        diagram.setStationManager(stations);
        // A fixed 2000 x 3000 px layout, so the edge worked out below does not depend on how the
        // diagram sizes itself.
        diagram.setLayoutParams(new FrameLayout.LayoutParams(2000, 3000));
        ZoomView zoom = new ZoomView(activity);
        zoom.setView(diagram);
        activity.setContentView(zoom);
        // Width stays 0 until a layout pass has run.
        waitFor(() -> diagram.getWidth() > 0);
        // The ZoomView starts the diagram at scale 0.35, which the edge formula below also uses.
        assertEquals(0.35f, diagram.getScaleX(), 0f);

        Recorder khmer = new Recorder();
        // draw() sends the view's drawing calls to the recorder instead of a bitmap.
        diagram.draw(khmer);
        // Exactly three colours: one per line, and no path in any other colour.
        assertEquals(Set.of(0xFF86BF86, 0xFFE67373, 0xFF536EA6), khmer.lineColours);
        // Legend entries follow the order lines were added (1, 2, 3) and use the names for the
        // start language.
        assertEquals(List.of(LocalizedStrings.getLineName(activity, "1"), LocalizedStrings.getLineName(activity, "2"),
                LocalizedStrings.getLineName(activity, "3")), khmer.legend);
        // Every stop of the three tables is found in the station manager: 31, 27 and 25 of them.
        assertEquals(83, khmer.labels.size());
        // In the start language labels use the station's local name.
        assertTrue(khmer.labels.contains(stations.findStation("3", "1").getLocalName()));
        // Line 1 runs down the middle from stop 20 to stop 54, each label below the one before.
        int stop20 = khmer.labels.indexOf(stations.findStation("1", "20").getLocalName());
        // Thirteen comparisons cover the 14 labels from stop 20 on; a canvas y grows downward, so
        // each bottom must be strictly greater than the one before.
        for (int i = stop20 + 1; i < stop20 + 14; i++) assertTrue(khmer.labelBottoms.get(i) > khmer.labelBottoms.get(i - 1));

        // The language change reaches the diagram through EventBus, which is why it is registered
        // before the toggle; isDirty is false after the first draw.
        EventBus.getDefault().register(diagram);
        assertFalse(diagram.isDirty());
        language.toggleLanguage();
        assertTrue(diagram.isDirty());
        // A second recorder, so the two draws can be compared.
        Recorder english = new Recorder();
        diagram.draw(english);
        // The label count is unchanged: the toggle changes texts, not stops.
        assertEquals(83, english.labels.size());
        // After the toggle labels use the station's English name instead of the local one.
        assertTrue(english.labels.contains(stations.findStation("3", "1").getName()));
        assertFalse(english.legend.equals(khmer.legend));

        // A slow drag far to the right stops at the overscroll margin, then springs back to the edge.
        float edge = (diagram.getWidth() * 0.35f - zoom.getWidth()) / 2;
        // 50 dp in pixels. The edge above is half of how much wider the scaled diagram is than the
        // ZoomView: with 2000 * 0.35 = 700 px and a 480 px view it would be 110 px.
        float overscroll = 50 * activity.getResources().getDisplayMetrics().density;
        // All the events share one down time, and each event time is an offset from it.
        long time = SystemClock.uptimeMillis();
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // 300 px in 100 ms, then 300 px more in 200 ms: far more than edge plus overscroll, so the
        // clamp has to act.
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 310, 300, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_MOVE, 610, 300, 0));
        // The finger stays still for 300 ms before lifting, so release speed is near zero and no
        // fling follows.
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_MOVE, 610, 300, 0));
        // However far the finger went, translation stops at edge plus overscroll, within half a
        // pixel.
        assertEquals(edge + overscroll, diagram.getTranslationX(), 0.5f);
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_UP, 610, 300, 0));
        // The spring back is animated, so the test polls until the translation is back at the
        // edge.
        waitFor(() -> Math.abs(diagram.getTranslationX() - edge) < 0.5f);
        // A horizontal drag leaves the vertical translation at 0.
        assertEquals(0f, diagram.getTranslationY(), 0f);

        // A quick swipe to the left flings on after the finger lifts.
        time = SystemClock.uptimeMillis();
        // 100 px every 10 ms to the left, and the lift has the same time as the last move, so
        // release speed is high.
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 600, 300, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 500, 300, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 400, 300, 0));
        // Position at the moment the finger lifts; any later movement comes from the fling.
        float lifted = diagram.getTranslationX();
        // Fifteen idles of 10 ms give 150 ms of frames for the fling to run.
        for (int frame = 0; frame < 15; frame++) ScreenTesting.idle(10);
        // The fling carries the diagram more than 50 px further left.
        assertTrue(diagram.getTranslationX() < lifted - 50);
    }
}
