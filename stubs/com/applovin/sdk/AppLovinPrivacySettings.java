/*
 * Stand-in for AppLovin's AppLovinPrivacySettings: the user's consent, "do not sell" and age
 * restriction, kept in the app's SharedPreferences.
 */
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        put(context, "has_user_consent", hasUserConsent);
    }

    public static boolean hasUserConsent(Context context) {
        return preferences(context).getBoolean("has_user_consent", false);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        put(context, "do_not_sell", doNotSell);
    }

    public static boolean isDoNotSell(Context context) {
        return preferences(context).getBoolean("do_not_sell", false);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        put(context, "is_age_restricted_user", isAgeRestrictedUser);
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return preferences(context).getBoolean("is_age_restricted_user", false);
    }
}
