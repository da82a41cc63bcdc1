/*
 * Image view that shows whose turn it is by switching between two bitmaps decoded once per
 * instance. update picks a side from the game state, and the set methods toggle only when the
 * shown side differs, with a flag tracking which one is up.
 */
package com.lorravel.tradergame.app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorravel.jaipur.game.GameState;
import com.lorravel.tradergame.app.R;

public class TurnTokenView extends ImageView {
    private final transient Drawable playerTurnDrawable;
    private final transient Drawable oppTurnDrawable;
    /**
     * Starts false with no drawable set by this class, so an opponent-turn update on a fresh view
     * changes nothing and any image from the layout stays.
     */
    private boolean playerTurnIsShown;

    {
        playerTurnDrawable = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.your_turn_indicator)
        );
        oppTurnDrawable = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.opp_turn_indicator_orange)
        );
    }

    public TurnTokenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TurnTokenView(Context context) {
        this(context, null);
    }

    public TurnTokenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void update(GameState gameState, GameState prevGameState) {
        if (gameState.isOwnTurn) {
            setPlayerTurn();
        } else {
            setOppTurn();
        }
    }

    public void setPlayerTurn() {
        if (!playerTurnIsShown) {
            toggleTurn();
        }
    }

    public void setOppTurn() {
        if (playerTurnIsShown) {
            toggleTurn();
        }
    }

    public void toggleTurn() {
        if (playerTurnIsShown) {
            setImageDrawable(oppTurnDrawable);
        } else {
            setImageDrawable(playerTurnDrawable);
        }
        playerTurnIsShown = !playerTurnIsShown;
    }
}
