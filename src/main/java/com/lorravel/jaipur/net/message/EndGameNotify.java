package com.lorravel.jaipur.net.message;

/**
 * Represents the end of the game and scores.
 *
 */
public class EndGameNotify implements Notify {

  // Id of player who won the last set
  public final int lastWinnerId;
  // does this notify belong to the player who won?
  public final boolean currentPlayerWon;
  // Victories in game sets for player One
  public final int playerOneVictories;
  // Victories in game sets for player Two
  public final int playerTwoVictories;
  // Victory points for current player
  public final int yourVictoryPoints;
  // Victory points for opponent
  public final int oppVictoryPoints;

  /**
   * Victory counts are by fixed player id (one, two), while victory points are relative to the
   * player receiving this notify.
   */
  public EndGameNotify(int lastWinnerId, boolean currentPlayerWon,
      int pOneVictories, int pTwoVictories, int yourVictoryPoints, int oppVictoryPoints) {
    this.lastWinnerId = lastWinnerId;
    this.currentPlayerWon = currentPlayerWon;
    playerOneVictories = pOneVictories;
    playerTwoVictories = pTwoVictories;
    this.yourVictoryPoints = yourVictoryPoints;
    this.oppVictoryPoints = oppVictoryPoints;
  }

  /**
   * Always END_GAME; callers can switch on getType instead of using instanceof.
   */
  @Override public NotifyType getType() {
    return NotifyType.END_GAME;
  }

  public int getLastWinner() {
      return lastWinnerId;
  }

  /**
   * Only toString is overridden; equals and hashCode stay identity-based, which affects
   * EndGameMessage equality.
   */
  @Override public String toString() {
    return "EndGameNotify{" +
        "lastWinnerId=" + lastWinnerId +
        ", currentPlayerWon=" + currentPlayerWon +
        ", playerOneVictories=" + playerOneVictories +
        ", playerTwoVictories=" + playerTwoVictories +
        ", yourVictoryPoints=" + yourVictoryPoints +
        ", oppVictoryPoints=" + oppVictoryPoints +
        '}';
  }
}
