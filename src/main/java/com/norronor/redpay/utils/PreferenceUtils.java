/*
 * Reads and writes single values in one private SharedPreferences file named by KEY_PREFERENCES,
 * reached through the ShopApplication instance. Every write uses commit, which writes to disk
 * before returning.
 */
package com.norronor.redpay.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.norronor.redpay.ShopApplication;

public class PreferenceUtils {
    public static final String KEY_PREFERENCES = "com.dravefen.basic_preference";
    public static String getString(String key) {
        // A missing key gives an empty string rather than null.
        return ShopApplication.getInstance().getSharedPreferences(KEY_PREFERENCES,
                Application.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(String key, String value) {
        SharedPreferences.Editor editor = ShopApplication.getInstance().
                getSharedPreferences(KEY_PREFERENCES, Application.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void removeString(String key) {
        // Removes the key whatever type it holds; removeBoolean does the same.
        SharedPreferences.Editor editor = ShopApplication.getInstance().
                getSharedPreferences(KEY_PREFERENCES, Application.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return  ShopApplication.getInstance().getSharedPreferences(KEY_PREFERENCES,
                Application.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = ShopApplication.getInstance().
                getSharedPreferences(KEY_PREFERENCES, Application.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void removeBoolean(String key) {
        SharedPreferences.Editor editor = ShopApplication.getInstance().
                getSharedPreferences(KEY_PREFERENCES, Application.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }
}
