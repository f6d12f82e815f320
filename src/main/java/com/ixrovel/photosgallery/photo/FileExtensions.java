package com.ixrovel.photosgallery.photo;

import android.content.Context;
import android.os.Environment;

import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.utils.MediaFileUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * File name extensions (without the dot) of the media kinds the app shows, and the hidden media
 * the MediaStore does not index.
 */
public class FileExtensions {
    public static final String[] VIDEO_EXTENSIONS = {"mp4", "mkv", "3gp", "avi", "webm", "mov", "flv", "wmv", "m4v", "ts",
            "MP4", "MKV", "3GP", "AVI", "WEBM", "MOV", "FLV", "WMV", "M4V", "TS"};
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp",
            "JPG", "JPEG", "PNG", "GIF", "BMP", "WEBP"};
    public static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "ogg", "wav", "flac", "amr",
            "MP3", "M4A", "AAC", "OGG", "WAV", "FLAC", "AMR"};

    /**
     * Media of the given kind inside hidden folders (a name starting with a dot, or holding a
     * .nomedia file) on external storage; not in the MediaStore, so row id 0.
     */
    public static List<MediaStoreData> getMediaList(Context context, FILE_MIME_TYPE mimeType) {
        String[] extensions = mimeType == FILE_MIME_TYPE.IMAGE ? IMAGE_EXTENSIONS
                : mimeType == FILE_MIME_TYPE.AUDIO ? AUDIO_EXTENSIONS : VIDEO_EXTENSIONS;
        List<MediaStoreData> list = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), false, extensions, list);
        return list;
    }

    private static void collect(File dir, boolean hidden, String[] extensions, List<MediaStoreData> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        hidden = hidden || dir.getName().startsWith(".") || new File(dir, ".nomedia").exists();
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, hidden, extensions, out);
            } else if (hidden && hasExtension(file.getName(), extensions)) {
                out.add(new MediaStoreData(0, file.getAbsolutePath(), file.length(),
                        URLConnection.guessContentTypeFromName(file.getName()), file.lastModified(),
                        file.lastModified(), 0, MediaFileUtils.formatDateLabel(file.lastModified())));
            }
        }
    }

    private static boolean hasExtension(String name, String[] extensions) {
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
