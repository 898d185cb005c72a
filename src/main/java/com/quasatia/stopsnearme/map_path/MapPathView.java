/*
 * Draws a schematic map of three transit lines from fixed point tables whose coordinates are
 * fractions of the padded view area. When the view gets a size, each table is turned into a Path
 * of straight segments and quadratic curves, and the ready flag is set; onDraw does nothing until
 * then. Each draw strokes every line path in its own color with a legend stub and localized line
 * name, then draws a circle and a slanted name label for each real stop. Stop names come from the
 * station manager, which must be supplied through setStationManager. A language change only forces
 * a redraw, since every label is looked up again on each draw.
 */
package com.quasatia.stopsnearme.map_path;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quasatia.stopsnearme.localization.LanguageChangedEvent;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.map.StationItem;
import com.quasatia.stopsnearme.map.StationManager;
import com.quasatia.stopsnearme.animation.DpConverter;
import com.quasatia.stopsnearme.animation.FontProvider;

import org.greenrobot.eventbus.Subscribe;

public class MapPathView extends View {

    /**
     * Null until setStationManager is called; drawStopLabel catches the resulting failure, so
     * stops then simply have no labels.
     */
    private StationManager stationManager;

    /**
     * Set by buildPaths; onDraw returns early while it is false because paths still holds nulls
     * before the first size change.
     */
    boolean ready = false;

    /**
     * Kept for the font and string lookups made during drawing; assigned at the end of init.
     */
    Context context;

    /**
     * Legend entries, one per line, indexed in step with paths and paints, so there must be at
     * least as many as paths; each is a short horizontal stub near the top right.
     */
    LabelLine[] labelLines = {
      new LabelLine(0.850f, 0.050f, 0.900f, 0.050f,"1"),
      new LabelLine(0.850f, 0.070f, 0.900f, 0.070f, "2"),
      new LabelLine(0.850f, 0.090f, 0.900f, 0.090f, "3"),
    };


    /**
     * Points are joined in array order, so their order is the route; the first entry is where the
     * path starts. Coordinates are fractions of the padded width and height, and values beyond 0
     * to 1, such as 1.20, place points past the padding edge. A point flagged as a curve control
     * must not be last, because buildPath reads the entry after it.
     */
    StopPoint[] line1Stops = {
            new StopPoint(0.20f, 0.000f, false, false ,"1", "1", Direction.Up),
            new StopPoint(0.26f, 0.010f, false, false, "1", "2", Direction.Up),
            new StopPoint(0.32f, 0.020f, false, false, "1", "4" , Direction.Up),
            new StopPoint(0.38f, 0.030f, false, false, "1", "6", Direction.Up),
            new StopPoint(0.44f, 0.040f, false, false, "1", "8", Direction.Up),
            new StopPoint(0.50f, 0.050f, false, false, "1", "10", Direction.Up),
            new StopPoint(0.53f, 0.060f, false, false, "1", "0", Direction.Up),
            new StopPoint(0.56f, 0.100f, false, false, "1", "12", Direction.Left),
            new StopPoint(0.56f, 0.130f, false, false, "1", "14", Direction.Left),
            new StopPoint(0.56f, 0.160f, false, false, "1", "16", Direction.Left),
            new StopPoint(0.56f, 0.190f, false, false, "1", "18", Direction.Left),
            new StopPoint(0.56f, 0.200f, false, true, "0", "0", Direction.Up),
            new StopPoint(0.56f, 0.250f, true, false, "0", "0", Direction.Up),
            new StopPoint(0.50f, 0.300f, false, true, "0", "0", Direction.Up),
            new StopPoint(0.50f, 0.330f, false, false, "1", "20", Direction.Left),
            new StopPoint(0.50f, 0.360f, false, false, "1", "22", Direction.Left),
            new StopPoint(0.50f, 0.390f, false, false, "1", "24", Direction.Left),
            new StopPoint(0.50f, 0.420f, false, false, "1", "26", Direction.Left),
            new StopPoint(0.50f, 0.450f, false, false, "1", "28", Direction.Left),
            new StopPoint(0.50f, 0.485f, false, false, "1", "30", Direction.Left),
            new StopPoint(0.50f, 0.520f, false, false, "1", "32", Direction.Left),
            new StopPoint(0.50f, 0.555f, false, false, "1", "34", Direction.Left),
            new StopPoint(0.50f, 0.590f, false, false, "1", "36", Direction.Left),
            new StopPoint(0.50f, 0.625f, false, false, "1", "38", Direction.Left),
            new StopPoint(0.50f, 0.660f, false, false, "1", "40", Direction.Left),
            new StopPoint(0.50f, 0.695f, false, false, "1", "42", Direction.Left),
            new StopPoint(0.50f, 0.730f, false, false, "1", "44", Direction.Left),
            new StopPoint(0.50f, 0.770f, false, false, "1", "54", Direction.Left),
            new StopPoint(0.50f, 0.770f, false, true, "0", "0", Direction.Up),
            new StopPoint(0.50f, 0.800f, true, false, "0", "0", Direction.Up),
            new StopPoint(0.55f, 0.800f, false, true, "0", "0", Direction.Up),
            new StopPoint(0.55f, 0.800f, false, false, "1", "56", Direction.Up),
            new StopPoint(0.70f, 0.800f, false, false, "1", "58", Direction.Up),
            new StopPoint(0.85f, 0.800f, false, false, "1", "60", Direction.Up),
            new StopPoint(0.90f, 0.800f, false, false, "1", "62", Direction.Up),
            new StopPoint(1.05f, 0.800f, false, false, "1", "64", Direction.Up),
            new StopPoint(1.20f, 0.800f, false, false, "1", "66", Direction.Up),
    };

    /**
     * Same format as line1Stops; several entries share one position so that a curve ends exactly
     * where the next straight run begins.
     */
    StopPoint[] line2Stops = {
            new StopPoint(0.59f, 0.150f, false, false, "2", "14", Direction.Right),
            new StopPoint(0.59f, 0.200f, false, false, "2", "16", Direction.Right),
            new StopPoint(0.59f, 0.250f, false, false, "2", "18", Direction.Right),
            new StopPoint(0.59f, 0.390f, false, false, "2", "20", Direction.Right),
            new StopPoint(0.59f, 0.450f, false, false, "2", "22", Direction.Right),
            new StopPoint(0.59f, 0.510f, false, false, "2", "24", Direction.Right),
            new StopPoint(0.59f, 0.664f, false, false, "2", "32", Direction.Right),
            new StopPoint(0.59f, 0.711f, false, false, "2", "34", Direction.Right),
            new StopPoint(0.59f, 0.778f, false, false, "2", "36", Direction.Right),
            new StopPoint(0.59f, 0.830f, false, false, "2", "38", Direction.Right),
            new StopPoint(0.59f, 0.890f, false, false, "2", "40", Direction.Right),
            new StopPoint(0.59f, 0.970f, false, true, "2", "1", Direction.Up),
            new StopPoint(0.59f, 1.000f, true, false, "2", "1", Direction.Up),
            new StopPoint(0.54f, 1.000f, false, true, "2", "1", Direction.Up),
            new StopPoint(0.50f, 1.000f, false, false, "2", "42", Direction.Up),
            new StopPoint(0.45f, 1.000f, false, false, "2", "44", Direction.Up),
            new StopPoint(0.40f, 1.000f, false, false, "2", "46", Direction.Up),
            new StopPoint(0.35f, 1.000f, false, false, "2", "48", Direction.Up),
            new StopPoint(0.30f, 1.000f, false, false, "2", "50", Direction.Up),
            new StopPoint(0.25f, 1.000f, false, false, "2", "52", Direction.Up),
            new StopPoint(0.20f, 1.000f, false, false, "2", "54", Direction.Up),
            new StopPoint(0.15f, 1.000f, false, false, "2", "56", Direction.Up),
            new StopPoint(0.10f, 1.000f, false, false, "2", "58", Direction.Up),
            new StopPoint(0.05f, 1.000f, false, false, "2", "60", Direction.Up),
            new StopPoint(0, 1.000f, false, false, "2", "62", Direction.Up),
            new StopPoint(-0.0f, 1.000f, false, true, "2", "1", Direction.Up),
            new StopPoint(-0.05f, 1.000f, true, false, "2", "1", Direction.Up),
            new StopPoint(-0.05f, 0.970f, false, true, "2", "1", Direction.Up),
            new StopPoint(-0.05f, 0.830f, false, true, "2", "1", Direction.Up),
            new StopPoint(-0.05f, 0.830f - 0.03f, true, false, "2", "1", Direction.Up),
            new StopPoint(-0.0f, 0.830f - 0.03f, false, true, "2", "1", Direction.Up),
            new StopPoint(0.050f, 0.830f - 0.03f, false, false, "2", "65", Direction.Up),
            new StopPoint(0.25f, 0.830f - 0.03f, false, false, "2", "67", Direction.Up),
            new StopPoint(0.300f, 0.830f - 0.03f, false, true, "2", "1", Direction.Up),
            new StopPoint(0.350f, 0.830f - 0.03f, true, false, "2", "1", Direction.Up),
            new StopPoint(0.350f, 0.830f, false, true, "2", "1", Direction.Up),
            new StopPoint(0.350f, 0.840f, false, true, "2", "1", Direction.Up),
            new StopPoint(0.350f, 0.860f, true, false, "2", "1", Direction.Up),
            new StopPoint(0.300f, 0.860f, false, true, "2", "1", Direction.Up),
            new StopPoint(0.300f, 0.860f, false, false, "2", "68", Direction.Up),
            new StopPoint(0.20f, 0.860f, false, false, "2", "66", Direction.Up),
            new StopPoint(0.09f, 0.860f, false, false, "2", "64", Direction.Up),
            new StopPoint(-0.05f, 0.860f, false, true, "2", "1", Direction.Up),

    };


    /**
     * Same format as line1Stops; sums like 0.350f+0.35f keep a position relative to the 0.35 row
     * the line runs along.
     */
    StopPoint[] line3Stops = {
            new StopPoint(1.00f, 0.250f, false, false, "3", "1", Direction.Up),
            new StopPoint(1.00f, 0.320f, false, true, "3", "1", Direction.Up),
            new StopPoint(1.00f, 0.350f, true, false, "3", "1", Direction.Up),
            new StopPoint(0.95f, 0.350f, false, true, "3", "1", Direction.Up),
            new StopPoint(0.90f, 0.350f, false, false, "3", "2", Direction.Up),
            new StopPoint(0.817f, 0.350f, false, false, "3", "4", Direction.Up),
            new StopPoint(0.734f, 0.350f, false, false, "3", "6", Direction.Up),
            new StopPoint(0.651f, 0.350f, false, false, "3", "8", Direction.Down),
            new StopPoint(0.550f, 0.350f, false, false, "3", "10", Direction.Up),
            new StopPoint(0.475f, 0.350f, false, false, "3", "12", Direction.Up),
            new StopPoint(0.400f, 0.350f, false, false, "3", "14", Direction.Up),
            new StopPoint(0.325f, 0.350f, false, false, "3", "16", Direction.Up),
            new StopPoint(0.250f, 0.350f, false, false, "3", "18", Direction.Up),
            new StopPoint(0.175f, 0.350f, false, false, "3", "20", Direction.Up),
            new StopPoint(0.100f, 0.350f, false, false, "3", "22", Direction.Up),
            new StopPoint(0.050f, 0.350f, false, true, "3", "1", Direction.Up),
            new StopPoint(0, 0.350f, true, false, "3", "1", Direction.Up),
            new StopPoint(0, 0.350f+0.03f, false, true, "3", "1", Direction.Up),
            new StopPoint(0, 0.350f+0.025f, false, false, "3", "24", Direction.Left),
            new StopPoint(0, 0.350f+0.06f, false, false, "3", "26", Direction.Left),
            new StopPoint(0, 0.350f+0.095f, false, false, "3", "28", Direction.Left),
            new StopPoint(0, 0.350f+0.13f, false, false, "3", "30", Direction.Left),
            new StopPoint(0, 0.350f+0.165f, false, false, "3", "32", Direction.Left),
            new StopPoint(0, 0.350f+0.2f, false, false, "3", "34", Direction.Left),
            new StopPoint(0, 0.350f+0.235f, false, false, "3", "36", Direction.Left),
            new StopPoint(0, 0.350f+0.27f, false, false, "3", "38", Direction.Left),
            new StopPoint(0, 0.350f+0.32f, false, true, "3", "1", Direction.Up),
            new StopPoint(0, 0.350f+0.35f, true, false, "3", "1", Direction.Up),
            new StopPoint(0.05f, 0.350f+0.35f, false, true, "3", "1", Direction.Up),
            new StopPoint(0.095f, 0.350f+0.35f, false, false, "3", "40", Direction.Up),
            new StopPoint(0.187f, 0.350f+0.35f, false, false, "3", "42", Direction.Up),
            new StopPoint(0.274f, 0.350f+0.35f, false, false, "3", "44", Direction.Up),
            new StopPoint(0.361f, 0.350f+0.35f, false, false, "3", "46", Direction.Up),
            new StopPoint(0.448f, 0.350f+0.35f, false, false, "3", "48", Direction.Up),


            };

    /**
     * Filled in init so that index 0 to 2 selects the same line here, in paths and in paints.
     */
    StopPoint[][] stopLines = new StopPoint[3][];

    /**
     * Rebuilt on every size change, because the pixel coordinates depend on the view size.
     */
    Path[] paths = new Path[3];

    Paint[] paints = new Paint[3];

    /**
     * Both constructors share init, so a view created in code and one inflated from layout get the
     * same paints and tables.
     */
    public MapPathView(Context context) {
        super(context);

        init(context);
    }

    public MapPathView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Maps a 0 to 1 fraction to pixels inside the horizontal padding; for example, width 1000 with
     * 20 padding on each side turns 0.5 into 0.5*960+20 = 500. The result depends on getWidth, so
     * it is only meaningful after layout.
     */
    private float toX(float x)
    {
        return x * (getWidth()-getPaddingLeft()-getPaddingRight()) + getPaddingLeft();
    }

    /**
     * Builds a new 12dp black anti-aliased text paint in the app typeface with the given
     * alignment; a fresh paint is created on every call, including during each draw.
     */
    private Paint createTextPaint(Paint.Align align)
    {
        Paint paint = new Paint();
        paint.setTypeface(FontProvider.getInstance(context).getTextTypeface());
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(DpConverter.dpToPx(getContext(),12));
        paint.setTextAlign(align);
        return paint;
    }

    /**
     * Starts at the first point and then visits every point in order: a curve-control point
     * becomes the control of a quadratic ending at the next point, and any other point gets a
     * straight segment. The fill type is set to inverse and later toggled, so the returned path is
     * even-odd.
     */
    private Path buildPath(StopPoint[] stops)
    {
        Path path = new Path();
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        path.moveTo(toX(stops[0].x), toY(stops[0].y));

        for (int a=0; a<stops.length; a++) {
            StopPoint p = stops[a];
            // a curve control point bends the path towards the following point
            if ( p.curveControl)
            {
                // After the curve ends here, the next iteration draws a straight segment to this
                // same point, which adds no visible length.
                StopPoint next = stops[a+1];
                path.quadTo(toX(p.x),toY(p.y), toX(next.x), toY(next.y));
            }
            else
            path.lineTo(toX(p.x),toY(p.y));
        }
        path.toggleInverseFillType();
        return path;
    }

    /**
     * Uses the current view size through toX and toY, so it must run after the view has been
     * measured.
     */
    private void buildPaths()
    {
        paths[0] = buildPath(line1Stops);
        paths[1] = buildPath(line2Stops);
        paths[2] = buildPath(line3Stops);

        ready = true;
    }


    private void init(Context context)
    {
        stopLines[0] = line1Stops;
        stopLines[1] = line2Stops;
        stopLines[2] = line3Stops;

        Paint p = new Paint();
        p.setColor(0xFF86BF86);
        p.setStrokeWidth(10);
        p.setStyle(Paint.Style.STROKE);

        paints[0] = p;

        Paint p2 = new Paint();
        p2.setColor(0xFFE67373);
        p2.setStrokeWidth(10);
        p2.setStyle(Paint.Style.STROKE);
        paints[1] = p2;

        Paint p3 = new Paint();
        p3.setColor(0xFF536EA6);
        p3.setStrokeWidth(10);
        p3.setStyle(Paint.Style.STROKE);
        paints[2] = p3;

        // Set after the paints so that createTextPaint and the label lookups can use it once
        // drawing starts.
        this.context = context;
    }

    /**
     * Strokes a short horizontal stub in the line's paint, then writes the localized line name
     * just to its right, offset by 0.01 of the width and 0.002 of the height.
     */
    private void drawLabelLine(Canvas canvas, LabelLine line, Paint linePaint)
    {
        Path labelPath = new Path();

        labelPath.moveTo(toX(line.getStartX()), toY(line.getStartY()));
        labelPath.lineTo(toX(line.getEndX()), toY(line.getEndY()));
        labelPath.close();

        canvas.drawPath(labelPath, linePaint);

        // The name is looked up on every draw, which is why a language change only needs a redraw.
        canvas.drawText(LocalizedStrings.getLineName(context,line.getLineId()),
                        toX(line.getEndX()+0.01f),toY(line.getEndY()+0.002f), createTextPaint(Paint.Align.LEFT));

    }

    /**
     * Draws the stop's localized name along a diagonal path that starts next to the marker, with
     * the path and text alignment chosen by the stop's direction.
     */
    private void drawStopLabel(Canvas canvas, StopPoint point)
    {
        Paint textPaint = createTextPaint(Paint.Align.RIGHT);

        try {
            // Any lookup or drawing failure, including a station manager that was never set, is
            // logged and skips only this label, so one bad stop does not stop the rest from being
            // drawn.
            StationItem item = stationManager.findStation(point.lineId, point.stopId);
            String stopText = LocalizedStrings.getLocalizedName(context, item);

            // Estimates the path length as byte count times 12dp in pixels; for example "Main" at
            // density 2 gives 4 * 24 = 96, so the path runs 96 px along both axes. Characters that
            // encode to more than one byte lengthen the path.
            int textWidth = stopText.getBytes().length * DpConverter.dpToPx(getContext(),12);
            Path stopLabelPath = null;

            float x1=0,y1=0,x2=0,y2=0;

            // Up and Left put the label above and to the left with right alignment, Down and Right
            // put it below and to the right with left alignment; Left keeps its start 30 px aside
            // and only 10 px up, so it sits beside the marker. A null direction makes the switch
            // throw, and the catch below skips the label.
            switch (point.direction)
            {
                case Up:
                    stopLabelPath = new Path();
                    x1 = toX(point.x)-20;
                    y1 = toY(point.y)-20;
                    x2 = toX(point.x)-textWidth-20;
                    y2 = toY(point.y)-textWidth-20;

                    textPaint = createTextPaint(Paint.Align.RIGHT);
                    break;
                case Down:
                    stopLabelPath = new Path();
                    x1 = toX(point.x)+20;
                    y1 = toY(point.y)+20;
                    x2 = toX(point.x)+textWidth+20;
                    y2 = toY(point.y)+textWidth+20;
                    textPaint = createTextPaint(Paint.Align.LEFT);
                    break;
                case Left:
                    stopLabelPath = new Path();
                    x1 = toX(point.x)-30;
                    y1 = toY(point.y)-10;
                    x2 = toX(point.x)-textWidth-30;
                    y2 = toY(point.y)-textWidth-10;

                    textPaint = createTextPaint(Paint.Align.RIGHT);
                    break;
                case Right:
                    stopLabelPath = new Path();
                    x1 = toX(point.x)+20;
                    y1 = toY(point.y)+20;
                    x2 = toX(point.x)+textWidth+20;
                    y2 = toY(point.y)+textWidth+20;

                    textPaint = createTextPaint(Paint.Align.LEFT);
                    break;

            }
            stopLabelPath.moveTo(x1,y1);
            stopLabelPath.lineTo(x2,y2);
            stopLabelPath.close();

            // The text follows the path from its start, with no horizontal or vertical offset.
            canvas.drawTextOnPath(stopText, stopLabelPath, 0, 0,textPaint);


        } catch (Exception e) {
            // Only logged at debug level under the view's name; nothing is shown to the user.
            Log.d("MapPathView", e.toString());
        }
    }

    /**
     * Draws only the entries that stand for real stations; geometry-only points shape the line but
     * get neither marker nor label.
     */
    private void drawStops(Canvas canvas, StopPoint[] stopLine, Paint paint)
    {
        for (StopPoint point : stopLine)
        {
            // only real stops get a marker and a label
            if (!point.pathOnly && !point.curveControl)
            {
                // The radius is 5 px and the line paint is a 10 px stroke, so each marker is drawn
                // as a thick ring in the line's color.
                canvas.drawCircle(toX(point.x),toY(point.y),5, paint);
                drawStopLabel(canvas, point);
            }

        }
    }

    /**
     * Vertical counterpart of toX, mapping a fraction to pixels inside the top and bottom padding.
     */
    private float toY(float y)
    {
        return y * (getHeight()-getPaddingTop()-getPaddingBottom()) + getPaddingTop();
    }

    public StationManager getStationManager()
    {
        return stationManager;
    }

    /**
     * Draws in two passes, so every line path and legend entry is drawn before any stop markers
     * and labels and a later line cannot cover another line's labels.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!ready)
            return;

        for (int a=0; a<paths.length; a++)
        {
            canvas.drawPath(paths[a], paints[a]);
            // Relies on labelLines and paints sharing the paths index order.
            drawLabelLine(canvas, labelLines[a], paints[a]);
        }

        for (int a=0; a<paths.length; a++)
            drawStops(canvas, stopLines[a], paints[a]);
    }

    /**
     * Receives the language-change event through EventBus and only schedules a redraw, which makes
     * drawStopLabel and drawLabelLine fetch names in the new language.
     */
    @Subscribe
    public void onEvent(LanguageChangedEvent event){
        invalidate();
    }

    /**
     * Paths are built nowhere else, so resizing the view rebuilds them for the new size and sets
     * ready for the first draw.
     */
    @Override
    protected void onSizeChanged (int w,
                                  int h,
                                  int oldw,
                                  int oldh)
    {
        super.onSizeChanged(w,h,oldw,oldh);

        buildPaths();
    }

    /**
     * Does not trigger a redraw; the new manager is first used the next time the view draws.
     */
    public void setStationManager(StationManager stationManager)
    {
        this.stationManager = stationManager;
    }
}
