package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API client (not served on Maven Central): one player's
 * connection to the in-memory sign-in and match service of these stand-ins. Connecting signs the
 * player in, at once and with no account screen.
 */
public class GoogleApiClient {
    /** The player that signs in on this device. */
    public static final String LOCAL_PLAYER_ID = "local_player";

    private final String playerId;
    private volatile boolean connected;

    public GoogleApiClient() {
        this(LOCAL_PLAYER_ID);
    }

    /** A client of another player, e.g. the opponent's device. */
    public GoogleApiClient(String playerId) {
        this.playerId = playerId;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getPlayerId() {
        return playerId;
    }
}
