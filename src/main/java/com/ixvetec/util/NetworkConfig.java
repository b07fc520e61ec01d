package com.ixvetec.util;

import android.content.Context;

import com.ixvetec.BrandConstants;

/**
 * The forum the app talks to: its URL and API key, stored by the Demo screen and put into
 * BrandConstants at start. A forum stored through Demo is a demo that expires DEMO_PERIOD_MILLIS
 * after it was stored.
 */
public class NetworkConfig {

    public static final long DEMO_PERIOD_MILLIS = 30L * 24 * 60 * 60 * 1000;
    public static final String FORUM_URL_KEY = "forum_url";
    public static final String FORUM_API_KEY_KEY = "forum_api_key";
    public static final String DEMO_STORED_AT_KEY = "demo_stored_at";
    private static final String SHIPPED_API_KEY = "YOUR_API_KEY";

    /**
     * Puts the stored forum, if any, into BrandConstants.
     */
    public static void apply(Context context) {
        String url = SharedPreferencesHelper.getStringPreference(context, FORUM_URL_KEY, null);
        String apiKey = SharedPreferencesHelper.getStringPreference(context, FORUM_API_KEY_KEY, null);
        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(apiKey)) {
            BrandConstants.BRAND_URL = url;
            BrandConstants.API_KEY = apiKey;
        }
    }

    public static void store(Context context, String url, String apiKey) {
        SharedPreferencesHelper.setPreference(context, FORUM_URL_KEY, url);
        SharedPreferencesHelper.setPreference(context, FORUM_API_KEY_KEY, apiKey);
        SharedPreferencesHelper.setPreference(context, DEMO_STORED_AT_KEY, System.currentTimeMillis());
        apply(context);
    }

    // apply() has put a stored forum's key in place of the shipped one at start
    public static boolean isMissingForumInfo(Context context) {
        return SHIPPED_API_KEY.equals(BrandConstants.API_KEY);
    }

    public static boolean isDemoExpired(Context context) {
        long storedAt = SharedPreferencesHelper.getLongPreference(context, DEMO_STORED_AT_KEY, 0);
        return storedAt != 0 && System.currentTimeMillis() - storedAt > DEMO_PERIOD_MILLIS;
    }
}
