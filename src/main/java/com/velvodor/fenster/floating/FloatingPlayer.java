/*
 * Contract for a floating video player: it exposes its view, takes event listeners, loads a
 * playlist at an index and position, and stops.
 */
package com.velvodor.fenster.floating;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

public interface FloatingPlayer {
    PlayerView getPlayerView();
    void addListener(Player.EventListener eventListener);
    void loadPlaylist(int playIndex, long position, List<VideoFileInfo> video_list);
    void stop();

}
