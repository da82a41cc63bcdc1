package com.lorravel.jaipur.game.util;

import com.lorravel.jaipur.game.Card;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A utility class which can be useful while analising on {@link Card}s.
 */
public class CardUtil {
    /**
     * Private constructor.
     *
     * Make this class non instantiable.
     */
    private CardUtil() {}

    /**
     * Count how many different card there is in a given collection.
     * E.g. {@code Card.camel, Card.leather, Card.leather} would give a
     * result of 2.
     *
     * @param cards a collection of {@link Card} objects.
     * @return the count of unique cards.
     */
    public static int getUniqueCountOf(@Nonnull Collection<Card> cards) {
        return getUnique(cards).size();
    }

    /**
     * This method filters non-unique cards from the given input collection.
     *
     * @param cards input collection on which we perform filtering.
     * @return a set with filtered cards.
     */
    public static Set<Card> getUnique(@Nonnull Collection<Card> cards) {
        // Copying into a new set leaves the caller's collection unchanged; a null collection fails
        // here with NullPointerException.
        Set<Card> uniqueCards = new HashSet<>(Objects.requireNonNull(cards));
        // Nulls are dropped so they never count as a card type, e.g. {leather, null, leather}
        // gives one card.
        if (uniqueCards.contains(null))
            uniqueCards.remove(null);
        return uniqueCards;
    }

    /**
     * Counts the number of each type of cards in a given collection.
     *
     * @param collection a collection that we want to count.
     * @return a map with counts of each type of card.
     */
    public static Map<Card, Integer> count(Collection<Card> collection) {
        // EnumMap keeps keys in Card declaration order and rejects a null key, so a null card in
        // the input throws.
        final Map<Card, Integer> counter = new EnumMap<>(Card.class);
        for (Card card : collection) {
            // Only types that occur get an entry; absent types are missing rather than mapped to
            // 0.
            if (counter.containsKey(card)) {
                counter.put(card, counter.get(card) + 1);
            } else {
                counter.put(card, 1);
            }
        }
        return counter;
    }
    /**
     * Filters only one type of cards from the given collection.
     *
     * @param cardToFilterOut card type that you wish to filter out.
     * @param cards input collection from which we filter.
     *
     * @return filtered list with filtered cards.
     */
    public static List<Card>
    filterCardType(Card cardToFilterOut, Collection<Card> cards) {
        // Sized to the input, since at most every card is kept.
        List<Card> filtered =  new ArrayList<>(cards.size());
        for (Card card : cards) {
            // Every occurrence of the type is removed and the order of the rest is kept.
            if (card != cardToFilterOut)
                filtered.add(card);
        }

        return filtered;
    }

    /**
     * Removes camels from a given collection of {@link Card}s.
     *
     * @param cards collection from which we filter.
     *
     * @return filtered list with filtered cards.
     */
    public static List<Card>
    removeCamels(Collection<Card> cards) {
        return filterCardType(Card.camel, cards);
    }
}
