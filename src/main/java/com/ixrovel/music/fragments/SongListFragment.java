/*
 * Shows the tracks of a single list, chosen by an id and a playlist-or-genre flag that are passed
 * to newInstance and restored from saved state. onActivityCreated makes an empty TrackAdapter and
 * starts loader 0. onCreateLoader queries a playlist or genre for positive ids and a built-in list
 * otherwise, and setCursor puts the result into the adapter and updates the song-count label. Row
 * taps play the cursor from the tapped row, and the shuffle button shuffles every loaded id.
 * Activity results are handled by request code. NowPlayingCursor presents the playback queue in
 * queue order over a MediaStore query sorted by id.
 */
package com.ixrovel.music.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixrovel.adapter.TrackAdapter;
import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.loader.AsyncListLoader;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.listeners.MenuClickListener;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.playlist.PlaylistUtils;
import com.ixrovel.music.playlist.playlisttrackloader.LastAddedTracksLoader;
import com.ixrovel.music.playlist.playlisttrackloader.TopTracksLoader;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.Arrays;

import query.PlaylistQueryLoader;
import query.QueryFields;
import query.QuerySortOrder;
import query.QueryType;

public class SongListFragment extends Fragment implements LoaderManager.LoaderCallbacks,View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener, ItemClickListener, MenuClickListener {

    /**
     * Latest cursor from the loader, set in setCursor and read by shuffleAll, both click handlers
     * and the tag-edit result; it is null until the first load.
     */
    public Cursor cursor;
    private RecyclerView songList;
    private TrackAdapter songAdapter;
    private String toolbarTitle;
    private long playlistId;
    private boolean isPlaylistQuery;
    private String genre;
    /**
     * Kept so setCursor can find the count label after the view is created.
     */
    private View rootView;





    /**
     * Song chosen through menu item 2, used later to set the ringtone once the request-543 result
     * confirms write-settings permission.
     */
    private long selectedId = 0;

    @Override
    public void onLoadFinished( Loader loader, Object data) {
        // The cast holds because both loaders that onCreateLoader can return produce a Cursor.
        setCursor((Loader<Cursor>)loader,(Cursor)data);
    }



    public static SongListFragment newInstance(boolean isPlaylist, long id,String toolBarTitle) {
        SongListFragment fragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_QUERY_TYPE, isPlaylist);
        args.putLong(ARG_ID, id);
        args.putString(ARG_TOOLBAR_TITLE, toolBarTitle);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, and both use the same keys that onSaveInstanceState
        // writes. With neither present, id stays 0, the flag false and the title null, so a
        // SongListLoader is used.
        if(savedInstanceState != null){
            playlistId = savedInstanceState.getLong(ARG_ID);
            toolbarTitle = savedInstanceState.getString(ARG_TOOLBAR_TITLE);
            isPlaylistQuery = savedInstanceState.getBoolean(ARG_QUERY_TYPE);
        }else{
            if (getArguments() != null) {
                playlistId = getArguments().getLong(ARG_ID,0);
                isPlaylistQuery = getArguments().getBoolean(ARG_QUERY_TYPE);
                toolbarTitle = getArguments().getString(ARG_TOOLBAR_TITLE);
            }
        }
    }






    /**
     * Called when the Loader has delivered a new Cursor.
     * Sets up the Adapter which will display the Tracks etc.
     */
    public void setCursor(Loader<Cursor> loader, Cursor adapterCursor) {
        cursor = adapterCursor;
        // swapCursor gives the adapter the new cursor; notifyDataSetChanged then redraws every
        // row.
        songAdapter.swapCursor(adapterCursor);
        songAdapter.notifyDataSetChanged();
         TextView tv = (TextView) rootView.findViewById(R.id.artist);
        // Label worked cases: 5 rows gives "5 Songs", 1 row gives "1 Song", and 0 rows also gives
        // "0 Song". A null cursor leaves the label unchanged.
        if(cursor!=null){
            if (cursor.getCount()>1)
                tv.setText( cursor.getCount()+" Songs");
            else
                tv.setText( cursor.getCount()+" Song");
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_sdcard_detail_screen, container, false);
        // Volume Control keys should change music volume
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        songList = (RecyclerView) rootView.findViewById(R.id.songList);

        songList.addItemDecoration( new HorizontalDividerItemDecoration.Builder(getContext())
                .drawable(R.drawable.list_item_devider)
                .sizeResId(R.dimen.divider)
                .marginResId(R.dimen.devider_left_margin, R.dimen.image_text_gap)
                .build());

        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        songList.setLayoutManager(mLayoutManager);


        // Register context menu for long press.
        songList.setOnCreateContextMenuListener(this);
        // Drops touches while another visible window covers the list.
        songList.setFilterTouchesWhenObscured(true);


        rootView.findViewById(R.id.shuffleAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shuffleAll();
            }
        });

        return rootView ;
    }

    private void shuffleAll() {
        // Before the first load the cursor is null and the button does nothing.
        if(cursor!=null) {
            long[] list = MusicUtils.getSongIds(cursor);
            MusicUtils.shuffleAll(getActivity(), list, 0);
        }

    }

    /**
     * Writes the same keys that onCreate reads back, so a recreated fragment queries the same
     * list.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(ARG_ID,playlistId);
        outState.putString(ARG_TOOLBAR_TITLE,toolbarTitle);
        outState.putBoolean(ARG_QUERY_TYPE,isPlaylistQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter starts with no cursor and must exist before any load result arrives, since
        // setCursor calls swapCursor on it.
        songAdapter = new TrackAdapter(this,getActivity(),null,this);
        songList.setAdapter(songAdapter);
        // initLoader reuses an existing loader 0 after recreation instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CREATE_PLAYLIST:
                // Add the selected songs to the playlist
                if (resultCode== Activity.RESULT_OK) {
                    // The target playlist defaults to 0, and the single track id arrives as an int
                    // "ID" extra, widened into a one-element array.
                    long mPlaylist = data.getLongExtra("PLAYLIST", 0);
                    long [] list = {data.getIntExtra( "ID", 0 )};
                    MusicUtils.addToPlaylist(getActivity(), list, mPlaylist);
                }
                break;

            case EDIT_TAG_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri fileToupdate = data.getData();
                    if (fileToupdate != null) {
                        // Every track in the current cursor is added to the playlist whose id is
                        // the returned URI's last path segment. A non-numeric segment makes
                        // Integer.parseInt throw NumberFormatException.
                        long [] list = MusicUtils.getSongIds(cursor);
                        int position = Integer.parseInt(fileToupdate.getLastPathSegment());
                        MusicUtils.addToPlaylist(getActivity(), list, position);
                    }
                }
                break;
            case EQUALIZER_CODE:
                // A cancelled equalizer result finishes the whole host activity.
                if (resultCode == Activity.RESULT_CANCELED) {
                    getActivity().finish();
                }
                break;
            case 543:
            {
                // Settings.System.canWrite exists only from API 23. Below that, or without the
                // permission, no ringtone is set, and the method returns without the break.
                if (requestCode == 543 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && Settings.System.canWrite(getContext())) {
                    MusicUtils.setRingtone(getActivity(),selectedId);
                }
                return;
            }
            default:
                break;
        }
    }

    private static final int REQUEST_CODE_CREATE_PLAYLIST = 1;
    private static final int EDIT_TAG_CODE = 16;
    private static final int EQUALIZER_CODE = 11;
    private static final String ARG_ID ="ARG_ID" ;
    private static final String ARG_QUERY_TYPE = "ARG_QUERY_TYPE";
    private static final String ARG_TOOLBAR_TITLE = "ARG_TOOLBAR_TITLE";


    @Override
    public void onItemClick(int position) {
        // Plays the whole cursor as the queue, starting at the tapped row.
        if(cursor.getCount()!=0)
        MusicUtils.playAll(getActivity(), cursor, position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        AsyncTaskLoader<Cursor> loader = null;
        // Worked cases: id 42 with the flag true loads playlist data; with the flag false it loads
        // genre data; and id -2 goes to SongListLoader.
        if(playlistId >0) {
            QueryType mQueryType = isPlaylistQuery ? QueryType.PLAYLIST_DATA : QueryType.GENERE_DATA;
            loader = new PlaylistQueryLoader(getActivity(), QueryFields.TRACK_PROJECTION, QuerySortOrder.TRACK_ORDER, mQueryType, genre, playlistId);
        }else{
            loader = new SongListLoader(getContext(),playlistId);
        }
        return loader;
    }

    /**
     * AsyncListLoader that loads the tracks of a built-in playlist
     * (last added, recently played or top tracks)
     */
    private static class SongListLoader extends AsyncListLoader {
        /**
         * Holds the list id passed in, which is compared against the built-in PlaylistType ids.
         */
        private long queryType = 0;

        public SongListLoader(Context context,long queryType) {
            super(context);
            this.queryType =queryType;

        }


        private Cursor queryTracks(Context context) {
            Cursor cursor = null;
            // An id matching no built-in type yields a null cursor, which setCursor accepts while
            // leaving the count label unchanged.
            if(queryType == PlaylistUtils.PlaylistType.LastAdded.id){
                cursor = LastAddedTracksLoader.getCursor(context);
            }else if(queryType == PlaylistUtils.PlaylistType.RecentlyPlayed.id){
                cursor = new TopTracksLoader(context, TopTracksLoader.QueryType.RecentSongs).getCursor();
            }else if(queryType == PlaylistUtils.PlaylistType.TopTracks.id){
                cursor = new TopTracksLoader(context, TopTracksLoader.QueryType.TopTracks).getCursor();
            }
            return cursor;
        }

        public Cursor loadTracks() {
            return queryTracks(getContext());
        }

        @Override
        public Object loadInBackground() {
            return loadTracks();
        }
    }

    @Override
    public void onMenuItemClickListener(long songId, int menuItem) {

       // Only menu item 2 is recorded; other items change nothing here.
       if( menuItem == 2) {
           selectedId = songId;
       }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // An empty cursor ignores the tap.
        if(cursor!=null&&cursor.getCount()==0)
            return;
        // When the list is the playback queue, the tap jumps within the current queue instead of
        // replacing it. If the service call throws, the code falls through to playAll.
        if (cursor != null && cursor instanceof NowPlayingCursor && MusicUtils.playbackService!=null) {
            try {
                MusicUtils.playbackService.setQueuePosition(position);
                return;
            } catch (Exception ignored) {
            }
        }
        if (cursor != null) {
            MusicUtils.playAll(getActivity(), cursor, position);
        }

    }
        /**
         * Cursor over the tracks of the playback queue, in queue order.
         */
        private class NowPlayingCursor extends AbstractCursor {
            SongListFragment fragment;
            /**
             * Builds an IN clause from the queue ids and queries MediaStore ordered by _ID, so
             * cursorIds comes out sorted and binarySearch can map queue entries to rows. Example:
             * queue [7,3,9] gives "_id IN (7,3,9)" and rows 3,7,9. If 9 is gone from the store,
             * cursorIds is [3,7], so 9 is removed from the queue.
             */
            private void makeNowPlayingCursor() {
                cursor = null;
                try {
                    // If the queue cannot be read, it is treated as empty.
                    queueIds = playbackService.getQueue();
                } catch (Exception ex) {
                    queueIds = new long[0];
                }
                count = queueIds.length;
                // An empty queue leaves the inner cursor null and count 0.
                if (count == 0) {
                    return;
                }
                // Build a WHERE clause to match all of the tracks in the queue
                StringBuilder where = new StringBuilder();
                where.append(MediaStore.Audio.Media._ID + " IN (");
                for (int i = 0; i < count; i++) {
                    where.append(queueIds[i]);
                    // The comma goes only between ids, so the clause never ends with a trailing
                    // comma.
                    if (i < count - 1) {
                        where.append(",");
                    }
                }
                where.append(")");
                // Query the low-level music database directly, but use the queue
                // order to build a private cursor  for the foreground UI.
                cursor = MusicUtils.query(fragment.getActivity(),
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, where.toString(), null, MediaStore.Audio.Media._ID);
                // If the query fails, the cursor reports no rows.
                if (cursor == null) {
                    count = 0;
                    return;
                }
                final int size = cursor.getCount();
                cursorIds = new long[size];
                // Rows are read in their _ID order, which is what keeps cursorIds sorted.
                cursor.moveToFirst();
                final int idcolidx = cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.Media._ID);
                for (int i = 0; i < size; ++i) {
                    cursorIds[i] = cursor.getLong(idcolidx);
                    cursor.moveToNext();
                }

                cursor.moveToFirst();
                // The position is reset until onMove picks a row.
                position = -1;

                // Remove orphaned queue items
                try {
                    int removed = 0;
                    // Every queue id missing from the query result is removed from the playback
                    // queue.
                    for (int i = queueIds.length - 1; i >= 0; i --) {
                        long trackid = queueIds[i];
                        if (Arrays.binarySearch(cursorIds, trackid) < 0) {
                            removed += playbackService.removeTrack(trackid);
                        }
                    }
                    // After removals the queue is re-read, so count matches the pruned queue. An
                    // empty queue also clears cursorIds, so onMove rejects every move.
                    if (removed > 0) {
                        queueIds = playbackService.getQueue();
                        count = queueIds.length;
                        if (count == 0) {
                            cursorIds = null;
                        }
                    }
                } catch (Exception ex) {
                    // On failure the queue copy is emptied, so onMove then rejects any position
                    // other than the current one.
                    queueIds = new long[0];
                }


            }

            @Override
            public int getCount() {
                return count;
            }
            @Override
            public boolean onMove(int oldPosition, int newPosition) {
                if (oldPosition == newPosition) {
                    return true;
                }
                if (queueIds == null || cursorIds == null || newPosition >= queueIds.length) {
                    // Invalid position - return immediately
                    return false;
                }
                long newid = queueIds[newPosition];
                int crsrIndex = Arrays.binarySearch(cursorIds, newid);
                cursor.moveToPosition(crsrIndex);
                position = newPosition;
                return true;
            }
            @Override
            public String getString(int column) {
                // A failed read reports a change to observers through onChange(true) and returns
                // an empty string instead of throwing.
                try {
                    return cursor.getString(column);
                } catch (Exception ex) {
                    onChange(true);
                    return "";
                }
            }
            @Override
            public short getShort(int column) {
                // Unlike the string, int and long getters, this getter lets an exception from the
                // inner cursor propagate.
                return cursor.getShort(column);
            }
            @Override
            public int getInt(int column) {
                try {
                    return cursor.getInt(column);
                } catch (Exception ex) {
                    onChange(true);
                    return 0;
                }
            }
            @Override
            public long getLong(int column) {
                try {
                    return cursor.getLong(column);
                } catch (Exception ex) {
                    onChange(true);
                    return 0;
                }
            }
            @Override
            public float getFloat(int column) {
                return cursor.getFloat(column);
            }
            @Override
            public double getDouble(int column) {
                return cursor.getDouble(column);
            }


            @SuppressLint("NewApi")
            @Override
            public int getType(int column) {
                return cursor.getType(column);
            }
            @Override
            public boolean isNull(int column) {
                return cursor.isNull(column);
            }
            @Override
            public String[] getColumnNames() {
                // Column names come from the projection array, not from the inner cursor.
                return projection;
            }
            @Override
            public void deactivate() {
                if (cursor != null)
                    cursor.deactivate();
            }
            @Override
            public boolean requery() {
                // Rebuilds everything from the current queue and always returns true.
                makeNowPlayingCursor();
                return true;
            }

            private String[] projection;

            private Cursor cursor;
            private MediaPlaybackService playbackService;
            private long[] queueIds;
            private long[] cursorIds;
            /**
             * Row count reported by getCount, taken from the queue length rather than the query's
             * row count.
             */
            private int count;
            /**
             * Current queue position, set by onMove and reset to -1 on every rebuild.
             */
            private int position;
        }
}
