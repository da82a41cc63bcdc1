/*
 * Drives FullGameState through its moves and checks each result against hand-worked counts. Most
 * tests build their state with game(), which starts from GameStarter and then overwrites both
 * hands, the market, the deck and the bonus piles, so only the trader tokens, scores and turn come
 * from a real deal; the first test instead checks GameStarter's own deal over twenty games.
 * assertRefused relies on game() being deterministic and on FullGameState comparing by value,
 * because after every refused move it compares the state with a freshly built one.
 */
package com.lorravel.jaipur.game.server;

import static com.lorravel.jaipur.game.Card.camel;
import static com.lorravel.jaipur.game.Card.cloth;
import static com.lorravel.jaipur.game.Card.diamond;
import static com.lorravel.jaipur.game.Card.gold;
import static com.lorravel.jaipur.game.Card.leather;
import static com.lorravel.jaipur.game.Card.silver;
import static com.lorravel.jaipur.game.Card.spice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.BonusToken;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.Hand;
import com.lorravel.jaipur.game.Trader;
import com.lorravel.jaipur.game.util.ActionUtil;
import com.lorravel.jaipur.game.util.CardUtil;
import com.lorravel.jaipur.net.message.EndGameNotify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The engine's jobs through FullGameState as GameStarter builds it: the deal, each move, the
 * refused moves, the end of a round, a player's view and the moves ActionUtil offers.
 */
public class FullGameStateTest {

    /**
     * Arrays.asList gives a fixed-size list, so these lists are only read or copied by the tests.
     */
    private static List<Card> cards(Card... cards) {
        return Arrays.asList(cards);
    }

    /**
     * A new game with player 1 to move, holding hand1, player 2 holding a leather and a camel, the
     * given market, a deck of spice only and the bonus piles in Rules order; equal arguments give
     * equal states.
     */
    private static FullGameState game(List<Card> hand1, List<Card> market, int deckSize)
            throws InvalidActionException {
        // Starting from a real new game keeps the trader, scores and turn as GameStarter sets
        // them; every shuffled part is replaced below.
        FullGameState state = GameStarter.createNewGameState();
        state.player1.hand = Hand.newPlayerHand(7);
        state.player1.hand.add(hand1);
        state.player2.hand = Hand.newPlayerHand(7);
        state.player2.hand.add(cards(leather, camel));
        state.market = Hand.newMarket(5);
        state.market.add(market);
        // A deck of spice only makes every refill predictable: each card drawn into the market is
        // a spice.
        state.deck = new Deck(Collections.singletonMap(spice, deckSize));
        state.bonusTokens = new EnumMap<>(BonusToken.class);
        // Copies of the Rules piles in their listed, unshuffled order, so two calls give equal
        // states and the pile heads are known, e.g. THREE pays 3 first.
        for (BonusToken token : BonusToken.values())
            state.bonusTokens.put(token, new ArrayList<>(Rules.INITIAL_BONUS_TOKENS.get(token)));
        return state;
    }

    /**
     * A sorted copy, so a shuffled pile can be compared with the Rules list regardless of order.
     */
    private static List<Integer> sorted(List<Integer> values) {
        List<Integer> copy = new ArrayList<>(values);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void newGameDealsFiveCardsEachAMarketOfTwoGoodsAndThreeCamelsAndRulesTokens() {
        // Expected count of every card across the deck, both hands and the market after a deal;
        // the counts total 55.
        Map<Card, Integer> allCards = new EnumMap<>(Card.class);
        allCards.put(silver, 6);
        allCards.put(gold, 6);
        allCards.put(diamond, 6);
        allCards.put(cloth, 8);
        allCards.put(spice, 8);
        allCards.put(leather, 10);
        allCards.put(camel, 8 + 3); // the deck's camels and the market's three
        Set<List<Integer>> fourPileOrders = new HashSet<>();
        // Twenty deals give the shuffle check below many chances to see two different FOUR orders;
        // a single deal could not show shuffling.
        for (int i = 0; i < 20; i++) {
            FullGameState state = GameStarter.createNewGameState();
            assertEquals(5, state.player1.hand.getCards().size());
            assertEquals(5, state.player2.hand.getCards().size());
            assertEquals(5, state.market.size());
            assertEquals(3, state.market.getCount(camel));
            // Five cards to each player and five to the market take 15 of the 55, leaving 40.
            assertEquals(40, state.deck.remainingSize());
            // The clone is drained instead of the real deck; asking for 52 returns the 40 that
            // remain, as the total count below confirms.
            List<Card> dealt = new ArrayList<>(state.deck.clone().next(52));
            dealt.addAll(state.player1.hand.getCards());
            dealt.addAll(state.player2.hand.getCards());
            dealt.addAll(state.market.getCards());
            assertEquals(allCards, CardUtil.count(dealt));
            for (Card card : Card.cardsWithoutCamel)
                assertEquals(Rules.INITIAL_TRADER_TOKENS.get(card), state.trader.getTokensFor(card));
            for (BonusToken token : BonusToken.values())
                assertEquals(sorted(Rules.INITIAL_BONUS_TOKENS.get(token)), sorted(state.bonusTokens.get(token)));
            // A list's equals and hashCode depend on order, so each distinct FOUR order adds one
            // entry.
            fourPileOrders.add(state.bonusTokens.get(BonusToken.FOUR));
            assertEquals(1, state.playerIdForThisTurn);
            // A fresh deal has no winner yet.
            assertNull(state.checkForWin());
        }
        assertTrue("bonus piles are shuffled", fourPileOrders.size() > 1);
    }

    @Test
    public void takingOneCardOrAllCamelsRefillsTheMarketFromTheDeckAndPassesTheTurn() throws Exception {
        // The market holds gold, silver and three camels; the ten spices in the deck refill every
        // gap.
        FullGameState state = game(cards(leather), cards(gold, silver, camel, camel, camel), 10);

        // Taking the gold leaves one gap, filled by one spice: the deck goes from 10 to 9 and the
        // turn id from 1 to 2.
        state.applyAction(1, Action.newTakeSingleCardAction(gold));
        assertEquals(CardUtil.count(cards(leather, gold)), CardUtil.count(state.player1.hand.getCards()));
        assertEquals(CardUtil.count(cards(silver, spice, camel, camel, camel)), state.market.getCardMap());
        assertEquals(9, state.deck.remainingSize());
        assertEquals(2, state.playerIdForThisTurn);
        assertEquals(2, state.getTurnId());

        // Player 2 had one camel and takes three, giving 4; size stays 1 for the leather, so
        // camels are not counted in it. Three spices refill the market, leaving 9 − 3 = 6 in the
        // deck.
        state.applyAction(2, Action.newTakeCamelsAction());
        assertEquals(4, state.player2.hand.getCount(camel));
        assertEquals(1, state.player2.hand.size());
        assertEquals(CardUtil.count(cards(silver, spice, spice, spice, spice)), state.market.getCardMap());
        assertEquals(6, state.deck.remainingSize());
        assertEquals(1, state.playerIdForThisTurn);
    }

    @Test
    public void tradeSwapsCardsAndCamelsWithTheMarket() throws Exception {
        FullGameState state = game(cards(leather, leather, cloth, camel, camel), cards(gold, silver, diamond, camel, spice), 10);

        // Player 1 gives leather and a camel for gold and silver; the market keeps five cards, so
        // nothing is drawn and the deck stays at 10.
        state.applyAction(1, Action.newTradeCardsAction(cards(leather, camel), cards(gold, silver)));

        assertEquals(CardUtil.count(cards(leather, cloth, gold, silver, camel)), state.player1.hand.getCardMap());
        assertEquals(CardUtil.count(cards(leather, camel, camel, diamond, spice)), state.market.getCardMap());
        assertEquals(10, state.deck.remainingSize());
        assertEquals(2, state.playerIdForThisTurn);
    }

    @Test
    public void sellPaysTheTradersTokensAndOneBonusForThreeOrMoreCards() throws Exception {
        FullGameState state = game(cards(cloth, cloth, cloth, gold, gold), cards(camel, camel, camel, spice, spice), 10);
        // A two-token THREE pile makes the paid bonus visible: three cloth pay 5, 3 and 3 from the
        // cloth stack plus the 2 at the pile's head, 13 in all, leaving [1].
        state.bonusTokens.put(BonusToken.THREE, new ArrayList<>(Arrays.asList(2, 1)));

        state.applyAction(1, Action.newSellCardsAction(cloth, 3));
        assertEquals(5 + 3 + 3 + 2, state.player1.victoryPoints);
        assertEquals(Arrays.asList(1), state.bonusTokens.get(BonusToken.THREE));
        assertEquals(Arrays.asList(2, 2, 1, 1), state.trader.getTokensFor(cloth));
        // One leather pays 4, the head of the leather stack, and draws no bonus.
        state.applyAction(2, Action.newSellCardsAction(leather, 1));
        assertEquals(4, state.player2.victoryPoints);
        // Two golds add 6 + 6 to 13 for 25; a two-card sale draws no bonus, so THREE still holds
        // [1].
        state.applyAction(1, Action.newSellCardsAction(gold, 2));
        assertEquals(13 + 6 + 6, state.player1.victoryPoints);
        assertEquals(CardUtil.count(cards()), CardUtil.count(state.player1.hand.getCards()));
        assertEquals(Arrays.asList(1), state.bonusTokens.get(BonusToken.THREE));

        // Player 2's view shows its own 4 points and the opponent's 25.
        GameState view = state.getGameStateViewForPlayer(2);
        assertEquals(25, view.oppVictoryPoints);
        assertEquals(4, view.victoryPoints);
    }

    /**
     * Arguments alternate player id and Action. Every move is tried on the same state, and each
     * refusal is followed by a comparison with a fresh game, so a move that changed anything
     * before throwing is caught.
     */
    private static void assertRefused(List<Card> hand1, List<Card> market, Object... playersAndActions)
            throws InvalidActionException {
        FullGameState state = game(hand1, market, 10);
        for (int i = 0; i < playersAndActions.length; i += 2) {
            Action action = (Action) playersAndActions[i + 1];
            try {
                state.applyAction((Integer) playersAndActions[i], action);
                fail("accepted " + action);
            } catch (InvalidActionException expected) {
                assertEquals("state changed by " + action, game(hand1, market, 10), state);
            }
        }
    }

    @Test
    public void illegalMovesAreRefusedAndLeaveTheStateAsItWas() throws Exception {
        // Six goods and two camels in hand; the moves tried are selling out of turn, taking a
        // camel singly, taking a card the market lacks, taking camels from a market with none,
        // trading up to eight goods, a one-card trade, uneven counts, leather on both sides,
        // giving diamonds not held, taking two golds from a market with one, selling one gold and
        // selling four cloth out of three.
        assertRefused(cards(diamond, gold, cloth, cloth, cloth, leather, camel, camel),
                cards(silver, spice, gold, leather, leather),
                2, Action.newSellCardsAction(leather, 1),
                1, Action.newTakeSingleCardAction(camel),
                1, Action.newTakeSingleCardAction(diamond),
                1, Action.newTakeCamelsAction(),
                // the hand overflows after camels and market cards have already moved
                1, Action.newTradeCardsAction(cards(camel, camel), cards(silver, spice)),
                1, Action.newTradeCardsAction(cards(cloth), cards(silver)),
                1, Action.newTradeCardsAction(cards(cloth, cloth), cards(silver)),
                1, Action.newTradeCardsAction(cards(leather, cloth), cards(leather, gold)),
                1, Action.newTradeCardsAction(cards(diamond, diamond), cards(silver, spice)),
                1, Action.newTradeCardsAction(cards(cloth, cloth), cards(gold, gold)),
                1, Action.newSellCardsAction(gold, 1),
                1, Action.newSellCardsAction(cloth, 4));
        // Seven goods in hand: taking a spice would make eight, and trading cloth for the market's
        // camels is also refused.
        assertRefused(cards(diamond, gold, cloth, cloth, cloth, leather, leather),
                cards(silver, spice, gold, camel, camel),
                1, Action.newTakeSingleCardAction(spice),
                1, Action.newTradeCardsAction(cards(cloth, cloth), cards(camel, camel)));
    }

    @Test
    public void emptyDeckEndsTheRoundWithTheCamelBonusAndTheWinnerCountedOnce() throws Exception {
        // The deck holds one card, so the single refill after taking the gold empties it. Player 2
        // holds the only camel, so the camel bonus of 5 is theirs and decides the round 0 to 5,
        // with player 1's goods unsold.
        FullGameState state = game(cards(cloth), cards(gold, silver, camel, spice, spice), 1);
        assertNull(state.checkForWin());

        state.applyAction(1, Action.newTakeSingleCardAction(gold));
        // Calling checkForWin a second time must not add the bonus or the victory again.
        for (int i = 0; i < 2; i++) {
            assertEquals(Integer.valueOf(2), state.checkForWin());
            assertEquals(0, state.player1.victoryPoints);
            assertEquals(5, state.player2.victoryPoints);
            assertEquals(1, state.player2.victories);
            assertEquals(0, state.player1.victories);
        }
        assertTrue(state.isGameOver());
        // Seen by player 1, so the loser's own points are the 0 and the opponent's are the 5.
        EndGameNotify notify = state.getEndGameNotifyFor(1);
        assertEquals(2, notify.lastWinnerId);
        assertFalse(notify.currentPlayerWon);
        assertEquals(1, notify.playerTwoVictories);
        assertEquals(0, notify.yourVictoryPoints);
        assertEquals(5, notify.oppVictoryPoints);
        assertFalse(state.getGameStateViewForPlayer(2).gameRunning);
        try {
            state.applyAction(2, Action.newSellCardsAction(leather, 1));
            fail("a move after the end was accepted");
        } catch (InvalidActionException expected) {
            // The refused sale leaves player 2's leather in hand.
            assertEquals(1, state.player2.hand.getCount(leather));
        }
    }

    @Test
    public void threeEmptyTokenStacksEndTheRoundAndEqualCamelsGiveNoBonus() throws Exception {
        // Diamond and gold stacks are empty and silver has a single token, so selling two silvers
        // pays only 5 and empties a third stack. Each player holds one camel, so no camel bonus is
        // given and the score stays 5 to 0.
        FullGameState state = game(cards(silver, silver, camel), cards(gold, spice, camel, spice, spice), 10);
        // An EnumMap copy of the Rules stacks lets three goods change while the rest keep their
        // Rules values.
        Map<Card, List<Integer>> tokens = new EnumMap<>(Rules.INITIAL_TRADER_TOKENS);
        tokens.put(diamond, Collections.<Integer>emptyList());
        tokens.put(gold, Collections.<Integer>emptyList());
        tokens.put(silver, Arrays.asList(5));
        state.trader = new Trader(tokens);
        assertNull(state.checkForWin());

        state.applyAction(1, Action.newSellCardsAction(silver, 2));
        assertEquals(Integer.valueOf(1), state.checkForWin());
        assertEquals(5, state.player1.victoryPoints);
        assertEquals(0, state.player2.victoryPoints);
        assertEquals(1, state.player1.victories);
    }

    @Test
    public void viewShowsOwnHandAndOnlySizeAndCamelsOfTheOpponents() throws Exception {
        // Player 1 holds three goods and two camels; player 2 holds one leather and one camel.
        FullGameState state = game(cards(gold, gold, cloth, camel, camel), cards(silver, spice, camel, camel, camel), 10);

        GameState view1 = state.getGameStateViewForPlayer(1);
        GameState view2 = state.getGameStateViewForPlayer(2);
        // Each player's view carries that player's own hand unchanged.
        assertEquals(state.player1.hand, view1.hand);
        assertEquals(state.player2.hand, view2.hand);
        assertEquals(state.market, view2.market);
        assertEquals(3, view2.opponentHandSize);
        assertEquals(2, view2.opponentCamels);
        assertEquals(1, view1.opponentHandSize);
        assertEquals(1, view1.opponentCamels);
        assertTrue(view1.isOwnTurn);
        assertFalse(view2.isOwnTurn);
        // cardRemaining is the deck count, the ten spices.
        assertEquals(10, view2.cardRemaining);
        // The bonus piles are shown only as sizes: 7, 6 and 5 tokens, as in the Rules lists.
        Map<BonusToken, Integer> pileSizes = new EnumMap<>(BonusToken.class);
        pileSizes.put(BonusToken.THREE, 7);
        pileSizes.put(BonusToken.FOUR, 6);
        pileSizes.put(BonusToken.FIVE, 5);
        assertEquals(pileSizes, view2.bonusTokens);
    }

    @Test
    public void possibleActionsAreEveryLegalTakeAndSellAndEachIsAccepted() throws Exception {
        // Six goods leave room for one take. The expected set holds no single gold or single
        // silver sale and no trades.
        List<Card> hand = cards(cloth, cloth, cloth, gold, silver, silver, camel, camel);
        List<Card> market = cards(gold, leather, camel, camel, spice);
        List<Action> actions = ActionUtil.getPossibleActions(game(hand, market, 10).getGameStateViewForPlayer(1));
        assertEquals(new HashSet<>(Arrays.asList(
                Action.newTakeSingleCardAction(gold),
                Action.newTakeSingleCardAction(leather),
                Action.newTakeSingleCardAction(spice),
                Action.newTakeCamelsAction(),
                Action.newSellCardsAction(cloth, 1),
                Action.newSellCardsAction(cloth, 2),
                Action.newSellCardsAction(cloth, 3),
                Action.newSellCardsAction(silver, 2))), new HashSet<>(actions));
        // Eight entries against a set of eight means no action is listed twice.
        assertEquals(8, actions.size());
        // Each action is applied to its own fresh game, so any offered move that the engine
        // refuses fails the test.
        for (Action action : actions)
            game(hand, market, 10).applyAction(1, action);

        // Seven goods leave no room for a single card, but taking camels is still offered because
        // camels don't fill the hand.
        List<Card> fullHand = cards(cloth, cloth, cloth, gold, silver, silver, diamond);
        assertEquals(new HashSet<>(Arrays.asList(
                Action.newTakeCamelsAction(),
                Action.newSellCardsAction(cloth, 1),
                Action.newSellCardsAction(cloth, 2),
                Action.newSellCardsAction(cloth, 3),
                Action.newSellCardsAction(silver, 2))),
                ActionUtil.getPossibleActionsSet(game(fullHand, market, 10).getGameStateViewForPlayer(1)));
    }
}
