package com.lorravel.tradergame.app.bus;

/**
 * Marker event types for the bus. Subscribers match on the class, so the types need no fields.
 */
public interface Notify {

    // notify that hand card selection has changed
    class HandCardSelectionChanged {};



}
