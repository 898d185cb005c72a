/*
 * Floating button whose label reads OK in 16 sp text with the base dark label color.
 */
package com.quasatia.stopsnearme.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

public class OKButton extends FontFloatingActionButton {
    public OKButton(Context context) {
        super(context);
        initLabel();
    }

    public OKButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabel();
    }

    private void initLabel(){
        // The label already exists here because the base constructor created it.
        label.setText("OK");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setTextColor(0xFF004495);

    }
}
