/*
 * Keeps a map from TrackerName to Tracker. The first request for a name creates its tracker, and
 * every later request returns that same instance.
 */
package com.jalrira.stalkerg.gallery;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Hands out one analytics tracker per name, made on first use.
 */
public class PictureApplication extends Application {
    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    /**
     * synchronized, so two threads asking at once cannot both miss the map and create two trackers
     * for one name.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, new Tracker());
        }
        return trackers.get(trackerId);
    }
}
