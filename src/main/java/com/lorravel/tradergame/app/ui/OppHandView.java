/*
 * Shows the opponent's hand as plain numbers: it inflates a layout into itself, keeps its three
 * text views and rewrites them from each game state it is given. The trade-token text also serves
 * as the screen point that Trader animates taken tokens toward after an opponent's turn.
 */
package com.lorravel.tradergame.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorravel.jaipur.game.GameState;
import com.lorravel.tradergame.app.R;

public class OppHandView extends FrameLayout implements HandView {
    private final TextView cards;
    private final TextView camels;
    private final TextView victoryPoints;

    public OppHandView(Context context) {
        this(context, null);
    }

    public OppHandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OppHandView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The child views are found by id only after this inflated layout is added, so the lookups
        // below depend on this order.
        addView(inflater.inflate(R.layout.hand_layout_opponent_top, null));
        cards = (TextView) findViewById(R.id.cards);
        camels = (TextView) findViewById(R.id.camels);
        victoryPoints = (TextView) findViewById(R.id.trade_tokens);
    }

    @Override
    public void updateView(GameState gameState) {
        cards.setText(String.valueOf(gameState.opponentHandSize));
        camels.setText("C: " + String.valueOf(gameState.opponentCamels));
        victoryPoints.setText(String.valueOf(gameState.oppVictoryPoints));
    }

    @Override
    public Loc getTokenPileLocation() {
        // Screen coordinates, to match Trader's screen-based animation math.
        return Loc.getLoc(victoryPoints);
    }
}
