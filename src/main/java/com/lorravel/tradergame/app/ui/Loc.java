/*
 * Immutable integer point with value equality, built from an array, from floats or ints, or from a
 * view's screen or parent-relative position.
 */
package com.lorravel.tradergame.app.ui;

import android.view.View;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Simple wrapper for x and y location tuple.
 */
public class Loc {
    public final int x;
    public final int y;

    /**
     * Reads only the first two elements, so the array needs at least two.
     */
    public Loc(@Nonnull int[] xy) {
        this(xy[0], xy[1]);
    }

    /**
     * The casts truncate toward zero, so (12.7, -3.5) becomes (12, -3).
     */
    public Loc(float x, float y) {
        this((int)x, (int)y);
    }

    public Loc(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        boolean same = true;
        if (this == o) {
            same = true;
        } else if (!(o instanceof Loc)) {
            same = false;
        } else {
            Loc loc = (Loc) o;
            if (x != loc.x || y != loc.y) same = false;
        }
        return same;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

    @Override
    public String toString() {
        return "Loc[" + x + "x" + y + "]";
    }

    @Nonnull
    public static Loc getLoc(View view) {
        int[] location = new int[2];
        // Fills the array with the view's position on screen, not its position within the parent.
        view.getLocationOnScreen(location);
        return new Loc(location);
    }

    @Nonnull
    public static Loc getRelativeLoc(View view) {
        // Uses the position relative to the parent, including any translation.
        return new Loc(view.getX(), view.getY());
    }
}
