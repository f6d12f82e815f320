package com.ixrovel.photosgallery.photo;

/**
 * File name extensions (without the dot) of the media kinds the app shows.
 */
public class FileExtensions {
    public static final String[] VIDEO_EXTENSIONS = {"mp4", "mkv", "3gp", "avi", "webm", "mov", "flv", "wmv", "m4v", "ts",
            "MP4", "MKV", "3GP", "AVI", "WEBM", "MOV", "FLV", "WMV", "M4V", "TS"};
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp",
            "JPG", "JPEG", "PNG", "GIF", "BMP", "WEBP"};
    public static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "ogg", "wav", "flac", "amr",
            "MP3", "M4A", "AAC", "OGG", "WAV", "FLAC", "AMR"};
}
