package com.lorravel.jaipur.game.server;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.lorravel.jaipur.game.BonusToken;
import com.lorravel.jaipur.game.Card;

import java.util.List;
import java.util.Map;

/**
 * Token values a new game starts with.
 */
public class Rules {

    /**
     * Each good's token stack; the trader pays from the head, so highest first.
     */
    public static final Map<Card, List<Integer>> INITIAL_TRADER_TOKENS = ImmutableMap.<Card, List<Integer>>builder()
            .put(Card.diamond, ImmutableList.of(7, 7, 5, 5, 5))
            .put(Card.gold, ImmutableList.of(6, 6, 5, 5, 5))
            .put(Card.silver, ImmutableList.of(5, 5, 5, 5, 5))
            .put(Card.cloth, ImmutableList.of(5, 3, 3, 2, 2, 1, 1))
            .put(Card.spice, ImmutableList.of(5, 3, 3, 2, 2, 1, 1))
            .put(Card.leather, ImmutableList.of(4, 3, 2, 1, 1, 1, 1, 1, 1))
            .build();

    /**
     * The bonus pile for each token; GameStarter shuffles a copy of it for every game.
     */
    public static final Map<BonusToken, List<Integer>> INITIAL_BONUS_TOKENS = ImmutableMap.of(
            BonusToken.THREE, ImmutableList.of(3, 3, 2, 2, 2, 1, 1),
            BonusToken.FOUR, ImmutableList.of(6, 6, 5, 5, 4, 4),
            BonusToken.FIVE, ImmutableList.of(10, 10, 9, 8, 8));

    private Rules() {
        // constants only
    }
}
