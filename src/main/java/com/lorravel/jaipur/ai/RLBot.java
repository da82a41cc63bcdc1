/*
 * Bot holding a required QModel and the latest GameState given to updateGameState.
 */
package com.lorravel.jaipur.ai;

import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.GameState;

import java.util.Objects;

import javax.annotation.Nonnull;

public class RLBot implements BotClient {

    private final QModel model;
    private GameState gameState;

    public RLBot(@Nonnull QModel model) {
        // Objects.requireNonNull makes a null model fail construction with NullPointerException.
        this.model = Objects.requireNonNull(model);
    }

    @Override
    public void updateGameState(GameState gameState) {
        this.gameState = gameState;
    }

    @Override
    public Action getNextMove() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }
}
