/*
 * Queries the external audio table for music rows with a non-empty title whose DATE_ADDED lies
 * within the last four weeks, newest first. The returned cursor may be null and belongs to the
 * caller to close.
 */
package com.ixrovel.music.playlist.playlisttrackloader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixrovel.utils.Constants;

/**
 * Songs added in the last four weeks, newest first.
 */
public class LastAddedTracksLoader {
    /**
     * 4 × 7 × 24 × 3600 = 2,419,200, a span in seconds rather than milliseconds.
     */
    private static final long FOUR_WEEKS = 4 * 7 * 24 * 3600;

    public static Cursor getCursor(Context context) {
        // Milliseconds divided by 1000 give seconds before the span is subtracted, e.g.
        // 1,700,000,000 − 2,419,200 = 1,697,580,800.
        long since = System.currentTimeMillis() / 1000 - FOUR_WEEKS;
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                Constants.audioProjection,
                MediaStore.Audio.Media.TITLE + " != '' AND " + MediaStore.Audio.Media.IS_MUSIC + "=1 AND "
                        + MediaStore.Audio.Media.DATE_ADDED + ">?",
                new String[]{String.valueOf(since)}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }
}
