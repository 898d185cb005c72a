/*
 * Lets the user set a display name and pick a color from a three-column grid, and both are saved
 * through SharerService as soon as they change. onCreate ensures a sharer record exists, wires the
 * name field and color grid, restores the saved name and color, and only then attaches the color
 * listener. Pressing the OK label posts a GeofenceHolder with the current sharer to the default
 * EventBus and closes the screen.
 */
package com.quasatia.stopsnearme.bus_live_location.score.ui.personal_activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.animation.FontProvider;
import com.quasatia.stopsnearme.buttons.FontFloatingActionButton;
import com.quasatia.stopsnearme.events.GeofenceHolder;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.scores.GeofenceCallback;
import com.quasatia.stopsnearme.scores.SharerService;

import org.greenrobot.eventbus.EventBus;

public class PersonalInfoActivity extends AppCompatActivity {

    private EditText nameEditText;
    private ColorAdapter colorAdapter;
    private TextView nameView;

    /**
     * Must run after nameEditText and colorAdapter are assigned. Setting the text also fires the
     * watcher, which saves the same name again.
     */
    private void restoreSavedState(){
        String userName = SharerService.getName(getApplicationContext());
        String colorHex = SharerService.getColor(getApplicationContext());

        colorAdapter.setSelectedColor(colorHex);
        // The adapter applies the selection only when items rebind, so the whole grid is
        // refreshed.
        colorAdapter.notifyDataSetChanged();
        nameEditText.setText(userName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        // Runs before restoreSavedState and before any save made by the handlers below.
        SharerService.ensureSharerExists(getApplicationContext());

        //name field
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        Context context = getApplicationContext();
        Typeface typeface = FontProvider.getInstance(context).getTextTypeface();
        nameEditText.setTypeface(typeface);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves after every edit, including when the field is cleared to an empty string.
                SharerService.saveName(getApplicationContext(), s.toString());
            }
        });
        //name title
        nameView = (TextView) findViewById(R.id.nameView);
        nameView.setTypeface(FontProvider.getInstance(context).getTextTypeface());
        nameView.setText(LocalizedStrings.getStringResource(getApplicationContext(), "name"));

        //color recyclerview
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        colorAdapter = new ColorAdapter();
        recyclerView.setAdapter(colorAdapter);
        // Three columns over the nine palette colors give a three-by-three grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        restoreSavedState();

       // Attached after restoreSavedState, so restoring a selection never counts as a pick. A pick
       // redraws the grid with the new selection and saves it.
       colorAdapter.setListener(new ColorPickListener() {
           @Override
           public void onColorPicked(String hexColor) {
               Log.d("Color", "Picked color "+hexColor);
               colorAdapter.setSelectedColor(hexColor);
               colorAdapter.notifyDataSetChanged();
               SharerService.saveColor(getApplicationContext(), hexColor);
           }
       });

        FontFloatingActionButton okButton = (FontFloatingActionButton) findViewById(R.id.okButton);
        okButton.label.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("button", "onTouch");
                // Acts on ACTION_DOWN rather than on release; returning false leaves the touch for
                // the label's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN){

                    Log.d("button", "actionDown");
                    GeofenceCallback sharer = SharerService.getSharer(getApplicationContext());
                    GeofenceHolder geofenceHolder = new GeofenceHolder(sharer);
                    EventBus.getDefault().post(geofenceHolder);

                    finish();
                }
                return false;
            }
        });
    }
}
