package com.google.android.gms.games;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play Games' entry point (not served on Maven Central): the in-memory match
 * service, leaderboards that keep the scores sent to them, and the signed-in player. Screens are
 * asked for with intents whose action names the screen.
 */
public final class Games {
    public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();

    private static volatile WeakReference<View> popupView = new WeakReference<>(null);
    private static volatile int popupGravity;

    private Games() {
    }

    /** Keeps the view the service's popups would show over. */
    public static void setViewForPopups(GoogleApiClient apiClient, View view) {
        popupView = new WeakReference<>(view);
    }

    public static void setGravityForPopups(GoogleApiClient apiClient, int gravity) {
        popupGravity = gravity;
    }

    public static final class Players {
        public String getCurrentPlayerId(GoogleApiClient apiClient) {
            return apiClient.getPlayerId();
        }
    }

    /** Scores are kept per board, in the order they were sent. */
    public static final class Leaderboards {
        public static final String ACTION_SHOW_ALL_LEADERBOARDS =
                "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
        public static final String ACTION_SHOW_LEADERBOARD =
                "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

        private final Map<String, List<Long>> scores = new ConcurrentHashMap<>();

        public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
            return new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
        }

        public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            scores.computeIfAbsent(leaderboardId, id -> new ArrayList<>()).add(score);
        }

        public synchronized List<Long> getScores(String leaderboardId) {
            return new ArrayList<>(scores.getOrDefault(leaderboardId, new ArrayList<>()));
        }
    }
}
