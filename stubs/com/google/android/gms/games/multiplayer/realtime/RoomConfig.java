package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

/**
 * Stand-in for Google Play Games' room configuration (not served on Maven Central): only the
 * auto-match criteria that turn-based matches take.
 */
public final class RoomConfig {
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
    public static final String EXTRA_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";

    private RoomConfig() {
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
                                                 long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong(EXTRA_EXCLUSIVE_BIT_MASK, exclusiveBitMask);
        return criteria;
    }
}
