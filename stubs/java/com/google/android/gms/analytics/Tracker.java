// Plain stand-in for Google Analytics' Tracker: send() adds the tracker's screen name ("&cd") to
// the hit and keeps it in one process-wide list that a run or test reads; nothing is sent over
// the network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final List<Map<String, String>> sentHits = new ArrayList<>();

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        synchronized (Tracker.class) {
            sentHits.add(hit);
        }
    }

    /**
     * Stand-in only: a copy of every hit sent by any tracker, oldest first. Keys: "&t" hit type
     * ("event" or "screenview"), "&ec" category, "&ea" action, "&el" label, "&cd" screen name.
     */
    public static synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }

    /** Stand-in only: forgets the kept hits. */
    public static synchronized void clearSentHits() {
        sentHits.clear();
    }
}
