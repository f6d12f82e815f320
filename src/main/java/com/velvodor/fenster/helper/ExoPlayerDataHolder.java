package com.velvodor.fenster.helper;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

/**
 * Hands the list to play over to the player screens and services.
 */
public class ExoPlayerDataHolder {
    private static List<VideoFileInfo> videoList;

    public static void setVideoList(List<VideoFileInfo> list) {
        videoList = list;
    }

    public static List<VideoFileInfo> getVideoList() {
        return videoList;
    }
}
