package com.google.android.gms.games.multiplayer.turnbased;

/**
 * Stand-in for Google Play Games' match update listener (not served on Maven Central). The
 * in-memory service hands a match to the listener its participant's player registered when the
 * turn passes to that participant or the match is finished.
 */
public interface OnTurnBasedMatchUpdateReceivedListener {
    void onTurnBasedMatchReceived(TurnBasedMatch match);

    void onTurnBasedMatchRemoved(String matchId);
}
