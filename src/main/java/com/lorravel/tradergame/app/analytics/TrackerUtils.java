/*
 * Builds Google Analytics hit maps for a Tracker: timing hits that measure milliseconds elapsed
 * since a start time, and event hits with an optional label and value. putStartTime stamps an
 * Intent with the current time, and the screen that receives the Intent later calls
 * recordTotalLoadTime with it to send the time elapsed since the stamp.
 */
package com.lorravel.tradergame.app.analytics;

import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class TrackerUtils {
    public static final String START_TIME = "tracker_start_time";

    /**
     * Stores wall-clock milliseconds under START_TIME, so it must be called before the Intent is
     * started.
     */
    public static void putStartTime(Intent intent) {
        intent.putExtra(START_TIME, System.currentTimeMillis());
    }

    public static void recordTotalLoadTime(Tracker tracker, Intent intent,
                                           String category) {
        // -1 is the default when the extra is missing, so screens opened without putStartTime send
        // nothing.
        long startTime = intent.getLongExtra(START_TIME, -1);
        if (startTime != -1) {
            tracker.send(timeSince(startTime, category, MetricName.total));
        }
    }

    public static Map<String, String> timeSince(long startTime, final String category,
                                                final String name) {
        // The label is left null here, so the timing hit carries only category, name and time.
        return timeSince(startTime, category, name, null);
    }

    public static Map<String, String> timeSince(long startTime, final String category,
                                                final String name, final String label) {
        // Wall-clock difference in milliseconds, for example a start of 1000 read at 3500 gives
        // 2500.
        long totalTime = System.currentTimeMillis() - startTime;

        return new HitBuilders.TimingBuilder(category, name, totalTime).setLabel(label).build();
    }

    public static Map<String, String> newEvent(String category, String action) {
        return new HitBuilders.EventBuilder(category, action).build();
    }

    public static Map<String, String> newEvent(String category, String action, String label) {
        return new HitBuilders.EventBuilder(category, action)
                .setLabel(label)
                .build();
    }

    public static Map<String, String> newEvent(String category, String action, String label, long value) {
        return new HitBuilders.EventBuilder(category, action)
                .setLabel(label)
                .setValue(value)
                .build();
    }

    /**
     * Same as the four-argument newEvent, but marked non-interaction, so the hit does not count as
     * user interaction in Analytics sessions.
     */
    public static Map<String, String> metric(String category, String action, String label, long value) {
        return new HitBuilders.EventBuilder(category, action)
                .setLabel(label)
                .setValue(value)
                .setNonInteraction(true)
                .build();
    }


}
