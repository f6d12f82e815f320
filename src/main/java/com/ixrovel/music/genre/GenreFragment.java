/*
 * Runs a PlaylistQueryLoader with the genre projection and sort order under loader id 0, and feeds
 * each result cursor to a GenreAdapter. The adapter is built in onActivityCreated from the cursor
 * field, which is null on first creation. A row tap reads the genre's id and name from the
 * adapter's cursor and passes them to the host's openGenre. The row popup can instead play, queue
 * or shuffle the genre through MusicUtils, or open it the same way. The latest cursor is also kept
 * in a public field that the context menu reads.
 */
package com.ixrovel.music.genre;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.music.R;
import com.ixrovel.music.MusicUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import query.PlaylistQueryLoader;
import query.QueryFields;
import query.QuerySortOrder;
import query.QueryType;

/**
 * Lists genres from a loader and hands the selected genre to the host activity through
 * OnGenreSelectedListener.
 */
public class GenreFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnCreateContextMenuListener,
        ItemClickListener
{
    RecyclerView recyclerView;
    /**
     * The latest cursor from the loader; the context menu positions it to read the header title.
     */
    public Cursor cursor;
    private GenreAdapter adapter;

    /**
     * Defaults to false, which lets onCreateContextMenu build its items.
     */
    private boolean contextMenuDisabled;

    private OnGenreSelectedListener listener;

    /**
     * Handed to the loader as its filter; null by default.
     */
    private String genreFilter = null;

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        // Raw LoaderCallbacks again: onCreateLoader returns a cursor loader, so the result is cast
        // to Cursor.
        showCursor((Loader<Cursor>) loader, (Cursor) data);
    }

    // Fragment constructor.
    public GenreFragment()
    {
    }

    public static GenreFragment newInstance()
    {
        GenreFragment fragment = new GenreFragment();
        // An empty arguments Bundle, since the fragment takes no parameters.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement OnGenreSelectedListener, or attaching throws.
        if (context instanceof OnGenreSelectedListener)
        {
            this.listener = (OnGenreSelectedListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myView = inflater.inflate(R.layout.playlistfragment, container, false);

        recyclerView = (RecyclerView) myView.findViewById(R.id.play_listView);

         // Rows are separated by a drawable line of the divider size, inset on the left and right
         // by the two margin dimensions.
         RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this.getContext()).drawable
                 (R.drawable.list_item_devider).sizeResId(R.dimen.divider).marginResId(R.dimen.devider_left_margin,R.dimen.image_text_gap).build();

        recyclerView.addItemDecoration(itemDecoration);
        // Long-press context menus on the list are built by onCreateContextMenu below.
        recyclerView.setOnCreateContextMenuListener(this);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        return myView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        // Create the list adapter and set it on the list
        adapter = new GenreAdapter(this, cursor);

        // The adapter is attached before the loader starts, so the list exists with no rows until
        // the first cursor arrives.
        recyclerView.setAdapter(adapter);

        // initLoader reuses loader 0 when it already exists and redelivers its last cursor, so a
        // recreated view gets data without a new query.
        getLoaderManager().initLoader(0, null, this);
    }


    /**
     * Create a cursor loader where selection is based on filter string
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Create the genre query loader
        return new PlaylistQueryLoader(
                getActivity(),
                QueryFields.GENRE_PROJECTION,
                QuerySortOrder.GENRE_SORT_ORDER,
                QueryType.GENERE,
                genreFilter
        );
    }

    public void showCursor(Loader<Cursor> loader, Cursor data)
    {

        // The cursor is kept for the context menu and swapped into the adapter so its column
        // indexes are recomputed; then the whole list is redrawn.
        this.cursor = data;
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // The loader's data is going away, so the adapter lets go of its cursor.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 8:
                // Item id 8 plays every track, starting from the first position.
                MusicUtils.playAll(getActivity(), MusicUtils.getTrackList(getActivity()), 0);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (!contextMenuDisabled)
        {
            // Item 5 is always added; 15 and 17 are added when the id is 0 or more, and 16 only
            // when it is -1. For example, id 42 gives 5, 15 and 17, while id -1 gives 5 and 16. A
            // null info adds nothing.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (info == null) return;

            menu.add(0, 5, 0, R.string.play_selection);

            if (info.id >= 0)
            {
                menu.add(0, 15, 0, R.string.delete_playlist_menu);
            }
            if (info.id == -1)
            {
                menu.add(0, 16, 0, R.string.edit_playlist_menu);
            }
            if (info.id >= 0)
            {
                menu.add(0, 17, 0, R.string.rename_playlist_menu);
            }

            // The header title comes from the name column of the row at the pressed position.
            cursor.moveToPosition(info.position);
            menu.setHeaderTitle(cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)));
        }
    }

    public void playGenre(int genreId)
    {
        MusicUtils.playGenre(getActivity(), genreId);
    }

    @Override
    public void onItemClick(int pos)
    {
        // Open the selected genre
        Cursor cc = adapter.getCursor();

        // Nothing happens before the first cursor arrives. Otherwise the cursor moves to the
        // tapped row, and that row's _ID and name go to the host.
        if (cc != null)
        {
            cc.moveToPosition(pos);

            int itemId = cc.getInt(cc.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
            String selectedGenre = cc.getString(cc.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
            listener.openGenre(selectedGenre, itemId);
        }
    }

    // Click on genre
    public interface OnGenreSelectedListener
    {
        void openGenre(String genre, int genreId);
    }

    /**
     * Four actions are wired and any other item does nothing; every click reports as handled by
     * returning true.
     */
    public void showGenreMenu(View view, final int genreId, final String genreName)
    {
        // Create a PopupMenu, giving it the clicked view for an anchor
        PopupMenu popup = new PopupMenu(getActivity(), view);

        // Inflate our menu resource into the PopupMenu's Menu
        popup.getMenuInflater().inflate(R.menu.menu_genre, popup.getMenu());

        // Set a listener so we are notified if a menu item is clicked
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                int id = menuItem.getItemId();

                if (id == R.id.action_play)
                {
                    playGenre(genreId);
                }
                else if (id == R.id.action_addtoque)
                {
                    addToQueue(genreId);
                }
                else if (id == R.id.action_shuffle)
                {
                    shuffleGenre(genreId);
                }
                else if (id == R.id.action_view)
                {
                    openGenreTracks(genreId, genreName);
                }

                return true;
            }
        });

        // Show the PopupMenu
        popup.show();
    }

    private void addToQueue(int genreId)
    {
        // Track ids are resolved from the genre first and then appended to the play queue.
        long[] trackIds = MusicUtils.getGenreTrackIds(getActivity(), genreId);
        MusicUtils.addToQueue(getActivity(), trackIds);
    }

    public void shuffleGenre(int genreId)
    {
        MusicUtils.shuffleGenre(getActivity(), genreId);
    }

    public void openGenreTracks(int genreId, String title)
    {
        // The host opens the genre's track list.
        listener.openGenre(title, genreId);
    }

}
