package com.lorravel.tradergame.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorravel.jaipur.game.Card;

/**
 * Image of one card slot. A slot without a card is empty and cannot be selected; a selected card
 * stands moved by the select displacement.
 */
public class CardView extends ImageView {
    private Card card;
    private boolean selected;
    private int selectDx;
    private int selectDy;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Card getCard() {
        return card;
    }

    /**
     * A null card empties the slot, which also drops its selection.
     */
    public void setCard(Card card) {
        this.card = card;
        if (card == null) {
            deselectCard();
        }
    }

    public boolean isEmpty() {
        return card == null;
    }

    public boolean isCardSelected() {
        return selected;
    }

    public void selectCard() {
        if (!isEmpty()) {
            selected = true;
            updateDisplacement();
        }
    }

    public void deselectCard() {
        selected = false;
        updateDisplacement();
    }

    public void toggleSelection() {
        if (selected) {
            deselectCard();
        } else {
            selectCard();
        }
    }

    /**
     * Offset in pixels by which a selected card is moved from its place.
     */
    public void setSelectDisplacement(int dx, int dy) {
        selectDx = dx;
        selectDy = dy;
        updateDisplacement();
    }

    private void updateDisplacement() {
        setTranslationX(selected ? selectDx : 0);
        setTranslationY(selected ? selectDy : 0);
    }
}
