/*
 * Application subclass that holds one process-wide GameHelper and one analytics Tracker, each
 * created lazily on the first request from an activity. The static accessors cast an activity's
 * Application to MainApp to reach them. MultiDex is installed while the base context is attached.
 */
package com.lorravel.tradergame.app;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import javax.annotation.Nonnull;

public class MainApp extends Application {
    public static final String TAG = "MainApp";

    @Nonnull
    public static MainApp getFrom(@Nonnull Activity activity) {
        return (MainApp) activity.getApplication();
    }

    @Nonnull
    public static MainApp getFrom(@Nonnull Fragment fragment) {
        return getFrom(fragment.getActivity());
    }

    @Nonnull
    public static GameHelper getGameHelper(@Nonnull Activity activity) {
        // The null check runs outside any lock. The helper is built with whichever activity asks
        // first and is reused for later activities.
        MainApp app = getFrom(activity);
        if (app.gameHelper == null) {
            app.setUpGameHelper(activity);
        }
        return app.gameHelper;
    }

    private synchronized void setUpGameHelper(@Nonnull Activity activity) {
        // A second setup still replaces the helper; it only logs a warning first.
        if (gameHelper != null) Log.w(TAG, "GameHelper is already set up.");
        gameHelper = new GameHelper(activity);
        gameHelper.enableDebugLog(true);
        gameHelper.setup();
    }

    @Nonnull
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Nonnull
    public static Tracker getTracker(@Nonnull Activity activity) {
        return getFrom(activity).getDefaultTracker();
    }

    private GameHelper gameHelper;
    private Tracker tracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before code loads classes from the secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (gameHelper != null) gameHelper.onStop();
    }

}
