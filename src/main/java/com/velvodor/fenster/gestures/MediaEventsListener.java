/*
 * Supplies the MediaPlayer whose duration the gesture view reads.
 */
package com.velvodor.fenster.gestures;

import android.media.MediaPlayer;

public interface MediaEventsListener {
    MediaPlayer getMediaPlayer();
}
