package com.ixrovel.music.videoplayer;

import android.app.Activity;

import com.ixrovel.themelibrary.PreferenceUtils;

public class VideoPlayerHelper {

    /**
     * Remembers the screen last shown under key, e.g. HOME=FOLDER, which the home screen reads on
     * start.
     */
    public static void logNavigation(Activity activity, String key, String value) {
        if (activity != null) {
            PreferenceUtils.putString(activity, key, value);
        }
    }
}
