/*
 * Plays a whole single-player game by taps through GameDriver, then checks the end overlay's texts
 * against the numbers last shown on the game screen. It also checks that sign-in reveals the
 * leaderboard button, and that share, restart and back open the expected intents.
 */
package com.lorravel.tradergame.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

public class EndGameOverlayTest extends AppTestBase {

    /**
     * Depth-first search of the view tree for a Button whose label equals text; it returns null if
     * there is none.
     */
    private static View button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(EndGameOverlayActivity overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void wholeGameByTapsEndsOnTheOverlay() {
        // With the intro flag set, the single-player button leads straight to GameActivity.
        markIntroShown();
        Landing landing = launch();
        landing.findViewById(R.id.button_single_player).performClick();
        GameActivity game = follow(landing, GameActivity.class);
        GameDriver driver = new GameDriver(game);
        // helper_view_3 shows the turn text; it stays empty until the first state reaches the
        // screen.
        waitFor(() -> ((TextView) game.findViewById(R.id.helper_view_3)).length() > 0);
        while (!driver.ended()) {
            driver.playTurn();
        }
        int points = driver.points();
        // The opponent's points are read from the trade_tokens text inside opp_hand.
        int oppPoints = driver.number(R.id.opp_hand, R.id.trade_tokens);
        EndGameOverlayActivity overlay = follow(game, EndGameOverlayActivity.class);
        // A tie counts as the player's win, matching the rule in GameControllerTest.
        assertEquals(points >= oppPoints ? "Congrats, you've won!" : "Better luck next time...",
                text(overlay, R.id.text_title));
        assertEquals("You gained " + points + " points.", text(overlay, R.id.text_your_stats));
        assertEquals("Other player got " + oppPoints + " points.", text(overlay, R.id.text_opp_stats));

        View signIn = overlay.findViewById(R.id.sign_in_button);
        View leaderboard = overlay.findViewById(R.id.leaderboard_button);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(View.GONE, leaderboard.getVisibility());
        signIn.performClick();
        // Sign-in finishes on the looper, so the test waits until the leaderboard button appears;
        // the sign-in button must then be gone.
        waitFor(() -> leaderboard.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, signIn.getVisibility());

        button(overlay.getWindow().getDecorView(), "Share").performClick();
        // Share starts a chooser, and the actual share intent travels in its EXTRA_INTENT.
        Intent chooser = shadowOf(overlay).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("scored " + points + "."));

        button(overlay.getWindow().getDecorView(), "Restart").performClick();
        GameActivity restarted = follow(overlay, GameActivity.class);
        // The restarted game must reach its first turn.
        waitFor(() -> new GameDriver(restarted).turn() == 1);

        button(overlay.getWindow().getDecorView(), "Back").performClick();
        Intent back = shadowOf(overlay).getNextStartedActivity();
        assertEquals(Landing.class.getName(), back.getComponent().getClassName());
        // Back must reopen Landing with CLEAR_TOP and finish the overlay itself.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(overlay.isFinishing());
    }
}
