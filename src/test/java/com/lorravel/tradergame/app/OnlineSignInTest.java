/*
 * Drives the app's activities under Robolectric to check Play Games sign-in and sign-out against
 * the in-memory Games service. Before each test this instance registers on the default EventBus,
 * and after it unregisters, so onSignChanged collects into posted every OnGoogleSignChanged status
 * sent during that test. The tests click a sign-in button and then check which views are shown,
 * the statuses in posted, the scores Games.Leaderboards keeps and the activity started next.
 * nextStart builds a fresh GameHelper to check whether sign-in lasts into a new start.
 */
package com.lorravel.tradergame.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.lorravel.jaipur.game.GameMode;
import com.lorravel.jaipur.net.message.EndGameNotify;
import com.lorravel.tradergame.app.bus.OnGoogleSignChanged;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Play Games sign-in from the landing screen and the end overlay, and sign-out from the settings.
 * A match handed in at sign-in opens as soon as the player is signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class OnlineSignInTest {

    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test;
     * statuses go in the order they are delivered.
     */
    private final List<OnGoogleSignChanged.Status> posted = new ArrayList<>();

    @Subscribe
    public void onSignChanged(OnGoogleSignChanged event) {
        posted.add(event.newStatus);
    }

    @Before
    public void listen() {
        // Without this, onSignChanged gets nothing and the status assertions fail; the default bus
        // lives for the whole process, so the instance is unregistered after each test.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void signInFromLandingShowsTheOnlineCardsAndLastsUntilSignOut() {
        Landing landing = Robolectric.setupActivity(Landing.class);
        // Before sign-in the multiplayer card is hidden.
        assertEquals(View.GONE, landing.findViewById(R.id.cardView_multiplayer).getVisibility());

        // The stub client connects at once, so both statuses are expected in posted right after
        // the click, CONNECTING first.
        landing.findViewById(R.id.sign_in_button).performClick();

        assertEquals(Arrays.asList(OnGoogleSignChanged.Status.CONNECTING,
                OnGoogleSignChanged.Status.CONNECTED), posted);
        assertEquals(View.GONE, landing.findViewById(R.id.cardView_sign_in).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.cardView_multiplayer).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.cardView_highscores).getVisibility());
        // A helper built from scratch after sign-in must also report signed in, so sign-in has to
        // outlast this helper.
        assertTrue(nextStart(landing).isSignedIn());

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragment fragment =
                (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        Preference signOut = fragment.findPreference(settings.getString(R.string.pref_key_sign_out));
        assertTrue(signOut.isEnabled());
        // Calls the listener directly rather than clicking the preference's row.
        signOut.getOnPreferenceClickListener().onPreferenceClick(signOut);

        assertFalse(signOut.isEnabled());
        assertFalse(MainApp.getGameHelper(landing).isSignedIn());
        assertEquals(OnGoogleSignChanged.Status.DISCONNECTED, posted.get(posted.size() - 1));
        // After sign-out a fresh start must stay signed out, so sign-out also has to outlast this
        // helper.
        assertFalse(nextStart(landing).isSignedIn());
    }

    @Test
    public void signInFromTheEndOverlaySendsThePointsToTheBoardOfTheMode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndGameOverlayActivity.class)
                .putExtra(EndGameOverlayActivity.NOTIFY_MSG, new EndGameNotify(2, false, 0, 1, 41, 57))
                .putExtra(EndGameOverlayActivity.GAME_MODE_EXTRA, GameMode.MEDIUM);
        EndGameOverlayActivity overlay =
                Robolectric.buildActivity(EndGameOverlayActivity.class, intent).setup().get();
        // The board this test expects for GameMode.MEDIUM.
        String board = "CgkI-Ketq4kOEAIQAw";
        // getScores returns a copy, so this is the board's list from before sign-in; adding 41 to
        // it later checks that exactly one score, 41, was appended.
        List<Long> scores = Games.Leaderboards.getScores(board);
        assertEquals(View.GONE, overlay.findViewById(R.id.leaderboard_button).getVisibility());

        overlay.findViewById(R.id.sign_in_button).performClick();

        assertEquals(View.VISIBLE, overlay.findViewById(R.id.leaderboard_button).getVisibility());
        scores.add(41L);
        assertEquals(scores, Games.Leaderboards.getScores(board));
        overlay.findViewById(R.id.leaderboard_button).performClick();
        // The board is expected to be opened for a result, not with a plain start.
        Intent shown = shadowOf(overlay).getNextStartedActivityForResult().intent;
        assertEquals(Games.Leaderboards.ACTION_SHOW_LEADERBOARD, shown.getAction());
        assertEquals(board, shown.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void aMatchHandedInAtSignInOpensTheGame() {
        // Another player's client creates a match that invites the local player; the stub service
        // answers at once, so await returns the match.
        TurnBasedMatch match = Games.TurnBasedMultiplayer.createMatch(new GoogleApiClient("inviter"),
                TurnBasedMatchConfig.builder().addInvitedPlayers(
                        Collections.singletonList(GoogleApiClient.LOCAL_PLAYER_ID)).build())
                .await().getMatch();
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), Landing.class)
                .putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, match);
        Landing landing = Robolectric.buildActivity(Landing.class, fromNotification).setup().get();
        // Before sign-in the handed-in match must not open anything.
        assertNull(shadowOf(landing).getNextStartedActivity());

        landing.findViewById(R.id.sign_in_button).performClick();

        assertEquals(GameActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // The started game must hold the local player as 2.
        assertEquals(2, GameStarter.holder.localPlayerId);
        // Once opened, the match is no longer held by the helper, so a later start does not open
        // it a second time.
        assertFalse(MainApp.getGameHelper(landing).hasTurnBasedMatch());
    }

    /** The helper of the app's next start. */
    private static GameHelper nextStart(Landing landing) {
        // setup and then onStart, the order an activity start uses; the helper is returned still
        // connected.
        GameHelper helper = new GameHelper(landing);
        helper.setup();
        helper.onStart(landing);
        return helper;
    }
}
