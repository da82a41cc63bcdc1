/*
 * Contract a hand display keeps: redraw from game state and report where its token pile is.
 */
package com.lorravel.tradergame.app.ui;

import com.lorravel.jaipur.game.GameState;

import javax.annotation.Nonnull;

public interface HandView {

    @Nonnull
    Loc getTokenPileLocation();

    void updateView(GameState gameState);
}
