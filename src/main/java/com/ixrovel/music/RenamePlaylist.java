/*
 * Lets the parent's playlist-naming screen rename an existing media store playlist. onCreate
 * builds that playlist's content URI from the id in the "rename" extra and fills the name field
 * with the stored name. store then writes the values with an update on that same URI and reports
 * RESULT_OK.
 */
package com.ixrovel.music;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Renames the media store playlist whose id comes in the "rename" extra.
 */
public class RenamePlaylist extends CreatePlaylist {
    private Uri playlistUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistUri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                getIntent().getLongExtra("rename", -1));
        Cursor c = MusicUtils.query(this, playlistUri, new String[]{MediaStore.Audio.Playlists.NAME}, null, null, null);
        if (c != null) {
            // moveToFirst is false when no playlist has this id, and the name field is then left
            // unchanged.
            if (c.moveToFirst()) nameView.setText(c.getString(0));
            c.close();
        }
    }

    @Override
    void store(ContentValues values) {
        getContentResolver().update(playlistUri, values, null, null);
        setResult(RESULT_OK);
    }
}
