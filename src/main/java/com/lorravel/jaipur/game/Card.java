/*
 * Card types: camel plus six goods, split into valuable (diamond, gold, silver) and cheap
 * (leather, cloth, spice); camel belongs to neither group.
 */
package com.lorravel.jaipur.game;

import com.google.common.collect.ImmutableList;

import java.util.List;

public enum Card {
    camel,
    leather,
    cloth,
    spice,
    silver,
    gold,
    diamond;

    /**
     * Its order fixes the row keys of the sell-action table in Action.
     */
    public static final List<Card> cardsWithoutCamel = ImmutableList.of(diamond, gold, silver, leather, cloth, spice);

    public static boolean isValuable(Card card) {
        return card.isValuable();
    }

    public boolean isValuable() {
        return this == diamond || this == gold || this == silver;
    }

    public static boolean isCheap(Card card) {
        return card.isCheap();
    }

    public boolean isCheap() {
        return this == leather || this == cloth || this == spice;
    }

    /**
     * Each call to expensiveCards or cheapCards returns these same arrays.
     */
    private static final Card[] expensive = new Card[]{diamond, gold, silver};
    private static final Card[] cheap = new Card[]{cloth, spice, leather};

    public static Card[] expensiveCards() {
        return expensive;
    }

    public static Card[] cheapCards() {
        return cheap;
    }
}
