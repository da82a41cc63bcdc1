/*
 * An ActionMessage that also carries the sender's FullGameState. GameController posts one on its
 * output bus after applying a local action when no bot is running. Its onWireEvent applies such
 * messages and refreshes the local player's view.
 */
package com.lorravel.jaipur.net.message;

import com.google.common.base.MoreObjects;
import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.server.FullGameState;

import java.util.Objects;

import javax.annotation.Nonnull;

public class WireMessage extends ActionMessage {

  // full game state of the sender after the action was applied
  private final FullGameState gameState;

  public WireMessage(int playerId, @Nonnull Action action,
      @Nonnull FullGameState gameState) {
    super(playerId, action);
    this.gameState = gameState;
  }

  @Nonnull
  public FullGameState getGameState() {
    return gameState;
  }

  @Override public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("super", super.toString())
        .add("gameState", gameState)
        .toString();
  }

  @Override public boolean equals(Object o) {
    if (this == o){
      return true;
    }
    if (!(o instanceof WireMessage) || !super.equals(o)) {
      return false;
    }
    WireMessage that = (WireMessage) o;
    // ActionMessage.equals, reached through super, already compares player id and action, so only
    // the state is checked here.
    return Objects.equals(gameState, that.gameState);
  }

  @Override public int hashCode() {

    // The hash builds on ActionMessage's hash, which keeps it consistent with equals.
    return Objects.hash(super.hashCode(), gameState);
  }
}
