/*
 * Typed string and boolean getters and setters over one private SharedPreferences file,
 * "wait_preference", opened through WaitApp.getContext() on every call, so they work only after
 * WaitApp.onCreate has stored the context.
 */
package com.belnovo.wait;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {
    private static SharedPreferences getPref() {
        return WaitApp.getContext().getSharedPreferences("wait_preference", Context.MODE_PRIVATE);
    }

    public static String getStr(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public static void setStr(String key, String value) {
        // apply() writes to disk in the background, but a following get already sees the new
        // value.
        getPref().edit().putString(key, value).apply();
    }

    public static boolean getBool(String key, boolean defValue) {
        return getPref().getBoolean(key, defValue);
    }

    public static void setBool(String key, boolean value) {
        getPref().edit().putBoolean(key, value).apply();
    }
}
