package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for Google Play Games' participant result (not served on Maven Central): how one
 * participant ended a match. The placing is not kept: two players are told apart by the result.
 */
public class ParticipantResult {
    public static final int MATCH_RESULT_WIN = 0;
    public static final int MATCH_RESULT_LOSS = 1;
    public static final int PLACING_UNINITIALIZED = -1;

    private final String participantId;
    private final int result;

    public ParticipantResult(String participantId, int result, int placing) {
        this.participantId = participantId;
        this.result = result;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getResult() {
        return result;
    }
}
