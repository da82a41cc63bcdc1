/*
 * Holds a bounded set of cards in which each card occupies a numbered slot, kept ordered by slot
 * in a TreeSet. Adds put a card in the lowest free slot, and removals take the lowest-slot copy of
 * that card, so freed slots are reused first. The public take and add methods check counts and
 * capacity and throw InvalidActionException before changing anything, while the private helpers
 * throw IllegalStateException if their own checks fail. The factory methods give a plain hand for
 * the market and a camel-counting hand for players.
 */
package com.lorravel.jaipur.game;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.lorravel.jaipur.game.server.InvalidActionException;
import com.lorravel.jaipur.game.util.CardUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;

public class Hand implements Serializable {

  protected final int maxSize;
  /**
   * Ordered by MyCard.compareTo, which compares slots only, so iteration runs from slot 0 upward
   * and two entries with the same slot count as one element.
   */
  protected final Set<MyCard> cards;

  protected Hand(int maxSize) {
    this(maxSize, new TreeSet<>());
  }

  protected Hand(int maxSize, Set<MyCard> cards) {
    this.maxSize = maxSize;
    this.cards = cards;
  }

  /**
   * Player hands keep camels outside the slots, so maxSize limits only the other cards there.
   */
  public static Hand newPlayerHand(int maxSize) {
    return new HandWithCamelStack(maxSize);
  }

  public static Hand newMarket(int maxSize) {
    return new Hand(maxSize);
  }

  public Map<Card, Integer> getCardMap() {
    return CardUtil.count(cardList());
  }

  public List<Card> getCards() {
    return cardList();
  }

  /**
   * Returns the cards in slot order as an immutable list, and getCards hands it out directly, so
   * callers cannot change the hand through it.
   */
  private List<Card> cardList() {
    ImmutableList.Builder<Card> plainCards = ImmutableList.builder();
    for (MyCard card : cards)
      plainCards.add(card.card);
    return plainCards.build();
  }

  public int getCount(Card card) {
    int count = 0;
    for (MyCard myCard : cards) {
      if (myCard.card == card)
        count++;
    }
    return count;
  }


  /**
   * The full count is checked before anything is removed, so a rejected request leaves the hand
   * unchanged; each removal then frees the lowest slot that holds that card.
   */
  public void take(Card card, int count) throws InvalidActionException {
    int currentCount = getCount(card);
    if (currentCount < count)
      throw new InvalidActionException("Current card [" + card + "] amount [" + currentCount + "]" +
                                       " is lower than requested [" + count + "].");
    for (int i = 0; i < count; i++)
      takeFirst(card);
  }


  public final void take(Card card) throws InvalidActionException {
    take(card, 1);
  }


  /**
   * Each card is checked and removed separately, so if a later card is missing, the earlier ones
   * stay removed when the exception is thrown.
   */
  public final void take(List<Card> cards) throws InvalidActionException {
    for (Card card : cards)
      take(card, 1);
  }


  /**
   * Returns right after removing, so the loop never goes on iterating over the modified set.
   */
  private Card takeFirst(Card card) {
    for (MyCard myCard : this.cards) {
      if (myCard.card == card) {
        this.cards.remove(myCard);
        return myCard.card;
      }
    }
    throw new IllegalStateException("No such card.");
  }


  public boolean canTakeMore() {
    return size() < maxSize;
  }

  /**
   * For example, with maxSize 7 and 5 cards held, 2 more fit and 3 do not.
   */
  public boolean canTakeMore(int numberOfCards) {
    return size() + numberOfCards <= maxSize;
  }


  /**
   * Capacity is checked for the whole count first, so a rejected add changes nothing.
   */
  public void add(Card card, int count) throws InvalidActionException {
    if (size() + count > maxSize)
      throw new InvalidActionException("Exceeding maximum hand size [" + maxSize + "]. " +
                                       "Currently have [" + size() + "] cards and trying to add " +
                                       "[" + count + "] more.");
    for (int i = 0; i < count; i++)
      putInFirstSlot(card);
  }

  public final void add(Card card) throws InvalidActionException {
    add(card, 1);
  }

  /**
   * Adds one card at a time, each with its own capacity check, so a failure partway keeps the
   * cards already added.
   */
  public final void add(Collection<Card> newCards) throws InvalidActionException {
    for (Card card : newCards)
      add(card, 1);
  }


  private void putInFirstSlot(Card card) {
    // Guards each single placement, so no card gets a slot once the hand already holds maxSize
    // cards.
    if (size() >= maxSize)
      throw new IllegalStateException("Too many cards.");
    cards.add(new MyCard(card, getFirstOpenSlot()));
  }

  // Lowest slot index not taken by a card; cards are kept sorted by slot.
  @VisibleForTesting
  int getFirstOpenSlot() {
    // Walks the slots in ascending order and returns the first gap: with slots 0, 1 and 3 taken it
    // returns 2, with none taken it returns 0, and with 0, 1 and 2 taken it returns 3.
    int lastIndex = -1;
    for (MyCard card : cards) {
      int index = card.slot;
      if (index - lastIndex > 1)
        return lastIndex + 1;
      lastIndex = index;
    }
    if (lastIndex >= maxSize)
      throw new IllegalStateException("Hand is full.");
    return lastIndex + 1;
  }

  public List<Card> getExpensiveCards() {
    List<Card> list = new ArrayList<>();
    for (MyCard myCard : cards) {
      if (myCard.card.isValuable())
        list.add(myCard.card);
    }
    return list;
  }
  public List<Card> getCheapCards() {
    List<Card> list = new ArrayList<>();
    for (MyCard myCard : cards) {
      if (myCard.card.isCheap())
        list.add(myCard.card);
    }
    return list;
  }


  public int getNumberOfEmptyPlaces() {
    return maxSize - size();
  }

  @Override
  public String toString() {
    return "Hand{" +
           "maxSize=" + maxSize +
           ", cards=" + cards +
           '}';
  }



  public int size() {
      return cards.size();
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass means a plain Hand never equals a HandWithCamelStack, even when both hold
    // the same slots.
    if (o == null || getClass() != o.getClass())
      return false;
    Hand hand = (Hand) o;
    return maxSize == hand.maxSize &&
           Objects.equals(cards, hand.cards);
  }

  @Override
  public int hashCode() {
    return Objects.hash(maxSize, cards);
  }


  @Override
  public Hand clone() {
    // Copies the set into a new TreeSet, so later adds or takes on either hand leave the other
    // alone; the MyCard entries are shared, and their fields are final.
    return new Hand(maxSize, new TreeSet<>(cards));
  }



  /**
   * A non-static inner class, so its constructor can read the enclosing hand's maxSize to bound
   * the slot.
   */
  protected class MyCard implements Comparable<MyCard>, Serializable {
    private final Card card;
    private final int slot;

    private MyCard(@Nonnull Card card, int slot) {
      this.card = Objects.requireNonNull(card);
      // checkPositionIndex accepts 0 through maxSize inclusive and throws
      // IndexOutOfBoundsException for any other value.
      this.slot = Preconditions.checkPositionIndex(slot, maxSize);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MyCard myCard = (MyCard) o;
      return slot == myCard.slot &&
             card == myCard.card;
    }

    @Override
    public int hashCode() {
      return Objects.hash(card, slot);
    }

    @Override
    public int compareTo(@Nonnull MyCard other) {
      // Slots lie between 0 and maxSize, so this subtraction cannot overflow.
      return slot - other.slot;
    }

    @Override
    public String toString() {
      return "MyCard{" +
             "" + card +
             "@" + slot +
             '}';
    }
  }

}
