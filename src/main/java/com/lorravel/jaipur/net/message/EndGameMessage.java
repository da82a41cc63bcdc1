package com.lorravel.jaipur.net.message;

import com.google.common.base.MoreObjects;
import com.lorravel.jaipur.game.GameState;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Notify a player that the game has ended and gives some info about the finished game.
 *
 */
public class EndGameMessage extends Message {

  // player who should get the message
  private final int player;
  // info about the end game
  private final EndGameNotify notify;
  // The final game state
  private final GameState finalGameState;

  /**
   * The passed state is kept as finalGameState; it is the view of the given player, not the full
   * state.
   */
  public EndGameMessage(int player, @Nonnull EndGameNotify notify,
      @Nonnull GameState gameState) {
    this.player = player;
    this.notify = notify;
    finalGameState = gameState;
  }

  @Nonnull
  public EndGameNotify getNotify() {
    return notify;
  }

  public int getPlayer() {
    return player;
  }

  @Nonnull public GameState getFinalGameState() {
    return finalGameState;
  }

  /**
   * finalGameState is left out of the string to keep it short.
   */
  @Override public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("player", player)
        .add("notify", notify)
        .toString();
  }

  /**
   * finalGameState is not compared, and notify is compared by identity because EndGameNotify keeps
   * Object.equals.
   */
  @Override public boolean equals(Object o) {
    if (this == o){
      return true;
    }
    if (!(o instanceof EndGameMessage) || !super.equals(o)) {
      return false;
    }
    EndGameMessage that = (EndGameMessage) o;
    return player == that.player && Objects.equals(notify, that.notify);
  }

  @Override public int hashCode() {

    return Objects.hash(super.hashCode(), player, notify);
  }
}
