package com.velvodor.fenster.exoplayer;

/**
 * Commands for playback, queue navigation, volume, speed, seeking and control visibility.
 */
public interface PlayerControls {


    void setRepeatMode(int repeatModeReverse);

    void playNext();

    void playPrevious();

    void stop();

    void play();

    void pause();

    void setVolume(float volume);

    void setPlaybackSpeed(int position);

    void seekTo(int position);

    void hideControls();

    void showControls();

}
