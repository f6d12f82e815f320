/*
 * Reads and writes typed values by key. Each put opens an editor for a single key, and each get
 * checks contains first, so a missing key gives a fixed fallback. RateUsDialog's counters and
 * flags and ThemeFragment's theme choice are stored through these methods.
 */
package com.ixrovel.themelibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Every value lives in one preferences file, "com.music.rockes", opened in MODE_PRIVATE.
 * Writes use apply(), so they are visible in memory at once and reach disk asynchronously.
 */
public class PreferenceUtils {

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as false; a key stored with another type makes getBoolean throw
     * ClassCastException.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences data = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        if (data.contains(key)) {
            return data.getBoolean(key, false);
        }
        return false;
    }

    /**
     * A missing key yields defaultValue. For example, maybeShow passes true, so toBeShown counts
     * as set until it is first written.
     */
    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences data = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        if (data.contains(key)) {
            return data.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getString(Context context, String key) {
        SharedPreferences data = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        if (data.contains(key)) {
            return data.getString(key, "");
        }
        // Returns null rather than an empty string here, so callers can tell a key that was never
        // written from one that holds an empty value.
        return null;
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * An absent key reads as 0, the same as a stored 0, so RateUsDialog's call count starts from
     * zero.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences data = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        if (data.contains(key)) {
            return data.getInt(key, 0);
        }
        return 0;
    }

    public static float getFloat(Context context, String key) {
        SharedPreferences data = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        if (data.contains(key)) {
            return data.getFloat(key, 0.0f);
        }
        return 0.0f;
    }

    /**
     * The millis since the epoch do not depend on the Calendar's default time zone.
     */
    public static long currentTimeMillis() {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }

}
