/*
 * Collects the cards of every selected card view, in the collection's iteration order, and counts
 * selection by building that same list and taking its size.
 */
package com.lorravel.tradergame.app.ui;

import com.lorravel.jaipur.game.Card;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

public class CardViewUtil {
    private CardViewUtil() {
    }

    @Nonnull
    public static List<Card> getSelected(Collection<CardView> cardViews) {
        List<Card> cards = new ArrayList<>();
        for (CardView cardView : cardViews) {
            if (cardView.isCardSelected()) {
                cards.add(cardView.getCard());
            }
        }
        return cards;
    }

    @Nonnull
    public static int countSelected(Collection<CardView> cardViews) {
        // Builds the whole list only to size it, so an empty collection or no selected view gives
        // zero.
        return getSelected(cardViews).size();
    }
}
