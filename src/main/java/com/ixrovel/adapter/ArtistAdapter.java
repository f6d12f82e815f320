/*
 * Binds rows of a MediaStore artist cursor into list items that show the artist name, a song count
 * and an artist picture, with a popup menu per row. bindItem fills the text and stores the row
 * position for the menu and row clicks. loadArtwork then looks for an image URL: a cached URL
 * loads at once, and otherwise the fetcher returns one directly or later calls onUrlReady.
 * onUrlReady loads on the UI thread only while the row is still at the requested position. Glide
 * loads are skipped once the host activity is gone, and menu actions are delegated to the host
 * fragment by position.
 */
package com.ixrovel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrovel.adapter.artwork.ArtistImageFetcher;
import com.ixrovel.listeners.ImageItemClickListener;
import com.ixrovel.music.R;
import com.ixrovel.music.fragments.ArtistFragment;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class ArtistAdapter extends CursorRecyclerAdapter implements FastScrollRecyclerView.SectionedAdapter {
    private final String unknownArtistName;
    /**
     * A small artist placeholder, decoded once in the constructor and reused for every row without
     * a URL; filtering and dithering are turned off.
     */
    private final BitmapDrawable placeholder;
    private final Resources resources;
    private ArtistFragment host;
    private int idColumn;
    private int artistColumn;
    private int albumCountColumn;
    private int trackCountColumn;
    /**
     * Holds the cursor last passed to bindItem. getSectionName reads it and getCursor returns it,
     * so both see null before the first bind.
     */
    private Cursor currentCursor;

    /**
     * bindItem reads the cursor without moving it, so the cursor must already sit on the row.
     */
    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindItem((ArtistViewHolder) viewHolder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Returns the fast-scroll bubble text: the first character of the artist name at the position,
     * or an empty string for a null name or when no cursor has been bound yet. Moving the shared
     * cursor here changes its position for any other reader.
     */
    @NonNull
    @Override
    public String getSectionName(int position) {
        String sectionName = "";
        if (currentCursor != null) {
            currentCursor.moveToPosition(position);
            String name = currentCursor.getString(artistColumn);
            if (name != null) {
                sectionName = name.substring(0, 1);
            }
        }
        return sectionName;
    }


    static class ArtistViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView durationText;
        TextView subtitleText;
        ImageView menuButton;
        ImageView artistImage;

        public ArtistViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.line1);
            subtitleText = (TextView) v.findViewById(R.id.line2);
            durationText = (TextView) v.findViewById(R.id.duration);
            artistImage = (ImageView) v.findViewById(R.id.play_indicator);
            menuButton = (ImageView) v.findViewById(R.id.menu);
        }

        /**
         * The position is fixed at bind time, and the artist image is handed to the listener with
         * it.
         */
        public void setClickListener(final int position, final ImageItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, artistImage);
                }
            });
        }
    }

    public ArtistAdapter(Context context, ArtistFragment fragment, Cursor cursor) {
        super(cursor);
        host = fragment;
        resources = context.getResources();
        Bitmap b = BitmapFactory.decodeResource(resources,
                R.drawable.artist_placeholder_small);
        placeholder = new BitmapDrawable(resources, b);
        placeholder.setFilterBitmap(false);
        placeholder.setDither(false);
        bindColumns(cursor);
        unknownArtistName = context.getString(R.string.unknown_artist_name);
    }

    /**
     * Nothing is caught here. A cursor missing any of the four columns makes getColumnIndexOrThrow
     * throw IllegalArgumentException out of the constructor or swapCursor.
     */
    private void bindColumns(Cursor c) {
        if (c != null) {
            idColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
            artistColumn = c.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST);
            albumCountColumn = c.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS);
            trackCountColumn = c.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS);
        }
    }

    public ArtistViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item_artist, parent, false);
        return new ArtistViewHolder(v);
    }

    /**
     * Fills one row from the cursor's current position.
     */
    public void bindItem(final ArtistViewHolder holder, Cursor cursor) {
        currentCursor = cursor;

        String name = cursor.getString(artistColumn);
        final boolean unknown = name == null || name.equals(MediaStore.UNKNOWN_STRING);
        String displayName = name;
        if (unknown) {
            displayName = unknownArtistName;
        }
        holder.titleText.setText(displayName);
        int numTracks = cursor.getInt(trackCountColumn);
        // The count is plural only above 1: 3 gives "3 songs", while 1 and 0 give "1 song" and "0
        // song".
        if (numTracks > 1) {
            holder.subtitleText.setText(numTracks + " songs");
        } else {
            holder.subtitleText.setText(numTracks + " song");
        }
        holder.subtitleText.setVisibility(View.VISIBLE);
        if (host instanceof ImageItemClickListener) {
            holder.setClickListener(cursor.getPosition(), host);
        }

        // The position travels in the tag, so the shared click listener can read it back.
        holder.menuButton.setTag(cursor.getPosition());
        setItemClickListener(holder.menuButton);

        // Artwork is looked up by the raw name, not the display label. A null name skips artwork,
        // and the row keeps whatever image it last had.
        if (name != null && cursor != null && host != null && host.getActivity() != null) {
            loadArtwork(holder, name, cursor.getPosition());
        }


    }


    private void setItemClickListener(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v, (Integer) v.getTag());
            }
        });
    }


    /**
     * Column indexes are refreshed for each new cursor, and the cursor passed in is returned.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        super.swapCursor(cursor);
        bindColumns(cursor);
        return cursor;
    }


    /**
     * The menu forwards only the row position, and the host resolves the artist from it. Every
     * item is reported as handled.
     */
    void showPopupMenu(View view, final int position) {

        PopupMenu popupMenu = new PopupMenu(host.getActivity(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_artist, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();
                if (id == R.id.action_play) {

                    host.playArtist(position);
                } else if (id == R.id.action_shuffle) {
                    host.shuffleArtist(position);
                } else if (id == R.id.action_addtoque) {
                    host.addArtistToQueue(position);
                } else if (id == R.id.action_view) {
                    host.showArtist(position);
                } else if (id == R.id.action_addtoplaylist) {
                    host.addArtistToPlaylist(position);
                }


                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Glide refuses to start loads for a destroyed activity, so the load is skipped when the host
     * or its activity is gone. isDestroyed exists only from API 17; older versions check
     * isFinishing instead.
     */
    public void loadArtistImage(final String url, final ArtistViewHolder holder) {
        boolean isValidContextForGlide;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isValidContextForGlide = (host != null && host.getActivity() != null && !host.getActivity().isDestroyed());
        } else {
            isValidContextForGlide = (host != null && host.getActivity() != null && !host.getActivity().isFinishing());
        }

        if (isValidContextForGlide) {
            Glide.with(host).asBitmap().thumbnail(0.6F).load(url).into(holder.artistImage);
        }

    }

    /**
     * The cached URL is tried first, and an empty string counts as missing. Otherwise fetchUrl may
     * return a URL immediately or deliver one later through onUrlReady; when it returns nothing,
     * the placeholder is shown for now.
     */
    public void loadArtwork(final ArtistViewHolder holder, String artistName, final int i) {


        final ArtistImageFetcher artistImageFetcher =
                new ArtistImageFetcher(host.getActivity()) {
                    @Override
                    public void onUrlReady(final String result) {
                        if (result != null) {
                            // The load runs on the UI thread and is dropped if the holder now sits
                            // at another position. For example, a view reused from row 4 for row
                            // 20 ignores the URL for row 4.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only while the row still shows the artist asked for.
                                    if (holder.getAdapterPosition() == i)
                                        loadArtistImage(result, holder);
                                }
                            });


                        }
                    }
                };

        final String artistUrl = artistImageFetcher.getCachedUrl(artistName);

        if (artistUrl != null && !artistUrl.matches("")) {
            loadArtistImage(artistUrl, holder);

        } else {
            String url = artistImageFetcher.fetchUrl(artistName, i);
            if (url != null) {
                loadArtistImage(url, holder);

            } else {
                holder.artistImage.setImageDrawable(placeholder);

            }
        }
    }

    /**
     * Returns the cursor last bound by bindItem, which stays null until a row has been bound.
     */
    @Override
    public Cursor getCursor() {
        return currentCursor;
    }

}
