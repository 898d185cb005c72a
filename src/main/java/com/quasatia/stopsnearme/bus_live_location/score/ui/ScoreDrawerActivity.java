/*
 * Shows a toolbar and a navigation drawer whose start-side panel is opened and closed by EventBus
 * events. onCreate sets full-screen window flags, inflates the drawer layout and caches the
 * DrawerLayout, and both event handlers rely on that cached field. The activity is subscribed to
 * the default EventBus only between onResume and onPause, so events posted while it is in the
 * background do not move the drawer.
 */
package com.quasatia.stopsnearme.bus_live_location.score.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.bus_live_location.score.list.ScoreMessage;
import com.quasatia.stopsnearme.events.EmptyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScoreDrawerActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;

    /**
     * Lets content lay out behind the status bar. On Lollipop and later the status bar stays
     * visible but tinted, while older versions hide it and the framework action bar.
     */
    private void applyImmersiveMode(){
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#25000000"));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open start drawer, and only leaves the activity when the drawer is
        // already closed.
        final DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (layout.isDrawerOpen(Gravity.START)) {
            layout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyImmersiveMode();

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated without a parent, so the root gets no layout params from the XML; the params
        // built below are attached when it is set as content.
        View rootView = inflater.inflate(R.layout.activity_score_drawer, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        setContentView(rootView, params);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

    }

    @Subscribe
    public void onEvent(ScoreMessage scoreMessage) {
        // Any ScoreMessage closes every open drawer, whatever the message holds.
        drawerLayout.closeDrawers();
    }

    /**
     * Toggles the start drawer: it closes drawers when that drawer is open, and opens it
     * otherwise.
     */
    @Subscribe
    public void onEvent(EmptyEvent emptyEvent) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check keeps unregister paired with the registration made in onResume.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
