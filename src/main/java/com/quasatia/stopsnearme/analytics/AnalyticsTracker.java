/*
 * Sends categorized Google Analytics event hits through one shared Tracker. getInstance lazily
 * builds the single AnalyticsTracker, and its constructor creates the Tracker from the
 * global_tracker XML configuration. Each send method builds one event hit from a category, an
 * action and a label and sends it on that Tracker. All of them except sendEvent fix the category
 * themselves.
 */
package com.quasatia.stopsnearme.analytics;

import android.content.Context;

import com.quasatia.stopsnearme.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
    /**
     * Set once in the constructor through createTracker and reused for every hit afterwards.
     */
    private Tracker tracker;
    /**
     * Lazily created process-wide instance; it stays null until the first getInstance call.
     */
    private static AnalyticsTracker instance;

    private AnalyticsTracker(Context context) {
        tracker = createTracker(context);
    }

    /**
     * Only the first call uses the Context. Later calls return the existing instance and ignore
     * their argument.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Returns the tracker already in the field when there is one, so a repeated call never builds
     * a second Tracker. The lock is on this instance.
     */
    private synchronized Tracker createTracker(Context context) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    /**
     * Returns the Tracker built in the constructor, for callers that send hits of their own.
     */
    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Fixes both the category ui-action and the action click, so only the label varies between
     * calls.
     */
    public void sendUiClick(String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui-action")
                .setAction("click")
                .setLabel(label)
                .build()
        );
    }

    public void sendStationAlert(String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("station-alert")
                .setAction(action)
                .setLabel(label)
                .build()
        );
    }

    /**
     * General form of the other helpers: all three hit fields come from the caller.
     */
    public void sendEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build()
        );
    }

    public void sendDirectionsEvent(String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("directions")
                .setAction(action)
                .setLabel(label)
                .build()
        );
    }

    public void sendViewEvent(String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("view")
                .setAction(action)
                .setLabel(label)
                .build()
        );
    }

    public void sendStationEvent(String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("station")
                .setAction(action)
                .setLabel(label)
                .build()
        );
    }

    public void sendInviteEvent(String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("fb-app-invite")
                .setAction(action)
                .setLabel(label)
                .build()
        );
    }
}
