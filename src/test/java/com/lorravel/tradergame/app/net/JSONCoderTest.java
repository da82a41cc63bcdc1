package com.lorravel.tradergame.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorravel.jaipur.ai.RandomBot;
import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.server.FullGameState;
import com.lorravel.jaipur.game.server.GameStarter;
import com.lorravel.jaipur.net.message.WireMessage;

import org.junit.Test;

/**
 * A turn's WireMessage decoded from its JSON equals the one encoded, and the game goes on from
 * the decoded state exactly as from the original: both play the same moves to the end.
 */
public class JSONCoderTest {

    private final JSONCoder coder = new JSONCoder();
    private final RandomBot bot = new RandomBot();

    @Test
    public void freshGame() throws Exception {
        roundTripAndPlayOn(GameStarter.createNewGameState(), Action.newTakeCamelsAction());
    }

    @Test
    public void midGameWithCamelsInHand() throws Exception {
        FullGameState state = GameStarter.createNewGameState();
        // a fresh market holds three camels
        state.applyAction(1, Action.newTakeCamelsAction());
        Action last = null;
        for (int i = 0; i < 5; i++) last = playOneMove(state, state);
        assertTrue(state.getGameStateViewForPlayer(1).camels >= 3);
        roundTripAndPlayOn(state, last);
    }

    @Test
    public void gameOver() throws Exception {
        FullGameState state = GameStarter.createNewGameState();
        Action last = null;
        while (state.checkForWin() == null) last = playOneMove(state, state);
        roundTripAndPlayOn(state, last);
    }

    private void roundTripAndPlayOn(FullGameState state, Action action) throws Exception {
        WireMessage sent = new WireMessage(1, action, state);
        WireMessage received = coder.toWireMessage(coder.toJson(sent));
        assertEquals(sent, received);
        FullGameState copy = received.getGameState();
        while (state.checkForWin() == null) {
            assertEquals(null, copy.checkForWin());
            playOneMove(state, copy);
            assertEquals(state, copy);
        }
        assertEquals(state.checkForWin(), copy.checkForWin());
        assertEquals(state, copy);
    }

    /** The bot's move for the player to move in the first state, applied to both. */
    private Action playOneMove(FullGameState state, FullGameState copy) throws Exception {
        int player = state.getGameStateViewForPlayer(1).isOwnTurn ? 1 : 2;
        bot.updateGameState(state.getGameStateViewForPlayer(player));
        Action action = bot.getNextMove();
        state.applyAction(player, action);
        if (copy != state) copy.applyAction(player, action);
        return action;
    }
}
