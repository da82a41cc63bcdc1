/*
 * Immutable description of one player move: an ActionType plus card-count maps for cards given and
 * taken. The factory methods build instances through the private constructor, which checks that
 * the maps fit the type. Take-camels, single-card takes and sells are shared instances cached in
 * static fields, while trades are built fresh on each call. Equality compares type and both maps,
 * so cached, freshly built or deserialized actions compare by content.
 */
package com.lorravel.jaipur.game;

import com.google.common.collect.ArrayTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Table;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class Action implements Serializable {
    private static final long serialVersionUID = -7425582011416481199L;

    private static final Action TAKE_CAMELS_ACTION = new Action(ActionType.takeCamels, null, null);
    /**
     * Caches one take-single-card action per card type and is filled lazily by
     * newTakeSingleCardAction.
     */
    private static final HashMap<Card, Action> takeActions = new HashMap<>(6, 1);
    /**
     * Fixed grid of sell actions: rows are the six non-camel cards and columns the amounts 1 to 7;
     * empty cells are filled on first request.
     */
    private static final Table<Card, Integer, Action> sellActions = ArrayTable.create(Card.cardsWithoutCamel, ImmutableList.of(1, 2, 3, 4, 5, 6, 7));

    public final ActionType playerAction;
    private final Map<Card, Integer> give;
    private final Map<Card, Integer> take;

    /**
     * Transient, so a deserialized copy recomputes it; 0 marks a hash that is not yet computed.
     */
    private transient int hash = 0;

    private Action(@Nonnull ActionType action, Map<Card, Integer> give, Map<Card, Integer> take) {
        this.playerAction = Objects.requireNonNull(action);
        this.give = give;
        this.take = take;

        // Shape rules per type: take-camels carries empty or null maps, takeCards exactly one card
        // with count 1, and sellCards exactly one given card type with any count; trades are not
        // checked. A violation throws IllegalStateException.
        switch (action) {
            case takeCamels:
                assertEmpty(give);
                assertEmpty(take);
                break;
            case takeCards:
                assertEmpty(give);
                if (take.size() != 1)
                    throw new IllegalStateException();
                if (take.values().iterator().next().intValue() != 1)
                    throw new IllegalStateException();
                break;
            case sellCards:
                assertEmpty(take);
                if (give.size() != 1)
                    throw new IllegalStateException();
                break;
            case tradeCards:
                break;
        }
    }

    private void assertEmpty(Map m) {
        if (m != null && !m.isEmpty()) {
            throw new IllegalStateException();
        }
    }

    /**
     * ArrayTable.get yields null for an empty cell, and put rejects a camel or an amount outside 1
     * to 7 with IllegalArgumentException, so e.g. selling 8 leather throws.
     */
    public static Action newSellCardsAction(@Nonnull Card card, int amount) {

        Action action = sellActions.get(card, amount);
        if (action == null) {
            action = new Action(ActionType.sellCards, Collections.singletonMap(Objects.requireNonNull(card), amount), Collections.emptyMap());
            sellActions.put(card, amount, action);
            action = sellActions.get(card, amount);
        }

        return action;
    }

    private static Action newTakeCardsAction(@Nonnull Card card, int amount) {
        return new Action(ActionType.takeCards, Collections.emptyMap(), Collections.singletonMap(Objects.requireNonNull(card), amount));
    }

    /**
     * Creates the action on first use and afterwards returns the cached one, so two calls with
     * gold give the same object.
     */
    public static Action newTakeSingleCardAction(@Nonnull Card card) {
        if (!takeActions.containsKey(card)) {
            takeActions.put(card, newTakeCardsAction(card, 1));
        }
        return takeActions.get(card);
    }

    /**
     * Counts each list into an EnumMap, e.g. give [leather, leather] and take [gold, silver]
     * become {leather=2} and {silver=1, gold=1}.
     */
    public static Action newTradeCardsAction(@Nonnull List<Card> give, @Nonnull List<Card> take) {
        Map<Card, Integer> giveMap = addToMap(new EnumMap<>(Card.class), Objects.requireNonNull(give));
        Map<Card, Integer> takeMap = addToMap(new EnumMap<>(Card.class), Objects.requireNonNull(take));
        return new Action(ActionType.tradeCards, giveMap, takeMap);
    }

    /**
     * Stores the given maps as they are, without copying them.
     */
    public static Action newTradeCardsAction(@Nonnull Map<Card, Integer> give, @Nonnull Map<Card, Integer> take) {
        return new Action(ActionType.tradeCards, Objects.requireNonNull(give), Objects.requireNonNull(take));
    }

    public static Action newTakeCamelsAction() {
        return TAKE_CAMELS_ACTION;
    }

    /**
     * Adds one to each card's count, starting from any count the map already holds, and returns
     * the same map.
     */
    static Map<Card, Integer> addToMap(Map<Card, Integer> map, List<Card> list) {
        for (Card c : list) {
            int count = 0;
            if (map.containsKey(c)) {
                count = map.get(c);
            }
            map.put(c, count + 1);
        }
        return map;
    }

    @Nonnull
    public Map<Card, Integer> getGive() {
        return give;
    }

    @Nonnull
    public Map<Card, Integer> getTake() {
        return take;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Action action = (Action) o;

        // Differing hash codes reject unequal actions before the maps are compared.
        if (hashCode() != action.hashCode()) return false;
        if (playerAction != action.playerAction) return false;
        if (give != null ? !give.equals(action.give) : action.give != null) return false;
        return !(take != null ? !take.equals(action.take) : action.take != null);

    }

    @Override
    public int hashCode() {
        if (hash == 0) {  //not threadsafe
            hash = Objects.hash(playerAction, give, take);
        }
        return hash;
    }

    @Override
    public String toString() {
        switch (playerAction) {
            case takeCamels:
                return "CamelsAction{" +
                        '}';
            // Only the card is shown because the constructor forces a takeCards count of 1.
            case takeCards: {
                Map.Entry<Card, Integer> entry = take.entrySet().iterator().next();
                return "TakeAction{" +
                        "card=" + entry.getKey() +
                        '}';
            }
            case sellCards: {
                Map.Entry<Card, Integer> entry = give.entrySet().iterator().next();
                return "SellAction{" +
                        "card=" + entry.getKey() + " x " + entry.getValue() +
                        '}';
            }
            default:
                return "Action{" +
                        "playerAction=" + playerAction +
                        ", give=" + give +
                        ", take=" + take +
                        '}';
        }
    }

    public enum ActionType {
        sellCards,
        takeCards,
        tradeCards,
        takeCamels;

    }

}
