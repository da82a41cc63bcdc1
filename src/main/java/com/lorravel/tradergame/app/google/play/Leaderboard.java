/*
 * Shows Google Play Games leaderboards and submits scores to them, one leaderboard per GameMode.
 * Each public method first checks through the app's GameHelper that the player is signed in, and
 * otherwise does nothing: no screen opens and no score is sent. Config maps EASY, MEDIUM, HARD and
 * ONLINE to fixed leaderboard IDs, and any other mode throws.
 */
package com.lorravel.tradergame.app.google.play;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.lorravel.jaipur.game.GameMode;
import com.lorravel.tradergame.app.GameHelper;
import com.lorravel.tradergame.app.MainApp;

public class Leaderboard {
    /**
     * Request code passed to startActivityForResult, so the calling activity can recognise the
     * result of the leaderboard screen.
     */
    public final static int SHOW_LEADERBOARD_REQUEST = 987245945;

    public static void showLeaderBoardScreen(Activity from) {
        if (MainApp.getGameHelper(from).isSignedIn()) {
            GoogleApiClient client = getApiClient(from);
            // Opens the list of all leaderboards rather than a single one.
            from.startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(client),
                    SHOW_LEADERBOARD_REQUEST
            );
        }
    }

    public static void showLeaderBoardScreen(Activity from, GameMode mode) {
        if (MainApp.getGameHelper(from).isSignedIn()) {
            GoogleApiClient client = getApiClient(from);

            // Throws UnsupportedOperationException before anything is shown if the mode has no
            // leaderboard.
            String leaderBoardKey = Config.getLeaderboardId(mode);

            from.startActivityForResult(
                    Games.Leaderboards.getLeaderboardIntent(client, leaderBoardKey),
                    SHOW_LEADERBOARD_REQUEST
            );
        }
    }

    public static void submitScore(GameHelper helper,
                                   GameMode gameMode,
                                   int score) {
        if(helper.isSignedIn()) {
            String leaderBoardKey = Config.getLeaderboardId(gameMode);

            // Submits without waiting for a result or checking it.
            Games.Leaderboards.submitScore(
                    helper.getApiClient(), leaderBoardKey, score
            );
        }
    }

    private static GoogleApiClient getApiClient(Activity from) {
        return MainApp.getGameHelper(from).getApiClient();
    }

    private static final class Config {
        public static final String easy = "CgkI-Ketq4kOEAIQAg";
        public static final String medium = "CgkI-Ketq4kOEAIQAw";
        public static final String hard = "CgkI-Ketq4kOEAIQBA";
        public static final String online = "CgkI-Ketq4kOEAIQBQ";

        public static String getLeaderboardId(GameMode gameMode) {
            String leaderBoardKey;

            switch (gameMode) {
                case EASY:
                    leaderBoardKey = Config.easy;
                    break;
                case MEDIUM:
                    leaderBoardKey = Config.medium;
                    break;
                case HARD:
                    leaderBoardKey = Config.hard;
                    break;
                case ONLINE:
                    leaderBoardKey = Config.online;
                    break;
                default:
                    // Reached for any mode other than the four above; the message names the mode.
                    throw new UnsupportedOperationException(
                            String.format("Unsupported GameMode [%s]", gameMode)
                    );
            }

            return leaderBoardKey;
        }
    }

}
