/*
 * Builds a fresh FullGameState for a new game with player 1 to move. It sets the trader tokens and
 * builds a deck from fixed card counts. Each player gets a hand from newPlayerHand(7) holding five
 * dealt cards, and the market from newMarket(5) gets two nextGoodOnly cards plus three camels. It
 * also shuffles the bonus-token values and carries in victory tallies from earlier games.
 */
package com.lorravel.jaipur.game.server;

import com.lorravel.jaipur.game.BonusToken;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.Hand;
import com.lorravel.jaipur.game.Trader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GameStarter {

    /**
     * Cards per kind in the deck, 52 in all (6+6+6+8+8+10+8); the double-brace EnumMap is wrapped
     * so it cannot be changed.
     */
    private static final Map<Card, Integer> INITIAL_SKEWED_CARD_DISTRIBUTION =
            Collections.unmodifiableMap(new EnumMap<Card, Integer>(Card.class) {{
                put(Card.silver, 6);
                put(Card.gold, 6);
                put(Card.diamond, 6);
                put(Card.cloth, 8);
                put(Card.spice, 8);
                put(Card.leather, 10);
                put(Card.camel, 8);
            }
    });

    private GameStarter() {
        // only static methods, do not instantiate
    }

    /**
     * Starts both players with zero victories.
     */
    public static FullGameState createNewGameState() {
        return createNewGameState(0, 0);
    }

    public static FullGameState createNewGameState(int playerOneVictories, int playerTwoVictories) {
        try {
            FullGameState gameState = new FullGameState();
            gameState.playerIdForThisTurn = 1;
            gameState.trader = new Trader(Rules.INITIAL_TRADER_TOKENS);
            gameState.deck = new Deck(INITIAL_SKEWED_CARD_DISTRIBUTION);
            gameState.player1.hand = Hand.newPlayerHand(7);
            gameState.player2.hand = Hand.newPlayerHand(7);
            List<Card> player1Cards = gameState.deck.next(5);
            List<Card> player2Cards = gameState.deck.next(5);
            gameState.player1.hand.add(player1Cards);
            gameState.player2.hand.add(player2Cards);
            gameState.player1.victoryPoints = 0;
            gameState.player2.victoryPoints = 0;
            List<Card> marketCards = gameState.deck.nextGoodOnly(2);
            gameState.market = Hand.newMarket(5);
            gameState.market.add(marketCards);
            // These three camels are added straight to the market, not drawn from the deck.
            gameState.market.add(Card.camel, 3);
            EnumMap<BonusToken, List<Integer>> bonusTokens = new EnumMap<>(BonusToken.class);
            for (BonusToken token : BonusToken.values()) {
                // Each rule list is copied into a new ArrayList before shuffling, so the Rules
                // table stays unchanged and getBonusPoints can remove from the copy.
                ArrayList<Integer> values = new ArrayList<>(Rules.INITIAL_BONUS_TOKENS.get(token));
                Collections.shuffle(values);
                bonusTokens.put(token, values);
            }
            gameState.bonusTokens = bonusTokens;
            gameState.player1.victories = playerOneVictories;
            gameState.player2.victories = playerTwoVictories;
            return gameState;
        } catch( InvalidActionException e ) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

    }
}
