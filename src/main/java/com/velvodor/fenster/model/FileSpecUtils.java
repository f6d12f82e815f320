/*
 * Builds FileInfo records for media files, either from metadata read with MediaMetadataRetriever
 * or from a duration the caller supplies. Also checks whether a file name or MIME type denotes an
 * image.
 */
package com.velvodor.fenster.model;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.velvodor.fenster.model.BaseFile.FileInfo;

import java.io.File;
import java.net.URLConnection;

public class FileSpecUtils {

    public static FileInfo getInfo(File f, int type) {
        FileInfo fileInfo = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource("" + Uri.parse(f.getPath()));
            String time, bitrate, width, height;

            // Duration is in milliseconds. A missing key yields null, which makes the parsing
            // below throw and selects the all-zero fallback.
            time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);


            fileInfo = new FileInfo(Integer.parseInt(width), Integer.parseInt(height), f.length(), Long.parseLong(time), Long.parseLong(bitrate), type);
        } catch (Exception e) {
            // Any failure, from an unreadable source to an unparsable value, keeps only the file
            // size and type.
            fileInfo = new FileInfo(0, 0, f.length(), 0, 0, type);
        } finally {
            // Released on the fallback path too.
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }
        return fileInfo;
    }

    /**
     * Used when the duration is already known; width, height and bitrate are left at 0.
     */
    public static FileInfo getInfo(File f, long duration,int type) {
        FileInfo fileInfo = null;
        try {
            fileInfo = new FileInfo(0, 0, f.length(), duration, 0, type);
        } catch (Exception e) {
            fileInfo = new FileInfo(0, 0, f.length(), 0, 0, type);
        }
        return fileInfo;
    }

    public static boolean isImageFile(String path) {
        // The type is guessed from the name's extension alone, so the file is never opened.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isImageFileFilterUsingMimeType(String type) {
        return type!=null && type.startsWith("image");
    }
}
