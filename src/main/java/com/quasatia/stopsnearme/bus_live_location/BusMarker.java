/*
 * Draws one live bus on a GoogleMap as a flat marker centered on its position and rotated to its
 * bearing. The icon is rendered to a bitmap from one of two inflated layouts: the alive view or
 * the zombie view, which carries a status text. setStatus and setStatusText re-render the icon,
 * and moveTo animates the marker along a great-circle path to the next position, computing the
 * bearing when the position marks it unknown. removeMarker takes the marker off the map.
 */
package com.quasatia.stopsnearme.bus_live_location;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.animation.BitmapUtils;
import com.quasatia.stopsnearme.animation.Bearings;
import com.quasatia.stopsnearme.animation.Interpolator.GreatCircleInterpolator;
import com.quasatia.stopsnearme.animation.marker.MarkerAnimator;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class BusMarker {
    GoogleMap map;
    Marker marker;
    Handler handler = new Handler();
    Runnable hideRunnable;
    int pendingTicks = 0;
    /**
     * A new marker starts Alive. setStatus skips a change to the same value.
     */
    BusStatus status = BusStatus.Alive;
    BitmapDescriptor[] icons = new BitmapDescriptor[3];
    Context context;
    View aliveView;
    View zombieView;
    /**
     * Text view inside the zombie layout. Only the zombie icon shows it.
     */
    TextView statusView;

    /**
     * Inflates both layouts without a parent, sets the status text color and adds the marker at
     * the given position.
     */
    public BusMarker(Context context, GoogleMap map, BusPosition position) {
        hideRunnable = new Runnable() {
            @Override
            public void run() {

            }
        };

        this.context = context;
        this.map = map;
        LayoutInflater inflater = LayoutInflater.from(context);
        zombieView = inflater.inflate(R.layout.zoombie_bus, null);
        statusView = (TextView) zombieView.findViewById(R.id.statusTextView);
        statusView.setTextColor(0xFF7A879A);
        aliveView = inflater.inflate(R.layout.alive_bus, null);

        icons[BusStatus.Alive.ordinal()] = BitmapDescriptorFactory.fromBitmap(BitmapUtils.toBitmap(aliveView));

        createMarker(position);
    }

    private void createMarker(BusPosition position) {
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(position.lat, position.lng))
                .anchor(0.5f, 0.5f)
                .flat(true)
                .rotation(position.bearing);
        // flat(true) keeps the icon lying on the map surface, so its rotation follows the map.
        marker = map.addMarker(options);
        updateIcon();
    }

    /**
     * Renders the view for the current status again on every call, so a changed status or text
     * shows on the map at once.
     */
    private void updateIcon() {
        View view = status == BusStatus.Zombie ? zombieView : aliveView;
        Bitmap bitmap = BitmapUtils.toBitmap(view);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        marker.setIcon(descriptor);
    }

    private void onAlive() {
    }

    public void setSharingStopped() {
        Log.d("Bus Manager", "set bus stop sharing");
        setStatus(BusStatus.Zombie);
    }

    /**
     * Returns early when the status is unchanged, which avoids rendering the icon again. Leaving
     * Alive also cancels any pending hide callback.
     */
    public void setStatus(BusStatus newStatus) {
        if(status == newStatus) {
            return;
        }

        Log.d("Bus", "new status");
        status = newStatus;
        if (status == BusStatus.Alive) {
            onAlive();
        } else {
            handler.removeCallbacks(hideRunnable);
        }
        updateIcon();
    }

    public void moveTo(BusPosition position) {
        Log.d("Socket", "moving bus");

        LatLng rawPos = new LatLng(position.lat, position.lng);
        float bearing = position.bearing;

        // 361 marks an unknown bearing
        if (position.bearing == 361) {
            // Derives the heading from the marker's current position to the new one. For example,
            // a target due north of the marker gives about 0 degrees.
            bearing = Bearings.computeBearing(marker.getPosition(), rawPos);
        }

        MarkerAnimator.animateMarker(marker, rawPos, new GreatCircleInterpolator(), bearing);
    }

    /**
     * Re-renders after setting the text, because the marker shows a bitmap copy of the view and
     * not the view itself.
     */
    public void setStatusText(String statusText) {
        statusView.setText(statusText);
        updateIcon();
    }

    /**
     * Also cancels any pending hide callback after the marker is gone.
     */
    public void removeMarker() {
        marker.remove();
        handler.removeCallbacks(hideRunnable);
    }
}
