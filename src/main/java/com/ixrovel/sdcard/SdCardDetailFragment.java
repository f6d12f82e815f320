/*
 * Shows a song list loaded through a CursorLoader. The list holds either the audio files directly
 * inside one folder or, when no path is given, the cursor CommonUtils.buildSongCursor builds for
 * the album and artist ids. onActivityCreated starts the loader, and onLoadFinished hands the
 * cursor to TrackAdapter and updates the song count. The same cursor serves shuffle-all and row
 * taps. Ringtone and playlist actions finish in onActivityResult.
 */
package com.ixrovel.sdcard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovel.adapter.TrackAdapter;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.listeners.MenuClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.utils.CommonUtils;
import com.ixrovel.utils.Constants;

/**
 * The songs directly in one folder, or of one album or artist, with shuffle-all and the track menu.
 */
public class SdCardDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ItemClickListener, MenuClickListener {
    private TrackAdapter adapter;
    private Cursor cursor;
    private TextView countView;
    /**
     * The song id saved from the menu, so it is still known when onActivityResult returns with
     * request code 543.
     */
    private long pendingRingtoneId;

    public static SdCardDetailFragment newInstance(String path, String name) {
        return newInstance(path, name, null, null);
    }

    /**
     * A null path makes onCreateLoader use the album and artist ids instead of the folder query.
     */
    public static SdCardDetailFragment newInstance(String path, String name, String albumId, String artistId) {
        SdCardDetailFragment fragment = new SdCardDetailFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("name", name);
        args.putString("album", albumId);
        args.putString("artist", artistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sdcard_detail_screen, container, false);
        RecyclerView list = rootView.findViewById(R.id.songList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TrackAdapter(this, getActivity(), null, this);
        list.setAdapter(adapter);
        countView = rootView.findViewById(R.id.artist);
        rootView.findViewById(R.id.shuffleAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is null until the first load finishes and after a reset, so
                // shuffle-all does nothing then.
                if (cursor != null) {
                    MusicUtils.shuffleAll(getActivity(), MusicUtils.getSongIds(cursor), 0);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is reused on recreation, so the LoaderManager can hand back the existing
        // cursor instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String path = getArguments().getString("path");
        if (path == null) {
            // The album and artist ids go through static fields of CommonUtils only around this
            // one call. They are reset to null right after, so later calls start with no filter.
            CommonUtils.filterAlbumId = getArguments().getString("album");
            CommonUtils.filterArtistId = getArguments().getString("artist");
            CursorLoader loader = CommonUtils.buildSongCursor(getActivity(), null);
            CommonUtils.filterAlbumId = null;
            CommonUtils.filterArtistId = null;
            return loader;
        }
        // The two patterns keep only files directly in the folder. For "/sdcard/Music",
        // "/sdcard/Music/a.mp3" matches "/%", but "/sdcard/Music/Rock/b.mp3" also matches "/%/%"
        // and is left out. Results are sorted by title.
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Constants.audioProjection,
                MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?",
                new String[]{path + "/%", path + "/%/%"}, MediaStore.Audio.Media.TITLE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        adapter.swapCursor(data);
        // The plural string is chosen by the row count, so 1 song and 5 songs get their own
        // wording.
        countView.setText(getResources().getQuantityString(R.plurals.song_count, data.getCount(), data.getCount()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The old cursor must not be used once the loader resets, so both the field and the
        // adapter drop it.
        cursor = null;
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(int position) {
        // Plays the whole loaded list, starting at the tapped row.
        MusicUtils.playAll(getActivity(), cursor, position);
    }

    @Override
    public void onMenuItemClickListener(long id, int type) {
        // Menu type 2 only records the id; the ringtone is set later in onActivityResult.
        if (type == 2) {
            pendingRingtoneId = id;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On request 543 the ringtone is set only on Android 6.0 or later, and only if the app can
        // now write system settings; otherwise nothing happens.
        if (requestCode == 543 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getContext())) {
            MusicUtils.setRingtone(getActivity(), pendingRingtoneId);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Request 1 with RESULT_OK adds the song in the int "ID" extra to the playlist in the
            // "PLAYLIST" extra. A missing extra falls back to 0.
            MusicUtils.addToPlaylist(getActivity(), new long[]{data.getIntExtra("ID", 0)}, data.getLongExtra("PLAYLIST", 0));
        }
    }
}
