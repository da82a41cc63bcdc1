/*
 * Plays GameActivity by tapping views alone, reading hands, market, camels, points and turn from
 * the views' cards and texts. playTurn records those numbers, picks one move in a fixed order of
 * preference and taps it. It then uses waitFor until the turn counter has risen by two, for its
 * own move and the bot's answer, or the next screen has started, and checks the move's effect.
 * done keeps the moves made, which limits the trade and the toast check to one each and lets tests
 * see that every kind was reached.
 */
package com.lorravel.tradergame.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorravel.jaipur.game.Card;
import com.lorravel.tradergame.app.ui.CardView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game screen by taps alone, reading all it needs from the views, and checks the
 * effect of each move once the bot has answered.
 */
class GameDriver {
    /**
     * UNEQUAL_TRADE_TOAST uses no turn; it marks that the refused-trade check has run.
     */
    enum Move { CAMELS, TRADE, TAKE, SELL, UNEQUAL_TRADE_TOAST }

    /**
     * There are five market slots and seven hand slots.
     */
    static final int[] MARKET = {R.id.m_card_1, R.id.m_card_2, R.id.m_card_3, R.id.m_card_4,
            R.id.m_card_5};
    static final int[] HAND = {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5,
            R.id.card_6, R.id.card_7};

    final GameActivity game;
    final Set<Move> done = EnumSet.noneOf(Move.class);

    GameDriver(GameActivity game) {
        this.game = game;
    }

    CardView view(int id) {
        return (CardView) game.findViewById(id);
    }

    /**
     * With kind null, the camels flag chooses: true keeps only camels, false keeps every other
     * good. With a kind given, the flag is ignored. Empty slots are skipped.
     */
    List<CardView> cards(int[] ids, Card kind, boolean camels) {
        List<CardView> found = new ArrayList<>();
        for (int id : ids) {
            Card card = view(id).getCard();
            if (card != null && (kind == null ? (card == Card.camel) == camels : card == kind)) {
                found.add(view(id));
            }
        }
        return found;
    }

    int number(int handId, int textId) {
        String text = ((TextView) game.findViewById(handId).findViewById(textId)).getText().toString();
        // Strips the prefixes "C: " and "Turn: ", so "Turn: 3" gives 3. Any other prefix makes
        // parseInt throw.
        return Integer.parseInt(text.replace("C: ", "").replace("Turn: ", ""));
    }

    int camels() {
        return number(R.id.your_hand, R.id.camels);
    }

    int points() {
        return number(R.id.your_hand, R.id.trade_tokens);
    }

    int turn() {
        return number(R.id.root_view, R.id.helper_view_3);
    }

    boolean ended() {
        // The game has ended once it has started another screen. peek leaves the intent in place
        // so follow can still take it.
        return shadowOf(game).peekNextStartedActivity() != null;
    }

    ViewGroup bag(Card kind) {
        // The sell bag's id name is built from the card's toString.
        int id = game.getResources().getIdentifier("button_sell_" + kind, "id", game.getPackageName());
        return (ViewGroup) game.findViewById(id);
    }

    int tokensShown(Card kind) {
        int shown = 0;
        for (int i = 0; i < bag(kind).getChildCount(); i++) {
            if (bag(kind).getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }

    /** The largest group of one good that may be sold, or null. */
    Card sellable() {
        // Valuable goods need at least two cards and others one. The strict comparison keeps the
        // earlier kind in Card.values order on a tie.
        Card best = null;
        for (Card kind : Card.values()) {
            int count = cards(HAND, kind, false).size();
            if (kind != Card.camel && count >= (kind.isValuable() ? 2 : 1)
                    && (best == null || count > cards(HAND, best, false).size())) {
                best = kind;
            }
        }
        return best;
    }

    /** Makes one move on the player's turn and checks its effect after the bot's answer. */
    void playTurn() {
        int turn = turn();
        int camels = camels();
        int handGoods = cards(HAND, null, false).size();
        List<CardView> marketGoods = cards(MARKET, null, false);
        int marketCamels = cards(MARKET, null, true).size();
        View tradeButton = game.findViewById(R.id.market_trade_button);
        Card sell = sellable();
        int tokensBefore = sell == null ? 0 : tokensShown(sell);
        int pointsBefore = points();
        Move move;
        // Two market goods against three hand goods must be refused with a toast. Tapping the same
        // five cards again deselects them, so the turn is still free.
        if (!done.contains(Move.UNEQUAL_TRADE_TOAST) && marketGoods.size() >= 2 && handGoods >= 3) {
            List<CardView> tapped = new ArrayList<>(marketGoods.subList(0, 2));
            tapped.addAll(cards(HAND, null, false).subList(0, 3));
            for (CardView card : tapped) card.performClick();
            assertEquals(View.VISIBLE, tradeButton.getVisibility());
            tradeButton.performClick();
            assertEquals("Trade equal number of cards.", ShadowToast.getTextOfLatestToast());
            for (CardView card : tapped) card.performClick();
            done.add(Move.UNEQUAL_TRADE_TOAST);
        }
        // Two goods for two camels; a hand of at most 5 stays within 7 after the two goods are
        // added.
        if (!done.contains(Move.TRADE) && marketGoods.size() >= 2 && camels >= 2 && handGoods <= 5) {
            move = Move.TRADE;
            marketGoods.get(0).performClick();
            marketGoods.get(1).performClick();
            assertEquals("Trade with 2 camels", ((TextView) tradeButton).getText().toString());
            tradeButton.performClick();
        } else if (marketCamels > 0) {
            move = Move.CAMELS;
            cards(MARKET, null, true).get(0).performClick();
        } else if (sell != null && (handGoods >= 4 || !done.contains(Move.SELL))) {
            move = Move.SELL;
            bag(sell).performClick();
            assertEquals(cards(HAND, sell, false).size(), selected());
            bag(sell).performClick();
        } else if (handGoods < 7) {
            move = Move.TAKE;
            // Tapping the same market card twice takes it. The branch requires fewer than 7 goods
            // in hand.
            marketGoods.get(0).performClick();
            marketGoods.get(0).performClick();
        } else {
            throw new AssertionError("no move");
        }
        // Two turns pass: the player's move and the bot's answer.
        AppTestBase.waitFor(() -> turn() >= turn + 2 || ended());
        done.add(move);
        switch (move) {
            case TRADE:
                assertEquals(camels - 2, camels());
                assertEquals(handGoods + 2, cards(HAND, null, false).size());
                break;
            case CAMELS:
                assertEquals(camels + marketCamels, camels());
                break;
            case SELL:
                // When that good's token pile was already empty, a sale is not expected to add
                // points, so nothing is checked.
                if (tokensBefore > 0) {
                    assertTrue(points() > pointsBefore);
                    assertTrue(tokensShown(sell) < tokensBefore);
                }
                break;
            case TAKE:
                assertEquals(handGoods + 1, cards(HAND, null, false).size());
                break;
            default:
        }
    }

    /**
     * Counts hand slots whose card is selected.
     */
    int selected() {
        int count = 0;
        for (int id : HAND) {
            if (view(id).isCardSelected()) count++;
        }
        return count;
    }
}
