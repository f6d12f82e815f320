package com.ixrovel.music.interfaces;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

/**
 * Receives the videos a VideoFilesLoader found.
 */
public interface VideoFilesListener {
    void onVideoFilesLoaded(List<VideoFileInfo> videos);
}
