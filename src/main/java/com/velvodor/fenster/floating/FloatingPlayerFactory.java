/*
 * Builds a fresh FloatingExoPlayer on every create call and keeps the latest one in a static
 * field; each call releases the previous shared player.
 */
package com.velvodor.fenster.floating;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class FloatingPlayerFactory {

    static FloatingPlayer instance = null;

    public static FloatingPlayer create(Context context, DefaultTrackSelector.Parameters parameters) {
        instance = new FloatingExoPlayer(context,parameters);
        return instance;
    }

}
