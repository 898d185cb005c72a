/*
 * Shows an alert dialog with a centered custom title and message in the text typeface, an OK
 * button, and an optional CANCEL button. Each call to show rebuilds both TextViews and a fresh
 * AlertDialog.Builder on the current activity, so buildViews must run before setMessage and before
 * the buttons are set.
 */
package com.quasatia.stopsnearme.animation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quasatia.stopsnearme.localization.LocalizedStrings;

/**
 * Process-wide singleton that builds its dialogs on the Activity passed in last.
 */
public class MessageDialog {

    private static MessageDialog instance = null;
    /**
     * Replaced on every getInstance call; the dialog is built on this activity, so it must still
     * be running when show is called.
     */
    private Activity activity;
    private TextView messageView;
    private TextView titleView;
    private AlertDialog.Builder builder;

    private MessageDialog(Activity activity) {
       this.activity = activity;
    }
    public static MessageDialog getInstance(Activity activity) {
        if(instance == null) {
            instance = new MessageDialog(activity);
        }
        instance.activity = activity;
        return instance;
    }


    /**
     * The TextViews use the application context, while the builder uses the activity, which
     * supplies the dialog's window and theme.
     */
    private void buildViews(){

        titleView = new TextView(activity.getApplicationContext());
        titleView.setTypeface(FontProvider.getInstance(activity.getApplicationContext()).getTextTypeface());
        titleView.setText(LocalizedStrings.getStringResource(activity.getApplicationContext(), "stops_near_me"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(android.graphics.Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        // These padding values are raw pixels, not dp, so the spacing changes with screen density.
        titleView.setPadding(0, 15, 0, 20);
        // setTextAlignment exists only from API 17; older versions rely on gravity alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) titleView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        messageView = new TextView(activity.getApplicationContext());
        messageView.setTypeface(FontProvider.getInstance(activity.getApplicationContext()).getTextTypeface());
        messageView.setText("");
        messageView.setTextColor(android.graphics.Color.BLACK);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        messageView.setPadding(10, 15, 10, 20);
        messageView.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) messageView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        builder = new AlertDialog.Builder(activity);
        builder
                .setCustomTitle(titleView)
                .setView(messageView);



    }

    private void setMessage(String message){
        messageView.setText(message);
    }


    public void show(boolean cancelable,String message,DialogInterface.OnClickListener okListener){
        // Rebuilding here keeps the message and buttons of an earlier call from carrying over.
        buildViews();
        setMessage(message);
        // AlertDialog buttons dismiss the dialog after their listener runs, so the dialog still
        // closes when okListener is null.
        builder
                .setPositiveButton("OK", okListener);
        // cancelable only adds the CANCEL button; dismissal by back press stays at the builder's
        // default.
        if(cancelable){
            builder
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
}
