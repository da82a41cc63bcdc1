package com.lorravel.jaipur.game.server;

/**
 * Thrown when a move breaks the rules; the state it was tried on is left as it was.
 */
public class InvalidActionException extends Exception {

    public InvalidActionException(String message) {
        super(message);
    }

    public InvalidActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
