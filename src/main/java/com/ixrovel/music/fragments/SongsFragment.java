/*
 * Lists tracks from a background query in a fast-scroll list, plays on tap, filters by the search
 * box, and offers a multi-select mode for playing, queueing, adding to a playlist or deleting the
 * chosen tracks. The loader starts only once storage permission is held, and each load result
 * replaces the shared cursor that clicks, shuffle and every batch action read song ids from.
 * Selections live in a sparse array of adapter positions that the action mode title and the
 * adapter's check boxes mirror; ending the action mode, which pausing or stopping forces, clears
 * them. Results from playlist pickers and the write-settings screen arrive through
 * onActivityResult, keyed by request code.
 */
package com.ixrovel.music.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.ixrovel.adapter.TrackAdapter;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.listeners.MenuClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.playlist.AddToPlayListActivity;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ViewActionListener;
import com.ixrovel.utils.CommonUtils;
import com.ixrovel.utils.QueueOrderCursor;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import query.QueryLoader;
import query.QueryProjection;
import query.QueryType;
import query.QueryUri;

public class SongsFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        android.support.v7.view.ActionMode.Callback,
        android.support.v7.widget.SearchView.OnQueryTextListener,
        View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener, ItemClickListener, MenuClickListener, ViewActionListener, EasyPermissions.PermissionCallbacks {

    private FastScrollRecyclerView recyclerView;
    private TrackAdapter songsAdapter;
    /**
     * Latest loader result, or null before the first load; batch actions read rows from it by
     * adapter position, so positions only hold for the cursor currently shown.
     */
    public Cursor cursor;
    private View rootView;
    private ActionMode actionMode;
    /**
     * Keys are adapter positions; deselection deletes the key rather than storing false, so size()
     * is the selected count.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Song id kept by the menu callback for type 2 and read back when the write-settings screen
     * returns under request code 543.
     */
    private long pendingSongId = 0L;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks signature hands back an Object; onCreateLoader returns a
        // Loader<Cursor>, so the cast holds.
        setCursor(loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.songsfragment, container, false);

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        recyclerView = rootView.findViewById(R.id.songList);


        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);


        recyclerView.setOnCreateContextMenuListener(this);

        // Touches are dropped while another window covers the list.
        recyclerView.setFilterTouchesWhenObscured(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        selectedItems = new SparseBooleanArray();

        // Starts with no cursor; rows appear once setCursor swaps one in.
        songsAdapter = new TrackAdapter(SongsFragment.this, getActivity(), null, this, this);
        recyclerView.addItemDecoration(
                new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getActivity())
                        .drawable(R.drawable.list_item_devider)
                        .sizeResId(R.dimen.divider)
                        .marginResId(R.dimen.devider_left_margin, R.dimen.image_text_gap)
                        .build());

        recyclerView.setAdapter(songsAdapter);
        // Loader id 0 is the one onQueryTextChange restarts and onPermissionsGranted initializes;
        // initLoader reuses an existing loader with that id instead of querying again.
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions)) {

            getLoaderManager().initLoader(0, null, this);

        } else {

            // Request code 122; the answer comes back through onRequestPermissionsResult into
            // onPermissionsGranted, which starts the same loader.
            EasyPermissions.requestPermissions(SongsFragment.this, getResources().getString(R.string.read_extrenal),
                    122,
                    PermissionUtils.storageAllPermissions);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Current filter text, or null for an empty search box; read by onCreateLoader each time the
     * loader is created or restarted.
     */
    String searchQuery;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 20 and 1 carry a playlist id in the PLAYLIST extra; a missing extra yields 0 and
        // skips the add. Because addToPlaylist starts its picker from the activity, code 20
        // reaches this method only when the activity forwards it.
        switch (requestCode) {
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null && cursor != null) {
                        // Adds every song in the current cursor, not only selected ones, to the
                        // playlist whose id is the URI's last path segment, e.g. a URI ending in
                        // /42 gives playlist 42.
                        long[] audioIds = MusicUtils.getSongIds(cursor);
                        int id = Integer.parseInt(uri.getLastPathSegment());
                        MusicUtils.addToPlaylist(getActivity(), audioIds, id);
                    }
                }
                break;

            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Here the URI's last segment serves both as the single song id and as the
                        // playlist id.
                        long[] list = {Integer.parseInt(uri.getLastPathSegment())};
                        if (list != null) {
                            MusicUtils.addToPlaylist(getActivity(), list, Integer.valueOf(uri.getLastPathSegment()));

                        }
                    }
                }
                break;
            case 11:
                // A cancelled result for code 11 closes the whole activity.
                if (resultCode == Activity.RESULT_CANCELED) {
                    getActivity().finish();
                }
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    long playlistID = data.getLongExtra("PLAYLIST", 0);
                    if (playlistID > 0) {
                        // IDLIST is the array addToPlaylist put in the picker intent; without it
                        // only a toast is shown.
                        long[] playlistIDS = data.getLongArrayExtra("IDLIST");
                        if (playlistIDS != null)
                            MusicUtils.addToPlaylist(getActivity(), playlistIDS, playlistID);
                        else
                            Toast.makeText(getContext(), "No Songs Found", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    long playlistID = data.getLongExtra("PLAYLIST", 0);
                    if (playlistID > 0) {
                        // The single id is read as an int extra with default 0, so a missing ID
                        // extra adds song id 0.
                        long playlistIDS[] = {data.getIntExtra("ID", 0)};
                        if (playlistIDS != null)
                            MusicUtils.addToPlaylist(getActivity(), playlistIDS, playlistID);
                        else
                            Toast.makeText(getContext(), "No Songs Found", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 543:
                if (requestCode == 543) {
                    // Settings.System.canWrite exists from API 23, so older devices do nothing
                    // here; the ringtone is set only if write access was actually granted, using
                    // pendingSongId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(getContext())) {
                            MusicUtils.setRingtone(getActivity(), pendingSongId);
                        }

                    }


                }

                break;


        }

    }

    @Override
    public void onItemClick(int position) {

        // Assumes the cursor has loaded; an empty result ignores taps.
        if (cursor.getCount() == 0) return;

        // For a QueueOrderCursor the service plays the position directly. Any
        // exception falls through to playFromCursor.
        if (cursor instanceof QueueOrderCursor) {
            if (MusicUtils.playbackService != null) {
                try {
                    MusicUtils.playbackService.playPosition(position);
                    return;
                } catch (Exception e) {
                    // fall back to playing from the cursor
                }
            }
        }
        // Otherwise the whole cursor becomes the play list, starting at the tapped row.
        MusicUtils.playAll(getActivity(), cursor, position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Hides the list while a query runs; setCursor shows it again, so each search restart
        // blanks the list until results arrive.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE)
            recyclerView.setVisibility(View.GONE);
        return new QueryLoader(getActivity(), QueryUri.TRACKS,
                QueryProjection.TRACKS, QueryType.ALl_TRACK, searchQuery);
    }

    public void setCursor(Loader<Cursor> loader, Cursor newCursor) {

        if (recyclerView != null && recyclerView.getVisibility() == View.GONE)
            recyclerView.setVisibility(View.VISIBLE);

        // The old cursor is not closed here; what happens to it is left to the adapter's
        // swapCursor.
        cursor = newCursor;

        if (songsAdapter != null) {
            songsAdapter.swapCursor(newCursor);
            songsAdapter.notifyDataSetChanged();
        } else
            Toast.makeText(getActivity(), "Null Adapter", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Same as the other onItemClick, except a missing playback service also shows a toast before
     * playAll is tried anyway.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (cursor.getCount() == 0) return;

        if (cursor instanceof QueueOrderCursor) {
            if (MusicUtils.playbackService != null) {
                try {
                    MusicUtils.playbackService.playPosition(position);
                    return;
                } catch (Exception e) {
                    // fall back to playing from the cursor
                }
            }
        }
        if (MusicUtils.playbackService != null) {
            MusicUtils.playAll(getActivity(), cursor, position);
        } else {
            Toast.makeText(getContext(), "Service is null", Toast.LENGTH_SHORT).show();
            MusicUtils.playAll(getActivity(), cursor, position);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_view, menu);
        MenuItem mSearchMenu = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) mSearchMenu.getActionView();
        // A menu item without an action view gives null; the screen then has no live search and
        // the case is only reported to Crashlytics.
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
            CommonUtils.setSearchHint(mSearchView,"Search Tracks");
        } else
            Crashlytics.logException(new Throwable("SearchView is Null in TrackFragment"));
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // newText is text entered by user to SearchView
        boolean done = false;
        try {
            // An empty box becomes null, so the loader receives no filter text.
            searchQuery = TextUtils.isEmpty(newText) ? null : newText;
            // Restarting id 0 discards the running query and makes onCreateLoader build a new one
            // with searchQuery; skipped once the fragment has no activity or is detached.
            if (getActivity() != null && !isDetached()) {
                getLoaderManager().restartLoader(0, null, this);
            }
            done = true;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // False only when the restart threw.
        return done;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submitting is consumed without action, since filtering already follows each keystroke.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_shuffle) {
            // Shuffles every loaded track, so during a search only the matching ones.
            long[] audioIds = MusicUtils.getSongIds(cursor);
            MusicUtils.shuffleAll(getActivity(), audioIds, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* SetRingtone Feature*/

    @AfterPermissionGranted(121)
    @Override
    public void onMenuItemClickListener(long selectedids, int type) {
        // Only type 2 is acted on, by remembering the song id that the code 543 branch of
        // onActivityResult later uses; other types are ignored.
        if (type == 2) {
            pendingSongId = selectedids;
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Same loader id as onActivityCreated, so a grant after the prompt starts the first load.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_music_multiselect, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_delete) {
            confirmDelete();
        } else if (itemId == R.id.action_play) {
            playSelected();
        } else if (itemId == R.id.selectall) {
            selectAll();
        } else if (itemId == R.id.addtoqueue) {
            addToQueue();
        } else if (itemId == R.id.addtoplaylist) {
            addToPlaylist();
        } else if (itemId == R.id.action_addlist) {
            addToPlaylist();
        }
        // Returns false for every item, whether handled or not.
        return false;
    }

    private void addToPlaylist() {

        if (selectedItems != null && selectedItems.size() > 0) {
            // Ids follow keyAt order, which for a sparse array is ascending position, so they come
            // out in list order rather than tap order: taps on rows 5 then 2 give the ids of rows
            // 2 and 5. With a null cursor the slots stay 0.
            long[] songIds = new long[selectedItems.size()];
            for (int j = 0; j < selectedItems.size(); j++) {
                if (cursor != null) {
                    int selectedItem = selectedItems.keyAt(j);
                    cursor.moveToPosition(selectedItem);
                    songIds[j] = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                }
            }
            if (songIds != null && songIds.length > 0) {
                Intent pickIntent = new Intent(getActivity(), AddToPlayListActivity.class);
                // Label for the picker, e.g. "3 Songs" for three selections.
                pickIntent.putExtra("NAME", selectedItems.size() + " Songs");
                // The first selected song's id, for the art shown on the picker.
                pickIntent.putExtra("ID", "" + songIds[0]);
                pickIntent.putExtra("IDLIST", songIds);
                // Started from the activity, so the code 20 result goes to the activity's
                // onActivityResult; the action mode is not ended here, so the selection stays
                // until the user ends it.
                getActivity().startActivityForResult(pickIntent, 20);

            }
        }
    }

    private void addToQueue() {
        if (selectedItems != null && selectedItems.size() > 0) {
            long[] songIds = new long[selectedItems.size()];
            for (int j = 0; j < selectedItems.size(); j++) {
                if (cursor != null) {
                    int selectedItem = selectedItems.keyAt(j);
                    cursor.moveToPosition(selectedItem);
                    songIds[j] = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                }
            }
            // Queued in list order; ending the mode then clears the selection through
            // onDestroyActionMode.
            MusicUtils.addToQueue(getActivity(), songIds);
            if (actionMode != null) {
                actionMode.finish();
            }

        }
    }

    private void selectAll() {
        if (cursor != null && selectedItems != null) {
            // Marks positions 0 to count-1, e.g. 12 rows give keys 0 to 11 and the title "12
            // selected".
            int itemCount = cursor.getCount();
            for (int j = 0; j < itemCount; j++) {
                selectedItems.put(j, true);
            }
            String title = getSelectedCount() + " " + "selected";
            if (actionMode != null) {
                actionMode.setTitle(title);
            }
            if (songsAdapter != null) {
                songsAdapter.setCheckedItems(selectedItems);
                songsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void playSelected() {
        if (selectedItems != null && selectedItems.size() > 0) {
            long[] songIds = new long[selectedItems.size()];
            for (int j = 0; j < selectedItems.size(); j++) {
                if (cursor != null) {
                    int selectedItem = selectedItems.keyAt(j);
                    cursor.moveToPosition(selectedItem);
                    songIds[j] = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                }
            }
            // Plays the selected ids starting from the first in list order.
            MusicUtils.playAll(getContext(), songIds, 0);
            if (actionMode != null) {
                actionMode.finish();
            }

        }
    }

    private void confirmDelete() {
        // The dialog needs a live activity; with nothing selected no dialog appears.
        if (selectedItems != null && selectedItems.size() > 0 && ThemeUtils.isActivityAlive(getActivity())) {
            showDeleteDialog(getActivity());
        }
    }

    @Override
    public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
        finishSelection();
    }

    private void finishSelection() {
        actionMode = null;
        songsAdapter.setSelectionMode(false);
        songsAdapter.setShowCheckBoxes(false);
        clearSelections();
        // Clearing the pool makes rows bound while check boxes showed get rebound instead of
        // reused.
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public void onViewAction(View view, int position) {
        if (actionMode == null) {
            // A long press starts the mode only when none is active; once active, further taps
            // arrive through onPositionSelected.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(SongsFragment.this);
            songsAdapter.setSelectionMode(true);
            songsAdapter.setShowCheckBoxes(true);
            selectPosition(position);
        }
    }

    @Override
    public void onPositionSelected(int position) {
        if (actionMode != null && selectedItems != null) {
            // Taps outside the action mode are ignored here; inside it they flip the row.
            if (selectedItems.get(position)) {
                deselectPosition(position);
            } else {
                selectPosition(position);
            }
        }
    }

    @Override
    public void onToggle(boolean checked, int position) {

        // Unlike onPositionSelected, this flips the row whether or not the action mode is active.
        if (selectedItems.get(position)) {
            deselectPosition(position);
        } else {
            selectPosition(position);
        }
    }

    public void selectPosition(int position) {
        if (selectedItems != null) {
            selectedItems.put(position, true);
        }
        // The title is rebuilt from the key count, e.g. three keys give "3 selected"; the adapter
        // then redraws every row.
        String title = getSelectedCount() + " " + "selected";
        if (actionMode != null) {
            actionMode.setTitle(title);
        }

        if (songsAdapter != null) {
            songsAdapter.setCheckedItems(selectedItems);
            songsAdapter.notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        // Counts keys, which equals selected rows because deselection deletes keys.
        return selectedItems != null ? selectedItems.size() : 0;
    }

    public void clearSelections() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
        if (songsAdapter != null) {
            songsAdapter.setCheckedItems(selectedItems);
            songsAdapter.notifyDataSetChanged();
        }
    }


    public void deselectPosition(int position) {
        // Deleting only an existing key leaves the array unchanged for a row that was not
        // selected.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        }
        String title = getSelectedCount() + " " + "selected";
        if (actionMode != null) {
            actionMode.setTitle(title);
        }

        songsAdapter.setCheckedItems(selectedItems);
        songsAdapter.notifyDataSetChanged();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends multi-select; onDestroyActionMode then clears the selection, so
        // it never survives a pause.
        if (actionMode != null)
            actionMode.finish();

    }


    private void showDeleteDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title("Delete " + selectedItems.size() + " file(s)?")
                .theme(Theme.LIGHT)
                .content(R.string.delete_dialog_warning)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (selectedItems != null && selectedItems.size() > 0) {
                            ArrayList<Integer> intlist = new ArrayList<Integer>();
                            for (int j = 0; j < selectedItems.size(); j++) {
                                intlist.add(selectedItems.keyAt(j));
                            }

                            // Sorted then reversed into descending order, e.g. rows 2, 7 and 4
                            // become 7, 4, 2, so songIds[0] is the highest position.
                            Collections.sort(intlist);
                            Collections.reverse(intlist);
                            long[] songIds = new long[intlist.size()];
                            for (int j = 0; j < intlist.size(); j++) {
                                if (cursor != null) {
                                    int pos = intlist.get(j);
                                    cursor.moveToPosition(pos);
                                    songIds[j] = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                }
                            }
                            // All ids are read before this call, so the cursor is not read after
                            // tracks are removed.
                            MusicUtils.deleteTracks(getContext(), songIds);

                            // The count shown is the number of ids passed, not one reported back
                            // by the delete.
                            Toast.makeText(getContext(), songIds.length + " song(s) have been deleted successfully.", Toast.LENGTH_SHORT).show();

                            // Ending the mode clears the selection; cancelling the dialog leaves
                            // the mode and selection as they were.
                            if (actionMode != null)
                                actionMode.finish();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Do nothing
                    }
                })
                .show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A no-op after onPause has ended the mode, since finishSelection then set actionMode to
        // null.
        if (actionMode != null)
            actionMode.finish();
    }

}
