package com.velvodor.fenster.helper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * One mute state for the music stream, shared by the full-screen and the floating player.
 * muteOnToggle is true while unmuted (the next toggle mutes), isMuted the opposite.
 */
public class VolumeHelper {
    public static boolean muteOnToggle = true;
    public static boolean isMuted = false;

    public static void setSilentMode(Context context, boolean silent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, silent ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, silent);
            }
        }
        isMuted = silent;
        muteOnToggle = !silent;
    }

    public static void setMuted(Context context, boolean muted) {
        setSilentMode(context, muted);
    }
}
