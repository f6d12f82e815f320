/*
 * Commands a player screen exposes: transport (play, pause, stop, next, previous, seek, speed,
 * repeat), volume, mute and brightness, visibility of controls and system bars, orientation and
 * crop mode, and hand-off to background or popup playback.
 */
package com.velvodor.fenster.exoplayer;

public interface PlayerControls {


    void setRepeatMode(int repeatMode);

    void playNext();

    void playPrevious();

    void stop();

    void play();

    void pause();

    void setVolume(float volume);

    void setPlaybackSpeed(int percent);

    void seekTo(int position);

    void hideControls();

    void showControls();

    void toggleOrientation();

    void setCropMode(int mode);

    void toggleMute();

    void playInBackground();

    void setSystemBarsVisibility(int visibility);

    void openPopupPlayer();

    void setTopBarVisibility(int visibility);

    void onGestureTouch();

    void changeBrightness(float deltaY);

}
