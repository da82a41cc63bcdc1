package com.lorravel.tradergame.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.lorravel.tradergame.app.bus.OnGoogleSignChanged;
import com.lorravel.tradergame.app.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Play Games sign-in shared by all screens. It is the only poster of OnGoogleSignChanged on the
 * default bus: CONNECTING when a sign-in starts, CONNECTED when signed in, DISCONNECTED on
 * sign-out. Whether the player is signed in is kept in the preferences, so a player who signed
 * in and did not sign out is signed in again by onStart.
 */
public class GameHelper {
    private static final Logger logger = LoggerFactory.getLogger(Utils.getTagFor(GameHelper.class));

    /**
     * Result code of a Play Games screen (e.g. a leaderboard) after the player signed out in it.
     */
    private static final int RESULT_RECONNECT_REQUIRED = 10001;
    private static final String PREF_SIGNED_IN = "game_helper_signed_in";

    private Activity activity;
    private GoogleApiClient apiClient;
    private boolean debugLog = false;
    // a match handed in with the intent that started the screen, e.g. from a match notification
    private TurnBasedMatch turnBasedMatch;

    public GameHelper(Activity activity) {
        this.activity = activity;
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setup() {
        apiClient = new GoogleApiClient();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    /**
     * Called by each screen that shows sign-in. Takes a match handed in with the screen's intent,
     * and signs back in a player who signed in before and did not sign out.
     */
    public void onStart(Activity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        if (intent != null && intent.hasExtra(Multiplayer.EXTRA_TURN_BASED_MATCH)) {
            turnBasedMatch = intent.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
            // taken once, so coming back to the screen does not hand the same match in again
            intent.removeExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
        }
        if (!isSignedIn() && getPreferences().getBoolean(PREF_SIGNED_IN, false)) {
            connect();
        }
    }

    /**
     * Disconnects without signing out, so the next start signs the player in again.
     */
    public void onStop() {
        apiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        if (!isSignedIn()) {
            connect();
        }
    }

    public void signOut() {
        log("Signing out.");
        apiClient.disconnect();
        getPreferences().edit().putBoolean(PREF_SIGNED_IN, false).apply();
        post(OnGoogleSignChanged.Status.DISCONNECTED);
    }

    /**
     * Screens pass on every result; a Play Games screen in which the player signed out signs the
     * app out too.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_RECONNECT_REQUIRED && isSignedIn()) {
            signOut();
        }
    }

    public boolean hasTurnBasedMatch() {
        return turnBasedMatch != null;
    }

    /**
     * Hands the match over once: after this, hasTurnBasedMatch is false.
     */
    public TurnBasedMatch getTurnBasedMatch() {
        TurnBasedMatch match = turnBasedMatch;
        turnBasedMatch = null;
        return match;
    }

    private void connect() {
        log("Signing in.");
        post(OnGoogleSignChanged.Status.CONNECTING);
        apiClient.connect();
        getPreferences().edit().putBoolean(PREF_SIGNED_IN, true).apply();
        post(OnGoogleSignChanged.Status.CONNECTED);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    private void post(OnGoogleSignChanged.Status status) {
        log("Sign-in state [" + status + "].");
        EventBus.getDefault().post(new OnGoogleSignChanged(status));
    }

    private void log(String message) {
        if (debugLog) logger.debug(message);
    }
}
