/*
 * Reads and writes strings and ints in one private preferences file. Strings are saved with apply,
 * which writes to disk in the background. Ints are saved with commit, which writes before
 * returning.
 */
package com.ixrovel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public static void saveString(Context context, String key, String values) {
        SharedPreferences prefs = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, values);
        editor.apply();
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        // Returns null only when the key is missing, so callers can tell an unset value from an
        // empty string.
        Object obj = prefs.contains(key) ? prefs.getString(key, "") : null;
        return obj == null ? null : String.valueOf(obj);
    }

    public static void saveInt(Context context, String key, int values) {
        SharedPreferences prefs = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, values);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        int defaultPosition = 1;
        // A missing key reads as 1, not 0.
        Object obj = prefs.contains(key) ? prefs.getInt(key, defaultPosition) : defaultPosition;
        return obj == null ? defaultPosition : Integer.parseInt(String.valueOf(obj));
    }
}
