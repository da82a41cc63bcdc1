/*
 * Holds a draw pile as a queue. The public constructor expands per-card counts into that many
 * copies, shuffles them and queues them, and draws then take cards from the front. Cloning copies
 * the queue in order, so a clone deals the same cards as the original.
 */
package com.lorravel.jaipur.game.server;

import com.lorravel.jaipur.game.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

public class Deck {

  private Queue<Card> cardsQueue;


  private Deck(Queue<Card> cards) {
    cardsQueue = new LinkedList<>(cards);
  }

  /**
   * For example, a map with two camels and one other card yields three cards in shuffled order.
   */
  public Deck(Map<Card, Integer> counts) {
    List<Card> list = new ArrayList<>();
    for (Card card : counts.keySet()) {
      for (int i = 0; i < counts.get(card); i++) {
        list.add(card);
      }
    }
    Collections.shuffle(list);
    cardsQueue = new LinkedList<>(list);
  }


  public int remainingSize() {
    return cardsQueue.size();
  }


  /**
   * Returns fewer than count cards, possibly none, when the pile runs short, rather than failing
   * on an empty deck.
   */
  public List<Card> next(int count) {
    int take = Math.min(count, remainingSize());
    List<Card> newCards = new ArrayList<>(take);
    for (int i = 0; i < take; i++) {
      newCards.add(cardsQueue.poll());
    }
    return newCards;
  }


  /**
   * Always returns exactly two non-camel cards whatever count is, and each camel it meets moves to
   * the back, so the loop needs at least two non-camel cards left in order to finish.
   */
  public List<Card> nextGoodOnly(int count) {
    List<Card> cards = new ArrayList<>(2);

    while (cards.size() < 2) {
      Card card = cardsQueue.poll();
      // camels drawn here go back to the bottom of the deck
      if (card == Card.camel) {
        cardsQueue.add(card);
        continue;
      }
      cards.add(card);
    }

    return cards;
  }

  public boolean isEmpty() {
    return cardsQueue.isEmpty();
  }


  @Override
  public Deck clone() {
    return new Deck(cardsQueue);
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Deck deck = (Deck) o;
    // Compares the remaining cards in draw order.
    return Objects.equals(cardsQueue, deck.cardsQueue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(cardsQueue);
  }
}
