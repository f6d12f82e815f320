/*
 * Passes string reads and writes straight to PreferenceUtils; LAST_PLAYED_VIDEO is a key constant
 * for callers.
 */
package com.velvodor.fenster.prefrences;

import android.content.Context;

import com.ixrovel.themelibrary.PreferenceUtils;

public class CustomPrefrences {
    public static final String LAST_PLAYED_VIDEO = "LAST_PLAYED_VIDEO";

    public static void putString(Context context, String key, String value) {
        PreferenceUtils.putString(context, key, value);
    }

    public static String getStringValue(Context context, String key) {
        return PreferenceUtils.getString(context, key);
    }
}
