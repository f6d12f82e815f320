/*
 * Reads and writes the loop-playback flag as a boolean preference under the "LOOP_FLAG" key; it
 * reads false until set.
 */
package com.velvodor.fenster.prefrences;

import android.content.Context;

import com.ixrovel.themelibrary.PreferenceUtils;

public class LoopSettings {

    public static boolean isLoopEnabled(Context context) {
        return PreferenceUtils.getBooleanWithDefault(context, "LOOP_FLAG", false);
    }

    public static void setLoopEnabled(Context context, boolean enable) {
        PreferenceUtils.putBoolean(context, "LOOP_FLAG", enable);
    }
}
