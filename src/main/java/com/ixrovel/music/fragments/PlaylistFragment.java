/*
 * Lists the device's playlists in a RecyclerView. A background loader fetches them, and the
 * adapter is rebuilt each time a load finishes. onActivityCreated starts the first load, and
 * startLoader reloads after a delete or when an activity launched from here returns RESULT_OK.
 * Tapping a row passes its name and id to the host activity, which must implement
 * PlaylistSelectionListener or onAttach throws. The play, shuffle, rename, delete and context-menu
 * actions all branch on the playlist id: negative ids pick built-in lists, and other ids address
 * MediaStore playlists.
 */
package com.ixrovel.music.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixrovel.loader.AsyncListLoader;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.music.CreatePlaylist;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.RenamePlaylist;
import com.ixrovel.music.playlist.Playlist;
import com.ixrovel.music.playlist.PlaylistProvider;
import com.ixrovel.music.playlist.PlaylistUtils;
import com.ixrovel.music.playlist.TrackPlaylistAdapter;
import com.ixrovel.music.playlist.playlisttrackloader.LastAddedTracksLoader;
import com.ixrovel.music.playlist.playlisttrackloader.TopTracksLoader;
import com.ixrovel.themelibrary.ThemeUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment implements LoaderManager.LoaderCallbacks,View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener, ItemClickListener {

    /**
     * Last list delivered by the loader; onItemClick indexes it with adapter positions, so it is
     * replaced together with the adapter in setPlaylists to keep positions in step.
     */
    ArrayList<Playlist> playlists;
    private TrackPlaylistAdapter adapter;
    RecyclerView playlistView;
    /**
     * Fixed loader id, so startLoader can look up, create or restart the same loader each time.
     */
    private int loaderId = 7899;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private PlaylistSelectionListener listener;

    @Override
    public void onLoadFinished( Loader loader,  Object data) {
        // These unchecked casts hold because onCreateLoader returns a PlaylistLoader, whose
        // loadInBackground returns an ArrayList of Playlist.
        setPlaylists((Loader<ArrayList<Playlist>>)loader,(ArrayList<Playlist>)data);
    }

    /**
     * The arguments bundle is left empty; nothing in this fragment reads arguments.
     */
    public static PlaylistFragment newInstance() {
        PlaylistFragment fragment = new PlaylistFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A callback that notifies the host when a playlist is selected.
     *
     */
    public interface PlaylistSelectionListener{
        /**
         * Called when a Playlist is selected
         * @param toolBarTitle title for the toolbar
         * @param id playlist Id
         *
         */
        void openPlaylist(String toolBarTitle, long id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the selection callback; any other context fails fast here
        // instead of at the first row tap.
        if (context instanceof PlaylistSelectionListener) {
            listener = (PlaylistSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer points at the activity.
        listener = null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlistfragment, container, false);
        playlistView = (RecyclerView) view.findViewById(R.id.play_listView);
        playlistView.addItemDecoration( new HorizontalDividerItemDecoration.Builder(getContext())
                .drawable(R.drawable.list_item_devider)
                .sizeResId(R.dimen.divider)
                .marginResId(R.dimen.image_h_w, R.dimen.image_text_gap)
                .build());
        // Makes this fragment build the long-press menu for the list, which is done in
        // onCreateContextMenu.
        playlistView.setOnCreateContextMenuListener(this);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        playlistView.setLayoutManager(mLayoutManager);

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of RESULT_OK reloads, and only while the activity is alive; super is
        // called in every case.
        if (ThemeUtils.isActivityAlive(getActivity())) {
            // Reload the playlists after a successful change.
            if (resultCode== Activity.RESULT_OK) {
                startLoader();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void startLoader() {

        if (ThemeUtils.isActivityAlive(getActivity()))
        {
            // Loader calls need the fragment to be attached to an activity, so a detached fragment
            // skips the reload.
            if (!isAdded())
                return;
            // When a loader already exists it is restarted, because initLoader would reuse it and
            // redeliver its cached list instead of querying again.
            Loader<ArrayList<Playlist>> loader = getLoaderManager().getLoader(loaderId);
            if (loader == null)
                getLoaderManager().initLoader(loaderId, null, this);
            else
                getLoaderManager().restartLoader(loaderId, null, this);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The first load starts here, after onCreateView has created playlistView, which
        // setPlaylists needs.
        startLoader();
    }

    @Override
    public Loader<ArrayList<Playlist>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; this fragment only ever uses the single loaderId.
        return new PlaylistLoader(getContext());
    }

    /**
     * Sets up the Adapter to display the Playlists
     */
    public void  setPlaylists(Loader<ArrayList<Playlist>> loader, ArrayList<Playlist> adapterData){
        playlists = adapterData;
        // A fresh adapter is built on every load rather than updating the old one, so the list
        // always shows exactly the delivered data.
        adapter = new TrackPlaylistAdapter(this,this,adapterData);
        playlistView.setAdapter(adapter);
    }


    /**
     * Nothing is released on reset; the adapter keeps showing the last list.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.ixrovel.music.R.menu.menu_playlist_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both handled items still fall through to super, so the return value is whatever the base
        // Fragment returns.
        if (itemId == 8) {
            MusicUtils.clearQueue();
        } else if (itemId == R.id.action_createplaylist) {
            openCreatePlaylist();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openCreatePlaylist() {

        if (ThemeUtils.isActivityAlive(getActivity())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CreatePlaylist.class);
            // Started through the parent fragment with request code 4, so the result goes to the
            // parent fragment's onActivityResult rather than to this one.
            getParentFragment().startActivityForResult(intent, 4);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfoIn) {
        AdapterView.AdapterContextMenuInfo mi = ( AdapterView.AdapterContextMenuInfo) menuInfoIn;
        // Without adapter position info, no menu is built.
        if (mi == null) return;
        // Play is always offered. Delete and rename (item ids 15 and 17) appear only for ids of
        // zero or more, which are MediaStore playlists. Edit (16) appears only for the built-in
        // list with id -2.
        menu.add(0, 5, 0, R.string.play_selection);
        if (mi.id>=0 ) {
            menu.add(0, 15, 0, R.string.delete_playlist_menu);
        }
        if (mi.id == -2)
            menu.add(0, 16, 0,R.string.edit_playlist_menu);
        if (mi.id >= 0)
            menu.add(0, 17, 0, R.string.rename_playlist_menu);
    }

     public void renamePlaylist(long id) {
        // Id -2 cannot be renamed. Any other id is sent to RenamePlaylist under the "rename" extra
        // with request code 17, and a RESULT_OK answer reloads the list through onActivityResult.
        if (id == -2) {
            Toast.makeText(getActivity(),
                    "Sorry ! You cannot Rename this playlist",
                    Toast.LENGTH_LONG).show();

        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), RenamePlaylist.class);
            intent.putExtra("rename", id);
            startActivityForResult(intent, 17);
        }

    }

    /**
     * Negative ids select built-in lists: -1 to -3 go to playTracks, -4 to podcasts, and -5 to the
     * whole track list. Any other id is played as a MediaStore playlist.
     */
    public void playPlaylist(long id) {
        // Worked cases: id -2 gives playTracks(-2, false); -4 plays podcasts; -5 plays every track
        // from index 0; and 42 is passed to MusicUtils.playPlaylist as a MediaStore playlist.
        if (id < 0 && id > -4) {
            playTracks(id, false);
        }else if (id == -4) {
            playPodcasts();
        }else if (id == -5) {
            long [] mTrackList = MusicUtils.getTrackList(getActivity());
            // A null or empty track list shows a centred toast instead of starting playback.
            if (mTrackList != null && mTrackList.length > 0) {
                MusicUtils.playAll(getActivity(), mTrackList, 0);
            } else {
                Toast toast = Toast.makeText(getContext(), R.string.emptyplaylist, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        } else {
            MusicUtils.playPlaylist(getActivity(),id);
        }

    }

    public void showDeleteDialog(final long id) {
        // The dialog uses a custom layout, so its buttons are wired by view id rather than through
        // the builder's button methods.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_delete, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(content);
        content.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the MediaStore playlist row with this id; the context menu offers delete
                // only for ids of zero or more.
                Uri mUri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,id);
                getActivity().getContentResolver().delete(mUri, null, null);
                Toast.makeText(getActivity(), R.string.playlist_deleted_message,Toast.LENGTH_SHORT).show();
                // Reloads so the deleted row disappears, then closes the dialog.
                startLoader();
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    public void clearQueueAndShuffle(final long selectId) {
        // The queue is cleared first so the shuffled tracks start from an empty queue.
        MusicUtils.clearQueue();
        shufflePlaylist(selectId);
    }

    public void shufflePlaylist(final long selectId ) {


        // Same id routing as playPlaylist, but shuffled. Id -4 still plays podcasts in title order
        // without shuffling. For -5, only a null list is skipped: an empty list goes to shuffleAll
        // with no toast.
        if (selectId<0 && selectId>-4) {
            playTracks(selectId, true);
        }else if (selectId == -4) {
            playPodcasts();
        }else if (selectId == -5) {
            long [] mTrackList = MusicUtils.getTrackList(getActivity());
            if (mTrackList != null) {
                MusicUtils.shuffleAll(getActivity(), mTrackList, 0);
            }
        } else {
            MusicUtils.shufflePlaylist(getActivity(),selectId);
        }

    }

    private void playTracks(final long playlistId, boolean shuffle) {
        Cursor cursor = null;

        // Each built-in id gets its own query. Any other id leaves the cursor null and ends in the
        // empty-playlist toast.
        if(playlistId == PlaylistUtils.PlaylistType.RecentlyPlayed.id){
            cursor = new TopTracksLoader(getContext(), TopTracksLoader.QueryType.RecentSongs).getCursor();
        }else if(playlistId == PlaylistUtils.PlaylistType.TopTracks.id){
            cursor = new TopTracksLoader(getContext(), TopTracksLoader.QueryType.TopTracks).getCursor();
        }else if(playlistId == PlaylistUtils.PlaylistType.LastAdded.id){
            cursor = LastAddedTracksLoader.getCursor(getContext());
        }

        if(cursor != null && cursor.getCount() != 0) {
            try {
                int count = cursor.getCount();
                long[] ids = new long[count];
                for (int i = 0; i < count; i++) {
                    // The cursor starts before the first row, so the first moveToNext lands on row
                    // 0. Column 0 is read as the track id.
                    cursor.moveToNext();
                    ids[i] = cursor.getLong(0);
                }

                if (shuffle)
                    MusicUtils.shuffleAll(getActivity(), ids, 0);
                else
                    MusicUtils.playAll(getActivity(), ids, 0);

            } catch (SQLiteException ignored) {
            } finally {
                cursor.close();
            }
        }else{
            Toast toast = Toast.makeText(getContext(), R.string.emptyplaylist, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

    }
    private void playPodcasts() {
        // Only the _ID column is projected, so getLong(0) below reads the track id.
        final String[] projection = new String[]{android.provider.BaseColumns._ID,};
        // Selects media rows flagged as podcasts, ordered by title key.
        Cursor c = MusicUtils.query(getActivity(),
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                "is_podcast=1", null, android.provider.MediaStore.Audio.Media.TITLE_KEY);
        // A null cursor does nothing and shows no toast. An empty cursor reaches playAll with a
        // zero-length array.
        if (c != null) {
            try {
                int count = c.getCount();
                long[] ids = new long[count];
                for (int i = 0; i < count; i++) {
                    c.moveToNext();
                    ids[i] = c.getLong(0);
                }
                MusicUtils.playAll(getActivity(), ids, 0);
            } catch (SQLiteException ignored) {
            } finally {
                c.close();
            }
        }
    }

    /**
     * Unused AdapterView callback; RecyclerView row taps arrive through onItemClick(int) instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }



    /**
     * AsyncListLoader that loads the list of playlists
     */
    private static class PlaylistLoader extends AsyncListLoader {

        /**
         * Only forwards the context; AsyncListLoader manages the loading lifecycle.
         */
        public PlaylistLoader(Context context) {
            super(context);
        }


        private static ArrayList<Playlist> queryPlaylists(Context context) {
            // The provider's result is copied into a fresh ArrayList, so callers always get an
            // ArrayList they own.
            ArrayList<Playlist> playlist_list = new ArrayList<>();
            playlist_list.addAll(PlaylistProvider.getPlaylists(context, true));
             return playlist_list;
        }

        public ArrayList<Playlist> loadPlaylists() {
            return queryPlaylists(getContext());
        }

        /**
         * Runs on the loader's worker thread, and its result reaches onLoadFinished on the main
         * thread.
         */
        @Override
        public Object loadInBackground() {
            return loadPlaylists();
        }
    }


    @Override
    public void onItemClick(int position) {
        // Position is an index into the list from the last load, which is the same list the
        // adapter shows.
        long playlistID = playlists.get(position).id;
        String title =  playlists.get(position).name;
        // The host is only notified while the activity is not finishing.
        if(getActivity()!=null&&!getActivity().isFinishing())
        listener.openPlaylist(title,playlistID);
    }
}
