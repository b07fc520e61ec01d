/*
 * Wraps the default shared preferences of the given context: typed getters return the stored value
 * or the caller's default, and each setter writes one key and commits at once. Every call looks
 * the preferences up again, so no instance is cached here.
 */
package com.ixvetec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class SharedPreferencesHelper {

    private static final String PRIVACY_CONSENT_KEY = "privacy_consent";

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        return get(context).getLong(key, defaultValue);
    }

    /**
     * 1 accepted, -1 not asked (EU status 2), 0 nothing stored.
     */
    public static int getPrivacyConsent(Context context) {
        // Read with getInt, so this key must be written through the int overload of setPreference.
        return get(context).getInt(PRIVACY_CONSENT_KEY, 0);
    }

    /**
     * commit writes synchronously before returning; its success result is dropped, and later reads
     * through this helper see the new value.
     */
    public static void setPreference(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    public static void setPreference(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    public static void setPreference(Context context, String key, long value) {
        get(context).edit().putLong(key, value).commit();
    }

    public static void setPreference(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }
}
