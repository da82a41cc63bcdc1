/*
 * Keeps a player's camels in a plain counter instead of slots: getCount, take and add send the
 * camel card to that counter and every other card to the inherited slotted set. Because camels
 * never enter the set, size, canTakeMore and getNumberOfEmptyPlaces ignore them, and adding camels
 * has no limit. Equality, hashing, toString and clone all include the counter along with the
 * inherited state.
 */
package com.lorravel.jaipur.game;

import com.google.common.collect.ImmutableList;
import com.lorravel.jaipur.game.server.InvalidActionException;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

// Camels are counted separately and do not occupy hand slots.
public class HandWithCamelStack extends Hand {

  private int camelCount = 0;

  /**
   * Package-private; Hand.newPlayerHand is the shown way to create one.
   */
  HandWithCamelStack(int maxSize) {
    super(maxSize);
  }

  /**
   * Used by clone to carry the camel count over together with the copied set.
   */
  private HandWithCamelStack(int maxSize, Set<MyCard> cards, int camelCount) {
    super(maxSize, cards);
    this.camelCount = camelCount;
  }

  @Override
  public Map<Card, Integer> getCardMap() {
    Map<Card, Integer> cardMap = super.getCardMap();
    cardMap.put(Card.camel, camelCount);
    return cardMap;
  }

  @Override
  public List<Card> getCards() {
    // Slotted cards come first in slot order, then one camel for each counted camel, so two goods
    // and 2 camels give [good, good, camel, camel].
    ImmutableList.Builder<Card> listBuilder = ImmutableList.<Card>builder()
        .addAll(super.getCards());

    for (int i = 0; i < camelCount; i++)
      listBuilder.add(Card.camel);

    return listBuilder.build();
  }


  @Override
  public int getCount(Card card) {
    return (card == Card.camel ? camelCount : super.getCount(card));
  }


  @Override
  public void take(Card card, int count) throws InvalidActionException {
    if (card == Card.camel)
      takeCamels(count);
    else
      super.take(card, count);
  }

  /**
   * Unlike the slotted path, asking for too many camels throws IllegalStateException instead of
   * InvalidActionException, and nothing is subtracted in that case.
   */
  private void takeCamels(int countToTake) {
    if (countToTake > camelCount)
      throw new IllegalStateException("Trying to take more camels than Hand has.");
    camelCount -= countToTake;
  }


  @Override
  public void add(Card card, int count) throws InvalidActionException {
    if (card == Card.camel)
      addCamels(count);
    else
      super.add(card, count);
  }

  /**
   * No maxSize check, because camels do not take up slots.
   */
  private void addCamels(int countToAdd) {
    camelCount += countToAdd;
  }

  @Override
  public String toString() {
    return "HandWithCamelStack{" +
           "maxSize=" + maxSize +
           ", cards=" + cards +
           ", camels=" + camelCount +
           '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o))
      return false;
    HandWithCamelStack that = (HandWithCamelStack) o;
    return camelCount == that.camelCount;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), camelCount);
  }

  @Override
  public HandWithCamelStack clone() {
    return new HandWithCamelStack(maxSize, new TreeSet<>(cards), camelCount);
  }

}
