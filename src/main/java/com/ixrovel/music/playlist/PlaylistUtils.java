/*
 * Helpers for playlists: counting the music entries of a MediaStore playlist, and defining the
 * built-in playlists with negative ids and title resources.
 */
package com.ixrovel.music.playlist;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixrovel.music.R;

public class PlaylistUtils
{
    public static final int getPlaylistSize(Context mContext,long playlist)
    {
        int retval = 0;
        // The query counts members of the given playlist on the external volume, keeping only rows
        // with is_music=1 and a non-empty title. A null or empty cursor gives 0, and a cursor with
        // 5 rows gives 5.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                new String[]{MediaStore.Audio.Playlists.Members._ID}, "is_music=1 AND title != ''", null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retval = cursor.getCount();
            }
            cursor.close();
        }

        return retval;
    }

    public enum PlaylistType
    {
        /**
         * The negative ids mark these as built-in. TrackPlaylistAdapter gives -2 and -3 the
         * trending icon and uses the fav menu for any id of 0 or below.
         */
        LastAdded(-1, R.string.playlist_last_added),
        RecentlyPlayed(-2, R.string.playlist_recently_played),
        TopTracks(-3, R.string.playlist_top_tracks);

        public long id;
        public int titleRes;

        PlaylistType(long id, int titleRes)
        {
            this.id = id;
            this.titleRes = titleRes;
        }
    }
}
