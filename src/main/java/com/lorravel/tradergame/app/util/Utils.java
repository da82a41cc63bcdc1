/*
 * Static helpers for log tags, reading typed values from shared preferences, checking
 * connectivity, mapping turn-based match participant ids to player numbers, and converting JSON
 * text to and from UTF-8 bytes.
 */
package com.lorravel.tradergame.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.common.base.Charsets;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
    private final static Logger logger = LoggerFactory.getLogger(getTagFor(Utils.class));

    public static String getTagFor(Class clazz) {
        // For example, Utils gives the tag "jaipur.Utils".
        return "jaipur." + clazz.getSimpleName();
    }

    public static String getTagFor(Object obj) {
        return getTagFor(obj.getClass());
    }

    public static int getPreferenceInt(Context context, int key_res, int defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(key_res);
        return getPreferenceInt(pref, key, defaultValue);
    }

    /**
     * The value is stored as a string, so it is read as text and parsed; when the key is absent
     * the default round-trips through its own string form.
     */
    public static int getPreferenceInt(SharedPreferences pref, String key, int defaultValue) {
        String notParsedValue = pref.getString(key, String.valueOf(defaultValue));
        try {
            // Reassigning the parameter means a parse failure leaves the caller's default
            // untouched; a stored "abc" logs and returns the default.
            defaultValue = Integer.parseInt(notParsedValue);
        } catch (NumberFormatException e) {
            logger.debug("Failed to parse [" + notParsedValue +
                    "] to integer. Returning default value of [" + defaultValue + "].");
        }
        return defaultValue;
    }

    public static double getPreferenceDouble(SharedPreferences pref, Context context, int key_res, double defaultValue) {
        String key = context.getString(key_res);
        // Same read-as-text and parse approach as getPreferenceInt, falling back to the default on
        // a parse failure.
        String notParsedValue = pref.getString(key, String.valueOf(defaultValue));
        try {
            defaultValue = Double.parseDouble(notParsedValue);
        } catch (NumberFormatException e) {
            logger.debug("Failed to parse [" + notParsedValue +
                    "] to double. Returning default value of [" + defaultValue + "].");
        }
        return defaultValue;
    }

    public static double getPreferenceDouble(Context context, int key_res, double defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return getPreferenceDouble(pref, context, key_res, defaultValue);
    }

    public static boolean getPreferenceBool(Context context, int key_res, boolean defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(key_res);
        // Unlike the int and double readers, this reads a real boolean value rather than parsing a
        // string.
        return pref.getBoolean(key, defaultValue);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports connected only if there is an active network and it is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static int getLocalPlayerId(@Nonnull GoogleApiClient apiClient, @Nonnull TurnBasedMatch match) {
        String playerId = Games.Players.getCurrentPlayerId(apiClient);
        String myParticipantId = match.getParticipantId(playerId);
        logger.debug("Local participant id [" + myParticipantId+"].");
        // Expects the participant id to carry the number after an underscore, matching
        // toParticipantId; "p_2" yields 2.
        return Integer.parseInt(myParticipantId.split("_")[1]);
    }

    public static String toParticipantId(int playerId) {
        return "p_" + playerId;
    }

    public static byte[] serialize(String json) {
        return json.getBytes(Charsets.UTF_8);
    }

    /**
     * Reverses serialize with the same UTF-8 charset; a null array gives a null string instead of
     * throwing.
     */
    public static String deserialize(byte[] byteArray) {
        String gameStateAsJson;
        if (byteArray == null) {
            logger.debug("Empty array---possible bug.");
            gameStateAsJson = null;
        } else {
            gameStateAsJson = new String(byteArray, Charsets.UTF_8);
        }
        return gameStateAsJson;
    }
}
