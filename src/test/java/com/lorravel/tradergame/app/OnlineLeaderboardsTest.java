/*
 * Checks that the highscores button and score submission act only while signed in. A finished game
 * is simulated by posting an EndGameMessage on the default bus to a running GameActivity. The easy
 * board's score list is compared before and after each game.
 */
package com.lorravel.tradergame.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.lorravel.jaipur.net.message.EndGameMessage;
import com.lorravel.jaipur.net.message.EndGameNotify;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The highscores button opens the all-boards screen and a finished game's points go to the board
 * of its mode, only while signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class OnlineLeaderboardsTest {

    /**
     * The id of the board a finished game against the easy bot submits to.
     */
    private static final String EASY_BOARD = "CgkI-Ketq4kOEAIQAg";

    @Test
    public void leaderboardsActOnlyWhenSignedIn() {
        Landing landing = Robolectric.setupActivity(Landing.class);
        // The expected list: unchanged after the signed-out game, and one score longer after the
        // signed-in one.
        List<Long> scores = Games.Leaderboards.getScores(EASY_BOARD);

        landing.findViewById(R.id.button_highscores).performClick();
        // Signed out, the button starts nothing for a result.
        assertNull(shadowOf(landing).getNextStartedActivityForResult());
        finishGameAgainstBot();
        assertEquals(scores, Games.Leaderboards.getScores(EASY_BOARD));

        landing.findViewById(R.id.sign_in_button).performClick();
        landing.findViewById(R.id.button_highscores).performClick();
        // Signed in, it starts the all-leaderboards screen.
        assertEquals(Games.Leaderboards.ACTION_SHOW_ALL_LEADERBOARDS,
                shadowOf(landing).getNextStartedActivityForResult().intent.getAction());
        finishGameAgainstBot();
        // The game's final state is a fresh start, so the score it submits is 0.
        scores.add(0L);
        assertEquals(scores, Games.Leaderboards.getScores(EASY_BOARD));
    }

    /** A game against the bot (easy) that ends at once, its final state the starting one. */
    private static void finishGameAgainstBot() {
        // The running GameActivity is subscribed to the default bus when the end message is
        // posted; only afterwards is the screen paused and stopped.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        EventBus.getDefault().post(new EndGameMessage(1,
                new EndGameNotify(2, false, 0, 1, 0, 5),
                com.lorravel.jaipur.game.server.GameStarter.createNewGameState()
                        .getGameStateViewForPlayer(1)));
        game.pause().stop();
    }
}
