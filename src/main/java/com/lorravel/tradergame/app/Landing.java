/*
 * Landscape-only start screen that sends the player to a single-player game, a two-player
 * turn-based online game through Google Play Games, the invitations inbox, the leaderboard or the
 * settings. onCreate wires the buttons, takes the shared GameHelper and Tracker from MainApp,
 * shows the online cards only when signed in, and posts an event that fills the drawables cache on
 * a background thread. Sign-in changes arrive over EventBus, and on connection a match carried by
 * an invitation is started. Online games come back through onActivityResult from the opponent
 * picker or the inbox. startMatch then hands the built game to GameActivity through GameStarter's
 * static fields.
 */
package com.lorravel.tradergame.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.lorravel.tradergame.app.analytics.MetricName;
import com.lorravel.tradergame.app.analytics.TrackerUtils;
import com.lorravel.tradergame.app.bus.Events;
import com.lorravel.tradergame.app.bus.OnGoogleSignChanged;
import com.lorravel.tradergame.app.google.play.Leaderboard;
import com.lorravel.tradergame.app.ui.DrawablesCache;
import com.lorravel.tradergame.app.util.Utils;

import java.util.ArrayList;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Landing extends Activity implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger(Landing.class.getSimpleName());

    /**
     * Shared instance owned by MainApp. It stays null when the screen is created in portrait,
     * because onCreate then sets nothing up.
     */
    private GameHelper gameHelper;
    private Tracker tracker;

    /**
     * The two request codes let onActivityResult tell the opponent picker result from the inbox
     * result.
     */
    private static final int NEW_GAME_REQUEST = 6676;
    private static final int RC_INVITES_INBOX = 98123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start of the onCreate timing that is sent to analytics once setup is done.
        long startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside landscape no layout, helper, tracker, listeners or bus registration are set up.
        // onResume checks orientation for the same reason.
        if (correctOrientation()) {
            setContentView(R.layout.activity_landing);
            findViewById(R.id.button_single_player).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSinglePlayerGame();
                }
            });
            findViewById(R.id.button_new_multi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), "Starting", Toast.LENGTH_SHORT).show();
                    startOnlineGame();
                }
            });
            // Layouts without this button show the multiplayer options directly. Clicking it swaps
            // the button for the options holder.
            View generalMultiplayerButton = findViewById(R.id.button_multiplayer_general);
            if (generalMultiplayerButton != null) {
                generalMultiplayerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.button_multiplayer_general).setVisibility(View.GONE);
                        findViewById(R.id.multiplayer_holder).setVisibility(View.VISIBLE);
                    }
                });
            }
            // Tapping the background collapses the multiplayer options back to the single general
            // button, where there is one.
            findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (generalMultiplayerButton != null) {
                        generalMultiplayerButton.setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.multiplayer_holder).setVisibility(View.GONE);
                }
            });
            findViewById(R.id.button_invites).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // gameHelper is assigned in onCreate before any click can be delivered, so it
                    // is read here without a null check.
                    if (!gameHelper.isSignedIn()) {
                        Toast.makeText(getApplicationContext(), "Sign-in first", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent invites_intent =
                            Games.TurnBasedMultiplayer.getInboxIntent(gameHelper.getApiClient());
                        // The match picked in the inbox is started from the RC_INVITES_INBOX
                        // branch of onActivityResult.
                        startActivityForResult(invites_intent, RC_INVITES_INBOX);
                    }
                }
            });
            findViewById(R.id.button_highscores).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Leaderboard.showLeaderBoardScreen(Landing.this);
                }
            });
            findViewById(R.id.button_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                }
            });
            // Sign-in is the only button routed through the activity's own onClick.
            findViewById(R.id.sign_in_button).setOnClickListener(this);

            // Called directly rather than posted, so gameHelper is set on this thread before
            // setUpSignInCard reads it just below.
            createGameHelper(new Events.SignInGoogle());
            setUpSignInCard();
            // With no network the online buttons are only dimmed; their click listeners stay
            // attached.
            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                disableButton(R.id.button_new_multi);
                disableButton(R.id.button_invites);
                disableButton(R.id.sign_in_button);
            }
            tracker = MainApp.getTracker(this);
            tracker.send(TrackerUtils.timeSince(startTime, MetricName.landingScreen, MetricName.onCreate));

            // onStart also registers, and greenrobot EventBus throws if an object is registered
            // twice, hence the check.
            EventBus bus = EventBus.getDefault();
            if (!bus.isRegistered(this)) bus.register(this);

            // Posted after registration so that this activity's own loadResources subscriber
            // receives it.
            bus.post(new Events.LoadDrawables());
        }
    }

    /**
     * Delivered on a background pool thread when posted through the bus, but on the caller's
     * thread when called directly as in onCreate. MainApp builds the helper on the first request
     * and returns the same one afterwards.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void createGameHelper(Events.SignInGoogle event) {
        gameHelper = MainApp.getGameHelper(this);
    }

    /**
     * Runs on the main thread because it changes view visibility. Any status other than CONNECTED
     * or DISCONNECTED only refreshes the cards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoogleSignInChanged(OnGoogleSignChanged event) {
        logger.debug("Received OnGoogleSignChanged event with new state [{}]", event.newStatus);
        setUpSignInCard();
        switch (event.newStatus) {
            case CONNECTED:
                tracker.send(TrackerUtils.newEvent(MetricName.googlePlay, MetricName.signIn, MetricName.success));
                // Play Games popups are drawn over this screen's root view, pinned to the top
                // centre.
                Games.setViewForPopups(gameHelper.getApiClient(),
                                       findViewById(R.id.root_view));
                Games.setGravityForPopups(gameHelper.getApiClient(),
                                          Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                // A match that came with an invitation while signing in is started as soon as the
                // connection succeeds.
                if (gameHelper.hasTurnBasedMatch()) {
                    logger.debug("onSignInSucceeded: starting match from invitation");
                    startMatch(gameHelper.getTurnBasedMatch());
                }
                break;
            case DISCONNECTED:
                tracker.send(TrackerUtils.newEvent(MetricName.googlePlay, MetricName.signIn, MetricName.failure));
                break;
        }
    }

    /**
     * A null helper counts as signed out. Signed out shows only the sign-in card; signed in hides
     * it and shows the multiplayer and highscores cards.
     */
    private void setUpSignInCard() {
        if (gameHelper != null && gameHelper.isSignedIn()) {
            findViewById(R.id.cardView_sign_in).setVisibility(View.GONE);
            findViewById(R.id.cardView_multiplayer).setVisibility(View.VISIBLE);
            findViewById(R.id.cardView_highscores).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cardView_sign_in).setVisibility(View.VISIBLE);
            findViewById(R.id.cardView_multiplayer).setVisibility(View.GONE);
            findViewById(R.id.cardView_highscores).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_button:
                // A click before the helper exists is ignored.
                if (gameHelper != null) gameHelper.beginUserInitiatedSignIn();
        }
    }

    /**
     * The id must exist in the current layout, because the result of findViewById is used without
     * a check. The view is drawn at 60% opacity and its activated state is cleared.
     */
    private void disableButton(int button_id) {
        View button = findViewById(button_id);
        button.setActivated(false);
        button.setAlpha(0.6f);
    }

    /**
     * The first run goes through the introduction screen; later runs open GameActivity directly.
     * The start time is put on the intent so the next screen's launch can be timed.
     */
    private void startSinglePlayerGame() {
        logger.debug("Starting game vs a bot.");
        tracker.send(TrackerUtils.newEvent(MetricName.game, MetricName.startGame, MetricName.singlePlayer));
        Class activityClass;
        if (IntroductionActivity.wasIntroScreenShown(this)) {
            activityClass = GameActivity.class;
        } else {
            activityClass = IntroductionActivity.class;
        }
        Intent intent = new Intent(getApplicationContext(), activityClass);
        TrackerUtils.putStartTime(intent);
        startActivity(intent);
    }

    private void startOnlineGame() {
        // gameHelper is set in onCreate before this button can be clicked.
        if (!gameHelper.isSignedIn()) {
            Toast.makeText(this, "Sign-in first", Toast.LENGTH_SHORT).show();
        } else {
            tracker.send(TrackerUtils.newEvent(MetricName.game, MetricName.startGame, MetricName.onlineGame));
            // minPlayers and maxPlayers are both 1, so the picker asks for exactly one opponent;
            // true allows auto-matching instead of a named player.
            Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(
                gameHelper.getApiClient(), 1, 1, true);
            TrackerUtils.putStartTime(intent);
            startActivityForResult(intent, NEW_GAME_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Null when the screen was recreated in portrait while the picker or inbox was open, since
        // onCreate then sets nothing up; the result still needs both to start the match.
        if (gameHelper == null) {
            createGameHelper(new Events.SignInGoogle());
            tracker = MainApp.getTracker(this);
        }
        // Every result goes to the helper first, so any result belonging to its sign-in flow is
        // handled there before the codes below are checked.
        gameHelper.onActivityResult(request, response, data);
        if (request == NEW_GAME_REQUEST) {
            if (response == Activity.RESULT_OK) {
                // Play Games picker result keys: the ids of the invited players and the auto-match
                // slot counts, each defaulting to 0 when absent.
                ArrayList<String> invitees = data.getStringArrayListExtra("players");
                Bundle autoMatchCriteria = null;
                int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
                int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
                // Criteria are built only if the player chose at least one auto-match slot. For
                // example, min 1 and max 1 give createAutoMatchCriteria(1, 1, 0), with a 0 bitmask
                // for no exclusivity. Otherwise null leaves the match invite-only.
                if (minAutoMatchPlayers > 0) {
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                        minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                }
                TurnBasedMatchConfig tbmc =
                    TurnBasedMatchConfig.builder().addInvitedPlayers(invitees)
                                        .setAutoMatchCriteria(autoMatchCriteria).build();
                // Creation is asynchronous. On failure the callback logs and toasts the status
                // code and message; on success it starts the created match.
                Games.TurnBasedMultiplayer
                    .createMatch(gameHelper.getApiClient(), tbmc)
                    .setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                        @Override
                        public void onResult(@Nonnull TurnBasedMultiplayer.InitiateMatchResult result) {
                            Status status = result.getStatus();
                            if (!status.isSuccess()) {
                                logger.error("Error code: " + status.getStatusCode());
                                logger.error(status.getStatusMessage());
                                Toast.makeText(Landing.this, "Err (" + status.getStatusCode() + "): " +
                                                             status.getStatusMessage(),
                                               Toast.LENGTH_SHORT).show();
                            } else {
                                TurnBasedMatch match = result.getMatch();
                                startMatch(match);
                            }
                        }
                    });
            }
        } else if (request == RC_INVITES_INBOX && response == Activity.RESULT_OK) {
            // The inbox returns the chosen match as a parcelable extra under the Play Games key.
            TurnBasedMatch match = data.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
            startMatch(match);
        }
    }

    private void startMatch(TurnBasedMatch match) {
        // Match data is the turn state stored with the match. It can be null, and is passed
        // through as is to GameStarter.
        byte[] data = match.getData();
        final long startTime = System.currentTimeMillis();
        // GameStarter's static fields carry the game to GameActivity, so they must be set before
        // the activity is started. The timing metric below covers only this creation step.
        GameStarter.holder =
            GameStarter.createOnlineGameWithLocalServer(gameHelper.getApiClient(), match, data);
        tracker.send(TrackerUtils.timeSince(startTime, MetricName.gameStarter, MetricName.onlineGame));
        // A null match data leaves any earlier value in dataHolder unchanged.
        if (data != null) GameStarter.dataHolder = data;
        logger.debug("Starting an online game. " +
                     (GameStarter.holder.server == null ? "Without" : "With") + " local server.");
        Intent intent = new Intent(getApplicationContext(), GameActivity.class);
        TrackerUtils.putStartTime(intent);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus bus = EventBus.getDefault();
        // Registers again after onStop unregistered, including in portrait, where onCreate skipped
        // registration.
        if (!bus.isRegistered(this)) bus.register(this);

        if (gameHelper != null) {
            gameHelper.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cards so that a sign-out made in settings shows on return. In portrait the
        // card views were never inflated, hence the guard.
        if (correctOrientation()) setUpSignInCard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped this activity gets no sign-in events; onStart registers it again.
        EventBus.getDefault().unregister(this);
    }

    private boolean correctOrientation() {
        return getResources().getConfiguration().orientation ==
               Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Delivered off the main thread, so the card, token and empty-card drawables are decoded into
     * the cache without blocking the UI.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @SuppressWarnings("unused")
    public void loadResources(Events.LoadDrawables event) {
        DrawablesCache.loadCardDrawables(this);
        DrawablesCache.loadTokenDrawables(this);
        DrawablesCache.getEmptyCard(this);
    }

}
