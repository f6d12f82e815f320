/*
 * Binds genre rows from a cursor. Each row shows the name column, hides its subtitle, and uses the
 * id for its popup menu and click. Column indexes come from the constructor cursor and are
 * recomputed on every swapCursor. Clicks and menus go to the owning fragment only when it is a
 * GenreFragment or an ItemClickListener, and the fast scroller labels sections by each name's
 * first character.
 */
package com.ixrovel.music.genre;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.adapter.CursorRecyclerAdapter;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.music.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * Adapter for displaying all the genres.
 */

public class GenreAdapter extends CursorRecyclerAdapter implements FastScrollRecyclerView.SectionedAdapter
{
    /**
     * Both indexes stay 0 until a non-null cursor supplies them.
     */
    int nameIndex;
    int idIndex;
    private Fragment fragment = null;
    /**
     * The last cursor handed to bindViewHolder. getSectionName reads it, so sections stay empty
     * until a row has been bound.
     */
    private Cursor currentCursor;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor)
    {
        // Bridges the base class's generic hook to the typed overload; holders come from
        // inflateViewHolder, so the cast holds.
        bindViewHolder((GenreViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * Constructor of <code>GenreAdapter</code>.
     *
     * @param fragment The fragment that shows the genres.
     * @param cursor The cursor from which to get the data.
     */
    public GenreAdapter(Fragment fragment, Cursor cursor)
    {
        super(cursor);
        this.fragment = fragment;

        initColumnIndices(cursor);
    }

    private void initColumnIndices(Cursor cursor)
    {

        if (cursor != null)
        {
            // getColumnIndexOrThrow throws when a column is absent, so every cursor given here
            // must include the genre name and _ID.
            nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
            idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
        }

    }


    public GenreViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item_genere, parent, false);
        return new GenreViewHolder(v);
    }

    public void bindViewHolder(final GenreViewHolder holder, Cursor cursor)
    {
        // Retrieve the values
        currentCursor = cursor;
        // Reads the row the cursor currently points at; the same reference was just kept for
        // getSectionName.
        final String name = cursor.getString(nameIndex);
        final int id = cursor.getInt(idIndex);
        // Bind the data to the holder

        holder.titleView.setText(name);
        holder.subtitleView.setVisibility(View.GONE);

        holder.menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a GenreFragment owner opens the genre popup; with any other fragment the
                // button does nothing.
                if (fragment instanceof GenreFragment)
                {
                    ((GenreFragment) fragment).showGenreMenu(holder.menuButton, id, name);
                }
            }
        });
        if (fragment instanceof ItemClickListener)
        {
            // The position is captured at bind time and handed to the fragment's onItemClick.
            holder.setClickListener(cursor.getPosition(), (ItemClickListener) fragment);
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor)
    {
        super.swapCursor(cursor);

        // A null cursor leaves the old indexes in place.
        initColumnIndices(cursor);

        return cursor;
    }

    @NonNull
    @Override
    public String getSectionName(int position)
    {
        // For example, a row named Rock gives R, while a null or empty name, or no bound cursor
        // yet, gives an empty string. Reading moves currentCursor to the requested position.
        String sectionName = "";

        if (currentCursor != null)
        {
            currentCursor.moveToPosition(position);
            String name = currentCursor.getString(nameIndex);
            if (name != null && !name.isEmpty())
            {
                sectionName = name.substring(0, 1);
            }
        }

        return sectionName;
    }

    /**
     * Holder used to cache the individual genre item views.
     */
    static class GenreViewHolder extends RecyclerView.ViewHolder
    {

        TextView titleView, subtitleView;
        ImageView menuButton;


        /**
         * Default constructor.
         *
         * @param itemView The root {@link View} for this {@link RecyclerView.ViewHolder}
         */
        public GenreViewHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.line1);
            subtitleView = (TextView) itemView.findViewById(R.id.line2);
            menuButton = (ImageView) itemView.findViewById(R.id.menu);
        }

        /**
         * Set up the click listener for the current view
         *
         * @param position The position of the item
         * @param listener The {@link com.ixrovel.listeners.ItemClickListener}
         */
        public void setClickListener(final int position, final ItemClickListener listener)
        {
            // Each bind replaces the row's click listener, so a recycled view reports its new
            // position.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onItemClick(position);
                }
            });
        }

    }
}
