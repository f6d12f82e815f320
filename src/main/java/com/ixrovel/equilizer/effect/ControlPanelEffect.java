package com.ixrovel.equilizer.effect;

import android.content.Context;

/**
 * Keeps the on/off state of the audio effects per package in shared preferences.
 */
public class ControlPanelEffect {

    public enum Key {
        virt_enabled, bb_enabled
    }

    public static void setParameterBoolean(Context context, String packageName, int audioSession, Key key, boolean value) {
        context.getSharedPreferences(packageName, Context.MODE_PRIVATE).edit()
                .putBoolean(audioSession + key.toString(), value).apply();
    }
}
