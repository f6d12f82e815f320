/*
 * Reads every row of the external audio playlists table, sorted by name, into Playlist objects
 * holding the row id and name.
 */
package com.ixrovel.music.playlist;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixrovel.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists from the media store, by name.
 */
class PlaylistQuery {

    static List<Playlist> getPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                Constants.idNameProjection, null, null, MediaStore.Audio.Playlists.NAME);
        // A null cursor yields an empty list instead of an error.
        if (c != null) {
            while (c.moveToNext()) {
                // Column 0 is read as a long id and column 1 as the name, so
                // Constants.idNameProjection must keep that order.
                playlists.add(new Playlist(c.getLong(0), c.getString(1)));
            }
            c.close();
        }
        return playlists;
    }
}
