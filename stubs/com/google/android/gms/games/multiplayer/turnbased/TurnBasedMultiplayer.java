package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Google Play Games' turn-based match service (not served on Maven Central), kept in
 * memory. createMatch makes a match of the caller ("p_1") and the invitees ("p_2", ...) with no
 * data; takeTurn stores the data and the next participant; finishMatch completes the match. A
 * match whose turn passes to another participant, or that is finished, is handed to the listener
 * that participant's player registered.
 */
public class TurnBasedMultiplayer {
    public static final String ACTION_SHOW_INBOX = "com.google.android.gms.games.SHOW_INBOX";
    public static final String ACTION_SELECT_OPPONENTS =
            "com.google.android.gms.games.SELECT_OPPONENTS";
    public static final String EXTRA_MIN_PLAYERS = "min_players";
    public static final String EXTRA_MAX_PLAYERS = "max_players";
    public static final String EXTRA_ALLOW_AUTOMATCH = "allow_automatch";

    public static final int STATUS_NO_OPPONENT = 6000;
    public static final int STATUS_MATCH_NOT_FOUND = 6001;
    public static final int STATUS_NOT_YOUR_TURN = 6002;

    private final AtomicInteger lastMatchId = new AtomicInteger();
    private final Map<String, TurnBasedMatch> matches = new ConcurrentHashMap<>();
    private final Map<String, OnTurnBasedMatchUpdateReceivedListener> listeners =
            new ConcurrentHashMap<>();

    /** What a match request gives back: its status and the match as it now stands. */
    public static class MatchResult {
        private final Status status;
        private final TurnBasedMatch match;

        MatchResult(Status status, TurnBasedMatch match) {
            this.status = status;
            this.match = match;
        }

        public Status getStatus() {
            return status;
        }

        public TurnBasedMatch getMatch() {
            return match;
        }
    }

    public static class InitiateMatchResult extends MatchResult {
        InitiateMatchResult(Status status, TurnBasedMatch match) {
            super(status, match);
        }
    }

    public static class UpdateMatchResult extends MatchResult {
        UpdateMatchResult(Status status, TurnBasedMatch match) {
            super(status, match);
        }
    }

    /**
     * Both intents carry only an action and extras and name no activity. The real ones open Play
     * Games' own inbox and opponent-picker screens.
     */
    public Intent getInboxIntent(GoogleApiClient apiClient) {
        return new Intent(ACTION_SHOW_INBOX);
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers,
                                           int maxPlayers, boolean allowAutomatch) {
        return new Intent(ACTION_SELECT_OPPONENTS).putExtra(EXTRA_MIN_PLAYERS, minPlayers)
                .putExtra(EXTRA_MAX_PLAYERS, maxPlayers)
                .putExtra(EXTRA_ALLOW_AUTOMATCH, allowAutomatch);
    }

    public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient apiClient,
                                                          TurnBasedMatchConfig config) {
        List<String> playerIds = new ArrayList<>();
        playerIds.add(apiClient.getPlayerId());
        playerIds.addAll(config.getInvitedPlayerIds());
        Bundle criteria = config.getAutoMatchCriteria();
        // Auto-match slots are only counted here: no player ever joins into them, and the match
        // still starts ACTIVE. The real service fills these slots with auto-matched players.
        int slots = criteria == null ? 0 : criteria.getInt(RoomConfig.EXTRA_MAX_AUTOMATCH_PLAYERS);
        if (playerIds.size() + slots < 2) {
            return new PendingResult<>(new InitiateMatchResult(
                    new Status(STATUS_NO_OPPONENT, "A match needs an opponent."), null));
        }
        String matchId = "match_" + lastMatchId.incrementAndGet();
        TurnBasedMatch match = new TurnBasedMatch(matchId, TurnBasedMatch.MATCH_STATUS_ACTIVE,
                null, playerIds, "p_1", slots, new ArrayList<ParticipantResult>());
        matches.put(matchId, match);
        return new PendingResult<>(new InitiateMatchResult(new Status(Status.SUCCESS, "OK"), match));
    }

    /** Only the participant whose turn it is may take it, in an active match. */
    public synchronized PendingResult<UpdateMatchResult> takeTurn(
            GoogleApiClient apiClient, String matchId, byte[] data, String pendingParticipantId) {
        TurnBasedMatch match = matches.get(matchId);
        if (match == null || match.getStatus() != TurnBasedMatch.MATCH_STATUS_ACTIVE) {
            return failure(STATUS_MATCH_NOT_FOUND, "No active match " + matchId + ".");
        }
        String participantId = match.getParticipantId(apiClient.getPlayerId());
        if (participantId == null || !participantId.equals(match.getPendingParticipantId())) {
            return failure(STATUS_NOT_YOUR_TURN, "Not the turn of " + participantId + ".");
        }
        // A null pendingParticipantId is stored as it is, so no participant matches it and every
        // later takeTurn fails with STATUS_NOT_YOUR_TURN. The real service passes the turn to an
        // auto-match slot instead.
        match = new TurnBasedMatch(matchId, match.getStatus(), data, match.playerIds,
                pendingParticipantId, match.getAvailableAutoMatchSlots(), match.results);
        return updated(participantId, match);
    }

    public synchronized PendingResult<UpdateMatchResult> finishMatch(
            GoogleApiClient apiClient, String matchId, byte[] data, ParticipantResult... results) {
        TurnBasedMatch match = matches.get(matchId);
        if (match == null) {
            return failure(STATUS_MATCH_NOT_FOUND, "No match " + matchId + ".");
        }
        if (match.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
            // the other side confirming a finished match changes nothing
            return new PendingResult<>(new UpdateMatchResult(new Status(Status.SUCCESS, "OK"), match));
        }
        match = new TurnBasedMatch(matchId, TurnBasedMatch.MATCH_STATUS_COMPLETE, data,
                match.playerIds, null, 0, Arrays.asList(results));
        return updated(match.getParticipantId(apiClient.getPlayerId()), match);
    }

    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient apiClient, String matchId) {
        TurnBasedMatch match = matches.get(matchId);
        return finishMatch(apiClient, matchId, match == null ? null : match.getData());
    }

    /** One listener per player: the last registered. */
    public void registerMatchUpdateListener(GoogleApiClient apiClient,
                                            OnTurnBasedMatchUpdateReceivedListener listener) {
        listeners.put(apiClient.getPlayerId(), listener);
    }

    public void unregisterMatchUpdateListener(GoogleApiClient apiClient) {
        listeners.remove(apiClient.getPlayerId());
    }

    /** Stores the match and hands it to each other participant whose turn it is or that it ended for. */
    private PendingResult<UpdateMatchResult> updated(String byParticipantId, TurnBasedMatch match) {
        matches.put(match.getMatchId(), match);
        for (String playerId : match.playerIds) {
            String participantId = match.getParticipantId(playerId);
            boolean concerned = match.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE
                    || participantId.equals(match.getPendingParticipantId());
            // Listeners are called at once, on the caller's thread and inside the synchronized
            // takeTurn or finishMatch, before the result is returned. The real service delivers
            // updates later, through its own callbacks.
            OnTurnBasedMatchUpdateReceivedListener listener = listeners.get(playerId);
            if (concerned && !participantId.equals(byParticipantId) && listener != null) {
                listener.onTurnBasedMatchReceived(match);
            }
        }
        return new PendingResult<>(new UpdateMatchResult(new Status(Status.SUCCESS, "OK"), match));
    }

    private static PendingResult<UpdateMatchResult> failure(int code, String message) {
        return new PendingResult<>(new UpdateMatchResult(new Status(code, message), null));
    }
}
