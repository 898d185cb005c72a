/*
 * Shows app messages as long-duration snackbars on a given view, styled with the app text font,
 * black centred text, a 90 dp minimum height and a background chosen by message type. One shared
 * instance keeps the context from the first getInstance call, and contexts passed later are
 * ignored.
 */
package com.quasatia.stopsnearme.notification;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.animation.DpConverter;
import com.quasatia.stopsnearme.animation.FontProvider;
import com.quasatia.stopsnearme.events.MessageEvent;
import com.quasatia.stopsnearme.events.MessageType;

public class MessageDisplayer {
    private static MessageDisplayer instance;
    private Context context;

    private MessageDisplayer(Context context){
        this.context = context;
    }

    public static MessageDisplayer getInstance(Context context){
        if(instance == null){
            instance = new MessageDisplayer(context);
        }
        return instance;
    }

    /**
     * Unwraps a MessageEvent into its text and type.
     */
    public void showMessage(View v, MessageEvent event) {
        showSnackbar(v, event.message, event.type);
    }

    public void showSnackbar(View v, String message, MessageType type) {
        Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
        // Styling is best effort: any exception is only logged, and the snackbar still shows with
        // the default look.
        try {

            View sbView = snackbar.getView();
            sbView.setMinimumHeight(DpConverter.dpToPx(context, 90));

            TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
            tv.setTypeface(FontProvider.getInstance(context).getTextTypeface());
            tv.setTextColor(Color.BLACK);

            // setTextAlignment exists from API 17; older devices fall back to horizontal gravity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            // Only the Error type gets its own colour; every other type uses opaque white.
            if (type == MessageType.Error) {
                sbView.setBackgroundColor(0xFFDD2C00);
            } else {
                sbView.setBackgroundColor(0xFFFFFFFF);
            }

        } catch(Exception ex) {
            Log.d("Snackbar", ex.toString());
        }
        snackbar.show();
    }
}
