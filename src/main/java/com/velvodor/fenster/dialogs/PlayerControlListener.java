package com.velvodor.fenster.dialogs;

/**
 * Receives the speed chosen in the speed dialog, as a percentage (100 = normal speed).
 */
public interface PlayerControlListener {
    void onPlaybackSpeedChanged(int percent);
}
