/*
 * Plays online matches through the turn-based match API within the test process. Each side's
 * GameStarter runs a local server and a connection that sends the turn data. That data is a
 * WireMessage turned into JSON by JSONCoder and into bytes by Utils. The test subscribes to the
 * default bus before each test and unregisters after it, queuing every GameStateMessage and
 * EndGameMessage in received. One RandomBot picks moves for whichever side is to play. Opponents
 * are client instances built from a name, and their turns arrive through a registered match update
 * listener.
 */
package com.lorravel.tradergame.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.lorravel.jaipur.ai.RandomBot;
import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.server.FullGameState;
import com.lorravel.jaipur.net.message.ActionMessage;
import com.lorravel.jaipur.net.message.EndGameMessage;
import com.lorravel.jaipur.net.message.GameStateMessage;
import com.lorravel.jaipur.net.message.Message;
import com.lorravel.jaipur.net.message.WireMessage;
import com.lorravel.tradergame.app.net.JSONCoder;
import com.lorravel.tradergame.app.ui.CardView;
import com.lorravel.tradergame.app.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Online matches through the match service's stand-in: a new match from the opponent picker, a
 * match from the inbox, the opponent's turn through the registered listener, and two sides
 * playing a match to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class OnlineMatchTest {

    /**
     * Decodes the turn data the sides exchange and encodes the opponent's answers.
     */
    private final JSONCoder coder = new JSONCoder();
    private final RandomBot bot = new RandomBot();
    /**
     * Shared by every side in a test, since both post on the same default bus.
     */
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    @Subscribe
    public void onGameState(GameStateMessage message) {
        received.add(message);
    }

    @Subscribe
    public void onEndGame(EndGameMessage message) {
        received.add(message);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void newMatchSendsEachMoveAndShowsTheOpponentsTurn() throws Exception {
        Landing landing = signedInLanding();
        GoogleApiClient opponent = new GoogleApiClient("opponent");
        // The opponent's listener gets the match whenever a turn is passed to it.
        BlockingQueue<TurnBasedMatch> toOpponent = listen(opponent);
        landing.findViewById(R.id.button_new_multi).performClick();
        Intent picker = shadowOf(landing).getNextStartedActivityForResult().intent;
        assertEquals(TurnBasedMultiplayer.ACTION_SELECT_OPPONENTS, picker.getAction());
        // The picker's result carries the chosen player ids under the "players" extra.
        shadowOf(landing).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("players", new ArrayList<>(Collections.singletonList("opponent"))));

        // The side that created the match plays as player 1.
        assertEquals(1, GameStarter.holder.localPlayerId);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup();
        // a new game's market holds camels: taking them is the first move
        int camel = 0;
        while (marketCard(game.get(), camel).getCard() != Card.camel) camel++;
        // Tapping any market camel takes all of them as the local first move.
        marketCard(game.get(), camel).performClick();
        TurnBasedMatch turn = toOpponent.poll(10, TimeUnit.SECONDS);
        // The turn data deserializes into a WireMessage holding the mover's id, the action and the
        // full state after it.
        WireMessage move = coder.toWireMessage(Utils.deserialize(turn.getData()));
        // Comparing as ActionMessage checks the player id and the action together.
        assertEquals(new ActionMessage(1, Action.newTakeCamelsAction()), new ActionMessage(
                move.getPlayerId(), move.getAction()));
        // After the local move, the match waits on participant p_2, the opponent.
        assertEquals("p_2", turn.getPendingParticipantId());

        FullGameState state = move.getGameState();
        // The full state in the turn data is enough for the opponent to pick and apply its move
        // without a server.
        Action answer = nextMove(state.getGameStateViewForPlayer(2));
        state.applyAction(2, answer);
        Games.TurnBasedMultiplayer.takeTurn(opponent, turn.getMatchId(),
                Utils.serialize(coder.toJson(new WireMessage(2, answer, state))), "p_1");
        GameState shown = state.getGameStateViewForPlayer(1);
        // the states of the local move come first
        GameStateMessage latest;
        // Skips states until the one that matches player 1's view after the opponent's move.
        do latest = nextState(); while (!shown.equals(latest.getGameState()));
        shadowOf(Looper.getMainLooper()).idle();
        // Turn 1 was the local move and turn 2 the opponent's, so the screen shows turn 3.
        assertEquals("Turn: 3", ((TextView) game.get().findViewById(R.id.helper_view_3)).getText().toString());
        for (int i = 0; i < 5; i++) {
            assertEquals(shown.market.getCards().get(i), marketCard(game.get(), i).getCard());
        }
        game.pause().stop();
    }

    @Test
    public void matchFromTheInboxGoesOnFromThatGame() throws Exception {
        GoogleApiClient inviter = new GoogleApiClient("inviter");
        // The inviter creates the match and is p_1; the local player is invited.
        TurnBasedMatch match = Games.TurnBasedMultiplayer.createMatch(inviter, TurnBasedMatchConfig
                .builder().addInvitedPlayers(Collections.singletonList(GoogleApiClient.LOCAL_PLAYER_ID))
                .build()).await().getMatch();
        FullGameState state = com.lorravel.jaipur.game.server.GameStarter.createNewGameState();
        state.applyAction(1, Action.newTakeCamelsAction());
        // The inviter's first move passes the turn to p_2 with the state after that move.
        match = Games.TurnBasedMultiplayer.takeTurn(inviter, match.getMatchId(), Utils.serialize(
                coder.toJson(new WireMessage(1, Action.newTakeCamelsAction(), state))), "p_2")
                .await().getMatch();

        Landing landing = signedInLanding();
        landing.findViewById(R.id.button_invites).performClick();
        Intent inbox = shadowOf(landing).getNextStartedActivityForResult().intent;
        assertEquals(TurnBasedMultiplayer.ACTION_SHOW_INBOX, inbox.getAction());
        // The inbox returns the chosen match in its result extra.
        shadowOf(landing).receiveResult(inbox, Activity.RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, match));

        // Joining from the inbox makes the local side player 2, holding the match's data as
        // received.
        assertEquals(2, GameStarter.holder.localPlayerId);
        assertArrayEquals(match.getData(), GameStarter.dataHolder);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup();
        // The first state is player 2's view of the state after p_1's move.
        GameStateMessage first = nextState();
        assertEquals(2, first.getPlayerId());
        assertEquals(state.getGameStateViewForPlayer(2), first.getGameState());

        // a turn in another match of the same players does not reach this game
        TurnBasedMatch other = Games.TurnBasedMultiplayer.createMatch(inviter, TurnBasedMatchConfig
                .builder().addInvitedPlayers(Collections.singletonList(GoogleApiClient.LOCAL_PLAYER_ID))
                .build()).await().getMatch();
        // Same data and the same players but a different match id; nothing may reach this game
        // within one second.
        Games.TurnBasedMultiplayer.takeTurn(inviter, other.getMatchId(), match.getData(), "p_2");
        assertNull(received.poll(1, TimeUnit.SECONDS));
        game.pause().stop();
    }

    @Test
    public void opponentPickedWhileTheScreenTurnedToPortraitStillStartsTheMatch() {
        Landing landing = signedInLanding();
        landing.findViewById(R.id.button_new_multi).performClick();
        Intent picker = shadowOf(landing).getNextStartedActivityForResult().intent;
        // Adds the portrait qualifier, so the new Landing is built under a changed configuration.
        RuntimeEnvironment.setQualifiers("+port");
        Landing turned = Robolectric.setupActivity(Landing.class);
        // The picker's result goes to the rebuilt screen and must still start the match as player
        // 1.
        shadowOf(turned).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("players", new ArrayList<>(Collections.singletonList("opponent"))));
        assertEquals(1, GameStarter.holder.localPlayerId);
        assertEquals(GameActivity.class.getName(),
                shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoSidesPlayAMatchToItsEndByTheTurnDataAlone() throws Exception {
        // Two client instances play both sides; the first creates the match and invites the
        // second.
        GoogleApiClient alice = new GoogleApiClient("alice");
        GoogleApiClient bob = new GoogleApiClient("bob");
        TurnBasedMatch match = Games.TurnBasedMultiplayer.createMatch(alice, TurnBasedMatchConfig
                .builder().addInvitedPlayers(Collections.singletonList("bob")).build())
                .await().getMatch();
        // The second side learns of its first turn only through this listener.
        BlockingQueue<TurnBasedMatch> toBob = listen(bob);
        // Indexed by player id, so slot 0 is unused. The second side is filled in once its first
        // turn arrives.
        GameStarter[] sides = {null, start(alice, match), null};
        // Each side's end message, stored under its player id.
        EndGameMessage[] ends = new EndGameMessage[3];
        try {
            // Runs until both sides have received their end message.
            while (ends[1] == null || ends[2] == null) {
                Message message = received.poll(10, TimeUnit.SECONDS);
                assertNotNull("the match stalled", message);
                if (message instanceof EndGameMessage) {
                    ends[((EndGameMessage) message).getPlayer()] = (EndGameMessage) message;
                    continue;
                }
                int player = ((GameStateMessage) message).getPlayerId();
                GameState state = ((GameStateMessage) message).getGameState();
                // the last move's state still shows the game running; its end follows
                if (state.isOwnTurn && !state.trader.isGameOver() && state.cardRemaining > 0) {
                    // Each side's move goes to its own server's inBus with that side's player id.
                    sides[player].server.inBus.post(new ActionMessage(player, nextMove(state)));
                }
                // On the first loop pass, the second side is started from the match delivered to
                // its listener.
                if (sides[2] == null) {
                    // the second side starts from the first turn the service holds for it
                    TurnBasedMatch turn = toBob.poll(10, TimeUnit.SECONDS);
                    sides[2] = start(bob, turn);
                }
            }
        } finally {
            // Both servers and connections are closed even if the match fails.
            for (int i = 1; i <= 2; i++) {
                sides[i].server.close();
                sides[i].playGamesConnection.close();
            }
        }
        int winner = ends[1].getNotify().lastWinnerId;
        // Both sides must name the same winner, and exactly one of them must report its own win.
        assertEquals(winner, ends[2].getNotify().lastWinnerId);
        assertNotEquals(ends[1].getNotify().currentPlayerWon, ends[2].getNotify().currentPlayerWon);
        // Finishing the match must mark it complete, with a win and a loss recorded for the right
        // participants.
        TurnBasedMatch finished =
                Games.TurnBasedMultiplayer.finishMatch(alice, match.getMatchId()).await().getMatch();
        assertEquals(TurnBasedMatch.MATCH_STATUS_COMPLETE, finished.getStatus());
        assertEquals(ParticipantResult.MATCH_RESULT_WIN,
                finished.getParticipantResult("p_" + winner).getResult());
        // 3 - winner gives the other id: 1 for 2, and 2 for 1.
        assertEquals(ParticipantResult.MATCH_RESULT_LOSS,
                finished.getParticipantResult("p_" + (3 - winner)).getResult());
    }

    private static GameStarter start(GoogleApiClient player, TurnBasedMatch match) {
        // Each side builds its own local server from the match and its current data.
        GameStarter side = GameStarter.createOnlineGameWithLocalServer(player, match, match.getData());
        side.server.run();
        side.playGamesConnection.run();
        return side;
    }

    /**
     * Queues every match the listener receives for this client, in arrival order.
     */
    private static BlockingQueue<TurnBasedMatch> listen(GoogleApiClient player) {
        final BlockingQueue<TurnBasedMatch> matches = new LinkedBlockingQueue<>();
        Games.TurnBasedMultiplayer.registerMatchUpdateListener(player,
                new OnTurnBasedMatchUpdateReceivedListener() {
                    @Override
                    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
                        matches.add(match);
                    }

                    @Override
                    public void onTurnBasedMatchRemoved(String matchId) {
                    }
                });
        return matches;
    }

    private Action nextMove(GameState state) {
        // The bot is given the state before it picks, since it chooses from its last update.
        bot.updateGameState(state);
        return bot.getNextMove();
    }

    /**
     * Expects a state; an end message here fails the cast.
     */
    private GameStateMessage nextState() throws InterruptedException {
        Message message = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no game state came", message);
        return (GameStateMessage) message;
    }

    private static Landing signedInLanding() {
        Landing landing = Robolectric.setupActivity(Landing.class);
        // The sign-in button signs in at once, with no looper run needed.
        landing.findViewById(R.id.sign_in_button).performClick();
        return landing;
    }

    /**
     * Maps a market position from 0 to 4 to its card view.
     */
    private static CardView marketCard(GameActivity game, int index) {
        int[] ids = {R.id.m_card_1, R.id.m_card_2, R.id.m_card_3, R.id.m_card_4, R.id.m_card_5};
        return (CardView) game.findViewById(ids[index]);
    }
}
