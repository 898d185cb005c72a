/*
 * Floating button with a fixed icon glyph whose fill and label colors swap with its sharing flag.
 * An alert style changes the colors without touching that flag.
 */
package com.quasatia.stopsnearme.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.quasatia.stopsnearme.animation.FontProvider;

public class BusLocationButton extends FontFloatingActionButton {
    boolean sharing = false;

    public BusLocationButton(Context context) {
        super(context);
        initView();
    }

    public BusLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){

        // This no-argument initializer runs after the base constructor has built label, so label
        // is non-null here.
        label.setTypeface(FontProvider.getInstance(getContext()).getIconTypeface());
        label.setText("\ue909");//&#xe909;
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        label.setTextColor(0xFF004495);
    }

    public void setAlertStyle() {
        setButtonColor(0xFFFF902A);
        label.setTextColor(0xffffffff);
    }

    public boolean isSharing() {
        return sharing;
    }

    /**
     * Sharing shows the dark fill with a white glyph; not sharing returns to the white fill and
     * dark glyph set in initView.
     */
    public void setSharing(boolean sharing) {
        this.sharing = sharing;

        if(this.sharing){
            setButtonColor(0xFF004495);
            label.setTextColor(0xffffffff);
        }else{
            setButtonColor(0xffffffff);
            label.setTextColor(0xFF004495);
        }
    }
}
