/*
 * Snapshot of one moment in a game as seen by one player: turn flags, the players' counters, the
 * player's hand, the market, a Trader and the bonus tokens. Bots receive it through
 * BotClient.updateGameState and read its public final fields when choosing a move. HeuristicBot
 * and RandomBot return no move unless isOwnTurn and gameRunning are both true. equals and hashCode
 * cover the same twelve fields, so equal states hash alike.
 */
package com.lorravel.jaipur.game;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
public class GameState implements Serializable {

    public final int turnId;
    public final boolean gameRunning;
    /**
     * Together with gameRunning, this gates both bots: getNextMove returns null unless both are
     * true.
     */
    public final boolean isOwnTurn;

    public final int opponentHandSize;
    public final int opponentCamels;
    public final int oppVictoryPoints;

    public final int victoryPoints;
    public final int cardRemaining;
    public final int camels;

    /**
     * The player's cards; HeuristicBot reads the hand's size, card map and cheap and expensive
     * lists.
     */
    public final Hand hand;
    /**
     * The market reuses the Hand type; bots pick from its cards and count its camels.
     */
    public final Hand market;
    public final Trader trader;
    /**
     * Keyed by BonusToken; stored as passed, not copied.
     */
    public final Map<BonusToken, Integer> bonusTokens;


    /**
     * Stores every argument as given, with no null checks or copies. equals and hashCode later
     * throw NullPointerException if hand, market, trader or bonusTokens is null, and the Hand,
     * Trader and map contents are only as fixed as those objects are.
     */
    public GameState(int turnId,
                     boolean gameRunning,
                     boolean isOwnTurn,
                     int opponentHandSize,
                     int opponentCamels,
                     int oppVictoryPoints,
                     int victoryPoints,
                     int cardRemaining,
                     int camels,
                     Hand hand,
                     Hand market,
                     Trader trader,
                     Map<BonusToken, Integer> bonusTokens) {

        this.turnId = turnId;
        this.gameRunning = gameRunning;
        this.isOwnTurn = isOwnTurn;

        this.opponentHandSize = opponentHandSize;
        this.opponentCamels = opponentCamels;
        this.oppVictoryPoints = oppVictoryPoints;

        this.victoryPoints = victoryPoints;
        this.cardRemaining = cardRemaining;
        this.camels = camels;

        this.hand = hand;
        this.market = market;
        this.trader = trader;
        this.bonusTokens = bonusTokens;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameState gameState = (GameState) o;

        if (camels != gameState.camels) return false;
        if (cardRemaining != gameState.cardRemaining) return false;
        if (gameRunning != gameState.gameRunning) return false;
        if (isOwnTurn != gameState.isOwnTurn) return false;
        if (opponentCamels != gameState.opponentCamels) return false;
        if (opponentHandSize != gameState.opponentHandSize) return false;
        if (turnId != gameState.turnId) return false;
        if (victoryPoints != gameState.victoryPoints) return false;
        if (!bonusTokens.equals(gameState.bonusTokens)) return false;
        if (!hand.equals(gameState.hand)) return false;
        if (!market.equals(gameState.market)) return false;
        return trader.equals(gameState.trader);

    }

    @Override
    public int hashCode() {
        // Folds the fields in a fixed order with multiplier 31, booleans as 1 or 0; e.g. turnId 2
        // and gameRunning true give 31 * 2 + 1 = 63 before the next field.
        int result = turnId;
        result = 31 * result + (gameRunning ? 1 : 0);
        result = 31 * result + (isOwnTurn ? 1 : 0);
        result = 31 * result + opponentHandSize;
        result = 31 * result + opponentCamels;
        result = 31 * result + cardRemaining;
        result = 31 * result + victoryPoints;
        result = 31 * result + camels;
        result = 31 * result + hand.hashCode();
        result = 31 * result + market.hashCode();
        result = 31 * result + trader.hashCode();
        result = 31 * result + bonusTokens.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "GameState{" +
                "turnId=" + turnId +
                ", gameRunning=" + gameRunning +
                ", isOwnTurn=" + isOwnTurn +
                ", opponentHandSize=" + opponentHandSize +
                ", opponentCamels=" + opponentCamels +
                ", cardRemaining=" + cardRemaining +
                ", victoryPoints=" + victoryPoints +
                ", camels=" + camels +
                ", hand=" + hand +
                ", market=" + market +
                ", trader=" + trader +
                ", bonusTokens=" + bonusTokens +
                '}';
    }

    /**
     * Same fields as toString, one per line with a tab indent.
     */
    public String prettyPrint() {
        return "GameState{" +
                "\n\tturnId=" + turnId +
                "\n\tgameRunning=" + gameRunning +
                "\n\tisOwnTurn=" + isOwnTurn +
                "\n\topponentHandSize=" + opponentHandSize +
                "\n\topponentCamels=" + opponentCamels +
                "\n\tcardRemaining=" + cardRemaining +
                "\n\tvictoryPoints=" + victoryPoints +
                "\n\tcamels=" + camels +
                "\n\thand=" + hand +
                "\n\tmarket=" + market +
                "\n\ttrader=" + trader +
                "\n\tbonusTokens=" + bonusTokens +
                "\n}";
    }
}
