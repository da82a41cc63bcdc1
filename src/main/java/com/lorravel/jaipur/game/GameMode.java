/*
 * The four game modes: EASY, MEDIUM, HARD and ONLINE.
 */
package com.lorravel.jaipur.game;

public enum GameMode {
    EASY,
    MEDIUM,
    HARD,
    ONLINE
}
