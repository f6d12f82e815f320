/*
 * Loads media store artists sorted by name through a CursorLoader and shows them in a
 * single-column list. The loaded cursor is kept in a field, so each action method seeks to the row
 * at the given adapter position. Play, shuffle, queue and add-to-playlist resolve that row to the
 * artist id and then to the artist's song ids. A tap goes through showArtist to the detail
 * fragment. The playlist picker is started with request 20, and its result carries both the song
 * ids and the chosen playlist.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.adapter.ArtistAdapter;
import com.ixrovel.listeners.ImageItemClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.playlist.AddToPlayListActivity;
import com.ixrovel.sdcard.SdCardDetailFragment;

/**
 * The Artists tab: every artist with its song count; the row menu plays, shuffles, queues, shows
 * or adds to a playlist all songs of the artist.
 */
public class ArtistFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ImageItemClickListener {
    private ArtistAdapter adapter;
    private Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.songsfragment, container, false);
        RecyclerView list = rootView.findViewById(R.id.songList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ArtistAdapter(getActivity(), this, null);
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The column order matters: index 0 is read as the artist id and index 1 as the artist
        // name.
        return new CursorLoader(getActivity(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, MediaStore.Audio.Artists.ARTIST);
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

    /**
     * As a side effect, the shared cursor is left on this row. addArtistToPlaylist relies on that
     * when it reads the name from column 1 afterwards.
     */
    private long[] artistSongs(int position) {
        cursor.moveToPosition(position);
        return MusicUtils.getSongListForArtist(getActivity(), cursor.getLong(0));
    }

    public void playArtist(int position) {
        // Start index 0 begins playback at the first song of the artist's list.
        MusicUtils.playAll(getActivity(), artistSongs(position), 0);
    }

    public void shuffleArtist(int position) {
        MusicUtils.shuffleAll(getActivity(), artistSongs(position), 0);
    }

    public void addArtistToQueue(int position) {
        MusicUtils.addToQueue(getActivity(), artistSongs(position));
    }

    public void showArtist(int position) {
        cursor.moveToPosition(position);
        // The artist id goes in the fourth argument and the third is null, the reverse of the
        // album grid, which passes the album id third.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SdCardDetailFragment.newInstance(null, cursor.getString(1), null, cursor.getString(0)))
                .addToBackStack("artist_fragment")
                .commitAllowingStateLoss();
    }

    public void addArtistToPlaylist(int position) {
        long[] ids = artistSongs(position);
        Intent intent = new Intent(getActivity(), AddToPlayListActivity.class);
        intent.putExtra("NAME", cursor.getString(1));
        intent.putExtra("IDLIST", ids);
        // The request is started through the parent fragment, with code 20, which is the code
        // onActivityResult checks for.
        getParentFragment().startActivityForResult(intent, 20);
    }

    @Override
    public void onItemClick(int position, View view) {
        showArtist(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // The ids are taken from the result instead of being recomputed. A missing PLAYLIST
            // extra gives playlist id 0.
            MusicUtils.addToPlaylist(getActivity(), data.getLongArrayExtra("IDLIST"), data.getLongExtra("PLAYLIST", 0));
        }
    }
}
