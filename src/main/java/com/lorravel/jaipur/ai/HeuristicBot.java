/*
 * Picks a move by fixed rules over the stored GameState. It takes from the market while the hand
 * has room, or when the market holds exactly one expensive card; otherwise it sells from the hand
 * by pile size and value. When no sell fits, it falls back to a random action from ActionUtil.
 * State arrives only through updateGameState, which must run before getNextMove because the rules
 * dereference it.
 */
package com.lorravel.jaipur.ai;

import com.google.common.collect.Sets;
import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.Trader;
import com.lorravel.jaipur.game.util.ActionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HeuristicBot implements BotClient {

    private GameState gs;
    private final Random random = new Random();

    @Override
    public void updateGameState(GameState gameState) {
        gs = gameState;
    }

    @Override
    public Action getNextMove() {

        if (!gs.isOwnTurn || !gs.gameRunning)
            return null;

        List<Card> marketGoodCards = gs.market.getExpensiveCards();
        List<Card> myCheapCards = gs.hand.getCheapCards();

        // Takes the market's expensive card only when it is the sole one, e.g. one gold among five
        // cards; with zero or two or more, the branches below decide.
        if (marketGoodCards.size() == 1 && gs.hand.canTakeMore()) {
            return Action.newTakeSingleCardAction(marketGoodCards.get(0));
        } else if (gs.hand.canTakeMore() && gs.hand.size() < 6) {
            Card randomCard = gs.market.getCards().get(random.nextInt(gs.market.size()));
            return randomCard != Card.camel
                    ? Action.newTakeSingleCardAction(randomCard)
                    : Action.newTakeCamelsAction();
        } else {
            Map<Card, Integer> cards = gs.hand.getCardMap();
            if (!cards.isEmpty()) {
                // The enum set drops duplicate cards so each cheap type is checked once, in enum
                // order; a cheap pile of five or more is sold whole.
                for (Card card : Sets.newEnumSet(myCheapCards, Card.class)) {
                    if (cards.get(card) >= 5) {
                        return Action.newSellCardsAction(card, cards.get(card));
                    }
                }
                // Expensive piles are sold whole from three cards up.
                for (Card card : Sets.newEnumSet(gs.hand.getExpensiveCards(), Card.class)) {
                    if (cards.get(card) >= 3) {
                        return Action.newSellCardsAction(card, cards.get(card));
                    }
                }
                // start with largest pile
                Map.Entry<Card, Integer> biggestEntry = null;
                for (Map.Entry<Card, Integer> entry : cards.entrySet()) {
                    // Keeps the largest non-camel pile, skipping valuable piles below
                    // Trader.MIN_VALUABLE_CARD_SELL; the strict comparison keeps the earlier entry
                    // on ties.
                    if (entry.getKey() != Card.camel && (biggestEntry == null || biggestEntry.getValue() < entry.getValue()) && ! (entry.getKey().isValuable() && entry.getValue() < Trader.MIN_VALUABLE_CARD_SELL)) {
                        biggestEntry = entry;
                    }
                }
                if (biggestEntry != null) {
                    return Action.newSellCardsAction(biggestEntry.getKey(), biggestEntry.getValue());
                }
            }


            List<Action> possibleActions = ActionUtil.getPossibleActions(gs);
            // nextInt throws IllegalArgumentException if ActionUtil returns no actions.
            int randomActionId = random.nextInt(possibleActions.size());
            return possibleActions.get(randomActionId);

        }
    }

    private static List<Card> addCamels(List<Card> list, int camels) {
        List<Card> newList = new ArrayList<>(list);
        for (int i = 0; i < camels; i++) {
            newList.add(Card.camel);
        }
        return newList;
    }

    @Override
    public String getName() {
        return "Heuristics bot";
    }
}
