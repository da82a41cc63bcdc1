/*
 * Shows the opponent's hand as face-down card images instead of a number. It inflates a layout
 * holding seven card views, and on each game state it shows as many of them as the opponent holds
 * and updates the camel and trade-token text. The trade-token text is also the screen point
 * reported for token animations.
 */
package com.lorravel.tradergame.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorravel.jaipur.game.GameState;
import com.lorravel.tradergame.app.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class OppHandViewSpread extends FrameLayout implements HandView {
    private final TextView camels;
    private final TextView victoryPoints;
    /**
     * Kept in display order from the middle outward, so showing the first n cards grows the fan
     * from its center.
     */
    private final List<ImageView> cards = new ArrayList<>(7);

    public OppHandViewSpread(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.hand_layout_opponent_spread_top, null));
        camels = (TextView) findViewById(R.id.camels);
        victoryPoints = (TextView) findViewById(R.id.trade_tokens);
        // Example: a hand of three shows opp_card_4, opp_card_3 and opp_card_5.
        cards.add((ImageView) findViewById(R.id.opp_card_4));
        cards.add((ImageView) findViewById(R.id.opp_card_3));
        cards.add((ImageView) findViewById(R.id.opp_card_5));
        cards.add((ImageView) findViewById(R.id.opp_card_2));
        cards.add((ImageView) findViewById(R.id.opp_card_6));
        cards.add((ImageView) findViewById(R.id.opp_card_1));
        cards.add((ImageView) findViewById(R.id.opp_card_7));
    }

    public OppHandViewSpread(Context context) {
        this(context, null);
    }

    public OppHandViewSpread(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void updateView(@Nonnull GameState gameState) {
        updateCards(gameState);
        camels.setText("C: " + String.valueOf(gameState.opponentCamels));
        victoryPoints.setText(String.valueOf(gameState.oppVictoryPoints));
    }

    private void updateCards(GameState gameState) {
        // The hand size must be between zero and seven, the number of card views; the second loop
        // hides the rest with INVISIBLE, so the layout keeps its spacing.
        int cardsToShow = gameState.opponentHandSize;
        int i;
        for (i = 0; i< cardsToShow; i++) {
            cards.get(i).setVisibility(VISIBLE);
        }
        for (i = cardsToShow; i < cards.size(); i++) {
            cards.get(i).setVisibility(INVISIBLE);
        }
    }

    @Override
    public Loc getTokenPileLocation() {
        return Loc.getLoc(victoryPoints);
    }
}
