package com.lorravel.jaipur.net.message;

import com.google.common.base.MoreObjects;
import com.lorravel.jaipur.game.GameState;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Carries a per-player view of the game, so one message is built for each player who should
 * receive it.
 */
public class GameStateMessage extends Message {

  // player who should get this GameState
  // we can only create a game state seen by one player to protect the info of his opponent
  private final int playerId;
  // state of the game for the given player
  private final GameState gameState;

  public GameStateMessage(int playerId, @Nonnull GameState gameState) {
    this.playerId = playerId;
    this.gameState = gameState;
  }

  @Nonnull
  public GameState getGameState() {
    return gameState;
  }

  public int getPlayerId() {
    return playerId;
  }

  @Override public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("player", playerId)
        .add("gameState", gameState)
        .toString();
  }

  @Override public boolean equals(Object o) {
    if (this == o){
      return true;
    }
    // Exact class check, unlike the instanceof checks in the other messages, so a subclass
    // instance never equals a GameStateMessage.
    if (o == null || getClass() != o.getClass() || !super.equals(o)){
      return false;
    }
    GameStateMessage that = (GameStateMessage) o;
    return playerId == that.playerId && Objects.equals(gameState, that.gameState);
  }

  @Override public int hashCode() {

    // Consistent with equals: the base hash is the constant 0, so only playerId and gameState vary
    // it.
    return Objects.hash(super.hashCode(), playerId, gameState);
  }
}
