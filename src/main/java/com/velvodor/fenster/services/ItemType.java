/*
 * Three media kinds: none, playlist and single video.
 */
package com.velvodor.fenster.services;

public enum ItemType {
    YOUTUBE_MEDIA_NONE, YOUTUBE_MEDIA_TYPE_PLAYLIST, YOUTUBE_MEDIA_TYPE_VIDEO
}
