/*
 * Loads media store albums sorted by name through a CursorLoader and shows them in a two-column
 * grid. The loaded cursor is kept in a field so that a tap can seek to the tapped row, read the
 * album's id and name, and open the detail fragment on the back stack. Playlist results use
 * selectedAlbumId, which must be set before the result arrives. When a result yields a positive
 * playlist id, every song of that album is added to that playlist.
 */
package com.ixrovel.music.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.adapter.AlbumAdapter;
import com.ixrovel.listeners.ImageItemClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.sdcard.SdCardDetailFragment;

/**
 * The Albums tab: a grid of albums. A tap opens the album's songs; the results of the "new
 * playlist" (4) and "add to playlist" (1) requests of the album menu add the album's songs.
 */
public class AlbumGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ImageItemClickListener {
    private AlbumAdapter adapter;
    private Cursor cursor;
    /**
     * Set through setSelectedAlbumId. onActivityResult ignores results while it is null and parses
     * it as a long album id.
     */
    private String selectedAlbumId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.songsfragment, container, false);
        RecyclerView list = rootView.findViewById(R.id.songList);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new AlbumAdapter(getActivity(), this, null);
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    public void setSelectedAlbumId(String albumId) {
        selectedAlbumId = albumId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The column order matters because onItemClick reads index 0 as the album id and index 1
        // as the album name.
        return new CursorLoader(getActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART},
                null, null, MediaStore.Audio.Albums.ALBUM);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cursor = null;
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(int position, View view) {
        // The adapter is given this same cursor in onLoadFinished, so an adapter position is also
        // a cursor row.
        cursor.moveToPosition(position);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, though the change may be lost if that state is later restored.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SdCardDetailFragment.newInstance(null, cursor.getString(1), cursor.getString(0), null))
                .addToBackStack("album_fragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || selectedAlbumId == null) return;
        long playlistId = 0;
        // Request 1 carries the id in a "PLAYLIST" extra. Request 4 carries a playlist URI whose
        // last segment is the id, so a URI ending in /12 gives 12.
        if (requestCode == 1) {
            playlistId = data.getLongExtra("PLAYLIST", 0);
        } else if (requestCode == 4 && data.getData() != null) {
            playlistId = Long.parseLong(data.getData().getLastPathSegment());
        }
        // An id of 0 adds nothing. That happens for any other request code, a missing extra or a
        // request 4 result without data.
        if (playlistId > 0) {
            MusicUtils.addToPlaylist(getActivity(),
                    MusicUtils.getSongListForAlbum(getActivity(), Long.parseLong(selectedAlbumId)), playlistId);
        }
    }
}
