/*
 * Runs the main map screen of a transit stop finder: it shows bus lines and stations on a Google
 * map and, for a tapped station, a sheet with walking time and distance and buttons for directions
 * and arrival alerts. onCreate builds the views, buttons and Play services location connection;
 * onStart asks for the map and registers on the EventBus, and onMapReady creates the station,
 * route, directions and geofence managers and attaches every map listener. The fields map,
 * stationManager, geofenceAlertManager, directionsManager and selectedStation stay null until
 * onMapReady or a marker tap, so most handlers only work after that. EventBus events report
 * geofence arrivals, messages, language changes, sharing state and scores, and handlers here
 * answer them on the map and buttons.
 */
package com.quasatia.stopsnearme;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.quasatia.stopsnearme.alerts.GeofenceAlertManager;
import com.quasatia.stopsnearme.analytics.AnalyticsTracker;
import com.quasatia.stopsnearme.animation.FontProvider;
import com.quasatia.stopsnearme.animation.MessageDialog;
import com.quasatia.stopsnearme.animation.NetworkUtils;
import com.quasatia.stopsnearme.bus_live_location.BusLocationShareManagerService;
import com.quasatia.stopsnearme.bus_live_location.BusMarkerManager;
import com.quasatia.stopsnearme.bus_live_location.SharingStateEvent;
import com.quasatia.stopsnearme.bus_live_location.score.ScoreTracker;
import com.quasatia.stopsnearme.bus_live_location.score.ScoreUploader;
import com.quasatia.stopsnearme.bus_live_location.score.TopScoreHolder;
import com.quasatia.stopsnearme.bus_live_location.score.list.ScoreFragment;
import com.quasatia.stopsnearme.bus_live_location.score.ui.TopScoreView;
import com.quasatia.stopsnearme.buttons.BusLocationButton;
import com.quasatia.stopsnearme.buttons.FontFloatingActionButton;
import com.quasatia.stopsnearme.buttons.ZMaterialButton;
import com.quasatia.stopsnearme.socket.AppComponent;
import com.quasatia.stopsnearme.directions.DirectionsManager;
import com.quasatia.stopsnearme.directions.DirectionsRequest;
import com.quasatia.stopsnearme.directions.DirectionsResult;
import com.quasatia.stopsnearme.events.GeofenceHolder;
import com.quasatia.stopsnearme.events.MessageEvent;
import com.quasatia.stopsnearme.events.MessageType;
import com.quasatia.stopsnearme.events.PlaceholderEvent;
import com.quasatia.stopsnearme.events.StatusEvent;
import com.quasatia.stopsnearme.geofence.GeofenceEvent;
import com.quasatia.stopsnearme.notification.AnalyticsLogger;
import com.quasatia.stopsnearme.notification.MessageDisplayer;
import com.quasatia.stopsnearme.localization.LanguageChangedEvent;
import com.quasatia.stopsnearme.localization.LanguageManager;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.permission.LocationPermissions;
import com.quasatia.stopsnearme.googleapi.ConnectionListener;
import com.quasatia.stopsnearme.googleapi.LocationClientManager;
import com.quasatia.stopsnearme.route.RouteDrawer;
import com.quasatia.stopsnearme.scores.GeofenceCallback;
import com.quasatia.stopsnearme.scores.SharerService;
import com.quasatia.stopsnearme.social.facebook.FacebookInviteHelper;
import com.quasatia.stopsnearme.map.CircleManager;
import com.quasatia.stopsnearme.map.StationEvent;
import com.quasatia.stopsnearme.map.StationInfoWindowAdapter;
import com.quasatia.stopsnearme.map.StationItem;
import com.quasatia.stopsnearme.map.StationListEvent;
import com.quasatia.stopsnearme.map.StationManager;
import com.quasatia.stopsnearme.map.StationState;
import com.quasatia.stopsnearme.location.LocationTracker;
import com.quasatia.stopsnearme.location.LocationUpdateCallback;
import com.debug.log.DebugLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets location fixes through onLocation as the LocationTracker listener and the map through
 * onMapReady, which can run again after each onStart, so map setup code must tolerate a second
 * run.
 */
public class MainActivity extends FragmentActivity implements LocationUpdateCallback, OnMapReadyCallback {
    /**
     * Set in onCreate from the shared instance; onDestroy unregisters it from the EventBus if it
     * is registered at that time.
     */
    ScoreTracker scoreTracker;

    private FontFloatingActionButton alertButton;
    private FontFloatingActionButton locationButton;
    private FontFloatingActionButton directionButton;
    private FontFloatingActionButton languageButton;
    private BusLocationButton busButton;
    private ZMaterialButton materialButton;

    private ViewGroup actionSheet;
    private ViewGroup rootContainer;
    private ViewGroup gradientBackground;

    private TextView stationView;
    private TextView walkingMinView;
    private TextView walkingKmView;

    private boolean buttonsShown = true;
    /**
     * Starts true, so the first map click runs the hide animation even before any station was
     * tapped; showActionSheet sets it back to true.
     */
    private boolean actionSheetShown = true;

    /**
     * Null until onMapReady; onLocation and waitForMap check it before use, while button handlers
     * assume it is set.
     */
    private GoogleMap map;

    private StationManager stationManager;
    private RouteDrawer routeDrawer;
    private LocationTracker locationTracker;
    private DirectionsManager directionsManager;
    /**
     * The station from the last marker tap; the direction and alert buttons act on it and it stays
     * null until the first tap.
     */
    private StationItem selectedStation;
    private BusMarkerManager busMarkerManager;
    private GeofenceAlertManager geofenceAlertManager;

    private TopScoreView topScoreView;

    /**
     * Static, so the count of StatusEvents lives as long as the process and is not reset when the
     * activity is recreated.
     */
    private static int eventCount;

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; the
        // static block runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        eventCount = 0;
    }

    private AdView adView;

    private AnalyticsTracker analytics;

    /**
     * Hosts the Play services error dialog so it survives configuration changes; the error code
     * comes in through the "dialog_error" argument set by showErrorDialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Needs the arguments bundle that showErrorDialog attaches; a fragment created any
            // other way has no arguments here.
            int errorCode = getArguments().getInt("dialog_error");

            // Request code 1001 matches the one used for startResolutionForResult, so
            // onActivityResult clears resolutionPending for both paths.
            return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 1001);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The fragment may already be detached when dismissed; only an attached host activity
            // gets its flag cleared.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).onErrorDialogDismissed();
            }
        }
    }


    /**
     * True while a Play services resolution or error dialog is on screen; the connection failure
     * handler returns early while it is set.
     */
    private boolean resolutionPending = false;

    /**
     * Colors the alert button from the station state: Normal gives a white fill with blue label,
     * Geofence and GeofenceReached a red fill with white label, and any other state returns before
     * invalidate, leaving the button as it was. The station must not be null, since getState is
     * called on it directly.
     */
    private void updateAlertButton(StationItem station) {
        switch (station.getState()) {
            case Normal:
                alertButton.paint.setColor(Color.WHITE);
                alertButton.label.setTextColor(0xFF004495);

                break;
            case Geofence:
            case GeofenceReached:
                alertButton.paint.setColor(0xFFDD2C00);
                alertButton.label.setTextColor(Color.WHITE);
                break;
            default:
                return;
        }
        alertButton.invalidate();
    }

    /**
     * Zoom level at the last route refresh; the camera idle handler redraws routes only when the
     * zoom differs from it.
     */
    float lastZoom = 0;

    private void showSharerStatus(GeofenceCallback sharer) {
        // Concatenating with "" turns the numeric score into the label text, e.g. 42 becomes "42".
        topScoreView.setBigLabel(sharer.score + "");
        topScoreView.setTitle(sharer.name);
        topScoreView.setColor(sharer.color);
    }

    /**
     * Handles arrival at a watched station, from a notification intent or a GeofenceEvent: marks
     * the station reached, zooms to it at level 16, and 2.5 seconds later cancels the
     * notification, refreshes the alert state and shows the marker's info window. An id with no
     * matching station still clears the notification and sends analytics, using the raw id as the
     * name.
     */
    private void onGeofenceTriggered(final String geofenceId) {
        Log.d("Geofence", "onGeofence Triggered id " + geofenceId);


        // stationManager must already exist; both callers run only after stations were loaded or
        // the map is live.
        final StationItem station = stationManager.getStation(geofenceId);
        if (station != null) {
            station.setState(StationState.GeofenceReached);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    station.getPosition(), 16.0f
            ));
        }

        // The delayed block runs on the main thread 2500 ms after the camera animation was
        // started, so marker and info window updates touch the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Geofence", "onGeofence Triggered id " + geofenceId + ", timer triggered");
                AnalyticsLogger.cancelNotification(getApplicationContext());
                // Falls back to the geofence id for analytics; replaced by the marker title when
                // the station was found.
                String stationName = geofenceId;
                // Called once here even for a null station, and a second time after the circle and
                // marker were updated for a found station.
                geofenceAlertManager.refreshState(station);
                if (station != null) {
                    Marker marker = stationManager.getMarker(station);
                    CircleManager.getInstance().updateMarker(station, marker);
                    marker.showInfoWindow();
                    stationName = marker.getTitle();
                    geofenceAlertManager.refreshState(station);
                }

                analytics.sendStationAlert("reached", stationName);


            }
        }, 2500L);
    }

    /**
     * Pads the two labels so they read as one line, e.g. ("12 min", "0.9 km") gives "  12 min" and
     * "  |  0.9 km  ".
     */
    private void setWalkingText(String time, String distance) {
        walkingMinView.setText("  " + time);
        walkingKmView.setText("  |  " + distance + "  ");
    }

    /**
     * Blue fill with white label while the station is inside its geofence, white fill with blue
     * label otherwise; a null station only logs a warning and leaves the button unchanged.
     */
    private void updateDirectionButton(StationItem station) {
        if (station == null) {
            Log.w("Directions", "Warning focused marker null");
            return;
        }
        if (station.isInGeofence()) {
            directionButton.paint.setColor(0xFF4285F4);
            directionButton.label.setTextColor(Color.WHITE);
        } else {
            directionButton.paint.setColor(Color.WHITE);
            directionButton.label.setTextColor(0xFF004495);
        }
        directionButton.invalidate();
    }

    /**
     * Also resets the walking labels to placeholders, which stay until the directions result for
     * this station calls setWalkingText.
     */
    private void setStationTitle(String title) {
        stationView.setText("  " + title);
        setWalkingText("  ... min", " ... km");
    }

    /**
     * Moves the sheet down by its own height so it sits fully below its normal place; it stays
     * VISIBLE, so showActionSheet only has to move it back to 0.
     */
    private void hideActionSheet(boolean animate) {
        if (animate) {
            actionSheet.animate()
                    .translationY(actionSheet.getHeight());

        } else {
            actionSheet.setTranslationY(actionSheet.getHeight());
        }
        actionSheetShown = false;
    }


    // Retries every second until the map is ready.
    private void waitForMap(int delay) {
        // From onResume the first check runs after 500 ms, then every 1000 ms; once the map exists
        // rebuildMarkerContent is called a single time and no further retry is scheduled.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    stationManager.rebuildMarkerContent();
                } else {
                    waitForMap(1000);
                }
            }
        }, delay);
    }

    /**
     * Show a dialog returned by Google Play services for the
     * connection error code
     *
     * @param errorCode An error code returned from onConnectionFailed
     */
    private void showErrorDialog(int errorCode) {

        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // The key must match the "dialog_error" key read in ErrorDialogFragment.onCreateDialog.
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * Opened by a click on the top score holder; STYLE_NO_TITLE with theme 0 keeps the default
     * theme for that style.
     */
    private void showScoreDialog() {
        ScoreFragment scoreFragment = new ScoreFragment();
        scoreFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        scoreFragment.show(getSupportFragmentManager(), "score");
    }


    /**
     * Asks SharerService for the user's rank after a score increment and reports it in a snackbar;
     * any rank of 10 or less, including 0 or a negative value, takes the congratulation branch
     * with confetti, e.g. rank 3 gets confetti and rank 11 only the plain "you_ranked 11" text.
     */
    private void showUserRank() {
        SharerService.fetchRank(getApplicationContext(), new SharerService.RankCallback() {
            @Override
            public void onRankReceived(int rank) {
                DebugLog.log("Rank " + rank);

                String message = "";
                if (rank <= 10) {
                    message = LocalizedStrings.getStringResource(getApplicationContext(), "congratulation") + " " + LocalizedStrings.getStringResource(getApplicationContext(), "you_ranked") + " " + rank;

                    // The confetti view is made visible before the burst; 200 pieces start from
                    // its top center in any direction from 0 to 359 degrees and fade out after
                    // 2000 ms.
                    KonfettiView konfettiView = (KonfettiView) findViewById(R.id.viewKonfetti);
                    konfettiView.setVisibility(View.VISIBLE);
                    konfettiView.build()
                            .addColors(new int[]{Color.YELLOW, Color.GREEN, Color.MAGENTA})
                            .setDirection(0d, 359d)
                            .setSpeed(1f, 5f)
                            .setFadeOutEnabled(true)
                            .setTimeToLive(2000L)
                            .addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE})
                            .addSizes(new Size[]{new Size(16, 6f)})
                            .setPosition(konfettiView.getX() + konfettiView.getWidth() / 2, konfettiView.getY())
                            .burst(200);


                } else {
                    message = LocalizedStrings.getStringResource(getApplicationContext(), "you_ranked") + " " + rank;
                }


                // Both branches end here, so the rank message shows whether or not confetti
                // played.
                MessageDisplayer.getInstance(getApplicationContext()).showSnackbar(rootContainer, message, MessageType.Info);

            }
        });
    }

    /**
     * Reads the "geofence_id" extra from a notification launch; it is called when stations are
     * added, so getStation can find the station.
     */
    private void handleGeofenceIntent() {
        Intent intent = getIntent();
        Log.d("Geofence", "has geofence id? " + intent.hasExtra("geofence_id"));
        if (intent.hasExtra("geofence_id")) {

            String geofenceId = getIntent().getExtras().getString("geofence_id");
            Log.d("Geofence", "geofence id" + geofenceId);

            if (geofenceId != null) {
                if (!geofenceId.isEmpty()) {

                    onGeofenceTriggered(geofenceId);
                    // Removing the extra stops later station list events from triggering the same
                    // arrival again; a null or empty id leaves the extra in place but does
                    // nothing.
                    intent.removeExtra("geofence_id");

                }
            }


        }
    }


    /**
     * Fixed start camera at zoom 14, applied without animation at the end of map setup.
     */
    private void moveToDefaultLocation() {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(11.5675683611724, 104.905323350348),
                14);

        map.moveCamera(cameraUpdate);
    }

    /**
     * Skips a null manager, and checks registration first because the EventBus throws when one
     * subscriber is registered twice.
     */
    private void registerGeofenceAlertManager() {
        if (geofenceAlertManager == null) return;

        if (!EventBus.getDefault().isRegistered(geofenceAlertManager)) {
            EventBus.getDefault().register(geofenceAlertManager);
        }
    }


    /**
     * Records the current zoom first, so the first camera idle at the same zoom does not redraw
     * the routes again; map must be set.
     */
    private void loadData() {
        DebugLog.log("Load data");

        lastZoom = map.getCameraPosition().zoom;

        routeDrawer.redrawAll();
        stationManager.loadStations();
    }

    /**
     * Registers each line with its id and display name; these ids are the keys addLineColors and
     * the route drawer use.
     */
    private void addLines() {
        stationManager.addLine("1", "Line 1");
        stationManager.addLine("2", "Line 2");
        stationManager.addLine("3", "Line 3");
        stationManager.addLine("4", "Line 4");
        stationManager.addLine("4A", "Line 4A");
        stationManager.addLine("4B", "Line 4B");

        stationManager.addLine("4C", "Line 4C");


        stationManager.addLine("5", "Line 5");
        stationManager.addLine("6", "Line 6");
        stationManager.addLine("7", "Line 7");
        stationManager.addLine("8", "Line 8");
        stationManager.addLine("9", "Line 9");
        stationManager.addLine("10", "Line 10");

        stationManager.addLine("11", "Line 11");
        stationManager.addLine("12", "Line 12");

        stationManager.addLine("13", "Line 13");
    }

    /**
     * Must run before loadData so redrawAll finds a color for each line; the 4 variants share one
     * color, as do 7 and 7B.
     */
    private void addLineColors() {
        routeDrawer.setColor("1", 0xF086BF86);
        routeDrawer.setColor("2", 0xF0E67373);
        routeDrawer.setColor("3", 0xF0536EA6);
        routeDrawer.setColor("4", 0xF0E6A1DA);
        routeDrawer.setColor("4A", 0xF0E6A1DA);


        routeDrawer.setColor("4B", 0xF0E6A1DA);


        routeDrawer.setColor("4C", 0xF0E6A1DA);

        routeDrawer.setColor("5", 0xF082CAD9);
        routeDrawer.setColor("6", 0xF0686873);
        routeDrawer.setColor("7", 0xF0A2A29F);
        routeDrawer.setColor("7B", 0xF0A2A29F);


        routeDrawer.setColor("8", 0xF0F2E291);
        routeDrawer.setColor("9", 0xF0994D8E);
        routeDrawer.setColor("10", 0xF0A88AE6);
        routeDrawer.setColor("11", 0xF0F29D61);
        routeDrawer.setColor("12", 0xF0548C8C);
        routeDrawer.setColor("13", 0xF05C9AE6);
    }

    /**
     * On touch down it bounces the button and, with location permission, pans to the user at zoom
     * 15.5, taking the position first from the map's my-location layer, then from the tracker's
     * last fix, and last from a one-shot LocationManager update.
     */
    private void setupLocationButton() {
        locationButton = (FontFloatingActionButton) findViewById(R.id.current_location_button);
        locationButton.label.setText("\ue800");
        locationButton.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        //location listener
        locationButton.label.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    locationButton.animateBounce();


                    if (LocationPermissions.hasPermission(getApplicationContext())) {
                        Location location = map.getMyLocation();

                        if (location == null) {
                            location = locationTracker.getLastLocation(getApplicationContext());
                        }
                        if (location == null) {
                            LocationManager locationManager = locationTracker.getLocationManager();
                            // Asks again with request code 1001 when neither fine nor coarse
                            // permission is granted; the single update below is still requested
                            // right after.
                            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                LocationPermissions.requestPermission(MainActivity.this, 1001);
                            }
                            // Passing false lets getBestProvider pick among all providers, not
                            // only the enabled ones.
                            String provider = locationManager.getBestProvider(new Criteria(), false);
                            // The touch listener runs on the main thread, so Looper.myLooper()
                            // delivers the single fix there, where the camera can be moved.
                            locationManager.requestSingleUpdate(provider, new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                            new LatLng(location.getLatitude(), location.getLongitude()),
                                            15.5f
                                    ));
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle extras) {

                                }

                                @Override
                                public void onProviderEnabled(String provider) {

                                }

                                @Override
                                public void onProviderDisabled(String provider) {

                                }
                            }, Looper.myLooper());
                        } else {
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(location.getLatitude(), location.getLongitude()),
                                    15.5f
                            ));
                        }


                        analytics.sendUiClick("current-location-button");
                    } else {
                        // Request code 0 is the one onRequestPermissionsResult acts on, turning on
                        // the my-location layer when granted.
                        LocationPermissions.requestPermission(MainActivity.this, 0);

                    }
                }
                // Returning false leaves ACTION_DOWN unconsumed, so the label gets no further
                // events of the same gesture.
                return false;
            }
        });
    }


    /**
     * The label shows the localized name of the current language code; after toggleLanguage the
     * text is updated by the LanguageChangedEvent handler, not here.
     */
    private void setupLanguageButton() {
        languageButton = (FontFloatingActionButton) findViewById(R.id.language_button);
        String lang = LanguageManager.getInstance(getApplicationContext()).getLanguage();

        languageButton.label.setTypeface(FontProvider.getInstance(getApplicationContext()).getTextTypeface());
        languageButton.label.setText(LocalizedStrings.getStringResource(getApplicationContext(), lang));
        languageButton.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        languageButton.label.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    languageButton.animateBounce();
                    LanguageManager.getInstance(getApplicationContext()).toggleLanguage();

                    analytics.sendUiClick("language-button");
                }
                return false;
            }
        });
    }

    /**
     * Toggles live bus location sharing through BusLocationShareManagerService: offline it posts a
     * message and stops the service, while sharing it stops the service, otherwise it sets the
     * alert style and starts it. isSharing follows SharingStateEvent and is reset to false in
     * onStop.
     */
    private void setupBusButton() {
        busButton = (BusLocationButton) findViewById(R.id.bus_singal_button);
        busButton.label.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    busButton.animateBounce();
                    analytics.sendUiClick("bus-signal-button");

                    if (!NetworkUtils.isOnline(getApplicationContext())) {
                        Log.d("Socket", "no internet");
                        String message = LocalizedStrings.getStringResource(getApplicationContext(), "internet_required_appinvite");
                        EventBus.getDefault().post(new MessageEvent(message, MessageType.Info));

                        Intent serviceIntent = new Intent(getApplicationContext(), BusLocationShareManagerService.class);
                        stopService(serviceIntent);
                        // Offline, the touch is consumed and the service is stopped even if it was
                        // not running.
                        return true;
                    }

                    if (busButton.isSharing()) {
                        Log.d("Socket", "stopping sharing service");
                        Intent serviceIntent = new Intent(getApplicationContext(), BusLocationShareManagerService.class);
                        stopService(serviceIntent);

                        String message = LocalizedStrings.getStringResource(getApplicationContext(), "stopped_sharing_location");
                        EventBus.getDefault().post(new MessageEvent(message, MessageType.Info));
                    } else {
                        Log.d("Socket", "start sharing service");
                        busButton.setAlertStyle();

                        Intent serviceIntent = new Intent(getApplicationContext(), BusLocationShareManagerService.class);
                        startService(serviceIntent);

                    }
                }
                // Returning true consumes the whole gesture, unlike the other buttons' listeners.
                return true;
            }
        });
    }

    /**
     * Selects the route to the tapped station in the same blue that updateDirectionButton uses for
     * stations inside their geofence.
     */
    private void setupDirectionButton() {
        directionButton = (FontFloatingActionButton) findViewById(R.id.direction_button);
        directionButton.label.setText("\ue907");
        directionButton.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        directionButton.label.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    directionsManager.select(selectedStation, 0xFF4285F4);
                    updateDirectionButton(selectedStation);

                    analytics.sendUiClick("direction-button");
                }
                return false;
            }
        });
    }

    /**
     * Toggles an arrival alert for the selected station; any exception thrown by toggleAlert or
     * updateAlertButton, such as with no station picked yet, is caught and logged under
     * "Geofence".
     */
    private void setupAlertButton() {
        alertButton = (FontFloatingActionButton) findViewById(R.id.alert_button);
        alertButton.label.setText("\ue903");
        alertButton.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        alertButton.label.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    try {
                        geofenceAlertManager.toggleAlert(getApplicationContext(), map, selectedStation);
                        updateAlertButton(selectedStation);
                    } catch (Exception e) {
                        Log.d("Geofence", e.toString());
                    }


                }
                return false;
            }
        });
    }

    /**
     * Draws the layout behind a translucent status bar; before Lollipop
     * hides the status bar and the action bar instead.
     */
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // These flags let the layout run under the status bar while keeping stable insets.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#25000000"));
        } else {
            // This call replaces the flags set above with FULLSCREEN alone on older versions.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }


    /**
     * getMapAsync returns the map through onMapReady; since onStart calls this each time, the map
     * setup runs again after every restart.
     */
    private void loadMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void initLocationTracker() {
        //location tracker
        locationTracker = new LocationTracker(this);
        // Fixes from the tracker arrive in onLocation, which stores them for the directions
        // request.
        locationTracker.listener = this;
    }

    /**
     * Called on every window focus gain: fades the gradient in over 500 ms and slides the
     * location, bus and language buttons to translationX 0 with start delays of 400, 300 and 100
     * ms, so they arrive one after another.
     */
    private void animateButtonsIn() {

        gradientBackground.animate()
                .alpha(1).setDuration(500)
                .setInterpolator(new AnticipateOvershootInterpolator());

        locationButton.animate()
                .translationX(0)
                .setStartDelay(400)
                .setDuration(400)
                .setInterpolator(new AnticipateOvershootInterpolator());

        busButton.animate()
                .translationX(0)
                .setStartDelay(300)
                .setDuration(400)
                .setInterpolator(new AnticipateOvershootInterpolator());

        languageButton.animate()
                .translationX(0)
                .setStartDelay(100)
                .setDuration(400)
                .setInterpolator(new AnticipateOvershootInterpolator());

        buttonsShown = true;

        analytics.sendViewEvent("show", "fab-buttons");

    }

    private void findActionSheet() {
        actionSheet = (ViewGroup) findViewById(R.id.markerActionSheet);
    }

    /**
     * Visibility is set before the animation so a sheet that was never shown can slide in from its
     * hidden offset.
     */
    private void showActionSheet() {

        actionSheet.setVisibility(View.VISIBLE);
        actionSheet.animate()
                .translationY(0);
        actionSheetShown = true;

    }


    /**
     * Station name and walking labels use the text typeface, while the walking sign uses the icon
     * typeface for its glyph.
     */
    private void setupTextViews() {

        Typeface defaultFont = FontProvider.getInstance(getApplicationContext()).getTextTypeface();
        Typeface iconFont = FontProvider.getInstance(getApplicationContext()).getIconTypeface();

        TextView walkingIconView = (TextView) findViewById(R.id.marker_walking_sign);
        walkingIconView.setTypeface(iconFont);
        walkingIconView.setText("\ue907");

        stationView = (TextView) findViewById(R.id.marker_station);
        stationView.setTypeface(defaultFont);
        walkingMinView = (TextView) findViewById(R.id.marker_walking_min);
        walkingMinView.setTypeface(defaultFont);

        walkingKmView = (TextView) findViewById(R.id.marker_walking_km);
        walkingKmView.setTypeface(defaultFont);


    }

    /**
     * Fixes before the map is ready are dropped; later ones become the last location used when a
     * station is tapped.
     */
    @Override
    public void onLocation(Location location) {
        if (location == null || map == null) return;

        locationTracker.setLastLocation(location);
    }


    /**
     * Asks for walking directions from a location to a station and fills the walking labels;
     * locations are sent as "lat,lon" strings, e.g. latitude 1.5 and longitude 2.25 give
     * "1.5,2.25". A failed request or a null location posts a localized message through the
     * EventBus and logs an error event.
     */
    public void requestDirections(Location fromLocation, final StationItem toStation) {
        DirectionsRequest request = new DirectionsRequest(getApplicationContext()) {
            @Override
            public void onResult(DirectionsResult result) {
                if (result.success) {
                    directionsManager.setResult(result);

                    setWalkingText(result.duration, result.distance);

                    analytics.sendDirectionsEvent("request-info-shown", toStation.getTitle());

                } else {
                    EventBus.getDefault().post(new MessageEvent(
                            LocalizedStrings.getStringResource(getApplicationContext(), "internet_required"),
                            MessageType.Info
                    ));

                    analytics.sendDirectionsEvent("request-info-error", toStation.getTitle());
                }
            }
        };

        // Clears the previous result before the new fetch, so a stale route is not kept while the
        // request runs or after it fails.
        directionsManager.setResult(null);

        if (fromLocation != null) {
            double fromLat = fromLocation.getLatitude();
            double fromLon = fromLocation.getLongitude();
            double toLat = toStation.getPosition().latitude;
            double toLon = toStation.getPosition().longitude;

            request.fetch(fromLat + "," + fromLon, toLat + "," + toLon);

        } else {
            EventBus.getDefault().post(new MessageEvent(
                    LocalizedStrings.getStringResource(getApplicationContext(), "direction_locationOff"),
                    MessageType.Info));

            analytics.sendDirectionsEvent("request-info-error", "location-null");
        }
    }

    /**
     * Called from ErrorDialogFragment.onDismiss so a later connection failure can show a dialog
     * again.
     */
    public void onErrorDialogDismissed() {
        resolutionPending = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resolution started with request code 1001 has ended.
        if (requestCode == 1001) {
            resolutionPending = false;
        }
    }

    /**
     * ACTIVITY LIFECYLE METHODS
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the connection listener is set before connect so failures reach it, and
        // setContentView comes before every findViewById in the setup methods.
        Log.d("Geofence", "onCreate");
        super.onCreate(savedInstanceState);

        hideSystemUi();
        // Only connection failures are handled; the connected and suspended callbacks do nothing.
        LocationClientManager.getInstance(getApplicationContext()).setListener(
                new ConnectionListener() {
                    @Override
                    public void onConnected() {
                    }

                    @Override
                    public void onConnectionSuspended() {
                    }

                    @Override
                    public void onConnectionFailed(ConnectionResult result) {

                        // A resolution or error dialog is already on screen. Repeated connection
                        // failures must not stack more dialogs. The flag is cleared in
                        // onErrorDialogDismissed and when the resolution returns a result.
                        if (resolutionPending) {
                            return;
                        }
                        // With a resolution, the flag is set before the system dialog starts; if
                        // the intent cannot be sent the client just reconnects.
                        if (result.hasResolution()) {
                            try {
                                resolutionPending = true;
                                result.startResolutionForResult(MainActivity.this, 1001);
                            } catch (IntentSender.SendIntentException e) {
                                LocationClientManager.getInstance(getApplicationContext()).connect();
                            }
                        } else {
                            // No resolution exists, so the Play services error dialog is shown and
                            // dismissing it clears the flag.
                            showErrorDialog(result.getErrorCode());
                            resolutionPending = true;
                        }
                    }
                }
        );

        LocationClientManager.getInstance(getApplicationContext()).connect();

        setContentView(R.layout.activity_main);

        rootContainer = (ViewGroup) findViewById(R.id.mainRootContainer);
        gradientBackground = (ViewGroup) findViewById(R.id.gradientBackground);

        topScoreView = (TopScoreView) findViewById(R.id.topScoreView);
        materialButton = (ZMaterialButton) findViewById(R.id.materialButton);


        // Obtain the shared Tracker instance.
        analytics = AnalyticsTracker.getInstance(getApplication());


        // The tracker must exist before setupLocationButton, whose handler reads it.
        initLocationTracker();
        setupTextViews();
        setupLocationButton();
        setupLanguageButton();
        setupDirectionButton();
        setupAlertButton();
        setupBusButton();


        findActionSheet();



        // A click on the top score holder opens the score list dialog.
        new TopScoreHolder(rootContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScoreDialog();
            }
        });


        // Only obtains the shared uploader; the returned instance is not kept.
        ScoreUploader.getInstance(getApplicationContext());
        scoreTracker = ScoreTracker.getInstance(getApplicationContext());
        // Runs before onResume, which reads the sharer through SharerService.getSharer.
        SharerService.ensureSharerExists(getApplicationContext());

        //ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Loads a banner ad into the layout's AdView once per activity creation.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Releases the location client and tracker; the alert manager is null if the map never became
     * ready, hence the check.
     */
    @Override
    protected void onDestroy() {
        Log.d("Geofence", "onDestroy");
        super.onDestroy();

        LocationClientManager.getInstance(getApplicationContext()).disconnect();
        locationTracker.stopTracking(MainActivity.this);

        if (geofenceAlertManager != null) {
            geofenceAlertManager.reset();
        }

        if (EventBus.getDefault().isRegistered(scoreTracker)) {
            EventBus.getDefault().unregister(scoreTracker);
        }
    }


    /**
     * Delivered on the main thread so the bus button can redraw its sharing state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SharingStateEvent event) {
        busButton.setSharing(event.sharing);
    }

    /**
     * Each score increment event shows the user's current rank.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlaceholderEvent event) {
        Log.i("SCORE", "increment received");
        showUserRank();
    }

    /**
     * Shows every posted MessageEvent in the root container, including those this activity posts
     * for missing internet or location.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        MessageDisplayer.getInstance(getApplicationContext()).showMessage(rootContainer, event);
    }

    /**
     * No thread mode, so it runs on the posting thread; only the 12th event activates the material
     * button, and later events only log.
     */
    @Subscribe
    public void onEvent(StatusEvent event) {
        eventCount++;
        Log.d("mapview", "onEvent: " + event.message);
        if (eventCount == 12) {
            Log.d("mapview", "onEvent setEnabled");
            materialButton.setActiveStatus(true);
        }
    }

    /**
     * Refreshes the top score view with the sharer carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GeofenceHolder event) {
        showSharerStatus(event.sharer);
    }

    /**
     * Runs on the posting thread and updates the language label after toggleLanguage.
     */
    @Subscribe
    public void onEvent(LanguageChangedEvent lang) {
        Log.d("Geofence", "Langage changeed");
        languageButton.label.setText(LocalizedStrings.getStringResource(getApplicationContext(), lang.language));

        analytics.sendEvent("language", "changed", lang.language);
    }

    /**
     * Only TRIGGERED leads to action; ADDED events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GeofenceEvent geofenceEvent) {
        if (geofenceEvent.status == GeofenceEvent.Status.TRIGGERED) {
            Log.d("Geofence", "location reched");
            onGeofenceTriggered(geofenceEvent.requestId);
        } else if (geofenceEvent.status == GeofenceEvent.Status.ADDED) {
        }
    }

    /**
     * Refreshes the alert button for the updated station, which need not be the selected one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StationEvent event) {
        if (event.kind == StationEvent.StationChangeKind.UPDATED) {
            StationItem station = stationManager.getStation(event.id);
            updateAlertButton(station);
        }
    }

    /**
     * Delivered on the posting thread; when stations are added, a pending notification launch can
     * be handled.
     */
    @Subscribe
    public void onEvent(StationListEvent list) {
        Log.d("Geofence", "stations added");
        if (list.kind == StationListEvent.StationListChangeKind.ADDED) {
            handleGeofenceIntent();
        }
    }

    /**
     * Clears the map first because this can run again after a restart; CircleManager is
     * initialized before the managers that draw on the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("Geofence", "map ready");
        googleMap.clear();

        CircleManager.init(getApplicationContext(), googleMap);

        map = googleMap;
        stationManager = new StationManager(this, map);
        routeDrawer = new RouteDrawer(getApplicationContext(), map);
        directionsManager = new DirectionsManager(getApplicationContext(), map, stationManager);
        geofenceAlertManager = new GeofenceAlertManager(getApplicationContext(), stationManager, map);

        // The new manager must be registered to receive events; onStop unregisters it.
        registerGeofenceAlertManager();

        // A style that fails to parse or a missing resource is only logged, and the default map
        // style stays.
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_style));

            if (!success) {
                Log.e("STYLE", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("STYLE", "Can't find style. Error: ", e);
        }


        //google maps set Up
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            map.setMyLocationEnabled(true);
        } else {
            //request
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d("Permission", "should request permision rational");
            } else {
                LocationPermissions.requestPermission(this, 0);
            }
        }

        // The built-in button is hidden; the custom location button does the recentering.
        map.getUiSettings().setMyLocationButtonEnabled(false);


        // A tap on empty map resets alert highlighting and hides the station sheet if it is up.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                geofenceAlertManager.reset();

                Log.i("TEST", "markerh shown " + actionSheetShown);
                if (actionSheetShown) {
                    hideActionSheet(true);
                }

            }
        });


        // Lines must be registered and colored before loadData draws routes and loads stations.
        addLines();
        addLineColors();
        loadData();

        moveToDefaultLocation();

        // Info windows are built from station data held by the station manager.
        map.setInfoWindowAdapter(new StationInfoWindowAdapter(getApplicationContext(), getLayoutInflater(), stationManager));

        // A tap on an info window offers a Facebook invite; online without share support it shows
        // an error snackbar, and offline it posts an internet message instead.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                MessageDialog.getInstance(MainActivity.this).show(true,
                        LocalizedStrings.getStringResource(getApplicationContext(), "invite_friend_facebook"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (NetworkUtils.isOnline(getApplicationContext())) {
                                    if (FacebookInviteHelper.isShareAvailable()) {
                                        FacebookInviteHelper.shareAppInvite(MainActivity.this);

                                        analytics.sendInviteEvent("can_show", "");

                                    } else {

                                        analytics.sendInviteEvent("cant_show", "");

                                        MessageDisplayer.getInstance(getApplicationContext()).showSnackbar(
                                                rootContainer,
                                                LocalizedStrings.getStringResource(getApplicationContext(), "cannot_invite_facebook_friend"),
                                                MessageType.Error
                                        );
                                    }
                                    // Logged only while online, whether or not the invite could be
                                    // shown.
                                    analytics.sendUiClick("share-button");

                                } else {
                                    String message = LocalizedStrings.getStringResource(getApplicationContext(), "internet_required_appinvite");
                                    EventBus.getDefault().post(new MessageEvent(message, MessageType.Info));
                                }
                            }
                        }
                );
            }
        });


        // Selecting a station fills the sheet, recolors both buttons, requests walking directions
        // from the last known location and shows the sheet; alert highlighting is reset unless the
        // station was already reached. Returning false keeps the map's default marker behavior of
        // centering and opening the info window.
        stationManager.getClusterManager().setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<StationItem>() {
            @Override
            public boolean onClusterItemClick(StationItem item) {
                Log.d("TEST", "location " + item.getPosition());

                selectedStation = item;
                stationManager.refreshStationText(item);

                updateAlertButton(selectedStation);
                updateDirectionButton(selectedStation);
                requestDirections(locationTracker.getLastLocation(getApplicationContext()), selectedStation);

                setStationTitle(item.getTitle());
                showActionSheet();

                analytics.sendUiClick("marker");
                analytics.sendStationEvent("clicked", item.getTitle());

                if (selectedStation.getState() != StationState.GeofenceReached) {
                    geofenceAlertManager.reset();
                }
                return false;
            }
        });


        // Zooms two levels into the cluster over 500 ms, e.g. from 12 to 14; returning true stops
        // the default handling.
        stationManager.getClusterManager().setOnClusterClickListener(new ClusterManager.OnClusterClickListener<StationItem>() {
            @Override
            public boolean onClusterClick(Cluster<StationItem> cluster) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        cluster.getPosition(),
                        map.getCameraPosition().zoom + 2.0f
                );
                map.animateCamera(cameraUpdate, 500, null);

                return true;
            }
        });


        // On a repeated map setup the old bus markers are cleared before a new manager replaces
        // the old one.
        if (busMarkerManager != null) {
            busMarkerManager.clearAll();
        }

        busMarkerManager = new BusMarkerManager(getApplicationContext(), map);
        if (!EventBus.getDefault().isRegistered(busMarkerManager)) {
            EventBus.getDefault().register(busMarkerManager);
        }


        // Routes are redrawn only when the zoom changed, e.g. a pan at the same zoom skips it; the
        // cluster manager is told every time so clusters are recomputed for the new view.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                DebugLog.log("idle");

                float zoom = map.getCameraPosition().zoom;
                if (lastZoom != zoom) {
                    routeDrawer.refresh();
                    lastZoom = zoom;
                }
                stationManager.getClusterManager().onCameraIdle();
            }
        });
    }


    @Override
    protected void onPause() {
        // Pairs with activateApp in onResume for Facebook app event tracking.
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }


    /**
     * Only request code 0 is handled; the permission is checked again before enabling the
     * my-location layer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
            }
        }
    }

    /**
     * Each resume logs a screen view, polls for the map to rebuild marker content, sends on the
     * shared socket and shows the stored sharer's score.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Geofence", "on resume");

        AppEventsLogger.activateApp(this);

        analytics.getTracker().setScreenName("Main Screen");
        analytics.getTracker().send(new HitBuilders.ScreenViewBuilder().build());

        waitForMap(500);

        AppComponent component = AppComponent.getInstance(getApplicationContext());
        component.socket.send();

        showSharerStatus(SharerService.getSharer(getApplicationContext()));
    }


    /**
     * Requests the map on each start and registers for events once, guarded against double
     * registration, before posting the Started lifecycle event.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Log.d("Geofence", "onStart");
        loadMap();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        EventBus.getDefault().post(new AppLifecycleEvent(AppLifecycleState.Started));
    }

    /**
     * Shows the bus button as not sharing and unregisters the activity and both map managers;
     * onStart and the next onMapReady register them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("Geofence", "onStop");

        busButton.setSharing(false);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (EventBus.getDefault().isRegistered(geofenceAlertManager)) {
            EventBus.getDefault().unregister(geofenceAlertManager);
        }

        if (EventBus.getDefault().isRegistered(busMarkerManager)) {
            EventBus.getDefault().unregister(busMarkerManager);
        }

        EventBus.getDefault().post(new AppLifecycleEvent(AppLifecycleState.Stopped));
    }


    /**
     * Each focus gain reapplies the system UI flags, replays the button animation, warns when
     * offline and starts location tracking; tracking stops only in onDestroy.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
            animateButtonsIn();

            if (!NetworkUtils.isOnline(MainActivity.this.getApplicationContext())) {
                String message = LocalizedStrings.getStringResource(getApplicationContext(), "internet_off");
                EventBus.getDefault().post(new MessageEvent(message, MessageType.Info));
            }

            locationTracker.startTracking(MainActivity.this);
        }
    }
}
