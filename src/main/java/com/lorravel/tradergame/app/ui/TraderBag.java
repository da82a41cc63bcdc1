/*
 * Lays out a pile of identical trade tokens for one good, with the type and count read from XML
 * attributes. The constructor parses both attributes and loads that good's token drawable from
 * DrawablesCache. It then centers one base token and stacks the remaining tokens aligned to it,
 * each nudged by a random offset so the pile looks loose.
 */
package com.lorravel.tradergame.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorravel.jaipur.game.Card;
import com.lorravel.tradergame.app.R;
import com.lorravel.tradergame.app.util.Utils;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders an overlapping pile of trade tokens.
 */
public class TraderBag extends RelativeLayout {
    private static final Logger logger = LoggerFactory.getLogger(Utils.getTagFor(TraderBag.class));

    /**
     * Shared across instances, so the offsets differ on each inflation.
     */
    private static final Random random = new Random();

    private final Card type;
    private final int initialTokenCount;
    private Drawable tokenDrawable;

    public TraderBag(Context context) {
        this(context, null);
    }

    public TraderBag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TraderBag(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TraderBag(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Reads from the layout attributes only, with no default style attribute or resource.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TraderBag, 0, 0
        );

        // Both parsers throw on bad input; the finally block still recycles the array before the
        // exception leaves the constructor.
        try {
            type = parseTokenType(a);
            initialTokenCount = parseTokenCount(a);
        } finally {
            // release the TypedArray
            a.recycle();
        }

        logger.debug("Initialize TraderBag with {} {} tokens.", initialTokenCount, type);

        // Token drawables are shared instances, so every token in every bag of this good draws the
        // same Drawable object.
        tokenDrawable = DrawablesCache.loadTokenDrawables(getContext()).get(type);

        // add base token view
        ImageView tokenView = new ImageView(getContext());
        tokenView.setImageDrawable(tokenDrawable);
        // The fixed id lets the other tokens name the base in their alignment rules; each bag is a
        // separate parent, so several bags can reuse this id.
        tokenView.setId(1);

        RelativeLayout.LayoutParams tokenViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tokenViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(tokenView, tokenViewLayoutParams);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // add various positioned views
        for (int i = 1; i < initialTokenCount; i++) {
            ImageView token = new ImageView(getContext());
            token.setImageDrawable(tokenDrawable);

            RelativeLayout.LayoutParams tokenLayout = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tokenLayout.addRule(RelativeLayout.ALIGN_START, tokenView.getId());
            tokenLayout.addRule(RelativeLayout.ALIGN_TOP, tokenView.getId());

            // nextInt(25) gives 0 to 24, so each offset is -12 to 12 dp; for example 3 gives -9
            // dp, which at a density of 2 becomes -18 pixels after the int cast.
            int topMargin = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    random.nextInt(25) - 12,
                    metrics);
            int startMargin = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    random.nextInt(25) - 12,
                    metrics);

            tokenLayout.setMargins(startMargin, topMargin, 0, 0);
            // setMargins sets the left margin, and the start margin is set as well so the offset
            // also applies in right-to-left layouts.
            tokenLayout.setMarginStart(startMargin);

            // Index -1 appends, so later tokens draw on top of earlier ones.
            addView(token, -1, tokenLayout);
        }
    }

    private static Card parseTokenType(TypedArray a) {
        Card type;
        // Token type values 1..6 map to goods, and anything else, including a missing value read
        // as -1, throws.
        final int tt = a.getInt(R.styleable.TraderBag_token_type, -1);
        switch (tt) {
            case 1:
                type = Card.leather;
                break;
            case 2:
                type = Card.cloth;
                break;
            case 3:
                type = Card.spice;
                break;
            case 4:
                type = Card.silver;
                break;
            case 5:
                type = Card.gold;
                break;
            case 6:
                type = Card.diamond;
                break;
            default:
                throw new IllegalStateException("Passed unsupported token type.");
        }
        return type;
    }

    private static int parseTokenCount(TypedArray a) {
        int initialTokenCount;
        initialTokenCount = a.getInt(R.styleable.TraderBag_token_count, -1);
        // A missing attribute reads as -1 and throws; zero is accepted.
        if (initialTokenCount < 0) throw new IllegalStateException("Passed negative token count.");
        return initialTokenCount;
    }
}
