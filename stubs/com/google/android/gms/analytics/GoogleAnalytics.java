package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (not served by any registry): makes trackers whose hits are kept
 * and logged on the device and sent nowhere.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A tracker set up from the given xml resource, whose ga_trackingId string names it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(Tracker.readTrackingId(context, configResId));
    }
}
