package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Games' turn-based match configuration (not served on Maven Central):
 * the invited players and the auto-match criteria, null when none.
 */
public final class TurnBasedMatchConfig {
    private final List<String> invitedPlayerIds;
    private final Bundle autoMatchCriteria;

    private TurnBasedMatchConfig(Builder builder) {
        invitedPlayerIds = new ArrayList<>(builder.invitedPlayerIds);
        autoMatchCriteria = builder.autoMatchCriteria;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getInvitedPlayerIds() {
        return invitedPlayerIds;
    }

    public Bundle getAutoMatchCriteria() {
        return autoMatchCriteria;
    }

    public static final class Builder {
        private final List<String> invitedPlayerIds = new ArrayList<>();
        private Bundle autoMatchCriteria;

        private Builder() {
        }

        public Builder addInvitedPlayers(List<String> playerIds) {
            invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public TurnBasedMatchConfig build() {
            return new TurnBasedMatchConfig(this);
        }
    }
}
