/*
 * Participant IDs here are worked out from the player's position in playerIds on each call, as
 * "p_" plus index plus one. The real service gives opaque IDs that it assigns itself.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Games' turn-based match (not served on Maven Central): a snapshot of a
 * match of the in-memory service. Participant i+1 ("p_1", "p_2", ...) is the i-th player, the
 * creator first. It travels in intents, so it is Parcelable.
 */
public final class TurnBasedMatch implements Parcelable {
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;

    private final String matchId;
    private final int status;
    private final byte[] data;
    final ArrayList<String> playerIds;
    private final String pendingParticipantId;
    private final int availableAutoMatchSlots;
    final List<ParticipantResult> results;

    TurnBasedMatch(String matchId, int status, byte[] data, List<String> playerIds,
                   String pendingParticipantId, int availableAutoMatchSlots,
                   List<ParticipantResult> results) {
        this.matchId = matchId;
        this.status = status;
        this.data = data;
        this.playerIds = new ArrayList<>(playerIds);
        this.pendingParticipantId = pendingParticipantId;
        this.availableAutoMatchSlots = availableAutoMatchSlots;
        this.results = new ArrayList<>(results);
    }

    public String getMatchId() {
        return matchId;
    }

    public int getStatus() {
        return status;
    }

    /** The data of the last turn taken, null before the first. */
    public byte[] getData() {
        return data;
    }

    /** Null when the player takes no part in the match. */
    public String getParticipantId(String playerId) {
        int index = playerIds.indexOf(playerId);
        return index < 0 ? null : "p_" + (index + 1);
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> participantIds = new ArrayList<>();
        for (String playerId : playerIds) participantIds.add(getParticipantId(playerId));
        return participantIds;
    }

    /** The participant whose turn it is. */
    public String getPendingParticipantId() {
        return pendingParticipantId;
    }

    public int getAvailableAutoMatchSlots() {
        return availableAutoMatchSlots;
    }

    /** Null until the match is finished with a result for that participant. */
    public ParticipantResult getParticipantResult(String participantId) {
        for (ParticipantResult result : results) {
            if (result.getParticipantId().equals(participantId)) return result;
        }
        return null;
    }

    public String getDescription() {
        return "Match " + matchId + (status == MATCH_STATUS_COMPLETE ? ", complete" :
                ", turn of " + pendingParticipantId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matchId);
        dest.writeInt(status);
        dest.writeByteArray(data);
        dest.writeStringList(playerIds);
        dest.writeString(pendingParticipantId);
        dest.writeInt(availableAutoMatchSlots);
        // The placing is not written, and createFromParcel gives every result
        // PLACING_UNINITIALIZED, so a parcelled match keeps only each participant's ID and win or
        // loss.
        dest.writeInt(results.size());
        for (ParticipantResult result : results) {
            dest.writeString(result.getParticipantId());
            dest.writeInt(result.getResult());
        }
    }

    public static final Creator<TurnBasedMatch> CREATOR = new Creator<TurnBasedMatch>() {
        @Override
        public TurnBasedMatch createFromParcel(Parcel in) {
            String matchId = in.readString();
            int status = in.readInt();
            byte[] data = in.createByteArray();
            ArrayList<String> playerIds = in.createStringArrayList();
            String pendingParticipantId = in.readString();
            int slots = in.readInt();
            List<ParticipantResult> results = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                results.add(new ParticipantResult(in.readString(), in.readInt(),
                        ParticipantResult.PLACING_UNINITIALIZED));
            }
            return new TurnBasedMatch(matchId, status, data, playerIds, pendingParticipantId,
                    slots, results);
        }

        @Override
        public TurnBasedMatch[] newArray(int size) {
            return new TurnBasedMatch[size];
        }
    };
}
