/*
 * Immutable message pairing the acting player's id with the Action to apply. GameController
 * applies it to its game state and wraps each non-null bot action in a new one for the other
 * player.
 */
package com.lorravel.jaipur.net.message;

import com.google.common.base.MoreObjects;
import com.lorravel.jaipur.game.Action;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Message with an Action to be applied to the game state.
 *
 */
public class ActionMessage extends Message {

  // player who performed action
  private final int playerId;
  // action to apply
  private final Action action;

  public ActionMessage(int playerId, @Nonnull Action action){
    this.playerId = playerId;
    this.action = action;
  }

  @Nonnull
  public Action getAction() {
    return action;
  }

  public int getPlayerId() {
    return playerId;
  }

  @Override public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("playerId", playerId)
        .add("action", action)
        .toString();
  }

  @Override public boolean equals(Object o) {
    if (this == o){
      return true;
    }
    // Message.equals returns true for any argument, so equality here rests on playerId and action.
    if (!(o instanceof ActionMessage) || !super.equals(o)) {
      return false;
    }
    ActionMessage that = (ActionMessage) o;
    return playerId == that.playerId && Objects.equals(action, that.action);
  }

  @Override public int hashCode() {

    // Message.hashCode is always 0, so the hash depends only on action and playerId, which matches
    // equals.
    return Objects.hash(super.hashCode(), action, playerId);
  }
}
