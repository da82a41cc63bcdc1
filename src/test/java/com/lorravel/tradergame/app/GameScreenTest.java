/*
 * Opens a single-player game and checks the dealt state as the screen shows it, then plays by
 * GameDriver until every kind of move has been made.
 */
package com.lorravel.tradergame.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.server.Rules;
import com.lorravel.tradergame.app.GameDriver.Move;

import java.util.EnumSet;

import org.junit.Test;

public class GameScreenTest extends AppTestBase {

    private GameDriver openGame() {
        markIntroShown();
        Landing landing = launch();
        landing.findViewById(R.id.button_single_player).performClick();
        GameActivity game = follow(landing, GameActivity.class);
        waitFor(() -> ((TextView) game.findViewById(R.id.helper_view_3)).length() > 0);
        return new GameDriver(game);
    }

    @Test
    public void showsTheDealtState() {
        GameDriver game = openGame();
        assertEquals(1, game.turn());
        // A new market holds three camels.
        assertEquals(3, game.cards(GameDriver.MARKET, null, true).size());
        for (int id : GameDriver.MARKET) {
            assertNotNull(game.view(id).getCard());
            assertTrue(game.view(id).getDrawable().getIntrinsicWidth() > 0);
        }
        // Each side is dealt 5 cards, goods and camels counted together.
        assertEquals(5, game.cards(GameDriver.HAND, null, false).size() + game.camels());
        assertEquals(5, game.number(R.id.opp_hand, R.id.cards) + game.number(R.id.opp_hand, R.id.camels));
        assertEquals(0, game.points());
        assertEquals(0, game.number(R.id.opp_hand, R.id.trade_tokens));
        // Each sell bag shows as many token views as the rules' starting pile for that good.
        for (Card kind : Rules.INITIAL_TRADER_TOKENS.keySet()) {
            assertEquals(Rules.INITIAL_TRADER_TOKENS.get(kind).size(), game.tokensShown(kind));
        }
        // The turn token's drawable must be loaded, with an intrinsic width of 32.
        assertEquals(32, ((ImageView) game.game.findViewById(R.id.turn_token)).getDrawable()
                .getIntrinsicWidth());
    }

    @Test
    public void movesByTouchAreAnsweredByTheBot() {
        GameDriver game = openGame();
        // The loop stops early if the game ends. The assertion that follows then fails unless
        // every move was already done.
        while (!game.done.containsAll(EnumSet.allOf(Move.class)) && !game.ended()) {
            game.playTurn();
        }
        assertEquals(EnumSet.allOf(Move.class), game.done);
    }
}
