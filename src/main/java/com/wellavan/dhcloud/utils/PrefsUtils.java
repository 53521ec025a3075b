/*
 * Writes one string into the private preferences file named after the app's package. apply returns
 * before the write reaches disk.
 */
package com.wellavan.dhcloud.utils;

import android.content.Context;

public class PrefsUtils {

    /**
     * Keeps a text under key in the app's own preferences.
     */
    public static void setStoreText(Context context, String key, String value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
