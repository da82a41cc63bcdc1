package com.lorravel.tradergame.app;

/** Current state of UI element
 *  bound to some action (such as network call).
 */
public enum UIState {
    /**
     * Shown data matches the latest result.
     */
    UP_TO_DATE,
    /**
     * Shown data needs a refresh.
     */
    STALE,
    /**
     * A refresh is in progress.
     */
    UPDATING,
}
