/*
 * Reads and writes a play queue in the "playback_queue" shared preferences. save stores the ids as
 * one comma-separated string along with the position, title and album id. load parses them back
 * into a new instance.
 */
package com.ixrovel.queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The play queue as last saved by the playback service: song ids, the current position and the
 * current song's title and album. Song ids are null when nothing was saved.
 */
public class PlaybackQueue {
    private static final String PREFS = "playback_queue";

    private long[] songIds;
    public int position;
    public String title;
    public long albumId;

    public long[] getSongIds() {
        return songIds;
    }

    public static PlaybackQueue load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        PlaybackQueue queue = new PlaybackQueue();
        // An empty or missing string leaves songIds null rather than an empty array.
        String ids = prefs.getString("ids", "");
        if (!TextUtils.isEmpty(ids)) {
            String[] parts = ids.split(",");
            queue.songIds = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                // Each part must be a decimal long; anything else makes Long.parseLong throw
                // NumberFormatException.
                queue.songIds[i] = Long.parseLong(parts[i]);
            }
        }
        queue.position = prefs.getInt("position", 0);
        queue.title = prefs.getString("title", null);
        queue.albumId = prefs.getLong("album_id", 0);
        return queue;
    }

    public static void save(Context context, long[] ids, int position, String title, long albumId) {
        // Ids [5, 12, 7] become "5,12,7". An empty array writes "", which load reads back as null
        // ids.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) builder.append(',');
            builder.append(ids[i]);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("ids", builder.toString())
                .putInt("position", position)
                .putString("title", title)
                .putLong("album_id", albumId)
                .apply();
    }
}
