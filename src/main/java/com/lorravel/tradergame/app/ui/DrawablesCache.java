/*
 * Loads card, token and empty-card drawables from app resources once per process and keeps them in
 * static fields, so later calls reuse the same Drawable objects whatever context they pass. The
 * card and token lookups are filled lazily on the first call, using that caller's context. Each
 * call then returns a map of its own, but the values in it are the shared drawables.
 */
package com.lorravel.tradergame.app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.lorravel.jaipur.game.Card;
import com.lorravel.tradergame.app.R;

import java.util.EnumMap;
import java.util.Map;

public final class DrawablesCache {

    /**
     * Emptiness is the only loaded flag: once any entry exists, the map is never reloaded.
     */
    private static final Map<Card, Drawable> cachedCardDrawables = new EnumMap<>(Card.class);
    private static final Map<Card, Drawable> cachedTokenDrawables = new EnumMap<>(Card.class);
    private static Drawable emptyCard;

    /**
     * Returns a map of loaded in-memory card drawables.
     *
     * Not to be confused with {@link DrawablesCache#loadCardDrawables(android.content.Context)}.
     *
     * @return the map of drawables used for cards.
     */
    public static Map<Card, Drawable> loadCardDrawables(Context context, Map<Card, Drawable> cardDrawables) {
        // The card map holds seven entries including camel; the caller's map keeps any other keys
        // it had, and matching keys are overwritten.
        if (cachedCardDrawables.isEmpty()) {
            cachedCardDrawables.put(Card.cloth, ContextCompat.getDrawable(context, R.drawable.cloth));
            cachedCardDrawables.put(Card.leather, ContextCompat.getDrawable(context, R.drawable.leather));
            cachedCardDrawables.put(Card.spice, ContextCompat.getDrawable(context, R.drawable.spice));
            cachedCardDrawables.put(Card.silver, ContextCompat.getDrawable(context, R.drawable.silver));
            cachedCardDrawables.put(Card.gold, ContextCompat.getDrawable(context, R.drawable.gold));
            cachedCardDrawables.put(Card.diamond, ContextCompat.getDrawable(context, R.drawable.diamond));
            cachedCardDrawables.put(Card.camel, ContextCompat.getDrawable(context, R.drawable.camel));
        }

        cardDrawables.putAll(cachedCardDrawables);
        return cardDrawables;
    }

    /**
     * Returns a new instance of a map of loaded in-memory card drawables.
     *
     * @return the map of drawables used for cards.
     */
    public static Map<Card, Drawable> loadCardDrawables(Context context) {
        // Passes a fresh EnumMap, so the returned map is not shared with the cache or with any
        // earlier caller.
        return loadCardDrawables(context, new EnumMap<Card, Drawable>(Card.class));
    }

    public static Drawable getEmptyCard(Context context) {
        if (emptyCard == null) {
            emptyCard = ContextCompat.getDrawable(context, R.drawable.empty_card);
        }
        return emptyCard;
    }

    public static Map<Card, Drawable> loadTokenDrawables(Context context) {
        // No camel entry is loaded here, so looking up a camel in the returned map yields null.
        if (cachedTokenDrawables.isEmpty()) {
            cachedTokenDrawables.put(Card.cloth, ContextCompat.getDrawable(context, R.drawable.token_cloth));
            cachedTokenDrawables.put(Card.leather, ContextCompat.getDrawable(context, R.drawable.token_leather));
            cachedTokenDrawables.put(Card.spice, ContextCompat.getDrawable(context, R.drawable.token_spice));
            cachedTokenDrawables.put(Card.silver, ContextCompat.getDrawable(context, R.drawable.token_silver));
            cachedTokenDrawables.put(Card.gold, ContextCompat.getDrawable(context, R.drawable.token_gold));
            cachedTokenDrawables.put(Card.diamond, ContextCompat.getDrawable(context, R.drawable.token_diamond));
        }

        // Copying keeps callers from changing the cached map, though the drawables inside are the
        // same instances.
        return new EnumMap<>(cachedTokenDrawables);
    }
}
