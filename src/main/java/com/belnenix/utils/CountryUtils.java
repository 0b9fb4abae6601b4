package com.belnenix.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Countries by ISO region key ("US"): display name and phone code.
 */
public class CountryUtils {
    private static final String PREFERENCES_NAME = "country";
    private static final String KEY_COUNTRY = "country_key";
    private static final String FALLBACK_KEY = "US";

    private static final String[] COUNTRIES = {
            "AT:43", "AU:61", "BE:32", "BR:55", "CA:1", "CH:41", "CN:86", "DE:49", "DK:45", "ES:34",
            "FI:358", "FR:33", "GB:44", "HK:852", "IE:353", "IN:91", "IT:39", "JP:81", "KR:82",
            "LU:352", "MX:52", "NL:31", "NO:47", "NZ:64", "PL:48", "PT:351", "SE:46", "SG:65",
            "TW:886", "US:1"
    };
    private static final Map<String, String> PHONE_CODES = new HashMap<>();

    static {
        for (String country : COUNTRIES) {
            String[] parts = country.split(":");
            PHONE_CODES.put(parts[0], parts[1]);
        }
    }

    /**
     * Every key of the table.
     */
    public static String[] getCountryKeys() {
        return PHONE_CODES.keySet().toArray(new String[0]);
    }

    /**
     * The key stored for the user, or "".
     */
    public static String getCountryKey(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_COUNTRY, "");
    }

    /**
     * The region of the current locale when it is in the table, otherwise US.
     */
    public static String getCountryDefault(Context context) {
        String region = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return PHONE_CODES.containsKey(region) ? region : FALLBACK_KEY;
    }

    public static String getCountryTitle(String key) {
        return new Locale("", key).getDisplayCountry();
    }

    /**
     * Phone code without "+", e.g. "86"; "" for a key not in the table.
     */
    public static String getCountryNum(String key) {
        String code = PHONE_CODES.get(key);
        return code == null ? "" : code;
    }
}
