package com.jalrira.stalkerg.gallery;

import android.app.Application;

import java.util.HashMap;

/**
 * Hands out one analytics tracker per name, made on first use.
 */
public class PictureApplication extends Application {
    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, com.google.android.gms.analytics.n> trackers = new HashMap<>();

    public synchronized com.google.android.gms.analytics.n getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, new com.google.android.gms.analytics.n());
        }
        return trackers.get(trackerId);
    }
}
