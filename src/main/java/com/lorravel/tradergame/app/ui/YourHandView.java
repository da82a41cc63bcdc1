/*
 * Shows the local player's hand as seven card slots inside a layout inflated at construction,
 * chosen by the hand_layout attribute. The constructor wires every slot to one click listener,
 * which toggles that slot's selection and posts a selection-changed event on the default EventBus.
 * updateView fills slots from the game state in sorted order and dims the slots left over. The
 * selection helpers and the next-open-slot queries all read the same slot list, so they reflect
 * whatever the last updateView call placed there.
 */
package com.lorravel.tradergame.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorravel.jaipur.game.Card;
import com.lorravel.jaipur.game.GameState;
import com.lorravel.jaipur.game.util.CardUtil;
import com.lorravel.tradergame.app.R;
import com.lorravel.tradergame.app.bus.Notify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YourHandView extends FrameLayout implements HandView {
    static private final Logger logger = LoggerFactory.getLogger(YourHandView.class.getSimpleName());

    private static final Pattern LAYOUT_NAME_PATTERN = Pattern.compile(".*/(.*)\\.xml");
    /**
     * Slot order matches card_1 through card_7 and is the order in which sorted cards are laid
     * out.
     */
    final private List<CardView> cards = new ArrayList<>(7);
    final private TextView camels;
    final private TextView victoryPoints;
    final private View cardRootView;
    final private Map<Card, Drawable> cardDrawables;
    private Drawable empty;

    public YourHandView(Context context) {
        this(context, null);
    }

    public YourHandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YourHandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int id = getLayoutId(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout must contain the camels, trade_tokens and card_1 to card_7 ids, or
        // the lookups below return null.
        addView(inflater.inflate(id, null));
        empty = DrawablesCache.getEmptyCard(getContext());
        camels = (TextView) this.findViewById(R.id.camels);
        victoryPoints = (TextView) this.findViewById(R.id.trade_tokens);
        cards.add((CardView) this.findViewById(R.id.card_1));
        cards.add((CardView) this.findViewById(R.id.card_2));
        cards.add((CardView) this.findViewById(R.id.card_3));
        cards.add((CardView) this.findViewById(R.id.card_4));
        cards.add((CardView) this.findViewById(R.id.card_5));
        cards.add((CardView) this.findViewById(R.id.card_6));
        cards.add((CardView) this.findViewById(R.id.card_7));
        // Its position is the offset added to slot coordinates in getNextOpenCardSlotLocation.
        cardRootView = cards.get(0).getRootView();
        cardDrawables = DrawablesCache.loadCardDrawables(getContext());

        // One shared listener serves all seven slots; the clicked view is cast back to CardView to
        // know which slot toggled.
        View.OnClickListener cardViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View cardView) {
                ((CardView) cardView).toggleSelection();
                EventBus.getDefault().post(new Notify.HandCardSelectionChanged());
            }
        };
        for (CardView card : cards) {
            card.setOnClickListener(cardViewListener);
            card.setSelectDisplacement(0, 50);
        }

    }

    private int getLayoutId(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.HandView,
                0, 0);

        // The finally block recycles the TypedArray on every path, including the edit-mode return
        // and the thrown exception.
        try {
            // Fixed layout for the visual editor
            if(isInEditMode())
                return R.layout.hand_2;

            // The attribute holds a resource path rather than a bare name, so it is reduced to the
            // file name before the lookup.
            String layoutFullName = attributes.getString(R.styleable.HandView_hand_layout);
            if(layoutFullName == null) throw new IllegalStateException("Define layout via " +
                    "HandView_hand_layout parameter.");
            String layoutName = extractLayoutName(layoutFullName);
            return getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        } finally {
            attributes.recycle();
        }
    }

    @VisibleForTesting
    static String extractLayoutName(String layoutFullName) {
        Matcher matcher = LAYOUT_NAME_PATTERN.matcher(layoutFullName);
        return matcher.matches() ? matcher.group(1) : "";
    }

    @Override
    public void updateView(GameState gameState) {
        // Camels are dropped from the slots and shown only as a count; the rest must fit in the
        // seven slots, one card each.
        List<Card> allCards = CardUtil.removeCamels(
                gameState.hand.getCards());
        // Sorting puts cards of the same kind side by side.
        Collections.sort(allCards);
        int i;

        for (i = 0; i < allCards.size(); i++) {
            CardView card = cards.get(i);
            card.setImageDrawable(cardDrawables.get(allCards.get(i)));
            card.setCard(allCards.get(i));
            card.setAlpha(1.0f);
        }

        // Slots beyond the hand get the empty drawable, a null card and half opacity, so slots
        // from a larger earlier hand are cleared.
        for (i = allCards.size(); i < cards.size(); i++) {
            CardView card = cards.get(i);
            card.setImageDrawable(empty);
            card.setCard(null);
            card.setAlpha(0.5f);
        }

        camels.setText("C: " + String.valueOf(gameState.camels));
        victoryPoints.setText(String.valueOf(gameState.victoryPoints));
    }


    public void deselectAll() {
        for (CardView card : cards)
            card.deselectCard();
    }

    public void selectAllOfType(Card cardFilter) {
        for (CardView cardView : cards) {
            // Compares by reference, so each slot holding the given card is selected and every
            // other slot, empty ones included, is deselected.
            if (cardView.getCard() == cardFilter)
                cardView.selectCard();
            else
                cardView.deselectCard();
        }
    }


    public @Nonnull List<Card> getSelected() {
        return CardViewUtil.getSelected(cards);
    }

    @Override
    public @Nonnull Loc getTokenPileLocation() {
        return Loc.getLoc(victoryPoints);
    }

    // The next slot for the card to be added
    public Loc getNextOpenCardSlotLocation() {
        for (CardView card : cards) {
            if (card.isEmpty()) {
                // Uses the slot's right edge rather than its left, offset by the root view
                // position; returns null when no slot reports empty.
                return new Loc(
                        cardRootView.getX() + card.getRight(),
                        cardRootView.getY() + card.getTop());
            }
        }
        return null;
    }

    public float getNextOpenCardSlotRotation() {
        for (CardView card : cards) {
            if (card.isEmpty()) {
                return card.getRotation();
            }
        }
        // Returns zero rotation when every slot is filled.
        return 0f;
    }

    public CardView getNextOpenCardView() {
        for (CardView card : cards) {
            if (card.isEmpty()) {
                return card;
            }
        }
        return null;
    }


}
