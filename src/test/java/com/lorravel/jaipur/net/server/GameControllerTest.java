/*
 * Plays local games in which the controller's bot faces a RandomBot acting as player 1, and checks
 * the report that ends the round. The controller posts each state and the end message on the
 * default EventBus. The subscriber methods queue these messages, and the test thread takes them in
 * order. On player 1's turns the test answers by posting an ActionMessage on the controller's
 * inBus. Each state's posting thread is queued too, so the test can wait until that thread is
 * blocked before it moves. The test always unregisters and closes the controller in finally, so no
 * later test receives these messages.
 */
package com.lorravel.jaipur.net.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorravel.jaipur.ai.BotClient;
import com.lorravel.jaipur.ai.HeuristicBot;
import com.lorravel.jaipur.ai.RandomBot;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.net.message.ActionMessage;
import com.lorravel.jaipur.net.message.EndGameMessage;
import com.lorravel.jaipur.net.message.EndGameNotify;
import com.lorravel.jaipur.net.message.GameStateMessage;
import com.lorravel.jaipur.net.message.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/**
 * A local game against each bot, played to its end as the app plays it: the local player gets
 * its states on the default bus and posts its moves on the controller's input bus; here a
 * RandomBot chooses them.
 */
public class GameControllerTest {

    /**
     * Filled on whichever thread posts and drained by the test thread; the blocking queue keeps
     * arrival order across threads.
     */
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
    /**
     * Holds one entry per GameStateMessage, in the same order as the states in received, so each
     * take matches the state just polled.
     */
    private final BlockingQueue<Thread> posters = new LinkedBlockingQueue<>();

    @Subscribe
    public void onGameState(GameStateMessage message) {
        // The thread is queued before the message, so by the time the test sees a state, its
        // poster is already waiting in posters.
        posters.add(Thread.currentThread());
        received.add(message);
    }

    @Subscribe
    public void onEndGame(EndGameMessage message) {
        // No poster is recorded here: the end message needs no answer, so nothing waits on its
        // thread.
        received.add(message);
    }

    @Test
    public void localGameAgainstRandomBotEndsWithTheEndMessage() throws Exception {
        playToEnd(new RandomBot());
    }

    @Test
    public void localGameAgainstHeuristicBotEndsWithTheEndMessage() throws Exception {
        playToEnd(new HeuristicBot());
    }

    @Test
    public void runningAgainResumesTheGameWithItsCurrentState() throws Exception {
        // Both runs must post a state for turn 1. No move is posted between them, so the second
        // run repeats the current state instead of advancing it.
        GameController controller = GameController.withBot(1, new RandomBot());
        EventBus.getDefault().register(this);
        try {
            controller.run();
            controller.run();
            // A poll that times out returns null, and the cast and call then fail the test instead
            // of hanging it.
            for (int i = 0; i < 2; i++)
                assertEquals(1, ((GameStateMessage) received.poll(10, TimeUnit.SECONDS)).getGameState().turnId);
        } finally {
            EventBus.getDefault().unregister(this);
            controller.close();
        }
    }

    private void playToEnd(BotClient bot) throws Exception {
        GameController controller = GameController.withBot(1, bot);
        BotClient localPlayer = new RandomBot();
        EventBus.getDefault().register(this);
        try {
            controller.run();
            while (true) {
                // After 10 seconds with no message, poll returns null, which fails as a stall.
                Message message = received.poll(10, TimeUnit.SECONDS);
                assertNotNull("the game stalled", message);
                if (message instanceof EndGameMessage) {
                    EndGameMessage end = (EndGameMessage) message;
                    EndGameNotify notify = end.getNotify();
                    assertEquals(1, end.getPlayer());
                    // Exactly one round has been won in total, by one player or the other.
                    assertEquals(1, notify.playerOneVictories + notify.playerTwoVictories);
                    assertEquals(notify.lastWinnerId == 1, notify.currentPlayerWon);
                    // A tie counts as player 1's win: with 60 points against 60, currentPlayerWon
                    // must be true.
                    assertTrue(notify.currentPlayerWon
                            ? notify.yourVictoryPoints >= notify.oppVictoryPoints
                            : notify.yourVictoryPoints < notify.oppVictoryPoints);
                    assertFalse(end.getFinalGameState().gameRunning);
                    // The final state must carry the same victory points as the report.
                    assertEquals(notify.yourVictoryPoints, end.getFinalGameState().victoryPoints);
                    return;
                }
                GameState state = ((GameStateMessage) message).getGameState();
                // Like a player's reaction time: the controller's thread finishes its win check
                // and starts the bot's wait before the next move comes in.
                Thread poster = posters.take();
                // If the state was delivered on the test thread itself, that thread can never be
                // seen TIMED_WAITING, so that case skips the wait. Otherwise the loop spins until
                // the controller thread has blocked.
                while (poster != Thread.currentThread() && poster.getState() != Thread.State.TIMED_WAITING)
                    Thread.sleep(1);
                // The state of the move that ends the round comes before the end message.
                if (state.isOwnTurn && state.cardRemaining > 0 && !state.trader.isGameOver()) {
                    // The local bot needs the current state before getNextMove, and the move is
                    // sent as player 1, the id given to withBot.
                    localPlayer.updateGameState(state);
                    controller.inBus.post(new ActionMessage(1, localPlayer.getNextMove()));
                }
            }
        } finally {
            EventBus.getDefault().unregister(this);
            controller.close();
        }
    }
}
