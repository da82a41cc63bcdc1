/*
 * Bus event carrying the new Google sign-in state: connected, disconnected or connecting.
 */
package com.lorravel.tradergame.app.bus;

public class OnGoogleSignChanged {
    public static enum Status {
        CONNECTED,
        DISCONNECTED,
        CONNECTING
    }

    public final Status newStatus;

    public OnGoogleSignChanged(Status newStatus) {
        this.newStatus = newStatus;
    }
}
