/*
 * Keeps a queue of point tokens for each card type and pays out from the front of that queue when
 * cards are sold. The constructor copies each token collection in its iteration order, so the
 * first element is the first token paid. The remaining-token queries and isGameOver read the same
 * queues that sell drains, and camels have no stack.
 */
package com.lorravel.jaipur.game;

import com.google.common.collect.ImmutableList;
import com.lorravel.jaipur.game.server.InvalidActionException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import javax.annotation.Nonnull;

public class Trader implements Serializable {
  /**
   * A valuable card type must be sold at least two at a time, and a count of exactly 2 passes the
   * check.
   */
  public static final int MIN_VALUABLE_CARD_SELL = 2;


  private final Map<Card, LinkedList<Integer>> tokens = new EnumMap<>(Card.class);


  public Trader(@Nonnull Map<Card, ? extends Collection<Integer>> initialTokens) {
    for (Card card : initialTokens.keySet()) {
      tokens.put(card, new LinkedList<>(initialTokens.get(card)));
    }
  }


  /**
   * Pays the next count tokens: with tokens [5, 5, 5, 3], selling 3 returns 15 and leaves [3]. If
   * the stack runs out first, the extra cards earn nothing, and an empty stack returns 0.
   */
  public int sell(@Nonnull Card card, int count) throws InvalidActionException {
    if (card == Card.camel)
      throw new InvalidActionException("Can't sell camel cards.");
    if (Card.isValuable(card) && count < MIN_VALUABLE_CARD_SELL)
      throw new InvalidActionException("Have to sell more than [" + MIN_VALUABLE_CARD_SELL + "] " +
                                       "valuable cards.");

    Queue<Integer> remainingTokens = tokens.get(card);
    int points = 0;
    for (int i = 0; i < count && !remainingTokens.isEmpty(); i++) {
      points += remainingTokens.remove();
    }
    return points;
  }



  @Nonnull
  public Map<Card, Integer> getRemainingTokenCounts() {
    Map<Card, Integer> map = new EnumMap<>(Card.class);
    for (Map.Entry<Card, ? extends Queue<Integer>> entry : tokens.entrySet())
      map.put(entry.getKey(), entry.getValue().size());
    return map;
  }

  public int getRemainingTokenCountFor(Card card) {
    return (card == Card.camel ? 0 : tokens.get(card).size());
  }

  @Nonnull
  public List<Integer> getTokensFor(@Nonnull Card card) {
    // Returns an immutable snapshot in payout order, so later sales do not change it.
    return (card == Card.camel ? Collections.emptyList() : ImmutableList.copyOf(tokens.get(card)));
  }



  // The game ends once three token stacks are exhausted.
  public boolean isGameOver() {
    // Counts empty stacks among the card types given to the constructor; any three exhausted
    // stacks end the game.
    int emptyStackCount = 0;
    for (Queue<Integer> stack : tokens.values()) {
      if (stack.isEmpty())
        emptyStackCount++;
    }
    return emptyStackCount >= 3;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Trader)) return false;
    Trader trader = (Trader) o;
    return Objects.equals(tokens, trader.tokens);
  }

  @Override
  public int hashCode() {
    return Objects.hash(tokens);
  }

  @Override
  public String toString() {
    return "Trader{" +
           "tokens=" + tokens +
           '}';
  }

  @Override
  public Trader clone() {
    // The constructor copies every queue, so the clone's tokens drain separately from this
    // trader's.
    return new Trader(this.tokens);
  }

}
