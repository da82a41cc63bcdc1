/*
 * Holds the fixed string names used as analytics categories, actions and labels, so tracking calls
 * spell each one the same way; TrackerUtils uses total as the timing name for load times.
 */
package com.lorravel.tradergame.app.analytics;

public class MetricName {
    public static final String unknown = "unknown";

    public static final String landingScreen = "landing_screen";
    public static final String startGame = "start_game";
    public static final String amazonReference = "amazon_reference";

    public static final String game = "game";
    public static final String gameScreen = "game_screen";
    public static final String endGameScreen = "end_game_screen";

    public static final String online = "online";
    public static final String onlineGame = "online_game";
    public static final String singlePlayer = "single_player";
    public static final String singleEasy = "single_easy";
    public static final String easy = "easy";

    /**
     * Unlike the other values this one is camel case, so reports must match it exactly as written.
     */
    public static final String onCreate = "onCreate";
    /**
     * Passed by TrackerUtils.recordTotalLoadTime as the timing variable name.
     */
    public static final String total = "total";
    public static final String googlePlay = "google_play";
    public static final String signIn = "sign_in";
    public static final String signOut = "sign_out";
    public static final String gameStarter = "game_starter";
    public static final String autoSignIn = "auto_sign_in";

    public static final String reference = "reference";

    public static final String success = "success";
    public static final String failure = "failure";

    // end game screen tracking
    public static final String victory = "victory";
    public static final String loss = "loss";
    public static final String turns = "turns";
    public static final String gameOverStats = "game_over_stats";

    /**
     * Names for the buttons on the end game screen, used to record which one the player pressed.
     */
    public static final String restartButton = "restart_button";
    public static final String goBackButton = "go_back_button";
    public static final String shareButton = "share_button";
}
