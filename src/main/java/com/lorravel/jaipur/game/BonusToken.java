/*
 * Bonus token kinds, each carrying its integer value of 3, 4 or 5.
 */
package com.lorravel.jaipur.game;

public enum BonusToken {
    THREE(3),
    FOUR(4),
    FIVE(5);

    private final int value;

    BonusToken(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans for the token whose value matches; any other number, e.g. 6, yields null.
     */
    public static BonusToken fromInt(int value) {
        for (BonusToken token : values()) {
            if (token.value == value) return token;
        }
        return null;
    }
}
