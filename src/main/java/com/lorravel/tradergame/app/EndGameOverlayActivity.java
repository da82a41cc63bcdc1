/*
 * Shows the result of a finished game from intent extras and offers back, restart, share,
 * leaderboard and sign-in actions, most of them logged as analytics events labelled with the
 * outcome. onCreate reads the extras and takes the tracker and game helper from the application.
 * onStart then registers for sign-in events on the event bus, starts the helper and syncs the
 * buttons, and onStop unregisters. When a sign-in connects, the player's points are submitted to
 * the leaderboard for the game mode.
 */
package com.lorravel.tradergame.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.lorravel.jaipur.game.GameMode;
import com.lorravel.jaipur.net.message.EndGameNotify;
import com.lorravel.tradergame.app.analytics.MetricName;
import com.lorravel.tradergame.app.analytics.TrackerUtils;
import com.lorravel.tradergame.app.bus.OnGoogleSignChanged;
import com.lorravel.tradergame.app.google.play.Leaderboard;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndGameOverlayActivity extends Activity implements View.OnClickListener {
    public static final String NOTIFY_MSG = "notify_message_extra";
    public static final String GAME_MODE_EXTRA = "game_mode_extra";
    private static final Logger logger = LoggerFactory.getLogger(EndGameOverlayActivity.class.getSimpleName());
    /**
     * Stays unknown when no result message arrived; otherwise it is victory or loss.
     */
    private String victoryLabel = MetricName.unknown;
    private Tracker tracker;
    /**
     * Null when the intent carries no result; then no text is filled in and no score is submitted.
     */
    private EndGameNotify message;
    private GameHelper gameHelper;
    /**
     * Null when the extra is absent, which keeps the restart button and opens the general
     * leaderboard screen.
     */
    private GameMode gameMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_end_game_overlay);

        logger.debug("End Game screen onCreate()");

        // determine winner
        message = (EndGameNotify) getIntent().getSerializableExtra(NOTIFY_MSG);
        if (message != null) {
            updateViewWithWinner(message);
            victoryLabel = message.currentPlayerWon ? MetricName.victory : MetricName.loss;
        }

        gameMode = (GameMode) getIntent().getSerializableExtra(GAME_MODE_EXTRA);
        if (gameMode == GameMode.ONLINE) {
            // cannot restart an online game
            findViewById(R.id.restart_button).setVisibility(View.GONE);
        }

        findViewById(R.id.sign_in_button).setOnClickListener(this);

        // The tracker and helper must be set here, before onStart() and the click handlers use
        // them.
        MainApp application = MainApp.getFrom(this);
        tracker = application.getDefaultTracker();
        gameHelper = MainApp.getGameHelper(this);
    }

    private void updateViewWithWinner(EndGameNotify message) {
        ((TextView) findViewById(R.id.text_title)).setText(message.currentPlayerWon ? "Congrats, you've won!"
                : "Better luck next time...");
        ((TextView) findViewById(R.id.text_your_stats)).setText("You gained " + message.yourVictoryPoints + " points.");
        ((TextView) findViewById(R.id.text_opp_stats))
                .setText("Other player got " + message.oppVictoryPoints + " points.");
    }

    @Override
    public void onBackPressed() {
        tracker.send(TrackerUtils.newEvent(MetricName.endGameScreen, MetricName.goBackButton, victoryLabel));

        // CLEAR_TOP returns to an existing Landing by removing the activities above it; super then
        // finishes this overlay.
        startActivity(new Intent(this, Landing.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        super.onBackPressed();
    }

    public void onBackClicked(View view) {
        onBackPressed();
    }

    public void onRestartClicked(View view) {
        tracker.send(TrackerUtils.newEvent(MetricName.endGameScreen, MetricName.restartButton, victoryLabel));
        logger.debug("Restarting the game.");

        // Starts a new game with no extras; this overlay is not finished and stays in the back
        // stack.
        Intent intent = new Intent(getApplicationContext(), GameActivity.class);
        startActivity(intent);
    }

    public void onShareClicked(View view) {
        logger.debug("Sharing score.");
        tracker.send(TrackerUtils.newEvent(MetricName.endGameScreen, MetricName.shareButton, victoryLabel));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // Reads the result from the intent again; without it the text omits the score.
        EndGameNotify extra = (EndGameNotify) getIntent().getSerializableExtra(NOTIFY_MSG);
        String message;
        if (extra != null) {
            message = "I played Trader game on Android and scored " + extra.yourVictoryPoints + ". Try to beat that."
                    + " https://play.google.com/store/apps/details?id=com.lorravel.tradergame";
        } else {
            message = "I played Trader game on Android.";
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I've played Trader game app");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_title)));
    }

    public void onLeaderboardClicked(View view) {
        if (gameMode != null) {
            Leaderboard.showLeaderBoardScreen(this, gameMode);
        } else {
            Leaderboard.showLeaderBoardScreen(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            // start the asynchronous sign in flow
            gameHelper.beginUserInitiatedSignIn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the helper so it can handle results of flows it started, such
        // as sign-in.
        gameHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread because it changes views, and only arrives between onStart() and
     * onStop() while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoogleSignInChanged(OnGoogleSignChanged event) {
        logger.debug("Received OnGoogleSignChanged event with new state [{}]", event.newStatus);

        // Buttons are refreshed for every status, including ones other than connected and
        // disconnected.
        updateLeaderboardViews();

        if (event.newStatus == OnGoogleSignChanged.Status.CONNECTED) {
            tracker.send(TrackerUtils.newEvent(MetricName.googlePlay, MetricName.signIn, MetricName.success));
            GameHelper gameHelper = MainApp.getGameHelper(this);
            // Popups are attached to the root view and shown at the top centre.
            Games.setViewForPopups(gameHelper.getApiClient(), findViewById(R.id.root_view));
            Games.setGravityForPopups(gameHelper.getApiClient(), Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // A score is submitted only when both the result and the mode are known.
            if (message != null && gameMode != null) {
                Leaderboard.submitScore(gameHelper, gameMode, message.yourVictoryPoints);
            }

        } else if (event.newStatus == OnGoogleSignChanged.Status.DISCONNECTED) {
            tracker.send(TrackerUtils.newEvent(MetricName.googlePlay, MetricName.signIn, MetricName.failure));
        }
    }

    /**
     * Keeps exactly one of the leaderboard and sign-in buttons visible; a null helper counts as
     * signed out.
     */
    public void updateLeaderboardViews() {
        if (gameHelper != null && gameHelper.isSignedIn()) {
            findViewById(R.id.leaderboard_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);

        } else {
            findViewById(R.id.leaderboard_button).setVisibility(View.GONE);
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering before the helper starts lets this activity receive sign-in events that
        // starting may post.
        EventBus.getDefault().register(this);
        gameHelper.onStart(this);

        // Syncs the buttons with the current sign-in state, since events posted while unregistered
        // are missed.
        updateLeaderboardViews();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering stops event delivery to a stopped activity, matching the register call in
        // onStart().
        EventBus.getDefault().unregister(this);
    }
}
