/*
 * Lazily creates one process-wide Equalizer bound to the audio session of the first MediaPlayer
 * passed in, using double-checked locking on a volatile field. Later calls ignore their player and
 * return that same instance.
 */
package com.ixrovel.utils;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;

public final class EqualizerProvider {

    private EqualizerProvider() {
    }

    private static volatile Equalizer instance;

    public static Equalizer getEqualizer(MediaPlayer mediaPlayer) {
        if (instance == null) {
            synchronized (EqualizerProvider.class) {
                if (instance == null) {
                    instance = new Equalizer(0, mediaPlayer.getAudioSessionId());
                }
            }
        }
        return instance;
    }

}
