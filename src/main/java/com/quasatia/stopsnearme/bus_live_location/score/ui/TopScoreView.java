/*
 * Compound view that inflates a score layout into itself and exposes setters for a score text, a
 * tinted icon circle, a small badge label and a title. All child lookups and font setup happen
 * once, in initViews, at construction. In edit mode initViews stops after styling the title, so
 * the icon font and big circle are left unset.
 */
package com.quasatia.stopsnearme.bus_live_location.score.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.animation.FontProvider;

public class TopScoreView extends RelativeLayout {
    TextView scoreView;
    TextView smallCircleView;
    TextView bigCircleView;
    TextView titleView;

    public TopScoreView(Context context) {
        super(context);
        initViews();
    }

    public TopScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The three- and four-argument constructors skip initViews entirely in edit mode, while
        // the shorter ones always run it.
        if (!isInEditMode()) {
            initViews();
        }
    }

    @TargetApi(21)
    public TopScoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            initViews();
        }
    }

    private void initViews(){
        inflate(getContext(), R.layout.top_score_view, this);

        scoreView = (TextView) findViewById(R.id.score);

        smallCircleView = (TextView) findViewById(R.id.small_circle);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(FontProvider.getInstance(getContext()).getTextTypeface());

        // Everything below uses the icon font from FontProvider, so layout-editor previews stop
        // here.
        if(isInEditMode()){
            return;
        }
        Typeface iconTypeface = FontProvider.getInstance(getContext()).getIconTypeface();

        bigCircleView = (TextView) findViewById(R.id.big_circle);
        bigCircleView.setTypeface(iconTypeface);
        // setTextSize(float) uses scaled pixels, so the glyph is 55 sp and the badge 10 sp.
        bigCircleView.setTextSize(55);
        bigCircleView.setText("\ue90e");

        smallCircleView.setTypeface(iconTypeface);
        // Placeholder badge text until setSmallLabel replaces it.
        smallCircleView.setText("*");
        smallCircleView.setTextSize(10);
    }
    public void setBigLabel(String text){
        scoreView.setText(text);
    }
    public void setColor(String colorHexString){
        // Tints only the big icon glyph; Color.parseColor throws IllegalArgumentException for
        // strings it cannot parse.
        bigCircleView.setTextColor(Color.parseColor(colorHexString));
    }
    public void setSmallLabel(String text) {
        smallCircleView.setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
