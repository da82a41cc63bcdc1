/*
 * Drives the trade-token piles and selling. onCreate binds the six sell groups from the root view
 * and gives each a click listener. update takes the new and previous game state, shows the tokens
 * the trader still holds and flies each newly taken token to the hand that took it. onCreate must
 * run before update or any tap.
 */
package com.lorravel.tradergame.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorravel.jaipur.game.Action;
import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.util.CardUtil;
import com.lorravel.tradergame.app.GameActivity;
import com.lorravel.tradergame.app.R;
import com.lorravel.tradergame.app.util.Task;
import com.lorravel.tradergame.app.util.Utils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Trader {
    private static final Logger logger = LoggerFactory.getLogger(Utils.getTagFor(Trader.class));
    private GameActivity gameActivity;
    private YourHandView yourHand;
    private HandView oppHand;

    /**
     * One view group per good; each child is a token view, so the child count is the most tokens
     * shown for that good.
     */
    private Map<Card, ViewGroup> tokenGroups = new EnumMap<>(Card.class);
    /**
     * The group tapped last, shared by every listener; it decides whether a tap selects or
     * confirms.
     */
    private View lastSelectedSellView = null;
    /**
     * View tag key marking a token that has already been animated away, so repeated updates do not
     * start its animation again.
     */
    private static final int TAKEN = 675895647;

    public void onCreate(GameActivity gameActivity,
                         View rootView,
                         YourHandView yourHand, HandView oppHand) {
        this.gameActivity = gameActivity;
        this.yourHand = yourHand;
        this.oppHand = oppHand;

        tokenGroups.put(Card.spice, (ViewGroup) rootView.findViewById(R.id.button_sell_spice));
        tokenGroups.put(Card.cloth, (ViewGroup) rootView.findViewById(R.id.button_sell_cloth));
        tokenGroups.put(Card.leather, (ViewGroup) rootView.findViewById(R.id.button_sell_leather));
        tokenGroups.put(Card.silver, (ViewGroup) rootView.findViewById(R.id.button_sell_silver));
        tokenGroups.put(Card.gold, (ViewGroup) rootView.findViewById(R.id.button_sell_gold));
        tokenGroups.put(Card.diamond, (ViewGroup) rootView.findViewById(R.id.button_sell_diamond));

        for (Map.Entry<Card, ViewGroup> tokenGroupEntry : tokenGroups.entrySet()) {
            ViewGroup tokenGroup = tokenGroupEntry.getValue();
            tokenGroup.setOnClickListener(new TraderListener(tokenGroupEntry.getKey()));
        }
    }

    public void update(GameState gameState,
                       GameState prevGameState) {
        for (Card tokenType : tokenGroups.keySet()) {
            update(tokenType, gameState, prevGameState);
        }
    }

    private void update(Card card,
                        GameState gameState,
                        GameState prevGameState) {
        // Children past the trader's remaining token count are the taken ones; the loop below
        // shows only as many as exist, so a count above the child count is capped.
        int tokensLeft = gameState.trader.getTokensFor(card).size();

        ViewGroup tokenGroup = tokenGroups.get(card);
        int i;
        for (i = 0; i < tokensLeft && i < tokenGroup.getChildCount(); i++) {
            tokenGroup.getChildAt(i).setVisibility(View.VISIBLE);
        }

        Loc pileLoc;
        // The previous state tells who just moved: if it was the opponent's turn, taken tokens go
        // to the opponent's pile, and with no previous state they go to your pile.
        if (prevGameState != null && !prevGameState.isOwnTurn) {
            pileLoc = oppHand.getTokenPileLocation();
        }  else {
            pileLoc = yourHand.getTokenPileLocation();
        }

        for (i = tokensLeft; i < tokenGroup.getChildCount(); i++) {
            // animate its fall away
            View token = tokenGroup.getChildAt(i);
            // setTag(TAKEN, true) boxes to Boolean.TRUE, so this identity check matches tokens
            // already sent off.
            if (token.getTag(TAKEN) != Boolean.TRUE) {
                animateMoveToTokenPile(token, pileLoc);
            }
        }
    }

    private void animateMoveToTokenPile(View token, Loc tokenPile) {
        token.setTag(TAKEN, true);
        Loc tokenLoc = Loc.getLoc(token);
        // getX is parent-relative while both locations are on screen, so adding the screen gap to
        // getX gives the parent-relative target: a token at screen x 500 with getX 20 and a pile
        // at 100 goes to x -380, moving 400 pixels left onto the pile.
        token.animate()
                .x(tokenPile.x - tokenLoc.x + token.getX())
                .y(tokenPile.y - tokenLoc.y + token.getY())
                .setDuration(300)
                .scaleX(0.9f)
                .scaleY(0.9f)
                .withEndAction(Task.setVisibility(token, View.INVISIBLE))
                .start();
    }

    private class TraderListener implements View.OnClickListener {
        private final Card card;

        public TraderListener(Card card) {
            this.card = card;
        }

        @Override
        public void onClick(View view) {
            // A tap on a different group only selects its cards; a second tap on the same group
            // confirms. A sale forgets the group, so the next tap there selects again.
            boolean firstTap = view != lastSelectedSellView;
            lastSelectedSellView = view;

            if (firstTap) {
                yourHand.selectAllOfType(card);
            } else {
                // user tapped the same group again -> confirm
                List<Card> selectedCards = yourHand.getSelected();
                // A unique count of one means one good, so the first card gives the type and the
                // list size gives how many to sell.
                if (CardUtil.getUniqueCountOf(selectedCards) == 1) {
                    gameActivity.sendAction(Action.newSellCardsAction(selectedCards.get(0), selectedCards.size()));
                    yourHand.deselectAll();
                    lastSelectedSellView = null;
                } else if (selectedCards.size() == 0) {
                    // In both failure cases the remembered group stays set, so the next tap on it
                    // tries to confirm again.
                    Toast.makeText(gameActivity, "Select which cards to sell.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(gameActivity, "Can only sell single type of cards.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
