/*
 * Holds the server's full state for a two-player game of buying, trading and selling cards, and
 * applies each player's action to it. applyAction checks that the game is running and that it is
 * the caller's turn. It snapshots the fields, then dispatches to takeCards, tradeCards, sellCards
 * or takeCamels. On success the turn passes to the other player; on an InvalidActionException the
 * snapshots are put back before rethrowing. getGameStateViewForPlayer builds a per-player view,
 * and checkForWin, getWinnerId and getEndGameNotifyFor all run the end-of-game step that awards
 * the camel bonus and counts a victory.
 */
package com.lorravel.jaipur.game.server;

import com.google.common.collect.Sets;
import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.BonusToken;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.Hand;
import com.lorravel.jaipur.game.Trader;
import com.lorravel.jaipur.net.message.EndGameNotify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullGameState {
    private static final Logger logger = LoggerFactory.getLogger(FullGameState.class.getSimpleName() );

    /**
     * Cleared only inside checkForWin; once false, applyAction rejects every further action.
     */
    private boolean gameRunning = true;
    private int bestOf = 3;

    /**
     * Holds 1 or 2; GameStarter sets it to 1 and applyAction flips it after each successful
     * action.
     */
    int playerIdForThisTurn;
    /**
     * Keeps the camel bonus from being added more than once, even if the end-of-game path runs
     * again.
     */
    private boolean camelBonusAssigned = false;

    /**
     * Starts at 1 and grows only after an action succeeds; a rejected action restores the earlier
     * value.
     */
    private int turnId = 1;

    Deck deck;
    Trader trader;
    Hand market;
    /**
     * For each token kind, the values still to hand out; getBonusPoints removes from the front and
     * views expose only the list sizes.
     */
    EnumMap<BonusToken, List<Integer>> bonusTokens;
    /**
     * Hands are null here and are filled in by GameStarter before any action.
     */
    PlayerState player1 = new PlayerState(1);
    PlayerState player2 = new PlayerState(2);

    /**
     * Package-private so construction goes through GameStarter, which fills the deck, trader,
     * market, hands and bonus tokens.
     */
    FullGameState(){
        // use GameStarter to construct
    }

    /**
     * The opponent's hand is exposed only as its size and camel count, while the player's own
     * hand, the market and the trader are passed as clones rather than the live objects.
     */
    public GameState getGameStateViewForPlayer(int playerId){
        PlayerState me = getPlayer(playerId);
        PlayerState him = getOtherPlayer(playerId);
        return new GameState(
                turnId,
                gameRunning,
                playerIdForThisTurn == playerId,
                him.hand.size(),
                him.hand.getCount(Card.camel),
                him.victoryPoints,
                me.victoryPoints,
                deck.remainingSize(),
                me.hand.getCount(Card.camel),
                me.hand.clone(),
                market.clone(),
                trader.clone(),
                getBonusTokenView(bonusTokens)
        );
    }

    /**
     * Any id other than 1 maps to player2, so an id outside 1 and 2 is treated as player 2.
     */
    private PlayerState getPlayer(int playerId) {
        return playerId == 1 ? player1 : player2;
    }

    private PlayerState getOtherPlayer(int playerId) {
        return playerId == 1 ? player2 : player1;
    }

    /**
     * Replaces each value list by its size, e.g. a list [10, 8, 9] becomes 3, so the token values
     * stay hidden.
     */
    private Map<BonusToken, Integer> getBonusTokenView(EnumMap<BonusToken, List<Integer>> bonusTokens) {
        Map<BonusToken, Integer> map = new EnumMap<>(BonusToken.class);
        for (Map.Entry<BonusToken, List<Integer>> entry : bonusTokens.entrySet()) {
            map.put(entry.getKey(), entry.getValue().size());
        }
        return map;
    }

    public void applyAction(int playerId, Action action) throws InvalidActionException {
        logger.trace( "Applying player's [" + playerId + "] action [" + action + "]." );

        if (!gameRunning)
            throw new InvalidActionException( "Game has ended." );
        if (playerId != playerIdForThisTurn)
            throw new InvalidActionException( "It is not player's [" + playerId + "] turn." );

        // Snapshots are taken before dispatch because the action methods change the deck, market
        // and hands as they go.
        int turnIdLast = turnId;
        boolean gameRunningLast = gameRunning;
        int playerIdForThisTurnLast = playerIdForThisTurn;
        Deck deckLast = deck.clone();
        Trader traderLast = trader.clone();
        Hand marketLast = market.clone();
        EnumMap<BonusToken, List<Integer>> bonusTokensLast = bonusTokens.clone();
        PlayerState player1Last = player1.clone();
        PlayerState player2Last = player2.clone();
        boolean camelBonusAssignedLast = camelBonusAssigned;
                
        try {
            switch (action.playerAction) {
                case takeCards:
                    takeCards( playerId, action.getTake() );
                    break;
                case tradeCards:
                    tradeCards( playerId, action.getGive(), action.getTake() );
                    break;
                case sellCards:
                    sellCards( playerId, action.getGive() );
                    break;
                case takeCamels:
                    takeCamels( playerId  );
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            // Alternates between the two ids: (1 % 2) + 1 = 2 and (2 % 2) + 1 = 1.
            playerIdForThisTurn = (playerIdForThisTurn % 2) + 1;
            turnId++;
        } catch (InvalidActionException e) {
            turnId = turnIdLast;
            gameRunning = gameRunningLast;
            playerIdForThisTurn = playerIdForThisTurnLast;
            deck = deckLast;
            trader = traderLast;
            market = marketLast;
            bonusTokens = bonusTokensLast;
            player1 = player1Last;
            player2 = player2Last;
            camelBonusAssigned = camelBonusAssignedLast;
            throw new InvalidActionException( "Tried to apply illegal action [" + action + "].", e );
        }
    }

    /**
     * The map must hold exactly one entry whose count is 1, e.g. {spice=1}, so the count read
     * below is always 1. Camels are refused here and must use takeCamels; the taken card is
     * replaced in the market by one card from the deck.
     */
    private void takeCards(int playerId, Map<Card, Integer> take) throws InvalidActionException {
        if (take.size() != 1 || !Integer.valueOf(1).equals(take.values().iterator().next()))
            throw new InvalidActionException("Can only take a single card.");
        Card card = take.keySet().iterator().next();
        Integer count = take.get(card);
        PlayerState player = getPlayer(playerId);
        if (!player.hand.canTakeMore())
            throw new InvalidActionException("Can't take more cards into the hand.");
        if (card == Card.camel)
            throw new InvalidActionException("Use special 'take camels' action to take camels.");
        if (market.getCount(card) < count)
            throw new InvalidActionException("Market does not have required cards.");            
        market.take(card);
        List<Card> newCard = deck.next(1);
        market.add(newCard);
        player.hand.add(card);            
    }
        
    /**
     * Counts are expanded into card lists, so {cloth=2} gives [cloth, cloth]. Both sides must have
     * equal size, at least two cards and no kind in common. The hand must hold the given cards,
     * the market must hold the taken ones, and camels may not be taken, though they may be given.
     */
    private void tradeCards(int playerId, Map<Card, Integer> giveMap, Map<Card, Integer> takeMap) throws InvalidActionException {
        // Checked first because toList adds nothing for a zero or negative count, which would let
        // the size checks pass on a wrong total.
        requirePositiveCounts(giveMap);
        requirePositiveCounts(takeMap);
        List<Card> give = toList(giveMap);
        List<Card> take = toList(takeMap);
        PlayerState player = getPlayer(playerId);        
        if (give.size() != take.size())
            throw new InvalidActionException(
                    "Must trade equal amounts of cards. Giving [" 
                    + give.size() + "] cards, taking [" + take.size() + "].");        
        if (give.size() < 2)
            throw new InvalidActionException("Must trade at least two cards.");
        // Any kind present in both maps is refused, e.g. giving silver and taking silver.
        if (Sets.intersection(giveMap.keySet(), takeMap.keySet()).size() > 0)
            throw new InvalidActionException("Cannot trade like for like.");
        
        for (Map.Entry<Card, Integer> entry : giveMap.entrySet()) {
            if (player.hand.getCount(entry.getKey()) < entry.getValue())
                throw new InvalidActionException(
                        "Not enough cards in hand for trade of type [" + entry.getKey() + "].");
        }
        for (Map.Entry<Card, Integer> entry : takeMap.entrySet()) {
            if (market.getCount(entry.getKey()) < entry.getValue())
                throw new InvalidActionException(
                        "Not enough cards in market for a trade of type [" + entry.getKey() + "].");
        }            
        if (takeMap.containsKey(Card.camel))
            throw new InvalidActionException("Can't take camels while trading.");
        
        // Each side gives up its cards before receiving the other's, moving exactly the listed
        // cards both ways.
        player.hand.take(give);
        market.take(take);
        player.hand.add(take);
        market.add(give);
    }

    /**
     * A null or below-one count is refused before any comparison unboxes it.
     */
    private static void requirePositiveCounts(Map<Card, Integer> cards) throws InvalidActionException {
        for (Map.Entry<Card, Integer> entry : cards.entrySet()) {
            if (entry.getValue() == null || entry.getValue() < 1)
                throw new InvalidActionException(
                        "Card count must be positive for type [" + entry.getKey() + "].");
        }
    }

    /**
     * Sells one kind only. The count must be at least 1, must reach Trader.MIN_VALUABLE_CARD_SELL
     * for valuable kinds, and must not exceed the cards in hand. The player earns the trader's
     * points plus any bonus token for that count.
     */
    private void sellCards(int playerId, Map<Card, Integer> give) throws InvalidActionException {
        if (give.size() != 1) 
            throw new InvalidActionException("Can only sell one type per turn. Selling [" + give + "]");     
        
        Card card = give.keySet().iterator().next();
        Integer count = give.get(card);
        PlayerState player = getPlayer(playerId);
        if (count == null || count < 1)
            throw new InvalidActionException("Must sell at least one card.");
        if (card.isValuable() && count < Trader.MIN_VALUABLE_CARD_SELL)
            throw new InvalidActionException("Have to sell more than [" + Trader.MIN_VALUABLE_CARD_SELL + "] valuable cards.");
        if (player.hand.getCount(card) < count)
            throw new InvalidActionException("Trying to sell more cards that are available in hand.");
        
        int tradingPoints = trader.sell(card, count);
        int bonusPoints = getBonusPoints(count);           
        player.hand.take(card, count);
        player.victoryPoints += tradingPoints + bonusPoints;
    }

    /**
     * BonusToken.fromInt maps the sell count to a token kind; a null kind or an empty list yields
     * 0. With a list [2, 1, 3] the call returns 2 and leaves [1, 3].
     */
    private int getBonusPoints(int count) {
        int points = 0;
        BonusToken token = BonusToken.fromInt(count);
        if (token != null) {
            List<Integer> remainingValues = bonusTokens.get(token);
            if (!remainingValues.isEmpty())
                points = remainingValues.remove(0);
        }
        return points;
    }

    /**
     * Takes every camel in the market at once; at least one must be present, and the same number
     * of deck cards refill the market.
     */
    private void takeCamels(int playerId) throws InvalidActionException {
        int camelCount = market.getCount(Card.camel);
        if (camelCount < 1)
            throw new InvalidActionException("No camels in the market.");
        market.take(Card.camel, camelCount);
        Collection<Card> newCards = deck.next(camelCount);
        market.add(newCards);
        getPlayer(playerId).hand.add(Card.camel, camelCount);
    }

    private static int sum(Collection<Integer> values) {
        int sum= 0;
        for (Integer value : values) {
            sum += value;
        }
        return sum;
    }

    /**
     * Repeats each key by its count in the map's iteration order, e.g. {gold=2, spice=1} gives
     * [gold, gold, spice].
     */
    private static <T> List<T> toList(Map<T, Integer> map) {
        List<T> list = new ArrayList<>();
        for (Map.Entry<T, Integer> entry : map.entrySet()) {
            for( int i =0; i<entry.getValue(); i++ ) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /**
     * The first call that finds the trader finished or the deck empty ends the game, adds the
     * camel bonus and credits one victory to the winner. Later calls return the same winner
     * without counting again, and null means the game is still running.
     */
    public Integer checkForWin() {
        if ((trader.isGameOver() || deck.isEmpty()) && gameRunning) {
            gameRunning = false;
            assignCamelBonusToken();
            PlayerState winner = getWinner();
            winner.victories++;
            return winner.id;
        } else if (!gameRunning) {
            return getWinner().id;
        } else {
            return null;
        }
    }

    /**
     * Only a player with strictly more camels gets the 5 points; with 3 against 3 neither does,
     * and with 2 against 4 player 2 does.
     */
    private void assignCamelBonusToken() {
        final int camelBonus = 5;
        if (!camelBonusAssigned) {
            int camels1 = player1.hand.getCount(Card.camel);
            int camels2 = player2.hand.getCount(Card.camel);
            player1.victoryPoints += (camels1>camels2) ? camelBonus : 0;
            player2.victoryPoints += (camels1>=camels2) ? 0 : camelBonus;
            camelBonusAssigned = true;
        }
    }

    /**
     * Delegates to checkForWin, so calling it can end the game and count a victory.
     */
    public Integer getWinnerId() {
        return checkForWin();
    }

    /**
     * A tie goes to player 1, e.g. 40 against 40 returns player1.
     */
    private PlayerState getWinner() {
        int points1 = player1.victoryPoints;
        int points2 = player2.victoryPoints;
        return (points1 > points2) ? player1 : (points1 < points2) ? player2 : player1;
    }

    /**
     * Goes through checkForWin, so it also ends the game if the end condition now holds.
     */
    public EndGameNotify getEndGameNotifyFor(int playerId) {
        Integer winnerId = checkForWin();
        return new EndGameNotify(
                winnerId,
                winnerId==playerId,
                player1.victories,
                player2.victories,
                getPlayer(playerId).victoryPoints,
                getOtherPlayer(playerId).victoryPoints
        );
    }

    public int getTurnId() {
        return turnId;
    }

    /**
     * Compares every field, including bestOf and the bonus token lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        FullGameState that = (FullGameState) o;
        return turnId == that.turnId &&
                gameRunning == that.gameRunning &&
                bestOf == that.bestOf &&
                playerIdForThisTurn == that.playerIdForThisTurn &&
                camelBonusAssigned == that.camelBonusAssigned &&
                Objects.equals(deck, that.deck) &&
                Objects.equals(trader, that.trader) &&
                Objects.equals(market, that.market) &&
                Objects.equals(bonusTokens, that.bonusTokens) &&
                Objects.equals(player1, that.player1) &&
                Objects.equals(player2, that.player2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(turnId, gameRunning, bestOf, playerIdForThisTurn, deck, trader, market, bonusTokens,
                player1, player2, camelBonusAssigned);
    }


    public boolean isGameOver() {
        return !gameRunning;
    }

    /**
     * Per-player state: the hand and the points for this game, plus victories carried across games
     * through GameStarter.
     */
    class PlayerState {
        final int id;
        Hand hand;
        int victoryPoints = 0;
        int victories = 0;

        PlayerState(int id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            PlayerState that = (PlayerState) o;
            return id == that.id &&
                    victoryPoints == that.victoryPoints &&
                    victories == that.victories &&
                    Objects.equals(hand, that.hand);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, hand, victoryPoints, victories);
        }

        /**
         * Builds a new PlayerState with a cloned hand and the same counters; applyAction uses it
         * for its rollback snapshots.
         */
        @Override
        protected PlayerState clone() {
            PlayerState player = new PlayerState(id);
            player.hand = hand.clone();
            player.victoryPoints = victoryPoints;
            player.victories = victories;
            return player;
        }
    }
}
