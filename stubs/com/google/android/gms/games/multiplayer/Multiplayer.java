package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for Google Play Games' multiplayer constants (not served on Maven Central).
 */
public interface Multiplayer {
    /** The extra under which the invitations inbox hands back the chosen TurnBasedMatch. */
    String EXTRA_TURN_BASED_MATCH = "turn_based_match";
}
