/*
 * Relays a two-player game between the local game server and a Google Play Games turn-based match.
 * run() registers this object as the match update listener and as a subscriber on toGoogleBus, and
 * close() undoes both, so messages flow only between those calls. Going out, a WireMessage posted
 * on toGoogleBus reaches onMessage, is encoded to JSON and then to bytes, and is sent as a turn,
 * or as the match result once the game is over. Coming in, an update for the same match is decoded
 * back into a WireMessage and posted on toServerBus. The match given to the constructor identifies
 * the match throughout and supplies its participant list.
 */
package com.lorravel.tradergame.app.net;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.lorravel.jaipur.game.server.FullGameState;
import com.lorravel.jaipur.net.message.WireMessage;
import com.lorravel.tradergame.app.util.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayGamesConnection implements OnTurnBasedMatchUpdateReceivedListener, Runnable, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(
            PlayGamesConnection.class.getSimpleName()
    );

    /**
     * Encodes outgoing messages and decodes incoming match data.
     */
    private final JSONCoder encoder = new JSONCoder();

    private final GoogleApiClient apiClient;
    private final TurnBasedMatch match;
    /**
     * toServerBus receives messages decoded from Google, and toGoogleBus carries the server's
     * messages the other way.
     */
    private final EventBus toServerBus;
    private final EventBus toGoogleBus;

    public PlayGamesConnection(
            @Nonnull GoogleApiClient apiClient, @Nonnull TurnBasedMatch match,
            @Nonnull EventBus toServerBus, @Nonnull EventBus toGoogleBus) {
        this.apiClient = apiClient;
        this.match = match;
        this.toServerBus = toServerBus;
        this.toGoogleBus = toGoogleBus;
    }

    /**
     * ASYNC delivery runs this on a background thread, so the blocking await() in
     * finishGameMessage does not run on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessage(WireMessage event) {
        // Reads whose turn it is from the sending player's view of the full state.
        boolean isOwnTurn = event.getGameState()
                .getGameStateViewForPlayer(event.getPlayerId()).isOwnTurn;
        // if this user's turn is over, hand the turn to the next participant,
        // otherwise keep it with the local participant
        String whoTakesTurn = (!isOwnTurn) ? getNextParticipantId() : getLocalParticipantId();
        sendToGoogle(whoTakesTurn, event);
    }

    private void sendToGoogle(String nextParticipantId, WireMessage wireMessage) {
        String json = encoder.toJson(wireMessage);
        byte[] serialized = Utils.serialize(json);
        logger.debug(
                "Sending turn to Google. Next player set to [{}]. Local player [{}]." +
                        " ({} symbols, {} bytes)",
                nextParticipantId,
                Utils.getLocalPlayerId(apiClient, match),
                json.length(), serialized.length
        );

        // A game that is over is not sent as a turn; instead the match is finished with the same
        // bytes as its final data.
        if(!wireMessage.getGameState().isGameOver()) {
            sendTakeTurnAction(nextParticipantId, serialized);
        } else {
            finishGameMessage(serialized, wireMessage.getGameState());
        }
    }

    private void sendTakeTurnAction(String nextParticipantId, byte[] serialized) {
        // Non-blocking; the callback only logs the status of the update.
        getGame().takeTurn(apiClient, match.getMatchId(), serialized, nextParticipantId)
                .setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                    @Override
                    public void onResult(@Nonnull TurnBasedMultiplayer.UpdateMatchResult result) {
                        logger.debug("Turn taken. Status: " + result.getStatus());
                    }
                });
    }

    private void finishGameMessage(byte[] serializedGameState, FullGameState gameState) {
        logger.info("Finishing match with last game update.");
        Integer winnerId = gameState.getWinnerId();
        // A null winner finishes the match without data or participant results.
        if(winnerId == null) {
            logger.error("No winner even though trying to finish match?");
            confirmMatchFinish();
        } else {
            int localPlayerId = Utils.getLocalPlayerId(apiClient, match);
            // players are numbered 1 and 2
            int otherPlayer = 3 - localPlayerId;
            // Each player is marked WIN only if their number equals winnerId, otherwise LOSS;
            // placing is left unset.
            ParticipantResult localPlayerResult = new ParticipantResult(
                    Utils.toParticipantId(localPlayerId),
                    (winnerId == localPlayerId) ? ParticipantResult.MATCH_RESULT_WIN : ParticipantResult.MATCH_RESULT_LOSS,
                    ParticipantResult.PLACING_UNINITIALIZED);
            ParticipantResult enemyParticipantResult = new ParticipantResult(
                    Utils.toParticipantId(otherPlayer),
                    (winnerId == otherPlayer) ? ParticipantResult.MATCH_RESULT_WIN : ParticipantResult.MATCH_RESULT_LOSS,
                    ParticipantResult.PLACING_UNINITIALIZED);

            // Both results are published together with the final state in one finishMatch call,
            // which blocks until the service answers.
            TurnBasedMultiplayer.UpdateMatchResult result = getGame()
                    .finishMatch(apiClient, match.getMatchId(), serializedGameState,
                            localPlayerResult, enemyParticipantResult)
                    .await();

            if (result.getStatus().isSuccess()) {
                logger.debug(
                        "Successfully published results for both players and finished the match [{}].",
                        result.getStatus()
                );
            } else {
                logger.error("Failed to finish the match [{}].", result.getStatus());
            }
        }
    }

    /**
     * Finishes the match with no new data or results, and only logs the outcome; it is used when
     * no winner is known and when a completed match arrives.
     */
    private void confirmMatchFinish() {
        getGame().finishMatch(apiClient, match.getMatchId())
                .setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                    @Override
                    public void onResult(@NonNull TurnBasedMultiplayer.UpdateMatchResult updateMatchResult) {
                        if (updateMatchResult.getStatus().isSuccess()) {
                            logger.debug("Successfully finished the match [{}].", updateMatchResult.getStatus());
                        } else {
                            logger.error("Failed to finish the match [{}].", updateMatchResult.getStatus());
                        }
                    }
                });
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch turnBasedMatch) {
        logger.debug("Received a turn based match. [{}]", turnBasedMatch.getDescription());
        // The listener also gets the player's other matches, which are not this game's.
        if (!match.getMatchId().equals(turnBasedMatch.getMatchId())) {
            return;
        }
        // The match data holds the other side's last WireMessage as serialized JSON, the reverse
        // of sendToGoogle.
        byte[] bytes = turnBasedMatch.getData();

        String json = Utils.deserialize(bytes);

        WireMessage message = encoder.toWireMessage(json);
        // Posted before the completion check, so the server gets the final state even for a
        // completed match.
        toServerBus.post(message);

        // the match has been completed; confirm the finish locally
        if (turnBasedMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
            // The null check guards only this warning; the finish is confirmed either way.
            if(message != null && !message.getGameState().isGameOver()) {
                logger.warn("Marking game as finished but game state indicates that it's not over yet: [{}]",
                        message.getGameState()
                );
            }
            confirmMatchFinish();
        }
    }

    private static TurnBasedMultiplayer getGame() {
        return Games.TurnBasedMultiplayer;
    }

    /**
     * Picks the participant after the local one in match order. With participants [p1, p2], local
     * p1 gives index 1 and returns p2; local p2 gives index 2, which is past the end, so the
     * auto-match check below decides.
     */
    private String getNextParticipantId() {
        String playerId = Games.Players.getCurrentPlayerId(
                apiClient);
        String myParticipantId = match.getParticipantId(playerId);
        ArrayList<String> participantIds = match.getParticipantIds();
        int desiredParticipantIndex = -1;
        for (int i = 0; i < participantIds.size(); i++) {
            if (participantIds.get(i).equals(myParticipantId)) {
                desiredParticipantIndex = i + 1;
                break;
            }
        }
        if (desiredParticipantIndex < participantIds.size()) {
            return participantIds.get(desiredParticipantIndex);
        }

        if (match.getAvailableAutoMatchSlots() <= 0) {
            // You've run out of automatch slots, so we start over.
            return participantIds.get(0);
        } else {
            // You have not yet fully automatched, so null will find a new
            // person to play against.
            return null;
        }
    }

    /**
     * Used when the local player keeps the turn, so takeTurn names the same participant again.
     */
    private String getLocalParticipantId() {
        String playerId = Games.Players.getCurrentPlayerId(
                apiClient);
        return match.getParticipantId(playerId);
    }

    @Override
    public void onTurnBasedMatchRemoved(String s) {
        logger.info("Turn based match removed.");
    }

    @Override
    public void run() {
        // Only registers and returns at once; after this, messages arrive through the callbacks
        // until close() is called.
        Games.TurnBasedMultiplayer.registerMatchUpdateListener(apiClient, this);
        toGoogleBus.register(this);
    }

    @Override
    public void close() throws IOException {
        // Stops handling outgoing bus messages and then removes the match update listener, so
        // after this neither direction is relayed.
        toGoogleBus.unregister(this);
        Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(apiClient);
    }
}
