// Plain stand-in for Google Mobile Ads' AdView: an empty FrameLayout (inflatable from a layout)
// that shows no ad; loadAd only records the request, which a run or test reads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdRequest lastAdRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd(AdRequest adRequest) {
        lastAdRequest = adRequest;
    }

    /** Stand-in only: whether loadAd has been called on this view. */
    public boolean isAdRequested() {
        return lastAdRequest != null;
    }

    /** Stand-in only: the last request given to loadAd, or null. */
    public AdRequest getLastAdRequest() {
        return lastAdRequest;
    }
}
