/*
 * Circular floating button built as a FrameLayout: a RippleView and a centered TextView label fill
 * it, and onDraw paints a shadowed filled circle behind them. Geometry is recalculated in
 * onSizeChanged, and color changes go through setButtonColor. Subclasses customize label after the
 * base constructor has run initView. animateBounce drives the view's scale with a rebound spring.
 */
package com.quasatia.stopsnearme.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.quasatia.stopsnearme.animation.DpConverter;
import com.quasatia.stopsnearme.animation.FontProvider;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

public class FontFloatingActionButton extends FrameLayout {
    public Paint paint;
    private int centerY;
    private int centerX;
    private int radius;
    public TextView label;
    private int innerRadius;
    float shadowDy = 0;
    float shadowDx = 0;
    float shadowRadius = 5;
    int shadowAlpha = 100;
    boolean shouldAnimate = true;

    public FontFloatingActionButton(Context context) {
        super(context);
        initView(context, null);
    }

    public FontFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Each call adds a new ripple and a new label to the children and reassigns label and paint.
     */
    protected void initView(Context context, AttributeSet attrs){
        RippleView ripple = new RippleView(getContext(), attrs);
        ripple.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        ripple.setRippleDuration(200);
        addView(ripple);

        label = new TextView(context);
        label.setTextColor(0xFF004495);
        label.setTypeface(FontProvider.getInstance(context).getIconTypeface());
        LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        label.setLayoutParams(params);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        label.bringToFront();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // On Lollipop and later, the raised Z keeps the label drawn above its ripple sibling.
            label.setZ(100);
        }
        addView(label);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(0xFFFFFFFF);

        // With hardware acceleration, older Android releases draw a paint's shadow layer on shapes
        // only in software, so this view uses a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Shadow blur grows with screen density: 1 px up to hdpi, 3 px up to xhdpi and 10 px above
        // that, replacing the default 5.
        if(metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH){
            shadowRadius = 1;
        } else if(metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH){
            shadowRadius = 3;
        }else{
            shadowRadius = 10;
        }
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.argb(shadowAlpha, 0, 0, 0) );

        // ViewGroups skip onDraw by default; clearing this flag lets the circle be painted.
        setWillNotDraw(false);
    }

    public void animateBounce(){
        // Each call creates a fresh spring; every update copies the spring's current value into
        // both scale axes until it settles at 1.0.
        final Spring spring = SpringSystem.create().createSpring();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                setScaleX(value);
                setScaleY(value);
            }
        });
        spring.setEndValue(1.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painting the circle before super.onDraw and child drawing keeps the label and ripple on
        // top of it.
        canvas.drawCircle(centerX,centerY,innerRadius,paint);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        centerX = width / 2;
        centerY = height / 2;
        radius = Math.min(width, height) / 2;
        // The circle is inset 4 dp from half the smaller side. For example, a 168 px square at
        // density 3 gives a radius of 84 and an inner radius of 84 - 12 = 72 px.
        innerRadius = radius - DpConverter.dpToPx(getContext(), 4);
    }

    public void setButtonColor(int color){
        paint.setColor(color);

        invalidate();
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }
}
