package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the Google Analytics tracker (not served by any registry): each hit is kept in
 * memory and logged, and sent nowhere.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    private final String trackingId;
    private final List<Map<String, String>> hits = Collections.synchronizedList(
            new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        hits.add(new HashMap<>(hit));
        Log.d(TAG, "[" + trackingId + "] hit kept locally: " + hit);
    }

    /**
     * The text of the ga_trackingId string in the tracker's xml settings, or null without one.
     */
    static String readTrackingId(Context context, int configResId) {
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not read the tracker settings.", e);
        }
        return null;
    }
}
