/*
 * Bot contract: feed each GameState through updateGameState, then call getNextMove, which may
 * return null.
 */
package com.lorravel.jaipur.ai;

import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.GameState;

import javax.annotation.CheckForNull;

public interface BotClient {

    void updateGameState(GameState gs);

    @CheckForNull
    Action getNextMove();

    String getName();

}
