/*
 * Builds a regional store search link from the device's country, which is taken from the SIM or
 * the mobile network and falls back to "us".
 */
package com.lorravel.tradergame.app;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;

public class AmazonReference {
    // maps ISO 3166 country codes to Amazon domain suffixes
    private static final Map<String, String> COUNTRY_CODES = new ImmutableMap.Builder<String, String>().put("us", "com")
            .put("gb", "co.uk").put("au", "com.au").put("br", "com.br").put("ca", "ca").put("cn", "cn").put("fr", "fr")
            .put("de", "de").put("in", "in").put("it", "it").put("jp", "co.jp").put("mx", "com.mx").put("nl", "nl")
            .put("es", "es").build();

    public static String getAmazonLink(Context context) {
        String countryCode = getUserCountry(context);

        // Countries missing from the map use the "com" domain.
        return "https://www.amazon." + (COUNTRY_CODES.containsKey(countryCode) ? COUNTRY_CODES.get(countryCode) : "com")
                + "/s?field-keywords=jaipur";
    }

    /**
     * Tries the SIM country first, then the network country unless the phone is CDMA; any code not
     * exactly two characters long is ignored.
     */
    static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                // Lowercasing under Locale.US matches the map's keys whatever the device locale.
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            // fall back to the default country
        }
        // Reached when neither code qualifies or any lookup throws.
        return "us";
    }
}
