/*
 * Wraps deferred view work in Runnable objects; the one provided sets a view's visibility when
 * run, with the view checked for null when the task is built rather than when it runs.
 */
package com.lorravel.tradergame.app.util;

import android.view.View;

import java.util.Objects;

import javax.annotation.Nonnull;

public abstract class Task implements Runnable {

    public static Runnable setVisibility(View view, int visibility) {
        return new SetVisibility(view, visibility);
    }

    private static class SetVisibility extends Task {
        final private View view;
        final private int visibility;

        private SetVisibility(@Nonnull View view, int visibility){
            this.view = Objects.requireNonNull(view);
            this.visibility = visibility;
        }

        @Override
        public void run() {
            view.setVisibility(visibility);
        }
    }
}
