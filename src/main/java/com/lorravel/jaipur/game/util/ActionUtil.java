package com.lorravel.jaipur.game.util;

import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.Trader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for common actions on {@link Action}s.
 */
public class ActionUtil {
    /**
     * Private constructor to make this class non instantiable.
     */
    private ActionUtil() {}

    /**
     * Gets all possible actions that a player can take in a given game state.
     *
     * This is a simpler method that returns a {@link HashSet}.
     * To get more fine control over the type of the collection see
     * {@link #getPossibleActions(GameState, Collection)}
     *
     * @param gs current game state.
     * @return for convenience a set that contains all the actions.
     */
    public static Set<Action> getPossibleActionsSet(GameState gs) {
        // A HashSet collapses actions that are equal to one another; the list variant below keeps
        // them all.
        return getPossibleActions(gs, new HashSet<>());
    }

    /**
     * Gets all possible actions that a player can take in a given game state.
     *
     * This is a simpler method that returns an {@link ArrayList}.
     * To get more fine control over the type of the collection see
     * {@link #getPossibleActions(GameState, Collection)}
     *
     * @param gs current game state.
     * @return for convenience a list that contains all the actions.
     */
    public static List<Action> getPossibleActions(GameState gs) {
        return getPossibleActions(gs, new ArrayList<>());
    }

    /**
     * Gets all possible actions that a player can take in a given game state.
     *
     * @param gs current game state.
     * @param actions a collection to which you wish to append your actions.
     * @param <T> a collection type.
     * @return for convenience the provided collection.
     */
    public static <T extends Collection<Action>>
    T getPossibleActions(GameState gs, T actions) {
        // Action: take a single card.
        if (gs.hand.canTakeMore()) {
            for (Map.Entry<Card, Integer> entry : gs.market.getCardMap().entrySet()) {
                Card card = entry.getKey();
                // Camels are never taken one at a time, and card types with a zero count in the
                // market give no action.
                if (card != Card.camel && entry.getValue() > 0) {
                    actions.add(Action.newTakeSingleCardAction(card));
                }
            }
        }

        // Action: take all camels.
        if (gs.market.getCount(Card.camel) != 0) {
            // Taking camels takes all of them at once, so it is a single action, and it is offered
            // even when the hand cannot take more.
            actions.add(Action.newTakeCamelsAction());
        }

        // Action: sell card.
        for (Map.Entry<Card, Integer> entry : gs.hand.getCardMap().entrySet()) {
            Card card = entry.getKey();
            if (card != Card.camel) {
                int cardCount = entry.getValue();
                // Valuable cards may only be sold two or more at a time.
                int minCardCount = (card.isValuable()) ? Trader.MIN_VALUABLE_CARD_SELL : 1;
                // One action for each amount from the minimum up to the full count, e.g. 3 cloth
                // gives sell 1, 2 and 3; a single valuable card gives none.
                for (int c = minCardCount; c < cardCount + 1; c++) {
                    Action sellAction = Action.newSellCardsAction(card, c);
                    actions.add(sellAction);
                }
            }

        }

        // Actions are appended to whatever the collection already held.
        return actions;
    }
}
